/*
 * Builds the app-wide objects once when the process starts and hands them to the rest of the app:
 * first the folder resolver, then the model that wraps the API client. It also stores each user's
 * message-list paging cursor in private preferences. Badge broadcasts reach registered
 * refreshables through one receiver per badge type, which looks up its target by the typeId
 * carried in the intent.
 */
package com.dormevio.zhiyue.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.util.HashMap;
import java.util.Map;

public class ZhiyueApplication extends Application {

	private static final String MP_LIST_NEXT = "mp_list_next_";

	SystemManager systemManager;
	ZhiyueModel zhiyueModel;
	/**
	 * Per badge type, the refreshables keyed by typeId. The inner map is the same object the
	 * type's receiver reads, so later registrations reach it without a new receiver.
	 */
	final Map<BadgeRequestFactory.Type, Map<String, BadgeRefreshable>> badgeRefreshables = new HashMap<BadgeRequestFactory.Type, Map<String, BadgeRefreshable>>();

	@Override
	public void onCreate() {
		super.onCreate();
		systemManager = new SystemManager(this);
		// SystemManager is made first because the model's managers take it.
		zhiyueModel = new ZhiyueModel(new ZhiyueApi(this), systemManager);
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public SystemManager getSystemManager() {
		return systemManager;
	}

	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		return new ZhiyueScopedImageFetcher();
	}

	private SharedPreferences preferences() {
		return getSharedPreferences("zhiyue", Context.MODE_PRIVATE);
	}

	public String getMpListNext(String userId) {
		// The key includes the user id, so each user's cursor is stored apart; the answer is null
		// when none was saved.
		return preferences().getString(MP_LIST_NEXT + userId, null);
	}

	public void setMpListNext(String userId, String next) {
		preferences().edit().putString(MP_LIST_NEXT + userId, next).apply();
	}

	/**
	 * In milliseconds.
	 */
	public long getMinChattingRefreshFrequence() {
		return getResources().getInteger(R.integer.min_chatting_refresh_frequence);
	}

	/**
	 * A badge broadcast of the type goes to the refreshable registered for its typeId; a later
	 * one for the same type and typeId replaces the earlier. A blank typeId is the default one.
	 */
	public void addBadgeUpdateRefreshable(BadgeRefreshable refreshable, BadgeRequestFactory.Type type,
			String typeId) {
		Map<String, BadgeRefreshable> refreshables = badgeRefreshables.get(type);
		// The first registration for a type creates and registers its receiver; later ones only
		// add to the shared map.
		if (refreshables == null) {
			final Map<String, BadgeRefreshable> registered = new HashMap<String, BadgeRefreshable>();
			registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					BadgeRefreshable target = registered
							.get(BadgeRequestFactory.receiveBadgeUpdateTypeId(intent));
					if (target != null) {
						target.set(BadgeRequestFactory.receiveBadgeUpdateCount(intent));
					}
				}
			}, new IntentFilter(BadgeRequestFactory.getReceiverAction(type)), Context.RECEIVER_NOT_EXPORTED);
			badgeRefreshables.put(type, registered);
			refreshables = registered;
		}
		refreshables.put(StringUtils.isBlank(typeId) ? BadgeRequestFactory.DEFAULT_TYPEID : typeId, refreshable);
	}
}
