/*
 * STAND-IN, not a real MongoDB: an in-memory server (de.bwaldvogel mongo-java-server 1.40.0) on
 * mongodb_host:mongodb_port from mongodb.properties, for stat's MongoDB layer here.
 */
package com.cyvolio.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;

import io.netty.channel.Channel;

import java.io.IOException;
import java.util.concurrent.CompletionStage;

/**
 * A real server reports updatedExisting in getlasterror after an update; mongo-java-server 1.40
 * leaves it out, and Morphia's UpdateResults.getUpdatedCount() then reads 0. This backend adds it.
 */
public class MongoStandIn extends MemoryBackend {

	@Override
	public CompletionStage<Document> handleCommandAsync(Channel channel, String databaseName, String command,
			Document query) {
		return super.handleCommandAsync(channel, databaseName, command, query).thenApply(result -> {
			// only an update's result carries nModified
			if ("getlasterror".equalsIgnoreCase(command) && result.containsKey("nModified")
					&& !result.containsKey("updatedExisting")) {
				boolean matched = ((Number) result.get("n")).intValue() > 0;
				result.put("updatedExisting", matched && !result.containsKey("upserted"));
			}
			return result;
		});
	}

	/**
	 * Binds on the host and port of mongodb.properties on the classpath.
	 */
	public static MongoServer start() throws IOException {
		java.util.Properties config = StandInConfig.load("/mongodb.properties");
		MongoServer server = new MongoServer(new MongoStandIn());
		server.bind(config.getProperty("mongodb_host"),
				Integer.parseInt(config.getProperty("mongodb_port")));
		return server;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("MongoDB stand-in listening at " + start().getLocalAddress());
	}
}
