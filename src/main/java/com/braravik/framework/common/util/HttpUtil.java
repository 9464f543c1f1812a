/*
 * Checks whether a TCP port accepts connections. It opens a plain socket with a one-second connect
 * timeout and returns true on success or false on any IOException, and it closes the socket in
 * every case.
 */
package com.braravik.framework.common.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * <p>
 * 名称：HttpUtil.java
 * </p>
 * <p>
 * 描述：网络工具
 * </p>
 */
public class HttpUtil {

	/** 连接超时，毫秒 */
	private static final int PING_TIMEOUT = 1000;

	/** 服务端口能否连接 */
	public static boolean ping(String host, int port) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), PING_TIMEOUT);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// 关闭失败无碍
			}
		}
	}

}
