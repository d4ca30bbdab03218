// Stand-in for gdx-pay's Google Play purchase manager, written for this project. It answers as a store
// where nothing has been paid: install succeeds, a purchase is cancelled, a restore lists nothing.
// Only a test's own call to grantForTest marks a product as bought. As a store does, it answers
// a purchase or a restore later (on the next frame), not inside the call that asked.
package com.badlogic.gdx.pay.android.googleplay;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.List;

public class AndroidGooglePlayPurchaseManager implements PurchaseManager
{
	private final List<String> bought = new ArrayList<>();
	private PurchaseObserver observer;

	/**
	 * Ignores activity and requestCode.
	 */
	public AndroidGooglePlayPurchaseManager(Activity activity, int requestCode)
	{
	}

	@Override
	public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation)
	{
		this.observer = observer;
		// Reports install within this call; the Google Play manager reports once billing connects.
		observer.a();
	}

	@Override
	public boolean installed()
	{
		return observer != null;
	}

	@Override
	public void purchase(String identifier)
	{
		if(observer == null) throw new IllegalStateException("purchase manager not installed");
		final boolean paid = bought.contains(identifier);
		Gdx.app.postRunnable(() -> {
			if(paid) observer.handlePurchase(new Transaction(identifier, true));
			else observer.b();
		});
	}

	@Override
	public void purchaseRestore()
	{
		if(observer == null) throw new IllegalStateException("purchase manager not installed");
		Transaction[] transactions = new Transaction[bought.size()];
		for(int i = 0; i < transactions.length; i++) transactions[i] = new Transaction(bought.get(i), true);
		Gdx.app.postRunnable(() -> observer.handleRestore(transactions));
	}

	/** For tests only: marks a product as bought in this store, as if its owner had paid. */
	public void grantForTest(String productId)
	{
		if(!bought.contains(productId)) bought.add(productId);
	}
}
