/*
 * Writes reply bytes straight to the socket given by setSocket, which must be called before
 * doWrite.
 */
package com.cyvolio.stat.util.net.imp;

import com.cyvolio.stat.util.net.SocketResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * 返回值
 */
public class SocketResponseImp implements SocketResponse {

    private OutputStream outputStream;

    private Socket socket;

    public void doWrite(ByteBuffer buffer) throws IOException {
        // Sends the whole backing array; the buffer's position and limit are not consulted.
        socket.getOutputStream().write(buffer.array());
    }

    public void setSocket(Socket socket) {
        this.socket = socket;

    }

}
