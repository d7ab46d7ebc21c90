/*
 * Callback contract for a swipe list. It has per-position events for opening, closing, moving,
 * dismissing and clicking front or back views. It also reports list changes, reaching the first or
 * last item, and choice-mode start, change and end.
 */
package com.torderia.person2vehicle.components.swipelist;

public interface SwipeListViewListener {
	public abstract void onOpened(int position, boolean toRight);
	public abstract void onClosed(int position, boolean fromRight);
	public abstract void onDismiss(int[] reverseSortedPositions);
	public abstract void onListChanged();
	public abstract void onMove(int position, float x);
	public abstract void onStartOpen(int position, int action, boolean right);
	public abstract void onStartClose(int position, boolean right);
	public abstract void onClickFrontView(int position);
	public abstract void onClickBackView(int position);
	public abstract void onLastListItem();
	public abstract void onFirstListItem();
	/**
	 * The only callback that returns a value: an int swipe mode for the given position.
	 */
	public abstract int onChangeSwipeMode(int position);
	public abstract void onChoiceChanged(int position, boolean selected);
	public abstract void onChoiceStarted();
	public abstract void onChoiceEnded();	
}
