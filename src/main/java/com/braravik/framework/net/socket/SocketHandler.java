package com.braravik.framework.net.socket;

/**
 * <p>
 * 名称：SocketHandler.java
 * </p>
 * <p>
 * 描述：应用的消息处理，经 BaseSocketListener.setSocketHandler 设置
 * </p>
 */
public interface SocketHandler {

	void handleTextMessage(SocketSession session, DataMessage message);

	void handleBinaryMessage(SocketSession session, byte[] data, int offset, int length);

}
