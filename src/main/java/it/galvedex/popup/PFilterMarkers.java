/*
 * A two-step dialog for filtering map markers. The first step shows a list of marker filters with
 * a next button; the second shows a kilometre range, and the filter button then closes the dialog.
 * newInstance stores the context, host, posts, filter names and flags in static fields, which
 * onCreateView reads when it builds the adapters, so only one set of inputs is live at a time.
 * Spinner choices go straight to the host map screen. The button's label, its listener and the
 * flipper page change together through setPosition.
 */
package it.galvedex.popup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import it.galvedex.R;
import it.galvedex.TravelDetailsMapActivity;
import it.galvedex.entity.EPost;
import it.galvedex.list.LPopupFilterMarkers;
import it.galvedex.list.LPopupPostStart;

import java.util.ArrayList;

public class PFilterMarkers extends DialogFragment {
	private static FragmentActivity fragmentActivity;
	private static Context ctx;
	private LPopupFilterMarkers adapter;
	private LPopupPostStart adapterPosts;
	static TextView titleTV;
	static RecyclerView filtersRV, postsRV;
	static Button filterBT;
	static Spinner kilometersSP;
	private static ArrayList<EPost> itemsPosts = new ArrayList<EPost>();
	private static String[] items;
	private static boolean[] itemsFilter;
	static ViewFlipper viewFlipper;
	
	/**
	 * The data travels only through the static fields and nothing goes into the arguments, so a
	 * recreated dialog uses whatever the last call stored.
	 */
	public static PFilterMarkers newInstance(Context context, FragmentActivity fragAct, ArrayList<EPost> itemPosts, String[] item, boolean[] itemFilter) {
		PFilterMarkers pFilterMarkers = new PFilterMarkers(); ctx = context; fragmentActivity = fragAct; itemsPosts = itemPosts; items = item; itemsFilter = itemFilter;  return pFilterMarkers;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // A theme of 0 keeps the default dialog theme for the normal style.
	    setStyle(DialogFragment.STYLE_NORMAL, 0);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popup_filter_map, container, false);
		// The host screen, also when the system recreated this dialog with a new screen.
		ctx = fragmentActivity = getActivity();
		// This must run before the dialog receives its content, which DialogFragment sets after
		// this method returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
    	getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// setElements assigns the views that the next three calls fill. ctx must already be set at
		// this point because the spinner reads its resources.
		setElements(view);
		setListsFilter();
		setListsPosts();
		setSpinner();
		return view;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Widens the window to the full screen width on every resume, while the height still
		// follows the content.
		getDialog().getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	private void setElements(View view) {
		filtersRV = (RecyclerView)view.findViewById(R.id.FilterRV);
		postsRV = (RecyclerView)view.findViewById(R.id.PostsRV);
		filterBT = (Button)view.findViewById(R.id.FilterBT);
		viewFlipper = (ViewFlipper)view.findViewById(R.id.ViewFlipper);
		titleTV = (TextView)view.findViewById(R.id.PopupTitolo);
		kilometersSP = (Spinner)view.findViewById(R.id.KilometersSP);
		filterBT.setOnClickListener(listener_next);
		// The listener is attached before the adapter is set. Android normally also reports the
		// initial selection, so the host receives position 0 without any user choice.
		kilometersSP.setOnItemSelectedListener(listener_kilometers);
	}
	
	private void setSpinner() {
		String[] array = ctx.getResources().getStringArray(R.array.kilometers);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, R.layout.item_spinner_1, array);
		dataAdapter.setDropDownViewResource(R.layout.item_spinner_2);
		kilometersSP.setAdapter(dataAdapter);
	}
	
	private void setListsFilter() {
		// With null names the filter list gets no adapter and stays empty, while the post list and
		// the spinner are still set up.
		if (items != null) {
			TypedArray typedArray = getResources().obtainTypedArray(R.array.filters_markers_icons);
			adapter = new LPopupFilterMarkers(ctx, fragmentActivity, items, itemsFilter, typedArray);
			filtersRV.setAdapter(adapter);
			filtersRV.setLayoutManager(new LinearLayoutManager(ctx));
		}
	}
	
	private void setListsPosts() {
		adapterPosts = new LPopupPostStart(ctx, fragmentActivity, itemsPosts, 1);
		postsRV.setAdapter(adapterPosts);
		postsRV.setLayoutManager(new LinearLayoutManager(ctx));
	}
	
	private void filterMarkers() {
		// With any other host the filter button does nothing.
		if(ctx instanceof TravelDetailsMapActivity) { dismiss(); }
	}
	
	public void setPosition(int position) {
		// Position 0 restores the title, label and next listener of the first step. Any other
		// value switches to the kilometre step and shows flipper child 1. Only the else branch
		// changes the displayed child.
		if(position == 0) { titleTV.setText(ctx.getString(R.string.list_markers)); filterBT.setOnClickListener(listener_next); filterBT.setText(ctx.getString(R.string.next)); }
		else { titleTV.setText(ctx.getString(R.string.kilometres)); filterBT.setOnClickListener(listener_filter); filterBT.setText(ctx.getString(R.string.filter)); viewFlipper.setDisplayedChild(1); }
	}
	
	private OnItemSelectedListener listener_kilometers = new OnItemSelectedListener() {
		// The spinner position, not its text, is passed on, so it indexes the kilometers string
		// array. Other hosts ignore the selection.
		@Override public void onItemSelected(AdapterView<?> spinner, View view, int position, long arg3) { if(ctx instanceof TravelDetailsMapActivity) { ((TravelDetailsMapActivity)ctx).updateKilometres(position); } }
		@Override public void onNothingSelected(AdapterView<?> arg0) { }
	};
	private OnClickListener listener_filter = new OnClickListener() { @Override public void onClick(View v) { filterMarkers(); } };
	/**
	 * Next always jumps to step 1, so the flow runs from filters to kilometres and then to
	 * dismissal.
	 */
	private OnClickListener listener_next = new OnClickListener() { @Override public void onClick(View v) { setPosition(1); } };
}
