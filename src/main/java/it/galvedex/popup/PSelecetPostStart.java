package it.galvedex.popup;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import it.galvedex.R;
import it.galvedex.entity.EPost;
import it.galvedex.list.LPopupPostStart;

import java.util.ArrayList;

/**
 * Asks where the route to the selected marker starts: the user's position or one of the posts
 * (LPopupPostStart, type 0). A tapped row calls TravelDetailsMapActivity.navigateToPost, which
 * dismisses this dialog through its own field.
 */
public class PSelecetPostStart extends PSelecetPost {

    public static PSelecetPostStart newInstance(Context c, FragmentActivity fa, ArrayList<EPost> posts) {
        return init(new PSelecetPostStart(), c, fa, posts);
    }

    @Override
    protected int getTitle() {
        return R.string.popup_select_post_start_title;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new LPopupPostStart(ctx, fragmentActivity, items, 0);
    }
}
