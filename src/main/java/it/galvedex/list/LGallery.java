/*
 * Pages through images in a ViewPager, one zoomable TouchImageView per path in the array. The
 * constructor configures the Universal Image Loader singleton. Each page created by
 * instantiateItem asks that loader to fetch its path asynchronously, caching in memory and on
 * disc. Pages are added to the container when created and removed when destroyed.
 */
package it.galvedex.list;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.galvedex.R;
import it.galvedex.utils.TouchImageView;

public class LGallery extends PagerAdapter {

    private Context ctx;
    private Activity _activity;
    private String[] _imagePaths;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public LGallery(Context ctx, Activity activity, String[] imagePaths) {
        this.ctx = ctx;
        this._activity = activity;
        this._imagePaths = imagePaths;

        settaImageLoader();
    }

    @Override
    public int getCount() {
        // The page count is fixed by the array length given at construction.
        return this._imagePaths.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a plain identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_gallery, container,false);

        TouchImageView imgDisplay = (TouchImageView) view.findViewById(R.id.imgDisplay);

        // The load is asynchronous, and no listener is passed.
        imageLoader.displayImage(_imagePaths[position], imgDisplay, options, null);

        // PagerAdapter leaves adding the page view to the container to the adapter.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the root of item_gallery to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    public void settaImageLoader() {
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx).build();

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // ImageLoader is a process-wide singleton, so LNotification also calls init on this same
        // instance.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
}
