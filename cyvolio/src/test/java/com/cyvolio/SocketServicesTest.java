/*
 * Runs the blocking SocketServiceImp of both packages through one shared check. start runs on its
 * own thread, and a client sends a line and gets it echoed. stop must then close the still-open
 * connection, call the adapter's close and let start return. Record holds what the adapter saw; it
 * is filled on the connection's thread and read on the test thread. Step and Writer give both
 * packages' start, stop and doWrite one shape, so check and Record serve each test.
 */
package com.cyvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * The blocking SocketServiceImp of both packages: one thread per connection, stop closes the open
 * sockets and calls the adapter's close.
 */
public class SocketServicesTest {

	interface Step {
		void run() throws Exception;
	}

	interface Writer {
		void doWrite(ByteBuffer data) throws IOException;
	}

	/** What the adapter saw. */
	static class Record {
		/**
		 * Volatile because the connection thread writes these fields and the test thread reads
		 * them.
		 */
		volatile Thread servedOn;
		volatile boolean closed;

		/** Echoes one line, then waits for the client until the socket closes. */
		void echo(InputStream in, Writer out) throws IOException {
			servedOn = Thread.currentThread();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			out.doWrite(ByteBuffer.wrap(("echo:" + reader.readLine() + "\n").getBytes()));
			// The second readLine blocks until the client sends more or the socket closes, which
			// keeps the connection open for stop to close.
			reader.readLine();
		}
	}

	private static void check(int port, final Step start, Step stop, Record record) throws Exception {
		Thread acceptor = new Thread() {
			public void run() {
				try {
					start.run();
				} catch (Exception e) {
					// Thread.run cannot throw a checked exception, so a failing start is rethrown
					// unchecked.
					throw new RuntimeException(e);
				}
			}
		};
		acceptor.start();
		Socket client = null;
		// Tries to connect up to 52 times, 100 ms apart, because start binds the port on the
		// acceptor thread only after that thread is running.
		for (int i = 0; client == null; i++) {
			try {
				client = new Socket("127.0.0.1", port);
			} catch (IOException notYet) {
				if (i > 50) {
					throw notYet;
				}
				Thread.sleep(100);
			}
		}
		client.setSoTimeout(5000);
		client.getOutputStream().write("hi\n".getBytes());
		BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
		assertEquals("echo:hi", reader.readLine());
		// The adapter ran on a different thread from the one running start, as one thread per
		// connection requires.
		assertNotSame(acceptor, record.servedOn);

		stop.run();
		// -1 means the server closed the client's socket.
		assertEquals(-1, reader.read());
		assertTrue(record.closed);
		acceptor.join(5000);
		assertFalse(acceptor.isAlive());
	}

	@Test
	public void pageViewSocketService() throws Exception {
		final Record record = new Record();
		final com.cyvolio.stat.util.net.imp.SocketServiceImp service = new com.cyvolio.stat.util.net.imp.SocketServiceImp();
		service.setPort(RawHttp.freePort());
		service.setAdapter(new com.cyvolio.stat.util.net.SocketAdapter() {
			public void service(com.cyvolio.stat.util.net.SocketRequest request,
					final com.cyvolio.stat.util.net.SocketResponse response) throws IOException {
				record.echo(request.getInputStream(), response::doWrite);
			}

			public void close() {
				record.closed = true;
			}
		});
		check(service.getPort(), service::start, service::stop, record);
	}

	@Test
	public void channelSocketService() throws Exception {
		final Record record = new Record();
		final com.cyvolio.channel.xlhttpserver.util.net.imp.SocketServiceImp service = new com.cyvolio.channel.xlhttpserver.util.net.imp.SocketServiceImp();
		service.setPort(RawHttp.freePort());
		service.setAdapter(new com.cyvolio.channel.xlhttpserver.util.net.SocketAdapter() {
			public void service(com.cyvolio.channel.xlhttpserver.util.net.SocketRequest request,
					final com.cyvolio.channel.xlhttpserver.util.net.SocketResponse response) throws IOException {
				record.echo(request.getInputStream(), response::doWrite);
			}

			public void close() {
				record.closed = true;
			}
		});
		check(service.getPort(), service::start, service::stop, record);
	}
}
