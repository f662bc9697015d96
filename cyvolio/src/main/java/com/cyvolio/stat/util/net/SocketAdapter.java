/*
 * Handler given each accepted connection; close runs when the service stops.
 */
package com.cyvolio.stat.util.net;

import java.io.IOException;

public interface SocketAdapter {

	public void service(SocketRequest request, SocketResponse response) throws IOException; 
	
	public void close();
}
