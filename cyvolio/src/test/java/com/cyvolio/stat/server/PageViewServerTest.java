/*
 * Before each test, starts the MINA-based HttpServiceImp on a free port with two threads. It
 * serves PageViewAdapter built from a PageViewConfig, wrapped so that a parameter c adds a second
 * cookie. Each test opens fresh RawHttp connections and checks the answer bytes. The tests cover
 * escaping, the key cookie's attributes, HTTP/1.0 requests, the body size limit, bodies split
 * across writes and malformed request lines.
 */
package com.cyvolio.stat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvolio.RawHttp;
import com.cyvolio.stat.server.test.PageViewAdapter;
import com.cyvolio.stat.server.test.PageViewConfig;
import com.cyvolio.stat.util.net.HttpAdapter;
import com.cyvolio.stat.util.net.HttpCookie;
import com.cyvolio.stat.util.net.HttpRequest;
import com.cyvolio.stat.util.net.HttpResponse;
import com.cyvolio.stat.util.net.HttpService;
import com.cyvolio.stat.util.net.imp.HttpServiceImp;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The page-view receiver joined as Bootstrap joins it: HttpServiceImp, the MINA WebServer and
 * PageViewAdapter, over a real socket.
 */
public class PageViewServerTest {

	private int port;
	private HttpService service;

	@Before
	public void start() throws Exception {
		port = RawHttp.freePort();
		service = new HttpServiceImp();
		service.setPort(port);
		service.setThreadCount(2);
		final HttpAdapter adapter = PageViewAdapter.getInstance(new PageViewConfig());
		service.setAdapter(new HttpAdapter() {
			// parameter c adds a second cookie
			public void service(HttpRequest request, HttpResponse response) throws IOException {
				adapter.service(request, response);
				if (request.getParameter("c") != null) {
					response.addCookie(new HttpCookie("c", request.getParameter("c")));
				}
			}
		});
		service.start();
	}

	@After
	public void stop() throws Exception {
		service.stop();
	}

	@Test
	public void answersThePageWithEscapedParameterAndKeyCookie() throws Exception {
		String answer = new RawHttp(port).send("GET /pv?a=1&p=<b>x</b> HTTP/1.1\r\nHost: t\r\n\r\n").readResponse();
		assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\r\n"));
		assertTrue(answer, answer.contains("Hello world~!&lt;b&gt;x&lt;/b&gt;\r\n"));
		assertTrue(answer, answer.contains("Set-Cookie: key=01;Version=1;Expires="));
		// The key cookie also carries Path=/ and a Domain attribute.
		assertTrue(answer, answer.contains(";Path=/;Domain=.www.test.com;"));

		answer = new RawHttp(port).send("GET /pv?p=2 HTTP/1.0\r\nCookie: a=b; key=01\r\n\r\n").readResponse();
		// An HTTP/1.0 request without Host is answered in HTTP/1.0, and key is found among several
		// cookies in one Cookie header.
		assertTrue(answer, answer.startsWith("HTTP/1.0 200 OK\r\n"));
		assertFalse(answer, answer.contains("Set-Cookie"));

		// another cookie whose name ends in key is not key
		answer = new RawHttp(port).send("GET /pv?p=3 HTTP/1.0\r\nCookie: mykey=01\r\n\r\n").readResponse();
		assertTrue(answer, answer.contains("Set-Cookie: key=01;"));
	}

	@Test
	public void eachCookieGetsASetCookieLineOfItsOwn() throws Exception {
		String answer = new RawHttp(port).send("GET /pv?p=1&c=2 HTTP/1.1\r\nHost: t\r\n\r\n").readResponse();
		assertTrue(answer, answer.contains("\r\nSet-Cookie: key=01;Version=1;"));
		assertTrue(answer, answer.contains("\r\nSet-Cookie: c=2;Version=0;"));
	}

	@Test
	public void aBodyOverTheLimitClosesTheConnection() throws Exception {
		String answer = new RawHttp(port).send("POST /pv HTTP/1.1\r\nContent-Length: 5242881\r\n\r\n12345").readToClose();
		// 5242881 is 5 × 1024 × 1024 + 1. A declared length that large is refused by closing the
		// connection with nothing written, although only 5 body bytes were sent.
		assertEquals("", answer);
	}

	@Test
	public void readsAPostBodyByContentLengthAcrossPackets() throws Exception {
		RawHttp client = new RawHttp(port);
		client.send("POST /pv?p=3 HTTP/1.1\r\nContent-Le");
		// The pause makes it likely that the two writes reach the server as separate reads, with
		// the header name split between them.
		Thread.sleep(100);
		client.send("ngth: 10\r\n\r\n12345");
		// no answer before the whole body is in
		assertTrue(client.silentFor(300));
		// Only 5 of the 10 declared body bytes were in during the silence check; these 5 complete
		// the body and bring the answer.
		String answer = client.send("67890").readResponse();
		assertTrue(answer, answer.contains("Hello world~!3\r\n"));
	}

	@Test
	public void aMethodLineWithoutSpacesClosesTheConnection() throws Exception {
		// A request line with no spaces gets no answer; the connection is simply closed.
		assertEquals("", new RawHttp(port).send("GARBAGE\r\n\r\n").readToClose());
	}

	@Test
	public void stopFreesThePort() throws Exception {
		// The port is held from start on, without any request being needed.
		assertFalse(RawHttp.isFree(port));
		service.stop();
		assertTrue(RawHttp.isFree(port));
	}
}
