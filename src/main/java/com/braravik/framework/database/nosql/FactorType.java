package com.braravik.framework.database.nosql;

/**
 * <p>
 * 名称：FactorType.java
 * </p>
 * <p>
 * 描述：条件类型；OR、NOT 为条件组
 * </p>
 */
public enum FactorType {
	EQUAL, NOT_EQUAL, GREATER_THAN, GREATER_THAN_EQUAL, LESS_THAN, LESS_THAN_EQUAL, IN, NOT_IN, LIKE, OR, NOT
}
