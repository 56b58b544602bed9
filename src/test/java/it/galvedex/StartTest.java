/*
 * Robolectric tests for the launch path: the main screen's header and twelve-entry drawer, the
 * tutorial and its don't-show-again preference, the credits text, the today's notes filter and the
 * rating prompt. Each test starts activities through the base class helpers, then reads views and
 * the intents those screens fire next, so it checks both what a screen shows and where it leads.
 * State passes between screens only through the app's database and shared preferences. That makes
 * order inside a test matter: the tutorial flag is written before the later MainActivity start,
 * and the launch counter is raised before the first-launch date is moved back.
 */
package it.galvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.rd.PageIndicatorView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import it.galvedex.entity.EPost;
import it.galvedex.list.LTutorial;
import it.galvedex.model.MPost;
import it.galvedex.utils.Data;
import it.galvedex.utils.Preferences;

import java.util.Arrays;
import java.util.List;

/**
 * J1 start, J2 drawer menu, J3 tutorial, J27 credits, J28 today's notes and the rating prompt.
 */
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsHeaderAndMenuThenTutorial() {
        // A launcher intent (ACTION_MAIN plus CATEGORY_LAUNCHER) is what a fresh start sends, and
        // the first launch must lead on to the tutorial.
        MainActivity main = start(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertEquals(main.getString(R.string.app_name), text(main, R.id.BreatTV));
        RecyclerView menu = main.findViewById(R.id.LeftMenuRV);
        // The drawer adapter holds twelve entries, one per screen listed in the next test.
        assertEquals(12, menu.getAdapter().getItemCount());
        Intent next = nextStarted(main);
        assertNotNull(next);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void everyMenuEntryOpensItsScreen() {
        TravelActivity travels = start(TravelActivity.class);
        RecyclerView menu = list(travels, R.id.LeftMenuRV);
        // Order matters here: drawer position i must open screens.get(i), so reordering the menu
        // means reordering this list.
        List<Class<? extends Activity>> screens = Arrays.asList(MainActivity.class, TravelActivity.class,
                CreateTravelActivity.class, PostActivity.class, CreatePostActivity.class, FindActivity.class,
                BackupActivity.class, ShareActivity.class, NotificationActivity.class, LoginActivity.class,
                CreditsActivity.class, TutorialActivity.class);
        // getChildCount counts the row views actually attached to the RecyclerView, so all twelve
        // rows must be laid out and bound, not only present in the adapter.
        assertEquals(screens.size(), menu.getChildCount());
        for (int i = 0; i < screens.size(); i++) {
            row(menu, i, R.id.ItemLL).performClick();
            // Entry 1 is TravelActivity itself, so the drawer must start a new copy even of the
            // screen it is shown on.
            assertEquals(screens.get(i).getName(), nextStarted(travels).getComponent().getClassName());
        }
        // Every listed screen is then started on its own and must build a content view, which
        // catches a screen that a menu click reaches but that fails to inflate.
        for (Class<? extends Activity> screen : screens)
            assertNotNull(start(screen).findViewById(android.R.id.content));
    }

    @Test
    public void tutorialIndicatorFollowsPagesAndCanBeTurnedOff() {
        TutorialActivity tutorial = start(TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        PageIndicatorView indicator = tutorial.findViewById(R.id.pageIndicatorView);
        assertEquals(0, indicator.getSelection());
        pager.setCurrentItem(3);
        assertEquals(3, indicator.getSelection());
        // The pages from getData handed back to setData stay.
        LTutorial pages = (LTutorial) pager.getAdapter();
        // The adapter must hold five pages both before and after being handed its own list object,
        // neither emptied nor doubled.
        pages.setData(pages.getData());
        assertEquals(5, pages.getCount());

        CheckBox dontShow = tutorial.findViewById(R.id.TutorialCB);
        dontShow.performClick();
        // The default of 1 passed here means the check only passes if ticking the box actually
        // wrote 0 under SHOW_PREFERENCES.
        assertEquals(0L, Preferences.getLongSharedPreferences(app, TutorialActivity.SHOW_PREFERENCES, 1L));
        ((ViewGroup) dontShow.getParent()).getChildAt(1).performClick();
        // The checkbox's parent holds the leave button as its second child, and it leads to the
        // main screen.
        assertEquals(MainActivity.class.getName(), nextStarted(tutorial).getComponent().getClassName());

        // After the opt-out, a plain ACTION_MAIN start must not send the user back to the
        // tutorial, so no next activity is started.
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertNull(nextStarted(main));
    }

    @Test
    public void creditsShowTheirText() {
        CreditsActivity credits = start(CreditsActivity.class);
        assertEquals(credits.getString(R.string.credits_text), text(credits, R.id.CreditsTV));
    }

    @Test
    public void todayNotesListOnlyTodaysPosts() {
        MPost mPost = posts();
        long now = System.currentTimeMillis();
        // Both posts differ only in timestamp, now against exactly one day (86,400,000 ms)
        // earlier, so only the day filter can tell them apart.
        mPost.create(new EPost(0, 0, "Today", "", "", "", "#ff0000ff", now, "", 0, "", null, null, 0));
        mPost.create(new EPost(0, 0, "Yesterday", "", "", "", "#ff0000ff", now - 86400000L, "", 0, "", null, null, 0));

        MainActivity main = start(MainActivity.class);
        touch(main.findViewById(R.id.FilterBT));
        Intent today = nextStarted(main);
        assertEquals(PostActivity.class.getName(), today.getComponent().getClassName());
        // Reading TODAY_NOTES with a default of 0 and getting 1 proves the filter button put the
        // extra on the intent.
        assertEquals(1, today.getIntExtra(PostActivity.TODAY_NOTES, 0));

        PostActivity posts = start(PostActivity.class, today);
        // Only the post stamped now is listed; the one from a day earlier falls outside today's
        // bounds.
        assertEquals(Arrays.asList("Today"), texts(list(posts, R.id.NoteRV), R.id.ItemNameTV));
        // The header shows today's date in dd-MM-yyyy, the same pattern the expected value is
        // formatted with.
        assertEquals(Data.getStringData(Data.getTimestamp(), "dd-MM-yyyy"), text(posts, R.id.BreatDateTV));
    }

    @Test
    public void ratingPromptWaitsForThreeLaunchesAndThreeDays() {
        // Three launches raise launch_count in the apprater preferences to 3 but show no dialog,
        // because three days have not yet passed since the first launch.
        start(MainActivity.class);
        start(MainActivity.class);
        start(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(3, app.getSharedPreferences("apprater", 0).getLong("launch_count", 0));

        // Moving date_firstlaunch back four days (4 × 86,400,000 ms) meets the day rule, so the
        // next launch opens the dialog; commit writes synchronously before that launch reads the
        // value.
        app.getSharedPreferences("apprater", 0).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
        start(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());

        // Rate, on a phone with no store app: the dialog closes and stays away at later launches.
        shadowOf(app).checkActivities(true);
        // The rater's layout is the first child of the dialog content, and its third child is the
        // rate button.
        ViewGroup rater = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        rater.getChildAt(2).performClick();
        assertFalse(dialog.isShowing());
        start(MainActivity.class);
        // getLatestDialog still returns the earlier dialog, so its not showing means this launch
        // opened no new one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
