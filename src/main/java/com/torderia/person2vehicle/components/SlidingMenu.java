package com.torderia.person2vehicle.components;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torderia.person2vehicle.R;

/**
 * Side menu of one screen: the items of sliding_menu laid over the left of the activity's content,
 * hidden until toggle shows them. Each item's click goes to the listener given when it is built.
 */
public class SlidingMenu {

    private static final int[] ITEMS = {R.id.menu_inicio, R.id.menu_perfil, R.id.menu_misvehiculos,
            R.id.menu_parabrisas, R.id.menu_contactos, R.id.menu_grupos, R.id.menu_compartir,
            R.id.menu_configuracion, R.id.menu_puntuanos};

    private final View menuView;

    public SlidingMenu(Activity activity, View.OnClickListener listener) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

        // A screen that builds its menu again (RBHomeActivity does on every resume) drops the
        // earlier one, so only one menu lies over the content.
        View previous = content.findViewById(R.id.sliding_menu);
        if (previous != null) {
            content.removeView(previous);
        }

        menuView = LayoutInflater.from(activity).inflate(R.layout.sliding_menu, content, false);
        for (int id : ITEMS) {
            menuView.findViewById(id).setOnClickListener(listener);
        }
        menuView.setVisibility(View.GONE);
        content.addView(menuView);
    }

    public void toggle() {
        menuView.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
    }

    public boolean isMenuShowing() {
        return menuView.getVisibility() == View.VISIBLE;
    }
}
