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
import it.galvedex.entity.EPost;
import it.galvedex.list.LPopupPostEmpty;

import java.util.ArrayList;

/**
 * Lists the posts that have no marker on the map (LPopupPostEmpty) under an info text (a string
 * resource) that says why. A tapped row opens that post's details; the dialog stays open.
 */
public class PSelectPostEmpty extends DialogFragment {

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private ArrayList<EPost> items;
    private int stringInfo;
    private TextView titleTV, infoTV;
    private RecyclerView itemsRV;

    public static PSelectPostEmpty newInstance(Context c, FragmentActivity fa, ArrayList<EPost> posts, int info) {
        PSelectPostEmpty dialog = new PSelectPostEmpty();
        dialog.ctx = c;
        dialog.fragmentActivity = fa;
        dialog.items = posts;
        dialog.stringInfo = info;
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
        titleTV.setText(R.string.popup_select_post_empty_title);
        infoTV.setText(stringInfo);
    }

    private void setList() {
        itemsRV.setAdapter(new LPopupPostEmpty(ctx, fragmentActivity, items));
        itemsRV.setLayoutManager(new LinearLayoutManager(ctx));
    }

}
