/*
 * Holds only the Type enum, which lists message, comment, chat, contrib and clip.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

public class MessageCount {

	public enum Type {
		message, comment, chat, contrib, clip
	}
}
