/*
 * Runs each package's HttpServiceImp main, which serves a page on port 8080 and then stops itself.
 * It checks one GET answer and then checks that the port can be bound again.
 */
package com.cyvolio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The HttpServiceImp demo mains of both packages: a page on port 8080, stopped after 5 s.
 */
public class DemoMainsTest {

	private static void servesThenStops() throws Exception {
		String answer = new RawHttp(8080).send("GET /demo HTTP/1.1\r\nHost: t\r\n\r\n").readResponse();
		assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\r\n"));
		assertTrue(answer, answer.contains("Hello world~!\r\n"));
		// Polls at most 100 times, 100 ms apart, so the self-stop has about 10 s to release the
		// port.
		for (int i = 0; i < 100 && !RawHttp.isFree(8080); i++) {
			Thread.sleep(100);
		}
		assertTrue(RawHttp.isFree(8080));
	}

	@Test
	public void pageViewDemo() throws Exception {
		com.cyvolio.stat.util.net.imp.HttpServiceImp.main(new String[0]);
		servesThenStops();
	}

	@Test
	public void channelDemo() throws Exception {
		com.cyvolio.channel.xlhttpserver.util.net.imp.HttpServiceImp.main(new String[0]);
		servesThenStops();
	}
}
