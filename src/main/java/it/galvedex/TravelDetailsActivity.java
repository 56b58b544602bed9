/*
 * Shows one travel's details: a two-column list of its posts with swipe-to-delete, a header with
 * the travel dates, and side menus. It also offers entry points to create posts, edit or delete
 * the travel, view its map, and add photos or files as attachments. onCreate reads the travel id
 * from the intent, builds the model objects and starts billing setup. Every onResume reloads the
 * travel, rebuilds the menus and reloads the post list, so changes made in other screens show on
 * return. Deleting a post or a travel first removes each shared copy from Firebase Realtime
 * Database and Storage for every recipient, then deletes the local records; eTravel, attachments,
 * order and ePostRemove carry state between these steps.
 */
package it.galvedex;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.entity.EAttachment;
import it.galvedex.entity.EContenutoSherato;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
import it.galvedex.list.LPost;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MContenutoSherato;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;
import it.galvedex.popup.PDeleteTravel;
import it.galvedex.popup.PDynamicSelect;
import it.galvedex.popup.PPhoto;
import it.galvedex.util.IabHelper;
import it.galvedex.util.IabResult;
import it.galvedex.util.Inventory;
import it.galvedex.util.Purchase;
import it.galvedex.utils.Data;
import it.galvedex.utils.Images;
import it.galvedex.utils.Online;
import it.galvedex.utils.Preferences;
import it.galvedex.utils.RandomAlpha;

import java.io.File;
import java.util.ArrayList;

public class TravelDetailsActivity extends AppCompatActivity {

    /**
     * Keys for intent extras: this activity reads ID_TRAVEL and POST_COLOR from its own intent,
     * and puts ID_TRAVEL, POST_COLOR and START_DATE into the intents it starts.
     */
    public static String ID_TRAVEL = "ID_TRAVEL";
    public static String START_DATE = "START_DATE";
    public static String POST_COLOR = "POST_COLOR";
    public static String TODAY_NOTES = "TODAY_NOTES";

    private ReverseDrawerLayout mDrawerLayout;

    private static final String TAG = "TAG LOG";
    /**
     * SELECT_PICTURE and MY_PERMISSIONS_CAMERA both equal 2 but never clash: the first is only
     * compared in onActivityResult, the second only in onRequestPermissionsResult.
     */
    private static final int SELECT_PICTURE = 2;
    private static final int MY_PERMISSIONS_EXTERNAL_STORAGE = 1;
    private static final int MY_PERMISSIONS_CAMERA = 2;

    private ETravel eTravel;
    /**
     * Travel photo chosen by mAttachment.getRandomPhoto; setMenu passes its path to the header, or
     * null when there is none.
     */
    private EAttachment attachment_random;
    /**
     * Starts empty, so the attachments button shows an error toast until a load or a save fills
     * it; saveAttachment appends to it.
     */
    private ArrayList<EAttachment> attachments = new ArrayList<EAttachment>();
    private ArrayList<EPost> items;
    /**
     * Post picked by the latest left swipe; onSwiped sets it and deletePost reads it after the
     * dialog confirms.
     */
    private EPost ePostRemove;
    private MAttachment mAttachment;
    private MPost mPost;
    private MTravel mTravel;
    private MContenutoSherato mContenutoSherato;

    private RecyclerView noteRV;
    private ItemTouchHelper itemTouchHelper;

    private int id_travel;
    private String post_color;
    /**
     * Path returned by Images.takePicture; onActivityResult reads it back when the camera returns,
     * so takePicture must have set it first.
     */
    private String attachment;

    private TextView dataTV;
    private ImageView orderIV;
    /**
     * Reused by onChildDraw on every frame for both the red background and the icon.
     */
    private Paint p = new Paint();
    /**
     * Order passed to mPost.getFromDate: filterNotes toggles it between 1 and 2, and resetFilter
     * sets it to 0.
     */
    private int order = 1;

    /**
     * mStorageRef is the Firebase Storage root; imgReferences only ever holds the object most
     * recently given to removeAttachment.
     */
    private StorageReference mStorageRef, imgReferences;
    /**
     * Read once in onCreate from preferences and handed to every new post adapter.
     */
    private boolean pro_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_detail);

        // Extras must be read before onResume uses id_travel. Pro state is read only here, so a
        // purchase made during this screen changes pro_version only after the activity is created
        // again.
        getExtra();
        setElements();
        startInAppPurchase();
        getProVersion();

    }

    @Override
    public void onBackPressed() {
        // The first back press opens the end drawer; only a back press while it is already open
        // leaves the screen.
        if(!mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.openDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }    /*****************************************************
     * LIFECICLE METHOD
     *****************************************************/

    @Override
    protected void onResume() {
        super.onResume();
        // getTravel runs first because setMenu reads eTravel and attachment_random, which it
        // refreshes.
        getTravel();
        setMenu();
        setLists(order);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing helper and drops the reference.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // the camera capture started by Images.takePicture
        if (requestCode == Images.REQUEST_CAMERA) {

            if (resultCode == RESULT_OK) {
                // Type 1 routes the captured file, found at the path stored by takePicture,
                // through Images.saveImage.
                saveAttachment(null, attachment, 1);
            }

        } else if (requestCode == SELECT_PICTURE) {

            if (resultCode == RESULT_OK && data != null) {

                // A picker may return one item in getData, several in getClipData, or both. uris
                // records what was already saved, so the same Uri is not saved twice; for example,
                // one photo returned in both places is saved once, by the getData branch.
                ArrayList<Uri> uris = new ArrayList<>();
                Uri uri_s = data.getData();
                if (uri_s != null) {
                    uris.add(uri_s);
                    saveAttachment(uri_s, getBaseFileName(Images.getFileName(TravelDetailsActivity.this, uri_s)), 2);
                }

                if (data.getClipData() != null) {

                    ClipData clipData = data.getClipData();

                    for (int i = 0; i < clipData.getItemCount(); i++) {

                        ClipData.Item item = clipData.getItemAt(i);
                        if (!uris.contains(item.getUri())) {
                            Uri uri = item.getUri();
                            uris.add(uri);
                            saveAttachment(uri, getBaseFileName(Images.getFileName(TravelDetailsActivity.this, uri)), 2);
                        }
                    }

                }

            }

        }

        // Every result is also offered to the billing helper; when the helper does not claim it,
        // the purchase lock is released and the result goes to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            can_buy = true;

            super.onActivityResult(requestCode, resultCode, data);

        }

    }

    /**
     * Normalises a picked file name into an absolute path: backslashes become slashes, a base name
     * of . or .. becomes _ or __, and the parent part is kept. Example: "a\\b\\.." becomes
     * "a/b/..", its base ".." turns into "__", and the result is the absolute form of "a/b/__". A
     * name with no parent resolves against the process working directory, and null returns null.
     */
    private static String getBaseFileName(String name) {
        if (name == null) {
            return null;
        }
        // Only the base name is kept, in the folder the copy goes to, as an absolute path.
        File file = new File(name.replace('\\', '/'));
        String base = file.getName();
        if (base.equals(".") || base.equals("..")) {
            base = base.replace('.', '_');
        }
        return new File(file.getParentFile(), base).getAbsolutePath();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_EXTERNAL_STORAGE: {

                // Gallery access asks for both storage permissions in one request, so both results
                // must be granted; on success the gallery action is retried.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }

                return;
            }

            case MY_PERMISSIONS_CAMERA: {

                // When granted, the capture is retried; a denial ends silently.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }

                return;
            }
        }
    }

    private void setElements() {

        mDrawerLayout = (ReverseDrawerLayout) findViewById(R.id.reverse_drawer_layout);

        dataTV = (TextView) findViewById(R.id.BreatDateTV);
        noteRV = (RecyclerView) findViewById(R.id.NoteRV);
        orderIV = (ImageView) findViewById(R.id.OrderIV);

        // Models are chained: posts use attachments, travels use posts and attachments, and shared
        // content uses travels and posts, so they must be built in this order.
        mAttachment = new MAttachment(TravelDetailsActivity.this);
        mPost = new MPost(TravelDetailsActivity.this, mAttachment);
        mTravel = new MTravel(TravelDetailsActivity.this, mPost, mAttachment);
        mContenutoSherato = new MContenutoSherato(TravelDetailsActivity.this, mTravel, mPost);

        mStorageRef = FirebaseStorage.getInstance().getReference();

    }

    /*****************************************************
     * HIDDEN MENU
     *****************************************************/

    View.OnTouchListener listenerCreatePost = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Acts on ACTION_DOWN only; returning true consumes the whole gesture, so no click
            // handling on the same view also runs.
            if(event.getAction()==MotionEvent.ACTION_DOWN) {
                openCreatePost(null);
            }
            return true;

        }
    };

    View.OnTouchListener listenerMaps =  new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(event.getAction()==MotionEvent.ACTION_DOWN) {

                // The map screen needs a network connection; offline, only a toast is shown.
                if(Online.isOnline(getApplicationContext())) {
                    openMapsActivity();
                } else {
                    Toast.makeText(getApplicationContext(),R.string.error_online, Toast.LENGTH_SHORT).show();
                }

            }

            return true;

        }
    };

    View.OnTouchListener listenerAttachments=  new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(event.getAction()==MotionEvent.ACTION_DOWN) {

                // With no attachments loaded, the attachments screen is not opened.
                if(attachments!=null && attachments.size()>0) {
                    openAttachments(null);
                } else {
                    Toast.makeText(getApplicationContext(),R.string.error_attachments_number, Toast.LENGTH_SHORT).show();
                }

            }

            return true;

        }
    };

    /*****************************************************
     * START IN-APP-BILLING
     *****************************************************/
    private boolean can_buy = true;
    /**
     * Created in startInAppPurchase and disposed in onDestroy.
     */
    private IabHelper mHelper;

    private void startInAppPurchase() {

        // Setup runs asynchronously and its result is only logged; later billing calls do not
        // check it.
        mHelper = new IabHelper(TravelDetailsActivity.this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing failed:" + result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                }

            }
        });

    }

    /**
     * Purchase chain: a successful purchase of the SKU calls consumeItem, which queries the
     * inventory. The purchase found there is then consumed, and only a successful consume writes
     * the preference that getProVersion checks. A failed result at any step ends the chain without
     * storing anything.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            can_buy = true;

            if (result.isFailure()) {
                return;
            } else if (info.getSku().equals("com.galvedex.delete_ads")) {

                consumeItem();

            }

        }
    };

    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            can_buy = true;

            // Consumes the purchase the inventory holds for the SKU; a failed query stops here.
            if (!result.isFailure()) {
                mHelper.consumeAsync(inventory.getPurchase("com.galvedex.delete_ads"), mConsumeFinishedListener);
            }

        }
    };
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            can_buy = true;

            if (result.isSuccess()) {
                // Stored as 1; getProVersion treats any non-zero value as pro.
                Preferences.setLongSharedPreferences(TravelDetailsActivity.this, "com.galvedex.delete_ads", 1L);
            }

        }

    };

    /**
     * can_buy blocks a second purchase flow while one is pending. Each billing callback, and any
     * activity result the helper does not claim, sets it back to true. 10001 is the request code
     * passed to the purchase flow.
     */
    public void openBuyProVersion() {

        if (can_buy) {
            can_buy = false;
            mHelper.launchPurchaseFlow(this, "com.galvedex.delete_ads", 10001, mPurchaseFinishedListener, "mypurchasetoken");
        }

    }

    public void consumeItem() {
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    private void getExtra() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // Without extras, id_travel stays 0; for that value saveAttachment keeps new
            // attachments in memory only.
            id_travel = bundle.getInt(ID_TRAVEL);
            post_color = bundle.getString(POST_COLOR);

        }

    }

    private void getProVersion() {

        if (Preferences.getLongSharedPreferences(TravelDetailsActivity.this, "com.galvedex.delete_ads", 0L) != 0L) {
            pro_version = true;
        }

    }

    private void setMenu() {

        // Rebuilt on each resume and after a post is deleted, so the title, color and header photo
        // follow the latest getTravel. An empty title and null values are passed while no travel
        // is loaded, and listenerAttachments fills two listener slots.
        new PBread(findViewById(android.R.id.content), TravelDetailsActivity.this, TravelDetailsActivity.this, eTravel != null ? eTravel.getName() : "", true, listenerMaps, getString(R.string.itinerary),
        listenerCreatePost, getString(R.string.create_post), listenerAttachments, getString(R.string.attachments), listenerAttachments, eTravel != null ? eTravel.getColor() : null,
        R.drawable.app_sfondo_02, attachment_random != null ? attachment_random.getPath() : null);

        new PMenu(findViewById(android.R.id.content), TravelDetailsActivity.this, TravelDetailsActivity.this, getLayoutInflater(), 1);

    }

    /*****************************************************
     * TRAVEL
     *****************************************************/

    private void getTravel() {

        // When no travel has this id, eTravel becomes null and attachments, attachment_random and
        // the date text keep their earlier values. The actions that check eTravel then do nothing.
        eTravel = mTravel.getFromId(id_travel);
        if(eTravel!=null) {

            attachments = mAttachment.getFromIdElement(eTravel.getId(), 0);

            attachment_random = mAttachment.getRandomPhoto(id_travel, 0);

            if(eTravel.getColor()!=null) {
                RandomAlpha.setRandomAlpa(TravelDetailsActivity.this, dataTV, eTravel.getColor());
            }

            // Shown as the start and end date, each in dd-MM-yyyy, joined by " / ".
            dataTV.setText(Data.getStringData(eTravel.getDate_from(),"dd-MM-yyyy")+" / "+Data.getStringData(eTravel.getDate_to(),"dd-MM-yyyy"));

        }

    }

    /*****************************************************
     * LIST
     *****************************************************/

    private void setLists(int order) {

        // A new adapter and touch helper are built on every call, so this also refreshes the
        // screen after a delete, a discarded delete or an order change.
        items = mPost.getFromDate(id_travel, 0L, 0L, order);

        final LPost LPost_adapter = new LPost(TravelDetailsActivity.this, TravelDetailsActivity.this, mTravel, mPost, mContenutoSherato, items, mStorageRef, pro_version);
        noteRV.setAdapter(LPost_adapter);

        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        noteRV.setLayoutManager(staggeredGridLayoutManager);

        // No drag directions and an onMove that returns false make rows swipe-only, to the left or
        // to the right.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                int position = viewHolder.getAdapterPosition();

                // A left swipe asks for confirmation; a right swipe only rebinds the row, which
                // brings it back into place.
                if (swipeDir == ItemTouchHelper.LEFT) {

                    // The position indexes items directly because the adapter was built from this
                    // same list.
                    ePostRemove = items.get(position);
                    openPopupDeletePost();

                } else {
                    LPost_adapter.notifyItemChanged(position);
                }

            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;
                    // The trash icon is a square one third of the row height, set one icon-width
                    // in from the right edge and centred vertically. Example: a 300-pixel row
                    // gives width 100, so the icon spans right-200 to right-100 horizontally and
                    // top+100 to bottom-100 vertically.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    // dX is negative while sliding left, so the red area grows from the right edge
                    // as the row moves; nothing is drawn for right swipes.
                    if (dX <= 0) {

                        p.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);

                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_cestino);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width , (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);

                    }

                }

                // Called last, so the default drawing moves the row over the background painted
                // above.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            }

        };

        // The helper of the previous load is taken off the list, so one swipe has one callback.
        if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(noteRV);

    }

    /*****************************************************
     * CLIC ACTION
     *****************************************************/

    public void openCreatePost(android.view.View v) {

        // Runs only once the travel is loaded, since its start date goes into the intent.
        if(eTravel!=null) {

            Intent intent = new Intent(TravelDetailsActivity.this, CreatePostActivity.class);
            intent.putExtra(ID_TRAVEL, id_travel);
            intent.putExtra(POST_COLOR, post_color);
            intent.putExtra(START_DATE, eTravel.getDate_from());
            startActivity(intent);

        }

    }

    public void openModify(android.view.View v) {

        Intent intent = new Intent(TravelDetailsActivity.this, CreateTravelActivity.class);
        intent.putExtra(ID_TRAVEL, id_travel);
        startActivity(intent);

    }

    public void openPopupDelete(android.view.View v) {

        new PDeleteTravel(TravelDetailsActivity.this).show();

    }

    public void openPopupDeletePost() {

        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        // Confirm deletes ePostRemove; discard rebuilds the list so the swiped row comes back.
        PDynamicSelect alertDialog = PDynamicSelect.newInstance(TravelDetailsActivity.this, R.string.title_delete_post, getString(R.string.message_delete_post), R.string.message_ok, R.string.message_negative,
                confirmDeleteItem, discardDeleteItem);
        alertDialog.show(fm, "dialog");

    }

    public void takePicture() {

        // Without camera permission this only requests it; onRequestPermissionsResult calls
        // takePicture again when it is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, MY_PERMISSIONS_CAMERA);
        } else {
            attachment = Images.takePicture(this, TravelDetailsActivity.this);
        }

    }

    public void openGallery() {

        // Both read and write storage permissions must be granted. The picker accepts any MIME
        // type and several selections, which onActivityResult splits into single saves.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

            intent.setType("*/*");
            startActivityForResult(intent, SELECT_PICTURE);

        } else {

            ActivityCompat.requestPermissions(TravelDetailsActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_EXTERNAL_STORAGE);

        }

    }

    public void saveAttachment(Uri uri, String name, int save_action_type) {

        boolean save_action;
        if (save_action_type == 1) {
            save_action = Images.saveImage(TravelDetailsActivity.this, attachment, name, 800, 800);
        } else  {
            save_action = Images.saveFile(TravelDetailsActivity.this, uri, name);
        }

        if (save_action) {

            // The in-memory entry is added whenever the copy worked, but a database row is written
            // only when id_travel is non-zero.
            EAttachment eAttachment = new EAttachment(0, id_travel, 0, (Images.checkImageFile(name) ? "file://" : "") + name, save_action_type);
            attachments.add(eAttachment);

            if (id_travel != 0) {
                mAttachment.create(eAttachment);
            }

            // Each successful save opens the attachments screen, so a multi-select issues one
            // start per saved file.
            openAttachments(null);

        }

    }

    public void openPopupAttachment(android.view.View v) {

        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        PPhoto alertDialog = PPhoto.newInstance(TravelDetailsActivity.this, TravelDetailsActivity.this);
        alertDialog.show(fm, "dialog");

    }

    public void openAttachments(android.view.View v) {

        if(eTravel!=null) {

            Intent intent = new Intent(TravelDetailsActivity.this, AttachmentsActivity.class);
            intent.putExtra(AttachmentsActivity.ID_TRAVEL, eTravel.getId());
            intent.putExtra(AttachmentsActivity.POST_COLOR, post_color);
            // With FLAG_ACTIVITY_SINGLE_TOP, an AttachmentsActivity already at the top of the task
            // receives this intent instead of a new instance being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        }

    }

    /*****************************************************
     * DELETE POST
     *****************************************************/

    private DialogInterface.OnClickListener confirmDeleteItem = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            deletePost();
        }
    };
    private DialogInterface.OnClickListener discardDeleteItem = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            discardDelete();
        }
    };

    /**
     * Rebuilding the list rebinds the row left half-swiped under the dialog.
     */
    public void discardDelete() {
        setLists(order);
    }

    /**
     * Steps in order: each shared copy is removed remotely and its local record deleted, then the
     * travel's attachment rows are deleted. Next the travel goes through mTravel.delete with
     * deletePost passed on, and mPost.updateDeletedTravel gets the travel id and a color derived
     * from gray_1. finish closes the screen because its travel no longer exists.
     */
    public void delete(boolean deletePost) {

        ArrayList<EContenutoSherato> eContenutoShs = mContenutoSherato.getFromIdElement(id_travel, 0);
        for(EContenutoSherato eContenutoSh : eContenutoShs) {

            // Remote removals start asynchronously and are not awaited, so local records are
            // deleted before the remote ones finish.
            removeItem(eContenutoSh.geteTravel(), eContenutoSh.getUid_user());
            mContenutoSherato.delete(eContenutoSh.getId());

        }

        ArrayList<EAttachment> eAttachments = mAttachment.getFromIdElement(id_travel, 0);
        for(EAttachment eAttachment : eAttachments) {
            mAttachment.delete(eAttachment.getId());
        }

        mTravel.delete(id_travel, deletePost);
        mPost.updateDeletedTravel(id_travel, RandomAlpha.getRandomAlpa(Integer.toHexString(this.getResources().getColor(R.color.gray_1))));

        Toast.makeText(TravelDetailsActivity.this, R.string.travel_deleted, Toast.LENGTH_SHORT).show();
        finish();

    }

    /**
     * Each recipient keeps a copy under users/uid/received_travels/travelUid. That node is
     * removed, and each file of the travel and of its posts is removed from Storage at uid/path. A
     * travel without a uid has nothing remote to remove.
     */
    private void removeItem(final ETravel eTravel, final String uid_user) {

        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = db.getReference().child("users").child(uid_user);

        if (eTravel != null && eTravel.getUid() != null) {

            databaseReference.child("received_travels").child(eTravel.getUid()).removeValue();
            if (eTravel.geteAttachments() != null) {

                for (EAttachment eAttachment : eTravel.geteAttachments()) {
                    removeAttachment(uid_user + "/" + eAttachment.getPath());
                }

            }

            if (eTravel.getePostArrayList() != null) {

                for (EPost eP : eTravel.getePostArrayList()) {

                    if (eP.geteAttachments() != null) {

                        for (EAttachment eAttachment : eP.geteAttachments()) {
                            removeAttachment(uid_user + "/" + eAttachment.getPath());
                        }

                    }

                }

            }

        }

    }

    /**
     * Starts an asynchronous delete of one Storage object. The outcome is only printed, so a
     * failure leaves the object in place and the caller carries on.
     */
    public void removeAttachment(String attachment_name) {

        System.out.println("ATTACHMENT NAME: " + attachment_name);
        imgReferences = mStorageRef.child(attachment_name);
        imgReferences.delete().addOnSuccessListener(new OnSuccessListener() {

            @Override
            public void onSuccess(Object o) {
                System.out.println("SUCCESS!!!!");
            }

        }).addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception exception) {
                System.out.println("EXCEPTION: " + exception.toString());
            }

        });

    }

    /**
     * Handles the post in ePostRemove the same way delete handles the travel: shared copies first,
     * then attachment rows, then the post itself. setMenu and setLists then redraw the header and
     * the list without that post.
     */
    public void deletePost() {

        ArrayList<EContenutoSherato> eContenutoShs = mContenutoSherato.getFromIdElement(0, ePostRemove.getId());

        for(EContenutoSherato eContenutoSh : eContenutoShs) {

            removeItem(eContenutoSh.getePost(),eContenutoSh.getUid_user());
            mContenutoSherato.delete(eContenutoSh.getId());

        }

        ArrayList<EAttachment> eAttachments = mAttachment.getFromIdElement(0, ePostRemove.getId());
        for(EAttachment eAttachment : eAttachments) {
            mAttachment.delete(eAttachment.getId());
        }

        mPost.delete(ePostRemove.getId());

        Toast.makeText(TravelDetailsActivity.this, R.string.post_deleted, Toast.LENGTH_SHORT).show();

        setMenu();
        setLists(order);

    }

    /**
     * A recipient's copy of the post lives under users/uid/received_posts/postUid, and its files
     * are at uid/path in Storage.
     */
    private void removeItem(final EPost ePost, final String uid_user) {

        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = db.getReference().child("users").child(uid_user);

        if (ePost != null && ePost.getUid() != null) {

            databaseReference.child("received_posts").child(ePost.getUid()).removeValue();

            if (ePost.geteAttachments() != null) {

                for (EAttachment eAttachment : ePost.geteAttachments()) {
                    removeAttachment(uid_user + "/" + eAttachment.getPath());
                }

            }

        }

    }

    /*****************************************************
     * FILTERS
     *****************************************************/

    public void filterNotes(android.view.View v) {

        // Toggles between 1 and 2, so from the reset value 0 the first tap gives 1; the icon shows
        // the current direction.
        order = order == 1 ? 2 : 1;
        orderIV.setBackgroundResource(order == 1 ? R.drawable.ico_ord_su : R.drawable.ico_ord_giu);
        setLists(order);

    }

    public void resetFilter(android.view.View v) {

        // 0 is the unsorted state, shown with the off icon until filterNotes is used again.
        order = 0;
        orderIV.setBackgroundResource(R.drawable.ico_ord_off);
        setLists(order);

    }

    /*****************************************************
     * MAPS ACTION
     *****************************************************/

    public void openMapsActivity() {

        if(eTravel!=null) {
            Intent intent = new Intent(TravelDetailsActivity.this, TravelDetailsMapActivity.class);
            // Keys come from PostActivity, and the travel's own color is sent rather than
            // post_color.
            intent.putExtra(PostActivity.ID_TRAVEL, eTravel.getId());
            intent.putExtra(PostActivity.POST_COLOR, eTravel.getColor());
            startActivity(intent);
        }

    }

}
