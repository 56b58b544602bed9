/*
 * Shows a swipeable pager of images whose paths arrive in the launching intent. onCreate wires the
 * views and fills the pager once from the extras, while the header and drawer menu are rebuilt on
 * each resume.
 */
package it.galvedex;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;

import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.list.LGallery;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;

/**
 * Pages through attachment images. Extras: "immagini" (String[] of the paths, as LAttachment
 * passes them) and "position" (int, the page shown first).
 */
public class GalleryActivity extends AppCompatActivity {

    private static final String IMAGES = "immagini";
    private static final String POSITION = "position";

    private ReverseDrawerLayout reverseDrawerLayout;
    private ViewPager galleryVP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        setElements();
        setData();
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
        galleryVP = findViewById(R.id.GalleryVP);
    }

    private void setMenu() {
        new PBread(findViewById(android.R.id.content), this, this, getString(R.string.attachments), false,
                null, null, null, null, null, null, null, null, R.drawable.app_sfondo_04, null);
        new PMenu(findViewById(android.R.id.content), this, this, getLayoutInflater(), 1);
    }

    private void setData() {
        String[] images = getIntent().getStringArrayExtra(IMAGES);
        // Without a position extra, the pager opens on the first image.
        int position = getIntent().getIntExtra(POSITION, 0);
        // The paths go straight to LGallery; a missing images extra hands it null.
        galleryVP.setAdapter(new LGallery(this, this, images));
        // This is set after the adapter so the pager has pages to move to. It runs only in
        // onCreate, so a resume does not reset the page the user swiped to.
        galleryVP.setCurrentItem(position);
    }
}
