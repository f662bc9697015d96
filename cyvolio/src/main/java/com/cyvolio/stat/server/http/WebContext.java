/*
 * Loads server tuning values once, at class initialization, from properties/server.properties, and
 * exposes them through static getters. The singleton instance holds no state of its own. Missing
 * keys fall back to per-key defaults and a missing file to a fixed set, and the finally block logs
 * every resulting value at warn level.
 */
package com.cyvolio.stat.server.http;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class WebContext {

	private static int idletime;

	private static int sendBufferSize;

	private static int receiveBufferSize;
	
	private static int defaulThreadCount;
	
	private static int backLog;

	private static Logger logger = Logger.getLogger(WebContext.class);

	static {
		Properties props = new Properties();
		// The relative path resolves against the process working directory, and try-with-resources
		// closes the stream.
		try (FileInputStream in = new FileInputStream("properties/server.properties")) {
			props.load(in);
			// A non-numeric value makes parseInt throw NumberFormatException, which is not caught
			// here and so fails class initialization.
			idletime = Integer.parseInt((props.getProperty("idletime") == null) ? "60" : props.getProperty("idletime"));
			sendBufferSize = Integer.parseInt((props.getProperty("sendBufferSize") == null) ? "1024" : props
					.getProperty("sendBufferSize"));
			receiveBufferSize = Integer.parseInt((props.getProperty("receiveBufferSize") == null) ? "10240" : props
					.getProperty("receiveBufferSize"));
			defaulThreadCount = Integer.parseInt((props.getProperty("defaulThreadCount") == null) ? "500" : props
					.getProperty("defaulThreadCount"));
			backLog = Integer.parseInt((props.getProperty("backLog") == null) ? "1500" : props.getProperty("backLog"));
		} catch (FileNotFoundException e) {
			idletime = 10;
			// The backLog default depends on the case: an absent key gives 1500, but a missing
			// file gives 5500.
			backLog=5500;
			defaulThreadCount=500;
			receiveBufferSize=10240;
			sendBufferSize=1024;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			logger.warn("idletime=" + getIdletime());
			logger.warn("sendBufferSize=" + getSendBufferSize());
			logger.warn("receiveBufferSize=" + getReceiveBufferSize());
			logger.warn("defaulThreadCount=" + getDefaulThreadCount());
			logger.warn("backLog=" + getBackLog());
		}

	}

	private static WebContext self = new WebContext();

	public static WebContext getInstance() {
		return self;
	}

	public static void main(String[] args) {
		Properties props = new Properties();
		try {
			props.load(new FileInputStream("properties/server.properties"));
			String str = props.getProperty("idletime");
			System.out.println(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the idletime
	 */
	public static int getIdletime() {
		return idletime;
	}

	/**
	 * @return the sendBufferSize
	 */
	public static int getSendBufferSize() {
		return sendBufferSize;
	}

	/**
	 * @return the receiveBufferSize
	 */
	public static int getReceiveBufferSize() {
		return receiveBufferSize;
	}

	/**
	 * @return the defaulThreadCount
	 */
	public static int getDefaulThreadCount() {
		return defaulThreadCount;
	}

	/**
	 * @return the backLog
	 */
	public static int getBackLog() {
		return backLog;
	}
}
