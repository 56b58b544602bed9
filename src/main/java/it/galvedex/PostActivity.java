/*
 * Lists the posts of one travel for a chosen day in a two-column staggered grid, with text search,
 * sort-order toggling, swipe-left deletion behind a confirm dialog, and an in-app purchase that
 * marks the pro version. Intent extras give the travel id, the post colour and whether to open on
 * today, and each onResume reloads the list for today or for timestamp 0. The text in dataTV also
 * serves as the current date filter: findText and discardDelete parse it back, and "gg-mm-aaaa"
 * stands for no date. Deleting a post removes its shared copies from the Firebase database and
 * storage, then the local shared records, the attachments and the post itself. A finished purchase
 * leads to an inventory query and a consume, after which a preference value records the pro state.
 */
package it.galvedex;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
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
import it.galvedex.list.LPost;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MContenutoSherato;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;
import it.galvedex.popup.PDynamicSelect;
import it.galvedex.popup.PFind;
import it.galvedex.util.IabHelper;
import it.galvedex.util.IabResult;
import it.galvedex.util.Inventory;
import it.galvedex.util.Purchase;
import it.galvedex.utils.Data;
import it.galvedex.utils.Preferences;

import java.util.ArrayList;
import java.util.Calendar;

public class PostActivity extends AppCompatActivity {

    // DICHIARAZIONE COSTANTI
    public static String POST_COLOR = "POST_COLOR";
    public static String ID_TRAVEL = "ID_TRAVEL";
    public static String TODAY_NOTES = "TODAY_NOTES";
    public static String START_DATE = "START_DATE";
    public static String ID_POST = "ID_POST";
    /**
     * Tag used for the billing setup log lines.
     */
    private static final String TAG = "TAG LOG";

    // DICHIARAZIONE VARIABILE VIEW
    private TextView dataTV;
    private  RecyclerView noteRV;
    private ImageView orderIV;
    private ReverseDrawerLayout reverseDrawerLayout;

    // DICHIARAZIONE VARIABILI ADD POST
    private int id_travel, today_notes;
    /**
     * Created once with the activity, so the date picker always opens on the creation day, not on
     * the last selected date.
     */
    private Calendar myCalendar = Calendar.getInstance();

    // DICHIARAZIONE VARIABILI MODEL
    private MTravel mTravel;
    private MPost mPost;
    private MContenutoSherato mContenutoSherato;
    private MAttachment mAttachment;

    // DICHIARAZIONE VARIABILI LIST
    private LPost adapter;
    private ItemTouchHelper itemTouchHelper;
    private ArrayList<EPost> items;
    private String  post_color;

    /**
     * Built lazily on the first touch and cleared after a date is set, so the next touch builds a
     * new dialog.
     */
    private DatePickerDialog dateDialog;

    //DICHIARAZIONE VARIABILI GRAFICA PER DELETE (SWITHC)
    private Paint p = new Paint();
    /**
     * Passed to the model queries. filterNotes toggles it between 1 and 2, and resetFilter sets it
     * to 0.
     */
    private int order = 1;
    /**
     * The post waiting for delete confirmation. The swipe callback sets it and delete() reads it.
     */
    private EPost ePostRemove;

    private StorageReference imgReferences;
    private StorageReference mStorageRef;

    // INAPP BILINNG
    private IabHelper mHelper;
    /**
     * Read from preferences in onCreate and set after a consume. It is passed into each new LPost,
     * so only adapters built later see a change.
     */
    private boolean pro_version;
    /**
     * Blocks a second purchase launch while one is pending. Every billing callback resets it, and
     * so does onActivityResult when the helper does not take the result.
     */
    private boolean can_buy = true;

    // METODI ATTIVITA
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        getExtra();
        setElements();
        // Billing setup is asynchronous, and its result is only logged. mHelper must exist before
        // onActivityResult or onDestroy use it.
        startInAppPurchase();
        getProVersion();
    }
    @Override
    protected void onResume() {
        super.onResume();
        setMenu();
        // A positive TODAY_NOTES extra loads today's timestamp. Otherwise 0 is passed, which also
        // puts the placeholder in the date label.
        setData(today_notes>0?Data.getTimestamp():0);
    }
    @Override
    public void onBackPressed() {
        if (!reverseDrawerLayout.isDrawerOpen(Gravity.END)) {
            reverseDrawerLayout.openDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A false return means the result is not the billing flow's, so the purchase lock is
        // lifted and the result goes to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            can_buy = true;
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    private void setElements(){
        reverseDrawerLayout = findViewById(R.id.reverse_drawer_layout);
        dataTV = findViewById(R.id.BreatDateTV);
        noteRV = findViewById(R.id.NoteRV);
        orderIV = findViewById(R.id.OrderIV);
        dataTV.setOnTouchListener(listenerDatePicher);
        //MODEL
        mAttachment = new MAttachment(this);
        // Each later model receives the earlier ones, so MAttachment must be built first and
        // MContenutoSherato last.
        mPost = new MPost(this, mAttachment);
        mTravel = new MTravel(this,mPost,mAttachment);
        mContenutoSherato = new MContenutoSherato(this,mTravel,mPost);
        mStorageRef = FirebaseStorage.getInstance().getReference();
    }
    private void startInAppPurchase(){
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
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
    public void consumeItem() {
        // The inventory listener consumes whatever purchase the inventory holds under the
        // delete_ads sku.
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    private void getExtra(){
        Bundle extras = getIntent().getExtras();
        // Without extras, id_travel and today_notes stay 0 and post_color stays null.
        if (extras != null) {
            today_notes = extras.getInt(TODAY_NOTES);
            id_travel = extras.getInt(ID_TRAVEL);
            post_color = extras.getString(POST_COLOR);
        }
    }
    private void getProVersion() {
        // Any non-zero stored value marks the pro version; the consume listener stores 1.
        long sku_publicKey = Preferences.getLongSharedPreferences(this, "com.galvedex.delete_ads", 0);
        if (sku_publicKey != 0) {
            pro_version = true;
        }
    }
    private void setMenu(){
        new PBread(findViewById(android.R.id.content),this ,this,getString(R.string.my_notes),true,listenerFind,getString(R.string.find),listenerCreatePost,getString(R.string.create_post),null,null,null,null,R.drawable.app_sfondo_05,null);
        new PMenu(findViewById(android.R.id.content),this ,this,getLayoutInflater(),1);
    }



    // METODI UTILI
    private void setData(long data){

        // Timestamp 0 shows the placeholder "gg-mm-aaaa", which findText and discardDelete compare
        // the text against.
        dataTV.setText((data!=0?Data.getStringData(data,"dd-MM-yyyy"):"gg-mm-aaaa"));
        setLists(data);
    }
    private void setLists(long data){

        // Index 0 and index 1 are the lower and upper bounds of the day query, as computed by
        // Data.getMidnights.
        long[] midnight_times = Data.getMidnights(data);

        //POST
        items = mPost.getFromDate(id_travel, midnight_times[0], midnight_times[1], order);
        // A new adapter and layout manager are built on every load and receive the models, the
        // storage root and the current pro flag.
        adapter = new LPost(this, this, mTravel, mPost, mContenutoSherato, items, mStorageRef, pro_version);
        noteRV.setAdapter(adapter);
        StaggeredGridLayoutManager mStaggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        noteRV.setLayoutManager(mStaggeredLayoutManager);

        // swipe verso sinistra per eliminare il post
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT) {
                    // A left swipe only records the post and asks for confirmation. The row stays
                    // swiped out until the confirm or discard path reloads the list.
                    ePostRemove = items.get(position);
                    openPopupDelete();
                } else {
                    // A right swipe deletes nothing and redraws the row back in place.
                    adapter.notifyItemChanged(position);
                }
            }
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                Bitmap icon;
                // Same geometry as the notification list: the background grows from the right edge
                // by dX, and the icon sits in the middle third of the row height, one unit in from
                // the right.
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;
                    if(dX <= 0){
                        p.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(),(float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background,p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_cestino);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2*width ,(float) itemView.getTop() + width,(float) itemView.getRight() - width,(float)itemView.getBottom() - width);
                        c.drawBitmap(icon,null,icon_dest,p);
                    }
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        // The helper of the previous load is taken off the list, so one swipe has one callback.
        if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(noteRV);

        // An empty day still attaches the empty adapter and shows a short toast.
        if(items.size()==0)
            Toast.makeText(this, R.string.error_no_resut, Toast.LENGTH_SHORT).show();
    }
    // METODI PER APRIRE LE ATTIVITA
    public void openCreatePost(View v){
        // Post creation receives the same travel id and colour this screen got.
        Intent intent = new Intent(this, CreatePostActivity.class);
        intent.putExtra(ID_TRAVEL,id_travel);
        intent.putExtra(POST_COLOR,post_color);
        startActivity(intent);
    }

    // METODI PER APRIRE I POPUP
    public void openPopupFind(){

        // Create an instance of the dialog fragment and show it
        FragmentManager fm = getSupportFragmentManager();
        PFind pFind = PFind.newInstance(this,this);
        pFind.show(fm, "dialog");

    }
    public void openPopupDelete(){
        // Create an instance of the dialog fragment and show it
        FragmentManager fm = getSupportFragmentManager();
        // The confirm and discard buttons are wired to delete() and discardDelete() through the
        // two listener fields.
        PDynamicSelect pDynamicSelect = PDynamicSelect.newInstance(this,R.string.title_delete_post,getString(R.string.message_delete_post),R.string.message_ok,R.string.message_negative,confirmDeleteItem,discardDeleteItem);
        pDynamicSelect.show(fm, "dialog");

    }
    public void openBuyProVersion() {

        // can_buy stays false until a billing callback or onActivityResult resets it. Request code
        // 10001 comes back through onActivityResult to the helper.
        if (can_buy) {
            can_buy = false;
            mHelper.launchPurchaseFlow(this, "com.galvedex.delete_ads", 10001, mPurchaseFinishedListener, "mypurchasetoken");
        }
    }

    // INTERFACCE
    public void  findText(String search){

        String dateString = dataTV.getText().toString();
        // The placeholder text, or any text equal to it, gives timestamp 0, and then both bounds
        // are 0 instead of coming from getMidnights.
        long timestamp = !dateString.equals("gg-mm-aaaa")?Data.parseDateTime(dateString,"dd-MM-yyyy"):0;
        long[] midnight_times;
        if (timestamp!=0){
            midnight_times = Data.getMidnights(timestamp);
        } else midnight_times = new long[]{0,0};

        //POST
        items = mPost.findItems(midnight_times[0],midnight_times[1],search, order);
        // Only the adapter and layout manager are replaced here. The swipe helper attached by
        // setLists stays on noteRV and reads the items field, which now holds the search results.
        adapter = new LPost(this,this,mTravel,mPost,mContenutoSherato,items,mStorageRef, pro_version);
        noteRV.setAdapter(adapter);
        StaggeredGridLayoutManager mStaggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        noteRV.setLayoutManager(mStaggeredLayoutManager);

        if(items.size()==0)
            Toast.makeText(this, R.string.error_no_resut, Toast.LENGTH_SHORT).show();

    }
    public void discardDelete() {
        String dateString = dataTV.getText().toString();
        long timestamp = !dateString.equals("gg-mm-aaaa") ? Data.parseDateTime(dateString,"dd-MM-yyyy") : 0;
        // Reloading by the date shown in the label brings the swiped-out row back.
        setLists(timestamp);
    }
    public void delete() {

        // Shared records are looked up with 0 as the first argument and the post id as the second.
        // Each one has its remote copy removed before its local record is deleted.
        ArrayList<EContenutoSherato> eContenutoShereatos = mContenutoSherato.getFromIdElement(0, ePostRemove.getId());
        for(EContenutoSherato eContenutoSherato : eContenutoShereatos){
            removeItem(eContenutoSherato.getePost(), eContenutoSherato.getUid_user());
            // remove elemento sherato
            mContenutoSherato.delete(eContenutoSherato.getId());
        }

        ArrayList<EAttachment> eAttachments = mAttachment.getFromIdElement(0, ePostRemove.getId());
        for(EAttachment attac : eAttachments){
            // remove attach
            mAttachment.delete(attac.getId());
        }

        // remove post
        mPost.delete(ePostRemove.getId());

        Toast.makeText(this, R.string.post_deleted, Toast.LENGTH_SHORT).show();

        // The list reloads with timestamp 0, so after a delete the label shows the placeholder
        // even if a date was selected before.
        setMenu();
        setData(0);

    }

    //pannelli per visulizzare i risultati
    public void filterNotes(View view) {
        // The order flips 1 to 2 and 2 to 1, and after a reset it goes from 0 to 1. The icon
        // follows the new value.
        order = order==1 ? 2 : 1;
        orderIV.setBackgroundResource(order==1?R.drawable.ico_ord_su:R.drawable.ico_ord_giu);
        // Reruns the query with an empty search, using the date currently in the label.
        findText("");
    }
    public void resetFilter(View view) {
        order = 0;
        // With the placeholder text, findText queries with both bounds 0.
        dataTV.setText("gg-mm-aaaa");
        orderIV.setBackgroundResource(R.drawable.ico_ord_off);
        findText("");
    }

    private void removeItem(EPost ePost, String uid_user){

        // Points at users/<uid_user> in the Firebase database, under which received_posts holds
        // the shared copies.
        DatabaseReference db_reference = FirebaseDatabase.getInstance().getReference().child("users").child(uid_user);

        // A null post or a post with no uid removes nothing, neither from the database nor from
        // storage.
        if(ePost!=null && ePost.getUid()!=null) {

            db_reference.child("received_posts").child(ePost.getUid()).removeValue();

            if (ePost.geteAttachments() != null) {
                for (EAttachment eAttach : ePost.geteAttachments()) {

                    // Storage paths are the user uid, a slash, then the attachment's own path.
                    String attachment_path = uid_user + "/" + eAttach.getPath();

                    removeAttachment(attachment_path);
                }
            }
        }
    }
    public void removeAttachment(String attachment_path){

        System.out.println("ATTACHMENT NAME: "+ attachment_path);
        // imgReferences is overwritten on each call. The delete is asynchronous, and its outcome
        // is only printed.
        imgReferences = mStorageRef.child(attachment_path);
        imgReferences.delete().addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                System.out.println("SUCCESS!!!!");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("EXCEPTION: "+e.toString());
            }
        });

    }


    // LISTENERS
    DatePickerDialog.OnDateSetListener dayChangeListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker arg0, int year, int month, int day) {
            dataTV.setText(Data.updateLabelDay(day, month, year));
            // DatePicker months start at 0, hence month+1. Day 5 with month index 2 gives "5/3/"
            // followed by the year, parsed as dd/MM/yyyy.
            setData(Data.parseDateTime(day +"/"+(month+1)+"/"+year,"dd/MM/yyyy"));
            // Clearing the dialog makes the next touch build a fresh one, still opening on
            // myCalendar's date.
            dateDialog=null;
        }
    };
    private DialogInterface.OnClickListener confirmDeleteItem
            = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            delete();
        }
    };
    private DialogInterface.OnClickListener discardDeleteItem
            = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            discardDelete();
        }
    };
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            can_buy = true;
            // A failed purchase stops here; a success for the delete_ads sku moves on to the
            // consume path.
            if (result.isFailure()) return;
            else {
                if (info.getSku().equals("com.galvedex.delete_ads")) {
                    consumeItem();
                }
            }
        }
    };
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory){
            can_buy = true;
            if (result.isFailure()) return;
            else
                mHelper.consumeAsync(inventory.getPurchase("com.galvedex.delete_ads"), mConsumeFinishedListener);
        }
    };
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase info, IabResult result) {
            can_buy = true;
            // Only a successful consume stores the flag and sets pro_version. The adapter already
            // on screen keeps its old value until the next reload.
            if (result.isSuccess()) {
                //salvo il possesso dell'acquisto
                Preferences.setLongSharedPreferences(PostActivity.this,"com.galvedex.delete_ads",1);
                pro_version=true;
            }
        }
    };
    View.OnTouchListener listenerFind = new View.OnTouchListener() {
        // Open popup
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only on ACTION_DOWN but returns true for every event, so the view consumes the
            // whole gesture.
            if(event.getAction()==MotionEvent.ACTION_DOWN) {
                openPopupFind();
            } return true;
        }
    };
    View.OnTouchListener listenerCreatePost = new View.OnTouchListener() {
        // Call activity
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_DOWN) {
                openCreatePost(null);
            } return true;
        }
    };
    View.OnTouchListener listenerDatePicher = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The listener fires for every touch event, so the isShowing check below keeps one
            // gesture from showing the dialog twice.
            if(dateDialog==null) {

                dateDialog = new DatePickerDialog(PostActivity.this, dayChangeListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

                dateDialog.setTitle(getString(R.string.select_date));
            }

            if(!dateDialog.isShowing())
                dateDialog.show();

            return true;
        }
    };
}
