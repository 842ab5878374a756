package com.zensadex.starter.common.exception;

/**
 * 幂等操作异常.
 */
public class IdemException extends Exception {

	/** 异常信息. */
	private String message;

	/** 异常的 URI. */
	private String uri;

	/**
	 * 构造方法.
	 *
	 * @param msg 错误信息
	 * @param uri 请求地址
	 */
	public IdemException(final String msg, final String uri) {
		super(msg);
		this.message = msg;
		this.uri = uri;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	/**
	 * Returns the request address given at construction as is, so it can be null.
	 */
	public String getUri() {
		return this.uri;
	}

}
