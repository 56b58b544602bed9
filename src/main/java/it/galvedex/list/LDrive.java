/*
 * Shows Google Drive file metadata in a RecyclerView, one row per entry of the MetadataBuffer
 * given at construction, using the notification row layout. Each row shows the file title above
 * its original file name. The buffer is read by position on every bind, and its count sets the
 * list length. The adapter never releases the buffer, so that stays with its owner, and it must
 * remain usable while the list is shown.
 */
package it.galvedex.list;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.galvedex.R;

public class LDrive extends RecyclerView.Adapter<LDrive.MyViewHolder> {

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private MetadataBuffer metadataBuffer;

    /**
     * Looks up the row's views once per inflated row, so each bind only sets text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTV, textTV;
        public LinearLayout item1LL;
        public RelativeLayout itemLL;

        public MyViewHolder(View view) {
            super(view);

            itemLL = (RelativeLayout) view.findViewById(R.id.ItemLL);
            item1LL = (LinearLayout) view.findViewById(R.id.Item1LL);

            titleTV = (TextView) view.findViewById(R.id.TitleTV);
            textTV = (TextView) view.findViewById(R.id.TextTV);
        }
    }

    public LDrive(Context ctx, FragmentActivity fragmentActivity, MetadataBuffer metadataBuffer) {
        this.ctx = ctx;
        this.fragmentActivity = fragmentActivity;

        this.metadataBuffer = metadataBuffer;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares item_notification with LNotification, but only the two text views are filled
        // here.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Metadata item = metadataBuffer.get(position);
        // A null entry skips binding, so a recycled holder keeps the text it last showed.
        if (item != null) {
            holder.titleTV.setText(item.getTitle());
            holder.textTV.setText(item.getOriginalFilename());
        }
    }

    @Override
    public int getItemCount() {
        // The list length follows the buffer's count, so the count and get(position) must come
        // from the same buffer state.
        return metadataBuffer.getCount();
    }
}
