/*
 * SocketResponse that writes straight to the output stream of the socket given by setSocket.
 */
package com.cyvolio.channel.xlhttpserver.util.net.imp;

import com.cyvolio.channel.xlhttpserver.util.net.SocketResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class SocketResponseImp implements SocketResponse {

    private OutputStream outputStream;
    private Socket socket;

    @Override
    public void doWrite(ByteBuffer buffer) throws IOException {
        // Writes the whole backing array and ignores position and limit. A buffer without an
        // accessible array, such as a direct one, throws.
        socket.getOutputStream().write(buffer.array());
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

}
