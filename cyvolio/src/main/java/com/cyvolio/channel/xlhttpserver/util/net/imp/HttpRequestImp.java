/*
 * Holds one request that was already parsed: the address bytes, URL, header map and body come in
 * through the constructor, and the method comes through setMethod afterwards. Header lookups use
 * the exact key given, so the map must be non-null for getHeader, getCookie and getCookieString.
 * URL parameters are split by HttpUtils.splitUrlParameters on the first getParameter call and
 * cached in map, while getParameterMap parses them again on each call.
 */
package com.cyvolio.channel.xlhttpserver.util.net.imp;

import com.cyvolio.channel.xlhttpserver.server.http.util.HttpUtils;
import com.cyvolio.stat.util.net.HttpCookie;
import com.cyvolio.channel.xlhttpserver.util.net.HttpRequest;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.log4j.Logger;

public class HttpRequestImp implements HttpRequest {

    private Logger logger = Logger.getLogger(getClass());
    private Map<String, String> map = null;
    private String method;
    private byte[] ip;
    private String url;
    private Map<String, String> headers;
    private byte[] body;

    @Override
    public HttpCookie getCookie(String cookieName) {
        String cookieHeader = headers.get("Cookie");
        if (cookieHeader == null) return null;
        // Example: for "a=1; key=01; b=2" the value is "01". The last cookie, with no ';' after
        // it, takes the rest of the header. The value is not trimmed. The name must start the
        // header or follow ';' or a space, so "mykey=1" is not "key".
        int start = (" " + cookieHeader.replace(';', ' ')).indexOf(" " + cookieName + "=");
        if (start < 0) return null;
        // start was found in the padded string, whose leading space shifts every index by one, so
        // it lands on the name's first letter in the real header. For "a=1; key=01" start is 5,
        // the '=' is at 8 and the value runs from 9 to the end.
        start = cookieHeader.indexOf('=', start);
        int end = cookieHeader.indexOf(';', start);
        String value = end < 0 ? cookieHeader.substring(start + 1) : cookieHeader.substring(start + 1, end);
        return new HttpCookie(cookieName, value);
    }

    @Override
    public String getHeader(String headerName) {
        return headers.get(headerName);
    }

    @Override
    public String getParameter(String paramName) {
        // Parsed on the first call only. url has no setter, so the cached map stays in step with
        // it.
        if (map == null) {
            map = HttpUtils.splitUrlParameters(url);
        }
        return map.get(paramName);
    }

    @Override
    public byte[] remoteAddr() {
        return ip;
    }

    @Override
    public String requestURI() {
        return url;
    }

    public HttpRequestImp(byte[] ip, String url, Map<String, String> headers, byte[] body) {
        this.ip = ip;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public String getCookieString() {
        return headers.get("Cookie");
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getRealClientIp() {
        String theIp = null;
        // 当headers中包含X-Forwarded-For或X-Real-IP头信息，直接返回即为客户端ip
        if (null != headers && headers.size() > 0) {
            // Forwarding headers take priority over the socket address and are returned verbatim,
            // so an X-Forwarded-For that lists several hops comes back as the whole list.
            theIp = headers.get("X-Forwarded-For");
            if (null != theIp) {
                return theIp;
            }
            theIp = headers.get("X-Real-IP");
            if (null != theIp) {
                return theIp;
            }
        }
        // 当不包含上面信息，则从ip属性中获取
        try {
            // getByAddress accepts only 4- or 16-byte arrays. Any other length lands in the catch,
            // and the method then returns the empty string.
            InetAddress net = InetAddress.getByAddress(ip);
            return net.getHostAddress();
        } catch (UnknownHostException e) {
            logger.error(ip, e);
        }

        return "";

    }

    @Override
    public Map<String, String> getParameterMap() {
        return HttpUtils.splitUrlParameters(url);
    }

}
