package com.torderia.person2vehicle.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torderia.person2vehicle.R;

/**
 * Bitmap scaling, dp to pixels, and the Universal Image Loader options of each kind of picture,
 * which show their kind's default drawable while loading, for an empty address and on failure.
 */
public class GraphicsUtil {

    /**
     * CROP fills the whole target and cuts what overflows; FIT shows the whole source inside the
     * target.
     */
    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * The source scaled into a new bitmap of dstWidth x dstHeight, keeping its proportions.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) dstWidth / dstHeight;

        Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
        Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);

        if (scalingLogic == ScalingLogic.CROP) {
            // The centre part of the source with the target's proportions
            if (srcAspect > dstAspect) {
                int w = (int) (srcHeight * dstAspect);
                srcRect.set((srcWidth - w) / 2, 0, (srcWidth + w) / 2, srcHeight);
            } else {
                int h = (int) (srcWidth / dstAspect);
                srcRect.set(0, (srcHeight - h) / 2, srcWidth, (srcHeight + h) / 2);
            }
        } else {
            // The whole source centred in the target, with empty margins
            if (srcAspect > dstAspect) {
                int h = (int) (dstWidth / srcAspect);
                dstRect.set(0, (dstHeight - h) / 2, dstWidth, (dstHeight + h) / 2);
            } else {
                int w = (int) (dstHeight * srcAspect);
                dstRect.set((dstWidth - w) / 2, 0, (dstWidth + w) / 2, dstHeight);
            }
        }

        Bitmap scaled = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(src, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    public static int getPixelesValueFromDpValue(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Cached in memory and on disk, with no default drawable.
     */
    public static DisplayImageOptions getOptions() {
        return builder().build();
    }

    public static DisplayImageOptions getOptionsAvatarVehicleDefault() {
        return withDefault(R.drawable.avatar_default_car);
    }

    public static DisplayImageOptions getOptionsAvatarMotoDefault() {
        return withDefault(R.drawable.avatar_default_car);
    }

    public static DisplayImageOptions getOptionsAvatarIndustrialDefault() {
        return withDefault(R.drawable.avatar_default_car);
    }

    public static DisplayImageOptions getOptionsVehicleGenericoDefault() {
        return withDefault(R.drawable.img_generico_coche);
    }

    public static DisplayImageOptions getOptionsMotoGenericoDefault() {
        return withDefault(R.drawable.img_generico_coche);
    }

    public static DisplayImageOptions getOptionsIndustrialGenericoDefault() {
        return withDefault(R.drawable.img_generico_coche);
    }

    public static DisplayImageOptions getOptionsGroupChatGenericoDefault() {
        return withDefault(R.drawable.btn_crear_grupo);
    }

    public static DisplayImageOptions getOptionsUserDefault() {
        return withDefault(R.drawable.profile_photo_canvas);
    }

    public static DisplayImageOptions getOptionsVehicleDefault() {
        return withDefault(R.drawable.img_generico_coche);
    }

    private static DisplayImageOptions withDefault(int drawable) {
        return builder().showImageOnLoading(drawable).showImageForEmptyUri(drawable)
                .showImageOnFail(drawable).build();
    }

    private static DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true);
    }
}
