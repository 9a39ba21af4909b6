/*
 * Reports whether the device has a connected active network, logging the network's state and
 * details along the way. checkNet returns true only when getActiveNetworkInfo is non-null and
 * isConnected. Networks that are connecting, failing over or missing give false.
 */
package com.quarivio.client.shaishufang.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnection {
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		boolean is = false;
		if (netinfo != null) {
			SSFLog.i("NetConnection", getNetInfoState(netinfo));
			if (netinfo.isFailover())
				SSFLog.i("NetConnection", "isFailover");
			if (netinfo.isConnectedOrConnecting())
				SSFLog.i("NetConnection", "isConnectedOrConnecting");
			// Only a fully connected network counts. isConnectedOrConnecting above is only logged
			// and does not set the result.
			if (netinfo.isConnected()) {
				SSFLog.i("NetConnection", "isConnected");
				SSFLog.i("NetConnection", netinfo.getTypeName());
				SSFLog.i("NetConnection", "getSubtypeName: " + netinfo.getSubtypeName());
				SSFLog.i("NetConnection", "getExtraInfo  : " + netinfo.getExtraInfo());
				SSFLog.i("NetConnection", "****************");
				is = true;
			}
		} else {
			SSFLog.i("NetConnection", "getActiveNetworkInfo is null");
		}
		return is;
	}

	private static String getNetInfoState(NetworkInfo netInfo) {
		// States other than the four checked, such as SUSPENDED or UNKNOWN, are reported as the
		// text "null".
		String stateString = "null";
		if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
			stateString = "CONNECTED";
		} else if (netInfo.getState() == NetworkInfo.State.CONNECTING) {
			stateString = "CONNECTING";
		} else if (netInfo.getState() == NetworkInfo.State.DISCONNECTED) {
			stateString = "DISCONNECTED";
		} else if (netInfo.getState() == NetworkInfo.State.DISCONNECTING) {
			stateString = "DISCONNECTING";

		}
		return stateString;
	}
}
