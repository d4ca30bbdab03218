// Stand-in for the Google ad service's mediation adapter type, written for this project: the bound of
// the extras class that the project's c_2.java hands to its request builder.
package com.google.android.gms.ads.d;

public interface b
{
}
