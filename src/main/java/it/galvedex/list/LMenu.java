/*
 * Builds the app's menu grid from EMenu entries and maps each entry's code to an activity. Binding
 * sets the tile background from the entry's color resource. It shows either an image alone (code
 * 0) or a label with the image above it. Tapping a tile calls openPage with the same code. Codes 0
 * to 11 each start one activity, and any other code does nothing.
 */
package it.galvedex.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.galvedex.BackupActivity;
import it.galvedex.CreatePostActivity;
import it.galvedex.CreateTravelActivity;
import it.galvedex.CreditsActivity;
import it.galvedex.FindActivity;
import it.galvedex.LoginActivity;
import it.galvedex.MainActivity;
import it.galvedex.NotificationActivity;
import it.galvedex.PostActivity;
import it.galvedex.R;
import it.galvedex.ShareActivity;
import it.galvedex.TravelActivity;
import it.galvedex.TutorialActivity;
import it.galvedex.entity.EMenu;

import java.util.List;

public class LMenu extends RecyclerView.Adapter<LMenu.MyViewHolder> {

    private FirebaseAnalytics mFirebaseAnalytics;

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private List<EMenu> eMenu;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView itemIV;
        public TextView nameTV;
        public RelativeLayout itemLL;

        public MyViewHolder(View view) {
            super(view);

            itemLL = (RelativeLayout) view.findViewById(R.id.ItemLL);
            itemIV = (ImageView) view.findViewById(R.id.ItemIV);
            nameTV = (TextView) view.findViewById(R.id.ItemTV);
        }
    }

    public LMenu(Context ctx, FragmentActivity fragmentActivity, List<EMenu> eMenu) {
        this.ctx = ctx;
        this.fragmentActivity = fragmentActivity;
        this.eMenu = eMenu;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // These holders are never recycled, so the per-tile visibility of nameTV and itemIV cannot
        // carry over to another position.
        holder.setIsRecyclable(false);

        final EMenu item = eMenu.get(position);
        if (item != null) {
            // getColor is used as a background resource id.
            holder.itemLL.setBackgroundResource(item.getColor());

            // getPosition is the entry's code, not its adapter position. Code 0 shows only itemIV.
            // Every other code hides nothing and draws the image in the label's top
            // compound-drawable slot, leaving itemIV unset.
            if (item.getPosition() == 0) {
                holder.itemIV.setImageResource(item.getImage());
                holder.nameTV.setVisibility(View.GONE);
            } else {
                holder.nameTV.setVisibility(View.VISIBLE);
                holder.nameTV.setText(item.getName());
                holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(0, item.getImage(), 0, 0);
            }

            holder.itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // openPage gets the entry's code, so an entry with code 5 opens FindActivity
                    // wherever it sits in the list.
                    openPage(item.getPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return eMenu.size();
    }

    /**
     * Each code from 1 to 11 starts its activity on top of the current one, with no flags.
     */
    private void openPage(int page) {

        if (page == 0) {
            // Code 0 does nothing when already in MainActivity. Otherwise NEW_TASK together with
            // CLEAR_TASK clears the task's activities, so MainActivity starts as the only one.
            if (!(ctx instanceof MainActivity)) {
                Intent intent = new Intent(ctx, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ctx.startActivity(intent);
            }
        } else if (page == 1) {
            Intent intent = new Intent(ctx, TravelActivity.class);
            ctx.startActivity(intent);
        } else if (page == 2) {
            Intent intent = new Intent(ctx, CreateTravelActivity.class);
            ctx.startActivity(intent);
        } else if (page == 3) {
            Intent intent = new Intent(ctx, PostActivity.class);
            ctx.startActivity(intent);
        } else if (page == 4) {
            Intent intent = new Intent(ctx, CreatePostActivity.class);
            ctx.startActivity(intent);
        } else if (page == 5) {
            Intent intent = new Intent(ctx, FindActivity.class);
            ctx.startActivity(intent);
        } else if (page == 6) {
            Intent intent = new Intent(ctx, NotificationActivity.class);
            ctx.startActivity(intent);
        } else if (page == 7) {
            Intent intent = new Intent(ctx, LoginActivity.class);
            ctx.startActivity(intent);
        } else if (page == 8) {
            Intent intent = new Intent(ctx, ShareActivity.class);
            ctx.startActivity(intent);
        } else if (page == 9) {
            Intent intent = new Intent(ctx, CreditsActivity.class);
            ctx.startActivity(intent);
        } else if (page == 10) {
            Intent intent = new Intent(ctx, TutorialActivity.class);
            ctx.startActivity(intent);
        } else if (page == 11) {
            Intent intent = new Intent(ctx, BackupActivity.class);
            ctx.startActivity(intent);
        }
    }

    /**
     * Logs a SELECT_CONTENT event with the given string as both item id and item name, and "text"
     * as the content type.
     */
    private void firebaseLogEvent(String event) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, event);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

}
