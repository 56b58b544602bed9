package it.galvedex;

import android.app.DatePickerDialog;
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
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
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
import it.galvedex.entity.ETravel;
import it.galvedex.list.LTravel;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MContenutoSherato;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;
import it.galvedex.popup.PDeleteTravel;
import it.galvedex.popup.PFind;
import it.galvedex.util.IabHelper;
import it.galvedex.util.IabResult;
import it.galvedex.util.Inventory;
import it.galvedex.util.Purchase;
import it.galvedex.utils.Data;
import it.galvedex.utils.Preferences;
import it.galvedex.utils.RandomAlpha;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Activity per disegnare la gestione dei viaggi
 *
 */
public class TravelActivity extends AppCompatActivity {

    private static final String TAG = "TAG LOG";
    private MAttachment        mAttachment;
    private MContenutoSherato  mContenutoSherato;
    private MPost              mPost;
    private MTravel            mTravel;
    private Calendar           myCalendar   = Calendar.getInstance();
    private DatePickerDialog   dateDialog;
    private TextView           dataTV;
    private ArrayList<ETravel> items;
    private LTravel            adapter;
    private ItemTouchHelper    itemTouchHelper;
    private RecyclerView       travelRV;
    private ImageView          orderIV;
    private StorageReference   mStorageRef;
    private StorageReference   imgReferences;
    private Paint              p            = new Paint();
    private boolean            pro_version;
    private ETravel            eTravelDelete;
    private IabHelper          mHelper;
    private int                order        = 1;
    private boolean            can_buy      = true;
    private ReverseDrawerLayout reverseDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel);
        setElements();
        startInAppPurchase();
        getProVersion();
    }

    @Override
    public void onBackPressed() {
        if(!reverseDrawerLayout.isDrawerOpen(GravityCompat.END)){
            reverseDrawerLayout.openDrawer(GravityCompat.END);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setMenu();
        setData(0);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
        } else {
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

    /**
     * Set degli elementi grafici
     */
    private void setElements() {
        reverseDrawerLayout = findViewById(R.id.reverse_drawer_layout);
        dataTV          = findViewById(R.id.BreatDateTV);
        travelRV        = findViewById(R.id.NoteRV);
        orderIV         = findViewById(R.id.OrderIV);
        dataTV.setOnTouchListener(listenerDatePicher);
        mAttachment = new MAttachment(this);
        mPost = new MPost(this, mAttachment);
        mTravel = new MTravel(this, mPost, mAttachment);
        mContenutoSherato = new MContenutoSherato(this, mTravel, mPost);
        mStorageRef         = FirebaseStorage.getInstance().getReference();
    }

    /**
     * Gestione degli acquisti nell'applicazione
     */
    private void startInAppPurchase(){
        // The construction line for the helper
        // You need to add in the constructor your public key which links this app to the google play store
        mHelper = new IabHelper(this, "YOUR_BASE64_PUBLIC_KEY");

        // This begins the set up of the helper and linking it to the google play store
        // The onIapSetupFinished method is called when setup is complete
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Error occurred with iap
                    Log.d(TAG, "In-app Billing failed:" + result);
                } else {
                    // Have successfully set up the iap and can carry on
                    Log.d(TAG, "In-app Billing is set up OK");
                }
            }
        });
    }

    // Called when the purchase flow of the premium finishes
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            can_buy = true;
            // Checks if the purchase failed
            if (result.isFailure()) {
                // The purchase did not complete successfully
                return;

            } else if (purchase.getSku().equals("com.galvedex.delete_ads")) {
                // purchase.getSku() will equal the premium upgrade itemId allowing you to compare and determine the specific purchase
                consumeItem();
            }
        }
    };

    public void consumeItem() {
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            can_buy = true;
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
                // Update to pro version
                Preferences.setLongSharedPreferences(TravelActivity.this, "com.galvedex.delete_ads", 1);
                pro_version = true;
            }
        }
    };

    /**
     * Set del flag pro_version in base al parametro presente in shared preferences
     */
    private void getProVersion(){
        long privacy = Preferences.getLongSharedPreferences(this, "com.galvedex.delete_ads", 0);
        if(privacy!=0){
            pro_version = true;
        }
    }

    /**
     * Set della bread e del menu
     */
    private void setMenu(){
        new PBread(findViewById(android.R.id.content), this, this, getString(R.string.my_travels),
                true, listenerFind, getString(R.string.find), listenerCreate, getString(R.string.create_travel),null,null,
                null,null, R.drawable.app_sfondo_02,null);
        new PMenu(findViewById(android.R.id.content), this, this,getLayoutInflater(), 1);
    }

    /**
     * Set della data e del contenuto
     * @param date parametro per prendere i viaggi in un dato di una certa data
     */
    private void setData(long date){
        dataTV.setText(date != 0 ? Data.getStringData(date, "dd-MM-yyyy"): "gg-mm-aaaa");
        setLists(date);
    }

    /**
     * Set della lista dei viaggi
     * @param date parametro che serve per prendere i viaggi di una certa data
     */
    private void setLists(long date){
        long[] times = Data.getMidnights(date);
        items = mTravel.getItems(times[0], order);
        adapter = new LTravel(this, this, mContenutoSherato, items,
                mTravel, mPost, mStorageRef, pro_version);
        travelRV.setAdapter(adapter);
        travelRV.setLayoutManager(new LinearLayoutManager(TravelActivity.this));

        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT) {
                    eTravelDelete = items.get(position);
                    openPopupDelete(eTravelDelete);
                } else {
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    if (dX > 0) {
                        // just right pop up nothing to show because main activity is here
                    } else {
                        p.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_cestino);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2*width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                    }
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        // The helper of the previous load is taken off the list, so one swipe has one callback.
        if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(travelRV);

        if(items.size()==0){ Toast.makeText(TravelActivity.this, R.string.error_no_resut, Toast.LENGTH_SHORT).show();}
    }

    /**
     * On click, cambia l'ordine della lista dei viaggi
     * @param view view cliccata
     */
    public void filterNotes(View view){
        order = (order ==1)?2:1;
        orderIV.setBackgroundResource((order ==1)?R.drawable.ico_ord_su:R.drawable.ico_ord_giu);
        findText("");
    }

    /**
     * On click, reset del filtro per la lista dei viaggi.
     * @param view view del tap del reset
     */
    public void resetFilter(View view){
        order = 0;
        dataTV.setText("gg-mm-aaaa");
        orderIV.setBackgroundResource(R.drawable.ico_ord_off);
        findText("");
    }

    /**
     * Listener che apre il popup per la ricerca.
     */
    View.OnTouchListener listenerFind = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                openPopupFind();
            }
            return true;
        }
    };

    /**
     * On click, crea un nuovo viaggio.
     */
    public void createTravel(){
        Intent intent = new Intent(TravelActivity.this, CreateTravelActivity.class);
        startActivity(intent);
    }

    /**
     * Listener che apre la creazione di un nuovo viaggio.
     */
    View.OnTouchListener listenerCreate = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                createTravel();
            }
            return true;
        }
    };

    /**
     * Apre il popup per la ricerca
     */
    public void openPopupFind(){
        FragmentManager fm = getSupportFragmentManager();
        PFind pFind = PFind.newInstance(TravelActivity.this, this);
        pFind.show(fm, "dialog");
    }

    /**
     * Filtra i viaggi in base alla data e al testo cercato
     */
    public void findText(String textSearch){
        String str = dataTV.getText().toString();
        long date;
        if(!str.equals("gg-mm-aaaa")){
            date = Data.parseDateTime(str, "dd-MM-yyyy");
        }else{
            date = 0;
        }
        items = mTravel.findItems(date, textSearch, order);
        adapter = new LTravel(this, this, mContenutoSherato, items,
                mTravel, mPost, mStorageRef, pro_version);
        travelRV.setAdapter(adapter);
        travelRV.setLayoutManager(new LinearLayoutManager(TravelActivity.this));

        if(items.size()==0){Toast.makeText(TravelActivity.this, R.string.error_no_resut, Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Apertura del popup di eliminazione
     * @param eTravel viaggio da eliminare
     */
    public void openPopupDelete(ETravel eTravel){
        this.eTravelDelete = eTravel;
        new PDeleteTravel(this).show();
    }

    /**
     * Abbandona eliminazione e aggiorna i viaggi
     */
    public void discardDelete(){
        String str = dataTV.getText().toString();
        setLists(!str.equals("gg-mm-aaaa") ? Data.parseDateTime(str, "dd-MM-yyyy") : 0);
    }

    /**
     * Elimina il viaggio selezionato anche dal web.
     */
    public void delete(boolean deletePost){
        List<EContenutoSherato> cShs = mContenutoSherato.getFromIdElement(eTravelDelete.getId(), 0);
        for(EContenutoSherato s:cShs){
            removeItem(s.geteTravel(), s.getUid_user());
            mContenutoSherato.delete(s.getId());
        }
        List<EAttachment> eAs = mAttachment.getFromIdElement(eTravelDelete.getId(), 0);
        for(EAttachment a: eAs){
            mAttachment.delete(a.getId());
        }
        mTravel.delete(eTravelDelete.getId(), deletePost);
        mPost.updateDeletedTravel(eTravelDelete.getId(),
                RandomAlpha.getRandomAlpa(Integer.toHexString(getResources().getColor(R.color.gray_1))));
        Toast.makeText(this, R.string.travel_deleted, Toast.LENGTH_SHORT).show();
        setMenu();
        setData(0);
    }

    /**
     * Elimina il viaggio ricevuto dall'utente indicato e i relativi allegati.
     * @param eTravel viaggio scelto.
     * @param uid id dell'utente
     */
    private void removeItem(ETravel eTravel, String uid){
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase = mDatabase.child("users").child(uid);
        if(eTravel!=null&&eTravel.getUid()!=null){
            mDatabase.child("received_travels").child(eTravel.getUid()).removeValue();
            if(eTravel.geteAttachments()!=null){
                for(EAttachment a: eTravel.geteAttachments()){
                    removeAttachment(uid+"/"+a.getPath());
                }
            }if(eTravel.getePostArrayList()!=null){
                for(EPost p: eTravel.getePostArrayList()){
                    if(p.geteAttachments()!=null){
                        for(EAttachment a: p.geteAttachments()){
                            removeAttachment(uid+"/"+a.getPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Elimina un allegato dallo storage
     * @param attachment percorso dell'allegato
     */
    public void removeAttachment(String attachment){
        System.out.println("ATTACHMENT NAME: "+attachment);
        imgReferences = mStorageRef.child(attachment);
        imgReferences.delete()
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        System.out.println("SUCCESS!!!!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        System.out.println("EXCEPTION: "+exception.toString());
                    }
                });
    }

    /**
     * Questo metodo serve per aprire la pagina di acquisto della pro version
     */
    public void openBuyProVersion(){
        if(can_buy){
            can_buy = false;
            mHelper.launchPurchaseFlow(this, "com.galvedex.delete_ads", 10001,
                    mPurchaseFinishedListener, "mypurchasetoken");
        }
    }

    DatePickerDialog.OnDateSetListener dayChangeListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            dataTV.setText(Data.updateLabelDay(dayOfMonth, month, year));
            long date = Data.parseDateTime(dayOfMonth+"/"+(month+1)+"/"+year, "dd/MM/yyyy");
            setData(date);
            dateDialog = null;
        }
    };

    /**
     * Listener che serve per pescare la data
     */
    View.OnTouchListener listenerDatePicher = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(dateDialog==null){
                dateDialog = new DatePickerDialog(TravelActivity.this, dayChangeListener,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dateDialog.setTitle(getString(R.string.select_date));
            }
            if(!dateDialog.isShowing()){
                dateDialog.show();
            }
            return true;
        }
    };

}
