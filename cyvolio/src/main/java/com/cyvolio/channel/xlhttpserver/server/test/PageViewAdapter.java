/*
 * Demo request handler for the HTTP server. Each call sets a "key" cookie when the request lacks
 * one, then answers with a fixed HTML page that adds the HTML-escaped "p" URL parameter after a
 * greeting.
 */
package com.cyvolio.channel.xlhttpserver.server.test;

import com.cyvolio.channel.xlhttpserver.util.net.HttpAdapter;
import com.cyvolio.stat.util.net.HttpCookie;
import com.cyvolio.channel.xlhttpserver.util.net.HttpRequest;
import com.cyvolio.channel.xlhttpserver.util.net.HttpResponse;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class PageViewAdapter implements HttpAdapter {

    public static AtomicInteger countRecieve = new AtomicInteger(0);

    /**
     * Returns a new adapter on every call; no instance is shared.
     */
    public static PageViewAdapter getInstance() throws IOException {
        return new PageViewAdapter();
    }

    @Override
    public void service(final HttpRequest request, HttpResponse response) throws IOException {

        String param = request.getParameter("p");

        // Only the cookie's presence is checked and its value is ignored, so a request that
        // already carries "key" gets no new cookie.
        HttpCookie existing = request.getCookie("key");
        if (existing == null) {
            HttpCookie cookie = new HttpCookie("key", "01");
            cookie.setDomain(".www.test.com");
            cookie.setMaxAge(15);
            cookie.setVersion(1);
            cookie.setPath("/");
            response.addCookie(cookie);
        }
        // The page is built as one string and handed to doWrite in a single buffer.
        response.setHeader("Content-Type", "text/html");
        StringBuffer strBf = new StringBuffer();
        strBf.append("<html>").append("\r\n");
        strBf.append("<head>").append("\r\n");
        strBf.append("</head>").append("\r\n");
        strBf.append("<body>").append("\r\n");
        // The parameter is escaped before it reaches the page. A missing "p" adds nothing.
        strBf.append("Hello world~!").append(escapeHtml(param)).append("\r\n");
        strBf.append("</body>").append("\r\n");
        strBf.append("</html>").append("\r\n");
        // getBytes() with no argument encodes with the platform default charset, so any non-ASCII
        // characters of "p" are sent in that encoding.
        response.doWrite(ByteBuffer.wrap(strBf.toString().getBytes()));
    }

    // 对输出到页面的参数做HTML转义，null返回空串
    private static String escapeHtml(String s) {
        // Null maps to the empty string instead of the text "null", which StringBuffer.append
        // would otherwise insert.
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Example: a<"b"> becomes a&lt;&quot;b&quot;&gt;. Both quote kinds are escaped as well
            // as the tag and ampersand characters.
            switch (ch) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                // All other characters, including non-ASCII ones, are copied unchanged.
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }

}
