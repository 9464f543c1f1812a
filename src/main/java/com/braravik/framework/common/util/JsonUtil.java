/*
 * Wraps one shared Gson instance to serialize objects and parses text into a JsonObject;
 * getAsJsonObject throws IllegalStateException when the JSON is not an object.
 */
package com.braravik.framework.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * <p>
 * 名称：JsonUtil.java
 * </p>
 * <p>
 * 描述：json 工具（Gson）
 * </p>
 */
public class JsonUtil {

	private static final Gson GSON = new Gson();

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	public static JsonObject toJsonObject(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}

}
