/*
 * RecyclerView adapter that lists city names as numbered rows with a map icon. Tapping a row asks
 * the system to start navigation to that name through a google.navigation intent. The array is
 * used as given, and its length is the item count.
 */
package it.galvedex.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.galvedex.R;

/**
 * Entita per la gestione della presentazione delle principali città
 */
public class LCity extends RecyclerView.Adapter<LCity.MyViewHolder> {

    /**
     * City names in display order; each one's index sets the number shown beside it.
     */
    private String[] cities;
    private Context ctx;
    private android.support.v4.app.FragmentActivity fragmentActivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout itemLL;
        public TextView nameTV;

        public MyViewHolder(View view) {
            super(view);
            itemLL = (RelativeLayout) view.findViewById(R.id.ItemLL);
            nameTV = (TextView) view.findViewById(R.id.ItemNameTV);
        }
    }

    public LCity(Context ctx, android.support.v4.app.FragmentActivity fragmentActivity, String[] cities) {
        this.ctx = ctx;
        this.fragmentActivity = fragmentActivity;
        this.cities = cities;
    }

    @Override
    public LCity.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
        return new LCity.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LCity.MyViewHolder holder, final int position) {
        final String item = cities[position];

        // Null entries are not bound, so such a row gets no text or click handler.
        if (item != null) {

            // Numbering starts at 1, so a first entry of Milano shows as "1 - Milano".
            holder.nameTV.setText((position + 1) + " - " + item);
            holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_mappa_citta, 0, 0, 0);

            // Apro la navigazione verso la città selezionata
            holder.itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The city name is appended as the navigation query; if no app can handle
                        // the intent, startActivity throws and an error toast appears instead.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + item));
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(ctx, R.string.error_coordinate, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return cities.length;
    }
}
