/*
 * Shows two lists for the signed-in user: items they have shared with others and items others have
 * shared with them, switched by two buttons over a ViewFlipper. Choosing a list rebuilds it: the
 * sent list comes from the shared-content model, and the received list comes from two one-shot
 * Realtime Database reads under users/<uid>/received_travels and received_posts. A left swipe on
 * either list deletes the item's database node and its Storage attachments under the owning uid's
 * folder, then drops it from the adapter. Setup order matters: views and models come first, then
 * menu and banner, then the user, whose check picks the received list.
 */
package it.galvedex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.entity.EAttachment;
import it.galvedex.entity.EContenutoSherato;
import it.galvedex.entity.EFind;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
import it.galvedex.list.LShare;
import it.galvedex.list.LShared;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MContenutoSherato;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;
import it.galvedex.utils.Preferences;

import java.util.ArrayList;

public class ShareActivity extends AppCompatActivity {
    private final String TAG = "ShareActivity";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_EXTERNAL_STORAGE = 1;

    private AdView mAdView;
    private ViewFlipper contentVF;
    private Button sendedBT;
    private Button receivedBT;
    private ReverseDrawerLayout reverseDrawerLayout;
    private RecyclerView sendedShareRV;
    private RecyclerView receivedShareRV;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    private StorageReference mStorageRef; //Storage per scrivere sullo storage
    private StorageReference imgReferences; //Riferimento per eliminare allegati
    private MAttachment mAttachment; // MODELLO ATTACHMENT
    private MPost mPost; // MODELLO POST
    private MTravel mTravel; // MODELLO TRAVEL
    private MContenutoSherato mContenutoSherato; // MODELLO ELEMENTI CONDIVISI
    /**
     * Backing list of the received adapter; it is replaced with a new list on every load, so the
     * adapter and swipe callback are rebuilt with it each time.
     */
    private ArrayList<EFind> arrayReceivedItems = new ArrayList<>();
    /**
     * Backing list of the sent adapter, taken from the model on each load; swipe positions index
     * into it.
     */
    private ArrayList<EContenutoSherato> arraySendedItems = new ArrayList<>();
    /**
     * One Paint shared by both swipe painters; its colour is set again before each draw.
     */
    private Paint paint = new Paint();
    private LShared adapterSended;
    private LShare adapterReceived;
    /**
     * Set once the received-travels read has finished, whether it succeeded or not; together with
     * postsDone it decides when the loading dialog closes.
     */
    private boolean travelsDone;
    private boolean postsDone;
    /**
     * Kept so the previous helper can be detached when its list is rebuilt.
     */
    private ItemTouchHelper sendedTouchHelper;
    private ItemTouchHelper receivedTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        setElements();
        setMenu();
        setBanner();

        // loadUser must run before any list is built, because both list loaders read user. When
        // nobody is signed in it calls finish() and no list is loaded. Otherwise the received
        // list, index 1, is shown first.
        loadUser();
        takePermissions();
    }

    /**
     * Back first opens the end drawer; only when the drawer is already open does the default back
     * action run and leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (!reverseDrawerLayout.isDrawerOpen(Gravity.END))
            reverseDrawerLayout.openDrawer(Gravity.END);
        else
            super.onBackPressed();
    }

    /**
     * Acts only when both storage permissions come back granted; takePermissions then finds both
     * held and requests nothing. Any other result, including a grantResults array with fewer than
     * two entries, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_EXTERNAL_STORAGE: {
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    takePermissions();
            }
        }
    }

    /**
     * The auth listener is added here and removed in onStop, so registrations stay paired with the
     * started state.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mAuthListener != null)
            mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null)
            mAuth.removeAuthStateListener(mAuthListener);
    }

    /**
     * Requests read and write external storage together when either one is missing; the answer
     * arrives in onRequestPermissionsResult.
     */
    public void takePermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_EXTERNAL_STORAGE);
    }

    /**
     * Binds views and builds models and Firebase handles; it has to run before loadUser, which
     * reads mAuth.
     */
    private void setElements() {
        //GRAFICA
        reverseDrawerLayout = (ReverseDrawerLayout)findViewById(R.id.reverse_drawer_layout);
        sendedBT = (Button)findViewById(R.id.SendedBT);
        receivedBT = (Button)findViewById(R.id.ReceivedBT);
        contentVF = (ViewFlipper)findViewById(R.id.ContentVF);
        sendedShareRV = (RecyclerView)findViewById(R.id.ShareRV);
        receivedShareRV = (RecyclerView)findViewById(R.id.ReceivedShareRV);
        mAdView = (AdView)findViewById(R.id.adView);

        // MODELLI
        mAttachment = new MAttachment(this);
        mPost = new MPost(this, mAttachment);
        mTravel = new MTravel(this, mPost, mAttachment);
        mContenutoSherato = new MContenutoSherato(this, mTravel, mPost);

        // INIZIALIZZAZIONE STORAGE FIREBASE
        mStorageRef = FirebaseStorage.getInstance().getReference();

        mAuth = FirebaseAuth.getInstance();
        // The listener only logs the current sign-in state; it does not change the screen.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                else Log.d(TAG, "onAuthStateChanged:signed_out");
            }
        };
    }

    /**
     * Builds the header and side menu parts on the root content view.
     */
    private void setMenu() {
        new PBread(findViewById(android.R.id.content), this, this, getString(R.string.share), false, null, null, null, null, null, null, null, null, R.drawable.app_sfondo_viaggi, null);
        new PMenu(findViewById(android.R.id.content), this, this, getLayoutInflater(), 1);
    }

    public void loadUser() {
        if (mAuth.getCurrentUser() != null) {
            user = mAuth.getCurrentUser();
            setSelectedList(1);
        }
        else finish();
    }

    /**
     * Rebuilds the sent list: it takes the current items from the shared-content model, replaces
     * the swipe helper, and sets a fresh adapter over those same items.
     */
    public void getSharedContent() {
        arraySendedItems = mContenutoSherato.getItems();

        // Dragging is off (0). Both swipe directions are accepted, but only a left swipe removes
        // an item; a right swipe puts the row back.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Index into arraySendedItems; it matches the row because the adapter is built
                // over that same list.
                int position = viewHolder.getAdapterPosition();

                // A left swipe removes the share; a right swipe only redraws the row in place,
                // because the item is kept.
                if(direction == ItemTouchHelper.LEFT) removeSendedItem(arraySendedItems.get(position));
                else adapterSended.notifyItemChanged(position);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder vh, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Painting happens only while swiping; dragging is disabled anyway.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = vh.itemView;
                    // width is a third of the row height: for a 90 px row, width is 30. The icon is
                    // then a 30×30 square, 30 px in from the right edge and vertically centred.
                    float height = (float) itemView.getBottom() - itemView.getTop();
                    float width = height / 3;

                    // A dX of zero or less means the row has moved left or not at all, so the red
                    // bar grows from the right edge by the swipe distance: at dX = -120 it covers
                    // the rightmost 120 px.
                    if (dX <= 0) {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF(itemView.getRight() + dX,  itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background,paint);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_cestino);
                        RectF icon_dest = new RectF(itemView.getRight() - 2f * width, itemView.getTop() + width, itemView.getRight() - width, itemView.getBottom() - width);
                        c.drawBitmap(icon,null,icon_dest,paint);
                    }
                }
                // The superclass call moves the row by dX; without it the row would stay still
                // under the painted bar.
                super.onChildDraw(c, rv, vh, dX, dY, actionState, isCurrentlyActive);
            }
        };
        // The helper of the previous load is taken off the list, so one swipe has one callback.
        if (sendedTouchHelper != null) sendedTouchHelper.attachToRecyclerView(null);
        sendedTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        sendedTouchHelper.attachToRecyclerView(sendedShareRV);

        // The adapter gets the same list instance that swipe removal edits, so
        // notifyDataSetChanged shows the removal.
        adapterSended = new LShared(this, this, mTravel, mPost, user, arraySendedItems);
        sendedShareRV.setAdapter(adapterSended);
        sendedShareRV.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Rebuilds the received list and starts two independent reads, one for travels and one for
     * posts. Their results arrive in either order and both add to the same list. A progress dialog
     * stays up until setProgress has seen both reads finish.
     */
    public void getReceivedShare() {
        final ProgressDialog prgDialog = new ProgressDialog(this);
        prgDialog.setMessage(getString(R.string.received_items_title));
        prgDialog.show();

        // A new list on each call. It must be assigned before the adapter is built, because the
        // adapter and the swipe callback both use it. The reads below fill this call's list, and
        // both flags start again for this call's reads.
        arrayReceivedItems = new ArrayList<>();
        // Final alias of this call's list for the read callbacks; if a later reload replaces the
        // field, these callbacks still add to the list of their own call.
        final ArrayList<EFind> received = arrayReceivedItems;
        travelsDone = false;
        postsDone = false;

        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();

                // A swipe removal always deletes the attachments too.
                if(direction == ItemTouchHelper.LEFT) removeReceivedItem(arrayReceivedItems.get(position), true);
                else adapterReceived.notifyItemChanged(position);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder vh, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = vh.itemView;
                    float height = (float) itemView.getBottom() - itemView.getTop();
                    float width = height / 3;

                    if (dX <= 0) {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF(itemView.getRight() + dX,  itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background,paint);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_cestino);
                        RectF icon_dest = new RectF(itemView.getRight() - 2f * width, itemView.getTop() + width, itemView.getRight() - width, itemView.getBottom() - width);
                        c.drawBitmap(icon,null,icon_dest,paint);
                    }
                }
                super.onChildDraw(c, rv, vh, dX, dY, actionState, isCurrentlyActive);
            }
        };
        // The helper of the previous load is taken off the list, so one swipe has one callback.
        if (receivedTouchHelper != null) receivedTouchHelper.attachToRecyclerView(null);
        receivedTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        receivedTouchHelper.attachToRecyclerView(receivedShareRV);

        adapterReceived = new LShare(this, this, mTravel, mPost, mAttachment, user, arrayReceivedItems, mStorageRef);
        receivedShareRV.setAdapter(adapterReceived);
        receivedShareRV.setLayoutManager(new LinearLayoutManager(this));

        // Both reads sit under users/<uid>; user is set by loadUser before this runs.
        DatabaseReference db_ref = FirebaseDatabase.getInstance().getReference("users");

        db_ref.child(user.getUid()).child("received_travels").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node means no received travels; the read still counts as finished.
                if(dataSnapshot.exists()) {
                    for (DataSnapshot s : dataSnapshot.getChildren()) {
                        // Each travel is wrapped with a null post, so only one side of each EFind
                        // is set.
                        received.add(new EFind(s.getValue(ETravel.class), null));
                        adapterReceived.notifyDataSetChanged();
                    }
                }

                // Marks only the travel side as finished; the dialog closes once the post read has
                // also finished.
                setProgress(prgDialog, true, false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read shows a toast but still marks its side as finished, so the dialog
                // can close.
                Toast.makeText(ShareActivity.this, R.string.error_during_loading, Toast.LENGTH_SHORT).show();
                setProgress(prgDialog, true, false);
            }
        });
        db_ref.child(user.getUid()).child("received_posts").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    for (DataSnapshot s : dataSnapshot.getChildren()) {
                        // Posts are wrapped the other way round: null travel, set post.
                        received.add(new EFind(null, s.getValue(EPost.class)));
                        adapterReceived.notifyDataSetChanged();
                    }
                }

                setProgress(prgDialog, false, true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(ShareActivity.this, R.string.error_during_loading, Toast.LENGTH_SHORT).show();
                setProgress(prgDialog, false, true);
            }
        });
    }

    /**
     * Each flag only moves from false to true: passing false keeps it and passing true sets it.
     * Example: travels finish first, so (true, false) gives travelsDone true and postsDone false,
     * and the dialog stays; then posts finish, (false, true) makes both true, and the dialog is
     * dismissed.
     */
    private void setProgress(ProgressDialog prgDialog, boolean travel, boolean post) {
        travelsDone = !travel ? travelsDone : travel;
        postsDone = !post ? postsDone : post;

        if(travelsDone && postsDone) prgDialog.dismiss();
    }

    /**
     * Removes a sent share: it deletes the copy under the recipient's uid from getUid_user along
     * with its attachments, deletes the share record by id, then drops it from the list. The
     * database and storage deletes are started but not awaited.
     */
    private void removeSendedItem(EContenutoSherato share) {
        removeItem(share.geteTravel(), share.getePost(), share.getUid_user(), true);
        mContenutoSherato.delete(share.getId());

        arraySendedItems.remove(share);
        adapterSended.notifyDataSetChanged();
    }

    /**
     * Removes a received item from the signed-in user's nodes; attachments are deleted only when
     * deleteAttachments is true.
     */
    public void removeReceivedItem(EFind share, boolean deleteAttachments) {
        removeItem(share.geteTravel(), share.getePost(), user.getUid(), deleteAttachments);

        // remove(Object) drops the first equal element from the list the adapter shows.
        arrayReceivedItems.remove(share);
        adapterReceived.notifyDataSetChanged();
    }

    /**
     * Deletes users/<uid_user>/received_travels/<travel uid> or received_posts/<post uid>. A
     * travel with a uid wins, and the post is looked at only when the travel is null or has no
     * uid; with neither, nothing is deleted. Attachment paths get uid_user as a prefix, e.g. uid
     * abc and path img/1.jpg give abc/img/1.jpg.
     */
    private void removeItem(ETravel travel, EPost post, String uid_user, boolean deleteAttachments) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("users").child(uid_user);

        if (travel != null && travel.getUid() != null) {
            db.child("received_travels").child(travel.getUid()).removeValue();

            if (deleteAttachments) {
                if (travel.geteAttachments() != null) {
                    for (EAttachment att : travel.geteAttachments())
                        removeAttachment(uid_user + "/" + att.getPath());
                }

                // For a travel, the attachments of every post it contains are deleted as well as
                // the travel's own.
                if (travel.getePostArrayList() != null) {
                    for (EPost p : travel.getePostArrayList()) {
                        if (p.geteAttachments() != null) {
                            for (EAttachment att : p.geteAttachments()) // Immagini post
                                removeAttachment(uid_user + "/" + att.getPath());
                        }
                    }
                }
            }
        }
        else if (post != null && post.getUid() != null) {
            db.child("received_posts").child(post.getUid()).removeValue();

            if (deleteAttachments) {
                if (post.geteAttachments() != null) {
                    for (EAttachment att : post.geteAttachments())
                        removeAttachment(uid_user + "/" + att.getPath());
                }
            }
        }
    }

    /**
     * Starts an asynchronous Storage delete for a path relative to the bucket root; success and
     * failure are only printed. imgReferences is overwritten on each call, so it holds only the
     * last path.
     */
    public void removeAttachment(String path) {
        System.out.println("ATTACHMENT NAME: " + path);
        imgReferences = mStorageRef.child(path);
        imgReferences.delete().addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                System.out.println("SUCCESS!!!!");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("EXCEPTION: " + e.toString());
            }
        });
    }

    private void setBanner() {
        // A stored value of 0, the default when nothing is saved, means ads are shown; any other
        // value hides the banner.
        long ads = Preferences.getLongSharedPreferences(this, "com.galvedex.delete_ads", 0);
        if (ads == 0) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(this);
            ConsentStatus consentStatus = consentInformation.getConsentStatus();
            AdRequest.Builder builder = new AdRequest.Builder();
            mAdView = (AdView) findViewById(R.id.adView);
            // Non-personalized consent adds the extras bundle from MainActivity to the request;
            // any other status sends a plain request.
            if (consentStatus.toString().equals("NON_PERSONALIZED")) {
                builder.addNetworkExtrasBundle(AdMobAdapter.class, MainActivity.getNonPersonalizedAdsBundle());
            }

            AdRequest adRequest = builder.build();

            mAdView.loadAd(adRequest);
        }
        else mAdView.setVisibility(View.GONE);
    }

    /**
     * Click handlers for the two buttons: index 0 is the sent list and 1 the received one.
     */
    public void setSharedList(View v) {
        setSelectedList(0);
    }

    public void setReceivedList(View v) {
        setSelectedList(1);
    }

    /**
     * Shows the chosen button in white and the other in menu_9, flips to the matching child, then
     * reloads that list from scratch on every switch.
     */
    private void setSelectedList(int i) {
        sendedBT.setTextColor(ContextCompat.getColor(this, i == 0 ? R.color.white : R.color.menu_9));
        receivedBT.setTextColor(ContextCompat.getColor(this, i == 1 ? R.color.white : R.color.menu_9));

        contentVF.setDisplayedChild(i);

        if (i == 0) getSharedContent();
        else getReceivedShare();
    }
}
