/*
 * Drives a CueView as a badge: a positive count shows that number, while zero, a negative count or
 * clear hides the view.
 */
package com.dormevio.zhiyue.android.view.controller;

import com.dormevio.zhiyue.android.view.widget.CueView;

public class CueRefresher implements BadgeRefreshable {
	
	private CueView cueView;

	public CueRefresher(CueView cueView) {
		this.cueView = cueView;
	}

	@Override
	public void set(int count) {
		if (count > 0) {
			cueView.show(count);
		} else {
			cueView.hide();
		}
	}

	@Override
	public void clear() {
		cueView.hide();
	}
}
