/*
 * Checks whether the device has an active network through ConnectivityManager, and shows a short
 * toast when it has none.
 */
package de.solnelix.farbberater.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectivityUtil {

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo i = conMgr.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network; otherwise the network must be both
		// connected-or-connecting and available for this to return true.
		return !(i == null || !i.isConnectedOrConnecting() || !i.isAvailable());
	}

	public static void internetDoesntExist(Context context) {
		if (!checkInternetConnection(context)) {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		}
	}
}
