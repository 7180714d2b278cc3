/*
 * Gives subclass activities helpers that fill a shared header (title, title image, left and right
 * buttons) and a four-button footer from resource ids. Every helper finds its views by fixed ids
 * in the current layout, so it must run after the content view is set; an absent view is skipped
 * without error. Variants ending in SP treat a button as a text Button styled by a text appearance
 * instead of an ImageButton with an image. The nested interfaces declare the click handlers for
 * each header and footer shape.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.ThemeUtils;

public abstract class FrameActivity extends FrameActivityBase {

	static final String TAG = "FrameActivity";

	protected ImageButton vHeaderBtn1;
	protected Button vHeaderBtn2;
	protected Button vHeaderBtn3;
	protected TextView vHeaderTitle;
	protected ImageView vHeaderTitleImg;

	protected ImageButton vFooterBtn1;
	protected ImageButton vFooterBtn2;
	protected ImageButton vFooterBtn3;
	protected ImageButton vFooterBtn4;

	public interface FrameHeader1btn {
		public void btnActionHeaderLeft(View v);
	}

	public interface FrameHeader2btn extends FrameHeader1btn {
		public void btnActionHeaderRight0(View v);
	}

	public interface FrameHeader3btn extends FrameHeader1btn {
		public void btnActionHeaderRight0(View v);

		public void btnActionHeaderRight1(View v);
	}

	public interface FrameFooter {
		public void btnActionFooter0(View v);

		public void btnActionFooter1(View v);

		public void btnActionFooter2(View v);

		public void btnActionFooter3(View v);
	}

	protected void initHeader(int resId_header_title) {
		setHeaderTitle(resId_header_title);
	}

	/**
	 * The layout's btn_header_left must be an ImageButton here and a Button in the SP variants, or
	 * the cast throws ClassCastException.
	 */
	protected void initHeader1Btn(int resId_header_title, int resId_left) {
		setHeaderTitle(resId_header_title);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_left), resId_left);
	}

	protected void initHeader1BtnSP(int resId_header_title, int resId_left, int stringId_left) {
		setHeaderTitle(resId_header_title);
		setButtonSrc((Button) findViewById(R.id.btn_header_left), resId_left, stringId_left);
	}

	protected void initHeader2Btn(int resId_header_title, int resId_left, int resId_right) {
		setHeaderTitle(resId_header_title);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_left), resId_left);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_0), resId_right);
	}

	protected void initHeader2BtnSP(int resId_header_title, int resId_left, int resId_right, int stringId_right) {
		setHeaderTitle(resId_header_title);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_left), resId_left);
		setButtonSrc((Button) findViewById(R.id.btn_header_right_0), resId_right, stringId_right);
	}

	protected void initHeader2BtnSP2(int resId_header_title, int resId_left, int stringId_left, int resId_right,
			int stringId_right) {
		setHeaderTitle(resId_header_title);
		setButtonSrc((Button) findViewById(R.id.btn_header_left), resId_left, stringId_left);
		setButtonSrc((Button) findViewById(R.id.btn_header_right_0), resId_right, stringId_right);
	}

	/**
	 * Nothing is set unless the layout has header_title_img; a found view is cached in
	 * vHeaderTitleImg, which setHeaderTitleImg depends on.
	 */
	protected void initHeader3Btn(String headTitle, int resId_left, int resId_right_0, int resId_right_1) {
		vHeaderTitleImg = (ImageView) findViewById(R.id.header_title_img);
		if (vHeaderTitleImg != null) {
			setHeaderTitle(headTitle);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_left), resId_left);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_0), resId_right_0);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_1), resId_right_1);
		}
	}

	protected void initHeader3BtnSP(int resId_header_title, int resId_left, int stringId_left, int resId_right_0,
			int resId_right_1) {
		vHeaderTitleImg = (ImageView) findViewById(R.id.header_title_img);
		if (vHeaderTitleImg != null) {
			setHeaderTitle(resId_header_title);
			setButtonSrc((Button) findViewById(R.id.btn_header_left), resId_left, stringId_left);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_0), resId_right_0);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_1), resId_right_1);
		}
	}

	protected void initFooter(int resId_0, int resId_1, int resId_2, int resId_3) {
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_footer_0), resId_0);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_footer_1), resId_1);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_footer_2), resId_2);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_footer_3), resId_3);
	}

	/**
	 * A zero id shows the char_null string instead, so an existing title view is always rewritten.
	 */
	protected void setHeaderTitle(int resId_header_title) {
		vHeaderTitle = (TextView) findViewById(R.id.header_title);
		if (vHeaderTitle != null) {
			if (resId_header_title != 0) {
				vHeaderTitle.setText(resId_header_title);
			} else {
				vHeaderTitle.setText(R.string.char_null);
			}
		}
	}

	protected void setHeaderTitle(String title) {
		vHeaderTitle = (TextView) findViewById(R.id.header_title);
		if (vHeaderTitle != null) {
			// A null or empty title falls back to char_null, just as a zero id does.
			if (title != null && title.length() > 0) {
				vHeaderTitle.setText(title);
			} else {
				vHeaderTitle.setText(R.string.char_null);
			}
		}
	}

	/**
	 * Does nothing unless initHeader3Btn or initHeader3BtnSP has already found and cached the
	 * title image view.
	 */
	protected void setHeaderTitleImg(int resId) {
		if (resId != 0 && vHeaderTitleImg != null) {
			vHeaderTitleImg.setImageResource(resId);
		}
	}

	/**
	 * Only positive ids are applied, and each goes through ThemeUtils.themingResInFrame before
	 * being set as the image; 0 leaves the button's current image.
	 */
	protected void setImageButtonSrc(ImageButton btn, int resId) {
		if (resId > 0 && btn != null) {
			btn.setImageResource(ThemeUtils.themingResInFrame(this, resId));
		}
	}

	/**
	 * resId is used as a text appearance style and also goes through ThemeUtils.themingResInFrame;
	 * a zero style id or string id leaves that part unchanged, so either can be set alone.
	 */
	protected void setButtonSrc(Button btn, int resId, int stringId) {
		if (btn != null) {
			if (resId != 0) {
				btn.setTextAppearance(this, ThemeUtils.themingResInFrame(this, resId));
			}
			if (stringId != 0) {
				btn.setText(stringId);
			}
		}
	}

}
