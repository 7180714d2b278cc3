/*
 * Extends IOException so it passes through the feed methods' IOException throws clauses.
 */
package com.dormevio.zhiyue.android.model.exception;

import java.io.IOException;

/**
 * The server has no such clip.
 */
public class GetClipFailedException extends IOException {

	public GetClipFailedException(String message) {
		super(message);
	}
}
