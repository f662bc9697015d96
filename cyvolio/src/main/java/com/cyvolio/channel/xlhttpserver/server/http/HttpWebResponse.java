/*
 * Holds the outcome of handling one request: a result code, a raw byte body and a list of cookies.
 * The setters store the given array and list themselves, with no checks.
 */
package com.cyvolio.channel.xlhttpserver.server.http;

import com.cyvolio.stat.util.net.HttpCookie;

import java.util.List;

public class HttpWebResponse {
	
	/**
	 * 处理结果代码
	 */
	private int processCode;
	/**
	 * 返回内容
	 */
	private byte[] message;
	/**
	 * cookie
	 */
	private List<HttpCookie> cookie;
	/**
	 * 获得处理结果代码
	 * 
	 * @return
	 */
	public int getProcessCode() {
		return processCode;
	}
	/**
	 * 设置处理结果代码
	 * 
	 * @param processCode
	 */
	public void setProcessCode(int processCode) {
		this.processCode = processCode;
	}
	/**
	 * 获得响应内容
	 * 
	 * @return
	 */
	public byte[] getMessage() {
		return message;
	}
	/**
	 * 设置响应内容
	 * 
	 * @param message
	 */
	public void setMessage(byte[] message) {
		this.message = message;
	}
	
	
	/**
	 * Returns the stored list itself, so changes made through it show in this response.
	 */
	public List<HttpCookie> getCookie() {
		return cookie;
	}
	public void setCookie(List<HttpCookie> cookie) {
		this.cookie = cookie;
	}
	
	
}
