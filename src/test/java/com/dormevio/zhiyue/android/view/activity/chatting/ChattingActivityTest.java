/*
 * Drives the chat screen end to end under Robolectric against the API server, signed in as u1 on
 * task t1. It covers the first load from the server and the saved file, a failed load, posting
 * text, pictures and voice, resending a failed post, replies arriving by polling, and clearing.
 * Background results surface only when the main looper is idled, which waitUntil does, so every
 * check of async state goes through it.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import static com.dormevio.zhiyue.android.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.stub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {

	ApiServer server;
	ZhiyueApplication app;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server, started before sign-in; tearDown stops whichever server
		// is current, including one restarted mid-test.
		server = TestSupport.startServer();
		app = TestSupport.signIn();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ActivityController<ChattingActivity> open() {
		// Goes through the real factory with the application context, then takes the recorded
		// intent, so the activity sees the same extras and flags.
		ChattingActivityFactory.startChatting(app, "客服小知", "t1");
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(ChattingActivity.class, intent).setup();
	}

	private ChattingActivity openLoaded() throws Exception {
		ChattingActivity activity = open().get();
		// The seeded conversation has two messages, so a count of 2 means the first load finished.
		waitUntil(() -> list(activity).getCount() == 2);
		return activity;
	}

	private static ListView list(ChattingActivity activity) {
		return (ListView) activity.findViewById(R.id.msg_list);
	}

	private static ChattingMessage last(ChattingActivity activity) {
		return (ChattingMessage) list(activity).getAdapter().getItem(list(activity).getCount() - 1);
	}

	private static View lastRow(ChattingActivity activity) {
		// getView with no convertView builds a fresh row that reflects the message's current
		// state.
		return list(activity).getAdapter().getView(list(activity).getCount() - 1, null, list(activity));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void send(ChattingActivity activity, String text) {
		((EditText) activity.findViewById(R.id.input)).setText(text);
		activity.findViewById(R.id.btn_send).performClick();
	}

	/**
	 * Posts text to the server's reply endpoint as an incoming message for u1 on t1; any answer
	 * other than 200 fails the test.
	 */
	private void reply(String text) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(
				app.getString(R.string.api_url) + "chatting/reply?user=u1&task=t1").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, conn.getResponseCode());
	}

	private File savedFile() {
		// There is one saved file per user and task, in the app data folder.
		return new File(app.getSystemManager().getAppDataDir(), "chatting_u1_t1.json");
	}

	@Test
	public void showsTheConversationSavedAndFromMemory() throws Exception {
		ActivityController<ChattingActivity> controller = open();
		ChattingActivity activity = controller.get();
		assertEquals("客服小知", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
		waitUntil(() -> list(activity).getCount() == 2);
		// The header's progress bar is hidden again after the load.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.header_progress).getVisibility());
		assertEquals("欢迎使用", text(lastRow(activity), R.id.text));
		// The next cursor stored for u1 is 2 after the two seeded messages.
		assertEquals("2", app.getMpListNext("u1"));
		waitUntil(() -> savedFile().exists());
		controller.destroy();

		// Opened again without waiting, the list already has both messages, so they are kept in
		// memory across screens.
		assertEquals(2, list(open().get()).getCount());

		// a new run: memory empty, the saved messages first, then the newer ones
		app.onCreate();
		TestSupport.signIn();
		// The reply is made before reopening, so it can arrive only through the load that follows
		// the saved messages.
		reply("还在吗");
		ChattingActivity reopened = open().get();
		waitUntil(() -> list(reopened).getCount() == 3);
		assertEquals("还在吗", last(reopened).getMessage());
		assertEquals(1, last(reopened).getDir());
		// The cursor moves on to 3 with the one new message.
		assertEquals("3", app.getMpListNext("u1"));
	}

	@Test
	public void failedLoadNotices() throws Exception {
		// Stopping the server first makes the first load fail.
		server.stop();
		ChattingActivity activity = open().get();
		waitUntil(() -> activity.findViewById(R.id.header_progress).getVisibility() == View.INVISIBLE);
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postsTextShownPostingThenSent() throws Exception {
		ChattingActivity activity = openLoaded();
		// Blank input adds nothing.
		send(activity, "  ");
		assertEquals(2, list(activity).getCount());
		send(activity, "hello");
		// The message appears in posting state before the server answers.
		assertEquals(3, list(activity).getCount());
		assertEquals("发送中", text(lastRow(activity), R.id.state));
		assertEquals("", ((EditText) activity.findViewById(R.id.input)).getText().toString());
		waitUntil(() -> !last(activity).isPosting());
		// The server gives it id 3, after the two seeded messages.
		assertEquals(3, last(activity).getId());
		assertEquals("hello", last(activity).getMessage());
		assertEquals(View.GONE, lastRow(activity).findViewById(R.id.state).getVisibility());
	}

	@Test
	public void failedPostIsShownTracedAndSentAgain() throws Exception {
		ChattingActivity activity = openLoaded();
		// With the server stopped after loading, the next post fails.
		server.stop();
		send(activity, "bye");
		waitUntil(() -> !last(activity).isPosting());
		assertEquals("消息发送失败", ShadowToast.getTextOfLatestToast());
		// A failed post also writes a trace line under ZhiyueEventTrace's tag.
		assertFalse(ShadowLog.getLogsForTag(ZhiyueEventTrace.TAG).isEmpty());
		assertEquals(-1, last(activity).getId());
		View row = lastRow(activity);
		assertEquals("发送失败", text(row, R.id.state));

		// Restarting on the same port lets the resend succeed; tearDown then stops this new
		// server.
		server = TestSupport.startServer();
		row.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> last(activity).getId() > 0);
		assertEquals("bye", last(activity).getMessage());
		// Resending reuses the failed row's message, so the count stays at three.
		assertEquals(3, list(activity).getCount());
	}

	@Test
	public void postsPictureTurnedAndVoiceWithSeconds() throws Exception {
		ChattingActivity activity = openLoaded();
		File picture = new File(app.getCacheDir(), "wide.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.controller.postImage(picture.getAbsolutePath(), 90);
		// Right after postImage, before the upload finishes, the message names the local stored
		// copy.
		File stored = new File(last(activity).getMessage());
		assertEquals(app.getSystemManager().getAppImageDir(), stored.getParentFile());
		// Turned by 90 degrees, the 40 by 20 picture is 40 high.
		assertEquals(40, BitmapFactory.decodeFile(stored.getPath()).getHeight());
		// The bytes are read now because after a successful post the message holds the server's
		// URL instead of the local path.
		byte[] storedBytes = Files.readAllBytes(stored.toPath());
		waitUntil(() -> last(activity).getId() > 0);
		try (InputStream in = new URL(last(activity).getMessage()).openStream()) {
			// The server serves back exactly the bytes that were uploaded.
			assertArrayEquals(storedBytes, in.readAllBytes());
		}
		assertEquals(View.VISIBLE, lastRow(activity).findViewById(R.id.picture).getVisibility());

		File voice = new File(app.getCacheDir(), "voice.amr");
		Files.write(voice.toPath(), new byte[] { 1, 2, 3 });
		activity.controller.postAudio(voice.getAbsolutePath(), 3);
		waitUntil(() -> last(activity).getId() > 0);
		assertEquals(3, last(activity).getSecond());
		// The voice row reads the voice label, a space, the seconds and a double quote.
		assertEquals("语言 3\"", text(lastRow(activity), R.id.text));
	}

	@Test
	public void repliesArriveAfterAPostUntilStopped() throws Exception {
		ActivityController<ChattingActivity> controller = open();
		ChattingActivity activity = controller.get();
		waitUntil(() -> list(activity).getCount() == 2);
		// Loading alone does not start polling; a post does.
		assertFalse(activity.controller.isChatting());
		send(activity, "hello");
		waitUntil(() -> activity.controller.isChatting());
		reply("收到");
		// There are four rows: the two seeded messages, the sent text and the polled reply.
		waitUntil(() -> list(activity).getCount() == 4);
		assertEquals("收到", last(activity).getMessage());
		// The first broadcast is the chat badge update, and it carries a count of 0.
		Intent badge = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(BadgeRequestFactory.getReceiverAction(BadgeRequestFactory.Type.chat), badge.getAction());
		assertEquals(0, BadgeRequestFactory.receiveBadgeUpdateCount(badge));
		controller.destroy();
		// Destroying the screen stops polling.
		assertFalse(activity.controller.isChatting());
	}

	@Test
	public void clearAsksThenEmptiesListAndSaved() throws Exception {
		ChattingActivity activity = openLoaded();
		activity.findViewById(R.id.btn_clear).performClick();
		// Cancel leaves the list as it was.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(2, list(activity).getCount());
		activity.findViewById(R.id.btn_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list(activity).getCount() == 0);
		waitUntil(() -> savedFile().exists());
		// The saved file is rewritten with an empty message list.
		assertTrue(ZhiyueApi.MAPPER.readValue(savedFile(), MpMessageListBvo.class).getMessages().isEmpty());
	}
}
