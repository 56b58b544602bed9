package it.galvedex.popup;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import it.galvedex.R;
import it.galvedex.list.LCity;

/**
 * Lists the travel's cities (LCity). A tapped row starts the navigation to that city; the dialog
 * stays open.
 */
public class PSelectCity extends PSelecetPost {

    private String[] cities;

    public static PSelectCity newInstance(Context c, FragmentActivity fa, String[] city) {
        PSelectCity dialog = init(new PSelectCity(), c, fa, null);
        dialog.cities = city;
        return dialog;
    }

    @Override
    protected int getTitle() {
        return R.string.popup_select_city_title;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new LCity(ctx, fragmentActivity, cities);
    }
}
