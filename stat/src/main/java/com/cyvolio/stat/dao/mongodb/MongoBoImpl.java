/*
 * Service layer for one entity class: it builds a MongoDaoImpl over the shared Datastore from
 * DatastoreFactory and forwards calls to it. The three insert paths first pass each non-null
 * entity with the entity class to ReflectUtil.hasPKValue, and any exception from that check
 * propagates before anything is written. Instances come from MongoBoFactory, one per class.
 */
package com.cyvolio.stat.dao.mongodb;

import com.google.code.morphia.query.Query;
import com.mongodb.DBObject;
import com.cyvolio.stat.exception.NoPrimaryKeyException;

import java.util.List;
import java.util.Map;

public class MongoBoImpl<T> implements IMongoBo<T> {

	/**
	 * entityClass is passed to the key check; dao is created once in the constructor and used for
	 * every call.
	 */
	Class<T> entityClass = null;
	IMongoDao<T> dao = null;

	public MongoBoImpl(Class<T> entityClass){
		this.entityClass = entityClass;
		// All services share the same Datastore, so they share one Mongo connection.
		this.dao = new MongoDaoImpl<T>(entityClass,DatastoreFactory.getDatastore());
	}
	

	@Override
	public String add(T data) throws NoPrimaryKeyException {
		if (data != null) {
			// The check's return value is not used; only an exception from it stops the save.
			ReflectUtil.hasPKValue(this.entityClass, data);

		}
		return this.dao.add(data);
	}

	@Override
	public List<String> addList(List<T> datas) throws NoPrimaryKeyException {
		
		// Null or empty lists skip the checks and go straight to the DAO, which returns null for
		// them.
		if (datas != null && datas.size() > 0) {
			for (T data : datas) {
				if (data != null) {
					// Every element is checked before any is saved, so one failing element aborts
					// the whole batch with nothing written.
					ReflectUtil.hasPKValue(this.entityClass, data);
				}
			}
		}

		return this.dao.addList(datas);
	}

	@Override
	public String addOrUpdate(T data) throws NoPrimaryKeyException {
		if (data != null) {
			ReflectUtil.hasPKValue(this.entityClass, data);
		}
		
		return this.dao.addOrUpdate(data);
	}

	@Override
	public int delete(Map<String, ?> condition) {
		return this.dao.delete(condition);
	}

	@Override
	public int deleteById(String id) {
		return this.dao.deleteById(id);
	}

	@Override
	public List<T> find(Map<String, ?> condition) {
		return this.dao.find(condition);
	}

	@Override
	public List<T> find(T data, String... ignoreFields) {
		return this.dao.find(data, ignoreFields);
	}

	@Override
	public T findById(String id) {
		return this.dao.findById(id);
	}

	@Override
	public T findOne(Map<String, ?> condition) {
		return this.dao.findOne(condition);
	}

	@Override
	public long getCount(Map<String, ?> condition) {
		return this.dao.getCount(condition);
	}

	@Override
	public long getCount() {
		return this.dao.getCount();
	}

	@Override
	public long getCount(T data, String... ignoreFields) {
		return this.dao.getCount(data, ignoreFields);
	}

	@Override
	public int update(Map<String, ?> condition, Map<String, ?> values)
			throws IllegalArgumentException {
		return this.dao.update(condition, values);
	}

	@Override
	public int update(Query<T> query, Map<String, ?> values)
			throws IllegalArgumentException {
		return this.dao.update(query, values);
	}


	@Override
	public int update(T data) throws NoPrimaryKeyException {
		return this.dao.update(data);
	}

	@Override
	public int updateById(String id, Map<String, ?> values)
			throws IllegalArgumentException {
		return this.dao.updateById(id, values);
	}


	@Override
	public int delete(T data, String... ignoreFields) {
		return this.dao.delete(data, ignoreFields);
	}


	@Override
	public int deleteByQuery(Query<T> query) {
		// The DAO's delByQuery returns no count, so this method's result is always 0.
		this.dao.delByQuery(query);
		return 0;
	}


	@Override
	public List<T> findByQuery(Query<T> query) {
		return this.dao.findByQuery(query);
	}


	@Override
	public long getCountByQuery(Query<T> query) {
		return this.dao.getCountByQuery(query);
	}


	@Override
	public List<T> findLimit(Map<String, ?> condition, int offset, int num) {
		return this.dao.findLimit(condition, offset, num);
	}


	@Override
	public int addElement(String collectionName, DBObject query,
			String fieldname, DBObject element) {
		return this.dao.addElement(collectionName, query, fieldname, element);
	}


	@Override
	public int deleteElement(String collectionName, DBObject query,
			String fieldname, DBObject element) {
		return this.dao.deleteElement(collectionName, query, fieldname, element);
	}


	@Override
	public List distinct(String collectionName, DBObject query, String fieldname) {
		return this.dao.distinct(collectionName, query, fieldname);
	}


	@Override
	public void addAndGet(Map<String, ?> condition, String fieldName, int num) {
		this.dao.addAndGet(condition, fieldName, num);
	}

}
