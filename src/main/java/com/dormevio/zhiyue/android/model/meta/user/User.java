/*
 * A user's id and avatar, fixed at construction; ZhiyueModel holds the signed-in one.
 */
package com.dormevio.zhiyue.android.model.meta.user;

public class User {

	private final String id;
	private final String avatar;

	public User(String id, String avatar) {
		this.id = id;
		this.avatar = avatar;
	}

	public String getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}
}
