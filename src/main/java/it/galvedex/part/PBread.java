/*
 * Fills a header bar inside an already inflated view. The constructor stores the caller's texts,
 * listeners and colours, looks up the child views, sets up the shared image loader and then
 * applies the data. Up to three filter buttons appear, one for each listener that is non-null. The
 * banner image is hidden on three host screens; elsewhere it shows a loaded URI with a zoom
 * animation or a fixed drawable. The back button opens and closes a right-hand drawer, and the
 * three setup calls must run in that order because applying the data reads the views and the
 * loader that the first two calls assign.
 */
package it.galvedex.part;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.galvedex.AttachmentsActivity;
import it.galvedex.NotificationActivity;
import it.galvedex.R;
import it.galvedex.TravelDetailsMapActivity;
import it.galvedex.utils.RandomAlpha;

public class PBread extends FragmentActivity {
	private Context ctx;
	private String name, random_image, title_color, filter_txt, filter_2_txt, filter_3_txt;
	private int banner_background;
	
	private RelativeLayout breadLL;
	private ImageButton backIB;
	private Button filterBT, filter2BT, filter3BT;
	private TextView nameTV;
	private ImageView breadIV;
	private LinearLayout shadowLL;
	private ReverseDrawerLayout reverseDrawerLayout;
	private ImageLoader imageLoader;
	private OnTouchListener listener_filter, listener_filter_1, listener_filter_2, listener_attachments;

	/**
	 * Each listener pairs with the text that follows it: listener_filter with filter_txt,
	 * listener_filter_1 with filter_2_txt, and listener_filter_2 with filter_3_txt. A null
	 * listener hides its button whatever the text is.
	 */
	public PBread(View view, Context ctx, FragmentActivity fragmentActivity, String name, boolean deploy, OnTouchListener listener_filter, String filter_txt, OnTouchListener listener_filter_1, String filter_2_txt, OnTouchListener listener_filter_2, String filter_3_txt, OnTouchListener listener_attachments, String title_color, int banner_background, String random_image) {
		this.ctx = ctx;
		this.name = name;
		this.listener_filter = listener_filter;
		this.listener_filter_1 = listener_filter_1;
		this.listener_filter_2 = listener_filter_2;
		this.listener_attachments = listener_attachments;
		this.filter_txt = filter_txt;
		this.filter_2_txt = filter_2_txt;
		this.filter_3_txt = filter_3_txt;
		this.title_color = title_color;
		this.banner_background = banner_background;
		this.random_image = random_image;
		setElements(view);
		settaImageLoader();
		setDatas();
	}
	
	private void setElements(View view) {
		reverseDrawerLayout = (ReverseDrawerLayout)view.findViewById(R.id.reverse_drawer_layout);
		shadowLL = (LinearLayout)view.findViewById(R.id.BreadShadowLL);
		breadLL = (RelativeLayout)view.findViewById(R.id.BreadLL);
		breadIV = (ImageView)view.findViewById(R.id.BreadIV);
		filterBT = (Button)view.findViewById(R.id.FilterBT);
		filter2BT = (Button)view.findViewById(R.id.Filter2BT);
		filter3BT = (Button)view.findViewById(R.id.Filter3BT);
		backIB = (ImageButton)view.findViewById(R.id.BreadIB);
		nameTV = (TextView)view.findViewById(R.id.BreatTV);
		// listener_close is a field initializer, so it already holds its listener by the time the
		// constructor body reaches this call.
		backIB.setOnClickListener(listener_close);
	}
	
	private void setDatas() {
		// A non-null title_color first clears the fixed background, then hands the layout and that
		// colour to RandomAlpha. A null colour falls back to the blue resource.
		if (title_color != null) {
			breadLL.setBackgroundColor(Color.TRANSPARENT);
			RandomAlpha.setRandomAlpa(ctx, breadLL, title_color);
		} else {
			breadLL.setBackgroundColor(ctx.getResources().getColor(R.color.blue));
		}
		if (name != null && !name.equals("")) {
			// Only the first letter ends up upper case, so "rOME" becomes "Rome". A one-letter
			// name such as "a" becomes "A" because substring(1) is empty. A null or empty name
			// leaves the text view as it was inflated.
			name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
			nameTV.setText(name);
		}
		
		if (listener_filter != null) {
			filterBT.setVisibility(View.VISIBLE);
			filterBT.setText(filter_txt);
			filterBT.setOnTouchListener(listener_filter);
		} else {
			filterBT.setVisibility(View.GONE);
			filterBT.setOnTouchListener(null);
		}
		
		if (listener_filter_1 != null) {
			filter2BT.setVisibility(View.VISIBLE);
			filter2BT.setText(filter_2_txt);
			filter2BT.setOnTouchListener(listener_filter_1);
		} else {
			filter2BT.setVisibility(View.GONE);
			filter2BT.setOnTouchListener(null);
		}
		
		if (listener_filter_2 != null) {
			filter3BT.setVisibility(View.VISIBLE);
			filter3BT.setText(filter_3_txt);
			filter3BT.setOnTouchListener(listener_filter_2);
		} else {
			filter3BT.setVisibility(View.GONE);
			filter3BT.setOnTouchListener(null);
		}
		
		// On these three screens the banner and its shadow are removed from the layout, and no
		// touch listener is attached to the image.
		if (ctx instanceof AttachmentsActivity || ctx instanceof NotificationActivity || ctx instanceof TravelDetailsMapActivity) {
			breadIV.setVisibility(View.GONE);
			shadowLL.setVisibility(View.GONE);
		} else {
			breadIV.setOnTouchListener(listener_attachments);
			// A random_image URI takes precedence over banner_background. A value of 0 means no
			// resource, so with neither set the image view keeps its inflated content.
			if (random_image != null) {
				imageLoader.displayImage(random_image, breadIV);
				Animation zoom = AnimationUtils.loadAnimation(ctx, R.anim.zoom);
				// A repeat count of 10 means the zoom plays once and then restarts 10 more times,
				// 11 runs in all.
				zoom.setRepeatCount(10);
				zoom.setRepeatMode(Animation.RESTART);
				breadIV.startAnimation(zoom);
			} else if (banner_background != 0) {
				breadIV.setImageResource(banner_background);
			}
		}
	}
	
	public void settaImageLoader() {
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(ctx).build();
        imageLoader = ImageLoader.getInstance();
		// Every construction builds a default configuration and passes it to the process-wide
		// instance returned by getInstance.
		imageLoader.init(configuration);
	}
	
	private OnClickListener listener_close = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Opens the drawer at the end edge when it is closed and closes it when it is open, so
			// one button serves both directions.
			if(reverseDrawerLayout.isDrawerOpen(Gravity.END)) {
				reverseDrawerLayout.closeDrawer(Gravity.END);
			} else {
				reverseDrawerLayout.openDrawer(Gravity.END);
			}
		}
	};
}
