/*
 * Bridges MINA sessions to an HttpAdapter. Each decoded Request is copied, with the client's raw
 * IP bytes, into an HttpRequsetImp, and the adapter fills an HttpResponseImp. The handler then
 * copies that response's headers, status code, body and cookies into a Response and writes it to
 * the session. sessionOpened stores a nanoTime start in the session's "time" attribute, and
 * sessionClosed relies on it to add the session's lifetime to static totals shared by every
 * handler. An idle session or any caught exception closes the session.
 */
package com.cyvolio.stat.server.http;

import com.cyvolio.stat.server.http.codec.Request;
import com.cyvolio.stat.server.http.codec.Response;
import com.cyvolio.stat.server.http.util.HttpUtils;
import com.cyvolio.stat.util.net.HttpAdapter;
import com.cyvolio.stat.util.net.HttpCookie;
import com.cyvolio.stat.util.net.imp.HttpRequsetImp;
import com.cyvolio.stat.util.net.imp.HttpResponseImp;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

public class WebHandler extends IoHandlerAdapter {

	private Logger logger = Logger.getLogger("HANDLER");

	private Logger webLogger = Logger.getLogger("Web_log");

	private HttpAdapter adapter;

	/**
	 * Sum of nanoseconds that closed sessions stayed open, and count is how many closed; sessions
	 * of 2 ms and 4 ms leave time at 6,000,000 and count at 2, a mean of 3 ms.
	 */
	public static AtomicLong time = new AtomicLong();

	public static AtomicLong count = new AtomicLong();

	public static AtomicLong idleCount = new AtomicLong();

	public WebHandler(HttpAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		try {
			// Errors from close are swallowed so exception handling cannot itself throw.
			session.close();
		} catch (Throwable e) {

		}
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		Request request = (Request) message;
		if (logger.isDebugEnabled()) {
			logger.debug(request.getUrl() + " received here.");
		}
		if (webLogger.isInfoEnabled()) {
			webLogger.info(session.getRemoteAddress() + "->" + request.getUrl());
		}
		String requestUrl = request.getUrl();
		// Stays null when the remote address is not an InetSocketAddress, and the adapter then
		// receives a null IP.
		byte[] ip = null;
		try {
			InetSocketAddress socketAddress = (InetSocketAddress) session.getRemoteAddress();
			// Raw address bytes: 4 for IPv4, 16 for IPv6.
			ip = socketAddress.getAddress().getAddress();
		} catch (Exception e) {

		}
		HttpRequsetImp req = new HttpRequsetImp(ip, requestUrl, request.getHeaders(), request.getBody());
		req.setMethod(request.getMethod());
		HttpResponseImp resultNew = new HttpResponseImp();
		// The adapter runs on this thread and fills resultNew; every step below reads what it set.
		this.adapter.service(req, resultNew);

		Response response = new Response();
		HashMap<String, String> map = resultNew.getHeaders();
		// Response keeps the map it is given, so the addHeader calls below put into the adapter's
		// own header map and overwrite entries of the same name.
		response.setHeaders(map);
		// Called after setHeaders so that Server and Connection replace any values the adapter
		// set.
		setCommonHeader(response);
		// The numeric code becomes its text, for example 200 becomes "200".
		response.setStatus(String.valueOf(resultNew.getProcessCode()));
		response.setBody(resultNew.getMessage());
		StringBuilder cookie = new StringBuilder();
		if (!resultNew.getCookies().isEmpty()) {
			for (HttpCookie httpCookie : resultNew.getCookies()) {
				// one Set-Cookie line a cookie: the headers map holds one value a name, so each
				// further cookie starts its own line inside that value
				if (cookie.length() > 0) {
					cookie.append("\r\nSet-Cookie: ");
				}
				cookie.append(httpCookie.getName()).append('=').append(httpCookie.getValue()).append(';');
				cookie.append("Version").append('=').append(String.valueOf(httpCookie.getVersion())).append(';');
				Calendar c = Calendar.getInstance();
				// Expires is now plus maxAge seconds: maxAge 15 gives a time 15 seconds ahead, and
				// 0 gives the current time.
				c.add(Calendar.SECOND, httpCookie.getMaxAge());
				String GMT = HttpUtils.formatGMTDate(c.getTime());
				cookie.append("Expires").append('=').append(GMT).append(';');
				String comment;
				if ((comment = httpCookie.getComment()) != null) {
					cookie.append("Comment").append('=').append(comment).append(';');
				}
				String path;
				if ((path = httpCookie.getPath()) != null) {
					cookie.append("Path").append('=').append(path).append(';');
				}
				String domain;
				if ((domain = httpCookie.getDomain()) != null) {
					cookie.append("Domain").append('=').append(domain).append(';');
				}
			}
			// All cookies share one header entry, which replaces any Set-Cookie value the adapter
			// put in its map.
			response.addHeader("Set-Cookie", cookie.toString());
		}
		// The encoder takes the protocol version for the status line from this request.
		response.setRequest(request);
		session.write(response);
	}

	public void setCommonHeader(Response response) {
		response.addHeader("Server", "Xunlei");
		// Every response announces that the connection closes after it.
		response.addHeader("Connection", "close");
	}

	@Override
	public void messageSent(IoSession is, Object o) throws Exception {
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		// Unboxes the start time stored by sessionOpened, so the two callbacks must both run for a
		// session.
		time.addAndGet(System.nanoTime() - (Long) session.getAttribute("time"));
		count.incrementAndGet();		
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		// Reader idle time comes from WebContext in seconds; sessionIdle closes the session when
		// it fires.
		session.getConfig().setIdleTime(IdleStatus.READER_IDLE, WebContext.getIdletime());
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		// Any idle status closes the session, whether reader idle or the both-idle time the server
		// sets.
		session.close();
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		session.setAttribute("time", System.nanoTime());
	}

}
