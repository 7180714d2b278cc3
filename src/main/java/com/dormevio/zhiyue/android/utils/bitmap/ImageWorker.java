/*
 * Clears the images out of a view tree, so those views no longer hold their drawables.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageWorker {

	/**
	 * Drops the drawables of every ImageView in the view, the view itself included.
	 */
	public static void recycleImageViewChilds(View view) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Recurses depth first; a view that is neither an ImageView nor a group is left
				// untouched.
				recycleImageViewChilds(group.getChildAt(i));
			}
		}
	}
}
