/*
 * Handler a web server calls with each request and the response to fill.
 */
package com.cyvolio.stat.util.net;

import java.io.IOException;

/**
 * 接收http请求
 */
public interface HttpAdapter {

	
	public void service(HttpRequest request, HttpResponse response)
	        throws IOException;
	
}
