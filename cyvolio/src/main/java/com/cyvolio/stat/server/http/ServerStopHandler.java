/*
 * Acts as a shutdown listener: each received buffer is decoded as GBK text, and when it equals the
 * fixed shutdown token, every acceptor passed through setList is disposed and the sender gets an
 * OK reply.
 */
package com.cyvolio.stat.server.http;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class ServerStopHandler extends IoHandlerAdapter {

	private Logger logger = Logger.getLogger(this.getClass());

	private ArrayList<NioSocketAcceptor> list;

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		IoBuffer buffer = (IoBuffer) message;
		String str = new String(buffer.array(), "GBK");
		// Trim strips leading and trailing characters at or below U+0020, so a trailing newline or
		// zero-filled tail of the backing array still matches.
		str = str.trim();
		logger.debug("stopListener receive message");
		if (str.length() == "SHUTDOWN_XUNLEI".length() && str.equals("SHUTDOWN_XUNLEI")) {

			for (NioSocketAcceptor acceptor : list) {
				logger.debug("MainListener disposeing....");
				acceptor.dispose();
				logger.debug("MainListener disposeing ok");
			}
			session.write(IoBuffer.wrap("OK".getBytes()));
		} else {
			logger.debug("Shutdown code incorrect");
		}
	}

	/**
	 * Must be called before a matching message arrives, since the loop iterates this list
	 * directly.
	 */
	public void setList(ArrayList<NioSocketAcceptor> list) {
		this.list = list;
	}

}
