/*
 * Checks model rules without any screen: which clips a filtered ClipMetaList keeps and how lists
 * compare, clip equality regardless of tag order, and ChattingMessage conversion to and from
 * server objects plus clone.
 */
package com.dormevio.zhiyue.android.model.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class MetaTest {

	/**
	 * The type is stored as the enum ordinal, and no tag ids gives null tags rather than an empty
	 * list.
	 */
	private static ClipMeta clip(String id, ClipMeta.ColumnType type, String... tagIds) {
		ClipMeta clip = new ClipMeta(id, "name" + id, null);
		clip.setType(type.ordinal());
		ClipMeta.Tag[] tags = new ClipMeta.Tag[tagIds.length];
		for (int i = 0; i < tagIds.length; i++) {
			tags[i] = new ClipMeta.Tag();
			tags[i].setId(tagIds[i]);
		}
		clip.setTags(tagIds.length == 0 ? null : Arrays.asList(tags));
		return clip;
	}

	@Test
	public void clipListFiltersTitlesAndComparesWithoutOrder() {
		ClipMetaList simple = new ClipMetaList(Arrays.asList(clip("1", ClipMeta.ColumnType.normal),
				clip("2", ClipMeta.ColumnType.search), clip("3", ClipMeta.ColumnType.dialog),
				clip("4", ClipMeta.ColumnType.cover), clip("5", ClipMeta.ColumnType.dialog)), true);
		// Of the five clips the filtered list keeps three: normal 1 and dialogs 3 and 5, while the
		// search and cover clips are dropped.
		assertEquals(3, simple.size());
		// The chat title is name5, taken from dialog clip 5 rather than 3.
		assertEquals("name5", simple.getChattingTitle());
		assertEquals("3", simple.getClip(3).getId());
		assertNull(simple.getClip(2));
		ClipMetaList reversed = new ClipMetaList(Arrays.asList(clip("5", ClipMeta.ColumnType.dialog),
				clip("3", ClipMeta.ColumnType.dialog), clip("1", ClipMeta.ColumnType.normal)), false);
		// These lists are equal despite a different order and an unfiltered build, so equality
		// compares contents regardless of order.
		assertTrue(simple.equals(reversed));
		assertNull(new ClipMetaList(Collections.<ClipMeta> emptyList(), false).getChattingTitle());
		assertEquals(ClipMeta.ColumnType.privated, clip("6", ClipMeta.ColumnType.privated).getColumnType());
	}

	@Test
	public void clipsAreEqualWithTheSameTagsInAnyOrder() {
		// The same id, type and tags in swapped order compare equal; different tags, or tags
		// against none, do not.
		assertEquals(clip("1", ClipMeta.ColumnType.feed, "a", "b"), clip("1", ClipMeta.ColumnType.feed, "b", "a"));
		assertFalse(clip("1", ClipMeta.ColumnType.feed, "a").equals(clip("1", ClipMeta.ColumnType.feed, "b")));
		assertFalse(clip("1", ClipMeta.ColumnType.feed).equals(clip("1", ClipMeta.ColumnType.feed, "a")));
	}

	@Test
	public void chattingMessageFromServerObjectAndBack() {
		MpMessageBvo inner = new MpMessageBvo();
		inner.setId(7);
		inner.setMessage("图");
		MpMessageListBvo nested = new MpMessageListBvo();
		nested.setMessages(Arrays.asList(inner));
		MpMessageBvo bvo = new MpMessageBvo();
		bvo.setId(8);
		bvo.setType(2);
		bvo.setSecond(4);
		bvo.setTaskId("t1");
		bvo.setMessages(nested);
		ChattingMessage message = new ChattingMessage(bvo);
		// The nested list comes from the server object's messages field.
		assertEquals(7, message.getMessages().get(0).getId());
		// For type 2 the text is the voice label, not a message body.
		assertEquals("语言", message.getTextMessage());
		assertEquals(4, message.toBvo().getSecond());
		assertNull(message.toBvo().getMessages());

		nested.setMessages(Collections.<MpMessageBvo> emptyList());
		// An empty nested list becomes null, not an empty list.
		assertNull(new ChattingMessage(bvo).getMessages());

		ChattingMessage local = new ChattingMessage("hi", 0, 0);
		local.setPosting(true);
		// clone copies id and task from the other message and clears the posting flag of the local
		// one.
		local.clone(message);
		assertEquals(8, local.getId());
		assertEquals("t1", local.getTaskid());
		assertFalse(local.isPosting());
	}
}
