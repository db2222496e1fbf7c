/*
 * Stand-in for the ad service's listener. The stand-in interstitial never shows an ad, so
 * onAdClosed is never called by it.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdClosed()
	{
	}
}
