package it.galvedex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;
import it.galvedex.popup.PAppRater;
import it.galvedex.utils.Preferences;

/**
 * Launcher screen: opens the tutorial while it is enabled, counts the launch for the rating
 * prompt, schedules the reminder check and shows the header with the today's notes button.
 */
public class MainActivity extends AppCompatActivity {

    private ReverseDrawerLayout reverseDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setElements();
        // Only a start from the launcher opens the tutorial: the tutorial itself and the drawer
        // menu come back here with an intent without action, which would open it again.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction()))
            openTutorial();
        PAppRater.app_launched(this);
        startReminders();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setMenu();
    }

    @Override
    public void onBackPressed() {
        if (!reverseDrawerLayout.isDrawerOpen(Gravity.END)) {
            reverseDrawerLayout.openDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    private void setElements() {
        reverseDrawerLayout = findViewById(R.id.reverse_drawer_layout);
    }

    private void setMenu() {
        new PBread(findViewById(android.R.id.content), this, this, getString(R.string.app_name),
                false, listenerTodayNotes, getString(R.string.today_notes), null, null, null, null,
                null, null, R.drawable.app_sfondo_viaggi, null);
        new PMenu(findViewById(android.R.id.content), this, this, getLayoutInflater(), 1);
    }

    /**
     * 1 (the default) means the tutorial is shown, 0 that the user turned it off.
     */
    private void openTutorial() {
        if (Preferences.getLongSharedPreferences(this, TutorialActivity.SHOW_PREFERENCES, 1L) == 1) {
            startActivity(new Intent(this, TutorialActivity.class));
        }
    }

    /**
     * Runs ReminderReceiver at the start of every minute; scheduling again replaces the alarm.
     */
    private void startReminders() {
        long now = System.currentTimeMillis();
        long nextMinute = now - now % 60000L + 60000L;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, ReminderReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextMinute, 60000L, pendingIntent);
    }

    /**
     * Opens the notes of today (PostActivity reads TODAY_NOTES > 0 as "today").
     */
    public void openTodayNotes() {
        Intent intent = new Intent(this, PostActivity.class);
        intent.putExtra(PostActivity.TODAY_NOTES, 1);
        startActivity(intent);
    }

    View.OnTouchListener listenerTodayNotes = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                openTodayNotes();
            }
            return true;
        }
    };

    /**
     * Extras for an ad request without personalised ads.
     */
    public static Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
