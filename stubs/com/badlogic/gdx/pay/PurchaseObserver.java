// Stand-in for gdx-pay's PurchaseObserver, written for this project: the callbacks a purchase manager
// reports to, under the names codegen/PurchaseListener overrides (some shortened, some real).
package com.badlogic.gdx.pay;

public interface PurchaseObserver
{
	/** The purchase manager is installed. */
	void a();

	/** Installing the purchase manager failed. */
	void a(Throwable e);

	void handlePurchase(Transaction transaction);

	void handleRestore(Transaction[] transactions);

	/** The user cancelled a purchase. */
	void b();

	/** Restoring the purchases failed. */
	void b(Throwable e);

	/** A purchase failed. */
	void c(Throwable e);
}
