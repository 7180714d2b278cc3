/*
 * Keeps the chat screen's intent extra keys in one place: startChatting writes the title and task
 * id, and ChattingActivity reads them back with getTitle and getTaskId.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ChattingActivityFactory {

	private static final String TITLE = "title";
	private static final String TASK_ID = "taskId";

	public static String getTitle(Intent intent) {
		return intent.getStringExtra(TITLE);
	}

	public static String getTaskId(Intent intent) {
		return intent.getStringExtra(TASK_ID);
	}

	public static void startChatting(Context context, String title, String taskId) {
		Intent intent = new Intent(context, ChattingActivity.class);
		intent.putExtra(TITLE, title);
		intent.putExtra(TASK_ID, taskId);
		// Starting an activity from a non-Activity context, such as the Application, needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
