/*
 * Holds one mutable text message; toString returns the text itself, which is null after the
 * no-argument constructor.
 */
package com.braravik.framework.net.socket;

/**
 * <p>
 * 名称：DataMessage.java
 * </p>
 * <p>
 * 描述：一条文本消息；toString 即文本，作为对象发出时到达的也是这段文本
 * </p>
 */
public class DataMessage {

	private String text;

	public DataMessage() {
	}

	public DataMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

}
