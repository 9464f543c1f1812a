/*
 * A checked exception that keeps the AccessResult of the failed file operation, so callers can
 * read its code and message alongside the cause.
 */
package com.braravik.framework.exception;

import com.braravik.framework.common.entity.AccessResult;

/**
 * <p>
 * 名称：FileAccessException.java
 * </p>
 * <p>
 * 描述：文件访问异常，带访问结果
 * </p>
 */
public class FileAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	private final AccessResult<String> accessResult;

	public FileAccessException(String message, Throwable cause, AccessResult<String> accessResult) {
		super(message, cause);
		this.accessResult = accessResult;
	}

	public AccessResult<String> getAccessResult() {
		return accessResult;
	}

}
