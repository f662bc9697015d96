/*
 * STAND-IN, not a real SMS gateway: an HTTP server on sms_server_host:sms_server_port from
 * config.properties that checks AlarmTool's requests and logs the text instead of sending it.
 */
package com.cyvolio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GET (or POST) /sms?phone=&aid=&time=&verify=&content= is accepted when verify is the lower-case
 * MD5 of "phone=…&aid=…&time=…" followed by sms_server_key and aid is sms_server_aid; content is
 * the Base64 of the UTF-8 text. The answer is one line, "OK" or "REFUSED: reason".
 */
public class SmsGatewayStandIn implements HttpHandler {
	private static final Logger log = LoggerFactory.getLogger(SmsGatewayStandIn.class);

	private final String key;
	private final String aid;
	private final HttpServer server;
	/** "phone text" of every accepted message, oldest first. */
	private final List<String> accepted = Collections.synchronizedList(new ArrayList<String>());

	private SmsGatewayStandIn(Properties config) throws IOException {
		this.key = config.getProperty("sms_server_key");
		this.aid = config.getProperty("sms_server_aid");
		server = HttpServer.create(new InetSocketAddress(config.getProperty("sms_server_host"),
				Integer.parseInt(config.getProperty("sms_server_port"))), 0);
		server.createContext("/sms", this);
		server.start();
	}

	/**
	 * Listens on the host and port of config.properties on the classpath.
	 */
	public static SmsGatewayStandIn start() throws IOException {
		return new SmsGatewayStandIn(StandInConfig.load("/config.properties"));
	}

	public void stop() {
		server.stop(0);
	}

	public List<String> getAccepted() {
		return accepted;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String answer = check(params);
		if (answer.equals("OK")) {
			try {
				String text = new String(Base64.getDecoder().decode(params.get("content")), StandardCharsets.UTF_8);
				log.info("SMS to " + params.get("phone") + ": " + text);
				accepted.add(params.get("phone") + " " + text);
			} catch (IllegalArgumentException e) {
				answer = "REFUSED: content is not Base64";
			}
		}
		if (!answer.equals("OK")) {
			log.warn("SMS " + answer);
		}
		byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String check(Map<String, String> params) {
		for (String name : new String[] { "phone", "aid", "time", "verify", "content" }) {
			if (params.get(name) == null) {
				return "REFUSED: no " + name;
			}
		}
		if (!params.get("aid").equals(aid)) {
			return "REFUSED: unknown aid";
		}
		String signed = "phone=" + params.get("phone") + "&aid=" + params.get("aid") + "&time="
				+ params.get("time") + key;
		if (!md5Hex(signed).equals(params.get("verify"))) {
			return "REFUSED: bad verify";
		}
		return "OK";
	}

	private static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("SMS gateway stand-in listening; Ctrl-C stops it");
	}
}
