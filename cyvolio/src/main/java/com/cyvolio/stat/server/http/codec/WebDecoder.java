/*
 * Parses HTTP requests from a byte stream in three stages tracked by state: the request line, then
 * header lines up to a blank line, then a body sized by Content-Length. doDecode runs the stages
 * in order within one call. It returns false whenever a stage needs bytes not yet buffered,
 * keeping request and state so that a later call carries on from that stage. readToCRLF supplies
 * each line and consumes it only once a full CR LF is present. On success the Request is written
 * out and the fields are reset for the next request.
 */
package com.cyvolio.stat.server.http.codec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class WebDecoder extends ExtCumulativeProtocolDecoder {

	public static enum DecodeState {
		begin, methodLineFilished, headerFinished
	}

	private static Logger logger = Logger.getLogger(WebDecoder.class);
	private CharsetDecoder charsetDecoder;
	private Request request;
	private DecodeState state = DecodeState.begin;
	private AtomicInteger decodeCount = new AtomicInteger(0);
	/**
	 * Upper bound in bytes on the declared Content-Length. A larger value raises a
	 * ProtocolDecoderException before any body bytes are read.
	 */
	public static final int MAX_IMAGE_SIZE = 5242880;

	public WebDecoder() {
		Charset cs = Charset.forName("ASCII");
		charsetDecoder = cs.newDecoder();
	}

	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {

		decodeCount.incrementAndGet();
		if (state == null)
			state = DecodeState.begin;

		if (state == DecodeState.begin) {
			if (request == null) {
				request = new Request();
			}
			String methodLine = readToCRLF(in);
			if (methodLine == null || methodLine.length() == 0) {
				return false;
			}
			methodLine = methodLine.trim();
			// Splits on the first two spaces. For example, "GET /a?b=1 HTTP/1.1" gives method GET,
			// url /a?b=1 and version HTTP/1.1. A line with fewer than two spaces is rejected.
			int spaceIndex = methodLine.indexOf(' ');
			if (spaceIndex < 0) {
				throw new ProtocolDecoderException("Method line is invalid.");
			}
			int secondSpaceIndex = methodLine.indexOf(' ', spaceIndex + 1);
			if (secondSpaceIndex < 0) {
				throw new ProtocolDecoderException("Method line is invalid.");
			}
			request.setMethod(methodLine.substring(0, spaceIndex));
			request.setUrl(methodLine.substring(spaceIndex + 1, secondSpaceIndex));
			request.setProtocolVersion(methodLine.substring(secondSpaceIndex + 1));
			state = DecodeState.methodLineFilished;
		}

		if (state == DecodeState.methodLineFilished) {
			while (true) {
				String line = readToCRLF(in);
				if (line == null) {
					return false;
				} else {
					if (line.length() == 0) {
						state = DecodeState.headerFinished;
						break;
					} else {
						// Lines without a colon are dropped. Names and values are trimmed around
						// the first colon, so "Host : x" is stored as Host and x.
						int colonIndex = line.indexOf(':');
						if (colonIndex < 0) {
							continue;
						} else {
							request.addHeader(line.substring(0, colonIndex).trim(), line.substring(colonIndex + 1).trim());
						}
					}
				}
			}
		}

		if (state == DecodeState.headerFinished) {
			String contentLength = request.getHeader("Content-Length");
			Exception lengthError = null;

			if (contentLength != null) {
				int length = 0;
				try {
					// A non-numeric value leaves length at 0. The request is then written out
					// without a body, and the parse error is thrown afterwards.
					length = Integer.parseInt(contentLength);
				} catch (Exception e) {
					lengthError = e;
				}
				if (length > MAX_IMAGE_SIZE) {
					throw new ProtocolDecoderException("Content-Length is over " + MAX_IMAGE_SIZE);
				}
				if (length > 0) {
					// Waits until the whole body is buffered. The headers already parsed stay in
					// request, so only the body is read on the next call.
					if (in.remaining() < length) {
						return false;
					} else {
						byte[] body = new byte[length];
						in.get(body);
						request.setBody(body);
					}
				}
			}
			out.write(request);
			state = DecodeState.begin;
			request = null;
			decodeCount.set(0);
			if (lengthError != null) {
				throw lengthError;
			}
			return true;
		}
		return false;
	}

	private String readToCRLF(IoBuffer in) throws IOException, ProtocolDecoderException {
		IoBuffer lineBuffer = null;
		int start = in.position();
		byte previous = 0;
		byte current = 0;
		int count = 0;
		while (in.hasRemaining()) {
			current = in.get();
			count++;
			// For "Host: x\r\n", the slice covers start up to position-2, which is "Host: x". The
			// finally block then leaves position just after the LF.
			if (previous == (byte) 0x0d && current == (byte) 0x0a) {
				int position = in.position();
				int limit = in.limit();
				try {
					in.position(start);
					in.limit(position - 2);
					try {
					lineBuffer = in.slice();
					} catch (Exception e) {
						logger.error("in.slice error here.");
						int l = in.limit();
						int p = in.position();
						lineBuffer = IoBuffer.allocate(l - p);
						for (int i = p; i < l; i++) {
							byte b = in.get(i);
							lineBuffer.put(b);
						}
						lineBuffer.flip();
					}
				} finally {
					in.limit(limit);
					in.position(position);
				}
				CharBuffer charBuffer;
				try {
					ByteBuffer nioBuffer = lineBuffer.duplicate().buf();
					charBuffer = charsetDecoder.decode(nioBuffer);
					// Resetting lets the same decoder be reused for the next line.
					charsetDecoder.reset();
					return charBuffer.toString();
				} catch (Exception e) {
					byte[] bytes = new byte[lineBuffer.limit()];
					lineBuffer.get(bytes);
					return new String(bytes, "ASCII");
				}
			} else {
				previous = current;
			}
		}
		// No CR LF yet, so the position is rewound and the partial line is read again once more
		// bytes arrive.
		in.position(start);
		return null;
	}
}
