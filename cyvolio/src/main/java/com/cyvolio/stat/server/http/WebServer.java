/*
 * Runs the HTTP server on a MINA NIO acceptor. Bytes are decoded into Request objects by the codec
 * filter, handed to a cached thread pool by the executor filter, and then passed to a WebHandler
 * that calls the adapter. startup binds the port or ends the JVM. stop disposes the acceptor and
 * shuts the pool down, and it only logs when no acceptor was ever bound.
 */
package com.cyvolio.stat.server.http;

import com.cyvolio.stat.server.http.codec.WebCodecFactory;
import com.cyvolio.stat.util.net.HttpAdapter;
import com.cyvolio.stat.util.net.HttpCookie;
import com.cyvolio.stat.util.net.HttpRequest;
import com.cyvolio.stat.util.net.HttpResponse;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class WebServer {

	private Logger logger = Logger.getLogger(getClass());

	private HttpAdapter adapter;

	private NioSocketAcceptor acceptor;

	private ExecutorService threadPool;

	public WebServer(HttpAdapter adapter) {
		this.adapter = adapter;
	}

	public void startup(int port) {
		// Delegates with a thread count of 0.
		startup(port, 0);
	}

	/**
	 * Any failure to build or bind, such as a port already in use, is logged and ends the process
	 * with status 1, so callers never see an exception.
	 */
	public void startup(int port, int threadCount) {
		try {
			start(port, threadCount);
		} catch (Exception e) {
			logger.error("Startup failed.", e);
			System.exit(1);
		}
		logger.info("Listening at " + port);
		logger.warn("HTTP Sever Listening at " + port);
	}

	public void stop() {
		if (acceptor == null) {
			logger.error("HTTP Server is not started....2");
			return;
		}
		logger.warn("HTTP Server Stopping...");
		logger.warn("MainListener disposeing....");
		// dispose is called again until the acceptor reports it is no longer active.
		while (acceptor.isActive()) {
			logger.warn("MINA is stopping...");
			acceptor.dispose();
			logger.warn("MINA is stopped...");
		}
		if (this.threadPool != null) {
			logger.warn("ThreadPool is stopping...");
			// shutdownNow interrupts pool threads still running handlers and drops tasks not yet
			// started.
			this.threadPool.shutdownNow();
			logger.warn("ThreadPool is stopped");
		}
		logger.debug("MainListener disposeing ok");
		logger.warn("HTTP Server Stopped...");
	}

	private void start(int port, int threadCount) throws IOException, InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		// 10 is the number of NIO I/O processors that serve the accepted sessions.
		NioSocketAcceptor acceptor = new NioSocketAcceptor(10);
		// Filters run in the order added, so decoding happens on I/O threads and the executor
		// passes finished Request objects to handler threads.
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new WebCodecFactory()));
		// kept so that stop can shut it down
		this.threadPool = Executors.newCachedThreadPool();
		acceptor.getFilterChain().addLast("exector", new ExecutorFilter(this.threadPool));
		LoggingFilter filter = new LoggingFilter();
		filter.setExceptionCaughtLogLevel(LogLevel.DEBUG);
		filter.setMessageReceivedLogLevel(LogLevel.DEBUG);
		filter.setMessageSentLogLevel(LogLevel.DEBUG);
		filter.setSessionClosedLogLevel(LogLevel.DEBUG);
		filter.setSessionCreatedLogLevel(LogLevel.DEBUG);
		filter.setSessionIdleLogLevel(LogLevel.DEBUG);
		filter.setSessionOpenedLogLevel(LogLevel.DEBUG);
		// Both reuse settings must be in place before bind, so a restart can rebind a port still
		// in TIME_WAIT.
		acceptor.setReuseAddress(true);
		acceptor.getSessionConfig().setReuseAddress(true);
		// Sessions idle in both directions for 10 seconds trigger sessionIdle, which closes them.
		acceptor.getSessionConfig().setBothIdleTime(10);
		acceptor.getSessionConfig().setReceiveBufferSize(WebContext.getReceiveBufferSize());
		acceptor.getSessionConfig().setSendBufferSize(WebContext.getSendBufferSize());
		acceptor.getSessionConfig().setTcpNoDelay(true);
		// A linger of -1 leaves SO_LINGER off, so close returns at once.
		acceptor.getSessionConfig().setSoLinger(-1);
		// TCP keep-alive is off, matching the Connection: close header that every response
		// carries.
		acceptor.getSessionConfig().setKeepAlive(false);
		acceptor.setBacklog(WebContext.getBackLog());
		// Listens on the wildcard address at the given port.
		acceptor.setDefaultLocalAddress(new InetSocketAddress(port));
		acceptor.setHandler(new WebHandler(adapter));
		acceptor.bind();
		// The field is set only after bind succeeds, so stop can tell whether a server is running.
		this.acceptor = acceptor;
	}

	public static void main(String[] args) {
		WebServer server = new WebServer(new HttpAdapter() {

			@Override
			public void service(HttpRequest request, HttpResponse response) throws IOException {
				HttpCookie c = request.getCookie("key");
				// A request without the cookie "key" gets key=01 for 15 seconds; later requests
				// print it.
				if (c == null) {
					System.out.println("Cookie is " + c);
					HttpCookie cookie = new HttpCookie("key", "01");
					cookie.setDomain(".www.test.com");
					cookie.setMaxAge(15);
					cookie.setVersion(1);
					cookie.setPath("/");
					response.addCookie(cookie);
				} else {
					System.out.println(c.getName() + "=" + c.getValue());
				}
				response.setHeader("Content-Type", "text/html");
				StringBuffer strBf = new StringBuffer();
				strBf.append("<html>").append('\r').append('\n');
				strBf.append("<head>").append('\r').append('\n');
				strBf.append("</head>").append('\r').append('\n');
				strBf.append("<body>").append('\r').append('\n');
				strBf.append("Hello world~!").append('\r').append('\n');
				strBf.append("</body>").append('\r').append('\n');
				strBf.append("</html>").append('\r').append('\n');
				// The page is encoded with the platform default charset.
				response.doWrite(ByteBuffer.wrap(strBf.toString().getBytes()));
			}
		});
		server.startup(8080);
	}
}
