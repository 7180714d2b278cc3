/*
 * Declares only the DataType enum of three feed kinds; it has no methods.
 */
package com.dormevio.zhiyue.android.view.activity.main;

public interface IReLoadableMainActivity {

	public enum DataType {
		USER_FEED, MYLIKE_FEED, CLIP_FEED
	}
}
