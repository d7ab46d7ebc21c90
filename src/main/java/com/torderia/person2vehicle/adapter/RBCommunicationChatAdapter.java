/*
 * Renders one chat conversation as a list of message bubbles. Each Messagelog is drawn with one of
 * two row layouts, chosen by whether its sender key matches the current user's id from
 * DataManager. The row is then filled with a date, delivery ticks for the user's own messages, and
 * either a sticker, a remote image or emoji-converted text. listaMensajes drives both getCount and
 * getView, so add and setListaMensajes change what is shown. Tapping a row's image opens
 * FullScreenImageActivity with that message's image URL.
 */
package com.torderia.person2vehicle.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.P2VCallCommChannel;
import com.torderia.person2vehicle.help.EmoticonsUtil;
import com.torderia.person2vehicle.ui.activity.FullScreenImageActivity;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RBCommunicationChatAdapter extends ArrayAdapter<Messagelog>{
	
	private Context ctxContext;
	/**
	 * Source of every row: getCount and getView read it, and the second constructor hands this
	 * same list reference to the superclass.
	 */
	private ArrayList<Messagelog> listaMensajes;
	/**
	 * Channels appended by add(P2VCallCommChannel); getView does not read them.
	 */
	private ArrayList<P2VCallCommChannel> channels;

	
	private final LayoutInflater mInflater;

	public ArrayList<Messagelog> getListaMensajes() {
		return listaMensajes;
	}

	public void setListaMensajes(ArrayList<Messagelog> listaMensajes) {
		this.listaMensajes = listaMensajes;
	}

	/**
	 * Leaves listaMensajes and channels unset, so setListaMensajes must be called before getCount,
	 * add or getView run.
	 */
	public RBCommunicationChatAdapter(Context context) {
		 super(context, R.layout.new_communication_list_fragment);
		 this.ctxContext=context;
		 mInflater=(android.view.LayoutInflater)ctxContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	} 
	
	public RBCommunicationChatAdapter(Context context,ArrayList<Messagelog> lista, ArrayList<P2VCallCommChannel> channels) {
		 super(context,R.layout.new_communication_list_fragment,lista);
		 this.ctxContext = context;
		 this.listaMensajes = lista;
		 this.channels = channels;
		 mInflater=(android.view.LayoutInflater)ctxContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Appends to listaMensajes directly rather than through the superclass, then notifies the list
	 * so it re-queries getCount and getView.
	 */
	@Override
	public void add(Messagelog object) {
		listaMensajes.add(object);
		notifyDataSetChanged();
	}
	
	public void add(P2VCallCommChannel object) {
		channels.add(object);
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return listaMensajes.size();
	}

	@TargetApi(16)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sdk = Build.VERSION.SDK_INT;
		View view=null;
		// Rows are only built while the list has entries.
		if(listaMensajes.size()>0){
			Messagelog mensaje = listaMensajes.get(position);

			// A message whose sender key equals the logged-in user's id uses the
			// communication_detail_amigo layout, and any other sender gets
			// communication_detail_propietario. A new row is inflated on every call and
			// convertView is not reused.
			if(mensaje.getSenderUserKey().equals(DataManager.sharedManager().getUserDto().get_UserId())){
				view = mInflater.inflate(R.layout.communication_detail_amigo, parent, false);
			}else{
				view = mInflater.inflate(R.layout.communication_detail_propietario, parent, false);
			}

			TextView tv_message = (TextView)view.findViewById(R.id.amigo_text);
			ImageView iv_tick1 = (ImageView)view.findViewById(R.id.tick1);
			ImageView iv_tick2 = (ImageView)view.findViewById(R.id.tick2);
			ImageView iv_sticker = (ImageView)view.findViewById(R.id.iv_sticker);
			TextView date= (TextView)view.findViewById(R.id.date); 
			ImageView iv_image = (ImageView)view.findViewById(R.id.chat_image);
			
			if(mensaje!=null){
				// Every field is reset first, so only the branch chosen below decides what is
				// visible.
				tv_message.setText("");
				date.setText("");
				iv_tick1.setVisibility(View.GONE);
				iv_tick2.setVisibility(View.GONE);
				iv_sticker.setVisibility(View.GONE);
				
				// Uses a fixed pattern with an English locale, so the shown date does not depend
				// on the device language.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.ENGLISH);
				String strDate = sdf.format(mensaje.getDateTime());
				date.setText(strDate);
				
				if(mensaje.getSenderUserKey().equals(DataManager.sharedManager().getUserDto().get_UserId())){
					iv_tick1.setVisibility(View.VISIBLE);
					// Own messages show delivery state: tick1 when the server has the message,
					// tick2 when the receiving device has it. INVISIBLE keeps their space, so the
					// bubble layout does not shift.
					if(mensaje.getSentToServer()){
						iv_tick1.setVisibility(View.VISIBLE);
					}else{
						iv_tick1.setVisibility(View.INVISIBLE);
					}
					
					if(mensaje.getSentToDevice()){
						iv_tick2.setVisibility(View.VISIBLE);
					}else{
						iv_tick2.setVisibility(View.INVISIBLE);
					}
					
					// Content precedence is sticker, then image, then text. A non-empty emoCode is
					// looked up as a drawable resource of that name in this app's package.
					if(mensaje.getEmoCode()!=null && !mensaje.getEmoCode().equals("")){
						int id = ctxContext.getResources().getIdentifier(mensaje.getEmoCode(), "drawable",
								ctxContext.getPackageName());
						iv_image.setVisibility(View.GONE);
						iv_sticker.setVisibility(View.VISIBLE);							
						iv_sticker.setImageResource(id);
						tv_message.setText("");
					}else if(mensaje.get_ImgUrl()!=null && !mensaje.get_ImgUrl().isEmpty()){
						iv_sticker.setVisibility(View.GONE);
						iv_image.setVisibility(View.VISIBLE);							
						// UrlImageViewHelper loads the image from its URL into the view, with
						// avatar_default_car as the placeholder.
						UrlImageViewHelper.setUrlDrawable(iv_image, mensaje.get_ImgUrl(), R.drawable.avatar_default_car);
						tv_message.setText("");
					}else{
						iv_image.setVisibility(View.GONE);
						iv_sticker.setVisibility(View.GONE);
						// Text falls back to the message name when the message object is null or
						// its value is empty. Non-empty values pass through EmoticonsUtil before
						// display.
						if(mensaje.getMessage()!=null){
							if(mensaje.getMessage().getValue()!=null && !mensaje.getMessage().getValue().equals("")){
								tv_message.setText(EmoticonsUtil.getEmojiText(ctxContext, mensaje.getMessage().getValue()));
							}else{
								tv_message.setText(mensaje.getName());
							}
						}else{
							tv_message.setText(mensaje.getName());
						}
					}
				}else{
					// Messages from other users never show ticks.
					tv_message.setText("");
					iv_tick1.setVisibility(View.INVISIBLE);
					iv_tick2.setVisibility(View.INVISIBLE);
					
					// Same sticker, image, text precedence as for own messages.
					if(mensaje.getEmoCode()!=null && !mensaje.getEmoCode().equals("")){
						int id = ctxContext.getResources().getIdentifier(mensaje.getEmoCode(), "drawable",
								ctxContext.getPackageName());
						iv_image.setVisibility(View.GONE);
						iv_sticker.setVisibility(View.VISIBLE);							
						iv_sticker.setImageResource(id);
					}else if(mensaje.get_ImgUrl()!=null && !mensaje.get_ImgUrl().isEmpty()){
						iv_image.setVisibility(View.VISIBLE);
						iv_sticker.setVisibility(View.GONE);							
						UrlImageViewHelper.setUrlDrawable(iv_image, mensaje.get_ImgUrl(), R.drawable.avatar_default_car);
						tv_message.setText("");
					}else{
						iv_image.setVisibility(View.GONE);
						iv_sticker.setVisibility(View.GONE);							
						if(mensaje.getMessage()!=null){
							if(mensaje.getMessage().getValue()!=null && !mensaje.getMessage().getValue().equals("")){
								tv_message.setText(EmoticonsUtil.getEmojiText(ctxContext, mensaje.getMessage().getValue()));
							}else{
								tv_message.setText(mensaje.getName());
							}
						}else{
							tv_message.setText(mensaje.getName());
						}
					}
				}
			}
			// The row position is stored as the tag, so the listener reads the message from the
			// current list when tapped rather than holding a reference captured now.
			iv_image.setTag(position);
			iv_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Messagelog m = getListaMensajes().get((Integer)v.getTag());

                    //ABRIMOS LA PROPIA IMAGEN EL UN INTENT
                    Intent intent = new Intent(ctxContext, FullScreenImageActivity.class);
					// FullScreenImageActivity receives the image URL under the "image" extra and
					// is started from the adapter's context.
					intent.putExtra("image", m.get_ImgUrl());
					ctxContext.startActivity(intent);
				}
			});
		}	

		return view;
	}
	
}
