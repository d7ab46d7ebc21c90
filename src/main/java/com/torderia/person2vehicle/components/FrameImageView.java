/*
 * Draws the view's own picture cropped to the size of a frame bitmap, then composites that frame
 * over it. On each onDraw it loads the frame resource, scales the view's drawable to the frame's
 * width and height with CROP logic, and draws the picture at the top-left. It then draws the frame
 * with SRC_IN, so frame pixels keep only where the picture already left alpha. Both the frame and
 * the view's drawable must be BitmapDrawables, or the casts throw.
 */
package com.torderia.person2vehicle.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.ui.GraphicsUtil;

public class FrameImageView extends ImageView {

    /**
     * One Paint is reused across draws, so any mode set on it carries into the next onDraw unless
     * reset.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    PorterDuffXfermode porter = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    final Rect rect = new Rect();

    /**
     * Kept from the constructor because onDraw reloads the frame resource through it on every
     * draw.
     */
    private Context ctxContext;

    public FrameImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ctxContext = context;
    }

    public FrameImageView(final Context context, final AttributeSet attrs,
                          final int defStyle) {
        super(context, attrs, defStyle);
        ctxContext = context;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Drawable frame = ctxContext.getResources().getDrawable(R.drawable.profile_photo_canvas);
        final Bitmap bitmap = ((BitmapDrawable) frame).getBitmap();

        final Bitmap userPict = ((BitmapDrawable) getDrawable()).getBitmap();
        final Bitmap finalUserPict = GraphicsUtil.createScaledBitmap(userPict,
                bitmap.getWidth(), bitmap.getHeight(), GraphicsUtil.ScalingLogic.CROP);

        // Both bitmaps are drawn with this rect as source and destination, so each is clipped to
        // the scaled picture's size at the top-left, unscaled.
        rect.set(0, 0, finalUserPict.getWidth(), finalUserPict.getHeight());
        paint.setDither(true);
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawBitmap(finalUserPict, rect, rect, paint);

        paint.setXfermode(porter);
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // Cleared so the picture is drawn with the default mode on the next onDraw.
        paint.setXfermode(null);
    }
}
