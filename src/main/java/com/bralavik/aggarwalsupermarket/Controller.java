package com.bralavik.aggarwalsupermarket;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The application: registers the device's push id with the store's server and holds the wake lock
 * taken for a push message.
 */
public class Controller extends Application {

	private PowerManager.WakeLock wakeLock;

	/**
	 * Posts the push id to the server; once the server accepts it, it is not sent again.
	 */
	public void register(Context context, String name, String email, String regId, String storeId, String imei) {
		// These names are the keys the server reads.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("store_id", storeId));
		params.add(new BasicNameValuePair("imei", imei));
		JSONObject json = new JSONParser().makeHttpRequest(Config.YOUR_SERVER_URL, "POST", params);
		// No reply, or any success value other than 1, leaves the registered flag unset.
		if (json != null && json.optInt("success") == 1) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	public void acquireWakeLock(Context context) {
		// Any earlier lock is released first, so at most one lock is held when messages arrive
		// close together.
		if (wakeLock != null)
			wakeLock.release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// These flags turn the screen on and keep it lit briefly after release.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "GroceryApp:WakeLock");
		// Acquired with no timeout, so the lock is held until releaseWakeLock or the next acquire.
		wakeLock.acquire();
	}

	public void releaseWakeLock() {
		if (wakeLock != null)
			wakeLock.release();
		// Cleared so that a second release call does nothing.
		wakeLock = null;
	}
}
