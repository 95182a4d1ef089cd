/*
 * Reports whether mobile or Wi-Fi networking is usable by asking ConnectivityManager about each of
 * those two types; no other network type is checked.
 */
package com.telroro.chinesepoker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	private static String TAG = NetworkHelper.class.getSimpleName();

	/**
	 * Checks the connectivity status.
	 * 
	 * @return true if the network is available
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager conxMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNwInfo = conxMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNwInfo = conxMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// A null NetworkInfo, as on a device without that radio, counts as unavailable;
		// isAvailable does not require a live connection.
		return (mobileNwInfo != null && mobileNwInfo.isAvailable())
				|| (wifiNwInfo != null && wifiNwInfo.isAvailable());

	}
	
	/**
	 * Stricter than isNetworkAvailable: true only while mobile or Wi-Fi is actually connected.
	 */
	public static boolean isDataAvailable(Context context) {

		ConnectivityManager conxMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNwInfo = conxMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNwInfo = conxMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return (mobileNwInfo != null && mobileNwInfo.isConnected())
				|| (wifiNwInfo != null && wifiNwInfo.isConnected());

	}

}
