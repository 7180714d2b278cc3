/*
 * Runs the header and footer helpers that ZhiyueActivity inherits against a bare layout holding
 * only the view ids they look up. It checks titles, button texts and drawables, that a null title
 * or id 0 leaves the title empty, and that calls for views the layout lacks still run.
 */
package com.dormevio.zhiyue.android.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

	public static class HeaderActivity extends ZhiyueActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout layout = new LinearLayout(this);
			add(layout, new TextView(this), R.id.header_title);
			add(layout, new ImageButton(this), R.id.btn_header_left);
			add(layout, new Button(this), R.id.btn_header_right_0);
			add(layout, new ImageButton(this), R.id.btn_footer_0);
			setContentView(layout);
		}

		private static void add(LinearLayout layout, android.view.View view, int id) {
			view.setId(id);
			layout.addView(view);
		}
	}

	@Test
	public void headerAndFooterHelpers() {
		HeaderActivity activity = Robolectric.buildActivity(HeaderActivity.class).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.header_title);
		// The title and the right button take their text from the string resources, and the left
		// button takes the drawable.
		activity.initHeader2BtnSP(R.string.btn_send, R.drawable.ic_launcher, 0, R.string.btn_ok);
		assertEquals("发送", title.getText().toString());
		assertNotNull(((ImageButton) activity.findViewById(R.id.btn_header_left)).getDrawable());
		assertEquals("确定", ((Button) activity.findViewById(R.id.btn_header_right_0)).getText().toString());
		// A null title and a resource id of 0 both leave the title empty.
		activity.setHeaderTitle((String) null);
		assertEquals("", title.getText().toString());
		activity.setHeaderTitle("标题");
		activity.setHeaderTitle(0);
		assertEquals("", title.getText().toString());

		// After initHeader3Btn the title text is still expected to be empty, and no title image
		// view exists.
		activity.initHeader3Btn("三", R.drawable.ic_launcher, 0, 0);
		assertEquals("", title.getText().toString());
		assertNull(activity.vHeaderTitleImg);
		// The test requires that setting a title image with no such view, and footers with 0 ids,
		// run without throwing.
		activity.setHeaderTitleImg(R.drawable.ic_launcher);
		activity.initFooter(R.drawable.ic_launcher, 0, 0, 0);
		activity.initFooter(0, 0, 0, 0);
		// A 0 drawable leaves the footer image set by the call before.
		assertNotNull(((ImageView) activity.findViewById(R.id.btn_footer_0)).getDrawable());
	}
}
