/*
 * Supplies a spinner whose rows are blank layouts, each tinted by the resource id at its position
 * in the list. Both the closed spinner and its drop-down list go through getCustomView, so the two
 * look the same.
 */
package it.galvedex.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import it.galvedex.R;

import java.util.List;

public class LColor extends ArrayAdapter<Integer> {

    private LayoutInflater inflater;
    private List<Integer> items;
    private Context context;

    public LColor(Context context, LayoutInflater inflater, int textViewResourceId, List<Integer> objects) {
        super(context, textViewResourceId, objects);
        this.inflater = inflater;
        this.items = objects;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and convertView is not used.
        View mySpinner = inflater.inflate(R.layout.item_spinner, parent, false);
        LinearLayout main = (LinearLayout) mySpinner.findViewById(R.id.ItemLL);
        // The Integer is passed to setBackgroundResource, so each item must be a drawable or color
        // resource id, not a raw color value.
        main.setBackgroundResource(items.get(position));

        return mySpinner;
    }
}
