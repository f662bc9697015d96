/*
 * Reads the "serverconfig" resource bundle once, when the class is first used, and keeps every
 * setting as a public static String for callers to parse. No defaults exist, and nothing reloads
 * the values except an explicit call to init.
 */
package com.cyvolio.channel.xlhttpserver.server.http.util;

import java.util.ResourceBundle;

public class HttpServerParamsUtil {
	
	public static String port;
	
	public static String shutdownport;
	
	public static String threadcount;
	
	public static String connectTimeoutMillis;
	
	public static String receiveBufferSize;
	
	public static String sendBufferSize;
	
	public static String keepAliveTimeout;
	
	public static String readerIdleTimeSeconds;
	
	public static String writerIdleTimeSeconds;
	
	public static String allIdleTimeSeconds;
	
	public static String debugEnable;
	
	public static String plAddDefalter;
	
	static{
		// getString throws MissingResourceException if the bundle or any of the twelve keys is
		// absent, so the class then fails to initialize.
		init();
	}
	
	private static void init(){
		ResourceBundle resourceBundle = ResourceBundle.getBundle("serverconfig");
		port = resourceBundle.getString("port");
		shutdownport = resourceBundle.getString("shutdownport");
		threadcount = resourceBundle.getString("threadcount");
		connectTimeoutMillis = resourceBundle.getString("connectTimeoutMillis");
		receiveBufferSize = resourceBundle.getString("receiveBufferSize");
		sendBufferSize = resourceBundle.getString("sendBufferSize");
		keepAliveTimeout = resourceBundle.getString("keepAliveTimeout");
		readerIdleTimeSeconds = resourceBundle.getString("readerIdleTimeSeconds");
		writerIdleTimeSeconds = resourceBundle.getString("writerIdleTimeSeconds");
		allIdleTimeSeconds = resourceBundle.getString("allIdleTimeSeconds");
		debugEnable = resourceBundle.getString("debugEnable");
		plAddDefalter = resourceBundle.getString("plAddDefalter");
	}
	
	/**
	 * Loading the class runs init once, and this call runs it again, rereading every key.
	 */
	public static void main(String[] args) {
		init();
	}
	
}
