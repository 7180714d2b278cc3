/*
 * Builds and reads broadcast intents that tell badge views to show or clear a count. Each badge
 * Type gets its own action, formed from INTENT_BADGE_ACTION and the type name; the count and a
 * typeId ride along as extras, and receivers read them back with the receive methods. It also maps
 * message-count and column types to badge types and gives each badge type its parent.
 */
package com.dormevio.zhiyue.android.view.controller;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class BadgeRequestFactory {

	/**
	 * 消息类型
	 */
	public enum Type {
		/**
		 * Constant names are part of the broadcast action, so renaming one changes what its
		 * receivers must listen for.
		 */
		message, comment, newmsg, chat, contrib, newhomemsg, draft, privated, clip, chattask
	}

	/**
	 * 广播Action
	 */
	public static final String INTENT_BADGE_ACTION = "post.intent.action.BadgeUpdateService";

	/**
	 * consts public 发送和接收的intent必须保证是相同的
	 */
	public static final String DEFAULT_TYPEID = "-1";
	/**
	 * These are sent as the count extra: clearing sends 0 and showing sends 1.
	 */
	private static final int CLEAR_CODE = 0;
	private static final int SHOW_CODE = 1;
	private static final String COUNT = "count";
	private static final String TYPEID = "typeId";

	/**
	 * Message-count types not listed here yield null.
	 */
	public static Type getType(MessageCount.Type type) {
		switch (type) {
		case comment:
			return Type.comment;
		case message:
			return Type.message;
		case chat:
			return Type.chat;
		case contrib:
			return Type.contrib;
		case clip:
			return Type.clip;
		}
		return null;
	}

	/**
	 * Search, splitter and post columns get no badge; contrib, dialog and privated map directly,
	 * and every other column type falls back to clip.
	 */
	public static Type getType(ClipMeta.ColumnType clipType) {
		switch (clipType) {
		case search:
		case splitter:
		case post:
			return null;
		case contrib:
			return Type.contrib;
		case dialog:
			return Type.chat;
		case privated:
			return Type.privated;
		}
		return Type.clip;
	}

	/**
	 * 获取父节点badge
	 * 
	 * @param type
	 * @return
	 */
	public static Type getParentType(Type type) {
		// Forms a two-level tree: message and comment roll up to newmsg, which rolls up with clip,
		// contrib, chat and privated to newhomemsg; newhomemsg, draft and chattask have no parent.
		switch (type) {
		case clip:
		case contrib:
		case chat:
		case newmsg:
		case privated:
			return Type.newhomemsg;
		case message:
		case comment:
			return Type.newmsg;
		}
		return null;
	}

	/**
	 * 接收广播的Action
	 * 
	 * @param type
	 * @return
	 */
	public static String getReceiverAction(Type type) {
		// For example Type.chat gives "post.intent.action.BadgeUpdateService_chat".
		return INTENT_BADGE_ACTION + "_" + type.name();
	}

	/**
	 * 清除通知
	 * 
	 * @param ctx
	 * @param type
	 */
	public static void clearBadgeUpdateIntent(Context ctx, Type type) {
		sendBadgeUpdateIntent(ctx, CLEAR_CODE, type);
	}

	/**
	 * 清除通知
	 * 
	 * @param ctx
	 * @param type
	 * @param typeId
	 */
	public static void clearBadgeUpdateIntent(Context ctx, Type type,
			String typeId) {
		sendBadgeUpdateIntent(ctx, CLEAR_CODE, type, typeId);
	}

	/**
	 * 显示通知
	 * 
	 * @param ctx
	 * @param type
	 */
	public static void showBadgeUpdateIntent(Context ctx, Type type) {
		sendBadgeUpdateIntent(ctx, SHOW_CODE, type);
	}

	/**
	 * 显示通知
	 * 
	 * @param ctx
	 * @param type
	 * @param typeId
	 */
	public static void showBadgeUpdateIntent(Context ctx, Type type,
			String typeId) {
		sendBadgeUpdateIntent(ctx, SHOW_CODE, type, typeId);
	}

	public static void sendBadgeUpdateIntent(Context ctx, int count, Type type) {
		sendBadgeUpdateIntent(ctx, count, type, null);
	}

	/**
	 * 发送更新broadcast
	 * 
	 * @param count
	 */
	public static void sendBadgeUpdateIntent(Context ctx, int count, Type type,
			String typeId) {
		Intent intent = new Intent(getReceiverAction(type));
		intent.putExtra(COUNT, count);
		// A blank typeId becomes DEFAULT_TYPEID, so intents built here always carry a typeId
		// extra.
		if (StringUtils.isBlank(typeId))
			intent.putExtra(TYPEID, DEFAULT_TYPEID);
		else
			intent.putExtra(TYPEID, typeId);
		ctx.sendBroadcast(intent);
	}

	public static int receiveBadgeUpdateCount(Intent intent) {
		// A missing count reads as 0, the same as a clear.
		return intent.getIntExtra(COUNT, 0);
	}

	public static String receiveBadgeUpdateTypeId(Intent intent) {
		// Null only for intents not built by sendBadgeUpdateIntent, which always sets this extra.
		return intent.getStringExtra(TYPEID);
	}
}
