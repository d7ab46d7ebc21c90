/*
 * Builds a list row from the my_vehicles_list_row layout that slides sideways to swap a front view
 * for a back view. Clicking the front view animates the inner linear layout left by half its width
 * and keeps it there. When that animation ends, the back view is shown and the front hidden.
 * Clicking the back view slides the layout back from that offset to its rest position. At the
 * start of that slide the back view is hidden and the front shown again. The row measures itself
 * at twice the given width so the hidden half has room beside the visible one.
 */
package com.torderia.person2vehicle.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torderia.person2vehicle.R;

public class MyVehiclesListItem extends RelativeLayout {

    /**
     * The view both animations move; front and back views are looked up from the same inflated
     * layout.
     */
    LinearLayout linearLayout;
    RelativeLayout relativeLayout;
    RelativeLayout frontRelativeLayout;
    RelativeLayout backRelativeLayoutHide;

    public MyVehiclesListItem(Context context) {
        this(context, null);
    }

    public MyVehiclesListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyVehiclesListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with this row as root, so the layout's children become children of this view
        // and the lookups below search them.
        View myView = mInflater.inflate(R.layout.my_vehicles_list_row, this);
        linearLayout = (LinearLayout) myView.findViewById(R.id.my_vehicles_list_row_linear_layout);
        relativeLayout = (RelativeLayout) myView.findViewById(R.id.my_vehicles_list_row_relative_layout);
        frontRelativeLayout = (RelativeLayout) myView.findViewById(R.id.my_vehicles_list_row_front_relative_layout);
        backRelativeLayoutHide = (RelativeLayout) myView.findViewById(R.id.my_vehicles_list_row_back_relative_layout_hide);

        frontRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateLeft(linearLayout);
            }
        });

        backRelativeLayoutHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateRight(linearLayout);
            }
        });


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured twice as wide so the row can slide left by half to reveal the back view
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 2, MeasureSpec.getMode(widthMeasureSpec));
        // Only the width spec changes; a spec of 360 px comes through as 720 px with the same
        // mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Public entry points that run the same slides as the click handlers on the inflated layout.
     */
    public void animateRight() {
        animateRight(linearLayout);
    }


    public void animateLeft() {
        animateLeft(linearLayout);
    }

    /**
     * Starts at half the view's width to the left, which matches where animateLeft left it, and
     * ends at its layout position; with no fill-after it stays there.
     */
    protected void animateRight(View view) {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(200);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Swapped at the start, not the end, so the front view is visible while it slides
                // back in.
                backRelativeLayoutHide.setVisibility(View.INVISIBLE);
                frontRelativeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        view.startAnimation(anim);
    }

    protected void animateLeft(View view) {
        // Moves from the rest position to half the view's own width left; a 720 px layout shifts
        // 360 px.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(200);
        // The row stays slid open when the animation ends.
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Swapped only once the slide finishes, so the front view stays visible while it
                // moves away.
                backRelativeLayoutHide.setVisibility(View.VISIBLE);
                frontRelativeLayout.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(anim);
    }

}
