/*
 * Count badge view: show writes the number and makes the view visible, and hide uses GONE, so the
 * view then takes no layout space.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A count cue: shows the number, or nothing when hidden.
 */
public class CueView extends TextView {

	public CueView(Context context) {
		super(context);
	}

	public CueView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show(int count) {
		setText(String.valueOf(count));
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
