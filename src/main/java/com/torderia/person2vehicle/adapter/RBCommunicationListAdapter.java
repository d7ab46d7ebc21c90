/*
 * Adapts the list of conversations, one Chat per row, showing the last message shortened to 22
 * characters, a relative age, the vehicle registration and alias, the avatar, and a frame chosen
 * from get_leido. Items live in messageList, which getItem and getCount read. Every add method
 * also pushes into the superclass's own list, and clear empties both. The adapter is also a scroll
 * listener that marks a load in progress when the top row is reached. It implements ChatCallback,
 * where only onReceiveHistoricError changes state.
 */
package com.torderia.person2vehicle.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.ChatCallback;
import com.torderia.person2vehicle.components.RoundedImageView;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.P2VCallCommChannel;
import com.torderia.person2vehicle.data.model.user.UserPublicProfile;
import com.torderia.person2vehicle.db.Chat;
import com.torderia.person2vehicle.help.EmoticonsUtil;
import com.torderia.person2vehicle.help.Utils;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RBCommunicationListAdapter extends ArrayAdapter<Chat> 
implements ChatCallback, AbsListView.OnScrollListener{

	private Context ctxContext;
	private ListView list;
	private ArrayList<P2VCallCommChannel> channels;
	private ArrayList<Chat> messageList;
	/**
	 * Set by onScroll when the top is reached and cleared only by onReceiveHistoricError. While
	 * true, onScroll only records the position.
	 */
	private boolean isloading=false;
	/**
	 * Starts true and is not changed anywhere in this class.
	 */
	private boolean isThereMoreRemoteItem=true;
	/**
	 * Index of the first visible row from the last onScroll call; nothing here reads it.
	 */
	private int listPosition;
	private final LayoutInflater mInflater;

	public RBCommunicationListAdapter(Context context, ListView list) {
		// The superclass starts with its own empty list, separate from messageList.
		super(context, R.layout.new_communication_list_fragment); 
		this.ctxContext=context;
		this.list = list;
		this.channels = new ArrayList<P2VCallCommChannel>();
		this.messageList = new ArrayList<Chat>();
		this.mInflater=(android.view.LayoutInflater)ctxContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Chat getItem(int position) {
		return messageList.get(position);
	}
	
	public ArrayList<Chat> getListItem() {
		return messageList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows share a single layout, so a recycled convertView is reused and refilled below.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.new_list_item_communication, parent,false);
		}
			
			Chat item = getItem(position);
			
			// The three Roboto faces are loaded from assets on every getView call.
			Typeface bold = Typeface.createFromAsset(ctxContext.getAssets(), "fonts/Roboto Bold.TTF");
	        Typeface regular = Typeface.createFromAsset(ctxContext.getAssets(), "fonts/Roboto Regular.TTF");
	        Typeface light = Typeface.createFromAsset(ctxContext.getAssets(), "fonts/Roboto Light.TTF");
	        
			TextView  tvDestMatricula = (TextView)convertView.findViewById(R.id.coche_matricula);
			TextView  tvDestName = (TextView)convertView.findViewById(R.id.coche_propietario);
			RoundedImageView  tvDestImage = (RoundedImageView)convertView.findViewById(R.id.avatar);
			TextView  lastMsg = (TextView)convertView.findViewById(R.id.message);
			TextView  date_at = (TextView)convertView.findViewById(R.id.date_at);
			
			ImageView marco_foto = (ImageView)convertView.findViewById(R.id.marcoFoto);
			
			lastMsg.setTypeface(bold);
			date_at.setTypeface(light);
			tvDestName.setTypeface(light);
			tvDestMatricula.setTypeface(regular);					
					
			View btn_contenido_padding_down = convertView.findViewById(R.id.btn_contenido_padding_down);
			// Clears any touch listener set on this view.
			btn_contenido_padding_down.setOnTouchListener(null);
			
			if(item!=null){
				if(item.get_message()!=null){
					if(item.get_message()!=null && !item.get_message().equals("")){
						// Messages of 22 characters or more are cut to their first 22 and followed
						// by the comm_dots string; shorter ones are shown whole. For example, a
						// 30-character message shows characters 0 to 21 plus the dots. Both paths
						// go through EmoticonsUtil.
						if(item.get_message().length()>=22){
							lastMsg.setText(EmoticonsUtil.getEmojiText(ctxContext, item.get_message().substring(0, 22) + ctxContext.getResources().getString(R.string.comm_dots)));
						}else{
							lastMsg.setText(EmoticonsUtil.getEmojiText(ctxContext, item.get_message()));					
						}
					}					
				}else{
					// A null message is shown with the fixed label "Imagen".
					lastMsg.setText("Imagen");
				}
			}
			
			if(item.get_date()!=null && !item.get_date().equals("")){
				// get_date holds epoch milliseconds as text. Long.parseLong throws
				// NumberFormatException for anything non-numeric.
				long creationTime=Long.parseLong(item.get_date());
				long currentTime=System.currentTimeMillis();	
				
				// Zero is shown as the fixed "Hace segundos" label instead of a difference
				// computed against the current time.
				if(creationTime!=0){
					date_at.setText(Utils.DiferenciaEntreFechas(creationTime,currentTime));
				}else{
					date_at.setText("Hace segundos");
				}
			}
			
			tvDestMatricula.setText(item.get_regCode());
			tvDestName.setText(item.get_alias());
			
			// Universal Image Loader fetches the avatar URL into the rounded view using the
			// vehicle default display options.
			ImageLoader.getInstance().displayImage(item.get_avatar(),		
					tvDestImage,
					GraphicsUtil.getOptionsAvatarVehicleDefault());			
			
			// A value of 1 selects the marco_foto frame; any other value selects marco_foto_leido.
			if(item.get_leido()==1){
				marco_foto.setImageResource(R.drawable.marco_foto);
				
			}else{
				marco_foto.setImageResource(R.drawable.marco_foto_leido);
				
			}
		return convertView;
	}
	
	@Override
	public int getCount() {
		return messageList.size();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {		
		listPosition=firstVisibleItem;
		// Acts once when the first row is visible: it only sets isloading and logs the current
		// count. Further calls skip this block until onReceiveHistoricError clears the flag.
		if(firstVisibleItem==0 && isThereMoreRemoteItem && !isloading){
			isloading=true;
			Log.d("CONTADOR", ""+getCount());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * channels is filled here but not read by getView.
	 */
	public void addChannels(P2VCallCommChannel object) {
		channels.add(object);
		notifyDataSetChanged();
	}

	/**
	 * Appends to messageList and, through ArrayAdapter.add, to the superclass list. With
	 * ArrayAdapter's default notify-on-change, each add refreshes the list.
	 */
	public void addAllItems(ArrayList<Chat> messages){
		for (Chat chat : messages) {
			messageList.add(chat);
			this.add(chat);
		}
	}
	
	/**
	 * Null items are dropped; otherwise the item goes into both lists, as in addAllItems.
	 */
	public void addItem(Chat message){
		if(message!=null){
			messageList.add(message);			
			this.add(message);
		}
	}
	
	/**
	 * Prepends the batch to messageList in its given order, while the superclass list gets the
	 * same items appended at its end.
	 */
	public void addItems(ArrayList<Chat> messages){
		if(messages != null){
			messageList.addAll(0,messages);
			
			for (Chat chat : messages) {
				this.add(chat);
			}
		}
	}
	
	/**
	 * The ChatCallback methods from here on have empty bodies, except onReceiveHistoricError.
	 */
	@Override
	public void onDeleteChatOk() {
	}

	@Override
	public void onDeleteChatError(String error) {
	}

	@Override
	public void onDeleteMessageOk() {
	}

	@Override
	public void onDeleteMessageError(String error) {
	}

	@Override
	public void onFailure404(int resource) {
	}

	@Override
	public void onFailure401(int resource) {
	}

	@Override
	public void onFailure50x(int resource) {
	}

	@Override
	public void onFailureUnknown(Throwable ex) {
	}

	@Override
	public void onCantResolveHost(int resourceId) {
	}

	@Override
	public void onTimeout(int resource) {
	}

	@Override
	public void onSendMessage() {
	}

	@Override
	public void onSendMessageError(String error) {
	}

	@Override
	public void onReceiveMessage() {
	}

	@Override
	public void onReceiveMessageError(String error) {
	}

	@Override
	public void onReceiveHistoric(ArrayList<Messagelog> response) {
	}

	@Override
	public void onReceiveHistoricError(String error) {
		isloading=false;
	}

	@Override
	public void onPendingPush() {
	}

	@Override
	public void onDoubleCheckConfirmation() {
	}

	@Override
	public void onReceiveChat(Long vehicleKey) {
	}
	
	/**
	 * Empties both the superclass list and messageList, so neither keeps stale rows.
	 */
	@Override
	public void clear() {
		super.clear();
		this.messageList.clear();
	}

	@Override
	public void onReceiveChatError(String error) {
	}

	@Override
	public void onReceiveChat(Long vehicleKey,
			UserPublicProfile userPublicProfile, boolean isOwnedByMe,
			boolean isChatActivated, Long defaultVehicleKey) {
	}

	@Override
	public void onDeleteHistoricOk() {
	}

	@Override
	public void onDeleteHistoricError(String error) {
	}	


}
