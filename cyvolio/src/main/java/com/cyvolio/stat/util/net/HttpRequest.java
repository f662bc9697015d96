/*
 * Read-only view of one HTTP request: headers, cookies, URL parameters, body, method, and the
 * client address as raw bytes.
 */
package com.cyvolio.stat.util.net;

/**
 * Http请求接口
 */
public interface HttpRequest {
	public HttpCookie getCookie(String name);

	/**
	 * 根据key值获取head
	 * @param key 关键字 
	 * @return 返回head的value值
	 */
	public String getHeader(String key);

	public String getParameter(String name);

	public byte[] remoteAddr();

	public String requestURI();
	
	public String getCookieString() ;
	
	public byte[] getBody();
	
	public String getMethod();
	
	
}
