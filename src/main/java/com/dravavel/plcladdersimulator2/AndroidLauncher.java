/*
 * Android entry activity. onCreate writes platform, purchase, permission and network facts into
 * LandSpace's static fields, embeds the libGDX LadderSimulatorApp view in a RelativeLayout, and
 * prepares the object in interstitialAd with a listener and a first request. The activity
 * registers itself as LandSpace.launcher and answers showOrLoadAd on the UI thread. Its
 * storage-permission request, sent with code 123, is answered in onRequestPermissionsResult.
 */
package com.dravavel.plcladdersimulator2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.android.googleplay.AndroidGooglePlayPurchaseManager;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

public class AndroidLauncher extends AndroidApplication implements AdActionHandler
{
	private h interstitialAd;
	/**
	 * Builds a request and hands it to interstitialAd.a. It is called at the end of setup, by
	 * showOrLoadAd when a() is false, and from the listener's b(), so interstitialAd must already
	 * exist.
	 */
	private void loadAdRequest()
	{
		c_2 adRequest = new c_2.a().b("YOUR_TEST_DEVICE_ID").a();
		interstitialAd.a(adRequest);
	}
	//////////////////////////////////////////////////////////////////////////
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts any non-null active network as available, without checking its connected state;
		// onCreate calls it once, so LandSpace.hasNetwork is a snapshot.
		return connectivityManager.getActiveNetworkInfo() != null;
	}
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void showOrLoadAd()
	{
		// Posts the check to the UI thread, whichever thread calls showOrLoadAd. There, if
		// interstitialAd.a() returns true, b() is called; otherwise loadAdRequest sends a new
		// request.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(interstitialAd.a()) interstitialAd.b();
				else loadAdRequest();
			}
		});
	}
	//////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// These LandSpace fields are written before super.onCreate and before the app view is
		// created.
		LandSpace.isAndroid = true;
		LandSpace.purchaseManager = new AndroidGooglePlayPurchaseManager(this, 0);

		if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)
		{
			shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},123);
		}
		else LandSpace.hasStoragePermission = true;
		//////////////////////////////////////
		super.onCreate(savedInstanceState);
		LandSpace.hasNetwork = isNetworkAvailable();
		RelativeLayout layout = new RelativeLayout(this);
		/////////////////////////////////
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		LandSpace.launcher = this;
		config.t = true;
		layout.addView(initializeForView(new LadderSimulatorApp(), config));
		////////////////////////////
		interstitialAd = new h(this);
		interstitialAd.a("YOUR_AD_UNIT_ID");
		interstitialAd.a(new a_2()
		{
			@Override
			public void a() {Log.i("ad","Loaded");}
			//////////////////////////////////////////////////////////////////////////
			@Override
			public void b() {loadAdRequest();}
		});
		loadAdRequest();
		////////////////////////////
		setContentView(layout);
	}
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
	{
		switch(requestCode)
		{
			case 123:
			{
				// the result arrays are empty when the request was interrupted
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					LandSpace.hasStoragePermission = true;
					Toast.makeText(this,"WRITE PERMISSION GRANTED",Toast.LENGTH_SHORT).show();
				}
				else
				{
					LandSpace.hasStoragePermission = false;
					Toast.makeText(this,"SORRY, CAN'T LOAD AND SAVE FILES!",Toast.LENGTH_LONG).show();
				}
				return;
			}
		}
	}
}
