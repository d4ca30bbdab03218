// Stand-in for the Google ad service's AdListener, written for this project (the project's h.java
// takes it): a() = an ad was loaded, b() = the shown ad was closed. Both do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class a_2
{
	/** An ad was loaded. */
	public void a()
	{
	}

	/** The shown ad was closed. */
	public void b()
	{
	}
}
