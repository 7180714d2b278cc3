/*
 * Runs a one-shot background query of a user's chatting tasks. onPreExecute fires onBeginLoad,
 * doInBackground asks that user's chatting message manager for its tasks, and onPostExecute passes
 * the list and any exception to the callback. setCallback returns the loader for chaining and must
 * be called before execute, since onPreExecute reads the callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.List;

public class ChattingTaskLoader extends AsyncTask<Void, Void, ChattingTaskLoader.Result> {
	
	public class Result {
		Exception e;
		List<ChattingTask> tasks;
	}
	
	public static interface Callback {
		void onBeginLoad();
		void handle (List<ChattingTask> tasks, Exception e);
	}
	
	final ZhiyueModel zhiyueModel;
	final String userId;
	Callback callback;

	public ChattingTaskLoader (ZhiyueModel zhiyueModel, String userId) {
		this.zhiyueModel = zhiyueModel;
		this.userId = userId;
	}
	
	public ChattingTaskLoader setCallback (Callback callback) {
		this.callback = callback;
		return this;
	}
	
	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		// Any exception is caught: tasks stays null and e carries the cause to handle.
		try {
			result.tasks = zhiyueModel.getChattingMessageManagers().getManagers(userId).queryChattingTask();
		} catch (Exception e) {
			result.e = e;
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null)
			callback.onBeginLoad();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null)
			callback.handle(result.tasks, result.e);
	}
}
