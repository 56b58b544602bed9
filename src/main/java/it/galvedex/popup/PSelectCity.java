package it.galvedex.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import it.galvedex.R;
import it.galvedex.list.LCity;

/**
 * Lists the travel's cities (LCity). A tapped row starts the navigation to that city; the dialog
 * stays open.
 */
public class PSelectCity extends DialogFragment {

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private String[] cities;
    private TextView titleTV, infoTV;
    private RecyclerView itemsRV;

    public static PSelectCity newInstance(Context c, FragmentActivity fa, String[] city) {
        PSelectCity dialog = new PSelectCity();
        dialog.ctx = c;
        dialog.fragmentActivity = fa;
        dialog.cities = city;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_select_post, container, false);
        // Must run before the dialog's content is set, after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setElements(view);
        setList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setElements(View v) {
        titleTV = v.findViewById(R.id.PopupTitolo);
        infoTV = v.findViewById(R.id.InfoTV);
        itemsRV = v.findViewById(R.id.ItemsRV);
        titleTV.setText(R.string.popup_select_city_title);
        infoTV.setVisibility(View.GONE);
    }

    private void setList() {
        itemsRV.setAdapter(new LCity(ctx, fragmentActivity, cities));
        itemsRV.setLayoutManager(new LinearLayoutManager(ctx));
    }

}
