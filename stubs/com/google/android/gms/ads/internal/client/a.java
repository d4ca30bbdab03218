// Stand-in for the Google ad service's ad click listener type, written for this project: the project's
// h.java hands a listener on to it when the listener also is one.
package com.google.android.gms.ads.internal.client;

public interface a
{
}
