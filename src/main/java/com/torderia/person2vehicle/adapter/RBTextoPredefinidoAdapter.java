/*
 * Feeds a list of predefined message texts. The built-in messages from a string-array resource
 * come first, and the entries returned by VehwayData.getPredefinido follow them. The constructor
 * and refreshItems both rebuild the list the same way. Each row is a single TextView filled from
 * that list.
 */
package com.torderia.person2vehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.db.VehwayData;

import java.util.ArrayList;
import java.util.Arrays;

public class RBTextoPredefinidoAdapter extends BaseAdapter {

    private ArrayList<String> lista;
    private Context context;

    public RBTextoPredefinidoAdapter(Context context) {
        this.context = context;
        // A copy is made because Arrays.asList returns a fixed-size list, and addAll on it would
        // throw UnsupportedOperationException.
        lista = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.mensajes_predef)));
        lista.addAll(VehwayData.getPredefinido(AppManager.context));
    }

    public int getCount() {
        return lista.size();
    }

    public ArrayList<String> getAllItems() {
        // The live list is returned, so a caller who changes it also changes what the adapter
        // shows.
        return lista;
    }

    public void refreshItems() {
        // A new list object replaces the old one, so a list obtained earlier from getAllItems no
        // longer follows the adapter.
        lista = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.mensajes_predef)));
        lista.addAll(VehwayData.getPredefinido(AppManager.context));
    }

    public Object getItem(int position) {
        return lista.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.new_texto_predefinido_row, null);
        }

        // No holder is used here, so the TextView is looked up on every bind, whether the row is
        // new or recycled.
        TextView texto = (TextView) convertView.findViewById(R.id.texto_predef);
        texto.setText(lista.get(position));
        return convertView;
    }

}
