/*
 * Stand-in for the ad service's request (no ad library is served here). It carries nothing:
 * the stand-in ad views never have an ad to show.
 */
package com.google.android.gms.ads;

public class AdRequest
{
	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
