/*
 * Shows the same numbered popup list as the empty variant, plus an extra first row for the user's
 * own position, so list position p shows post p-1. A click on any row calls back into
 * TravelDetailsMapActivity, and the type given to the constructor decides whether that callback
 * navigates to the post or filters the markers. setIcon works as in the other adapter with
 * positions shifted by one. It shares the construction-time timestamp and the one-shot select flag
 * across binds.
 */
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

public class LPopupPostStart extends RecyclerView.Adapter<LPopupPostStart.MyViewHolder> {

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private List<EPost> ePost;
    /**
     * A value of 0 sends clicks to navigateToPost and 1 sends them to filterMarkers; any other
     * value makes row clicks do nothing.
     */
    private int type;

    private long timestamp = Data.getTimestamp();

    private boolean nextTimsetamp;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout itemLL;
        public TextView nameTV;

        public MyViewHolder(View view) {
            super(view);
            itemLL = (RelativeLayout) view.findViewById(R.id.ItemLL);
            nameTV = (TextView) view.findViewById(R.id.ItemNameTV);
        }
    }

    public LPopupPostStart(Context ctx, FragmentActivity fragmentActivity, List<EPost> ePost, int type) {
        this.ctx = ctx;
        this.fragmentActivity = fragmentActivity;
        this.ePost = ePost;
        this.type = type;
    }

    @Override
    public LPopupPostStart.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_popup_city, parent, false);

        return new LPopupPostStart.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LPopupPostStart.MyViewHolder holder, final int position) {
        // Row 0 has no post behind it, so its click passes -1, which the activity can tell apart
        // from any post index.
        if(position == 0) {
            holder.nameTV.setText(R.string.my_position);

            holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_mappa_posiz, 0, 0, 0);

            holder.itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ctx instanceof TravelDetailsMapActivity) {

                        if (type == 0)
                            ((TravelDetailsMapActivity) ctx).navigateToPost(-1);
                        else if(type == 1)
                            ((TravelDetailsMapActivity) ctx).filterMarkers(-1);
                    }
                }
            });
        } else {
            // Shifts back past the position row. With three posts getItemCount is 4, and row 2
            // reads post 1 and passes index 1 on click.
            final EPost item = ePost.get(position-1);

            if (item != null) {
                // Because of the extra row, the list position already equals the one-based post
                // number.
                holder.nameTV.setText(position + " - " + item.getTitle());

                holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(setIcon(item, position), 0, 0, 0);

                holder.itemLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ctx instanceof TravelDetailsMapActivity) {

                            if (type == 0)
                                ((TravelDetailsMapActivity) ctx).navigateToPost(position-1);
                            else if(type == 1)
                                ((TravelDetailsMapActivity) ctx).filterMarkers(position-1);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is for the user's position, so an empty post list still shows one row.
        return ePost.size()+1;
    }

    private int setIcon(EPost item, int position){
        int drawable;

        // Positions are one-based here. With three posts, row 1 gets the start icon and row 3
        // (equal to ePost.size()) the end icon, while row 2 is judged by its date against the
        // construction timestamp.
        if(position == 1)
            drawable = R.drawable.ico_mappa_inizio;
        else if(position == (ePost.size()))
            drawable = R.drawable.ico_mappa_fine;
        else if(timestamp >= item.getDate_time())
            drawable = R.drawable.ico_mappa_old;
        else if(timestamp < item.getDate_time() && !nextTimsetamp) {
            drawable = R.drawable.ico_mappa_select;
            nextTimsetamp = true;
        }
        else
            drawable = R.drawable.ico_mappa_mezzo;

        return drawable;
    }
}
