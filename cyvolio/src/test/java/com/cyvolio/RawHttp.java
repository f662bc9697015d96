package com.cyvolio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: one client connection that writes raw HTTP and reads answers by Content-Length.
 */
public class RawHttp {
	private static final Pattern LENGTH = Pattern.compile("(?i)content-length: *(\\d+)");

	private final Socket socket;
	private final InputStream in;

	public RawHttp(int port) throws IOException {
		socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(5000);
		in = socket.getInputStream();
	}

	public static int freePort() throws IOException {
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		return port;
	}

	/** True when the port can be bound again. */
	public static boolean isFree(int port) {
		try {
			new ServerSocket(port).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public RawHttp send(String text) throws IOException {
		socket.getOutputStream().write(text.getBytes("UTF-8"));
		socket.getOutputStream().flush();
		return this;
	}

	/** Status line and headers, up to the blank line. */
	public String readHead() throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		while (!head.toString("UTF-8").endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b < 0) {
				throw new IOException("closed after: " + head);
			}
			head.write(b);
		}
		return head.toString("UTF-8");
	}

	/** Head and body of one answer. */
	public String readResponse() throws IOException {
		String head = readHead();
		Matcher m = LENGTH.matcher(head);
		byte[] body = new byte[m.find() ? Integer.parseInt(m.group(1)) : 0];
		for (int n = 0; n < body.length;) {
			int r = in.read(body, n, body.length - n);
			if (r < 0) {
				throw new IOException("body cut short: " + head);
			}
			n += r;
		}
		return head + new String(body, "UTF-8");
	}

	/** True when nothing arrives for that long. */
	public boolean silentFor(int millis) throws IOException {
		socket.setSoTimeout(millis);
		try {
			in.read();
			return false;
		} catch (SocketTimeoutException expected) {
			return true;
		} finally {
			socket.setSoTimeout(5000);
		}
	}

	/** What arrives until the server closes the connection; times out if it does not. */
	public String readToClose() throws IOException {
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			rest.write(b);
		}
		return rest.toString("UTF-8");
	}

	public void close() throws IOException {
		socket.close();
	}
}
