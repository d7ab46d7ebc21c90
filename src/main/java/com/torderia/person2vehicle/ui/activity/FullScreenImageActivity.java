/*
 * Shows one image full screen. The window is switched to full-screen mode, the "image" extra from
 * the launch intent is read as the image location, and Universal Image Loader loads it into the
 * TouchImageView with the app's default vehicle display options.
 */
package com.torderia.person2vehicle.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.components.TouchImageView;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FullScreenImageActivity extends BaseFragmentActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
         
        String image = getIntent().getExtras().getString("image");
        
        TouchImageView imgDisplay = (TouchImageView) findViewById(R.id.fullImage);
        
	    ImageLoader.getInstance().displayImage(image, imgDisplay, GraphicsUtil.getOptionsVehicleDefault());
    }
}
