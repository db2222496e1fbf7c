/*
 * Stand-in for the ad service's full-screen ad. It never loads an ad, so isLoaded() is always
 * false and the caller goes on at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String id)
	{
	}

	public void setAdListener(AdListener l)
	{
	}

	public void loadAd(AdRequest request)
	{
	}

	public boolean isLoaded()
	{
		return false;
	}

	public void show()
	{
	}
}
