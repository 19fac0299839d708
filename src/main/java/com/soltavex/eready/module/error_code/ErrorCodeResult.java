/*
 * Gson-mapped error reply with a result status, an error_message text and an untyped data payload;
 * there are no setters, so values come only from deserialization.
 */
package com.soltavex.eready.module.error_code;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorCodeResult implements Serializable {
	@SerializedName("result")
	private String result;
	@SerializedName("error_message")
	private String errorMessage;
	/**
	 * Gson fills an Object field with its own maps, lists, strings, numbers or booleans.
	 */
	@SerializedName("data")
	private Object data;

	public String getResult() {
		return result;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Object getData() {
		return data;
	}

}
