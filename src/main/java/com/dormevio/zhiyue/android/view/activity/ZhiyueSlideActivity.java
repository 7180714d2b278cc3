package com.dormevio.zhiyue.android.view.activity;

import com.dormevio.zhiyue.android.R;
import com.slidingmenu.lib.SlidingMenu;

public class ZhiyueSlideActivity extends ZhiyueActivity {

	protected SlidingMenu menu;

	/**
	 * In full-screen touch mode a swipe anywhere on the content can open the menu and so finish
	 * the activity.
	 */
	protected void initSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow_sliding);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setBehindWidthRes(R.dimen.slidingmenu_return_menu_width);
		menu.setMenu(R.layout.menu_finish);
		// opening the menu closes this activity
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				finish();
			}
		});
	}
}
