/*
 * Lazily creates one shared memcached client and one shared Redis connection and gives that same
 * instance to every later caller. Each is built from host and port properties read through
 * ConfigUtil. Both getters are synchronized on the class, so concurrent first calls build only one
 * client.
 */
package com.cyvolio.stat.cache;

import com.cyvolio.stat.util.ConfigUtil;

import java.io.IOException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

import redis.clients.jedis.Jedis;

/**
 * 提供各种类型缓存client的工厂
 * 
 * @ClassName CacheFactory
 */
public class CacheFactory {
	private static MemcachedClient client = null;
	private static Jedis jedis = null;
	private static final int timeout = 10000;
	
	private CacheFactory() {
	}

	/**
	 * If build() throws IOException, the trace is printed and null is returned. Since client stays
	 * null, the next call tries again.
	 */
	public static synchronized MemcachedClient getMemcachedClient() {
		if (client != null)
			return client;
		String host = ConfigUtil.getPropertyValue("memcached_host");
		// Integer.valueOf throws NumberFormatException when the port property is missing or not
		// numeric, so nothing is cached.
		Integer port = Integer.valueOf(ConfigUtil
				.getPropertyValue("memcached_port"));
		// Gives one "host:port" address, e.g. "cache1:11211", which AddrUtil turns into the server
		// list.
		String svrAdds = host + ":" + port;
		XMemcachedClientBuilder xMemcachedClientBuilder = new XMemcachedClientBuilder(
				AddrUtil.getAddresses(svrAdds));
		try {
			client = xMemcachedClientBuilder.build();
			return client;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static synchronized Jedis getRedisClient(){
		if (jedis != null)
			return jedis;
		String host = ConfigUtil.getPropertyValue("redis_host");
		Integer port = Integer.valueOf(ConfigUtil
				.getPropertyValue("redis_port"));
		// The 10000 is passed as the Jedis timeout in milliseconds.
		jedis = new Jedis(host, port, timeout);
		// Connects eagerly so that connection errors surface here rather than on the first
		// command.
		jedis.connect();
		return jedis;
	}


	public static void main(String[] args) {
		MemcachedClient client = CacheFactory.getMemcachedClient();
		System.out.println("MemcachedClient is shutdown:" + client.isShutdown());
		try {
			client.shutdown();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Jedis jedis = CacheFactory.getRedisClient();
		System.out.println("Jedis:" + jedis.isConnected());
		// close the connection; Jedis.shutdown() would stop the Redis server itself
		jedis.close();
	}

}
