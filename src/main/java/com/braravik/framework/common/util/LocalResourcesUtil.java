/*
 * Loads a properties file from the class path through this class's loader. The result is never
 * null: a missing resource is logged and gives an empty Properties, and a read error is logged and
 * the Properties is returned as it stood.
 */
package com.braravik.framework.common.util;

import com.braravik.framework.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * <p>
 * 名称：LocalResourcesUtil.java
 * </p>
 * <p>
 * 描述：类路径下的资源
 * </p>
 */
public class LocalResourcesUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(LocalResourcesUtil.class);

	/** 类路径下的属性文件，没有则为空 */
	public static Properties getProperties(String name) {
		Properties properties = new Properties();
		InputStream input = LocalResourcesUtil.class.getClassLoader().getResourceAsStream(name);
		if (input == null) {
			LOGGER.warn("properties not found: " + name);
			return properties;
		}
		// Try-with-resources closes the stream whether load succeeds or throws.
		try (InputStream in = input) {
			properties.load(in);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return properties;
	}

}
