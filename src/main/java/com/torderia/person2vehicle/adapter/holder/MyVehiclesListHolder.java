/*
 * Plain holder of public view references for one row of a vehicle list: front and back layouts,
 * two text views, an image and three image buttons.
 */
package com.torderia.person2vehicle.adapter.holder;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyVehiclesListHolder {

  public RelativeLayout frontRelativeLayout;
  public RelativeLayout backRelativeLayout;
  public TextView text;
  public TextView vehicle_user_alias;
  public ImageView image;
  public ImageButton editButton;
  public ImageButton xButton;
  public ImageButton messageButton;
  /**
   * Declared as a LinearLayout, not a RelativeLayout.
   */
  public LinearLayout relativeLayout;

}
