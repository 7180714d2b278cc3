/*
 * Records analytics events as debug log lines tagged TAG; tests read these lines back by tag to
 * check that an event fired.
 */
package com.dormevio.zhiyue.android.utils.trace;

import com.dormevio.zhiyue.android.utils.Log;

/**
 * Stand-in for the analytics service: an event is only logged under this class's tag.
 */
public class ZhiyueEventTrace {

	public static final String TAG = "ZhiyueEventTrace";

	public static void chattingMsgPostFailed(String type) {
		Log.d(TAG, "chatting_msg_post_failed type=" + type);
	}
}
