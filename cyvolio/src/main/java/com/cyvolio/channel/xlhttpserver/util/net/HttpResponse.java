/*
 * What an HttpAdapter uses to build its reply: status, content type and length, headers, cookies,
 * and doWrite for body bytes. PageViewAdapter sets its header and cookie before writing.
 */
package com.cyvolio.channel.xlhttpserver.util.net;

import com.cyvolio.stat.util.net.HttpCookie;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

public interface HttpResponse {

    public void setStatus(int sc);

    public void setContentType(String contentType);

    public void setHeader(String name, String value);

    public void setContentLength(int contentLength);

    public void doWrite(ByteBuffer buffer) throws IOException;

    public void addCookie(HttpCookie cook);

    public void setServerClose(boolean flag);

    public boolean isServerClose();

    /**
     * 获取Response中包含的http头信息
     */
    public Map<String, String> getHeaders();

}
