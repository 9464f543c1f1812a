/*
 * Holds one process-wide MongoDB client and caches database and collection handles for it. The
 * static initializer reads the MongoDB config properties, treats every value as "host:port", and
 * keeps only addresses that answer a ping, so the client is built once, at class load, from the
 * servers reachable at that moment.
 */
package com.braravik.framework3rd.database.mongodb;

import com.braravik.framework.common.util.HttpUtil;
import com.braravik.framework.common.util.LocalResourcesUtil;
import com.braravik.framework.init.Initial;
import com.braravik.framework.logging.LoggerFactory;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;
import org.slf4j.Logger;

public class MongodbManager {

	private static final Logger			logger				= LoggerFactory.getLogger(MongodbManager.class);
	private static final List <ServerAddress>	addressList			= new ArrayList <ServerAddress>();
	private static final Map <String, MongoDatabase>			mongoDatabaseMap	= new ConcurrentHashMap <String, MongoDatabase>();
	private static final Map <String, MongoCollection <Document>>	mongoCollectionMap	= new ConcurrentHashMap <String, MongoCollection <Document>>();
	private static MongoClient			mongoClient			= null;
	static {
		Properties config = LocalResourcesUtil.getProperties(Initial.MONGODB_CONFIG_FILE);
		Iterator <Object> iterator = config.keySet().iterator();
		while (iterator.hasNext()) {
			try {
				String key = iterator.next().toString();
				String value = config.getProperty(key);
				// For "db1:27017" this gives host db1 and port 27017; a value with no port or a
				// non-numeric one throws inside the try, is logged, and that entry is skipped.
				// Property keys serve only for iteration.
				String[] values = value.split("[:]");
				String host = values[0];
				Integer port = Integer.parseInt(values[1]);
				if (HttpUtil.ping(host, port)) {
					ServerAddress serverAddress = new ServerAddress(host, port);
					addressList.add(serverAddress);
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		mongoClient = new MongoClient(addressList);
	}

	public static MongoClient getMongoClient() {
		return mongoClient;
	}

	public static MongoDatabase getMongoDatabase(String dbName) {
		// The check and put are not atomic, so two threads may both fetch a handle for a new name;
		// the later put replaces the earlier one.
		MongoDatabase md = mongoDatabaseMap.get(dbName);
		if (md == null) {
			md = getMongoClient().getDatabase(dbName);
			mongoDatabaseMap.put(dbName, md);
		}
		return md;
	}

	public static <T> MongoCollection <Document> getMongoCollection(String dbName, String collectionName) {
		// cache per database so same-named collections in different databases stay apart
		String cacheKey = dbName + "." + collectionName;
		MongoCollection <Document> mc = mongoCollectionMap.get(cacheKey);
		if (mc == null) {
			mc = getMongoDatabase(dbName).getCollection(collectionName);
			mongoCollectionMap.put(cacheKey, mc);
		}
		return mc;
	}

}
