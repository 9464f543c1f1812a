/*
 * Declares storing, deleting, reading and replacing byte files by name, optionally under a path
 * and with a FileType, plus batch forms over a whole path. Single calls wrap a string result for
 * writes and the bytes for reads and deletes in an AccessResult. Batch calls nest one AccessResult
 * per file inside an outer AccessResult, so each file's outcome is reported apart from the overall
 * one.
 */
package com.braravik.framework.net.file;

import com.braravik.framework.common.entity.AccessResult;
import com.braravik.framework.exception.FileAccessException;

import java.util.Map;

/**
 * <p>
 * 名称：FileAccess.java
 * </p>
 * <p>
 * 描述：文件存取接口
 * </p>
 */
public interface FileAccess {

	AccessResult<String> add(byte[] file, String name) throws FileAccessException;

	AccessResult<String> addTest(byte[] file, String name) throws FileAccessException;

	AccessResult<String> add(byte[] file, String path, String name) throws FileAccessException;

	AccessResult<String> add(byte[] file, String path, String name, FileType type) throws FileAccessException;

	/**
	 * The files map is keyed by string and holds each file's bytes; the result map pairs each key
	 * with its own AccessResult.
	 */
	AccessResult<Map<String, AccessResult<String>>> adds(Map<String, byte[]> files, String path, FileType type) throws FileAccessException;

	AccessResult<byte[]> delete(String name) throws FileAccessException;

	AccessResult<byte[]> delete(String path, String name) throws FileAccessException;

	AccessResult<byte[]> delete(String path, String name, FileType type) throws FileAccessException;

	/**
	 * Works on everything under path for the given type rather than on one named file.
	 */
	AccessResult<Map<String, AccessResult<byte[]>>> deletes(String path, FileType type) throws FileAccessException;

	AccessResult<byte[]> get(String name) throws FileAccessException;

	AccessResult<byte[]> get(String path, String name) throws FileAccessException;

	AccessResult<byte[]> get(String path, String name, FileType type) throws FileAccessException;

	AccessResult<Map<String, AccessResult<byte[]>>> gets(String path, FileType type) throws FileAccessException;

	AccessResult<String> update(byte[] file, String name) throws FileAccessException;

	AccessResult<String> update(byte[] file, String path, String name) throws FileAccessException;

	AccessResult<String> update(byte[] file, String path, String name, FileType type) throws FileAccessException;

	AccessResult<Map<String, AccessResult<String>>> updates(Map<String, byte[]> file, String path, FileType type) throws FileAccessException;

}
