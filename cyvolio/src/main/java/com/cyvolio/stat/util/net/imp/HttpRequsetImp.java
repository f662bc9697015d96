package com.cyvolio.stat.util.net.imp;

import com.cyvolio.stat.server.http.util.HttpUtils;
import com.cyvolio.stat.util.net.HttpCookie;
import com.cyvolio.stat.util.net.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/** 
 * Http 请求实现
 */
public class HttpRequsetImp implements HttpRequest {

    private Logger logger = Logger.getLogger(getClass());

    private byte[] ip;

    private String method;

    private String url;

    private HashMap<String, String> headers;

    private byte[] body;

    /**
     * URL 参数，首次读取参数时解析
     */
    private Map<String, String> map = null;

    public HttpCookie getCookie(String name) {
	// Header names are matched exactly as stored in the HashMap, so only the key "Cookie" is
	// found.
	String s = headers.get("Cookie");
	if (s == null)
	    return null;
	// Example: for "a=1; key=01" and name "key", the value runs from after '=' to the next ';' or
	// the end, giving "01". Spaces are kept. The name must start the header or follow ';' or a
	// space, so "mykey=1" is not "key".
	int start = (" " + s.replace(';', ' ')).indexOf(" " + name + "=");
	if (start < 0)
	    return null;
	start = s.indexOf('=', start);
	int end = s.indexOf(';', start);
	String str = null;
	if (end < 0)
	    str = s.substring(start + 1);
	else
	    str = s.substring(start + 1, end);
	return new HttpCookie(name, str);
    }

    public String getHeader(String name) {
	return headers.get(name);
    }

    public String getParameter(String name) {
	// The URL is parsed once on first use and cached, and later calls reuse the same map.
	if (map == null) {
	    map = HttpUtils.splitUrlParameters(this.url);
	}
	return map.get(name);
    }

    public byte[] remoteAddr() {
	return this.ip;
    }

    public String requestURI() {
	return this.url;
    }

    public HttpRequsetImp(byte[] ip, String url, HashMap<String, String> headers, byte[] body) {
	this.ip = ip;
	this.url = url;
	this.headers = headers;
	this.body = body;
    }

    @Override
    public byte[] getBody() {
	return this.body;
    }

    public String getCookieString() {
	return headers.get("Cookie");
    }

    /**
     * The constructor does not set this, so getMethod returns null until this is called.
     */
    public void setMethod(String method) {
	this.method = method;
    }

    @Override
    public String getMethod() {
	return this.method;
    }

}
