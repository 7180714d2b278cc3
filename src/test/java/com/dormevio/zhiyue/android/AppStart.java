/*
 * Launches the package's launcher activity under Robolectric, with the API server running and user
 * u1 signed in. It waits for the task list to fill, then prints the header and one line per row.
 * The server is always stopped afterwards, so its port is free again.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the launcher activity under Robolectric, the host here, against the API server
 * stand-in with user u1 signed in, and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ApiServer server = TestSupport.startServer();
		try {
			ZhiyueApplication app = TestSupport.signIn();
			// The launcher's class name comes from the package's launch intent, so the class is
			// loaded by name; setup drives it to a resumed, visible state.
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity activity = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher)
					.setup().get();
			final ListView list = (ListView) activity.findViewById(R.id.task_list);
			// The adapter is set only once the first load has come back, so this wait stands for
			// "loaded".
			TestSupport.waitUntil(() -> list.getAdapter() != null);
			System.out.println("== " + activity.getClass().getSimpleName() + ": header \""
					+ ((TextView) activity.findViewById(R.id.header_title)).getText() + "\"");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// A null convertView makes the adapter build each row afresh for printing.
				View row = list.getAdapter().getView(i, null, list);
				System.out.println(text(row, R.id.name) + " | " + text(row, R.id.text) + " | "
						+ text(row, R.id.time) + " | dot "
						+ (row.findViewById(R.id.cue_round).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
			}
		} finally {
			server.stop();
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
