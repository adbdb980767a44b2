package com.fendavel.common;

public class AppConstants {

	public static String firstLaunchPrefKey = "PREF_NOT_FIRST_LAUNCH";

	/**
	 * Both end with a slash, so callers append relative paths.
	 */
	public static String webServiceUrl = "http://ws.publisher.example/";
	public static String themesUrl = "http://publisher.example/dl/cal/themes/";
}
