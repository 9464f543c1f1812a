/*
 * Carries the outcome of an access: a success flag, an optional code and message, and a typed
 * result.
 */
package com.braravik.framework.common.entity;

/**
 * <p>
 * 名称：AccessResult.java
 * </p>
 * <p>
 * 描述：访问结果：是否成功、代码、信息、结果
 * </p>
 */
public class AccessResult<T> {

	private boolean success;
	private String code;
	private String info;
	private T result;

	/**
	 * Success stays false and result null; only info is set, and code stays null.
	 */
	public static <T> AccessResult<T> initFailure(String info) {
		AccessResult<T> accessResult = new AccessResult<T>();
		accessResult.setInfo(info);
		return accessResult;
	}

	/**
	 * Sets success and result, leaving info and code null.
	 */
	public static <T> AccessResult<T> initSuccess(T result) {
		AccessResult<T> accessResult = new AccessResult<T>();
		accessResult.setSuccess(true);
		accessResult.setResult(result);
		return accessResult;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

}
