package com.cyvolio.stat.dao.mongodb;

import com.google.code.morphia.query.Query;
import com.mongodb.DBObject;
import com.cyvolio.stat.exception.NoPrimaryKeyException;

import java.util.List;
import java.util.Map;

/**
 * DAO层操作接口
 */
public interface IMongoDao <T>{
	
	
	
	//data是有可能所字段都填充了的
	public String add(T data) throws NoPrimaryKeyException;
	/**
	 * Ids come back in list order. An entry whose save yields no id is left out, so the result can
	 * be shorter than datas.
	 */
	public List<String> addList(List<T> datas) throws NoPrimaryKeyException;
	
	//当数据库中没有该数据时，新增操作，否则修改操作。
	public String addOrUpdate(T data) throws NoPrimaryKeyException;
	
	/**
	 * id is the hex string form of an ObjectId. An empty id gives null.
	 */
	public T findById(String id);
	
	public T findOne(Map<String, ?> condition);
	
	public List<T> find(Map<String, ?> condition);

	/**
	 * 可以指定需要被忽略的字段。
	 * 如果data只填充了id字段，则可以直接指定其他字段被忽略
	 * @param data
	 * @param ignoreFields
	 * @return
	 */
	public List<T> find(T data, String... ignoreFields);

	public List<T> findByQuery(Query<T> query);

	/**
	 * The result holds at most num matches, after skipping the first offset of them.
	 */
	public List<T> findLimit(Map<String, ?> condition, int offset, int num);

	public int deleteById(String id);
	
	public int delete(Map<String, ?> condition);
	
	/**
	 * 可以指定需要被忽略的字段。
	 * 如果data只填充了id字段，则可以直接指定其他字段被忽略
	 * @param data
	 * @param ignoreFields
	 * @return
	 */
	public int delete(T data, String... ignoreFields);
	
	/**
	 * Returns no count. A null query is ignored.
	 */
	public void delByQuery(Query<T> query);
	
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
	
	/**
	 * 注意为以下格式：Map<field,value>
	 * @param id
	 * @param values
	 * @return
	 */
	public int updateById(String id, Map<String, ?> values) throws IllegalArgumentException;
	
	/**
	 * 根据data中的id 修改整条数据记录
	 * @param data
	 * @return
	 * @throws NoPrimaryKeyException
	 */
	public int update(T data) throws NoPrimaryKeyException;
	
	/**
	 * Applies values to every document matching condition. Returns the updated count, or 0 when
	 * either map is null.
	 */
	public int update(Map<String, ?> condition,Map<String, ?> values) throws IllegalArgumentException;
	
	/**
	 * 根据Query修改数据记录
	 * @param query
	 * @param values
	 * @return
	 * @throws IllegalArgumentException 
	 */
	public int update(final Query<T> query,final Map<String, ?> values) throws IllegalArgumentException;
	
	/**
	 * 原生的distinct查询方法
	 * @param collection
	 * @param query
	 * @param fieldname
	 * @return
	 */
	public List<?> distinct(String collection, DBObject query, String fieldname);
	
	/**
	 * 新增元素操作
	 * @param collectionName collection名称
	 * @param query 查询语句
	 * @param fieldname 更新的域
	 * @param element 要新增的元素
	 * @return
	 */
	public int addElement(String collectionName, DBObject query, String fieldname,DBObject element);
	
	/**
	 * 删除元素操作
	 * @param collectionName
	 * @param query
	 * @param fieldname
	 * @param element
	 * @return
	 */
	public int deleteElement(String collectionName, DBObject query,String fieldname, DBObject element);
	
	/**
	 * 对某一个域进行原子累加操作
	 * @param condition 
	 * @param fieldName 域名
	 * @param num 累加数
	 */
	public void addAndGet(Map<String, ?> condition,String fieldName,int num);
	

}
