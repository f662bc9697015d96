/*
 * Read access to one received HTTP request as an HttpAdapter sees it: headers, URL and its
 * parameters, cookies, body bytes, method and client address.
 */
package com.cyvolio.channel.xlhttpserver.util.net;

import com.cyvolio.stat.util.net.HttpCookie;

import java.util.Map;

public interface HttpRequest {

    public String getHeader(String headerName);

    /**
     * Raw address bytes, not text.
     */
    public byte[] remoteAddr();

    public String requestURI();

    public String getParameter(String paramName);

    public HttpCookie getCookie(String cookieName);

    public String getCookieString();

    public byte[] getBody();

    /**
     * @return HTTP请求方式
     */
    public String getMethod();

    /**
     * @return 真实的http client ip
     */
    public String getRealClientIp();

    /**
     * @return url后的参数集合
     */
    public Map<String, String> getParameterMap();
}
