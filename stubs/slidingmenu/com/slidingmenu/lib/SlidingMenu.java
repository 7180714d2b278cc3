// Stand-in for the SlidingMenu library: a small working replacement with only the members this app calls.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout behind, above;
	private final int touchSlop, edgeWidth;
	private int mode = LEFT, touchMode = TOUCHMODE_MARGIN;
	private int behindWidth = -1, behindOffset, shadowWidth;
	private float fadeDegree, downX, downY, startTranslation;
	private Drawable shadow;
	private OnOpenedListener onOpenedListener;
	private boolean dragging, opened;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edgeWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOffset(0);
	}

	/**
	 * The mode is stored but never read, so the menu always opens from the left here, whereas the
	 * SlidingMenu library can also place it on the right.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setShadowWidthRes(int res) {
		shadowWidth = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		shadow = getContext().getDrawable(res);
	}

	public void setBehindOffsetRes(int res) {
		behindOffset = getResources().getDimensionPixelSize(res);
		requestLayout();
	}

	public void setBehindWidthRes(int res) {
		behindWidth = getResources().getDimensionPixelSize(res);
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
		setOffset(above.getTranslationX());
	}

	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	/**
	 * slideStyle is ignored and only the content's children move into the sliding layer, whereas
	 * the library, given its window style, slides the whole window.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private int menuWidth(int totalWidth) {
		return behindWidth >= 0 ? behindWidth : Math.max(0, totalWidth - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		behind.getLayoutParams().width = menuWidth(MeasureSpec.getSize(widthMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void setOffset(float x) {
		int width = menuWidth(getWidth());
		float tx = Math.max(0, Math.min(width, x));
		above.setTranslationX(tx);
		behind.setAlpha(1 - fadeDegree * (1 - (width > 0 ? tx / width : 0)));
		behind.setVisibility(tx > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		return dx > touchSlop && dx > Math.abs(ev.getY() - downY)
				&& (touchMode == TOUCHMODE_FULLSCREEN || downX <= edgeWidth);
	}

	private void down(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		startTranslation = above.getTranslationX();
		dragging = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) down(ev);
		else if (action == MotionEvent.ACTION_MOVE) dragging = dragging || startsDrag(ev);
		else dragging = false;
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			dragging = dragging || startsDrag(ev);
			if (dragging) setOffset(startTranslation + ev.getX() - downX);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) settle();
			dragging = false;
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	/**
	 * Jumps straight to open or closed at half the menu width, with no animation and no regard for
	 * fling speed, unlike the library, which scrolls smoothly.
	 */
	private void settle() {
		int width = menuWidth(getWidth());
		if (width > 0 && above.getTranslationX() > width / 2f) {
			setOffset(width);
			if (!opened && onOpenedListener != null) onOpenedListener.onOpened();
			opened = true;
		} else {
			setOffset(0);
			opened = false;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float tx = above.getTranslationX();
		if (shadow != null && shadowWidth > 0 && tx > 0) {
			int left = (int) (above.getLeft() + tx);
			shadow.setBounds(left - shadowWidth, above.getTop(), left, above.getBottom());
			shadow.draw(canvas);
		}
	}
}
