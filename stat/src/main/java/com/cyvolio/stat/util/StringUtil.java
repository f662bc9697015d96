package com.cyvolio.stat.util;

/**
 * String helpers shared by the jobs, the JDBC template and the MongoDB layer.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Null and "" are empty; white space is not.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Exact, case-sensitive match. A null array holds nothing.
	 */
	public static boolean contains(String[] array, String str) {
		if (array != null) {
			for (String s : array) {
				if (s == null ? str == null : s.equals(str)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * "inputTime" gives "InputTime", as used to build getter and setter names.
	 */
	public static String capitalFirstWord(String str) {
		if (isEmpty(str)) {
			return str;
		}
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}
}
