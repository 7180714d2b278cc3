/*
 * Builds the chat screen for the task named in the launching intent. It needs a signed-in user
 * with an id, and hands that id, the task id, the list and the progress bar to a
 * ChattingListViewController. The send and clear buttons route to that controller, which is
 * created in onCreate and stopped in onDestroy.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

/**
 * The chat screen of one task, opened by ChattingActivityFactory.startChatting.
 */
public class ChattingActivity extends ZhiyueActivity {

	ChattingListViewController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting);
		setHeaderTitle(ChattingActivityFactory.getTitle(getIntent()));

		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
		// Without a user id there is nothing to chat as, so the screen closes before any
		// controller exists; the controller then stays null, which onDestroy checks.
		if (user == null || StringUtils.isBlank(user.getId())) {
			finish();
			return;
		}
		controller = new ChattingListViewController(user.getId(),
				ChattingActivityFactory.getTaskId(getIntent()), this,
				(ListView) findViewById(R.id.msg_list), (ProgressBar) findViewById(R.id.header_progress));

		final EditText input = (EditText) findViewById(R.id.input);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				// Blank input is ignored; the field is emptied only after a text was handed to the
				// controller.
				if (StringUtils.isNotBlank(text)) {
					controller.postText(text);
					input.setText("");
				}
			}
		});
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.clear();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (controller != null) {
			// Stopping here is what makes isChatting false once the screen is destroyed.
			controller.stopChatting();
		}
		super.onDestroy();
	}
}
