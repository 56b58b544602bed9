// Stand-in for com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout (a drawer layout
// library, not served): here simply the support DrawerLayout under that name. The screens put their
// drawer (the menu) on the END side with layout_gravity="end" and open/close it with Gravity.END.
package com.matthewlogan.reversedrawerlayout.library;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The support DrawerLayout, under the name the layouts and screens use.
 */
public class ReverseDrawerLayout extends DrawerLayout {

    public ReverseDrawerLayout(Context context) {
        super(context);
    }

    public ReverseDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReverseDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
