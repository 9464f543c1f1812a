package com.braravik.framework.net.file;

/**
 * <p>
 * 名称：FileType.java
 * </p>
 * <p>
 * 描述：文件类型：图片按日期存放并返回下载地址，其余文件压缩存放
 * </p>
 */
public enum FileType {
	IMAGE, FILE
}
