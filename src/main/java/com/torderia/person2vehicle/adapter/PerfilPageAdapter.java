package com.torderia.person2vehicle.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over views added by the caller; each view is one page. Call
 * notifyDataSetChanged after adding views.
 */
public class PerfilPageAdapter extends PagerAdapter {

	private final ArrayList<View> views = new ArrayList<View>();

	/**
	 * Inserts the view as the page at position, which must be between 0 and getCount().
	 */
	public void addView(View view, int position) {
		views.add(position, view);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		int index = views.indexOf(object);
		return index == -1 ? POSITION_NONE : index;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
