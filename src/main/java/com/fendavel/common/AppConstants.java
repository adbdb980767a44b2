package com.fendavel.common;

public class AppConstants {

	public static String firstLaunchPrefKey = "PREF_NOT_FIRST_LAUNCH";

	/**
	 * All end with a slash, so callers append relative paths. They name the publisher's servers;
	 * a run on another machine points them at the stand-in (stubs/server).
	 */
	public static String webServiceUrl = "http://ws.publisher.example/";
	public static String themesUrl = "http://publisher.example/dl/cal/themes/";
	public static String downloadUrl = "http://downloads.example/dl/cal/";
}
