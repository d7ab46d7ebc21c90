/*
 * Builds the rows of a filter list from a fixed array of label strings. getView reuses each row's
 * views through a ViewHolder kept in the view tag. It sets the label's font and text, then picks
 * an icon by comparing the label with four localized strings. The Activity is kept so those
 * strings are read in the current locale on every bind.
 */
package com.torderia.person2vehicle.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;

public class RBParabrisasFiltroAdapter extends BaseAdapter{

	/**
	 * Caches the row's label and icon views so that a recycled row skips findViewById.
	 */
	public class ViewHolder {
		public TextView filtro;
		public ImageView icon;
	}

	private final LayoutInflater mInflater;
	private String[] data;
	private Activity activity;

	public RBParabrisasFiltroAdapter(Activity context, String[] items) {
		// The array is stored as given, not copied, and its length fixes getCount.
		this.data = items; 
		this.activity = context;
		mInflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public String getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the array keeps its order.
		return position;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so a new row is inflated and its
		// holder is attached to it as the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_parabrisas_filtro_row, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.filtro = (TextView) convertView.findViewById(R.id.filtro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.filtro.setTypeface(AppManager.light);

		String item = getItem(position);
		holder.filtro.setText(item);
		// The icon is set only for these four labels, each compared by exact text; any other label
		// leaves the ImageView untouched.
		if(item.equals(activity.getString(R.string.todo))){
			holder.icon.setImageResource(R.drawable.btn_filtro_todo);
		}else
			if(item.equals(activity.getString(R.string.mis_campanas))){
				holder.icon.setImageResource(R.drawable.btn_filtro_miscampanas);
			}else
				if(item.equals(activity.getString(R.string.espacios))){
					holder.icon.setImageResource(R.drawable.btn_filtro_espacios);
				}else
					if(item.equals(activity.getString(R.string.best_offers))){
						holder.icon.setImageResource(R.drawable.btn_filtro_best_offers);
					}
		return convertView;
	}

}
