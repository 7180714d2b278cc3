/*
 * A badge target that can be set to a count or cleared.
 */
package com.dormevio.zhiyue.android.view.controller;

public interface BadgeRefreshable {

	void set(int count);

	void clear();
}
