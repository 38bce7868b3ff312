/*
 * Checked exception that holds only a message; the bean parsers wrap JSON errors in it.
 */
package com.nortemex;

/**
 * 业务异常：网络请求或数据解析失败时抛出
 */
public class SystemException extends Exception{

	private static final long serialVersionUID = 1L;

	public SystemException(String message) {
		super(message);
	}

}
