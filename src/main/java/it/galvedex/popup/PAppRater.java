/*
 * Counts app launches in shared preferences. Once both the launch threshold and the day threshold
 * are met, it shows a hand-built dialog asking the user to rate the app in the market.
 * app_launched passes its preference editor to showRateDialog. The rate button reuses that editor
 * to store the flag that stops all later counting and prompts.
 */
package it.galvedex.popup;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.galvedex.R;

public class PAppRater {
	private final static String APP_TITLE = "Travel Notes";
	private final static String APP_PNAME = "com.travelnotesapp";          
	private final static int DAYS_UNTIL_PROMPT = 3;//Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches
	
	public static void app_launched(Context mContext) {
		// Mode 0 is private mode, and every key this class uses lives in the "apprater" file.
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		
		//Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		
		//Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// The value 0 marks a missing first-launch time, so the first call stores the current time
		// and later calls keep it.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		
		//Wait at least n launches and n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The offset is built in int arithmetic, 3*24*60*60*1000 = 259,200,000 ms, before it
			// is added to the long time. A third launch four days after the first shows the
			// dialog. A third launch on day one does not, but the count keeps growing, so a later
			// launch after day three does.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}
		// The dialog does not block, so the counter and date are committed right after it appears.
		// The remind-later button writes nothing, so the prompt returns on every later launch that
		// is past both thresholds.
		editor.commit();
	}
	
	@SuppressWarnings("deprecation")
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		// Both buttons share these parameters, which leave 20 px below each button. The paddings
		// below are in pixels and the text sizes are in scaled pixels.
		final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, 0, 20);
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(mContext.getString(R.string.rate) + APP_TITLE);
		
		LinearLayout ll = new LinearLayout(mContext);
		ll.setPadding(30, 20, 30, 0);
		ll.setOrientation(LinearLayout.VERTICAL);

     	TextView tv = new TextView(mContext);
		tv.setText(APP_TITLE);
		tv.setTextSize(30);
		tv.setTextColor(mContext.getResources().getColor(R.color.black));
		tv.setPadding(0, 20, 0, 25);
		ll.addView(tv);

		TextView tv2 = new TextView(mContext);
		tv2.setText(String.format(mContext.getString(R.string.rate_text), APP_TITLE));
		tv2.setTextSize(14);
		tv2.setTextColor(mContext.getResources().getColor(R.color.black));
		tv2.setPadding(0, 20, 0, 100);
		ll.addView(tv2);

		Button b1 = new Button(mContext);
		b1.setBackgroundResource(R.drawable.button_1);
		b1.setTextColor(mContext.getResources().getColor(R.color.white));
		b1.setText(mContext.getString(R.string.rate) + " " + APP_TITLE);
		b1.setOnClickListener(new OnClickListener() {
		    @Override
			public void onClick(View v) {
		        // Once the user chose to rate, the dialog is not shown again.
		        editor.putBoolean("dontshowagain", true);
		        editor.commit();
		        // With no app that handles market: URIs, the dialog only closes.
		        try {
		            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
		        } catch (ActivityNotFoundException e) {}
		        dialog.dismiss();
		    }
		});
		ll.addView(b1, param);

		Button b2 = new Button(mContext);
		b2.setBackgroundResource(R.drawable.button_1);
		b2.setTextColor(mContext.getResources().getColor(R.color.white));
		b2.setText(mContext.getString(R.string.remind_me_later));
		b2.setOnClickListener(new OnClickListener() {
		    @Override
			public void onClick(View v) {
		        dialog.dismiss();
		    }
		});
		ll.addView(b2, param);
		
		dialog.setContentView(ll);
		dialog.show();
	}
}
