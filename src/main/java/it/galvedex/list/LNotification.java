/*
 * Lists notifications with a title, a text and an optional image, and opens a PNotification dialog
 * when a row is tapped. The constructor configures the ImageLoader singleton, setting a
 * placeholder icon for loading, failure and empty URIs. Binding then uses the loader for each
 * notification's image. removeItem lets the owner drop an entry from the backing list and animate
 * the change.
 */
package it.galvedex.list;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.galvedex.R;
import it.galvedex.entity.ENotification;
import it.galvedex.popup.PNotification;

import java.util.List;

public class LNotification extends RecyclerView.Adapter<LNotification.MyViewHolder> {

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * The caller's list is stored as is, so removeItem also removes from that list.
     */
    private List<ENotification> eNotification;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTV, textTV;
        public RelativeLayout itemLL;
        public LinearLayout item1LL;
        public ImageView imageIV;

        public MyViewHolder(View view) {
            super(view);

            itemLL = (RelativeLayout) view.findViewById(R.id.ItemLL);
            item1LL = (LinearLayout) view.findViewById(R.id.Item1LL);
            imageIV = (ImageView) view.findViewById(R.id.ImageIV);

            titleTV = (TextView) view.findViewById(R.id.TitleTV);
            textTV = (TextView) view.findViewById(R.id.TextTV);
        }
    }

    public LNotification(Context ctx, FragmentActivity fragmentActivity, List<ENotification> eNotification) {
        this.ctx = ctx;
        this.fragmentActivity = fragmentActivity;
        this.eNotification = eNotification;

        setImageLoader();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ENotification item = eNotification.get(position);
        if (item != null) {
            holder.titleTV.setText(item.getTitle());
            holder.textTV.setText(item.getText());

            // A null image hides the image view. A non-null image shows it again (a recycled row
            // may have hidden it) and is loaded asynchronously into it.
            if (item.getImage() != null) {
                holder.imageIV.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.getImage(), holder.imageIV, options);
            } else {
                holder.imageIV.setVisibility(View.GONE);
            }

            // The listener captures the item itself, not the position, so after a removal a
            // shifted row still opens its own notification.
            holder.itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is shown through fragmentActivity's support fragment manager
                    // under the tag "dialog". ctx is only passed to PNotification.
                    FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                    PNotification fragment = PNotification.newInstance(ctx, fragmentActivity, item);
                    fragment.show(fm, "dialog");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return eNotification.size();
    }

    public void setImageLoader() {
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx).build();

        // The same ico_img placeholder covers loading, failure and an empty URI. Only the memory
        // cache is on here, unlike LGallery, which also caches on disc.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ico_img)
                .showImageOnFail(R.drawable.ico_img)
                .showImageForEmptyUri(R.drawable.ico_img)
                .build();

        // ImageLoader
        imageLoader = ImageLoader.getInstance();
        // This initialises the same singleton that LGallery initialises.
        imageLoader.init(config);
    }

    /**
     * position must be in 0..size-1, or List.remove throws IndexOutOfBoundsException before any
     * notify call.
     */
    public void removeItem(int position) {
        eNotification.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);
        // Rows from position on now hold the entries that followed the removed one. For example,
        // removing index 1 of 4 leaves 3 entries, and the one that was at index 2 is rebound at
        // index 1.
        notifyItemRangeChanged(position, eNotification.size());
    }

}
