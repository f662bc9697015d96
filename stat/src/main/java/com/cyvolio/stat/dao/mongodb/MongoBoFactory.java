/*
 * Caches one MongoBoImpl per entity class, so callers asking for the same class share one service
 * and DAO, and a null class yields null. The synchronized method stops two first requests from
 * creating duplicates.
 */
package com.cyvolio.stat.dao.mongodb;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 用于获取IMongoBo对象，单例模式
 */
public class MongoBoFactory {

	private static final ConcurrentHashMap<Class, IMongoBo> cache = new ConcurrentHashMap<Class, IMongoBo>();

	
	private MongoBoFactory() {
	}
	
	public static synchronized <T> IMongoBo<T> getMongoBo(Class<T> entityClass){
		IMongoBo<T> instance=null;
		if(entityClass!=null){
			instance = cache.get(entityClass);
			if( instance==null ){
				instance = new MongoBoImpl<T>(entityClass);
				cache.put(entityClass, instance);
			}
		}
		
		return instance;
	}
	
	public static void main(String[]args){
		
	}
	

}
