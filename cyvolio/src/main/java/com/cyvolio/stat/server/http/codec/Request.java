package com.cyvolio.stat.server.http.codec;

import java.util.HashMap;

/**
 * One HTTP request as WebDecoder reads it: the method line, the headers by exact name, and the
 * body of Content-Length bytes.
 */
public class Request {

	private String method;

	private String url;

	private String protocolVersion;

	private HashMap<String, String> headers = new HashMap<String, String>();

	private byte[] body;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}
}
