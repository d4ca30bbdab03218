// Stand-in for gdx-pay's Transaction, written for this project: one purchase of a product, with
// a() = the product id and c() = whether it is purchased.
package com.badlogic.gdx.pay;

public class Transaction
{
	private final String identifier;
	private final boolean purchased;

	public Transaction(String identifier, boolean purchased)
	{
		this.identifier = identifier;
		this.purchased = purchased;
	}

	/** The product id. */
	public String a()
	{
		return identifier;
	}

	/** Whether the product is purchased. */
	public boolean c()
	{
		return purchased;
	}
}
