package com.cyvolio.stat.server.http;

import com.cyvolio.stat.util.net.HttpCookie;

import java.util.List;

public class HttpWebResponse {

	private int processCode;

	private byte[] message;

	private List<HttpCookie> cookie;
	

	/**
	 * @return the processCode
	 */
	public int getProcessCode() {
		return processCode;
	}

	/**
	 * @param processCode the processCode to set
	 */
	public void setProcessCode(int processCode) {
		this.processCode = processCode;
	}

	/**
	 * @return the message
	 */
	public byte[] getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(byte[] message) {
		this.message = message;
	}

	/**
	 * @return the cookie
	 */
	public List<HttpCookie> getCookie() {
		return cookie;
	}

	/**
	 * @param cookie the cookie to set
	 */
	public void setCookie(List<HttpCookie> cookie) {
		this.cookie = cookie;
	}

}
