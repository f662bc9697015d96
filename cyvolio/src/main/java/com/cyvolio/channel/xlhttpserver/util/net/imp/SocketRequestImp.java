/*
 * SocketRequest backed by one Socket, which setSocket must supply before any other call because
 * each method reads the field directly. getAttachment always returns null.
 */
package com.cyvolio.channel.xlhttpserver.util.net.imp;

import com.cyvolio.channel.xlhttpserver.util.net.SocketRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class SocketRequestImp implements SocketRequest {

    private Socket socket;

    @Override
    public Object getAttachment() {
        return null;
    }

    @Override
    public String remoteAddr() throws IOException {
        // Uses SocketAddress.toString, so host and port come back in one string.
        return socket.getRemoteSocketAddress().toString();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    @Override
    public boolean isClosed() {
        return socket.isClosed();
    }

}
