/*
 * Pages a ViewPager through a list of ready-made Views. Each page's View is added to the container
 * when the page is created, removed when it is destroyed, and serves as that page's own key.
 * setData replaces the whole list, and because every page reports POSITION_NONE, the pager
 * rebuilds all of its pages after the notify.
 */
package it.galvedex.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LTutorial extends PagerAdapter {

    private List<View> viewList;

    public LTutorial() {
        viewList = new ArrayList<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returning the View itself as the page key is what lets isViewFromObject compare by
        // identity.
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    public void setData(@Nullable List<View> newData) {
        // A new list, so that newData may be the one getData returned.
        viewList = new ArrayList<>();
        // A null or empty argument leaves the adapter with zero pages.
        if ((newData != null) && (!newData.isEmpty())) {
            viewList.addAll(newData);
        }
        notifyDataSetChanged();
    }

    @NonNull
    public List<View> getData() {
        if (viewList == null) { // this should be unnecessary
            viewList = new ArrayList<>();
        }
        return viewList;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every page makes ViewPager destroy and recreate all pages on
        // notifyDataSetChanged, so views swapped in by setData appear, at the cost of rebuilding
        // pages that did not change.
        return POSITION_NONE;
    }
}
