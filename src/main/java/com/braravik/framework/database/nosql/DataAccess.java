/*
 * Declares document storage over Gson JsonObjects: saving, removal, lookup, paging, update and
 * counting, each with a Condition filter, and most also in a form without one that covers the
 * whole collection.
 */
package com.braravik.framework.database.nosql;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * <p>
 * 名称：DataAccess.java
 * </p>
 * <p>
 * 描述：NoSQL 文档访问接口
 * </p>
 */
public interface DataAccess {

	boolean save(JsonObject data);

	boolean saveList(List<JsonObject> data);

	/** 删除符合条件的文档，返回删除数 */
	long wipe(Condition condition);

	JsonObject find();

	JsonObject find(Condition condition);

	List<JsonObject> findList();

	List<JsonObject> findList(Condition condition);

	/** 分页，page 从 1 开始 */
	List<JsonObject> findPage(int page, int size);

	List<JsonObject> findPage(Condition condition, int page, int size);

	/** 更新第一个符合条件的文档，返回更新数 */
	long swop(Condition condition, JsonObject newData);

	long size();

	long size(Condition condition);

	/** 删除整个集合 */
	void lose();

}
