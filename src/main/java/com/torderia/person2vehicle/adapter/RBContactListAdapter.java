/*
 * Shows a filterable list of contacts. Each row gives the contact vehicle's registration, the
 * user's alias, and an avatar whose default image depends on the vehicle type. The full list is
 * kept in contactos and the visible subset in filtered; getCount, getItem and getView read only
 * filtered. The Filter from getFilter matches text case-insensitively against alias and
 * registration and replaces filtered with the result. An empty text restores the full list.
 */
package com.torderia.person2vehicle.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.components.RoundedImageView;
import com.torderia.person2vehicle.data.model.user.ContactDto;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RBContactListAdapter extends BaseAdapter implements Filterable {
	
	private Activity actividad;
	private ArrayList<ContactDto> contactos;
	/**
	 * Starts as the same list object as contactos and becomes a separate list after any non-empty
	 * filter.
	 */
	private ArrayList<ContactDto> filtered;
	
	private static final String LOG_TAG = RBContactListAdapter.class.getSimpleName();

	public RBContactListAdapter(Activity actividad) {
		this(actividad, new ArrayList<ContactDto>());
	}	
	
	public RBContactListAdapter(Activity actividad, ArrayList<ContactDto> contactos) {
		this.actividad = actividad;
		this.contactos = contactos;
		this.filtered = contactos;
	}	
	
	@Override
	public int getCount() {
		return this.filtered.size();
	}

	@Override
	public ContactDto getItem(int position) {
		return this.filtered.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in filtered, so they change whenever the filter result changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) actividad.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, and only when no recycled row is supplied.
			convertView = mInflater.inflate(R.layout.contacts_row, null);
		}

		RoundedImageView tvContactAvatar;
		tvContactAvatar=  (RoundedImageView) convertView.findViewById(R.id.contactAvatar);
		
		TextView tvContactMatricula;
		tvContactMatricula=  (TextView) convertView.findViewById(R.id.contacto_coche_matricula);
		
		TextView tvContactName;
		tvContactName=  (TextView) convertView.findViewById(R.id.contacto_coche_propietario);
		
		ImageView btn_detalle = (ImageView) convertView.findViewById(R.id.contactDetails);
				
		// Typefaces come from AppManager's static fields.
		tvContactMatricula.setTypeface(AppManager.regular);		
        tvContactName.setTypeface(AppManager.light);
    	
		ContactDto item = this.getItem(position);

		tvContactMatricula.setText(item.get_VehicleContact().GetRegCode());
		tvContactName.setText(item.get_UserContact().get_Alias());

		// The type is compared by enum constant name. MOTO and INDUSTRIAL get their own
		// placeholder options; COCHE, any other type, or a null type use the generic vehicle
		// options. The avatar URL is the same in every branch.
		if(item.get_VehicleContact().GetType() !=null){
			if(item.get_VehicleContact().GetType().name().equals("COCHE")){
				ImageLoader.getInstance().displayImage(item.get_VehicleContact().GetAvatarUrl(),		
					tvContactAvatar,
					GraphicsUtil.getOptionsAvatarVehicleDefault());
			}else if(item.get_VehicleContact().GetType().name().equals("MOTO")){
				ImageLoader.getInstance().displayImage(item.get_VehicleContact().GetAvatarUrl(),		
					tvContactAvatar,
						GraphicsUtil.getOptionsAvatarMotoDefault());
		
			}else if(item.get_VehicleContact().GetType().name().equals("INDUSTRIAL")){
				ImageLoader.getInstance().displayImage(item.get_VehicleContact().GetAvatarUrl(),		
					tvContactAvatar,
						GraphicsUtil.getOptionsAvatarIndustrialDefault());
				
			}else{
				ImageLoader.getInstance().displayImage(item.get_VehicleContact().GetAvatarUrl(),		
					tvContactAvatar,
					GraphicsUtil.getOptionsAvatarVehicleDefault());
			}
		}else{
			ImageLoader.getInstance().displayImage(item.get_VehicleContact().GetAvatarUrl(),		
					tvContactAvatar,
					GraphicsUtil.getOptionsAvatarVehicleDefault());
		}
		
		return convertView;
	}	
	
	/**
     * Borra todos los elementos incluidos en nuestro adapter
     */
    public void deleteItems()
    {
        // When filtered is still the same object as contactos, the second clear finds it already
        // empty.
        this.contactos.clear();      
        this.filtered.clear();
    }
    
    @Override
    public Filter getFilter() {
    	
    	// A new Filter is created on each call.
    	Filter filter = new Filter() {
    				
    		@SuppressWarnings("unchecked")
    		@Override
    		protected void publishResults(CharSequence constraint, FilterResults results) {
    			// Runs on the UI thread. filtered becomes whatever list performFiltering produced,
    			// which for an empty constraint is contactos itself.
    			filtered = (ArrayList<ContactDto>) results.values;
    			notifyDataSetChanged();
    		}
    	
    		@Override
    		protected FilterResults performFiltering(CharSequence constraint) {
    			// Android runs this on a worker thread, and it reads contactos directly.
    			FilterResults results = new FilterResults();
    			ArrayList<ContactDto> filteredList = new ArrayList<ContactDto>();
    	
    			if (constraint == null || constraint.length() == 0) {
    				results.values = contactos;
    				results.count = contactos.size();
    			}
    			else {
					ContactDto item;
					for (int i = 0; i < contactos.size(); i++) {
						item = contactos.get(i);							
							// Contacts with a null alias or a null registration never match,
							// whatever the text.
							if(item.get_UserContact().get_Alias() != null && item.get_VehicleContact().GetRegCode() != null){
								// Case-insensitive substring match on either field. For example,
								// the text "12a" matches the registration "4512ABC".
								if (item.get_UserContact().get_Alias().toLowerCase().contains(constraint.toString().toLowerCase()) ||
									item.get_VehicleContact().GetRegCode().toLowerCase().contains(constraint.toString().toLowerCase())) {
									filteredList.add(item);
								}
							}
					}
					results.values = filteredList;
					results.count = filteredList.size();
				}    			
    			return results;
    		}
    	};
    	
    	return filter;
    }	    
}
