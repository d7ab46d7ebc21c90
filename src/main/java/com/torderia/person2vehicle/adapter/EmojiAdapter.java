/*
 * Reads the category's emoji strings once, in the constructor, from EmoticonsUtil. getView builds
 * an ImageView only when no recycled cell is given, then sets the drawable and click listener on
 * every call.
 */
package com.torderia.person2vehicle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torderia.person2vehicle.help.EmoticonsUtil;

import java.util.ArrayList;

/**
 * Grid adapter over one emoji category of EmoticonsUtil. Each cell shows the emoji's drawable, and
 * a tap hands the emoji text to the listener.
 */
public class EmojiAdapter extends BaseAdapter {

	public interface OnEmojiClickListener {
		void onEmojiClick(String emojiChar);
	}

	private static final int CELL_DP = 40;
	private static final int PADDING_DP = 4;

	private final Context context;
	private final ArrayList<String> emojis;
	private final OnEmojiClickListener listener;

	public EmojiAdapter(Context context, EmoticonsUtil.Type type, OnEmojiClickListener listener) {
		this.context = context;
		this.emojis = EmoticonsUtil.getCharsFromTags(type);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public String getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because getView returns only ImageViews, so any recycled convertView is
		// one of these.
		ImageView cell = (ImageView) convertView;
		if (cell == null) {
			// Converts dp to pixels: at density 2.0, the 40dp cell height becomes 80px and the 4dp
			// padding becomes 8px.
			float density = context.getResources().getDisplayMetrics().density;
			int padding = (int) (PADDING_DP * density);
			cell = new ImageView(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (CELL_DP * density)));
			cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
			cell.setPadding(padding, padding, padding, padding);
		}

		final String emoji = getItem(position);
		cell.setImageResource(EmoticonsUtil.getResource(emoji));
		// A new listener is set on each bind, so a recycled cell reports the emoji it shows now,
		// not the one it was built for.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onEmojiClick(emoji);
			}
		});
		return cell;
	}
}
