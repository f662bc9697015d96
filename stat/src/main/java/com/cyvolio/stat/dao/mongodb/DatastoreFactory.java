/*
 * Creates one Morphia Datastore when the class loads, bound to MongoFactory's connection and
 * ConfigUtil's database name, and hands that shared instance to every caller.
 */
package com.cyvolio.stat.dao.mongodb;

import com.google.code.morphia.Datastore;
import com.google.code.morphia.Morphia;
import com.cyvolio.stat.util.ConfigUtil;

/**
 * 用于产生Datastore
 * 
 */
public class DatastoreFactory {

	private static final Morphia morphia = new Morphia(); // Morphia生产类
	private static Datastore ds = null; // datastore实例

	static {
		//先利用Morphia来创建一个数据库实例对象
		ds = morphia.createDatastore(MongoFactory.getInstance(),
				ConfigUtil.getMongoDBName());
	}
	
	private DatastoreFactory() {
	}
	/**
	 * 用于获取Datastore实例对象，单例模式
	 * @return
	 */
	public static synchronized Datastore getDatastore() {
		// The Datastore is rebuilt only if ds is still null; the class lock lets concurrent
		// callers create at most one.
		if (ds == null) {
			ds = morphia.createDatastore(MongoFactory.getInstance(),
					ConfigUtil.getMongoDBName());
		}
		return ds;
	}

}
