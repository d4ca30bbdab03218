// Stand-in for the Google ad service's request data, written for this project: what the project's
// c_2.java (the ad request) builds through the nested builder aa.a. It holds what was set.
package com.google.android.gms.ads.internal.client;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.d.b;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class aa
{
	/** The device id that stands for an emulator. */
	public static final String a_4 = "EMULATOR";

	private final List<String> testDevices;
	private final List<String> liveAdDevices;
	private final Map<Class<? extends b>, Bundle> networkExtras;
	private final List<String> keywords;
	private final Location location;
	private final Date birthday;
	private final boolean childDirected;
	private final int gender;
	private final boolean designedForFamilies;

	public aa(a builder)
	{
		testDevices = new ArrayList<>(builder.testDevices);
		liveAdDevices = new ArrayList<>(builder.liveAdDevices);
		networkExtras = new HashMap<>(builder.networkExtras);
		keywords = new ArrayList<>(builder.keywords);
		location = builder.location;
		birthday = builder.birthday;
		childDirected = builder.childDirected;
		gender = builder.gender;
		designedForFamilies = builder.designedForFamilies;
	}

	public static final class a
	{
		private final List<String> testDevices = new ArrayList<>();
		private final List<String> liveAdDevices = new ArrayList<>();
		private final Map<Class<? extends b>, Bundle> networkExtras = new HashMap<>();
		private final List<String> keywords = new ArrayList<>();
		private Location location;
		private Date birthday;
		private boolean childDirected;
		private int gender;
		private boolean designedForFamilies;

		/** Adds a test device id. */
		public void b(String deviceId)
		{
			testDevices.add(deviceId);
		}

		/** Sets the extras for a network adapter class. */
		public void a(Class<? extends b> adapter, Bundle extras)
		{
			networkExtras.put(adapter, extras);
		}

		/** Adds a device id that gets live ads on an emulator. */
		public void c(String deviceId)
		{
			liveAdDevices.add(deviceId);
		}

		/** Adds a keyword. */
		public void a(String keyword)
		{
			keywords.add(keyword);
		}

		public void a(Location location)
		{
			this.location = location;
		}

		public void a(Date birthday)
		{
			this.birthday = birthday;
		}

		/** Sets whether the request is for a child-directed app. */
		public void a(boolean childDirected)
		{
			this.childDirected = childDirected;
		}

		public void a(int gender)
		{
			this.gender = gender;
		}

		/** Sets whether the app is designed for families. */
		public void b(boolean designedForFamilies)
		{
			this.designedForFamilies = designedForFamilies;
		}
	}
}
