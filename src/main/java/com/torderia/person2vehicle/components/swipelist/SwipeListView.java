package com.torderia.person2vehicle.components.swipelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.torderia.person2vehicle.R;

/**
 * ListView whose rows hold a back view under a front view with id swipelist_front. A right to left
 * swipe on a row slides its front view left until only offsetLeft pixels of the row remain
 * covered, revealing the back view; a left to right swipe slides it back. Only one row is open at
 * a time. The front view should be clickable, so taps on it do not reach the back view beneath.
 */
public class SwipeListView extends ListView {

	private static final long ANIMATION_TIME = 200;

	private final int touchSlop;
	private float offsetLeft;
	private float downX, downY;
	/**
	 * Front view of the row the current gesture started on, or null.
	 */
	private View touchedFront;
	private View openFront;
	private boolean swiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Sets the part of the row width, in pixels, that the front view still covers when open.
	 */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			touchedFront = null;
			int position = pointToPosition((int) downX, (int) downY);
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				if (row != null) {
					touchedFront = row.findViewById(R.id.swipelist_front);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startsSwipe(ev);
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if (ev.getX() < downX) {
				open(touchedFront);
			} else {
				close(touchedFront);
			}
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			swiping = false;
			touchedFront = null;
		}
		return true;
	}

	/**
	 * Turns the gesture into a swipe once it has moved further sideways than the touch slop and
	 * than it moved vertically. The list's own handling of the gesture is cancelled then.
	 */
	private boolean startsSwipe(MotionEvent ev) {
		if (!swiping && touchedFront != null) {
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				swiping = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
		}
		return swiping;
	}

	private void open(View front) {
		if (openFront != null && openFront != front) {
			close(openFront);
		}
		float reveal = Math.max(0, front.getWidth() - offsetLeft);
		front.animate().translationX(-reveal).setDuration(ANIMATION_TIME);
		openFront = front;
	}

	private void close(View front) {
		front.animate().translationX(0).setDuration(ANIMATION_TIME);
		if (openFront == front) {
			openFront = null;
		}
	}
}
