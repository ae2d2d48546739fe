/*
 * Stateless static helpers for the device and the network. They download an image into a Bitmap,
 * read the Android ID, and measure an activity's display. They also list installed packages that
 * are not system apps. The three display helpers each go through one fresh DisplayMetrics lookup
 * per call.
 */
package com.torrono.withhug.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WithHugFunction {
	private static final String TAG = "WithHugFunction";

	public static Bitmap getBitmapFromURL(String src) {
		try {
			// This blocks on network I/O, so Android requires callers to run it off the main
			// thread. Any exception is logged and yields null, and data that BitmapFactory cannot
			// decode also yields null.
			HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (Exception e) {
			Log.d(TAG, "Exception : " + e.toString());
			return null;
		}
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static int getWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	public static String getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = getMetrics(activity);
		// Formats the display as width x height in pixels, e.g. 1080x1920.
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static List<String> getDownloadAppList(Activity activity) {
		List<String> list = new ArrayList<String>();
		for (ApplicationInfo info : activity.getPackageManager().getInstalledApplications(0)) {
			// Keeps only packages without FLAG_SYSTEM. Preinstalled apps, including updated system
			// apps that still carry the flag, are left out.
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				list.add(info.packageName);
			}
		}
		return list;
	}
}
