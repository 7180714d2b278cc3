/*
 * Shows a confirm dialog for one message; OK sends that same message object again through the
 * poster with the stored callback, and Cancel just closes the dialog.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMassagePoster;

/**
 * Offers to send a failed message of ours again.
 */
public class MessageDialog {

	final Context context;
	final ChattingMassagePoster poster;
	final ChattingMassagePoster.Callback callback;

	public MessageDialog(Context context, ChattingMassagePoster poster, ChattingMassagePoster.Callback callback) {
		this.context = context;
		this.poster = poster;
		this.callback = callback;
	}

	public void show(final ChattingMessage message) {
		new AlertDialog.Builder(context).setTitle("重新发送")
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reposting the existing object means the row it belongs to updates in
						// place, and the manager gains no new entry.
						poster.post(message, callback);
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}
}
