/*
 * Runs a text search over travels and posts and lists the matches. The models are built once in
 * onCreate, and MPost and MTravel share the one MAttachment; each findText call rebuilds the whole
 * result list and adapter from them. The header's find button opens PFind, which calls findText
 * back, and onResume runs the stored text again, so the list is redone each time the screen
 * returns.
 */
package it.galvedex;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.entity.EFind;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
import it.galvedex.list.LFind;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;
import it.galvedex.popup.PFind;

import java.util.ArrayList;

/**
 * Search in travel names and in post titles, notes and addresses; the text comes from PFind and
 * the results, travels first, are listed with LFind.
 */
public class FindActivity extends AppCompatActivity {

    private ReverseDrawerLayout reverseDrawerLayout;
    private RecyclerView findRV;
    private MAttachment mAttachment;
    private MPost mPost;
    private MTravel mTravel;
    private ArrayList<EFind> items;
    private LFind adapter;
    /**
     * Last searched text: "" lists everything, as in the other screens.
     */
    private String textSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        setElements();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setMenu();
        // Because textSearch starts as "", the first resume lists everything; later resumes repeat
        // whatever was searched last.
        findText(textSearch);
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
        findRV = findViewById(R.id.FindRV);
        mAttachment = new MAttachment(this);
        // MTravel takes the same MPost and MAttachment instances, so the three models have to be
        // created in this order.
        mPost = new MPost(this, mAttachment);
        mTravel = new MTravel(this, mPost, mAttachment);
    }

    private void setMenu() {
        new PBread(findViewById(android.R.id.content), this, this, getString(R.string.find), true,
                listenerFind, getString(R.string.find), null, null, null, null, null, null,
                R.drawable.app_sfondo_03, null);
        new PMenu(findViewById(android.R.id.content), this, this, getLayoutInflater(), 1);
    }

    /**
     * Opens the search popup.
     */
    View.OnTouchListener listenerFind = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                openPopupFind();
            }
            // Returning true consumes every touch, so only ACTION_DOWN opens the popup and the
            // move and up events of the same tap do nothing.
            return true;
        }
    };

    public void openPopupFind() {
        FragmentManager fm = getSupportFragmentManager();
        PFind pFind = PFind.newInstance(FindActivity.this, this);
        pFind.show(fm, "dialog");
    }

    /**
     * Called by PFind: lists the travels whose name and the posts whose title, note or address
     * hold the text, each in date order.
     */
    public void findText(String text) {
        textSearch = text;
        // A fresh list on each call keeps an earlier search from carrying over; travels are added
        // before posts, which gives the order the list shows.
        items = new ArrayList<>();
        for (ETravel eTravel : mTravel.findItems(0, text, 1))
            items.add(new EFind(eTravel, null));
        for (EPost ePost : mPost.findItems(0, 0, text, 1))
            items.add(new EFind(null, ePost));

        // A new adapter and layout manager are set on every search, so the RecyclerView always
        // shows the list just built.
        adapter = new LFind(this, this, items);
        findRV.setAdapter(adapter);
        findRV.setLayoutManager(new LinearLayoutManager(this));

        // An empty result still replaces the previous list and leaves it blank, and the toast says
        // that nothing matched.
        if (items.size() == 0)
            Toast.makeText(this, R.string.error_no_resut, Toast.LENGTH_SHORT).show();
    }
}
