/*
 * Inbound side of one raw socket connection: its input stream, peer address, closed state and an
 * attachment.
 */
package com.cyvolio.stat.util.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * socket 请求接口
 */
public interface SocketRequest {


	public Object getAttachment();
	
	public boolean isClosed();
	
	
	
	public String remoteAddr() throws IOException ;
	

	public InputStream getInputStream() throws IOException;
	
	
	
	
}
