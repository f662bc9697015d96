/*
 * Provides getter and setter access by field name, and checks that required primary-key getters
 * return values. Two static concurrent maps cache field types and @PK getter sets per class and
 * are shared by all threads. getFieldValue and setFieldValue first confirm through the cached
 * getFieldType that the field is declared on the object's runtime class, then call the accessor by
 * name. hasPKValue relies on getPKAnnotationMethod and reports an empty key by throwing
 * NoPrimaryKeyException.
 */
package com.cyvolio.stat.dao.mongodb;

import com.cyvolio.stat.exception.NoPrimaryKeyException;
import com.cyvolio.stat.job.annotation.PK;
import com.cyvolio.stat.job.annotation.PermitEmpty;
import com.cyvolio.stat.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectUtil {

	/**
	 * The outer map is keyed by class and the inner map by field name. Entries are only added,
	 * never removed.
	 */
	private static final ConcurrentHashMap<Class<?>, ConcurrentHashMap<String, Class<?>>> fieldTypeCache = new ConcurrentHashMap<Class<?>, ConcurrentHashMap<String, Class<?>>>();

	private static final ConcurrentHashMap<Class<?>, Set<Method>> annotationMethodCache = new ConcurrentHashMap<Class<?>, Set<Method>>();

	public static <T> Class<?> getFieldType(Class<? extends Object> clazz,
			String fieldname) {
		if (clazz == null || StringUtil.isEmpty(fieldname)) {
			return null;
		}

		try {
			Class<?> result = getFieldTypeFromCache(clazz, fieldname);
			if (result != null) {
				return result;
			} else {
				// Only fields declared on clazz itself are found. An inherited field throws
				// NoSuchFieldException, which is printed, and null is returned; such misses are
				// not cached.
				Field field = clazz.getDeclaredField(fieldname);
				if (field == null) {
					return null;
				}
				result = field.getType();

				putFieldTypeToCache(clazz, fieldname, result);

				return result;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return null;
		}

	}

	public static <T> Object getFieldValue(T data, String fieldname) {
		if (data == null || StringUtil.isEmpty(fieldname)) {
			return null;
		}

		Class<?> clazz = data.getClass();
		// This check stops a getter from being called when no declared field of that name backs
		// it.
		Class<?> fieldclz = getFieldType(clazz, fieldname);
		if (fieldclz == null) {
			return null;
		}

		try {
			Method method = data.getClass().getDeclaredMethod(
					"get" + StringUtil.capitalFirstWord(fieldname));
			return method.invoke(data);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> void setFieldValue(T data, String fieldname, Object value) {
		if (data == null || StringUtil.isEmpty(fieldname)) {
			return;
		}

		Class<?> clazz = data.getClass();
		Class<?> fieldclz = getFieldType(clazz, fieldname);
		if (fieldclz == null) {
			return;
		}

		try {
			// The setter is looked up with a single String parameter. A setter taking any other
			// type ends in a printed NoSuchMethodException and nothing is set.
			Method method = data.getClass().getDeclaredMethod(
					"set" + StringUtil.capitalFirstWord(fieldname),
					String.class);

			method.invoke(data, value);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	private static Class<?> getFieldTypeFromCache(
			Class<? extends Object> clazz, String fieldname) {
		ConcurrentHashMap<String, Class<?>> map = fieldTypeCache.get(clazz);
		if (map != null) {
			return map.get(fieldname);
		} else {
			return null;
		}
	}

	private static void putFieldTypeToCache(Class<? extends Object> clazz,
			String fieldname, Class<?> fieldtype) {
		ConcurrentHashMap<String, Class<?>> map = fieldTypeCache.get(clazz);
		if (map == null) {
			map = new ConcurrentHashMap<String, Class<?>>();
			ConcurrentHashMap<String, Class<?>> existing = fieldTypeCache
					.putIfAbsent(clazz, map);
			// If another thread registered a map for this class first, putIfAbsent returns it, and
			// the entry is put there so no entry is lost.
			if (existing != null) {
				map = existing;
			}
		}

		map.put(fieldname, fieldtype);
	}

	private static Set<Method> getAnnotationMethodFromCache(
			Class<? extends Object> clazz) {
		return annotationMethodCache.get(clazz);
	}

	private static void putAnnotationMethodToCache(
			Class<? extends Object> clazz, Set<Method> annotationMethods) {
		// Two threads scanning the same class may both store a set of the same methods; the later
		// put replaces the earlier.
		annotationMethodCache.put(clazz, annotationMethods);
	}

	public static <T> Set<Method> getPKAnnotationMethod(Class<T> entityClass) {
		Set<Method> amethods = null;
		if (entityClass != null) {
			amethods = getAnnotationMethodFromCache(entityClass);
			if (amethods == null) {
				Method[] methods = entityClass.getDeclaredMethods();

				Set<Method> methodSet = new HashSet<Method>();
				for (Method method : methods) {
					PK pk = method.getAnnotation(PK.class);
					if (pk != null && pk.permitEmpty() == PermitEmpty.NO) {
						methodSet.add(method);
					}
				}
				if (methodSet.size() > 0) {

					putAnnotationMethodToCache(entityClass, methodSet);
					amethods = methodSet;
				}
			}
		}
		return amethods;
	}

	/**
	 * Returns false for null arguments or when no required PK method exists, and true once every
	 * such getter passes. For example, a getter getId() returning "" throws with the message "the
	 * primary key method getId() return empty.".
	 */
	public static <T> boolean hasPKValue(Class<T> entityClass, T data)
			throws NoPrimaryKeyException {
		if (entityClass == null || data == null) {
			return false;
		}
		Set<Method> amethods = getPKAnnotationMethod(entityClass);
		if (amethods != null && amethods.size() > 0) {
			for (Method method : amethods) {
				try {
					// Getters are called with no arguments. A reflection failure on one getter is
					// printed and that getter does not stop the true result.
					Object valObject = method.invoke(data);
					if (valObject == null) {
						throw new NoPrimaryKeyException(
								"the primary key method " + method.getName()
										+ "() return empty.");
					} else if (valObject instanceof String
							&& StringUtil.isEmpty((String) valObject)) {
						throw new NoPrimaryKeyException(
								"the primary key method " + method.getName()
										+ "() return empty.");
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}

			return true;

		} else {
			return false;
		}
	}

	public static void main(String[] args) {

	}
}
