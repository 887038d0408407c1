/*
 * Holds the Quark addresses as static strings. The static initialiser reads six base addresses
 * once from the shared ApplicationConfiguration; resource names and query fragments are fixed
 * constants that callers concatenate. The base fields are public and not final, so they keep
 * whatever was read or last assigned for the rest of the process. TARGET_ID is a separate mutable
 * slot behind an accessor pair.
 */
package com.ixrerel.blu.android.utils;

import com.syrelio.ott.ApplicationConfiguration;

/**
 * Addresses and query parts of the Quark content API. The base addresses come from the legacy
 * application configuration (ApplicationConfiguration) when this class is first used; the query
 * parts are appended by the callers, e.g. API_URL + SUPER_CONTENTS_URL + id + "?" + FORMAT.
 */
public class QuarkConfigurations {
	/** Configuration field holding the base address of the Quark content API. */
	public static final String CFGFIELD_QUARK_API_URL = "quark_api_url";
	/** Configuration field holding the base address of the resized images. */
	public static final String CFGFIELD_QUARK_IMAGE_URL = "quark_image_url";
	/** Configuration field holding the base address of the cached (menu icon) images. */
	public static final String CFGFIELD_QUARK_APICACHE_IMAGE_URL = "quark_apicache_image_url";
	/** Configuration field holding the base address of the subtitle files. */
	public static final String CFGFIELD_SUBTITLE_URL = "subtitle_url";

	// Base addresses (from the application configuration).
	public static String API_URL;
	public static String IMAGE_BASE_URL;
	public static String APICACHE_IMAGE_URL;
	public static String SUBTITLE_URL;
	public static String ENTITLEMENT_URL;
	public static String LOGIN_URL;

	// Resources, relative to API_URL.
	public static final String SUPER_CONTENTS_URL = "SuperContents/";
	/**
	 * Compile-time constants like these are inlined, so using them alone does not run the static
	 * initialiser; e.g. API_URL + SEARCH + QUERY + term gives <base>Search?q=term.
	 */
	public static final String SEARCH = "Search?";
	public static final String USER_PREFERENCES = "UserPreferences?";
	public static final String MOST_VIEWED = "Lists?name=MostViewed";

	// Query parts.
	public static final String ACTIVE = "?$filter=IsActive eq true&";
	/**
	 * ACTIVE ends with & to start a further parameter, while ACTIVE_FILTER ends with " and " to
	 * extend the same filter expression; both begin with ? and so follow a resource path directly.
	 */
	public static final String ACTIVE_FILTER = "?$filter=IsActive eq true and ";
	public static final String QUERY = "q=";
	public static final String SELECT = "$select=";
	public static final String TOP = "$top=";
	public static final String ORDER_BY = "$orderby=";
	public static final String LIMIT = "limit=";
	public static final String TYPE = "type=";
	public static final String USER = "user=";
	public static final String FAVORITE = "type=Favorite";
	public static final String FORMAT = "$format=json";

	/** Menu target id of the page the home pages fragment opens when it is given none. */
	private static String TARGET_ID;

	static {
		// Runs on the first access to a non-constant member such as API_URL; if a lookup throws
		// here the class fails to initialise, and every later use of it fails too.
		ApplicationConfiguration cfg = ApplicationConfiguration.getSharedConfiguration();
		API_URL = cfg.getValueForField(CFGFIELD_QUARK_API_URL);
		IMAGE_BASE_URL = cfg.getValueForField(CFGFIELD_QUARK_IMAGE_URL);
		APICACHE_IMAGE_URL = cfg.getValueForField(CFGFIELD_QUARK_APICACHE_IMAGE_URL);
		SUBTITLE_URL = cfg.getValueForField(CFGFIELD_SUBTITLE_URL);
		ENTITLEMENT_URL = cfg.getValueForField(ApplicationConfiguration.CFGFIELD_USER_ENTITLEMENT_URL);
		LOGIN_URL = cfg.getValueForField(ApplicationConfiguration.CFGFIELD_LOGIN_URL);
	}

	/**
	 * Null until setTARGET_ID is called.
	 */
	public static String getTARGET_ID() {
		return TARGET_ID;
	}

	public static void setTARGET_ID(String targetId) {
		TARGET_ID = targetId;
	}
}
