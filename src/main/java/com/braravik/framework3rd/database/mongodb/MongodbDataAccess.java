/*
 * Implements the framework's NoSQL data access over one MongoDB collection, converting between
 * Gson JsonObject and BSON Document by serializing to JSON text and parsing it back. Conditions
 * are turned into driver filters by a recursive walk, and every filtered operation ANDs the
 * top-level filters together. The two save methods catch and log errors and report them as false;
 * the other operations let driver exceptions propagate.
 */
package com.braravik.framework3rd.database.mongodb;

import com.google.gson.JsonObject;
import com.braravik.framework.common.util.JsonUtil;
import com.braravik.framework.database.nosql.Condition;
import com.braravik.framework.database.nosql.DataAccess;
import com.braravik.framework.database.nosql.FactorType;
import com.braravik.framework.logging.LoggerFactory;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;

public class MongodbDataAccess implements DataAccess {

	private static final Logger		logger			= LoggerFactory.getLogger(MongodbDataAccess.class);

	private final MongoCollection <Document>	mongoCollection;

	public MongodbDataAccess(String dbName, String collectionName) {
		// The collection handle comes from MongodbManager's cache, so instances built for the same
		// database and collection share one handle.
		mongoCollection = MongodbManager.getMongoCollection(dbName, collectionName);
	}

	@Override
	public boolean save(JsonObject data) {
		boolean bl = false;
		try {
			mongoCollection.insertOne(Document.parse(JsonUtil.toJson(data)));
			bl = true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return bl;
	}

	@Override
	public boolean saveList(List <JsonObject> data) {
		boolean bl = false;
		try {
			List <Document> docList = new ArrayList <Document>();
			// All documents are parsed before any insert, so a conversion failure inserts nothing
			// and returns false.
			for (int i = 0; i < data.size(); i++){
				docList.add(Document.parse(JsonUtil.toJson(data.get(i))));
			}
			mongoCollection.insertMany(docList);
			bl = true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return bl;
	}

	@Override
	public long wipe(Condition condition) {
		DeleteResult dr = mongoCollection.deleteMany(Filters.and(conditionToDocuments(condition)));
		return dr.getDeletedCount();
	}

	@Override
	public JsonObject find() {
		// With no filter or sort, this is the first document in the order the server returns, or
		// null when the collection is empty.
		Document doc = mongoCollection.find().first();
		if (doc != null) { return JsonUtil.toJsonObject(doc.toJson()); }
		return null;
	}

	@Override
	public JsonObject find(Condition condition) {
		Document doc = mongoCollection.find(Filters.and(conditionToDocuments(condition))).first();
		if (doc != null) { return JsonUtil.toJsonObject(doc.toJson()); }
		return null;
	}

	@Override
	public List <JsonObject> findList() {
		List <JsonObject> jsonObjectList = new ArrayList <JsonObject>();
		MongoCursor <Document> iterator = mongoCollection.find().iterator();
		while (iterator.hasNext()) {
			jsonObjectList.add(JsonUtil.toJsonObject(iterator.next().toJson()));
		}
		return jsonObjectList;
	}

	@Override
	public List <JsonObject> findList(Condition condition) {
		List <JsonObject> jsonObjectList = new ArrayList <JsonObject>();
		MongoCursor <Document> iterator = mongoCollection.find(Filters.and(conditionToDocuments(condition))).iterator();
		while (iterator.hasNext()) {
			jsonObjectList.add(JsonUtil.toJsonObject(iterator.next().toJson()));
		}
		return jsonObjectList;
	}

	@Override
	public List <JsonObject> findPage(int page, int size) {
		// Pages start at 1: page 3 with size 10 skips (3 - 1) * 10 = 20 documents and returns at
		// most the next 10.
		int num = (page - 1) * size;
		List <JsonObject> jsonObjectList = new ArrayList <JsonObject>();
		MongoCursor <Document> iterator = mongoCollection.find().skip(num).limit(size).iterator();
		while (iterator.hasNext()) {
			jsonObjectList.add(JsonUtil.toJsonObject(iterator.next().toJson()));
		}
		return jsonObjectList;
	}

	@Override
	public List <JsonObject> findPage(Condition condition, int page, int size) {
		int num = (page - 1) * size;
		List <JsonObject> jsonObjectList = new ArrayList <JsonObject>();
		MongoCursor <Document> iterator = mongoCollection.find(Filters.and(conditionToDocuments(condition))).skip(num).limit(size).iterator();
		while (iterator.hasNext()) {
			jsonObjectList.add(JsonUtil.toJsonObject(iterator.next().toJson()));
		}
		return jsonObjectList;
	}

	@Override
	public long swop(Condition condition, JsonObject newData) {
		Document newDoc = Document.parse(JsonUtil.toJson(newData));
		// updateOne changes only the first match, and $set writes just the given fields, leaving
		// the rest of that document as it was; the modified count is 0 when nothing matched or the
		// values were already equal.
		UpdateResult ur = mongoCollection.updateOne(Filters.and(conditionToDocuments(condition)), new Document("$set", newDoc));
		return ur.getModifiedCount();
	}

	@Override
	public long size() {
		return mongoCollection.count();
	}

	@Override
	public long size(Condition condition) {
		return mongoCollection.count(Filters.and(conditionToDocuments(condition)));
	}

	@Override
	public void lose() {
		mongoCollection.drop();
	}

	/**
	 * Builds one filter per child of the condition, and callers AND the array. An OR child
	 * recurses and ORs its own children, while a NOT child ANDs its children and negates that AND,
	 * so a NOT holding a = 1 and b = 2 rejects only documents where both hold.
	 */
	private Bson[] conditionToDocuments(Condition condition) {
		List <Condition> conditionList = condition.getConditions();
		Bson[] docs = new Bson[conditionList.size()];
		for (int i = 0; i < conditionList.size(); i++){
			Condition c = conditionList.get(i);
			if (c.getFactor() == FactorType.OR) {
				docs[i] = Filters.or(conditionToDocuments(c));
			} else if (c.getFactor() == FactorType.NOT) {
				docs[i] = Filters.not(Filters.and(conditionToDocuments(c)));
			} else {
				docs[i] = getFactor(c);
			}
		}
		return docs;
	}

	@SuppressWarnings("unchecked")
	private Bson getFactor(Condition condition) {
		Bson bson = null;
		switch (condition.getFactor()) {
			case EQUAL:
				bson = Filters.eq(condition.getElement(), condition.getValue());
				break;
			case NOT_EQUAL:
				bson = Filters.ne(condition.getElement(), condition.getValue());
				break;
			case GREATER_THAN:
				bson = Filters.gt(condition.getElement(), condition.getValue());
				break;
			case GREATER_THAN_EQUAL:
				bson = Filters.gte(condition.getElement(), condition.getValue());
				break;
			case LESS_THAN:
				bson = Filters.lt(condition.getElement(), condition.getValue());
				break;
			case LESS_THAN_EQUAL:
				bson = Filters.lte(condition.getElement(), condition.getValue());
				break;
			case IN:
				if (condition.getValue() instanceof Iterable) {
					bson = Filters.in(condition.getElement(), (Iterable <Object>) condition.getValue());
				} else {
					bson = Filters.in(condition.getElement(), (Object[]) condition.getValue());
				}
				break;
			case NOT_IN:
				if (condition.getValue() instanceof Iterable) {
					bson = Filters.nin(condition.getElement(), (Iterable <Object>) condition.getValue());
				} else {
					bson = Filters.nin(condition.getElement(), (Object[]) condition.getValue());
				}
				break;
			case LIKE:
				// The value's text is used as a regular expression, not a SQL-style pattern, so
				// "ab" matches any value containing ab and characters like '.' keep their regex
				// meaning.
				bson = Filters.regex(condition.getElement(), condition.getValue().toString());
				break;
			default:
				break;
		}
		return bson;
	}
}
