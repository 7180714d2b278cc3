/*
 * Raised before any request when the device has no connected network.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class NetworkUnusableException extends Exception {

	public NetworkUnusableException(String message, Throwable cause) {
		super(message, cause);
	}
}
