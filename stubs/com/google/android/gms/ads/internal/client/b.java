// Stand-in for the Google ad service's interstitial ad, written for this project (the project's h.java
// hands on to it). No ad is fetched: a load reports 'loaded' to the listener at once, and showing a
// loaded ad reports 'closed'. It is loaded from a load until it is shown.
package com.google.android.gms.ads.internal.client;

import android.content.Context;

import com.google.android.gms.ads.a_2;

public final class b
{
	private a_2 listener;
	private a clickListener;
	private String adUnitId;
	private aa request;
	private boolean loaded;

	public b(Context context)
	{
	}

	/** Sets the listener that hears of loads and closes. */
	public void a(a_2 listener)
	{
		this.listener = listener;
	}

	/** Sets the click listener. */
	public void a(a clickListener)
	{
		this.clickListener = clickListener;
	}

	/** Loads an ad for the request. */
	public void a(aa request)
	{
		this.request = request;
		loaded = true;
		// Reported within the call here; the library fetches the ad and reports the load later.
		if(listener != null) listener.a();
	}

	/** Sets the ad unit id. */
	public void a(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	/** Whether an ad is loaded and not yet shown. */
	public boolean a()
	{
		return loaded;
	}

	/** Shows the loaded ad; it is closed at once. */
	public void b()
	{
		if(!loaded) return;
		loaded = false;
		if(listener != null) listener.b();
	}
}
