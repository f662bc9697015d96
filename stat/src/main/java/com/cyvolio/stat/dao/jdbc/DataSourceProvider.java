/*
 * Builds a BoneCP connection pool for one named data source and lends JDBC connections from it.
 * Its settings come from dataSource.properties on the classpath. The properties are loaded once
 * per class into a shared static Properties, and each instance selects its own keys by putting its
 * data source name into the key prefix. Construction immediately runs resetConnectionPoolConfig,
 * which closes any existing pool before building a new one. getConnection then draws from that
 * pool, and callers hand connections back through releaseConnection.
 */
package com.cyvolio.stat.dao.jdbc;

import com.jolbox.bonecp.BoneCPConfig;
import com.jolbox.bonecp.BoneCPDataSource;
import com.cyvolio.stat.util.ConfigUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 提供 数据源.
 * 目前只有 已BoneCP相关jar包作为连接池jar.
 * 
 */
public class DataSourceProvider {
	private BoneCPDataSource connectionPool = null;
	
	/**
	 * The two-argument constructor replaces this class logger with the caller's.
	 */
	private Logger logger = LoggerFactory.getLogger(DataSourceProvider.class);
	
	private final String datasourceName;
	
	/**
	 * Shared by every instance; it is filled once by the static block below and only read
	 * afterwards.
	 */
	private static final Properties prop;
	private static final String CONFIGPREX_STRING = "com.cyvolio.dataSource.";

	static {
		// Runs once at class load. If the file is absent or unreadable, the trace is printed and
		// prop stays empty, so every later key lookup returns null.
		prop = new Properties();
		InputStream in;
		try {
			in = ConfigUtil.class.getResourceAsStream("/dataSource.properties");
			prop.load(in);
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public DataSourceProvider(Logger logger, String datasourceName){
		this.logger = logger;
		this.datasourceName = datasourceName;
		resetConnectionPoolConfig();
	}
	
	public DataSourceProvider(String datasourceName){
		this.datasourceName = datasourceName;
		resetConnectionPoolConfig();
	}

	/**
	 * 重置数据库连接池配置
	 */
	private synchronized void resetConnectionPoolConfig() {
        try {
        	logger.info("resetConnectionPoolConfig() begin");
        	// Closing the previous pool first means a repeated reset never leaves an old pool open
        	// beside the new one.
        	this.shutdownConnectionPool();
        	
            // Keys look like com.cyvolio.dataSource.xlstat.jdbcUrl for datasourceName "xlstat".
            String configPrex = CONFIGPREX_STRING + datasourceName + ".";
       	 	// Loads the JDBC driver class named in the config. A missing key yields null, and
       	 	// Class.forName or Integer.valueOf then throws. The catch below only prints that
       	 	// exception, leaving connectionPool null.
       	 	Class.forName(getParameterValue(configPrex + "driverClassName"));
       	 	BoneCPConfig config = new BoneCPConfig();
       	 	config.setJdbcUrl(getParameterValue(configPrex + "jdbcUrl"));
       	 	config.setUsername(getParameterValue(configPrex + "username")); 
       	 	config.setPassword(getParameterValue(configPrex + "password"));
       	 	// Total pool size is maxConnectionsPerPartition times partitionCount, e.g. 10 per
       	 	// partition with 2 partitions allows 20 connections.
       	 	config.setMinConnectionsPerPartition(Integer.valueOf(getParameterValue(configPrex + "minConnectionsPerPartition")));
       	 	config.setMaxConnectionsPerPartition(Integer.valueOf(getParameterValue(configPrex + "maxConnectionsPerPartition")));
            config.setPartitionCount(Integer.valueOf(getParameterValue(configPrex + "partitionCount")));
       	 	config.setIdleConnectionTestPeriod(Long.valueOf(getParameterValue(configPrex + "idleConnectionTestPeriod")));
       	 	config.setIdleMaxAge(Long.valueOf(getParameterValue(configPrex + "idleMaxAge")));
       	 	config.setConnectionTimeout(Long.valueOf(getParameterValue(configPrex + "connectionTimeout")));
       	 	
       	 	this.connectionPool = new BoneCPDataSource(config);
       	 	
       	 	logger.info("resetConnectionPoolConfig() end");
		 
       } catch (Exception e) {
           e.printStackTrace();
       }
	}

	
	/**
	 * 取得jdbc的数据库连接
	 * 
	 * @return Connection
	 * @Exception SQLException
	 */
	public synchronized Connection getConnection() throws SQLException{
		Connection connection = null;
		// Returns null instead of throwing when no pool exists, for example after a failed reset
		// or after shutdownConnectionPool, so callers must check.
		if (this.connectionPool != null) {
				connection = this.connectionPool.getConnection();
		}
		return connection;
	}
	
	/**
	 * 释放jdbc的数据库连接
	 * 
	 * @return boolean
	 */
	public boolean releaseConnection(Connection connection) {
        // For a pooled connection, close() hands it back to the BoneCP pool rather than closing
        // the socket. A null argument counts as success and returns true.
        try {
               if (null != connection) 
            	   connection.close();
               return true;
        } catch (Exception e) {
               e.printStackTrace();
        }
        return false;
	}

	/**
	 * 释放链接池
	 */
	public synchronized void shutdownConnectionPool() {
		logger.info("shutdownConnectionPool begin");
		if (this.connectionPool != null) {
				this.connectionPool.close();
				// Clearing the field makes later getConnection calls return null until a pool is
				// built again.
				this.connectionPool = null;
		}
		logger.info("shutdownConnectionPool end");
	}
	
	/**
	 * 取得配置参数，直接从静态代码块加载的配置{@link DataSourceProvider#prop}里面取
	 */
	public String getParameterValue(String key){
		// Looks up the full key, prefix included, in the shared properties and returns null when
		// it is absent.
		return prop.getProperty(key);
	}
	
	
	public Logger getLogger() {
		return logger;
	}

	public String getDatasourceName() {
		return datasourceName;
	}
	
	public static void main(String[] args) {
		try {
			// Opens the "xlstat" source, so it reads keys that begin with
			// com.cyvolio.dataSource.xlstat.
			Connection connection = new DataSourceProvider("xlstat").getConnection();
			System.out.println("connection is " + !connection.isClosed());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
