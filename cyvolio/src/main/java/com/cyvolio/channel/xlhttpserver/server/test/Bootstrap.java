/*
 * Command-line entry for the demo HTTP server. With a stop or shutdown argument it asks a running
 * instance to quit; otherwise it starts an HttpServiceImp on the configured port with a
 * PageViewAdapter. Start also opens a loopback shutdown port, served by a background thread. Stop
 * connects to that port and sends shutdownopt, and the same byte comes back as the
 * acknowledgement.
 */
package com.cyvolio.channel.xlhttpserver.server.test;

import com.cyvolio.channel.xlhttpserver.server.http.util.HttpServerParamsUtil;
import com.cyvolio.channel.xlhttpserver.util.net.HttpService;
import com.cyvolio.channel.xlhttpserver.util.net.imp.HttpServiceImp;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Abstract with a private constructor, so it cannot be instantiated; every member is static.
 */
public abstract class Bootstrap {

    private static Logger logger = Logger.getLogger(Bootstrap.class);

    /**
     * One byte, sent as the shutdown request and echoed back as its acknowledgement.
     */
    private static final byte[] shutdownopt = new byte[] { (byte) 0xFF };

    private Bootstrap() {}

    public static void main(String[] args) throws Throwable {
        logger.info("main method start......");
        // The match is a case-insensitive substring, so "-stop", "STOP" or "shutdown-now" all stop
        // the server. No arguments, or any other first argument, starts it.
        if (args != null && args.length > 0
                && (args[0].toLowerCase().indexOf("stop") >= 0 || args[0].toLowerCase().indexOf("shutdown") >= 0)) {
            stop();
        } else {
            start();
        }
    }

    /**
     * Sends shutdownopt to the running server's shutdown port and logs whether it answered 0xFF.
     */
    private static void stop() throws Throwable {
        try {
            Socket socket = new Socket("127.0.0.1", Integer.parseInt(HttpServerParamsUtil.shutdownport));
            OutputStream out = socket.getOutputStream();
            out.write(shutdownopt);
            out.flush();
            byte[] result = new byte[1];
            // If the server closes without replying, read returns -1 and result keeps its initial
            // 0, which is logged as failure.
            socket.getInputStream().read(result);
            logger.info("服务器关闭" + (result[0] == shutdownopt[0] ? "成功" : "失败"));
            socket.close();
        } catch (ConnectException ex) {
            logger.fatal("服务器连接不上或未启动.", ex);
        }
    }

    /**
     * On 0xFF at the shutdown port, stops the service, answers 0xFF and ends the JVM.
     */
    private static void listenShutdown(final HttpService server) throws Throwable {
        // only this machine may send the shutdown byte: stop connects to 127.0.0.1
        final ServerSocket listener = new ServerSocket(Integer.parseInt(HttpServerParamsUtil.shutdownport), 50,
                InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    byte[] result = new byte[1];
                    while (true) {
                        // A connection whose first byte is not shutdownopt is closed and the loop
                        // waits for the next one. Any exception ends the loop and this thread.
                        Socket socket = listener.accept();
                        socket.getInputStream().read(result);
                        if (result[0] == shutdownopt[0]) {
                            logger.info("服务器正在关闭...");
                            server.stop();
                            OutputStream out = socket.getOutputStream();
                            // The reply is written before System.exit so the stopping side can
                            // read it and log success.
                            out.write(shutdownopt);
                            out.flush();
                            listener.close();
                            logger.info("服务器关闭完毕.");
                            System.exit(0);
                        }
                        socket.close();
                    }
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
        }.start();
    }

    private static void start() throws Throwable {
        logger.info(">>>>>>>>>>>>>>>>>>>>服务器开始启动<<<<<<<<<<<<<<<<<<<<");
        try {
            HttpService server = new HttpServiceImp();
            server.setPort(Integer.valueOf(HttpServerParamsUtil.port));// 设置端口号
            PageViewAdapter adapter = PageViewAdapter.getInstance();
            server.setAdapter(adapter);// 设置适配器
            // The shutdown listener opens before server.start, so it runs whether or not start
            // returns. If the shutdown port cannot be bound, the exception skips server.start.
            listenShutdown(server);
            server.start();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
        logger.info(">>>>>>>>>>>>>>>>>>>>服务器启动完毕<<<<<<<<<<<<<<<<<<<<");
    }

}
