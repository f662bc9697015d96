/*
 * Turns each decoded Netty HTTP request into an HttpRequestImp and passes it to the adapter, which
 * fills an HttpResponseImp. The handler then builds the Netty reply from that object: the process
 * code becomes the status, the message becomes the body, and the adapter's headers and cookies are
 * copied in. The connection stays open or is closed according to the request's keep-alive setting.
 * Errors on the channel are logged and the connection is closed.
 */
package com.cyvolio.channel.xlhttpserver.server.http;

import com.cyvolio.channel.xlhttpserver.server.http.util.HttpUtils;
import com.cyvolio.channel.xlhttpserver.util.net.HttpAdapter;
import com.cyvolio.stat.util.net.HttpCookie;
import com.cyvolio.channel.xlhttpserver.util.net.imp.HttpRequestImp;
import com.cyvolio.stat.util.net.imp.HttpResponseImp;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;

public class WebHandler extends SimpleChannelUpstreamHandler{
	private Logger logger = Logger.getLogger(WebHandler.class);

	/**
	 * Called once for each received request; it fills the response object that the handler then
	 * writes out.
	 */
	private HttpAdapter adapter;
	
	public static AtomicLong time = new AtomicLong();
	
	public static AtomicLong count = new AtomicLong();
	
	public static AtomicLong idleCount = new AtomicLong();
	
	public WebHandler(HttpAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
			throws Exception {
		try{
			// A failure while logging or closing is printed and logged but not rethrown.
			logger.error("Exception occurs",e.getCause());
			e.getChannel().close();
		}catch(Exception ex){
			ex.printStackTrace();
			logger.error(ex.getMessage(),ex);
		}
	}
	

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		// The message must already be a decoded HttpRequest; any other type throws
		// ClassCastException here.
		HttpRequest request = (HttpRequest) e.getMessage();
		if (HttpHeaders.is100ContinueExpected(request)) {
			// This interim 100 reply is written before the final response on the same channel.
			send100Continue(e);
		}
		logger.debug(request.getUri()+" recevied here!");
		String requestUrl = request.getUri();
		byte[] ip = null;
		try{
			// Raw peer address bytes, 4 for IPv4 and 16 for IPv6; if the remote address can't be
			// read, ip stays null and the request is still served.
			ip = ((InetSocketAddress) e.getChannel().getRemoteAddress()).getAddress().getAddress();
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
		}
		Map<String,String> headers = new HashMap<String,String>();
		
		List<Map.Entry<String, String>> mapList = request.getHeaders();
		
		// A repeated header name keeps only its last value, since each put overwrites the earlier
		// one.
		for(Map.Entry<String, String> entry:mapList){
			headers.put(entry.getKey(), entry.getValue());
		}
		
		byte[] body = null;
		// Netty returns 0 when Content-Length is absent, so such a request reaches the adapter
		// with a null body.
		long cl = HttpHeaders.getContentLength(request);
		logger.debug("contentLength :"+cl);
		if(cl != 0){
			int length = 0;
			try{
				length = (int)cl;
			}catch(Exception ex){
				logger.error(ex.getMessage(),ex);
			}
			int available = request.getContent().readableBytes();
			// The body is capped at the bytes actually buffered: Content-Length 500 with 300
			// readable gives a 300-byte body.
			if(length>available){
				length = available;
			}
			// A length of zero or less leaves body null.
			if(length>0){
				body = new byte[length];
				logger.debug("set content body~");
				request.getContent().readBytes(body);
			}
		}
		String method= request.getMethod().getName();
		logger.debug("method:"+method);
		HttpRequestImp req = new HttpRequestImp(ip,requestUrl,headers,body);
		req.setMethod(method);
		logger.info(req.getRealClientIp()+"->"+request.getUri());

		HttpResponseImp resultNew = new HttpResponseImp();
		// The adapter fills resultNew in place, and everything below reads the reply from it.
		adapter.service(req, resultNew);
		
		boolean  keepAlive = HttpHeaders.isKeepAlive(request);
		
		// The adapter's process code becomes the status line, e.g. 404 gives 404 Not Found.
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(resultNew.getProcessCode()));
		
		// copiedBuffer copies the array, so later changes to the adapter's bytes don't alter what
		// is sent.
		response.setContent(ChannelBuffers.copiedBuffer(resultNew.getMessage()));
		
		// A Content-Type header from the adapter replaces this one below, since setHeader
		// overwrites.
		response.setHeader("Content-Type", "text/plain; charset=UTF-8");
		
		// Without keep-alive, no length is sent and the body ends when the channel closes after
		// the write.
		if(keepAlive){
			response.setHeader("Content-Length", response.getContent().readableBytes());
		}
		
		Map<String,String> map = resultNew.getHeaders();
		
		Set<Map.Entry<String, String>> responseHeaderSet = map.entrySet();
		
		// Applied after the defaults, so the adapter can override Content-Type or Content-Length.
		for (Map.Entry<String, String> entry : responseHeaderSet) {
			response.setHeader(entry.getKey(), entry.getValue());
		}
		
		setCommonHeader(response, keepAlive);
		
		// Each cookie goes into a Set-Cookie header of its own, each attribute ended by ';'. Expires
		// is now plus maxAge seconds in GMT: maxAge 3600 gives an expiry one hour ahead.
		if(!resultNew.getCookies().isEmpty()){
				for(HttpCookie httpCookie:resultNew.getCookies()){
					StringBuilder cookie = new StringBuilder();
					cookie.append(httpCookie.getName()).append('=').append(httpCookie.getValue()).append(';');
					cookie.append("Version").append('=').append(String.valueOf(httpCookie.getVersion())).append(';');
					Calendar c = Calendar.getInstance();
					// A maxAge of 0 or less gives an Expires at or before the current time.
					c.add(Calendar.SECOND, httpCookie.getMaxAge());
					String GMT = HttpUtils.formatGMTDate(c.getTime());
					cookie.append("Expires").append('=').append(GMT).append(';');
					String comment;
					// Comment, Path and Domain are written only when they are non-null.
					if ((comment = httpCookie.getComment()) != null) {
			            cookie.append("Comment").append('=').append(comment).append(';');
					}
					String path;
		            if ((path = httpCookie.getPath()) != null) {
		                cookie.append("Path").append('=').append(path).append(';');
		            }
		            String domain;
		            if ((domain = httpCookie.getDomain()) != null){
		                cookie.append("Domain").append('=').append(domain).append(';');
		            }
					response.addHeader("Set-Cookie",cookie.toString());
				}
		}
		ChannelFuture future = e.getChannel().write(response);
		if(!keepAlive){
			// CLOSE shuts the channel once the write completes, whether or not it succeeded.
			future.addListener(ChannelFutureListener.CLOSE);
		}
	}
	
	/**
	 * addHeader appends, so these add to any same-named header the adapter already set rather than
	 * replacing it. Connection says close unless the channel is kept open.
	 */
	private void setCommonHeader(HttpResponse response, boolean keepAlive){
		response.addHeader("Server", "DemoServer");
        response.addHeader("Connection", keepAlive ? "keep-alive" : "close");
	}
	
	/**
	 * Written without a listener, so the channel stays open while the client sends its body.
	 */
	private void send100Continue(MessageEvent e) {
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.CONTINUE);
        e.getChannel().write(response);
    }

}
