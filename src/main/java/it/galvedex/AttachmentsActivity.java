/*
 * Shows the attachments of a post in a two-column staggered grid and deletes the ones the user
 * marks. onCreate reads the intent extras, binds the views and the Firebase storage reference,
 * then setLists loads the list only once external storage read and write are both granted,
 * retrying from the permission callback otherwise. The list and a parallel boolean array
 * items_delete are passed to the LAttachment adapter, and deleteAttachments acts on each index
 * flagged true before reloading through setLists. setMenu runs on every resume to rebuild the
 * breadcrumb and menu.
 */
package it.galvedex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.entity.EAttachment;
import it.galvedex.list.LAttachment;
import it.galvedex.model.MAttachment;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;
import it.galvedex.utils.SingletonParametersBridge;

import java.util.ArrayList;

public class AttachmentsActivity extends AppCompatActivity {

    /**
     * Chooses both where setLists loads from and whether deleteAttachments removes database rows
     * or list entries.
     */
    private boolean is_creation;
    private ArrayList<EAttachment> items;
    /**
     * One flag per index of items, so it has to be reallocated whenever items changes size.
     */
    private boolean[] items_delete;
    private int id_travel, id_post;

    private ReverseDrawerLayout reverseDrawerLayout;
    private RecyclerView attachmentsRV;
    private LAttachment adapter;
    private Button deleteBT;
    private MAttachment mAttachment;
    private StorageReference mStorageRef;
    private String post_color;

    /**
     * Keys for the intent extras; ATTACHMENTS is also the key under which the list sits in the
     * bridge.
     */
    public static String IS_CREATION = "IS_CREATION";
    public static String ATTACHMENTS = "ATTACHMENTS";
    public static String ID_TRAVEL = "ID_TRAVEL";
    public static String ID_POST = "ID_POST";
    public static String POST_COLOR = "POST_COLOR";
    private SingletonParametersBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attachments);

        // Must run before setLists, which depends on is_creation and the two ids.
        getExtra();
        setElements();
        setLists();
    }

    @Override
    public void onBackPressed() {
        // A first back press opens the end drawer; only a press while it is open leaves the
        // activity.
        if (!reverseDrawerLayout.isDrawerOpen(Gravity.END)) {
            reverseDrawerLayout.openDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume rather than in onCreate, so the breadcrumb and menu are recreated
        // every time the activity returns.
        setMenu();
    }

    private void setElements() {
        reverseDrawerLayout = (ReverseDrawerLayout) findViewById(R.id.reverse_drawer_layout);
        attachmentsRV = (RecyclerView) findViewById(R.id.AttachmentsRV);
        deleteBT = (Button) findViewById(R.id.DeleteAttachmentsBT);

        mAttachment = new MAttachment(this);
        mStorageRef = FirebaseStorage.getInstance().getReference();
    }

    private void getExtra() {
        Bundle extras = getIntent().getExtras();

        // With no extras the fields keep their defaults (false, 0, 0, null), so the database path
        // runs with both ids 0.
        if (extras != null) {
            is_creation = extras.getBoolean(AttachmentsActivity.IS_CREATION);
            id_travel = extras.getInt(AttachmentsActivity.ID_TRAVEL);
            id_post = extras.getInt(AttachmentsActivity.ID_POST);
            post_color = extras.getString(AttachmentsActivity.POST_COLOR);
        }
    }

    // Loads the attachments (from the database or, while creating, from the bridge) once storage access is granted
    private void setLists() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (!is_creation) {
                items = mAttachment.getFromIdElement(id_travel, id_post);
            } else {
                bridge = SingletonParametersBridge.getInstance();
                items = (ArrayList<EAttachment>) bridge.getParameter(AttachmentsActivity.ATTACHMENTS);
            }
            // A null or empty list shows the error and closes the activity, which is also what
            // happens when a delete removes every attachment.
            if (items != null && items.size() > 0) {
                items_delete = new boolean[items.size()];
                adapter = new LAttachment(this, this, items, items_delete, mStorageRef);
                attachmentsRV.setAdapter(adapter);
                StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                attachmentsRV.setLayoutManager(llm);
            } else {
                Toast.makeText(this, R.string.error_attachments_number, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // The answer arrives in onRequestPermissionsResult under request code 1.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_EXTERNAL_STORAGE);
        }
    }

    private static final int MY_PERMISSIONS_EXTERNAL_STORAGE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_EXTERNAL_STORAGE: {
                // Both entries are checked, in the order requested (read, then write); on any
                // refusal setLists is not retried and the grid stays empty.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    setLists();
                }
            }
        }
    }

    private void setMenu() {
        // Only the title, post_color and the remaining flags are passed; the other arguments are
        // null.
        new PBread(findViewById(android.R.id.content), this, this, getString(R.string.attachments), true, null, null, null,
                null, null, null, null, post_color, 0, null);
        new PMenu(findViewById(android.R.id.content), this, this, getLayoutInflater(), 1);
    }

    public void displayDeleteButton(boolean display) {
        deleteBT.setVisibility(display ? View.VISIBLE : View.GONE);
        // Forces every row to rebind after the button's visibility changes.
        adapter.notifyDataSetChanged();
    }

    public void deleteAttachments(View view) {
        // In creation mode entries are removed from this copy; outside it the copy stays unchanged
        // because setLists reloads from the database anyway.
        ArrayList<EAttachment> items_tmp = new ArrayList<EAttachment>(items);
        // Outside creation mode the rows are removed from the database; in creation mode from the
        // list, which goes back through the bridge with result code 3. Backwards, so indexes hold.
        for (int i = items_delete.length - 1; i >= 0; i--) {
            // With three items flagged {true, false, true}, index 2 goes first and then index 0,
            // leaving the middle item.
            if (items_delete[i] && !is_creation) {
                mAttachment.delete(items_tmp.get(i).getId());
            } else if (items_delete[i]) {
                items_tmp.remove(i);
            }
        }
        items = items_tmp;
        if (is_creation) {
            // Puts the shortened list back into the bridge, where setLists reads it again just
            // below.
            bridge.addParameter(ATTACHMENTS, items);
            setResult(3);
        }

        // A cleared flag array sized to the new list.
        items_delete = new boolean[items.size()];
        setLists();
    }
}
