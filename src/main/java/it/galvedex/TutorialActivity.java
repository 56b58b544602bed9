/*
 * Shows a swipeable tutorial of five inflated page layouts in a ViewPager with a worm-animated
 * page indicator, and lets the user opt out of seeing it again. onCreate runs setElements,
 * initViews and updateIndicator in that order. The first reads the saved opt-out flag into the
 * checkbox and creates the Customization. The second builds the pager and binds the indicator to
 * it. The last styles that indicator, so it needs both earlier steps. The two public View-taking
 * methods save the checkbox state and leave for the main screen.
 */
package it.galvedex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import it.galvedex.list.LTutorial;
import it.galvedex.utils.Customization;
import it.galvedex.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * L'activity che mostra il tutorial
 */
public class TutorialActivity extends FragmentActivity {

    private PageIndicatorView pageIndicatorView;
    private CheckBox checkCB;
    private Customization customization;

    /**
     * Public preference key; it is read here with a default of 1, so on a first launch the
     * checkbox starts unchecked.
     */
    public static final String SHOW_PREFERENCES = "SHOW_PREFERENCES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        setElements();
        initViews();
        updateIndicator();
    }

    private void initViews() {
        LTutorial listTutorial = new LTutorial();
        listTutorial.setData(createPageList());

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(listTutorial);
        pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);

        pageIndicatorView.setViewPager(viewPager);
    }

    @NonNull
    private List<View> createPageList() {
        List<View> pageList = new ArrayList<>();

        // Pages appear in list order, so the fourth page shown is activity_tutorial_5 and the last
        // is activity_tutorial_4.
        pageList.add(createPageView(R.layout.activity_tutorial_1));
        pageList.add(createPageView(R.layout.activity_tutorial_2));
        pageList.add(createPageView(R.layout.activity_tutorial_3));
        pageList.add(createPageView(R.layout.activity_tutorial_5));
        pageList.add(createPageView(R.layout.activity_tutorial_4));

        return pageList;
    }

    @NonNull
    private View createPageView(int layout) {
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        // The content root only supplies layout parameters; attachToRoot is false so the pager's
        // adapter can add the view itself without it already having a parent.
        return LayoutInflater.from(this).inflate(layout, rootView, false);
    }

    private void setElements() {
        checkCB = (CheckBox) findViewById(R.id.TutorialCB);
        // 1 = mostra il tutorial, 0 = non mostrarlo
        long value = Preferences.getLongSharedPreferences(this, SHOW_PREFERENCES, 1L);
        // Checked means opt out: a stored 0 checks the box, while 1 or the default leaves it
        // unchecked.
        checkCB.setChecked(value == 0L);

        customization = new Customization();
    }

    private void updateIndicator() {

        // Returns without styling when no Customization exists; onCreate creates one in
        // setElements before calling this.
        if (customization == null) {
            return;
        }

        pageIndicatorView
                .setAnimationType(AnimationType.WORM);

        pageIndicatorView.setOrientation(customization.getOrientation());
        pageIndicatorView.setUnselectedColor(ContextCompat.getColor(this, R.color.colorAccent));
        pageIndicatorView.setSelectedColor(ContextCompat.getColor(this, R.color.gray));
        pageIndicatorView.setRadius(5);
    }

    public void openMain(View v) {
        // These flags start MainActivity as the root of a fresh task and clear this one, so Back
        // does not return to the tutorial.
        Intent k = new Intent(this, MainActivity.class);
        k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(k);
    }

    public void updateTutorialCheck(View view) {
        // Stores the inverse of the checkbox: checked writes 0 so the tutorial is skipped next
        // time, unchecked writes 1.
        Preferences.setLongSharedPreferences(this, SHOW_PREFERENCES,
                (checkCB.isChecked()) ? 0L : 1L);
    }

}
