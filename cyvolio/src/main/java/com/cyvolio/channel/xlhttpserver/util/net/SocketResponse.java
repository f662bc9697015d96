/*
 * Output side of a raw socket exchange; doWrite sends a buffer's bytes.
 */
package com.cyvolio.channel.xlhttpserver.util.net;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface SocketResponse {

    public void doWrite(ByteBuffer buffer) throws IOException;

}
