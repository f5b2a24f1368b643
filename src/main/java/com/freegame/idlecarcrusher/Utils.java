/*
 * Gives the app's package name and an MD5 fingerprint of its first signing certificate, both read
 * through the running Activity.
 */
package com.freegame.idlecarcrusher;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class Utils {

	public static String getPackageName(Activity activity) {
		return activity.getPackageName();
	}

	/**
	 * Hex MD5 of the app's first signing certificate; "" when there is none.
	 */
	public static String getSignMd5Str(Activity activity) {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (info.signatures != null && info.signatures.length > 0) {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray())) {
					// %02x keeps leading zeros and prints a byte as unsigned, so byte 10 becomes
					// "0a" and byte -1 becomes "ff"; the 16-byte digest gives 32 characters.
					hex.append(String.format("%02x", b));
				}
				return hex.toString();
			}
		} catch (Exception e) {
			// Any failure, such as an unknown package, is only printed and falls through to the
			// empty result.
			e.printStackTrace();
		}
		return "";
	}
}
