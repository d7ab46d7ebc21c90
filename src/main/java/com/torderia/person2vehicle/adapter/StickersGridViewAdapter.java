/*
 * Shows a grid of sticker images taken from a TypedArray of drawable resources. The count comes
 * from the TypedArray rather than from ArrayAdapter's own list, which stays empty. setWightColumn
 * stores a column width and redraws the grid. getView then scales each sticker's layout size to
 * match that width and sets the drawable.
 */
package com.torderia.person2vehicle.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torderia.person2vehicle.R;

public class StickersGridViewAdapter extends ArrayAdapter<String> {
    private final static String LOG_TAG = StickersGridViewAdapter.class.getSimpleName();

    private TypedArray stickers;
    private int viewResourceId;
    /**
     * Zero means no column width is set yet, and then the sizes from the layout are used
     * unchanged.
     */
    private int wight = 0;

    public StickersGridViewAdapter(Context context, int textViewResourceId, TypedArray stickers) {
        super(context, textViewResourceId);
        this.viewResourceId = textViewResourceId;
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.length();
    }

    public int getResourceId(int index) {
        // This returns -1 when the entry is not a resource reference, and getView treats any id of
        // 0 or less as empty.
        return stickers.getResourceId(index, -1);
    }

    /**
     * The text after the last '/' is returned, so "res/drawable/car.png" gives "car.png"; a null
     * entry gives "" and a name with no '/' is returned whole.
     */
    public String getResourceName(int index) {
        String name = stickers.getString(index);
        if (name == null)
            return "";
        else
            return name.substring(name.lastIndexOf("/") + 1, name.length());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = inflater.inflate(viewResourceId, null);
        }
        int id = getResourceId(position);
        // With no usable id, the ImageView is cleared so a recycled cell does not keep an earlier
        // sticker.
        if (id > 0) {
            ImageView ivPicture = ((ImageView) convertView.findViewById(R.id.iv_sticker));
            int viewWight = ivPicture.getLayoutParams().width;
            int viewHeight = ivPicture.getLayoutParams().height;
            if (wight != 0) {
                // Scaling keeps the aspect ratio: a layout of 100x120 with a column of 150 gives a
                // factor of 1.5, so 180 high and 150 wide. On a recycled cell the width is already
                // 150, so the factor becomes 1.
                double percentage = (double) wight / viewWight;
                android.view.ViewGroup.LayoutParams viewLayoutParams = ivPicture.getLayoutParams();
                viewLayoutParams.height = (int) (viewHeight * percentage);
                viewLayoutParams.width = (int) (viewWight * percentage);
                ivPicture.setLayoutParams(viewLayoutParams);
            }
            try {
                ivPicture.setImageResource(id);
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        } else {
            ((ImageView) convertView.findViewById(R.id.iv_sticker)).setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * notifyDataSetChanged rebinds every visible cell so the new width takes effect.
     */
    public void setWightColumn(int wight) {
        this.wight = wight;
        notifyDataSetChanged();
    }
}
