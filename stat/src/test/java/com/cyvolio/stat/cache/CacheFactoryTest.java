/*
 * Writes a key to memcached and to Redis through CacheFactory and reads it back. It also checks
 * that each getter returns the same client on every call.
 */
package com.cyvolio.stat.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import net.rubyeye.xmemcached.MemcachedClient;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * Against memcached and Redis on this machine (cache.properties). Never calls Jedis.shutdown,
 * which stops the Redis server.
 */
public class CacheFactoryTest {

	/**
	 * nanoTime keeps the keys of separate runs apart, and the 60 s expiry removes any key the test
	 * fails to delete.
	 */
	private final String key = "CacheFactoryTest-" + System.nanoTime();

	@Test
	public void memcachedStoresAndReadsBack() throws Exception {
		MemcachedClient client = CacheFactory.getMemcachedClient();
		assertSame(client, CacheFactory.getMemcachedClient());
		client.set(key, 60, "v1");
		assertEquals("v1", client.get(key));
		client.delete(key);
	}

	@Test
	public void redisStoresAndReadsBack() {
		Jedis jedis = CacheFactory.getRedisClient();
		assertSame(jedis, CacheFactory.getRedisClient());
		jedis.setex(key, 60, "v2");
		assertEquals("v2", jedis.get(key));
		jedis.del(key);
	}
}
