/*
 * Shows the credits screen with the shared header and drawer menu. The layout is set once in
 * onCreate, the header and menu are rebuilt on every resume, and Back opens the drawer before it
 * leaves the screen.
 */
package it.galvedex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;

import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;

/**
 * Shows the credits text.
 */
public class CreditsActivity extends AppCompatActivity {

    private ReverseDrawerLayout reverseDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
        reverseDrawerLayout = findViewById(R.id.reverse_drawer_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setMenu();
    }

    @Override
    public void onBackPressed() {
        // The first Back only opens the end-side drawer; a second Back, with the drawer already
        // open, closes the screen as usual.
        if (!reverseDrawerLayout.isDrawerOpen(Gravity.END)) {
            reverseDrawerLayout.openDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    private void setMenu() {
        new PBread(findViewById(android.R.id.content), this, this, getString(R.string.menu_7), false,
                null, null, null, null, null, null, null, null, R.drawable.app_sfondo_04, null);
        new PMenu(findViewById(android.R.id.content), this, this, getLayoutInflater(), 1);
    }
}
