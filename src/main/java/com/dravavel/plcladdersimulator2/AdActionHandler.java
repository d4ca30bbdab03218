/*
 * Declares the single call, showOrLoadAd, that AndroidLauncher implements and LandSpace.launcher
 * holds.
 */
package com.dravavel.plcladdersimulator2;

public interface AdActionHandler
{
	void showOrLoadAd();
}
