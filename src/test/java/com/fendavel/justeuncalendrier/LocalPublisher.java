/*
 * Starts PublisherServer on port 0, so the system picks a free port, serving the stubs/server/data
 * folder. It then points the three static AppConstants URLs at that port and returns the server so
 * callers can stop it; the URLs keep their new values afterwards.
 */
package com.fendavel.justeuncalendrier;

import com.fendavel.common.AppConstants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import server.PublisherServer;

/** Starts the publisher stand-in (stubs/server) on a free local port and points the app's URLs at it. */
public class LocalPublisher {

	public static HttpServer start() throws Exception {
		HttpServer server = PublisherServer.start(0, new File("stubs/server/data"));
		String base = "http://localhost:" + server.getAddress().getPort() + "/";
		AppConstants.webServiceUrl = base + "ws/";
		AppConstants.themesUrl = base + "dl/cal/themes/";
		AppConstants.downloadUrl = base + "dl/cal/";
		return server;
	}
}
