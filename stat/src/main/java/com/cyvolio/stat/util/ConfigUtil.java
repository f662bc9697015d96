/*
 * Loads the config, mongodb and cache property files from the classpath root into one shared
 * Properties, in that order. A key in a later file therefore overrides the same key from an
 * earlier one.
 */
package com.cyvolio.stat.util;

import java.io.InputStream;
import java.util.Properties;

public class ConfigUtil {
	protected static final Properties prop = new Properties();

	static {
		try (InputStream in = ConfigUtil.class
					.getResourceAsStream("/config.properties")) {
			prop.load(in);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A missing optional file fails silently here, unlike config.properties, whose failure is
		// printed.
		try (InputStream in = ConfigUtil.class
					.getResourceAsStream("/mongodb.properties")) {
			prop.load(in);
		} catch (Exception ex) {
		}
		try (InputStream in = ConfigUtil.class
					.getResourceAsStream("/cache.properties")) {
			prop.load(in);
		} catch (Exception ex) {
		}
	}

	public static String getMailfromaddress() {
		return prop.getProperty("mailfromaddress");
	}

	public static String getMailtoaddress() {
		return prop.getProperty("mailtoaddress");
	}

	public static String getSmstoaddress() {
		return prop.getProperty("smstophonenumber");
	}

	public static String getMongoDBHost() {
		return getPropertyValue("mongodb_host");
	}

	/**
	 * Throws NumberFormatException when mongodb_port is missing or not a number.
	 */
	public static int getMongoDBPort() {
		return Integer.valueOf(getPropertyValue("mongodb_port"));
	}

	public static String getMongoDBName() {
		return getPropertyValue("mongodb_dbname");
	}

	public static String getPropertyValue(String key) {
		return prop.getProperty(key);
	}

	/**
	 * Both a missing and an empty value fall back to defaultValue.
	 */
	public static String getPropertyValue(String key, String defaultValue) {
		String result = prop.getProperty(key);
		if (StringUtil.isEmpty(result)) {
			result = defaultValue;
		}
		return result;
	}
}
