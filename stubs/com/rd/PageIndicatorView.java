// Stand-in for com.rd.PageIndicatorView (a page indicator library, not served; its resource class
// com.rd.pageindicatorview.R is in the app sources and is not used here). A plain View that draws one
// dot for each page of its ViewPager, the selected page's dot in the selected colour and the others
// in the unselected colour. Only the members the tutorial screen calls, plus getSelection().
package com.rd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;

/**
 * Row of dots, one per page of a ViewPager, that follows the page shown.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private static final int DEFAULT_RADIUS_DP = 6;
    private static final int GAP_DP = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;
    private int radiusPx;
    private int selectedColor = Color.DKGRAY;
    private int unselectedColor = Color.LTGRAY;
    private AnimationType animationType = AnimationType.WORM;
    private Orientation orientation = Orientation.HORIZONTAL;

    public PageIndicatorView(Context context) {
        super(context);
        radiusPx = dpToPx(DEFAULT_RADIUS_DP);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radiusPx = dpToPx(DEFAULT_RADIUS_DP);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radiusPx = dpToPx(DEFAULT_RADIUS_DP);
    }

    /**
     * Follows the given pager: one dot for each page of its adapter, the current page selected.
     */
    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(this);
        count = pager.getAdapter().getCount();
        selection = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /**
     * Kept only: the dots change colour without animation.
     */
    public void setAnimationType(AnimationType type) {
        animationType = type;
    }

    /**
     * Kept only: the one orientation there is, horizontal, is how the dots are laid out.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    /**
     * Colour of the dots of the pages not shown: a colour value or a colour resource id.
     */
    public void setUnselectedColor(int color) {
        unselectedColor = resolveColor(color);
        invalidate();
    }

    /**
     * Colour of the dot of the page shown: a colour value or a colour resource id.
     */
    public void setSelectedColor(int color) {
        selectedColor = resolveColor(color);
        invalidate();
    }

    /**
     * Radius of each dot, in dp.
     */
    public void setRadius(int radiusDp) {
        radiusPx = dpToPx(radiusDp);
        requestLayout();
        invalidate();
    }

    /**
     * Index of the page whose dot is drawn as selected.
     */
    public int getSelection() {
        return selection;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selection = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int gap = dpToPx(GAP_DP);
        int width = count > 0 ? count * 2 * radiusPx + (count - 1) * gap : 0;
        width += getPaddingLeft() + getPaddingRight();
        int height = 2 * radiusPx + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        int gap = dpToPx(GAP_DP);
        int rowWidth = count * 2 * radiusPx + (count - 1) * gap;
        float x = (getWidth() - rowWidth) / 2f + radiusPx;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? selectedColor : unselectedColor);
            canvas.drawCircle(x, y, radiusPx, paint);
            x += 2 * radiusPx + gap;
        }
    }

    /**
     * A colour resource id gives the colour it names; any other value is a colour already.
     */
    private int resolveColor(int color) {
        try {
            if ("color".equals(getResources().getResourceTypeName(color))) {
                return ContextCompat.getColor(getContext(), color);
            }
        } catch (Resources.NotFoundException e) {
            // not a resource id: a colour value
        }
        return color;
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
