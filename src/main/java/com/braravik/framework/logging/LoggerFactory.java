package com.braravik.framework.logging;

import org.slf4j.Logger;

/**
 * <p>
 * 名称：LoggerFactory.java
 * </p>
 * <p>
 * 描述：日志（slf4j）
 * </p>
 */
public class LoggerFactory {

	public static Logger getLogger(Class<?> clazz) {
		return org.slf4j.LoggerFactory.getLogger(clazz);
	}

}
