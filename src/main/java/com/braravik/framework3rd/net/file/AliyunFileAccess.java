/*
 * Stores, fetches and deletes files in one Aliyun OSS bucket through a single shared instance that
 * init configures once from a properties file. Public add, delete and get methods work out an
 * object key and call accessAliyun, which dispatches on an action string to the private upload,
 * remove, download or copy helpers and converts OSS and IO errors into FileAccessException. Images
 * are stored raw under a month folder with a content-derived name; other file types are zipped on
 * upload and unzipped on download. Stored files are identified to callers as downloadHead followed
 * by the key.
 */
package com.braravik.framework3rd.net.file;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.CopyObjectResult;
import com.aliyun.oss.model.ListObjectsRequest;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.OSSObjectSummary;
import com.aliyun.oss.model.ObjectListing;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PutObjectResult;
import com.braravik.framework.common.entity.AccessResult;
import com.braravik.framework.common.util.DateUtils;
import com.braravik.framework.common.util.FileUtils;
import com.braravik.framework.common.util.LocalResourcesUtil;
import com.braravik.framework.common.util.StringUtils;
import com.braravik.framework.exception.FileAccessException;
import com.braravik.framework.net.file.FileAccess;
import com.braravik.framework.net.file.FileType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class AliyunFileAccess implements FileAccess {
	
	/**
	 * These statics are set only by init and every operation reads them, so init must run before
	 * any call or client is null.
	 */
	private static OSSClient client;
	private static String bucket;
	private static String ossEndPoint;
	private static String downloadHead;
	private static String accessId;
	private static String accessKey;
	
	private static FileAccess fileAccess = new AliyunFileAccess();
	
	private AliyunFileAccess() {
	}
	
	public static FileAccess init(String configFile) {
		// Configuration is read only on the first call; later calls return the same instance even
		// when given another file.
		if(client == null) {
			Properties config = LocalResourcesUtil.getProperties(configFile);
			ossEndPoint = config.getProperty("ossEndPoint");
			downloadHead = config.getProperty("downloadHead");
			accessId = config.getProperty("accessId");
			accessKey = config.getProperty("accessKey");
			bucket = config.getProperty("bucket");
			client = new OSSClient(ossEndPoint, accessId, accessKey);
		}
		return fileAccess;
	}
	
	public AccessResult <String> add(byte[] file, String name) throws FileAccessException {
		return add(file, null, name);
	}
	
	public AccessResult <String> addTest(byte[] file, String name) throws FileAccessException {
		return add(file, "test/", name);
	}

	public AccessResult <String> add(byte[] file, String path, String name) throws FileAccessException {
		return add(file, path, name, FileType.IMAGE);
	}
	
	/**
	 * For IMAGE the name supplies only its suffix and getImageUploadPath builds the key. Other
	 * types are zipped with the name passed alongside the bytes, and the key is path plus name
	 * with a slash added when missing, e.g. path "docs" and name "a.txt" give "docs/a.txt".
	 */
	public AccessResult <String> add(byte[] file, String path, String name, FileType type) throws FileAccessException {
		String fileName = name;
		byte[] bytes = file;
		switch (type) {
			case IMAGE:
				fileName = getImageUploadPath(path, name, file);
				break;
			default:
				bytes = FileUtils.createZipFileBytes(file, fileName);
				if(StringUtils.isNotEmpty(path)) {
					if(!path.endsWith("/")) {
						path += "/";
					}
					fileName = path + fileName;
				}
				break;
		}
		return accessAliyun(null, fileName, bytes, "upload");
	}
	
	public AccessResult <Map <String, AccessResult <String>>> adds(Map <String, byte[]> files, String path, FileType type) throws FileAccessException {
		// The result starts as a failure with info "error"; each failed file's message is appended
		// to that info, yet the result is still marked successful and holds only files whose
		// upload returned a value.
		AccessResult <Map <String, AccessResult <String>>> result = AccessResult.initFailure("error");
		Map <String, AccessResult <String>> map = new HashMap <String, AccessResult <String>>();
		Iterator <String> iterator = files.keySet().iterator();
		while (iterator.hasNext()) {
			try {
				String key = iterator.next();
				AccessResult <String> ar = add(files.get(key), path, key, type);
				if (ar.getResult() != null) {
					map.put(key, ar);
				}
			} catch (FileAccessException e) {
				result.setInfo(StringUtils.unite(result.getInfo(), ",", e.getMessage()));
			}
		}
		result.setResult(map);
		result.setSuccess(true);
		return result;
	}
	
	public AccessResult <byte[]> delete(String name) throws FileAccessException {
		return delete(null, name);
	}
	
	public AccessResult <byte[]> delete(String path, String name) throws FileAccessException {
		return delete(path, name, FileType.IMAGE);
	}

	public AccessResult <byte[]> delete(String path, String name, FileType type) throws FileAccessException {
		String fileName = name;
		switch (type) {
			case IMAGE:
				// For images the name is expected to be the address add returned, and stripping
				// downloadHead recovers the key; path is ignored. replaceFirst reads downloadHead
				// as a regular expression.
				fileName = name.replaceFirst(downloadHead, "");
				break;
			default:
				if(StringUtils.isNotEmpty(path)) {
					if(!path.endsWith("/")) {
						path += "/";
					}
					fileName = path + fileName;
				}
				break;
		}
		return accessAliyun(null, fileName, null, "remove");
	}
	
	public AccessResult <Map <String, AccessResult <byte[]>>> deletes(String path, FileType type) throws FileAccessException {
		Map <String, AccessResult <byte[]>> result = new HashMap <String, AccessResult <byte[]>>();
		// keys maps every object key under the prefix to its ETag.
		Map <String, String> keyMap = keys(path);
		Iterator <String> iterator = keyMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			AccessResult <byte[]> accessResult = delete(null, key, type);
			// An entry is kept only when the code returned by the deletion, the ETag read just
			// before removing, matches the listing's ETag.
			if (keyMap.get(key).equals(accessResult.getCode())) {
				result.put(key, accessResult);
			}
		}
		return AccessResult.initSuccess(result);
	}
	
	public AccessResult <byte[]> get(String name) throws FileAccessException {
		return get(null, name);
	}
	
	public AccessResult <byte[]> get(String path, String name) throws FileAccessException {
		return get(path, name, FileType.IMAGE);
	}

	public AccessResult <byte[]> get(String path, String name, FileType type) throws FileAccessException {
		// Unlike delete, the downloadHead prefix is stripped for every type, before any path is
		// prepended.
		String fileName = name.replaceFirst(downloadHead, "");
		AccessResult <byte[]> accessResult;
		switch (type) {
			case IMAGE:
				accessResult = accessAliyun(null, fileName, null, "download");
				break;
			default:
				if(StringUtils.isNotEmpty(path)) {
					if(!path.endsWith("/")) {
						path += "/";
					}
					fileName = path + fileName;
				}
				accessResult = accessAliyun(null, fileName, null, "download");
				List <byte[]> fileByteList = FileUtils.readZipFile(accessResult.getResult());
				// Non-images were zipped on upload, so only the first archive entry is returned,
				// or null when the archive is empty.
				byte[] fileByte = fileByteList.size() > 0 ? fileByteList.get(0) : null;
				accessResult.setResult(fileByte);
				break;
		}
		return accessResult;
	}
	
	public AccessResult <Map <String, AccessResult <byte[]>>> gets(String path, FileType type) throws FileAccessException {
		Map <String, AccessResult <byte[]>> result = new HashMap <String, AccessResult <byte[]>>();
		Map <String, String> keyMap = keys(path);
		Iterator <String> iterator = keyMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			AccessResult <byte[]> accessResult = get(null, key, type);
			if (keyMap.get(key).equals(accessResult.getCode())) {
				result.put(key, accessResult);
			}
		}
		return AccessResult.initSuccess(result);
	}
	
	public AccessResult <String> update(byte[] file, String name) throws FileAccessException {
		return null;
	}
	
	public AccessResult <String> update(byte[] file, String path, String name) throws FileAccessException {
		return null;
	}
	
	public AccessResult <String> update(byte[] file, String path, String name, FileType type) throws FileAccessException {
		return null;
	}
	
	public AccessResult <Map <String, AccessResult <String>>> updates(Map <String, byte[]> file, String path, FileType type) throws FileAccessException {
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T> AccessResult <T> accessAliyun(String oldName, String newName, byte[] file, String accessType) throws FileAccessException {
		AccessResult <?> accessResult = AccessResult.initFailure("error");
		try {
			if(accessType.equals("upload")) {
				accessResult = upload(newName, file);
			} else if(accessType.equals("remove")) {
				accessResult = remove(newName);
			} else if(accessType.equals("download")) {
				accessResult = download(newName);
			} else if(accessType.equals("copy")) {
				accessResult = copy(oldName, newName);
			}
			return (AccessResult <T>) accessResult;
		} catch (ClientException e) {
			accessResult.setCode(e.getErrorCode());
			accessResult.setInfo(e.getRequestId());
			throw new FileAccessException(e.getMessage(), e, (AccessResult <String>) accessResult);
		} catch (OSSException e) {
			accessResult.setCode(e.getErrorCode());
			accessResult.setInfo(e.getRequestId());
			throw new FileAccessException(e.getMessage(), e, (AccessResult <String>) accessResult);
		} catch (IOException e) {
			throw new FileAccessException(e.getMessage(), e, (AccessResult <String>) accessResult);
		}
	}
	
	private Map <String, String> keys(String path) {
		Map <String, String> map = new HashMap <String, String>();
		ListObjectsRequest listObjects = new ListObjectsRequest(bucket);
		listObjects.setPrefix(path);
		while (true) {
			ObjectListing ol = client.listObjects(listObjects);
			List <OSSObjectSummary> oosList = ol.getObjectSummaries();
			// Paging uses the last key of each page as the next marker; the loop ends only when a
			// page comes back empty, so listing costs one request beyond the last full page.
			if (oosList.size() <= 0) {
				break;
			}
			listObjects.setMarker(oosList.get(oosList.size() - 1).getKey());
			for (int i = 0; i < oosList.size(); i++) {
				OSSObjectSummary object = oosList.get(i);
				map.put(object.getKey(), object.getETag());
			}
		}
		return map;
	}
	
	private AccessResult <String> upload(String name, byte[] file) {
		AccessResult <String> accessResult = AccessResult.initFailure("error");
		InputStream input = new ByteArrayInputStream(file);
		ObjectMetadata meta = new ObjectMetadata();
		// 必须设置ContentLength
		meta.setContentLength(file.length);
		PutObjectResult result = client.putObject(bucket, name, input, meta);
		accessResult.setCode(result.getETag());
		// The key was used as given; the returned result prefixes downloadHead so callers get a
		// full address that get and delete strip back to the key.
		accessResult.setResult(downloadHead + name);
		accessResult.setSuccess(true);
		return accessResult;
	}
	
	private AccessResult <byte[]> remove(String name) throws IOException {
		// The object is downloaded before it is deleted so its bytes and ETag can be returned; if
		// it does not exist, getObject throws and nothing is deleted.
		AccessResult <byte[]> ar = download(name);
		client.deleteObject(bucket, name);
		return ar;
	}
	
	private AccessResult <byte[]> download(String name) throws IOException {
		AccessResult <byte[]> accessResult = AccessResult.initFailure("error");
		OSSObject object = client.getObject(bucket, name);
		InputStream input = object.getObjectContent();
		// read the whole stream; available() only reports what is already buffered
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			input.close();
		}
		// The ETag becomes the result code, which deletes and gets compare with listed ETags.
		accessResult.setCode(object.getObjectMetadata().getETag());
		accessResult.setResult(out.toByteArray());
		accessResult.setSuccess(true);
		return accessResult;
	}
	
	private AccessResult <String> copy(String oldName, String newName) {
		AccessResult <String> accessResult = AccessResult.initFailure("error");
		// Both names may be given as full addresses or as bare keys; the copy stays within the
		// configured bucket and the info holds the copy's last-modified time.
		String oldKey = oldName.replaceFirst(downloadHead, "");
		String newKey = newName.replaceFirst(downloadHead, "");
		CopyObjectResult result = client.copyObject(bucket, oldKey, bucket, newKey);
		accessResult.setCode(result.getETag());
		accessResult.setResult(downloadHead + newKey);
		accessResult.setInfo(DateUtils.formatDate(result.getLastModified(), "yyyy-MM-dd HH:mm:ss"));
		accessResult.setSuccess(true);
		return accessResult;
	}
	
	/**
	 * Builds path, a slash if missing, the month text, a slash, then a name-based UUID of the
	 * bytes with dashes removed, then the suffix FileUtils.getSuffix gives for name. Identical
	 * bytes yield the same UUID, so uploading the same image twice in one month writes to the same
	 * key.
	 */
	private String getImageUploadPath(String path, String name, byte[] file) {
		StringBuilder sb = new StringBuilder();
		if(StringUtils.isNotEmpty(path)) {
			sb.append(path);
			if(!path.endsWith("/")) {
				sb.append("/");
			}
		}
		sb.append(DateUtils.toMonthText());
		sb.append("/");
		sb.append(UUID.nameUUIDFromBytes(file).toString().replaceAll("-", ""));
		sb.append(FileUtils.getSuffix(name));
		return sb.toString();
	}
}
