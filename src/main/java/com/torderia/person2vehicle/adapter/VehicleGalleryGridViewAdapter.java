/*
 * Shows a grid of image URIs and loads each one with Universal Image Loader. add skips a URI that
 * is already present, so each URI appears at most once. Each cell has a close icon that removes
 * its URI. Because ArrayAdapter.remove notifies by default, the grid then redraws without that
 * URI. setOnlyShow hides the close icons, and setWightColumn scales the picture and the icon to a
 * column width.
 */
package com.torderia.person2vehicle.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torderia.person2vehicle.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VehicleGalleryGridViewAdapter extends ArrayAdapter<String> {
    private final static String LOG_TAG = VehicleGalleryGridViewAdapter.class.getSimpleName();

    private int viewResourceId;
    private int wight = 0;
    /**
     * When true, the grid is read-only and the close icons are hidden.
     */
    private boolean isOnlyShow = false;

    public VehicleGalleryGridViewAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.viewResourceId = textViewResourceId;
    }

    @Override
    public void add(String object) {
        // getPosition compares with equals, so two equal URI strings count as a duplicate, even
        // when they are different objects.
        if (getPosition(object) == -1) {
            super.add(object);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = inflater.inflate(viewResourceId, null);
        }

        final String uri = getItem(position);
        // If the item is null, the cell is returned as it is, without binding anything.
        if (uri != null) {
            ImageView ivPicture = ((ImageView) convertView.findViewById(R.id.iv_picture));
            ImageView ivClose = ((ImageView) convertView.findViewById(R.id.iv_close));
            int viewWight = ivPicture.getLayoutParams().width;
            int viewHeight = ivPicture.getLayoutParams().height;
            // Only the close icon's width is read, and the icon is scaled to a square of that
            // side.
            int viewCloseSize = ivClose.getLayoutParams().width;

            Log.d(LOG_TAG, "Position: " + position);

            if (wight != 0) {
                // Both views share one factor: a 100-wide picture in a 200 column gives 2, so a
                // 24-px close icon becomes 48x48.
                double percentage = (double) wight / viewWight;
                android.view.ViewGroup.LayoutParams viewLayoutParams = ivPicture.getLayoutParams();
                viewLayoutParams.height = (int) (viewHeight * percentage);
                viewLayoutParams.width = (int) (viewWight * percentage);
                ivPicture.setLayoutParams(viewLayoutParams);

                viewLayoutParams = ivClose.getLayoutParams();
                viewLayoutParams.height = (int) (viewCloseSize * percentage);
                viewLayoutParams.width = (int) (viewCloseSize * percentage);
                ivClose.setLayoutParams(viewLayoutParams);
            }

            try {
                ImageLoader.getInstance().displayImage(uri, ivPicture);
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }

            if (isOnlyShow) {
                ivClose.setVisibility(View.GONE);
            } else {
                ivClose.setVisibility(View.VISIBLE);
                // The listener captures this cell's final uri and is replaced on every bind, so a
                // recycled cell removes its current item.
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        remove(uri);
                    }
                });
            }
        }
        return convertView;
    }

    public void setOnlyShow(boolean onlyShow) {
        // No notify is sent here, so cells bound earlier keep their icon state until they are
        // bound again.
        this.isOnlyShow = onlyShow;
    }

    public void setWightColumn(int wight) {
        this.wight = wight;
        notifyDataSetChanged();
    }

    @Override
    public void remove(String object) {
        super.remove(object);
    }
}
