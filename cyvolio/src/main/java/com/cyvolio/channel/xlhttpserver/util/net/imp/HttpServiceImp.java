/*
 * Adapts the HttpService settings to a WebServer. The setters store the adapter, port and thread
 * count, and start hands them over when it builds a new WebServer and calls startup. Configure
 * before start. A start with no adapter or with port 0 only logs and returns without throwing, and
 * a later stop then logs that the server is not started. stop forwards to the WebServer made by
 * the latest start.
 */
package com.cyvolio.channel.xlhttpserver.util.net.imp;

import com.cyvolio.channel.xlhttpserver.server.http.WebServer;
import com.cyvolio.channel.xlhttpserver.util.net.HttpAdapter;
import com.cyvolio.stat.util.net.HttpCookie;
import com.cyvolio.channel.xlhttpserver.util.net.HttpRequest;
import com.cyvolio.channel.xlhttpserver.util.net.HttpResponse;
import com.cyvolio.channel.xlhttpserver.util.net.HttpService;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class HttpServiceImp implements HttpService {

    private Logger logger = Logger.getLogger(getClass());

    /**
     * Null until a start passes its checks; stop uses it to tell whether anything is running.
     */
    private WebServer server;

    /**
     * http 请求处理接口
     */
    private HttpAdapter adapter;

    /**
     * http 服务的端口
     */
    private int port;

    /**
     * 工作线程数
     */
    private int threadCount;

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setAdapter(HttpAdapter adapter) {
        this.adapter = adapter;

    }

    @Override
    public void setPort(int port) {
        this.port = port;

    }

    @Override
    public void start() throws IOException {
        if (adapter == null) {
            logger.fatal("HttpAdapter is null");
            return;
        }
        if (port == 0) {
            logger.fatal("port is null");
            return;
        }
        server = new WebServer(adapter);
        // threadCount is passed as stored, which is 0 if setThreadCount was never called.
        server.startup(port, threadCount);
    }

    @Override
    public void stop() throws IOException {
        if (server == null) {
            logger.error("HTTP Server is not started....1");
            return;
        }
        server.stop();
    }

    @Override
    public int getThreadCount() {
        return threadCount;
    }

    @Override
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * Standalone demo that serves a fixed page on port 8080, sets cookie "key" for clients without
     * it, and stops five seconds after start returns.
     */
    public static void main(String[] args) {
        final HttpServiceImp service = new HttpServiceImp();
        final Logger log = Logger.getLogger("main");
        service.setAdapter(new HttpAdapter() {

            @Override
            public void service(HttpRequest request, HttpResponse response) throws IOException {
                HttpCookie existing = request.getCookie("key");
                if (existing == null) {
                    // existing is always null in this branch, so this logs "Cookie is null".
                    log.debug("Cookie is " + existing);
                    HttpCookie cookie = new HttpCookie("key", "01");
                    cookie.setDomain(".www.test.com");
                    cookie.setMaxAge(15);
                    cookie.setVersion(1);
                    cookie.setPath("/");
                    response.addCookie(cookie);
                } else {
                    log.debug(existing.getName() + "=" + existing.getValue());
                }
                response.setHeader("Content-Type", "text/html");
                StringBuffer strBf = new StringBuffer();
                strBf.append("<html>").append("\r\n");
                strBf.append("<head>").append("\r\n");
                strBf.append("</head>").append("\r\n");
                strBf.append("<body>").append("\r\n");
                strBf.append("Hello world~!").append("\r\n");
                strBf.append("</body>").append("\r\n");
                strBf.append("</html>").append("\r\n");
                response.doWrite(ByteBuffer.wrap(strBf.toString().getBytes()));
            }
        });
        service.setPort(8080);
        // An IOException from start is only printed; the stopper thread is still launched and
        // still calls stop.
        try {
            service.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The stopper thread is created only after start returns, and its 5000 ms sleep counts
        // from then.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    service.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

}
