/*
 * Serves raw TCP with one thread per connection. start binds the port and then blocks its caller
 * in an accept loop. Each accepted socket is registered in socketMap and handed to the adapter on
 * a new thread, which closes and unregisters the socket when the adapter returns. stop, called
 * from another thread, closes the listening socket to break the loop, closes every registered
 * socket, sets isStop and closes the adapter.
 */
package com.cyvolio.stat.util.net.imp;

import com.cyvolio.stat.util.net.SocketAdapter;
import com.cyvolio.stat.util.net.SocketService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Socket 服务实现
 */
public class SocketServiceImp implements SocketService {

    private int threadCount;

    private int port;

    /**
     * Volatile because the loop in start reads it while stop writes it from another thread.
     */
    private volatile boolean isStop = false;

    private SocketAdapter adapter;
    private ServerSocket server;
    private Logger logger = Logger.getLogger(getClass());

    // the accept thread adds, workers remove and stop iterates, each from its own thread
    private ConcurrentHashMap<String, Socket> socketMap = new ConcurrentHashMap<String, Socket>();
    
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setAdapter(SocketAdapter adapter) {
        this.adapter = adapter;
    }

    public SocketAdapter getAdapter() {
        return adapter;
    }

    public void start() throws IOException {
        if (getPort() == 0) {
            throw new IOException("port is null");
        }
        ServerSocket server = new ServerSocket();
        this.server = server;
        // Must be set before bind to take effect; it lets a restart bind while old connections are
        // still in TIME_WAIT.
        server.setReuseAddress(true);
        try {
            server.bind(new InetSocketAddress(getPort()));
        } catch (IOException e) {
            // Closed on bind failure so the unbound socket is not left open; the caller sees the
            // original exception.
            server.close();
            throw e;
        }
        // a service stopped before may be started again
        isStop = false;
        while (!isStop) {
            if (server.isClosed()) {
                break;
            }
            if (!server.isClosed()) {
                Socket newSocket = null;
                try {
                    // Blocks here. When stop closes the server, accept throws SocketException,
                    // which is logged and leaves newSocket null, so the loop sees the closed
                    // server and ends.
                    newSocket = server.accept();
                } catch (SocketException e) {
                    logger.fatal("accept is closed", e);
                }
                if (newSocket != null) {
                    // Keyed by the socket's hashCode as text; the worker's finally block removes
                    // it by the same key.
                    String id = String.valueOf(newSocket.hashCode());
                    socketMap.put(id, newSocket);
                    startThread(newSocket);
                }
            } else {
                break;
            }
        }
    }

    public void stop() throws IOException {
        IOException e = null;
        Iterator<Map.Entry<String, Socket>> iter = socketMap.entrySet().iterator();
        try {
            // Closing the listener first ends the accept loop before the connections are closed.
            // Any failure here, including on a service that was never started, is swallowed.
            server.close();
        } catch (Throwable ef) {

        }
        while (iter.hasNext()) {
            try {
                Map.Entry<String, Socket> m = iter.next();
                Socket socket = m.getValue();
                if (!socket.isClosed()) {
                    socket.close();
                }
                iter.remove();
            } catch (IOException ex) {
                ex.printStackTrace();
                e = ex;
            }
        }
        isStop = true;
        adapter.close();
        logger.fatal("SocketService is stopped...1");
        // Only the last close failure is rethrown, and only after the adapter is closed.
        if (e != null) {
            throw e;
        }
    }

    /**
     * Each connection gets its own new thread; getAdapter is read when that thread runs.
     */
    private void startThread(final Socket newSocket) throws IOException {
        new Thread(new Runnable() {

            public void run() {
                SocketRequestImp request = new SocketRequestImp();
                SocketResponseImp response = new SocketResponseImp();
                try {
                    request.setSocket(newSocket);
                    response.setSocket(newSocket);
                    getAdapter().service(request, response);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    // OutOfMemoryError is rethrown after printing, ending this thread, but the
                    // finally block still closes the socket.
                    throw e1;
                } finally {
                    try {
                        if (newSocket != null) {
                            newSocket.close();
                        }
                        // Keeps socketMap limited to open connections, so stop does not touch
                        // sockets that have already finished.
                        socketMap.remove(String.valueOf(newSocket.hashCode()));
                    } catch (IOException e) {
                        logger.info("socket closed failed");
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        if (logger.isDebugEnabled()) {
            logger.debug("accept a socket");
        }
    }

}
