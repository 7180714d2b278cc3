/*
 * Holds a feed as parsed from the server or a saved file, with its Item entries and the cursor for
 * the next older page.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import java.util.ArrayList;
import java.util.List;

/**
 * One feed: its items, newest first, and the cursor of its oldest page.
 */
public class CardLink {

	public enum ShowType {
		list, grid
	}

	public static class Item {
		private String id;
		private String title;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * Starts empty so getMore can append to it, but setItems or the JSON may set it to null.
	 */
	private List<Item> items = new ArrayList<Item>();
	private String next;

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public int atomSize() {
		return items == null ? 0 : items.size();
	}
}
