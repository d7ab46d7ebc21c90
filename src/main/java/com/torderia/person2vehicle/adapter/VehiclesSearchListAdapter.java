/*
 * Shows vehicle search results as rows with an avatar, a license plate and the user alias. The
 * list passed in goes both to ArrayAdapter and to mItems, so super.getCount and mItems.get read
 * the same data. Rows are recycled through a MyVehiclesListHolder stored in the view tag. Each
 * bind sets the fonts, requests the avatar from ImageLoader with the default vehicle avatar
 * options, and fills in the two texts.
 */
package com.torderia.person2vehicle.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.holder.MyVehiclesListHolder;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VehiclesSearchListAdapter extends ArrayAdapter<VehicleDto>{

	/**
	 * This is the same list object the superclass holds, so changes made through the adapter show
	 * up here too.
	 */
	private final ArrayList<VehicleDto> mItems;
	private final LayoutInflater mInflater;

	public VehiclesSearchListAdapter(Activity activity, int viewId, ArrayList<VehicleDto> items) {
		super(activity, viewId, items);
		mItems = items;
		mInflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View rowView = convertView;
        
        if (rowView == null) {     
        	// Passing parent with false applies the parent's layout params without attaching the
        	// row, since the ListView attaches it itself.
        	rowView = mInflater.inflate(R.layout.vehicles_search_list_row, parent, false);
        	
            final MyVehiclesListHolder viewHolder = new MyVehiclesListHolder();
            
            viewHolder.frontRelativeLayout = (RelativeLayout)rowView.findViewById(R.id.my_vehicles_list_row_front_relative_layout);
            viewHolder.image = (ImageView) rowView.findViewById(R.id.my_vehicles_list_row_photo);
            viewHolder.text = (TextView) rowView.findViewById(R.id.my_vehicles_list_row_number_plate);
            viewHolder.vehicle_user_alias = (TextView) rowView.findViewById(R.id.vehicle_user_alias);
            
            
            rowView.setTag(viewHolder);
        }
        
        // The holder is read back from the tag for both new and recycled rows, so the code below
        // binds both the same way.
        final MyVehiclesListHolder holder = (MyVehiclesListHolder) rowView.getTag();
        holder.text.setTypeface(AppManager.regular); 
        holder.vehicle_user_alias.setTypeface(AppManager.light); 

        VehicleDto vehicleDto = mItems.get(position);
        
        // When the item is null, a recycled row keeps its previous avatar and texts.
        if (vehicleDto != null) {
	        // A null URL and an empty URL both lead to the same call with an empty string and the
	        // default avatar options.
	        if(vehicleDto.GetAvatarUrl() != null) {
	        	if(!vehicleDto.GetAvatarUrl().equals("")) {
	        		ImageLoader.getInstance().displayImage(vehicleDto.GetAvatarUrl(), holder.image, GraphicsUtil.getOptionsAvatarVehicleDefault());
	        	} else {
	        		ImageLoader.getInstance().displayImage("", holder.image, GraphicsUtil.getOptionsAvatarVehicleDefault());
	        	}
	        } else {
	        	ImageLoader.getInstance().displayImage("", holder.image, GraphicsUtil.getOptionsAvatarVehicleDefault());
	        }
			
			// Appending "" means a null value is shown as the text "null" instead of throwing an
			// exception.
			holder.text.setText(vehicleDto.GetRegLicensePlate() + "");
	        holder.vehicle_user_alias.setText(vehicleDto.get_UserAlias() + "");
        }
		
        return rowView;
    }
	
	@Override
    public int getCount() {
        // With a null list the count is 0, so the list asks for no rows and getView is never
        // called.
        return mItems != null ? super.getCount() : 0;
    }

}
