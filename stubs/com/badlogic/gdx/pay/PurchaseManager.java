// Stand-in for gdx-pay's PurchaseManager, written for this project: the billing service as the code
// calls it (LandSpace.purchaseManager).
package com.badlogic.gdx.pay;

public interface PurchaseManager
{
	/** Installs the manager; it then reports to observer. */
	void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation);

	boolean installed();

	/** Buys a product; the result goes to the observer. */
	void purchase(String identifier);

	/** Lists the purchased products to the observer's handleRestore. */
	void purchaseRestore();
}
