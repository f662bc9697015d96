/*
 * Starts and stops a Netty NIO HTTP listener whose pipeline is built by WebServerPipelineFactory
 * around the given adapter. startup binds the port and stores the listening channel and bootstrap.
 * stop later uses both to close the channel and free the thread pools, so it must follow a
 * successful startup.
 */
package com.cyvolio.channel.xlhttpserver.server.http;

import com.cyvolio.channel.xlhttpserver.server.http.util.HttpServerParamsUtil;
import com.cyvolio.channel.xlhttpserver.util.net.HttpAdapter;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

public class WebServer {
	private Logger logger = Logger.getLogger(WebServer.class);
	
	private HttpAdapter adapter;
	
	private ServerBootstrap bootstrap;
	
	private Channel channel;
	
	public WebServer(HttpAdapter adapter){
		this.adapter = adapter;
	}
	
	public void startup(int port){
		// Delegates with a thread count of 0.
		startup(port,0);
	}
	
	/**
	 * A bind or configuration failure ends the JVM through System.exit(1); the port is logged only
	 * on success.
	 */
	public void startup(int port,int threadCount){
		try{
			start(port,threadCount);
		}catch(Exception e){
			logger.error("Startup failed.",e);
			System.exit(1);
		}
		logger.info("Listening at "+port);
		logger.warn("HTTP Sever Listening at "+port);
	}

	private void start(int port,int threadcount) {
		// Boss and worker threads come from cached pools, which grow with demand; they are
		// released only by stop.
		ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(),
					Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new WebServerPipelineFactory(adapter));
		
		// Options without the "child." prefix apply to the listening socket, and those with it
		// apply to each accepted connection; a soLinger of -1 leaves SO_LINGER off.
		bootstrap.setOption("tcpNoDelay", true);
		bootstrap.setOption("soLinger", -1);
		bootstrap.setOption("reuseAddress", true);
		bootstrap.setOption("child.tcpNoDelay", true);
		bootstrap.setOption("child.soLinger", -1);
		bootstrap.setOption("child.reuseAddress", true);
		bootstrap.setOption("keepAlive", true);
		// The tuning values are config strings; Integer.valueOf throws NumberFormatException on a
		// non-numeric entry, which startup turns into an exit.
		bootstrap.setOption("connectTimeoutMillis", Integer.valueOf(HttpServerParamsUtil.connectTimeoutMillis));
		bootstrap.setOption("receiveBufferSize", Integer.valueOf(HttpServerParamsUtil.receiveBufferSize));
		bootstrap.setOption("sendBufferSize", Integer.valueOf(HttpServerParamsUtil.sendBufferSize));
		bootstrap.setOption("child.keepAlive", true);
		bootstrap.setOption("child.connectTimeoutMillis", Integer.valueOf(HttpServerParamsUtil.connectTimeoutMillis));
		bootstrap.setOption("child.receiveBufferSize", Integer.valueOf(HttpServerParamsUtil.receiveBufferSize));
		bootstrap.setOption("child.sendBufferSize", Integer.valueOf(HttpServerParamsUtil.sendBufferSize));
		// bind throws if the port is taken, in which case neither field used by stop is set.
		channel = bootstrap.bind(new InetSocketAddress(port));
		this.bootstrap = bootstrap;
	}
	
	/**
	 * Closes the listening channel, then releases Netty's thread pools.
	 */
	public void stop(){
		logger.warn("HTTP Server Stopping...");
		channel.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
		logger.warn("HTTP Server Stopped...");
	}
	
}
