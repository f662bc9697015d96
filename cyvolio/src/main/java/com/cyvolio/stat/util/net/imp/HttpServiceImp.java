/*
 * Runs an HTTP server by handing the configured adapter to a WebServer and starting it with the
 * stored port and thread count; stop forwards to that server. The setters must be called before
 * start, because start reads the fields once. The main method is a runnable demo that serves a
 * page, sets a cookie on the first visit and stops after five seconds.
 */
package com.cyvolio.stat.util.net.imp;

import com.cyvolio.stat.server.http.WebServer;
import com.cyvolio.stat.util.net.HttpAdapter;
import com.cyvolio.stat.util.net.HttpCookie;
import com.cyvolio.stat.util.net.HttpRequest;
import com.cyvolio.stat.util.net.HttpResponse;
import com.cyvolio.stat.util.net.HttpService;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

/**
 * Http 服务实现
 */
public class HttpServiceImp implements HttpService {
    private Logger logger = Logger.getLogger(getClass());
    
    private WebServer server;
    
    private HttpAdapter adapter;
    
    private int port;
    
    private int threadCount;
    
    public int getPort() {
        return port;
    }

    public void setAdapter(HttpAdapter adapter) {
	this.adapter = adapter;
    }

    public void setPort(int port) {
	this.port = port;

    }

    /**
     * A missing adapter or port 0 is only logged. In that case start returns without throwing and
     * without creating a server, so a later stop just logs an error. An unset thread count reaches
     * startup as 0.
     */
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
	server.startup(port, threadCount);
    }

    /**
     * Calling stop before a successful start only logs an error, because the server is created in
     * start.
     */
    public void stop() throws IOException {
	if (server == null) {
	    logger.error("HTTP Server is not started....1");
	    return;
	}
	server.stop();

    }

    
    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        
        this.threadCount = threadCount;
        
    }
    public static void main(final String [] args) { 
        final Logger log = Logger.getLogger("main");
        final HttpServiceImp service = new HttpServiceImp();
        service.setAdapter(new HttpAdapter() {
    
            public void service(HttpRequest request, HttpResponse response) throws IOException {
                
                // Looks up the cookie named key in the Cookie header. It is null on a first visit,
                // so the branch below sets it to 01 for 15 seconds.
                HttpCookie c = request.getCookie("key");
                
                if (c == null) {
                  log.debug("Cookie is " + c);
                  HttpCookie cookie = new HttpCookie("key", "01");
                  cookie.setDomain(".www.test.com");
                  cookie.setMaxAge(15);
                  cookie.setVersion(1);
                  cookie.setPath("/");
                 response.addCookie(cookie);
            } else {
                log.debug( c.getName() + "=" + c.getValue());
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
                // getBytes uses the platform default charset; the text here is ASCII.
                response.doWrite(ByteBuffer.wrap(strBf.toString().getBytes()));
                
              
            }
        });
        service.setPort(8080);
        
        try {
         service.start();
     } catch (IOException e) {
         e.printStackTrace();
     }
        
        // Stops the service from a separate thread after 5000 ms.
        new Thread(new Runnable() {
        
            public void run() {
               try {
                Thread.sleep(5000);
               service.stop();
              } catch (Exception e) {
                  e.printStackTrace();
              }
              
            }
        }).start();
           
        
        
    }
}
