/*
 * Answers each request with a fixed HTML page that echoes the query parameter "p", HTML-escaped,
 * and counts every request. A request without the cookie "key" gets key=01 for 15 seconds on path
 * "/".
 */
package com.cyvolio.stat.server.test;

import com.cyvolio.stat.util.net.HttpAdapter;
import com.cyvolio.stat.util.net.HttpCookie;
import com.cyvolio.stat.util.net.HttpRequest;
import com.cyvolio.stat.util.net.HttpResponse;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class PageViewAdapter implements HttpAdapter {

	/**
	 * Shared by all instances; Bootstrap logs it on shutdown.
	 */
	public static AtomicInteger countRecieve = new AtomicInteger(0);
	
	private PageViewConfig config;

	public static PageViewAdapter getInstance(PageViewConfig config) throws IOException {
		// Each call builds a new adapter.
		return new PageViewAdapter(config);
	}

	private PageViewAdapter(PageViewConfig config) throws IOException {
		this.config = config;
	}

	@Override
	public void service(HttpRequest request, HttpResponse response) throws IOException {
		countRecieve.incrementAndGet();
		String param = request.getParameter("p");
		HttpCookie existingCookie = request.getCookie("key");

		if (existingCookie == null) {
			HttpCookie cookie = new HttpCookie("key", "01");
			cookie.setDomain(".www.test.com");
			cookie.setMaxAge(15);
			cookie.setVersion(1);
			cookie.setPath("/");
			response.addCookie(cookie);
		}
		response.setHeader("Content-Type", "text/html");

		StringBuffer strBf = new StringBuffer();
		strBf.append("<html>").append("\r\n");
		strBf.append("<head>").append("\r\n");
		strBf.append("</head>").append("\r\n");
		strBf.append("<body>").append("\r\n");
		// Escaping keeps p from adding markup: "<b>x</b>" becomes "&lt;b&gt;x&lt;/b&gt;", and a
		// missing p adds nothing.
		strBf.append("Hello world~!").append(escapeHtml(param)).append("\r\n");
		strBf.append("</body>").append("\r\n");
		strBf.append("</html>").append("\r\n");
		response.doWrite(ByteBuffer.wrap(strBf.toString().getBytes()));
	}

	/**
	 * Replaces only the five characters < > & " ', and returns "" for null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
