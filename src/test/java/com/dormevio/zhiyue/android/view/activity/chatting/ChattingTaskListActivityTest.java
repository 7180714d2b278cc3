/*
 * Robolectric tests that drive ChattingTaskListActivity against a local ApiServer started fresh
 * for each test. A signed-in user's tasks are fetched and drawn with name, text, image and an
 * unread dot, and a later opening reuses them from memory. Without a user the activity closes at
 * once, and a failed load shows a toast and sets no adapter. The back button and a rightward swipe
 * both finish it. Badge broadcasts toggle the row dots, and tapping a row starts ChattingActivity.
 * Every test relies on setUp starting the server before signIn and open.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import static com.dormevio.zhiyue.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChattingTaskListActivityTest {

	/**
	 * A new server for each test, so changes one test makes to the seeded data never reach
	 * another.
	 */
	ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * setup() runs the whole lifecycle up to resume, so views can be looked up at once; every call
	 * makes a new activity instance.
	 */
	private ChattingTaskListActivity open() {
		return Robolectric.buildActivity(ChattingTaskListActivity.class).setup().get();
	}

	/**
	 * The adapter is set only after the asynchronous load succeeds, so the list is polled until it
	 * has one.
	 */
	private ListView loadedList(ChattingTaskListActivity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.task_list);
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * No convertView is passed, so every call builds a new row from the adapter's current data.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void showsTheUsersTasksFromTheServerThenFromMemory() throws Exception {
		TestSupport.signIn();
		ChattingTaskListActivity activity = open();
		ListView list = loadedList(activity);
		// The progress header is hidden once loading ends, and this user's seeded list has two
		// tasks.
		assertEquals(View.GONE, activity.findViewById(R.id.header_progress).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("客服小知", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("欢迎使用", ((TextView) first.findViewById(R.id.text)).getText().toString());
		assertNotNull(((ImageView) first.findViewById(R.id.img)).getDrawable());
		assertEquals(View.VISIBLE, first.findViewById(R.id.cue_round).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.cue_round).getVisibility());

		// With the server stopped, a second activity still shows both tasks without any waiting,
		// so the list comes from memory and is set synchronously during setup.
		server.stop();
		assertEquals(2, ((ListView) open().findViewById(R.id.task_list)).getAdapter().getCount());
	}

	@Test
	public void closesAtOnceWithoutUser() {
		// No signIn, so there is no user and the activity finishes inside setup.
		assertTrue(open().isFinishing());
	}

	@Test
	public void failedLoadNotices() throws Exception {
		// The server is down before the activity opens, so the first load fails; hiding the
		// progress header marks the end of the attempt.
		server.stop();
		TestSupport.signIn();
		final ChattingTaskListActivity activity = open();
		waitUntil(() -> activity.findViewById(R.id.header_progress).getVisibility() == View.GONE);
		assertEquals("加载任务失败", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ((ListView) activity.findViewById(R.id.task_list)).getAdapter());
	}

	@Test
	public void backButtonAndSwipeClose() throws Exception {
		TestSupport.signIn();
		ChattingTaskListActivity activity = open();
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());

		// A new activity, because the first one is already finishing.
		activity = open();
		View root = activity.getWindow().getDecorView();
		// Down at x=10, then eight moves from x=40 to x=250 in steps of 30 at a fixed y of 200, so
		// the gesture is purely horizontal.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		for (int x = 40; x <= 250; x += 30) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		// Moving alone does not close; the decision comes only with the release.
		assertFalse(activity.isFinishing());
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 250, 200, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rowDotFollowsBadgeBroadcastsAndTapOpensTheChat() throws Exception {
		TestSupport.signIn();
		ChattingTaskListActivity activity = open();
		ListView list = loadedList(activity);
		View first = row(list, 0);
		View second = row(list, 1);
		// Broadcasts arrive asynchronously, hence the wait; the rows fetched earlier are updated
		// in place.
		BadgeRequestFactory.showBadgeUpdateIntent(activity, BadgeRequestFactory.Type.chattask, "t2");
		BadgeRequestFactory.clearBadgeUpdateIntent(activity, BadgeRequestFactory.Type.chattask, "t1");
		waitUntil(() -> second.findViewById(R.id.cue_round).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, first.findViewById(R.id.cue_round).getVisibility());

		// A row rebuilt from the adapter still shows the dot, so the clear broadcast only hid it
		// on the view already shown; the tap is what clears it in the data, as the last assertion
		// checks.
		View tapped = row(list, 0);
		assertEquals(View.VISIBLE, tapped.findViewById(R.id.cue_round).getVisibility());
		tapped.performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen's title is the task's name shown in the row.
		assertEquals("客服小知", ChattingActivityFactory.getTitle(chat));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.cue_round).getVisibility());
	}
}
