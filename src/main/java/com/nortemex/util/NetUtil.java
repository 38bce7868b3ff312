/*
 * Checks the active network through ConnectivityManager; a null context or a missing service
 * counts as no network.
 */
package com.nortemex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class NetUtil {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean checkNet(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否为移动网络(2G/3G)
	 */
	public static boolean isMobileNet(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Looks only at the network type, so a mobile network that is not yet connected still
		// returns true.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

}
