/*
 * Holds settings read once at construction from a properties file. The file is the path in the
 * system property profile.pvreceiver if it is set, otherwise the /META-INF/pvreceiver.properties
 * resource resolved through Bootstrap. The class also carries a fixed ID prefix and a mutable
 * transferStarted flag that starts false.
 */
package com.cyvolio.stat.server.test;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PageViewConfig {
	
	private long IDPrefix = 1000000000000000L;
	private boolean transferStarted = false;

	private long sessionActiveTime;
	private int queryPort;
	private String pvDomain;
	
	public boolean isTransferStarted() {
		return transferStarted;
	}

	public void setTransferStarted(boolean transferStarted) {
		this.transferStarted = transferStarted;
	}

	public PageViewConfig() throws IOException {
		Properties prop = new Properties();
		String profile = System.getProperty("profile.pvreceiver");
		InputStream in = profile != null ? new FileInputStream(profile) : Bootstrap.class
				.getResourceAsStream("/META-INF/pvreceiver.properties");
		prop.load(in);
		in.close();
		// sessionActiveTime and queryPort must be present and numeric. Otherwise valueOf throws
		// NumberFormatException and construction fails.
		sessionActiveTime = Long.valueOf(prop.getProperty("sessionActiveTime"));
		queryPort = Integer.valueOf(prop.getProperty("queryPort"));
		pvDomain = prop.getProperty("pvDomain");
	}

	public long getIDPrefix() {
		return IDPrefix;
	}
	
	public long getSessionActiveTime() {
		return sessionActiveTime;
	}

	public int getQueryPort() {
		return queryPort;
	}

	public String getPVDomain() {
		return pvDomain;
	}
}
