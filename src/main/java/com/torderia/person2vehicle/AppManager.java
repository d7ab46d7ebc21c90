package com.torderia.person2vehicle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torderia.person2vehicle.components.SlidingMenu;

/**
 * Application class (manifest android:name=".AppManager"). Holds the app-wide state the screens
 * and the data layer read statically: the application context, the fonts, the side menu of the
 * screen that built it last and the analytics tracker.
 */
public class AppManager extends Application {

    public static Context context;

    public static Typeface regular;
    public static Typeface light;
    public static Typeface bold;
    public static Typeface thin;

    /**
     * Side menu of the last screen that called createSlidingMenu; null until one does.
     */
    public static SlidingMenu menu;

    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto Regular.TTF");
        light = Typeface.createFromAsset(getAssets(), "fonts/Roboto Light.TTF");
        bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto Bold.TTF");
        // No thin font file ships with the app; the light one stands in for it.
        thin = light;

        // Universal Image Loader refuses displayImage until it has a configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Builds the side menu over the activity's content; its items report their clicks to listener.
     */
    public static void createSlidingMenu(Activity activity, View.OnClickListener listener) {
        menu = new SlidingMenu(activity, listener);
    }

    public static Tracker getGoogleAnalyticsTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
