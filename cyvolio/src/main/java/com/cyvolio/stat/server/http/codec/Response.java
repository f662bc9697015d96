package com.cyvolio.stat.server.http.codec;

import java.util.HashMap;

/**
 * What WebHandler answers and WebEncoder writes: the status code as text, the headers, the body,
 * and the request it answers (whose protocol version starts the status line).
 */
public class Response {

	private String status;

	private HashMap<String, String> headers = new HashMap<String, String>();

	private byte[] body;

	private Request request;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}
}
