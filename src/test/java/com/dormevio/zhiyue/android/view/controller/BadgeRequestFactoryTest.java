/*
 * Robolectric tests for BadgeRequestFactory. A badge broadcast with no type id reaches only the
 * refreshable registered under a null id for that type. A clear broadcast hides that refreshable's
 * cue, and its intent carries DEFAULT_TYPEID. The tests also check how message and column types
 * map to badge types, and how badge types map to their parents.
 */
package com.dormevio.zhiyue.android.view.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory.Type;
import com.dormevio.zhiyue.android.view.widget.CueView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadgeRequestFactoryTest {

	@Test
	public void broadcastWithoutTypeIdReachesTheDefaultCue() {
		ZhiyueApplication app = TestSupport.app();
		CueView cue = new CueView(app);
		CueView other = new CueView(app);
		// Two cues for Type.clip: one registered without a type id and one under "c1".
		app.addBadgeUpdateRefreshable(new CueRefresher(cue), Type.clip, null);
		app.addBadgeUpdateRefreshable(new CueRefresher(other), Type.clip, "c1");
		BadgeRequestFactory.sendBadgeUpdateIntent(app, 5, Type.clip);
		// Broadcasts are delivered on the main looper, so it is run until idle before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, cue.getVisibility());
		assertEquals("5", cue.getText().toString());
		// The cue registered under "c1" keeps its initial empty text.
		assertEquals("", other.getText().toString());

		BadgeRequestFactory.clearBadgeUpdateIntent(app, Type.clip);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, cue.getVisibility());
		// Index 1 is the clear broadcast, the second one sent; it was sent without an id and reads
		// back as DEFAULT_TYPEID.
		assertEquals(BadgeRequestFactory.DEFAULT_TYPEID,
				BadgeRequestFactory.receiveBadgeUpdateTypeId(shadowOf(app).getBroadcastIntents().get(1)));
	}

	@Test
	public void mapsTypesAndParents() {
		assertEquals(Type.chat, BadgeRequestFactory.getType(MessageCount.Type.chat));
		assertEquals(Type.comment, BadgeRequestFactory.getType(MessageCount.Type.comment));
		// A search column has no badge type, and chattask has no parent, so both give null.
		assertNull(BadgeRequestFactory.getType(ColumnType.search));
		assertEquals(Type.chat, BadgeRequestFactory.getType(ColumnType.dialog));
		assertEquals(Type.clip, BadgeRequestFactory.getType(ColumnType.normal));
		assertEquals(Type.newmsg, BadgeRequestFactory.getParentType(Type.comment));
		assertEquals(Type.newhomemsg, BadgeRequestFactory.getParentType(Type.privated));
		assertNull(BadgeRequestFactory.getParentType(Type.chattask));
	}
}
