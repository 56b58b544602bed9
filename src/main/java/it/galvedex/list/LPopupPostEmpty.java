/*
 * Lists a trip's posts as numbered popup rows, each with a map icon chosen by its place in the
 * list and its date compared with a time read once when the adapter is built. onBindViewHolder
 * fills a row from the post at the same index and asks setIcon for the icon. It then wires a click
 * that opens the post's details only when the context is a TravelDetailsMapActivity. setIcon keeps
 * the timestamp and nextTimsetamp fields across every bind of one adapter.
 */
package it.galvedex.list;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.galvedex.PostActivity;
import it.galvedex.PostDetailsActivity;
import it.galvedex.R;
import it.galvedex.TravelDetailsMapActivity;
import it.galvedex.entity.EPost;
import it.galvedex.utils.Data;

import java.util.List;

public class LPopupPostEmpty extends RecyclerView.Adapter<LPopupPostEmpty.MyViewHolder> {

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private List<EPost> ePost;

    /**
     * Read once at construction, so every later bind compares post dates with that moment rather
     * than with the current time.
     */
    private long timestamp = Data.getTimestamp();

    /**
     * Starts false and is set the first time setIcon gives out the select icon; nothing here
     * clears it, so at most one bind per adapter instance gets that icon.
     */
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

    public LPopupPostEmpty(Context ctx, FragmentActivity fragmentActivity, List<EPost> ePost) {
        this.ctx = ctx;
        this.fragmentActivity = fragmentActivity;
        this.ePost = ePost;
    }

    @Override
    public LPopupPostEmpty.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_popup_city, parent, false);

        return new LPopupPostEmpty.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LPopupPostEmpty.MyViewHolder holder, int position) {
        final EPost item = ePost.get(position);

        if(item != null) {
            // Rows are numbered from one, so position 0 shows "1 - " before the title.
            holder.nameTV.setText((position+1) + " - " + item.getTitle());

            holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(setIcon(item, position), 0, 0, 0);

            holder.itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ctx instanceof TravelDetailsMapActivity) {
                        openPostDetails(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return ePost.size();
    }

    private int setIcon(EPost item, int position){
        int drawable;

        // Branch order settles overlaps. With one post, position 0 is both first and last and gets
        // the start icon. With four posts, positions 0 and 3 get the start and end icons, and only
        // positions 1 and 2 are judged by date.
        if(position == 0)
            drawable = R.drawable.ico_mappa_inizio;
        else if(position == (ePost.size()-1))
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

    private void openPostDetails(EPost item){
        // Sends the post id and color as extras under the keys PostActivity defines.
        Intent intent = new Intent(ctx, PostDetailsActivity.class);
        intent.putExtra(PostActivity.ID_POST, item.getId());
        intent.putExtra(PostActivity.POST_COLOR, item.getColor());
        ctx.startActivity(intent);
    }
}
