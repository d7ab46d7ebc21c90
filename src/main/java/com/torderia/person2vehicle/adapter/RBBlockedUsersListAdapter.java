package com.torderia.person2vehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.AbuseCallback;
import com.torderia.person2vehicle.data.model.user.UserBlockDto;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.net.NetUtil;

import java.util.ArrayList;

/**
 * Adapter for the blocked users list, shown in a SwipeListView. Each row shows the blocked user's
 * alias; a swipe reveals an unblock button. The context must be the screen, and an AbuseCallback,
 * because it receives the unblock result.
 */
public class RBBlockedUsersListAdapter extends BaseAdapter implements Filterable {
	private Context context;
	/**
	 * All blocked users, and the ones matching the current filter. Both start as the same list.
	 */
	private ArrayList<UserBlockDto> usuarios, filtered;

	public RBBlockedUsersListAdapter(Context context, ArrayList<UserBlockDto> bloqueados) {
		this.context = context;
		usuarios = bloqueados;
		filtered = bloqueados;
	}

	@Override
	public int getCount() {
		return filtered.size();
	}

	@Override
	public UserBlockDto getItem(int position) {
		return filtered.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.blocked_users_row, parent, false);
		}

		// A recycled row may have been left open, so it starts closed on each bind.
		View front = view.findViewById(R.id.swipelist_front);
		front.animate().cancel();
		front.setTranslationX(0);

		TextView alias = (TextView) view.findViewById(R.id.blocked_user_alias);
		alias.setTypeface(AppManager.regular);

		final UserBlockDto item = getItem(position);
		alias.setText(item.get_BlockedUser().get_Alias());

		Button btnUnblock = (Button) view.findViewById(R.id.btnUnblock);
		btnUnblock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row leaves the list right after posting, without waiting for the response;
				// the screen's onUnblockOK or onUnblockError dismisses the progress dialog.
				DialogHelper.showProgressDialog(context, context.getString(R.string.saving), null, false);
				NetUtil.postUnblockUser(item, (AbuseCallback) context);
				usuarios.remove(item);
				filtered.remove(item);
				notifyDataSetChanged();
			}
		});

		return view;
	}

	public void deleteItems() {
		usuarios.clear();
		filtered.clear();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				filtered = (ArrayList<UserBlockDto>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// An empty constraint shows every user again; otherwise the alias must contain
				// the text, ignoring case.
				if (constraint == null || constraint.length() == 0) {
					results.values = usuarios;
					results.count = usuarios.size();
				} else {
					ArrayList<UserBlockDto> matches = new ArrayList<UserBlockDto>();
					String text = constraint.toString().toLowerCase();
					for (UserBlockDto item : usuarios) {
						if (item.get_BlockedUser().get_Alias().toLowerCase().contains(text)) {
							matches.add(item);
						}
					}
					results.values = matches;
					results.count = matches.size();
				}
				return results;
			}
		};
	}
}
