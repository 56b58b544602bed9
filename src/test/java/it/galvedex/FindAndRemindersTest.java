/*
 * Tests the find screen, the list of stored notifications and the reminder check that runs every
 * minute. Posts and travels are written through the base's models. The screens are then started
 * and their lists laid out with list(), so rows can be read by their text. The reminder test works
 * against the real clock. It waits out the end of a minute before creating posts, then fires the
 * alarm that the main screen schedules.
 */
package it.galvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import it.galvedex.entity.ENotification;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
import it.galvedex.model.MNotification;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J15 search, J16 stored notifications, J17 the reminder check.
 */
public class FindAndRemindersTest extends AppTestBase {

    /**
     * One day in milliseconds. The dates below are whole days since the epoch, e.g. DAY * 20000.
     */
    private static final long DAY = 86400000L;

    private static EPost post(String title, String note, String address, long dateTime, String notificationsAt) {
        // Only title, note, address, date and notification string vary here. The travel id is 0
        // and the colour is fixed.
        return new EPost(0, 0, title, note, address, "", "#ff336699", dateTime, notificationsAt, 0, "", null, null, 0);
    }

    @Test
    public void searchFindsTravelNamesAndPostTextsOrSaysNoResult() {
        MTravel mTravel = travels();
        mTravel.create(new ETravel(0, "Lake Como", DAY * 20000, DAY * 20003, "#ff336699", 0, 0, null, null, 0, "Como"));
        // "Paris" does not contain "lake", so a travel that must not match is present.
        mTravel.create(new ETravel(0, "Paris", DAY * 20010, DAY * 20012, "#ff336699", 0, 0, null, null, 0, "Paris"));
        MPost mPost = posts();
        // "lake" appears in an address, a title and a note, with mixed case, but not in the Louvre
        // post. The search must therefore look in all three fields and ignore case.
        mPost.create(post("Hotel", "", "1 Lake Road", DAY * 20003, ""));
        mPost.create(post("Lake walk", "", "", DAY * 20001, ""));
        mPost.create(post("Boat", "swim in the lake", "", DAY * 20002, ""));
        mPost.create(post("Louvre", "museum", "Rue de Rivoli", DAY * 20011, ""));

        FindActivity find = start(FindActivity.class);
        search(find, "lake");
        // The matching travel comes first, then the posts by date: Lake walk (day 20001), Boat
        // (20002), Hotel (20003).
        assertEquals(Arrays.asList("Lake Como", "Lake walk", "Boat", "Hotel"),
                texts(list(find, R.id.FindRV), R.id.ItemNameTV));

        // A date bound on one side only: from day 20002, then up to day 20001.
        List<String> titles = new ArrayList<String>();
        // 0 stands for an open bound. From day 20002 with no end this gives Boat and Hotel.
        for (EPost p : mPost.findItems(DAY * 20002, 0, "lake", 1)) titles.add(p.getTitle());
        // Up to day 20001 with no start, this gives only Lake walk.
        for (EPost p : mPost.findItems(0, DAY * 20001, "lake", 1)) titles.add(p.getTitle());
        assertEquals(Arrays.asList("Boat", "Hotel", "Lake walk"), titles);

        search(find, "nowhere");
        assertEquals(0, texts(list(find, R.id.FindRV), R.id.ItemNameTV).size());
        // The no-match search empties the list and shows the no-result toast.
        assertEquals(find.getString(R.string.error_no_resut), lastToast());
    }

    @Test
    public void storedNotificationsAreListedAndOpen() throws Exception {
        MNotification mNotification = new MNotification(app);
        mNotification.create(new ENotification(0, "First", "Hello", null));
        File picture = new File(app.getCacheDir(), "pic.png");
        Files.write(picture.toPath(), png());
        mNotification.create(new ENotification(0, "Second", "World", "file://" + picture.getPath()));

        // Built through a controller so the test can pause and resume the screen later.
        ActivityController<NotificationActivity> shown = Robolectric.buildActivity(NotificationActivity.class).setup();
        NotificationActivity screen = shown.get();
        idle();
        RecyclerView rv = list(screen, R.id.NoteRV);
        // "Second" was created after "First" and is listed above it.
        assertEquals(Arrays.asList("Second", "First"), texts(rv, R.id.TitleTV));
        // The row without image, bound again to the one with an image (as scrolling does), shows it.
        RecyclerView.ViewHolder noImage = rv.findViewHolderForAdapterPosition(1);
        // Position 1's holder (no image) is rebound to position 0, which has one. Its image view
        // must become visible.
        rv.getAdapter().bindViewHolder(noImage, 0);
        assertEquals(View.VISIBLE, noImage.itemView.findViewById(R.id.ImageIV).getVisibility());
        // Rebinds every holder to its own row before row 1 is tapped.
        rv.getAdapter().notifyDataSetChanged();
        row(list(screen, R.id.NoteRV), 1, R.id.ItemLL).performClick();
        View popup = popup(screen).getView();
        // Tapping the "First" row opens a popup showing that notification's title and text.
        assertEquals("First", ((TextView) popup.findViewById(R.id.PopupTitolo)).getText().toString());
        assertEquals("Hello", ((TextView) popup.findViewById(R.id.TextTV)).getText().toString());
        popup(screen).dismiss();

        // Back on the screen: still one swipe helper; a right swipe puts the row back, deleting nothing.
        shown.pause().resume();
        idle();
        rv = list(screen, R.id.NoteRV);
        // A pause and resume must not add a second ItemTouchHelper decoration.
        assertEquals(1, rv.getItemDecorationCount());
        // A right drag ends with the row's translation back at 0.
        assertEquals(0f, dragRight(rv, 0), 0f);
        assertEquals(Arrays.asList("Second", "First"), texts(rv, R.id.TitleTV));
        // Both stored notifications are still in the table.
        assertEquals(2, mNotification.getItems().size());
    }

    @Test
    public void everyMinuteTheDueReminderBecomesANotification() throws Exception {
        // Post times are whole minutes: keep clear of the next minute while the check runs.
        long left = 60000L - System.currentTimeMillis() % 60000L;
        // If fewer than 5 seconds remain in the minute, sleep past the boundary so the posts and
        // the alarm's check fall in the same minute. E.g. at 12:00:57.000 left is 3000, so the
        // test waits until 12:01:00.
        if (left < 5000L) Thread.sleep(left);
        long now = System.currentTimeMillis();
        // now is rounded down to the whole minute, e.g. 12:01:02.500 becomes 12:01:00.
        long minute = now - now % 60000L;
        MPost mPost = posts();
        // "Due" is 30 minutes (1800000 ms) after this minute, and "Not due" is 31 minutes after
        // it. Both carry the same setting "1,", so the one-minute gap decides which one is due
        // now.
        mPost.create(post("Due", "Train to Como", "", minute + 1800000L, "1,"));
        mPost.create(post("Not due", "Later train", "", minute + 1860000L, "1,"));

        start(MainActivity.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60000L, alarm.interval);
        // The alarm repeats every 60000 ms, and its first trigger is a whole minute in the future.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime % 60000L == 0);
        // Firing it by hand runs the check at once, without waiting for the clock.
        alarms.fireAlarm(alarm);
        idle();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Due", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        NotificationActivity screen = start(NotificationActivity.class);
        // The reminder was also stored, so the notifications screen lists it.
        assertEquals(Arrays.asList("Due"), texts(list(screen, R.id.NoteRV), R.id.TitleTV));
    }
}
