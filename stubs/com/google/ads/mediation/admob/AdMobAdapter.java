// Stand-in for the Google ad service's AdMobAdapter, written for this project: only its class is used,
// as the extras key that the project's c_2.java compares with.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.d.b;

public class AdMobAdapter implements b
{
}
