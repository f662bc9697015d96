/*
 * Before each test, starts the channel HttpServiceImp on a free port with PageViewAdapter wrapped.
 * The wrapper keeps the last request and, when a parameter c is present, adds a second cookie.
 * Each test talks raw HTTP through RawHttp and checks the bytes on the wire. The tests cover
 * keep-alive reuse, cookie headers, query parsing, Connection: close, 100-continue and the client
 * IP. The last request is read only after its answer has arrived, so the server has already filled
 * it.
 */
package com.cyvolio.channel.xlhttpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvolio.RawHttp;
import com.cyvolio.channel.xlhttpserver.server.test.PageViewAdapter;
import com.cyvolio.channel.xlhttpserver.util.net.HttpAdapter;
import com.cyvolio.channel.xlhttpserver.util.net.HttpRequest;
import com.cyvolio.channel.xlhttpserver.util.net.HttpResponse;
import com.cyvolio.channel.xlhttpserver.util.net.HttpService;
import com.cyvolio.channel.xlhttpserver.util.net.imp.HttpServiceImp;
import com.cyvolio.stat.util.net.HttpCookie;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The channel server joined as its Bootstrap joins it: HttpServiceImp, the Netty WebServer with
 * WebServerPipelineFactory, and PageViewAdapter, over a real socket.
 */
public class ChannelServerTest {

	private int port;
	private HttpService service;
	/**
	 * Volatile because the server's thread sets it and the test thread reads it.
	 */
	private volatile HttpRequest last;

	@Before
	public void start() throws Exception {
		final HttpAdapter adapter = PageViewAdapter.getInstance();
		port = RawHttp.freePort();
		service = new HttpServiceImp();
		service.setPort(port);
		service.setAdapter(new HttpAdapter() {
			public void service(HttpRequest request, HttpResponse response) throws IOException {
				last = request;
				adapter.service(request, response);
				// parameter c adds a second cookie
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
	public void keepAliveAnswersCarryContentLengthAndTheEscapedPage() throws Exception {
		RawHttp client = new RawHttp(port);
		String answer = client.send("GET /pv?p=<i>&p2=1 HTTP/1.1\r\nHost: t\r\n\r\n").readResponse();
		assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\r\n"));
		// A keep-alive answer must state its length, or the client could not tell where it ends
		// before the next request.
		assertTrue(answer, answer.contains("Content-Length: 75\r\n"));
		assertTrue(answer, answer.contains("Hello world~!&lt;i&gt;\r\n"));
		// When the request has no key cookie, the adapter sets one with Version=1 and an Expires
		// attribute.
		assertTrue(answer, answer.contains("Set-Cookie: key=01;Version=1;Expires="));
		// the same connection serves the next request
		answer = client.send("GET /pv?p=2 HTTP/1.1\r\nHost: t\r\nCookie: key=01\r\n\r\n").readResponse();
		assertTrue(answer, answer.contains("Hello world~!2\r\n"));
		// A request that already carries key=01 gets no Set-Cookie.
		assertFalse(answer, answer.contains("Set-Cookie"));
		// another cookie whose name ends in key is not key
		answer = client.send("GET /pv?p=3 HTTP/1.1\r\nHost: t\r\nCookie: mykey=01\r\n\r\n").readResponse();
		assertTrue(answer, answer.contains("Set-Cookie: key=01;"));
	}

	@Test
	public void eachCookieGetsASetCookieHeaderOfItsOwn() throws Exception {
		String answer = new RawHttp(port).send("GET /pv?p=1&c=2 HTTP/1.1\r\nHost: t\r\n\r\n").readResponse();
		assertTrue(answer, answer.contains("\r\nSet-Cookie: key=01;Version=1;"));
		// Two cookies give two separate Set-Cookie headers. The added HttpCookie c shows
		// Version=0, while the adapter's key cookie shows Version=1.
		assertTrue(answer, answer.contains("\r\nSet-Cookie: c=2;Version=0;"));
	}

	@Test
	public void aParameterWithoutValueIsSkipped() throws Exception {
		// flag has no =, so it is dropped and p=5 still reaches the page.
		String answer = new RawHttp(port).send("GET /pv?flag&p=5 HTTP/1.1\r\nHost: t\r\n\r\n").readResponse();
		assertTrue(answer, answer.contains("Hello world~!5\r\n"));
	}

	@Test
	public void connectionCloseClosesAfterTheAnswer() throws Exception {
		RawHttp client = new RawHttp(port);
		String head = client.send("GET /pv?p=3 HTTP/1.1\r\nHost: t\r\nConnection: close\r\n\r\n").readHead();
		assertTrue(head, head.startsWith("HTTP/1.1 200 OK\r\n"));
		// no Content-Length: the close ends the body
		assertFalse(head, head.contains("Content-Length"));
		// readToClose returns only once the server closes the connection, so this line also checks
		// the close.
		assertTrue(client.readToClose().contains("Hello world~!3\r\n"));
	}

	@Test
	public void expectContinueGetsTheInterimAnswerAndTheBodyArrives() throws Exception {
		RawHttp client = new RawHttp(port);
		String interim = client.send("POST /pv?p=4 HTTP/1.1\r\nHost: t\r\nContent-Length: 3\r\n"
				+ "Expect: 100-continue\r\nX-Forwarded-For: 203.0.113.7\r\n\r\n").readHead();
		// The server sends the interim head on seeing Expect: 100-continue, before the 3 body
		// bytes are written.
		assertEquals("HTTP/1.1 100 Continue\r\n\r\n", interim);
		String answer = client.send("a=b").readResponse();
		// Skips any further 100 answers ahead of the final one.
		while (answer.startsWith("HTTP/1.1 100")) {
			answer = client.readResponse();
		}
		assertTrue(answer, answer.contains("Hello world~!4\r\n"));
		assertEquals("a=b", new String(last.getBody(), "UTF-8"));
		assertEquals("POST", last.getMethod());
		// The client IP comes from X-Forwarded-For rather than from the socket peer.
		assertEquals("203.0.113.7", last.getRealClientIp());
	}

	@Test
	public void withoutForwardingHeadersTheClientIpIsThePeer() throws Exception {
		new RawHttp(port).send("GET /pv HTTP/1.1\r\nHost: t\r\n\r\n").readResponse();
		assertEquals("127.0.0.1", last.getRealClientIp());
		assertEquals("GET", last.getMethod());
	}

	@Test
	public void stopFreesThePort() throws Exception {
		new RawHttp(port).send("GET /pv HTTP/1.1\r\nHost: t\r\n\r\n").readResponse();
		assertFalse(RawHttp.isFree(port));
		service.stop();
		// The @After stop then runs on a service that is already stopped.
		assertTrue(RawHttp.isFree(port));
	}
}
