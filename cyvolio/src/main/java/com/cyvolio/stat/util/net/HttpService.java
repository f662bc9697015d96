/*
 * Set the port, thread count and adapter, then call start to serve HTTP; stop shuts the server
 * down again.
 */
package com.cyvolio.stat.util.net;

import java.io.IOException;

/**
 * Http 服务接口
 */
public interface HttpService {

	
	public void setThreadCount(int count);
	
	public int getThreadCount();

	public void setPort(int port);
	
	public int getPort();
	
	public void setAdapter(HttpAdapter adapter);
	
	
	public void  start() throws IOException;
	
	/**
	 * 关闭Web Server
	 */
	public void stop()  throws IOException ;
	
	
}
