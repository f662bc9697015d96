package com.cyvolio.channel.xlhttpserver.server.http;

import com.cyvolio.channel.xlhttpserver.util.net.HttpAdapter;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;

/**
 * Pipeline of each accepted connection: requests are decoded and their chunks joined into one
 * HttpRequest before WebHandler hands it to the adapter.
 */
public class WebServerPipelineFactory implements ChannelPipelineFactory {

	/**
	 * Largest body the aggregator joins, in bytes.
	 */
	private static final int MAX_CONTENT_LENGTH = 1048576;

	private HttpAdapter adapter;

	public WebServerPipelineFactory(HttpAdapter adapter) {
		this.adapter = adapter;
	}

	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("decoder", new HttpRequestDecoder());
		pipeline.addLast("aggregator", new HttpChunkAggregator(MAX_CONTENT_LENGTH));
		pipeline.addLast("encoder", new HttpResponseEncoder());
		pipeline.addLast("handler", new WebHandler(adapter));
		return pipeline;
	}
}
