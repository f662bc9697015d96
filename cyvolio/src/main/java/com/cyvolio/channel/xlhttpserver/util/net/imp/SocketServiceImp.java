/*
 * Blocking socket server. start binds the port and loops on accept in the caller's thread, records
 * each connection in socketMap, and serves it on a new thread through the adapter, which then
 * closes it. stop, called from another thread, closes the listening socket so that accept fails
 * and the loop exits. It then closes every tracked connection and finally calls adapter.close.
 * isStop is volatile so the accept loop sees the flag that stop sets.
 */
package com.cyvolio.channel.xlhttpserver.util.net.imp;

import com.cyvolio.channel.xlhttpserver.util.net.SocketAdapter;
import com.cyvolio.channel.xlhttpserver.util.net.SocketService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SocketServiceImp implements SocketService {

    /**
     * 工作线程数
     */
    private int threadCount;

    /**
     * socket 服务的端口
     */
    private int port;

    // 记录是否终止服务
    private volatile boolean isStop = false;

    /**
     * socket 请求处理接口
     */
    private SocketAdapter adapter;

    /**
     * The latest listening socket; start replaces it and stop closes it.
     */
    private ServerSocket server;

    private Logger logger = Logger.getLogger(getClass());

    /**
     * Keyed by the String form of each socket's hashCode. An entry is added on accept and removed
     * when its worker finishes; stop iterates it from yet another thread.
     */
    private ConcurrentHashMap<String, Socket> socketMap = new ConcurrentHashMap<String, Socket>();

    @Override
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    @Override
    public int getThreadCount() {
        return threadCount;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setAdapter(SocketAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public SocketAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void start() throws IOException {
        if (getPort() == 0) {
            throw new IOException("port is null");
        }
        ServerSocket server = new ServerSocket();
        this.server = server;
        // SO_REUSEADDR must be set before bind to have a defined effect. It lets a restart rebind
        // a port that still has connections in TIME_WAIT.
        server.setReuseAddress(true);
        try {
            server.bind(new InetSocketAddress(getPort()));
        } catch (IOException e) {
            // Closing on bind failure releases the unbound socket before the error reaches the
            // caller.
            server.close();
            throw e;
        }
        // a service stopped before may be started again
        isStop = false;
        while (!isStop && !server.isClosed()) {
            if (!server.isClosed()) {
                Socket newSocket = null;
                try {
                    newSocket = server.accept();
                } catch (SocketException ex) {
                    logger.fatal("accept is closed", ex);
                }
                if (newSocket != null) {
                    // The worker removes this entry by computing the same key again from the same
                    // socket.
                    String id = String.valueOf(newSocket.hashCode());
                    socketMap.put(id, newSocket);
                    startThread(newSocket);
                }
            }
        }

    }

    @Override
    public void stop() throws IOException {
        IOException ex = null;
        // ConcurrentHashMap iterators are weakly consistent, so workers that remove their own
        // entries during this loop do not cause a ConcurrentModificationException.
        Iterator<Map.Entry<String, Socket>> iter = socketMap.entrySet().iterator();
        try {
            // Any failure while closing the listener is swallowed so that the open connections are
            // still closed.
            server.close();
        } catch (Throwable e) {
        }
        while (iter.hasNext()) {
            try {
                Map.Entry<String, Socket> entry = iter.next();
                Socket socket = entry.getValue();
                if (!socket.isClosed()) {
                    socket.close();
                }
                iter.remove();
            } catch (IOException e) {
                e.printStackTrace();
                // Only the last IOException is kept, and it is rethrown after every socket has
                // been tried. A socket whose close failed keeps its map entry.
                ex = e;
            }
        }
        isStop = true;
        adapter.close();
        logger.fatal("SocketService is stopped...1");
        if (ex != null) throw ex;
    }

    private void startThread(final Socket newSocket) throws IOException {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                SocketRequestImp request = new SocketRequestImp();
                SocketResponseImp response = new SocketResponseImp();
                try {
                    request.setSocket(newSocket);
                    response.setSocket(newSocket);
                    // An exception from the adapter that is not an IOException still passes
                    // through finally, so the socket is closed either way.
                    getAdapter().service(request, response);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    try {
                        if (newSocket != null) newSocket.close();
                        socketMap.remove(String.valueOf(newSocket.hashCode()));
                    } catch (IOException ex) {
                        logger.info("socket closed failed");
                        ex.printStackTrace();
                    }
                }

            }
        });
        thread.start();
        if (logger.isDebugEnabled()) {
            logger.debug("accept a socket");
        }
    }

}
