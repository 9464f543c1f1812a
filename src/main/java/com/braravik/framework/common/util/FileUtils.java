/*
 * Static helpers that turn Serializable objects into bytes and back with Java serialization, pack
 * one byte array into a single-entry zip archive and unpack every entry of one, and take a file
 * name's extension. The zip helpers wrap IOException in UncheckedIOException, while the
 * serialization helpers throw it checked.
 */
package com.braravik.framework.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * <p>
 * 名称：FileUtils.java
 * </p>
 * <p>
 * 描述：对象序列化、zip 压缩与解压、文件后缀
 * </p>
 */
public class FileUtils {

	/** 对象序列化为字节 */
	public static byte[] objectToBytes(Serializable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing before toByteArray flushes the object stream's buffered bytes; reading the array
		// earlier could return a truncated stream.
		out.close();
		return bytes.toByteArray();
	}

	/** 字节反序列化为对象，null 得 null（缓存中没有的键） */
	public static Object bytesToObject(byte[] bytes) throws IOException, ClassNotFoundException {
		if (bytes == null) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/** 一个文件压缩为 zip 字节 */
	public static byte[] createZipFileBytes(byte[] file, String name) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry(name));
			zip.write(file);
			zip.closeEntry();
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** 读出 zip 中每个文件的字节 */
	public static List<byte[]> readZipFile(byte[] zipBytes) {
		List<byte[]> files = new ArrayList<byte[]>();
		try {
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipBytes));
			byte[] buffer = new byte[4096];
			// Entry names are dropped: the list holds contents in archive order, and an archive
			// with no entries gives an empty list.
			while (zip.getNextEntry() != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int len;
				// read returns -1 at the end of the current entry rather than the archive, so each
				// entry's bytes land in their own buffer.
				while ((len = zip.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				files.add(out.toByteArray());
			}
			zip.close();
			return files;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** 文件后缀，含点（.png），没有则为空 */
	public static String getSuffix(String name) {
		// Uses the last dot: "a.tar.gz" gives ".gz", "readme" gives "", and "a." gives ".".
		int index = name.lastIndexOf('.');
		return index < 0 ? "" : name.substring(index);
	}

}
