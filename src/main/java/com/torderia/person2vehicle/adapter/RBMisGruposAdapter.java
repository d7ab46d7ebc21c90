/*
 * Binds a list of chat groups to rows that show the group name, the avatar, a frame image chosen
 * by the read flag and, for groups created by the current vehicle, that vehicle's registration
 * code. The adapter keeps its own list, and getItem and getCount read only that list. The add
 * helpers also pass each group to the base ArrayAdapter's add(), which notifies observers, and
 * clear() empties both lists.
 */
package com.torderia.person2vehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.components.RoundedImageView;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.db.ChatGroupDB;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RBMisGruposAdapter extends ArrayAdapter<ChatGroupDB> {

	private Context ctxContext;
	/**
	 * Rows are drawn from this list. The super call passes no objects, so the base adapter's
	 * internal list starts empty and only receives what the add helpers forward.
	 */
	private ArrayList<ChatGroupDB> messageList;
	private final LayoutInflater mInflater;

	public RBMisGruposAdapter(Context context, ArrayList<ChatGroupDB> messageList) {
		// The layout passed here is used only by the base getView, which is overridden; rows are
		// inflated from mis_grupos_row instead.
		super(context, R.layout.new_communication_list_fragment);

		ctxContext = context;
		this.messageList = messageList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public ChatGroupDB getItem(int position) {
		return messageList.get(position);
	}

	public ArrayList<ChatGroupDB> getListItem() {
		return messageList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// A recycled row skips inflation, but the findViewById lookups below still run on every
		// bind because no holder is cached.
		if (row == null)
			row = mInflater.inflate(R.layout.mis_grupos_row, parent, false);

		ChatGroupDB c = getItem(position);
		TextView txtMyGroupName = null;
		TextView txtGroupName = null;
		RoundedImageView imgAvatar = null;
		ImageView imgMarcoFoto = null;

		txtMyGroupName = (TextView) row.findViewById(R.id.groupChatOwner);
		txtGroupName = (TextView) row.findViewById(R.id.groupChatName);
		imgAvatar = (RoundedImageView) row.findViewById(R.id.groupAvatar);
		imgMarcoFoto = (ImageView) row.findViewById(R.id.marcoFoto);

		txtGroupName.setTypeface(AppManager.light);
		txtMyGroupName.setTypeface(AppManager.regular);

		if (c != null) {
			LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); //ancho, largo
			relativeParams.setMargins(GraphicsUtil.getPixelesValueFromDpValue(ctxContext, 50), 0, GraphicsUtil.getPixelesValueFromDpValue(ctxContext, 10), 0); //(left, top, right, bottom)

			// If the group was created by the current vehicle, show its registration code
			if (c.get_creatorVehicleKey().toString().equals(DataManager.sharedManager().getCurrentVehicleKey())) {
				txtMyGroupName.setText(DataManager.sharedManager().getChatVehicleDto().GetRegCode());
				txtMyGroupName.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the label's space in the layout. Setting it on every bind clears
				// a registration code left on a recycled row.
				txtMyGroupName.setVisibility(View.INVISIBLE);
			}

			txtGroupName.setText(c.get_name());

			// Each bind requests the avatar, and the group-chat default options apply while it
			// loads or when the URL gives no image.
			ImageLoader.getInstance().displayImage(c.get_avatar(), imgAvatar, GraphicsUtil.getOptionsGroupChatGenericoDefault());

			// A read value of 1 selects marco_foto, and any other value, such as 0, selects
			// marco_foto_leido.
			if (c.get_read().intValue() == 1)
				imgMarcoFoto.setImageResource(R.drawable.marco_foto);
			else
				imgMarcoFoto.setImageResource(R.drawable.marco_foto_leido);

		}

		return row;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	/**
	 * Appends each group to messageList and also passes it to add(), which notifies observers.
	 */
	public void addAllItems(ArrayList<ChatGroupDB> messages) {
		for (ChatGroupDB m : messages) {
			messageList.add(m);
			add(m);
		}
	}

	public void addItem(ChatGroupDB chat) {
		if (chat != null) {
			messageList.add(chat);
			add(chat);
		}
	}

	public void addItems(ArrayList<ChatGroupDB> chat) {
		if (chat != null) {
			// New groups go to the front of messageList, which sets the displayed order. add()
			// appends them to the base list and notifies observers for each one.
			messageList.addAll(0, chat);
			for (ChatGroupDB m : chat) {
				add(m);
			}
		}
	}

	@Override
	public void clear() {
		// Both lists are emptied so that getCount, which reads messageList, drops to zero.
		super.clear();
		messageList.clear();
	}
}
