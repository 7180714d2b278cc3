/*
 * Base Activity whose getActivity returns the instance itself, for callers that need one.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;

public abstract class FrameActivityBase extends Activity {

	public Activity getActivity() {
		return this;
	}
}
