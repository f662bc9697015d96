/*
 * Checks end to end that a server answers the page-view request with status 200, the escaped
 * parameter and the cookie, and that "stop" makes its process exit.
 */
package com.cyvolio;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Each server started by its Bootstrap main in a JVM of its own, on the ports of its shipped
 * settings, then stopped by "Bootstrap stop".
 */
public class BootstrapTest {

	private static void startAnswerStop(Class<?> bootstrap, int port) throws Exception {
		// A child JVM with this test's classpath; its combined output is appended to target/<class
		// name>.log.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), bootstrap.getName()).redirectErrorStream(true)
				.redirectOutput(Redirect.appendTo(new File("target/" + bootstrap.getName() + ".log"))).start();
		try {
			String answer = null;
			// Refused connections are retried every 100 ms while the server binds; the 102nd
			// failure, after about ten seconds, is rethrown.
			for (int i = 0; answer == null; i++) {
				try {
					answer = new RawHttp(port).send("GET /pv?p=<b>x</b> HTTP/1.1\r\nHost: t\r\n\r\n").readResponse();
				} catch (IOException notYet) {
					if (i > 100) {
						throw notYet;
					}
					Thread.sleep(100);
				}
			}
			assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\r\n"));
			assertTrue(answer, answer.contains("Hello world~!&lt;b&gt;x&lt;/b&gt;"));
			assertTrue(answer, answer.contains("Set-Cookie: key=01;"));

			// Runs the same main with "stop" in this JVM, which sends the shutdown byte; the child
			// must then exit within 10 seconds.
			bootstrap.getMethod("main", String[].class).invoke(null, (Object) new String[] { "stop" });
			assertTrue(server.waitFor(10, TimeUnit.SECONDS));
		} finally {
			// Kills the child even when an assertion above failed.
			server.destroy();
		}
	}

	@Test
	public void pageViewReceiver() throws Exception {
		startAnswerStop(com.cyvolio.stat.server.test.Bootstrap.class, 8080);
	}

	@Test
	public void channelServer() throws Exception {
		startAnswerStop(com.cyvolio.channel.xlhttpserver.server.test.Bootstrap.class, 8090);
	}
}
