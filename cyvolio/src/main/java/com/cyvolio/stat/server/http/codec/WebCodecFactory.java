/*
 * Each call returns a new WebDecoder or WebEncoder, so the decoder's partly parsed request and
 * stage live in their own object and are not shared.
 */
package com.cyvolio.stat.server.http.codec;

import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class WebCodecFactory implements ProtocolCodecFactory{

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return new WebDecoder();
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return new WebEncoder();
	}	
}
