/*
 * Exercises AliyunFileAccess through aliyun-sdk-oss against an OssStandIn server on the port taken
 * from the ossEndPoint in oss.properties. Images are stored under folder, then yyyyMM month, then
 * a UUID of their bytes, and are read and deleted by URL. FILE content is stored zipped and
 * unzipped again on FILE reads. Whole folders are added, listed and deleted.
 */
package com.braravik.framework3rd.net.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.braravik.framework.common.entity.AccessResult;
import com.braravik.framework.common.util.DateUtils;
import com.braravik.framework.common.util.FileUtils;
import com.braravik.framework.common.util.LocalResourcesUtil;
import com.braravik.framework.exception.FileAccessException;
import com.braravik.framework.net.file.FileAccess;
import com.braravik.framework.net.file.FileType;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oss.OssStandIn;

/** AliyunFileAccess through the real aliyun-sdk-oss against the OSS stand-in that oss.properties points at. */
public class AliyunFileAccessTest {

	/**
	 * Expected start of every URL the access returns here.
	 */
	private static final String HEAD = "http://127.0.0.1:18765/files/";
	private static OssStandIn oss;
	private static FileAccess access;

	@BeforeClass
	public static void start() throws Exception {
		// The server must be listening before init reads the same file.
		oss = new OssStandIn(URI.create(LocalResourcesUtil.getProperties("oss.properties").getProperty("ossEndPoint")).getPort());
		access = AliyunFileAccess.init("oss.properties");
	}

	@AfterClass
	public static void stop() {
		oss.stop();
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void anImageIsStoredUnderADatedKeyReadAndDeleted() throws Exception {
		byte[] image = bytes("not really a png");
		String url = access.add(image, "pics", "cat.png").getResult();
		// The stored name is the UUID derived from the bytes with hyphens removed, so equal bytes
		// always give the same name, with the extension taken from cat.png.
		String uuid = UUID.nameUUIDFromBytes(image).toString().replace("-", "");
		assertEquals(HEAD + "pics/" + DateUtils.toMonthText() + "/" + uuid + ".png", url);
		assertArrayEquals(image, access.get(url).getResult());
		assertArrayEquals(image, access.delete(url).getResult());
		try {
			access.get(url);
			fail("a deleted image is still there");
		} catch (FileAccessException e) {
			// Once deleted, get throws FileAccessException whose AccessResult carries the code
			// NoSuchKey.
			assertEquals("NoSuchKey", e.getAccessResult().getCode());
		}
	}

	@Test
	public void aFileIsStoredZippedAndReadBackUnzipped() throws Exception {
		byte[] text = bytes("hello, file");
		assertEquals(HEAD + "docs/a.txt", access.add(text, "docs", "a.txt", FileType.FILE).getResult());
		// An IMAGE read with a null folder returns the stored bytes as they are: a zip whose first
		// entry is the text.
		byte[] stored = access.get(null, "docs/a.txt", FileType.IMAGE).getResult();
		assertArrayEquals(text, FileUtils.readZipFile(stored).get(0));
		assertArrayEquals(text, access.get("docs", "a.txt", FileType.FILE).getResult());
		access.delete("docs", "a.txt", FileType.FILE);
	}

	@Test
	public void aFolderOfFilesIsAddedReadAndDeletedWhole() throws Exception {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		files.put("x.txt", bytes("x"));
		files.put("y.txt", bytes("yy"));
		assertEquals(2, access.adds(files, "folder", FileType.FILE).getResult().size());

		Map<String, AccessResult<byte[]>> read = access.gets("folder", FileType.FILE).getResult();
		assertEquals(2, read.size());
		// gets keys its results by folder/name.
		assertArrayEquals(bytes("x"), read.get("folder/x.txt").getResult());
		assertArrayEquals(bytes("yy"), read.get("folder/y.txt").getResult());

		assertEquals(2, access.deletes("folder", FileType.FILE).getResult().size());
		assertTrue(access.gets("folder", FileType.FILE).getResult().isEmpty());
	}

}
