/*
 * Builds the rows of a group chat list, inflating one layout for messages sent by the signed-in
 * user and another for messages from other members, then filling in the avatar, sender label,
 * date, delivery tick and exactly one of sticker, picture or text. The adapter keeps its own
 * message list, and getCount, getView and the picture click handler all read that list. add
 * appends to it and refreshes the view, and orderList sorts it by creation timestamp and
 * refreshes. Tapping an avatar opens the sender's vehicle profile, and tapping a picture opens it
 * full screen.
 */
package com.torderia.person2vehicle.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.components.RoundedImageView;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.P2VCallCommChannel;
import com.torderia.person2vehicle.data.model.group.GroupMessage;
import com.torderia.person2vehicle.help.EmoticonsUtil;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.torderia.person2vehicle.ui.activity.FullScreenImageActivity;
import com.torderia.person2vehicle.ui.activity.RBVehicleFullProfileActivity;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class RBGrupoCommunicationChatAdapter extends ArrayAdapter<GroupMessage> {
	private ArrayList<GroupMessage> listaMensajes;
	/**
	 * Only add(P2VCallCommChannel) touches this list, and getView never reads it.
	 */
	private ArrayList<P2VCallCommChannel> channels;
	private Context ctxContext;
    private final LayoutInflater mInflater;
	
	public ArrayList<GroupMessage> getListaMensajes() {
		return listaMensajes;
	}

	/**
	 * Swaps the list reference without calling notifyDataSetChanged, so the caller must refresh
	 * the view afterwards.
	 */
	public void setListaMensajes(ArrayList<GroupMessage> listaMensajes) {
		this.listaMensajes = listaMensajes;
	}

    /**
     * Leaves listaMensajes and channels unset, so setListaMensajes must supply a list before the
     * adapter is attached or either add method is called.
     */
    public RBGrupoCommunicationChatAdapter(Context context) { 
		super(context, R.layout.new_communication_list_fragment);
		this.ctxContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	public RBGrupoCommunicationChatAdapter(Context context, ArrayList<GroupMessage> listaMensajes,
			ArrayList<P2VCallCommChannel> channels) {
		super(context, R.layout.new_communication_list_fragment, listaMensajes);		
		this.ctxContext = context;
		this.listaMensajes = listaMensajes;
		this.channels = channels;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Overrides ArrayAdapter.add and appends straight to listaMensajes, so the new row is counted
	 * by getCount on the refresh this triggers.
	 */
	public void add(GroupMessage object) {
		listaMensajes.add(object);
		notifyDataSetChanged();
	}
	
	public void add(P2VCallCommChannel object) {
		channels.add(object);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {  
    	// The count comes from listaMensajes, not from ArrayAdapter's own storage, because getView
    	// indexes the same list.
    	return this.listaMensajes.size();
    }

    
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	int sdkVersion = Build.VERSION.SDK_INT;
        
    	View rowView = null;
    	// With an empty list no row is built and null is returned.
    	if (listaMensajes.size() > 0) {
    		
    		// convertView is never reused, and a fresh row is inflated on every call because the
    		// layout depends on who sent the message.
    		GroupMessage item = listaMensajes.get(position);
    		
    		// Compares the string forms of the sender's user key and the signed-in user's id, and
    		// a match selects the owner layout.
    		if(item.get_SenderUserKey().toString().equals(DataManager.sharedManager().getUserDto().get_UserId().toString())){
    			rowView = mInflater.inflate(R.layout.group_communication_detail_propietario, parent, false);
    		}else{
    			rowView = mInflater.inflate(R.layout.group_communication_detail_member, parent, false);
    		}
    		
	        TextView tv_message = (TextView) rowView.findViewById(R.id.messageText);	        
	        RoundedImageView avatar = (RoundedImageView) rowView.findViewById(R.id.userAvatar);	
	        ImageView iv_image = (ImageView)  rowView.findViewById(R.id.chat_image);
	        TextView date = (TextView) rowView.findViewById(R.id.messageDate);
	        TextView userData = (TextView) rowView.findViewById(R.id.userData);
	        ImageView iv_tick1 = (ImageView) rowView.findViewById(R.id.tick1);
	        ImageView iv_sticker = (ImageView) rowView.findViewById(R.id.iv_sticker);
	        LinearLayout layoutTicker = (LinearLayout)rowView.findViewById(R.id.layouttick);
	        
	        if (item != null) {
	       		// Clears the text, date and sticker first so each branch below only has to set
	       		// what it shows.
	       		tv_message.setText("");	      
	       		date.setText("");	
	       		iv_sticker.setVisibility(View.GONE);
	       		
	       		 // The message is stored on the avatar so the listener reads the sender at click
	       		 // time instead of capturing a variable.
	       		 avatar.setTag(item);
	       		avatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						GroupMessage groupMessage = (GroupMessage) v.getTag();
						
						// Tapping your own avatar does nothing, and only other senders open a
						// profile, identified by their vehicle key in the "VehicleId" extra.
						if(!groupMessage.get_SenderUserKey().toString().equals(DataManager.sharedManager().getUserDto().get_UserId().toString())){
							Intent i = new Intent(ctxContext, RBVehicleFullProfileActivity.class);
				
							i.putExtra("VehicleId", groupMessage.get_SenderVehicleKey());
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							ctxContext.startActivity(i);
						}
						
					}
				});
	       		
	       		if(item.get_DateTime() !=null){
	       			 // Formats the date as day/month/year followed by 24-hour time; a null date
	       			 // leaves the label blank.
	       			 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.ENGLISH);
	       			 String strDate = sdf.format(item.get_DateTime());
	       			date.setText(strDate);
	       		}
	       		
	       		// This branch is chosen by vehicle key (the current vehicle), while the layout
	       		// above was chosen by user key.
	       		if(item.get_SenderVehicleKey().toString().equals(DataManager.sharedManager().getCurrentVehicleKey())){
	
	       			// The vehicle type name picks the placeholder for the avatar load: "MOTO" and
	       			// "INDUSTRIAL" get their own defaults, and "COCHE", any other name or a null
	       			// type fall back to the car default.
	       			if(DataManager.sharedManager().getChatVehicleDto().GetType()!=null){
						if(DataManager.sharedManager().getChatVehicleDto().GetType().name().equals("COCHE")){
			       			ImageLoader.getInstance().displayImage(DataManager.sharedManager().getChatVehicleDto().GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarVehicleDefault());
						}else if(DataManager.sharedManager().getChatVehicleDto().GetType().name().equals("MOTO")){
							ImageLoader.getInstance().displayImage(DataManager.sharedManager().getChatVehicleDto().GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarMotoDefault());
						}else if(DataManager.sharedManager().getChatVehicleDto().GetType().name().equals("INDUSTRIAL")){
							ImageLoader.getInstance().displayImage(DataManager.sharedManager().getChatVehicleDto().GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarIndustrialDefault());
						}else{
							ImageLoader.getInstance().displayImage(DataManager.sharedManager().getChatVehicleDto().GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarVehicleDefault());
						}
					}else{
						ImageLoader.getInstance().displayImage(DataManager.sharedManager().getChatVehicleDto().GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarVehicleDefault());
					}
	       			
	       			// When the message carries no registration code, the label uses the current
	       			// vehicle's code after "Tú - ".
	       			userData.setText("Tú - " + ((item.get_SenderRegCode() !=null) ?  item.get_SenderRegCode() :  DataManager.sharedManager().getCurrentRegCode()));	       			
	       			
	   				// The tick is hidden only when the send flag is explicitly false, and a null
	   				// flag shows it.
	   				if((item.get_sendToServer() != null) && !item.get_sendToServer()){
		       			iv_tick1.setVisibility(View.INVISIBLE);
					}else{
						iv_tick1.setVisibility(View.VISIBLE);	
					}
	       			
	       			// These params are changed in place and then set back on the view, so the new
	       			// rule is applied to the tick layout.
	       			RelativeLayout.LayoutParams p =(RelativeLayout.LayoutParams) layoutTicker.getLayoutParams();
	        		
	       			// A sticker code wins over a picture, and a picture wins over text. The code
	       			// is looked up as a drawable resource name; getIdentifier returns 0 when no
	       			// drawable has that name.
	       			if(item.get_EmoCode()!=null && !item.get_EmoCode().equals("")){
	       				int id = ctxContext.getResources().getIdentifier(item.get_EmoCode() , "drawable", ctxContext.getPackageName());	       				
	        		    iv_image.setVisibility(View.GONE);
	        		    iv_sticker.setVisibility(View.VISIBLE);
	        		    iv_sticker.setImageResource(id);
						tv_message.setText("");
						// With a sticker or a picture, the tick is pinned to the bottom of the
						// row.
						p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	       			}else if(item.get_ImgUrl()!=null && !item.get_ImgUrl().isEmpty()){
	       				iv_sticker.setVisibility(View.GONE);
		       			iv_image.setVisibility(View.VISIBLE);				
		       			UrlImageViewHelper.setUrlDrawable(iv_image, item.get_ImgUrl(), R.drawable.img_generico_coche);
						tv_message.setText("");
						p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	       			}else{	       				
	       				iv_image.setVisibility(View.GONE);
	       				iv_sticker.setVisibility(View.GONE);
	       				// For text-only messages, the tick sits below the avatar.
	       				p.addRule(RelativeLayout.BELOW, R.id.userAvatar);
	       				if(item.get_Message() != null){
				        	if((item.get_Message().getValue() != null) && !(item.get_Message().getValue().equals(""))){
				        		tv_message.setText(EmoticonsUtil.getEmojiText(ctxContext, item.get_Message().getValue()));
				        	}
				        }
	       			}
	       			
	       			layoutTicker.setLayoutParams(p);
	       			
	       		}else{
	       		
	    			// For other senders, the avatar comes from the vehicle attached to the message
	    			// rather than from the chat vehicle, using the same type-to-placeholder
	    			// choice.
	    			if(item.get_VehicleMessage().GetType()!=null){
						if(item.get_VehicleMessage().GetType().name().equals("COCHE")){
			       			ImageLoader.getInstance().displayImage(item.get_VehicleMessage().GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarVehicleDefault());
						}else if(item.get_VehicleMessage().GetType().name().equals("MOTO")){
							ImageLoader.getInstance().displayImage(item.get_VehicleMessage().GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarMotoDefault());
						}else if(item.get_VehicleMessage().GetType().name().equals("INDUSTRIAL")){
							ImageLoader.getInstance().displayImage(item.get_VehicleMessage().GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarIndustrialDefault());
						}else{
							ImageLoader.getInstance().displayImage(item.get_VehicleMessage().GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarVehicleDefault());
						}
					}else{
						ImageLoader.getInstance().displayImage(item.get_VehicleMessage().GetAvatarUrl(), avatar, GraphicsUtil.getOptionsAvatarVehicleDefault());
					}
	       			// The label shows the sender's alias and registration code. This branch leaves
	       			// the tick and its layout rules as inflated.
	       			userData.setText(item.get_UserMessage().get_Alias() + " - " + item.get_SenderRegCode());

	       			tv_message.setText("");
	       			if(item.get_EmoCode()!=null && !item.get_EmoCode().equals("")){
	       				int id = ctxContext.getResources().getIdentifier(item.get_EmoCode() , "drawable", ctxContext.getPackageName());	       				
	        		    iv_image.setVisibility(View.GONE);
	        		    iv_sticker.setVisibility(View.VISIBLE);
	        		    iv_sticker.setImageResource(id);
	       			}else{
		       			if(item.get_ImgUrl()!=null && !item.get_ImgUrl().isEmpty()){
			       			 iv_image.setVisibility(View.VISIBLE);
			       			iv_sticker.setVisibility(View.GONE);
			   				UrlImageViewHelper.setUrlDrawable(iv_image, item.get_ImgUrl(), R.drawable.img_generico_coche);
							tv_message.setText("");	
			   			}else{
			   				iv_image.setVisibility(View.GONE);
			   				iv_sticker.setVisibility(View.GONE);
			   				if(item.get_Message() != null){
					        	if((item.get_Message().getValue() != null) && !(item.get_Message().getValue().equals(""))){
					        		tv_message.setText(EmoticonsUtil.getEmojiText(ctxContext, item.get_Message().getValue()));
					        	}
					        }
			   			}
	       			}
	       		}
	        }
              
	        // The tag holds the row position, and the click handler looks the message up again in
	        // the current list by that index.
	        iv_image.setTag(position);    
			iv_image.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					GroupMessage m = getListaMensajes().get((int) v.getTag());
					Intent intent = new Intent(ctxContext,FullScreenImageActivity.class);
					intent.putExtra("image", m.get_ImgUrl());
					ctxContext.startActivity(intent);
				}
			});
    	}
        
        return rowView;
    }
    
    /**
     * Sorts the list in place in ascending order of creation timestamp, so the oldest message
     * comes first. For example, timestamps 30, 10 and 20 end up as 10, 20, 30. The view is then
     * refreshed.
     */
    public void orderList(){

		Collections.sort(listaMensajes, new Comparator<GroupMessage>() {
		    @Override
			public int compare(GroupMessage c1, GroupMessage c2) {
		        return c1.get_TimestampCrt().compareTo(c2.get_TimestampCrt());
		    }
		});
		this.notifyDataSetChanged();
	}
    

}
