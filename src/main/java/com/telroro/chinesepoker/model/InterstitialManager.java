/*
 * Shared holder for an interstitial ad, a backup ad and an availability flag. getInstance creates
 * the one instance on its first call and returns it from then on.
 */
package com.telroro.chinesepoker.model;

import com.google.ads.InterstitialAd;

public class InterstitialManager
{

	private static InterstitialManager	instance		= null;

	/**
	 * Starts false; nothing here changes it.
	 */
	public boolean						intersitialAvailable	= false;

	public InterstitialAd				interstitial;

	public InterstitialAd				backUpAd;

	public static InterstitialManager getInstance()
	{
		if ( instance == null )
		{
			instance = new InterstitialManager();
		}
		return instance;
	}

}
