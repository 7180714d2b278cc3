/*
 * Builds a list of columns, optionally keeping only eight column types, and records a dialog
 * column's name as the chat title; equality ignores order and uses ClipMeta.equals.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import java.util.ArrayList;
import java.util.List;

public class ClipMetaList extends ArrayList<ClipMeta> {

	private String chattingTitle;

	public ClipMetaList(List<ClipMeta> list, boolean simple) {
		// Simple mode drops search, splitter, cover, coverHistory and max columns.
		if (simple) {
			for (ClipMeta clipMeta : list) {
				ClipMeta.ColumnType columnType = clipMeta.getColumnType();
				switch (columnType) {
				case normal:
				case plugin:
				case feed:
				case user:
				case dialog:
				case contrib:
				case post:
				case privated:
					add(clipMeta);
					break;
				default:
					break;
				}
			}
		} else {
			addAll(list);
		}
		// Scans the full input list, so with several dialog columns the last one's name wins; with
		// none the title stays null.
		for (ClipMeta clipMeta : list) {
			ClipMeta.ColumnType columnType = clipMeta.getColumnType();
			if (columnType == ClipMeta.ColumnType.dialog) {
				this.chattingTitle = clipMeta.getName();
			}
		}
	}

	public String getChattingTitle() {
		return chattingTitle;
	}

	@Override
	public boolean equals(Object object) {
		ClipMetaList clipMetaList = (ClipMetaList) object;
		if (size() != clipMetaList.size())
			return false;
		for (ClipMeta clipMeta : clipMetaList) {
			if (!contains(clipMeta))
				return false;
		}
		return true;
	}

	/**
	 * Overloads ArrayList.contains rather than overriding it; equals calls this version because
	 * its loop variable is typed ClipMeta.
	 */
	public boolean contains(ClipMeta clipMeta) {
		for (ClipMeta clip : this) {
			if (clip.equals(clipMeta)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches against the decimal text of clipId, so 1010 finds the column with id "1010"; the
	 * first match wins, otherwise null.
	 */
	public ClipMeta getClip(long clipId) {
		for (ClipMeta clip : this) {
			if (clip.getId().equals("" + clipId)) {
				return clip;
			}
		}
		return null;
	}
}
