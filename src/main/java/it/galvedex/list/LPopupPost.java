package it.galvedex.list;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.galvedex.R;
import it.galvedex.TravelDetailsMapActivity;
import it.galvedex.entity.EPost;
import it.galvedex.utils.Data;

import java.util.List;

/**
 * Lists a travel's posts in a popup, numbered from 1, each with a route icon chosen by setIcon.
 * Tapping a row asks TravelDetailsMapActivity to select the marker at the same position when that
 * activity is the context. In any other context the tap does nothing. timestamp is read once when
 * the adapter is created, and nextTimsetamp is shared by all binds.
 */
public class LPopupPost extends RecyclerView.Adapter<LPopupPost.MyViewHolder> {

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private List<EPost> ePost;
    /**
     * This is the reference time that each middle post's getDate_time is compared against. It is
     * read when the adapter is created and never refreshed.
     */
    private long timestamp = Data.getTimestamp();
    /**
     * Set by the first middle row bound with a time after timestamp, and never cleared. Which row
     * gets the select icon therefore depends on bind order, and any row bound after that gets the
     * middle icon.
     */
    private boolean nextTimsetamp;

    public LPopupPost(Context ctx, FragmentActivity fragmentActivity, List<EPost> ePost) {
        this.ctx = ctx;
        this.fragmentActivity = fragmentActivity;
        this.ePost = ePost;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_popup_city, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final EPost item = ePost.get(position);
        if (item != null) {
            // Numbering starts at 1, so position 0 titled "Rome" reads "1 - Rome".
            holder.nameTV.setText((position + 1) + " - " + item.getTitle());

            int ico =  setIcon(item, position);
            holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(ico, 0, 0, 0);

            holder.itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click passes the adapter position, so the markers must be in the same
                    // order as ePost.
                    if (ctx instanceof TravelDetailsMapActivity) {
                        ((TravelDetailsMapActivity) ctx).selectMarker(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return ePost.size();
    }

    /**
     * The first row always gets the start icon and the last row the end icon. With a single post,
     * the start icon wins. A middle row gets ico_mappa_old when its time is at or before
     * timestamp, the first later one ico_mappa_select, and ico_mappa_mezzo otherwise.
     */
    private int setIcon(EPost item, int position) {
        int ico;

        if (position == 0) ico = R.drawable.ico_mappa_inizio;
        else if (position == (ePost.size() - 1)) ico = R.drawable.ico_mappa_fine;
        else {
            // Example with five posts, where timestamp falls after post 2's time but before post
            // 3's, and the rows are bound in order. Row 0 gets the start icon and row 4 the end
            // icon. Rows 1 and 2 get old. Row 3 gets select and sets the flag.
            if (timestamp >= item.getDate_time()) ico = R.drawable.ico_mappa_old;
            else if ((timestamp < item.getDate_time()) && !nextTimsetamp) {
                ico = R.drawable.ico_mappa_select;
                nextTimsetamp = true;
            } else ico = R.drawable.ico_mappa_mezzo;
        }

        return ico;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLL;
        public TextView nameTV;

        public MyViewHolder(View view) {
            super(view);

            itemLL = (RelativeLayout) view.findViewById(R.id.ItemLL);
            nameTV = (TextView) view.findViewById(R.id.ItemNameTV);
        }
    }

}
