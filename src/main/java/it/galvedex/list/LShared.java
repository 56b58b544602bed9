/*
 * Lists received travels and posts that are already saved locally. Unlike the pending list, it
 * offers no download action; tapping a row only opens its details screen. Each EContenutoSherato
 * carries a travel or a post, and binding uses the travel when both are set. The sharer name comes
 * from the wrapper item, while dates and color come from the travel or the post.
 */
package it.galvedex.list;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;

import it.galvedex.PostActivity;
import it.galvedex.PostDetailsActivity;
import it.galvedex.R;
import it.galvedex.TravelDetailsActivity;
import it.galvedex.entity.EContenutoSherato;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.utils.Data;
import it.galvedex.utils.RandomAlpha;

import java.util.List;

/**
 * classe per la lista degli elementi ricevuti e già scaricati
 */
public class LShared extends RecyclerView.Adapter<LShared.MyViewHolder> {
    private Context ctx;
    private android.support.v4.app.FragmentActivity fragmentActivity;
    private MTravel mTravel;
    private MPost mPost;
    private FirebaseUser user;
    /**
     * Items are read by position only; this adapter never adds or removes entries.
     */
    private List<EContenutoSherato> items;

    /**
     * istanzio i parametri utili in tutto l'elenco
     *
     * @param ctx
     * @param mTravel
     * @param mPost
     * @param user
     */
    public LShared(Context ctx, android.support.v4.app.FragmentActivity fragmentActivity,
                   MTravel mTravel, MPost mPost,
                   FirebaseUser user, List<EContenutoSherato> items) {

        this.ctx = ctx;
        this.fragmentActivity = fragmentActivity;
        this.mTravel = mTravel;
        this.mPost = mPost;
        this.user = user;
        this.items = items;
    }

    /**
     * in base al layout di ogni voce, istanzio i riferimenti agli elementi grafici dell'elenco
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLL;
        public TextView nameTV;
        public TextView dateTV;
        public ImageView typeIV;
        public TextView userShareTV;

        public MyViewHolder(View view) {
            super(view);
            itemLL = (RelativeLayout) view.findViewById(R.id.ItemLL);
            nameTV = (TextView) view.findViewById(R.id.ItemNameTV);
            dateTV = (TextView) view.findViewById(R.id.ItemDateTV);
            typeIV = (ImageView) view.findViewById(R.id.ItemTypeIV);
            userShareTV = (TextView) view.findViewById(R.id.ItemUserTV);
        }
    }

    /**
     * indico il tipo di layout da utilizzare (shared)
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the item_shared layout, whose holder has no download icon.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shared, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * integro i dati degli elementi nella lista
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The post branch runs only when the item has no travel; an item with neither gets no new
        // values bound.
        final EContenutoSherato item = items.get(position);
        if (item != null) {
            if (item.geteTravel() != null) {
                RandomAlpha.setRandomAlpa(ctx, holder.itemLL, item.geteTravel().getColor());
                holder.nameTV.setText(item.geteTravel().getName());
                // Date range shown as two dd-MM-yyyy dates joined with " / ".
                holder.dateTV.setText(Data.getStringData(item.geteTravel().getDate_from(), "dd-MM-yyyy") + " / " + Data.getStringData(item.geteTravel().getDate_to(), "dd-MM-yyyy"));
                holder.itemLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ctx, TravelDetailsActivity.class);
                        // Opens the travel details screen with the travel id and color under
                        // PostActivity's extra keys.
                        intent.putExtra(PostActivity.ID_TRAVEL, item.geteTravel().getId());
                        intent.putExtra(PostActivity.POST_COLOR, item.geteTravel().getColor());
                        ctx.startActivity(intent);
                    }
                });
                holder.typeIV.setImageResource(R.drawable.ico_m_viaggi);
                // The sharer comes from the wrapper item but the share date from the travel; a
                // date of 0 or less shows only the name followed by " - ".
                holder.userShareTV.setText(item.getShare_user() + " - " + (item.geteTravel().getShare_datetime() > 0 ? Data.getStringData(item.geteTravel().getShare_datetime(), "dd-MM-yyyy") : ""));
            } else {
                if (item.getePost() != null) {
                    RandomAlpha.setRandomAlpa(ctx, holder.itemLL, item.getePost().getColor());
                    holder.nameTV.setText(item.getePost().getTitle());
                    // The post timestamp spans two lines: the day, then hour and minute.
                    holder.dateTV.setText(Data.getStringData(item.getePost().getDate_time(), "dd-MM-yyyy\nHH:mm"));
                    holder.itemLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ctx, PostDetailsActivity.class);
                            intent.putExtra(PostActivity.ID_POST, item.getePost().getId());
                            intent.putExtra(PostActivity.POST_COLOR, item.getePost().getColor());
                            ctx.startActivity(intent);
                        }
                    });
                    holder.typeIV.setImageResource(R.drawable.ico_m_nota);
                    // As for travels, the name comes from the wrapper and the date from the post,
                    // and it is omitted when 0 or less.
                    holder.userShareTV.setText(item.getShare_user() + " - " + (item.getePost().getShare_datetime() > 0 ? Data.getStringData(item.getePost().getShare_datetime(), "dd-MM-yyyy") : ""));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor.
        return items.size();
    }

}
