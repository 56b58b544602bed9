/*
 * Lists search results that mix travels and posts in one RecyclerView. Each EFind carries one or
 * the other. onBindViewHolder checks the travel first, then the post, and fills the shared row
 * with a background from the entity's color, a name, a date text and a type icon. Tapping a row
 * opens the matching details activity, passing the entity id and color under keys defined in
 * PostActivity.
 */
package it.galvedex.list;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.galvedex.PostActivity;
import it.galvedex.PostDetailsActivity;
import it.galvedex.R;
import it.galvedex.TravelDetailsActivity;
import it.galvedex.entity.EFind;
import it.galvedex.utils.Data;
import it.galvedex.utils.RandomAlpha;

import java.util.List;

public class LFind extends RecyclerView.Adapter<LFind.MyViewHolder> {

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private List<EFind> eFinds;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTV, dateTV;
        public RelativeLayout itemLL;
        public ImageView typeIV;

        public MyViewHolder(View view) {
            super(view);

            itemLL = (RelativeLayout) view.findViewById(R.id.ItemLL);
            nameTV = (TextView) view.findViewById(R.id.ItemNameTV);
            dateTV = (TextView) view.findViewById(R.id.ItemDateTV);
            typeIV = (ImageView) view.findViewById(R.id.ItemTypeIV);
        }
    }

    public LFind(Context ctx, FragmentActivity fragmentActivity, List<EFind> eFinds) {
        this.ctx = ctx;
        this.fragmentActivity = fragmentActivity;
        this.eFinds = eFinds;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_find, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The item is final so the click listeners below can read it when tapped.
        final EFind item = eFinds.get(position);
        if (item != null) {
            // If an EFind holds both, the travel wins. If it holds neither, the row is not bound
            // and keeps a recycled holder's old content.
            if (item.geteTravel() != null) {
                // The background is set from the travel's color through RandomAlpha, the same way
                // as for posts below.
                RandomAlpha.setRandomAlpa(ctx, holder.itemLL, item.geteTravel().getColor());
                holder.nameTV.setText(item.geteTravel().getName());
                // A travel shows its start and end dates, both in the "dd-MM-yyyy" pattern and
                // joined by " / ".
                holder.dateTV.setText(Data.getStringData(item.geteTravel().getDate_from(), "dd-MM-yyyy") + " / " + Data.getStringData(item.geteTravel().getDate_to(), "dd-MM-yyyy") );

                // A new listener replaces the old one on each bind, so a recycled row always opens
                // the entry it now shows.
                holder.itemLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ctx, TravelDetailsActivity.class);
                        intent.putExtra(PostActivity.ID_TRAVEL, item.geteTravel().getId());
                        intent.putExtra(PostActivity.POST_COLOR, item.geteTravel().getColor());
                        ctx.startActivity(intent);
                    }
                });

                // The icon tells travels apart from posts, which get ico_m_nota below.
                holder.typeIV.setImageResource(R.drawable.ico_m_viaggi);
            } else if (item.getePost() != null) {
                RandomAlpha.setRandomAlpa(ctx, holder.itemLL, item.getePost().getColor());
                holder.nameTV.setText(item.getePost().getTitle());
                // A post shows one timestamp on two lines, the date and then hour:minute, because
                // the pattern contains a newline.
                holder.dateTV.setText(Data.getStringData(item.getePost().getDate_time(), "dd-MM-yyyy\nHH:mm"));

                holder.itemLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A post opens PostDetailsActivity with ID_POST, while a travel uses
                        // ID_TRAVEL. Both pass POST_COLOR.
                        Intent intent = new Intent(ctx, PostDetailsActivity.class);
                        intent.putExtra(PostActivity.ID_POST, item.getePost().getId());
                        intent.putExtra(PostActivity.POST_COLOR, item.getePost().getColor());
                        ctx.startActivity(intent);
                    }
                });

                holder.typeIV.setImageResource(R.drawable.ico_m_nota);
            }
        }
    }

    @Override
    public int getItemCount() {
        return eFinds.size();
    }
}
