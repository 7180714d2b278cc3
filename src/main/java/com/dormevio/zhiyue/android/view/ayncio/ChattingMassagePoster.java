/*
 * Sends chat messages of three kinds. Each new message is stamped with its task and added to the
 * manager. It is then marked posting and reported through onAddFakeMessage before a background
 * task uploads its body. Text bodies are the UTF-8 bytes of the message, while pictures and voice
 * send the bytes of the file it names. On success clone copies the server's message into the same
 * object; on failure posting is cleared and the exception is reported.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Posts a chat's messages: each is added at once as posting, then updated from the server's
 * answer, or left failed (id -1, not posting).
 */
public class ChattingMassagePoster {

	public static interface Callback {
		void onPostFinished(ChattingMessage message, Exception e);

		void onAddFakeMessage(ChattingMessage fakeMessage);
	}

	final ChattingMessageManager manager;

	public ChattingMassagePoster(ChattingMessageManager manager) {
		this.manager = manager;
	}

	public void postText(String taskId, String text, Callback callback) {
		post(taskId, new ChattingMessage(text, 0, 0), callback);
	}

	/**
	 * The picture is stored, turned by rotate degrees, in the app image folder, and that copy is
	 * sent.
	 */
	public void postImage(String taskId, String path, int rotate, Callback callback) {
		// The millisecond stamp gives each stored copy its own name, under the manager's image
		// folder.
		File stored = new File(manager.getImageDir(), "chatting_" + System.currentTimeMillis() + ".jpg");
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			// For example, rotate 90 turns a 40 by 20 picture into 20 by 40; the filter flag
			// smooths the resampling.
			matrix.postRotate(rotate);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			try (FileOutputStream out = new FileOutputStream(stored)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		post(taskId, new ChattingMessage(stored.getAbsolutePath(), 1, 0), callback);
	}

	public void postAudio(String taskId, String path, int seconds, Callback callback) {
		post(taskId, new ChattingMessage(path, 2, seconds), callback);
	}

	private void post(String taskId, ChattingMessage message, Callback callback) {
		message.setTaskid(taskId);
		// Adding before posting makes the message part of the chat before any upload starts.
		manager.addMessage(message);
		post(message, callback);
	}

	/**
	 * Sends a message that the chat already holds; also how a failed one is sent again.
	 */
	public void post(final ChattingMessage message, final Callback callback) {
		message.setPosting(true);
		// Called before the upload so that the row shows as posting at once.
		callback.onAddFakeMessage(message);
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				try {
					byte[] body = message.getType() == 0
							? message.getMessage().getBytes(StandardCharsets.UTF_8)
							: Files.readAllBytes(new File(message.getMessage()).toPath());
					return manager.post(message, body);
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof ChattingMessage) {
					// clone copies the server's fields, such as id and task, into the object the
					// list already holds, which also clears posting.
					message.clone((ChattingMessage) result);
					callback.onPostFinished(message, null);
				} else {
					message.setPosting(false);
					// The callback gets no message on failure; the object itself is left with
					// posting cleared.
					callback.onPostFinished(null, (Exception) result);
				}
			}
		}.execute();
	}
}
