/*
 * Shows a checklist of map marker filters: one CheckBox per name in eFilter. Each box takes its
 * icon from the same index of itemsDrawable and its checked state from filters. Toggling a box
 * writes straight into the filters array, and getFilters returns that same array, so the caller
 * reads the choices once the user is done. The arrays are matched by index, so filters and
 * itemsDrawable need at least as many entries as eFilter.
 */
package it.galvedex.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import it.galvedex.R;

public class LPopupFilterMarkers extends RecyclerView.Adapter<LPopupFilterMarkers.MyViewHolder> {

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private String[] eFilter;
    private boolean[] filters;
    private TypedArray itemsDrawable;

    public LPopupFilterMarkers(Context ctx, FragmentActivity fragmentActivity, String[] eFilter, boolean[] filters, TypedArray itemsDrawable) {
        this.ctx = ctx;
        this.fragmentActivity = fragmentActivity;
        this.eFilter = eFilter;
        this.filters = filters;
        this.itemsDrawable = itemsDrawable;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_popup_filter_map, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        String item = eFilter[position];
        // A null name skips the whole bind, including the listener.
        if (item != null) {
            holder.nameTV.setText(item);
            // getResourceId returns -1 when itemsDrawable has no resource at this index.
            holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(itemsDrawable.getResourceId(position, -1), 0, 0, 0);
            // The previous position's listener must not hear this setChecked.
            holder.nameTV.setOnCheckedChangeListener(null);
            holder.nameTV.setChecked(filters[position]);

            holder.nameTV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Writes into the array given to the constructor, at the position captured
                    // when this row was bound.
                    filters[position] = compoundButton.isChecked();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // eFilter alone sets the row count.
        return eFilter.length;
    }

    /**
     * Returns the live array, not a copy, so it reflects every toggle made so far.
     */
    public boolean[] getFilters() {
        return filters;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLL;
        public CheckBox nameTV;

        public MyViewHolder(View view) {
            super(view);

            itemLL = (RelativeLayout) view.findViewById(R.id.ItemLL);
            nameTV = (CheckBox) view.findViewById(R.id.ItemNameTV);
        }
    }
}
