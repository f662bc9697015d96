/*
 * Raw TCP server contract: set the port, thread count and adapter before start, then call stop to
 * shut it down.
 */
package com.cyvolio.stat.util.net;

import java.io.IOException;

/**
 * Socket 服务支持接口
 */
public interface SocketService {

	public void setThreadCount(int threadCount);
	
	public int getThreadCount();
	
	public void setPort(int port);
	
	public int getPort();

	public void setAdapter(SocketAdapter adapter);	
	
	public SocketAdapter getAdapter();
	
	
	public void  start() throws IOException;
	
	/**
	 * 关闭
	 */
	public void stop()  throws IOException ;
	
	
}
