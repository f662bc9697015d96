package com.cyvolio.stat.server.http.codec;

import org.apache.mina.filter.codec.CumulativeProtocolDecoder;

/**
 * Base of WebDecoder: MINA keeps the bytes doDecode has not consumed and calls it again when more
 * arrive.
 */
public abstract class ExtCumulativeProtocolDecoder extends CumulativeProtocolDecoder {

}
