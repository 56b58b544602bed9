package it.galvedex.popup;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import it.galvedex.R;
import it.galvedex.entity.EPost;
import it.galvedex.list.LPopupPostEmpty;

import java.util.ArrayList;

/**
 * Lists the posts that have no marker on the map (LPopupPostEmpty) under an info text (a string
 * resource) that says why. A tapped row opens that post's details; the dialog stays open.
 */
public class PSelectPostEmpty extends PSelecetPost {

    public static PSelectPostEmpty newInstance(Context c, FragmentActivity fa, ArrayList<EPost> posts, int info) {
        PSelectPostEmpty dialog = init(new PSelectPostEmpty(), c, fa, posts);
        dialog.stringInfo = info;
        return dialog;
    }

    @Override
    protected int getTitle() {
        return R.string.popup_select_post_empty_title;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new LPopupPostEmpty(ctx, fragmentActivity, items);
    }
}
