/*
 * Turns either an entity instance or a key-value map into Morphia equality filters or set
 * operations. The entity variants walk the class's declared fields and call each field's getter
 * reflectively. Every non-null result becomes a condition or a set. Fields annotated @Embedded are
 * expanded one level into dotted paths over the declared fields of the field's type. Null
 * arguments, and any reflection failure, make the method return null instead of a partial result.
 * The map variants use each key as the field path and drop blank keys and null values.
 */
package com.cyvolio.stat.dao.mongodb;

import com.google.code.morphia.Datastore;
import com.google.code.morphia.annotations.Embedded;
import com.google.code.morphia.query.Query;
import com.google.code.morphia.query.UpdateOperations;
import com.cyvolio.stat.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

/**
 * Builds Morphia queries and update operations from an entity's getters or from a map. Only fields
 * declared directly on the given class are examined, not inherited or static ones.
 */
public class QueryAndUpdateGenerater {

	/**
	 * Morphia combines all added criteria, so the result matches only documents equal on every
	 * non-null getter. For example, name="a" with age=null gives a query on name alone.
	 */
	public <T> Query<T> createQuery(Class<T> clazz, Datastore ds, T data,
			String... ignoreFields) {
		if (clazz != null && ds != null && data != null) {
			Query<T> query = ds.createQuery(clazz);
			try {
				Field fields[] = clazz.getDeclaredFields();
				Method method = null;
				for (Field field : fields) {
					String fname = field.getName();
					// Top-level ignore names are plain field names; an inner field of an embedded
					// object must be named in the dotted "outer.inner" form checked further down.
					if (StringUtil.contains(ignoreFields, fname) || Modifier.isStatic(field.getModifiers())) {
						continue;
					}

					// Non-embedded fields, including lists or other objects, are compared as one
					// whole value.
					if (field.getAnnotation(Embedded.class) == null) {
						// Each field needs a no-arg getter named "get" plus the capitalized field
						// name, declared on this class. If one is missing, null is returned rather
						// than a query with fewer conditions.
						method = clazz.getDeclaredMethod("get"
								+ StringUtil.capitalFirstWord(fname));
						Object value = method.invoke(data);
						if (value != null) {
							// Only null is skipped, so 0, false or an empty string still become
							// equality conditions.
							query.field(fname).equal(value);
						}
					} else {
						// embedded objects are matched through their dotted inner field names
						Class<? extends Object> innerClass = field.getType();
						Field[] innerFields = innerClass.getDeclaredFields();

						method = clazz.getDeclaredMethod("get"
								+ StringUtil.capitalFirstWord(fname));
						// A null embedded object adds no condition for any of its inner fields.
						Object innerClassObject = method.invoke(data);
						if (innerClassObject != null) {
							for (Field innerField : innerFields) {
								String infname = innerField.getName();
								// For example, field "address" with inner field "city" gives the
								// path "address.city".
								String innerfname = fname + "." + infname;
								if (StringUtil.contains(ignoreFields,
										innerfname) || Modifier.isStatic(innerField.getModifiers())) {
									continue;
								}
								// The getter is looked up on the field's declared type, so it must
								// be declared there and not only on a subclass of the stored
								// object.
								method = innerClass.getDeclaredMethod("get"
										+ StringUtil
												.capitalFirstWord(infname));
								Object value = method.invoke(innerClassObject);
								if (value != null) {
									query.field(innerfname).equal(value);
								}
							}
						}
					}

				}
				return query;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// a field that could not be read would leave a query that matches too much
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Keys are passed to Morphia as given. An empty map, or one whose entries are all skipped,
	 * yields a query with no criteria, which matches every document of the class.
	 */
	public <T> Query<T> createQuery(Class<T> clazz, Datastore ds,
			Map<String, ?> condition) {
		if (clazz != null && ds != null && condition != null) {
			Query<T> query = ds.createQuery(clazz);

			for (Map.Entry<String, ?> entry : condition.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				// Blank keys and null values are dropped without notice, so a null value can never
				// be used to search for a missing field.
				if (StringUtil.isNotEmpty(key) && value != null) {
					query.field(key).equal(value);
				}
			}

			return query;
		} else {
			return null;
		}
	}

	/**
	 * Because null getter values are skipped, this cannot clear a field. To unset something, the
	 * caller must use other update operations.
	 */
	public <T> UpdateOperations<T> createUpdateOperations(Class<T> clazz,
			Datastore ds, T data, String... ignoreFields) {
		if (clazz != null && ds != null && data != null) {
			UpdateOperations<T> updateOperations = ds
					.createUpdateOperations(clazz);

			try {
				Field fields[] = clazz.getDeclaredFields();
				Method method = null;
				for (Field field : fields) {
					String fname = field.getName();
					if (StringUtil.contains(ignoreFields, fname)
							|| "id".equalsIgnoreCase(fname) || Modifier.isStatic(field.getModifiers())) {
						continue;
					}

					if (field.getAnnotation(Embedded.class) == null) {
						method = clazz.getDeclaredMethod("get"
								+ StringUtil.capitalFirstWord(fname));
						Object value = method.invoke(data);
						if (value != null) {
							updateOperations.set(fname, value);
						}
					} else {

						Class<? extends Object> innerClass = field.getType();

						method = clazz.getDeclaredMethod("get"
								+ StringUtil.capitalFirstWord(fname));
						Object innerClassObject = method.invoke(data);
						if (innerClassObject != null) {
							// An embedded List is replaced whole, and only when it is non-empty,
							// so an empty list leaves the stored elements untouched.
							if (innerClassObject instanceof List) {
								if (!((List<?>) innerClassObject).isEmpty()) {
									updateOperations.set(fname,
											innerClassObject);
								}
							} else {
								Field[] innerFields = innerClass
										.getDeclaredFields();
								// Setting each inner path separately, such as address.city, leaves
								// stored sibling fields such as address.zip unchanged.
								for (Field innerField : innerFields) {
									String infname = innerField.getName();
									String innerfname = fname + "." + infname;
									if (StringUtil.contains(ignoreFields,
											innerfname) || Modifier.isStatic(innerField.getModifiers())) {
										continue;
									}
									method = innerClass.getDeclaredMethod("get"
											+ StringUtil
													.capitalFirstWord(infname));
									Object value = method
											.invoke(innerClassObject);
									if (value != null) {
										updateOperations.set(innerfname, value);
									}
								}
							}

						}
					}

				}
				return updateOperations;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// a field that could not be read would leave an update that loses changes
			return null;

		} else {
			return null;
		}
	}

	public <T> UpdateOperations<T> createUpdateOperations(Class<T> clazz,
			Datastore ds, Map<String, ?> values) {
		if (clazz != null && ds != null && values != null) {
			UpdateOperations<T> updateOperations = ds
					.createUpdateOperations(clazz);
			// Unlike the query builder, an empty map returns null. A non-empty map whose entries
			// are all skipped still returns an update with no operations.
			if (!values.isEmpty()) {
				for (Map.Entry<String, ?> entry : values.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					if (StringUtil.isNotEmpty(key) && value != null) {
						updateOperations.set(key, value);
					}
				}
				return updateOperations;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static void main(String[] args) {

	}
}
