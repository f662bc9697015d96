/*
 * Collects a response in memory instead of writing it to a connection. The setters store the
 * status, headers, cookies, content type, body bytes and close flag, and whoever sends the reply
 * reads them back through the getters. The content type and length are also written into the
 * header map.
 */
package com.cyvolio.stat.util.net.imp;

import com.cyvolio.stat.util.net.HttpCookie;
import com.cyvolio.stat.util.net.HttpResponse;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 返回值. Both HTTP servers fill it: the MINA one through HttpResponse, the Netty one through the
 * channel HttpResponse.
 */
public class HttpResponseImp implements HttpResponse,
	com.cyvolio.channel.xlhttpserver.util.net.HttpResponse {

    // 200 unless the adapter sets another status.
    private int processCode = 200;

    private byte[] message;

    public void addCookie(HttpCookie httpCookie) {
	cookies.add(httpCookie);
    }

    public void doWrite(ByteBuffer buffer) throws IOException {
	// Copies the first remaining() bytes of the backing array, counting from index zero. This
	// matches a buffer whose position is 0, such as one made by ByteBuffer.wrap(bytes). A later
	// call replaces the body.
	message = Arrays.copyOf(buffer.array(), buffer.remaining());
    }

    public void setContentLength(int length) {
	headers.put("Content-Length", Integer.toString(length));

    }

    public void setContentType(String contentType) {
	this.contentType = contentType;
	// Kept both in the field for getContentType and in the header map, so a later setHeader with
	// the same key overrides only the map.
	headers.put("Content-Type", contentType);

    }

    public void setHeader(String key, String value) {
	headers.put(key, value);

    }

    public void setStatus(int code) {
	this.processCode = code;

    }

    private List<HttpCookie> cookies = new ArrayList<HttpCookie>();

    private String contentType;

    private HashMap<String, String> headers = new HashMap<String, String>(10);

    private boolean serverClose=false ;
    /**
     * @return the response code
     */
    public int getProcessCode() {
	return processCode;
    }

    public byte[] getMessage() {
	return message;
    }

    public List<HttpCookie> getCookies() {
	return cookies;
    }

    public String getContentType() {
	return contentType;
    }

    public HashMap<String, String> getHeaders() {
	return headers;
    }

    public void setServerClose(boolean serverClose) {
	this.serverClose = serverClose;
    }

    public boolean isServerClose() {
  	return serverClose;
      }
}
