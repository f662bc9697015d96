/*
 * Binds a plain acceptor and, on a second port, a ServerStopHandler whose list holds that
 * acceptor, then sends text to the second port. The shutdown line disposes the listed acceptor and
 * is answered OK. Other text leaves the acceptor listening and gets no answer.
 */
package com.cyvolio.stat.server.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvolio.RawHttp;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerStopHandlerTest {

	private NioSocketAcceptor main;
	private NioSocketAcceptor stopper;
	private int stopPort;

	private static NioSocketAcceptor bind(int port, IoHandlerAdapter handler) throws Exception {
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.setHandler(handler);
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
		return acceptor;
	}

	@Before
	public void bindBoth() throws Exception {
		main = bind(RawHttp.freePort(), new IoHandlerAdapter());
		ServerStopHandler handler = new ServerStopHandler();
		ArrayList<NioSocketAcceptor> list = new ArrayList<NioSocketAcceptor>();
		list.add(main);
		handler.setList(list);
		stopPort = RawHttp.freePort();
		stopper = bind(stopPort, handler);
	}

	@After
	public void disposeBoth() {
		// Disposes the stop acceptor first; after the shutdown test, main is already disposed.
		stopper.dispose();
		main.dispose();
	}

	/**
	 * Sends text as GBK bytes and returns the first two answer bytes as ASCII. It returns "" if
	 * fewer than two arrive, or if nothing arrives within 2 s.
	 */
	private static String say(int port, String text) throws Exception {
		Socket socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(2000);
		socket.getOutputStream().write(text.getBytes("GBK"));
		InputStream in = socket.getInputStream();
		byte[] answer = new byte[2];
		try {
			return in.read(answer) == 2 ? new String(answer, "ASCII") : "";
		} catch (java.net.SocketTimeoutException e) {
			return "";
		} finally {
			socket.close();
		}
	}

	@Test
	public void shutdownTextDisposesTheAcceptorsAndAnswersOk() throws Exception {
		assertEquals("OK", say(stopPort, "SHUTDOWN_XUNLEI\r\n"));
		assertTrue(main.isDisposed());
	}

	@Test
	public void anotherTextLeavesThemListening() throws Exception {
		// Without its line end the text does not count as the shutdown command, so say times out
		// and returns "".
		assertEquals("", say(stopPort, "SHUTDOWN"));
		assertFalse(main.isDisposed());
		assertTrue(main.isActive());
	}
}
