/*
 * Part of the stand-ins in stubs/: reads the settings file they share with stat.
 */
package com.cyvolio.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

final class StandInConfig {

	private StandInConfig() {
	}

	static Properties load(String resource) throws IOException {
		InputStream in = StandInConfig.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException(resource + " is not on the classpath (add stat/target/classes)");
		}
		Properties config = new Properties();
		try {
			config.load(in);
		} finally {
			in.close();
		}
		return config;
	}
}
