/*
 * Joins objects in order into one string, appending null as "null", and tests strings for being
 * non-null and non-empty.
 */
package com.braravik.framework.common.util;

/**
 * <p>
 * 名称：StringUtils.java
 * </p>
 * <p>
 * 描述：字符串工具
 * </p>
 */
public class StringUtils {

	/** 拼接 */
	public static String unite(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object object : objects) {
			sb.append(object);
		}
		return sb.toString();
	}

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

}
