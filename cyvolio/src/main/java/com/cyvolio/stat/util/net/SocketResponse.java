/*
 * Outbound side of a raw socket connection, written from a ByteBuffer.
 */
package com.cyvolio.stat.util.net;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Socket 响应接口
 */
public interface SocketResponse {

	public void doWrite(ByteBuffer data) throws IOException; 
	
	
}
