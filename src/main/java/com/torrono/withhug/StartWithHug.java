/*
 * Keeps the library's run state in static fields that its other classes share. The constructor
 * resets the flags and creates the preference store, start() hands control to the server-info
 * helper, and close() commits the preferences.
 */
package com.torrono.withhug;

import android.app.Activity;

import com.torrono.withhug.util.WithHugSharedPreferences;

public class StartWithHug {
	public static WithHugSharedPreferences ws;
	public static String SERVER_IP = "";
	public static int OP;
	public static int ED;
	public static String opUse = "";
	public static String edUse = "";
	public static String isBanner;
	public static String isDialog;
	public static String bannerChk = "";
	public static String actionChk = "";
	public static boolean isChecked = false;
	public static boolean isInstalled = false;
	public static boolean isInstalledAll = false;
	private ServerInfoFile serverInfoFile;

	public StartWithHug(Activity act) {
		// Each construction replaces the shared store that other classes read through ws.
		ws = new WithHugSharedPreferences(act);
		isBanner = "Y";
		isDialog = "Y";
		isInstalledAll = false;
		serverInfoFile = new ServerInfoFile(act, act);
	}

	public void start() {
		serverInfoFile.makeServerInfoFile();
	}

	public void close() {
		ws.commit();
	}
}
