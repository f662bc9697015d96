/*
 * Implements the DAO contract on Morphia's BasicDAO keyed by ObjectId, for the entity class and
 * shared Datastore given to the constructor. Map conditions, example objects and value maps are
 * turned into Morphia queries and update operations by a QueryAndUpdateGenerater, then run through
 * BasicDAO's find, count, update and delete; string ids are parsed into ObjectId. The
 * collection-name methods bypass the mapping and call the driver's DBCollection from the
 * Datastore's DB. Most null or empty inputs return null, 0 or nothing instead of throwing.
 */
package com.cyvolio.stat.dao.mongodb;

import com.google.code.morphia.Datastore;
import com.google.code.morphia.Key;
import com.google.code.morphia.dao.BasicDAO;
import com.google.code.morphia.query.Query;
import com.google.code.morphia.query.QueryResults;
import com.google.code.morphia.query.UpdateOperations;
import com.google.code.morphia.query.UpdateResults;
import com.mongodb.BasicDBObject;
import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.WriteResult;
import com.cyvolio.stat.exception.NoPrimaryKeyException;
import com.cyvolio.stat.util.DateUtil;
import com.cyvolio.stat.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;

/**
 * DAO层操作接口实现类
 *  
 */
public class MongoDaoImpl<T> extends BasicDAO<T, ObjectId> implements
		IMongoDao<T> {

	/**
	 * Builds the Query and UpdateOperations objects used by the map and example-object methods.
	 */
	private final QueryAndUpdateGenerater generater = new QueryAndUpdateGenerater();
	private Datastore ds = null; // datastore实例
	/**
	 * ds builds id queries here; db gives the driver collections used by distinct, addElement,
	 * deleteElement and addAndGet.
	 */
	private DB db=null;

	public MongoDaoImpl(Class<T> entityClass, Datastore ds) {
		super(entityClass, ds);
		this.ds = ds;
		this.db = ds.getDB();
	}

	@Override
	public String add(T data) throws NoPrimaryKeyException {
		if( data != null){
			// Each insert sets the entity's inputTime field to DateUtil.now() by reflection before
			// saving; the Key returned by save supplies the id string.
			ReflectUtil.setFieldValue(data, "inputTime", DateUtil.now());
			Key<T> key = this.save(data);

			if (key != null) {
				if (key.getId() != null) {
					return key.getId().toString();
				}
			}
		}
		
		return null;

	}

	@Override
	public List<String> addList(List<T> datas) throws NoPrimaryKeyException {
		List<String> ids = null;
		if (datas != null && datas.size() > 0) {
			ids = new ArrayList<String>();
			for (T d : datas) {
				// Each element goes through add, so each gets its own inputTime; null elements and
				// saves without a key add no id. Example: [a, null, b] yields two ids.
				String id = add(d);
				if (id != null) {
					ids.add(id);
				}
			}

		}
		return ids;
	}

	@Override
	public String addOrUpdate(T data) throws NoPrimaryKeyException {
		if (data != null) {
			// ds.get(data) looks the entity up by its own key; no match inserts through add, a
			// match updates fields through update(T).
			T temp = ds.get(data);
			if (temp == null) {
				return this.add(data);
			}else{
				// The update count is dropped and the entity's existing id is returned instead.
				this.update(data);
				// id字段为ObjectId，需转换为字符串
				Object id = ReflectUtil.getFieldValue(data, "id");
				return id != null ? id.toString() : null;
			}
			
		}
		return null;
	}

	@Override
	public int delete(Map<String, ?> condition) {
		if (this.entityClazz != null) {
			if (condition != null) {
				Query<T> query = generater.createQuery(this.entityClazz,
						this.ds, condition);
				if (query != null) {
					// getN of the driver's WriteResult is the number of removed records.
					return deleteByQuery(query).getN();
				}

			}
		}
		return 0;
	}

	@Override
	public int deleteById(String id) {
		if (StringUtil.isNotEmpty(id)) {
			// new ObjectId throws IllegalArgumentException for a string that is not a valid
			// ObjectId.
			return super.deleteById(new ObjectId(id)).getN();
		}
		return 0;
	}

	@Override
	public int delete(T data, String... ignoreFields) {
		if (data != null) {
			// The query is built on the runtime class of data, not on entityClazz.
			Class<T> clazz = (Class<T>) data.getClass();
			Query<T> q = generater.createQuery(clazz, ds, data, ignoreFields);
			if (q != null) {
				return deleteByQuery(q).getN();
			}
		}
		return 0;
	}

	@Override
	public void delByQuery(Query<T> query) {
		if (this.entityClazz != null) {
			if (query != null) {
				super.deleteByQuery(query);
			}
		}
	}

	@Override
	public List<T> find(Map<String, ?> condition) {
		List<T> listRtn = null;
		if (this.entityClazz != null) {

			if (condition != null) {
				Query<T> query = generater.createQuery(this.entityClazz,
						this.ds, condition);
				if (query != null) {
					// BasicDAO.find returns QueryResults; asList loads all matches into a list.
					QueryResults<T> results = this.find(query);
					if (results != null) {
						return results.asList();
					}
				}
			}
		}
		return listRtn;
	}

	@Override
	public List<T> find(T data, String... ignoreFields) {
		List<T> listRtn = null;
		if (data != null) {
			Class clazz = data.getClass();
			Query<T> query = generater.createQuery(clazz, ds, data,
					ignoreFields);
			if (query != null) {
				QueryResults<T> results = this.find(query);
				if (results != null) {
					return results.asList();
				}
			}
		}
		return listRtn;
	}

	@Override
	public T findById(String id) {
		T tRtn = null;
		if (this.entityClazz != null) {
			if (StringUtil.isNotEmpty(id)) {

				Query<T> q = this.ds.createQuery(this.entityClazz);
				// Filters on the raw _id field; an invalid id string throws before any query runs.
				q.filter("_id =", new ObjectId(id));
				tRtn = this.findOne(q);
			}
		}
		return tRtn;
	}

	@Override
	public T findOne(Map<String, ?> condition) {
		T tRtn = null;
		if (this.entityClazz != null) {

			if (condition != null) {
				Query<T> query = generater.createQuery(this.entityClazz,
						this.ds, condition);
				if (query != null) {
					tRtn = super.findOne(query);
				}

			}
		}
		return tRtn;
	}

	@Override
	public List<T> findLimit(Map<String, ?> condition, int offset, int num) {
		List<T> listRes = null;
		if (this.entityClazz != null) {
			if (condition != null) {
				Query<T> query = generater.createQuery(this.entityClazz,
						this.ds, condition);
				if (query != null) {

					// Example: offset 20 and num 10 return the 21st to 30th matches; MongoDB
					// treats a limit of 0 as no limit.
					query.offset(offset);
					query.limit(num);
					listRes = this.findByQuery(query);
				}
			}
		}
		return listRes;
	}

	@Override
	public List<T> findByQuery(Query<T> query) {
		List<T> listRes = null;
		if (this.entityClazz != null) {

			if (query != null) {
				QueryResults<T> qres = this.find(query);

				if (qres != null) {
					listRes = qres.asList();
				}
			}
		}

		return listRes;
	}

	@Override
	public long getCount(Map<String, ?> condition) {
		if (this.entityClazz != null) {
			if (condition != null) {
				Query<T> query = generater.createQuery(this.entityClazz,
						this.ds, condition);
				if (query != null) {
					return this.count(query);
				}
			}
		}
		return 0;
	}

	@Override
	public long getCount() {

		if (this.entityClazz != null) {

			// The query has no filter, so this counts every document in the entity's collection.
			Query<T> query = this.ds.createQuery(this.entityClazz);
			if (query != null) {
				return this.count(query);
			}

		}
		return 0;

	}

	@Override
	public long getCount(T data, String... ignoreFields) {

		if (data != null) {
			Class clazz = data.getClass();
			Query<T> query = generater.createQuery(clazz, ds, data,
					ignoreFields);
			if (query != null) {
				return this.count(query);
			}

		}

		return 0;

	}

	@Override
	public long getCountByQuery(Query<T> query) {
		long lRtn = 0;
		if (this.entityClazz != null) {

			if (query != null) {
				lRtn = this.count(query);
			}
		}
		return lRtn;
	}

	@Override
	public int update(Map<String, ?> condition, Map<String, ?> values)
			throws IllegalArgumentException {
		int nRtn = 0;
		if (this.entityClazz != null) {
			if (condition != null) {
				if (values != null) {
					// Both update operations and query come from the generator; if either is null
					// nothing runs and 0 is returned.
					UpdateOperations<T> upops = generater
							.createUpdateOperations(this.entityClazz, this.ds,
									values);
					Query<T> q = generater.createQuery(this.entityClazz,
							this.ds, condition);
					if (upops != null && q != null) {
						// Updates every matching record and reports the driver's count of existing
						// records changed.
						UpdateResults<T> upres = this.update(q, upops);
						if (upres != null) {
							nRtn = upres.getUpdatedCount();
						}
					}
				}

			}
		}

		return nRtn;
	}

	@Override
	public int update(Query<T> query, Map<String, ?> values)
			throws IllegalArgumentException {
		int nRtn = 0;
		if (this.entityClazz != null) {
			if (query != null) {
				if (values != null) {
					UpdateOperations<T> upops = generater
							.createUpdateOperations(this.entityClazz, this.ds,
									values);
					if (upops != null) {
						UpdateResults<T> updateResults = this.update(query,
								upops);
						if (updateResults != null) {
							nRtn = updateResults.getUpdatedCount();
						}
					}

				}

			}
		}
		return nRtn;
	}

	
	@Override
	public int update(T data) throws NoPrimaryKeyException {
		if (data != null) {
			Class<T> clazz = (Class<T>) data.getClass();
			// The id field is read by reflection and cast to ObjectId; a null id throws
			// NoPrimaryKeyException before any query is built.
			ObjectId id = (ObjectId) ReflectUtil.getFieldValue(data, "id");
			if (id == null) {
				throw new NoPrimaryKeyException(
						"update(T data),but the id of data is null.");
			}
			Query<T> query = this.ds.createQuery(clazz).field("id")
					.equal(id);
			// The update operations are built from data itself, so the generator decides which of
			// its fields are written.
			UpdateOperations<T> updateOperations = generater
					.createUpdateOperations(clazz, this.ds,
							data);
			if (updateOperations != null) {

				UpdateResults<T> results = super.update(query,
						updateOperations);
				if (results != null) {

					return results.getUpdatedCount();
				}

			}
		}
		return 0;
	}

	@Override
	public int updateById(String id, Map<String, ?> values)
			throws IllegalArgumentException {
		if (this.entityClazz != null) {

			if (StringUtil.isNotEmpty(id)) {

				if (values != null) {
					// Matches the mapped id field, which Morphia stores as _id.
					Query<T> query = this.ds.createQuery(this.entityClazz)
							.field("id")
							.equal(new ObjectId(id));
					UpdateOperations<T> updateOperations = generater
							.createUpdateOperations(this.entityClazz, this.ds,
									values);
					if (updateOperations != null) {

						UpdateResults<T> results = super.update(query,
								updateOperations);
						if (results != null) {

							return results.getUpdatedCount();
						}

					}
				}
			}
		}
		return 0;
	}

	@Override
	public List distinct(String collectionName, DBObject query,
			String fieldname) {
		// Driver-level distinct on the named collection, filtered by query; a null query matches
		// all records.
		return db.getCollection(collectionName).distinct(fieldname,query);
	}


	@Override
	public int addElement(String collectionName, DBObject query,
			String fieldname, DBObject element) {
		DBCollection collection = db.getCollection(collectionName);
		DBObject update = new BasicDBObject();
		// Example: fieldname tags and element {a:1} give {$push:{tags:{a:1}}}; DBCollection.update
		// without multi changes only the first matching record.
		update.put("$push", BasicDBObjectBuilder.start(fieldname, element).get());
		WriteResult result = collection.update(query, update);
		return result.getN();
	}


	@Override
	public int deleteElement(String collectionName, DBObject query,
			String fieldname, DBObject element) {
		DBCollection collection = db.getCollection(collectionName);
		DBObject update = new BasicDBObject();
		// $pull removes every array entry equal to element, again in the first matching record
		// only.
		update.put("$pull", BasicDBObjectBuilder.start(fieldname, element).get());
		WriteResult result = collection.update(query, update);
		return result.getN();
	}


	@Override
	public void addAndGet(Map<String, ?> condition, String fieldName,int num) {
		// Targets the collection named after the entity's simple class name, which is Morphia's
		// default collection name.
		DBCollection collection = db.getCollection(entityClazz.getSimpleName());
		DBObject query=null;
		// A null or empty condition skips the increment, so no arbitrary record is touched.
		if(condition!=null&&condition.size()>0){
			query=new BasicDBObject(condition);
			// Example: fieldName hits and num 3 give {$inc:{hits:3}}; findAndModify changes at
			// most one matching record atomically, and the record it returns is discarded.
			BasicDBObject update = new BasicDBObject("$inc", new BasicDBObject(fieldName, num));
			collection.findAndModify(query, update);
		}
		
	}

}
