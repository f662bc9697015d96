/*
 * Declares the service contract for storing, finding, counting, updating and deleting one entity
 * type T in MongoDB. Conditions arrive as field-to-value maps, as example objects with named
 * fields ignored, or as Morphia Query objects. The methods that take a collection name and a raw
 * DBObject act on that collection directly, outside T's mapping. MongoBoFactory hands out one
 * implementation per entity class.
 */
package com.cyvolio.stat.dao.mongodb;

import com.google.code.morphia.query.Query;
import com.mongodb.DBObject;
import com.cyvolio.stat.exception.NoPrimaryKeyException;

import java.util.List;
import java.util.Map;

/**
 * BO层接口
 */
public interface IMongoBo <T>{

	
	/**
	 * Returns the saved record's id as a string, or null when data is null or the save yields no
	 * key.
	 */
	public String add(T data) throws NoPrimaryKeyException;
	
	public List<String> addList(List<T> datas) throws NoPrimaryKeyException;
	
	//当数据库中没有该数据时，新增操作，否则修改操作。
	public String addOrUpdate(T data) throws NoPrimaryKeyException;

	public T findById(String id);
	
	public T findOne(Map<String, ?> condition);

	public List<T> find(Map<String, ?> condition);

	public List<T> find(T data, String... ignoreFields);

	public List<T> findByQuery(Query<T> query);

	/**
	 * Skips offset matching records and returns at most num; with a null condition the shown
	 * implementation returns null.
	 */
	public List<T> findLimit(Map<String, ?> condition, int offset, int num);

	public int  deleteById(String id);

	public int delete(Map<String, ?> condition);
	
	/**
	 * 可以指定需要被忽略的字段。
	 * 如果data只填充了id字段，则可以直接指定其他字段被忽略
	 * @param data
	 * @param ignoreFields
	 * @return
	 */
	public int delete(T data, String... ignoreFields);
	
	public int deleteByQuery(Query<T> query);


	public long getCount();

	public long getCount(Map<String, ?> condition);

	/**
	 * 可以指定需要被忽略的字段。
	 * 如果data只填充了id字段，则可以直接指定其他字段被忽略
	 * @param data
	 * @param ignoreFields
	 * @return
	 */
	public long getCount(T data, String... ignoreFields);
	
	public long getCountByQuery(Query<T> query);

	public int updateById(String id, Map<String, ?> values)
			throws IllegalArgumentException;
	
	//data中id 是一个不可忽略的字段
	public int update(T data) throws NoPrimaryKeyException;

	public int update(Map<String, ?> condition,
			Map<String, ?> values) throws IllegalArgumentException;

	public int update(final Query<T> query,
			final Map<String, ?> values) throws IllegalArgumentException;

	/**
	 * Returns the distinct values of fieldname among the named collection's records matching
	 * query.
	 */
	public List distinct(String collectionName, DBObject query, String fieldname);
	
	/**
	 * Pushes element onto the array fieldname of a record matching query and returns the driver's
	 * affected count.
	 */
	public int addElement(String collectionName, DBObject query, String fieldname,DBObject element);
	
	public int deleteElement(String collectionName, DBObject query,String fieldname, DBObject element);
	
	/**
	 * Increments fieldName by num on a record matched by condition; nothing is returned, so read
	 * the record back for the new value.
	 */
	public void addAndGet(Map<String, ?> condition,String fieldName,int num);

}
