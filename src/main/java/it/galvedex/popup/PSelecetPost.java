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
import it.galvedex.list.LPopupPost;

import java.util.ArrayList;

/**
 * Lists the travel's posts (LPopupPost). A tapped row calls TravelDetailsMapActivity.selectMarker,
 * which moves the map to that post and dismisses this dialog through its own field. The map's
 * other lists (PSelecetPostStart, PSelectPostEmpty, PSelectCity) are this dialog with their own
 * title, info text and adapter.
 */
public class PSelecetPost extends DialogFragment {

    protected Context ctx;
    protected FragmentActivity fragmentActivity;
    protected ArrayList<EPost> items;
    /**
     * String resource shown above the list; 0 hides the info text.
     */
    protected int stringInfo;
    private TextView titleTV, infoTV;
    private RecyclerView itemsRV;

    public static PSelecetPost newInstance(Context c, FragmentActivity fa, ArrayList<EPost> posts) {
        return init(new PSelecetPost(), c, fa, posts);
    }

    static <T extends PSelecetPost> T init(T dialog, Context c, FragmentActivity fa, ArrayList<EPost> posts) {
        dialog.ctx = c;
        dialog.fragmentActivity = fa;
        dialog.items = posts;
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
        titleTV.setText(getTitle());
        if (stringInfo != 0) {
            infoTV.setText(stringInfo);
        } else {
            infoTV.setVisibility(View.GONE);
        }
    }

    private void setList() {
        itemsRV.setAdapter(getAdapter());
        itemsRV.setLayoutManager(new LinearLayoutManager(ctx));
    }

    protected int getTitle() {
        return R.string.popup_select_post_title;
    }

    protected RecyclerView.Adapter getAdapter() {
        return new LPopupPost(ctx, fragmentActivity, items);
    }

}
