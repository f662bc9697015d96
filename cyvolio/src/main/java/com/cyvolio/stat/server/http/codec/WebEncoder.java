/*
 * Serialises a Response into one buffer holding the status line, the headers, a blank line and
 * then the body bytes. It sets Content-Length on the response itself before writing the headers.
 * The protocol version comes from the response's request, and the reason phrase is looked up in a
 * fixed table keyed by the status string.
 */
package com.cyvolio.stat.server.http.codec;

import java.util.HashMap;
import java.util.Set;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class WebEncoder implements ProtocolEncoder {

	private static final HashMap<String, String> descriptions;
	static {
		descriptions = new HashMap<String, String>();
		descriptions.put("200", "OK");
		descriptions.put("301", "Redirect");
		descriptions.put("304", "Not-Modified");
		descriptions.put("404", "Not-found");
	}

	@Override
	public void dispose(IoSession session) throws Exception {
	}

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		Response response = (Response) message;
		byte[] bodyBytes = response.getBody();
		int bodyLength;
		if (bodyBytes != null) {
			bodyLength = bodyBytes.length;
		} else {
			bodyLength = 0;
		}

		// A null body gives Content-Length 0, and only the header bytes are sent.
		response.addHeader("Content-Length", String.valueOf(bodyLength));
		String status = response.getStatus();
		StringBuilder builder = new StringBuilder(300);
		builder.append(response.getRequest().getProtocolVersion()).append(' ');
		builder.append(status).append(' ');
		String desc = descriptions.get(status);
		// a status without a description gets an empty reason phrase
		builder.append(desc == null ? "" : desc).append('\r').append('\n');

		HashMap<String, String> headers = response.getHeaders();
		Set<String> keySet = headers.keySet();
		// Headers come out in HashMap iteration order, each as "name: value" followed by CR LF.
		for (String key : keySet) {
			String value = headers.get(key);
			builder.append(key).append(':').append(' ').append(value).append('\r').append('\n');
		}
		builder.append('\r').append('\n');
		byte[] headerBytes = builder.toString().getBytes("ASCII");
		IoBuffer buffer = null;
		if (bodyBytes == null) {
			buffer = IoBuffer.wrap(headerBytes);
		} else {
			int headerLength = headerBytes.length;
			// For example, 40 header bytes and a 3-byte body give a 43-byte array with the body
			// starting at index 40.
			byte[] newBytes = new byte[headerLength + bodyLength];
			System.arraycopy(headerBytes, 0, newBytes, 0, headerLength);
			System.arraycopy(bodyBytes, 0, newBytes, headerLength, bodyLength);
			buffer = IoBuffer.wrap(newBytes);
		}

		out.write(buffer);
	}
}
