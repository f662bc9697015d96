/*
 * Wraps a blocking java.net.Socket for the adapter. setSocket must be called first, or every
 * method except getAttachment throws NullPointerException. getAttachment always returns null.
 */
package com.cyvolio.stat.util.net.imp;

import com.cyvolio.stat.util.net.SocketRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class SocketRequestImp implements SocketRequest {

    private Socket socket;

   

    public String remoteAddr() throws IOException {
     return socket.getRemoteSocketAddress().toString();
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public boolean isClosed() {
       return socket.isClosed();
    }

    public Object getAttachment() {
        return null;
    }

}
