/*
 * Raised when the server's answer cannot be parsed into the expected type.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class DataParserException extends Exception {

	public DataParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
