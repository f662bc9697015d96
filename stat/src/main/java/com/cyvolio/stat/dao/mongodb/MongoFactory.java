package com.cyvolio.stat.dao.mongodb;

import com.mongodb.DB;
import com.mongodb.Mongo;
import com.mongodb.MongoException;
import com.cyvolio.stat.util.ConfigUtil;

import java.net.UnknownHostException;

/**
 * 用于产生Mongo数据库对象
 * 
 */
public class MongoFactory {
	private static Mongo instance = null; // mongo实例
	private static final String host = ConfigUtil.getMongoDBHost(); // DB服务器
	private static final int port = ConfigUtil.getMongoDBPort(); // 端口号

	private MongoFactory() {
	}

	public static synchronized Mongo getInstance() { // 单例模式，synchronized防止两个线程同时访问

		if (instance == null) {

			try {
				// A failure is thrown to the caller and instance stays null, so the next call tries
				// to connect again.
				instance = new Mongo(host, port);
			} catch (UnknownHostException e) {
				throw new MongoException("unknown mongodb host " + host, e);
			}

		}
		return instance;
	}
	/**
	 * 用于获取数据库
	 * @return
	 */
	public static DB getDataBase(){
		DB database = getInstance().getDB(ConfigUtil.getMongoDBName());
		return database;
	}

}
