package com.cyvolio.stat.cache;

/**
 * 缓存统一 接口
 * 
 * @ClassName ICache
 */
public interface ICache<V> {
	/**
	 * Cache keyed by string; V is the value type an implementation stores.
	 */
	public boolean put(String key,V value);
	public V get(String key);
}
