/*
 * Name/value pair for one form field; the int constructor stores the decimal text, so 12 becomes
 * "12".
 */
package com.nortemex.internet;

/**
 * 一个POST表单参数
 */
public class PostParameter {

	String name;
	String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public PostParameter(String name, int value) {
		this.name = name;
		this.value = String.valueOf(value);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
