/*
 * Reads the installed package's version name for a Context and turns every failure into a null
 * result.
 */
package com.syrelio.androidutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The version name of the installed application package, as the package manager reports it.
 */
public final class ApplicationVersion {
	/**
	 * Only static access is intended, so no instances are made.
	 */
	private ApplicationVersion() {
	}

	/** @return the versionName of the context's package, or null when it cannot be read. */
	public static String getVersion(Context context) {
		if (context == null) {
			return null;
		}
		try {
			// Flags 0 is enough here because versionName is part of the basic package info.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
