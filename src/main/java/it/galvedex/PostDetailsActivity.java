/*
 * Shows one stored post, picked by an integer id passed in the launching intent, and lets the user
 * navigate to its place, view or add attachments, edit it, or delete it. onCreate reads the id and
 * binds the views and models once. onResume reloads the post, its attachments and a random photo
 * each time the screen comes back, then rebuilds the header bar and side menu from that data.
 * Camera and gallery requests pass through runtime permission checks; their results return in
 * onActivityResult, which copies each file through Images, records it as an attachment and opens
 * the attachments screen. Deleting first clears each shared copy from the Firebase Realtime
 * Database and Storage under the receiving user, then the local shared records, the attachments
 * and the post itself.
 */
package it.galvedex;

import android.Manifest;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import it.galvedex.model.MAttachment;
import it.galvedex.model.MContenutoSherato;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;
import it.galvedex.popup.PDynamicSelect;
import it.galvedex.popup.PPhoto;
import it.galvedex.utils.Data;
import it.galvedex.utils.Images;
import it.galvedex.utils.RandomAlpha;

import java.util.ArrayList;

public class PostDetailsActivity extends AppCompatActivity{
    /**
     * Extra key for the post id; the same key is reused when handing the id on to the editor.
     */
    public static String ID_POST  = "ID_POST";

    /**
     * Shares the value 2 with SELECT_PICTURE without clashing, because permission results arrive
     * in onRequestPermissionsResult and picker results in onActivityResult.
     */
    private final static int MY_PERMISSIONS_CAMERA = 2;
    private final static int MY_PERMISSIONS_EXTERNAL_STORAGE = 1;
    private final static int SELECT_PICTURE = 2;

    private ReverseDrawerLayout reverseDrawerLayout;
    private TextView dataTV, travelTV, noteTV, addressTV, cityTV, remindTV;
    private MPost mPost;
    private EPost ePost;
    private MTravel mTravel;
    private ETravel eTravel;
    /**
     * Stays 0 when the intent carries no extras.
     */
    private int id_post;
    private MAttachment mAttachment;
    private MContenutoSherato mContenutoSherato;
    /**
     * Path returned by Images.takePicture. It is read back by saveAttachment once the camera
     * result arrives.
     */
    private String attachment;
    /**
     * Replaced on every resume and appended to by saveAttachment; when it is empty, the
     * attachments entry shows an error toast instead of opening the list.
     */
    private ArrayList<EAttachment> attachments = new ArrayList<>();
    /**
     * Its path becomes the header background in setMenu; it is null when the post has no photo.
     */
    private EAttachment attachment_random;
    private String[] notificationsString;
    /**
     * One flag per notification option, indexed like notificationsString; its length of 5 limits
     * which ids getNotifications accepts.
     */
    private boolean[] selectedNotifications = new boolean[5];

    //FIREBASE
    private StorageReference mStorageRef;
    /**
     * Overwritten on every removeAttachment call, so it only holds the latest Storage reference.
     */
    private StorageReference imgReferences;


    //INPUT:    id
    //OUTPUT:   /
    //USED FOR: set elements
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        // Both steps must finish before onResume, because getPost uses the models and text views
        // that setElements creates.
        getExtra();
        setElements();
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: open the right/left menu closed
    @Override
    public void onBackPressed() {
        // With the end drawer closed, back opens it; only a second back press, with the drawer
        // open, leaves the screen.
        if (!reverseDrawerLayout.isDrawerOpen(Gravity.END)) {
            reverseDrawerLayout.openDrawer(Gravity.END);
        }
        else {
            super.onBackPressed();
        }
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    @Override
    protected void onResume() {
        super.onResume();
        // getPost must run first, because setMenu reads ePost and attachment_random for the header
        // title, color and background.
        getPost();
        setMenu();
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: photo
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The camera capture: the path that takePicture stored in attachment is saved with
            // kind 1.
            case Images.REQUEST_CAMERA: {
                if (resultCode == RESULT_OK) {
                    // A null uri sends saveAttachment down the image-path branch instead of
                    // copying from a content URI.
                    saveAttachment(null, attachment, 1);
                }
                break;
            }

            case SELECT_PICTURE: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Collects the URIs already saved, so a file reported both by getData and
                        // in the clip data is stored only once.
                        ArrayList<Uri> uris = new ArrayList<>();
                        Uri imageUri = data.getData();
                        if (imageUri != null) {
                            uris.add(imageUri);
                            saveAttachment(imageUri, Images.getFileName(this, imageUri), 2);
                        }
                        // With multiple selection allowed, the extra picks arrive as clip data
                        // items.
                        if (data.getClipData() != null) {
                            ClipData clipData = data.getClipData();
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                if (!uris.contains(uri)) {
                                    uris.add(uri);
                                    saveAttachment(uri, Images.getFileName(this, uri), 2);
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_EXTERNAL_STORAGE:{
                // Read and write were requested together, so both results must be present and
                // granted before the gallery opens; a denial simply ends here.
                if(grantResults.length>1)
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        openGallery();
                break;
            }
            case MY_PERMISSIONS_CAMERA:{
                // On a grant, takePicture runs again and now passes its own permission check.
                if(grantResults.length>0)
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        takePicture();
                break;
            }

        }
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: set the elements
    private void setElements(){
        reverseDrawerLayout = (ReverseDrawerLayout) findViewById(R.id.reverse_drawer_layout);
        dataTV = (TextView) findViewById(R.id.BreatDateTV);
        travelTV = (TextView) findViewById(R.id.TravelTV);
        noteTV = (TextView) findViewById(R.id.NoteTV);
        addressTV = (TextView) findViewById(R.id.AddressTV);
        cityTV = (TextView) findViewById(R.id.CityTV);
        remindTV = (TextView) findViewById(R.id.RemindMeTV);
        notificationsString =getResources().getStringArray(R.array.notifications_name);

        // The models share one MAttachment, and MTravel and MContenutoSherato receive the models
        // they depend on, so this construction order follows those dependencies.
        mAttachment = new MAttachment(this);
        mPost = new MPost(this, mAttachment);
        mTravel = new MTravel(this, mPost, mAttachment);
        mContenutoSherato = new MContenutoSherato(this, mTravel, mPost);
        // Bucket root under which removeAttachment resolves the paths of shared files.
        mStorageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://your-project-id.appspot.com");
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: get activity extra
    private void getExtra(){
        Bundle bundle = getIntent().getExtras();
        // Without extras, id_post stays 0 and getPost then looks up id 0.
        if (bundle != null) {
            id_post = bundle.getInt(ID_POST);
        }
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: set the right/left menu
    private void setMenu(){
        // When both address and city are set, starts navigation with the query "address+city".
        // When only the address is set, it shows the city message, and the reverse. When neither
        // is set, it shows a general message.
        View.OnTouchListener listenerMaps = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the down event acts, and only with a loaded post; returning true consumes the
                // whole gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && ePost != null){
                    if(ePost.getAddress()!=null && !ePost.getAddress().equals("") && ePost.getCity()!=null && !ePost.getCity().equals("")) {
                        try{
                            String location = "google.navigation:q=" + ePost.getAddress() + "+" + ePost.getCity();
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(location));
                            startActivity(intent);
                        }catch (Exception e){
                                Toast.makeText(PostDetailsActivity.this, R.string.error_coordinate, Toast.LENGTH_SHORT).show();
                        }
                    }else if((ePost.getAddress()!=null && !ePost.getAddress().equals("")) || (ePost.getCity()!=null && !ePost.getCity().equals(""))){
                        if(ePost.getAddress()!=null && !ePost.getAddress().equals(""))
                            openPopupMaps(getString(R.string.message_navigate_to_city));
                        else
                            openPopupMaps(getString(R.string.message_navigate_to_address));
                    }else{
                        openPopupMaps(getString(R.string.message_navigate_to_post));
                    }
                }
                return true;
            }
        };

        // Opens the attachments screen only when the loaded list has at least one entry.
        View.OnTouchListener listenerAttachments = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    if(attachments!=null && attachments.size()>0)
                        openAttachments(null);
                    else
                        Toast.makeText(getApplicationContext(), R.string.error_attachments_number, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        };

        // Rebuilt on every resume so the header follows the latest post. With no post loaded, the
        // title is empty and the color null.
        new PBread(findViewById(android.R.id.content), this, this, ePost!=null?ePost.getTitle():"", true, listenerMaps, getString(R.string.navigate_to), null, null, listenerAttachments, getString(R.string.attachments), listenerAttachments, (ePost!=null?ePost.getColor():null), R.drawable.app_sfondo_05, attachment_random!=null?attachment_random.getPath():null);
        new PMenu(findViewById(android.R.id.content), this, this, getLayoutInflater(), 1);
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: get the post to display data
    private void getPost(){
        // Reloading here means changes saved in CreatePostActivity show up when the user returns;
        // the element kind 0 matches the one delete passes.
        ePost = mPost.getFromId(id_post);
        attachments = mAttachment.getFromIdElement(0, id_post);
        attachment_random = mAttachment.getRandomPhoto(0, id_post);
        // When no post is found, the text views keep whatever they showed before.
        if(ePost!=null){
            eTravel = mTravel.getFromId(ePost.getId_travel());
            if(ePost.getColor()!=null)
                RandomAlpha.setRandomAlpa(this, dataTV, ePost.getColor());
            // The date is shown as day-month-year, then " / ", then hour:minute, both from the
            // same timestamp.
            dataTV.setText((Data.getStringData(ePost.getDate_time(), "dd-MM-yyyy"))+" / "+(Data.getStringData(ePost.getDate_time(), "HH:mm")));
            travelTV.setText((eTravel!=null?eTravel.getName():getString(R.string.travel_nothing)));
            // Null or empty values become "", which also clears text left from an earlier load.
            noteTV.setText((ePost.getNote()!=null && !ePost.getNote().equals(""))?ePost.getNote():"");
            addressTV.setText((ePost.getAddress()!=null && !ePost.getAddress().equals("") )?ePost.getAddress():"");
            cityTV.setText((ePost.getCity()!=null && !ePost.getCity().equals(""))?ePost.getCity():"");
            // Parsing must come before rendering, because updateNotifications only reads the
            // flags.
            getNotifications();
            updateNotifications();
        }
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: open popup maps
    private void openPopupMaps(String message){
        FragmentManager fmanager = getSupportFragmentManager();
        // Information-only popup: the 0 and null arguments leave it with just the OK button and no
        // listeners.
        PDynamicSelect.newInstance(this, R.string.title_navigate_to, message, R.string.message_ok, 0, null, null).show(fmanager, "dialog");
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: get all notifications
    private void getNotifications(){
        if(ePost!=null && ePost.getNotifications_at()!=null){
            // Only tokens equal to "0" through "4" set a flag; empty or other tokens are ignored.
            // For example, "0,,3" sets flags 0 and 3. Flags of a previous load are cleared first.
            selectedNotifications = new boolean[selectedNotifications.length];
            String[] id_noti = ePost.getNotifications_at().split(",");
            for(int i=0; i<id_noti.length; i++){
                if(!id_noti[i].equals("")){
                    for(int j=0; j<selectedNotifications.length; j++){
                        if(id_noti[i].equals(String.valueOf(j)))
                            selectedNotifications[j] = true;
                    }
                }
            }
        }
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: show the selected notifications
    public void updateNotifications(){
        // For example, flags 0 and 3 set give the names at index 0 and 3 on two lines; no flags
        // give empty text.
        String text = "";
        for(int i=0; i < selectedNotifications.length; i++){
            if(selectedNotifications[i]){
                // One entry a line: the newline goes before every entry but the first.
                text += (text.equals("") ? "" : "\n") + notificationsString[i];
            }
        }
        remindTV.setText(text);
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: open the post editor
    public void openModify(View view) {
        Intent intent = new Intent(PostDetailsActivity.this, CreatePostActivity.class);
        intent.putExtra(ID_POST, id_post);
        this.startActivity(intent);
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: open popup delete
    public void openPopupDelete(View view) {
        FragmentManager fmanager = getSupportFragmentManager();
        // The positive button runs positive_delete_listener, which calls delete.
        PDynamicSelect.newInstance(this, R.string.title_delete_post, getString(R.string.message_delete_post), R.string.message_positive, R.string.message_negative, positive_delete_listener, null).show(fmanager, "dialog");
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: open the camera popup
    public void takePicture(){
        // Without permission it only asks; onRequestPermissionsResult calls this method again once
        // the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_CAMERA);
        }else{
            // The returned path is kept so the camera result can locate the captured image.
            attachment = Images.takePicture(this, this);
        }
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: open the gallery
    public void openGallery(){
        // Needs both read and write permission; if either is missing, both are requested again.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_PICTURE);
        }else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_EXTERNAL_STORAGE);
    }
    //------------------------------------------------------

    //INPUT:    attachment
    //OUTPUT:   /
    //USED FOR: save the attachment
    public void saveAttachment(Uri uri, String attachmentName, int type){
        // Type 1 saves the camera image from the attachment field with 800 by 800 passed to
        // Images.saveImage; any other type copies the content at uri under the given name.
        boolean saved = false;
        if(type == 1)
            saved = Images.saveImage(this, attachment, attachmentName, 800, 800);
        else
            saved = Images.saveFile(this, uri, attachmentName);
        if(saved) {
            EAttachment eAttachment = new EAttachment(0, 0, id_post, ((Images.checkImageFile(attachmentName))?"file://":"")+attachmentName, type);
            attachments.add(eAttachment);
            // With no post id, the attachment lives only in the in-memory list and is never
            // persisted.
            if (id_post != 0)
                mAttachment.create(eAttachment);
            // This runs once per saved file; the single-top flag set in openAttachments lets an
            // attachments screen already on top take later intents instead of stacking new copies.
            openAttachments(null);
        }
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: open the attachment popup
    public void openPopupAttachment(View view){
        FragmentManager fmanager = getSupportFragmentManager();
        PPhoto.newInstance(this, this).show(fmanager, "dialog");
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: open the attachments
    public void openAttachments(View view){
        // Does nothing until a post has been loaded.
        if(ePost!=null) {
            Intent intent = new Intent(PostDetailsActivity.this, AttachmentsActivity.class);
            intent.putExtra(AttachmentsActivity.ID_POST, ePost.getId());
            intent.putExtra(AttachmentsActivity.POST_COLOR, ePost.getColor());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
    //------------------------------------------------------

    //INPUT:    /
    //OUTPUT:   /
    //USED FOR: delete the post
    public void delete(){
        // For each shared record, the remote copy is removed before the local record is deleted.
        ArrayList<EContenutoSherato> eContenutoShearatos = mContenutoSherato.getFromIdElement(0, id_post);
        for(EContenutoSherato eContenutoSherato : eContenutoShearatos){
            removeItem(eContenutoSherato.getePost(), eContenutoSherato.getUid_user());
            mContenutoSherato.delete(eContenutoSherato.getId());
        }

        // Attachments are fetched again from the model instead of using the in-memory list, so
        // unsaved entries are not involved.
        ArrayList<EAttachment> eAttachments = mAttachment.getFromIdElement(0, id_post);
        for(EAttachment eAttachment : eAttachments){
            mAttachment.delete(eAttachment.getId());
        }
        // The post goes last, after the records that point to it; then the screen closes.
        mPost.delete(id_post);
        Toast.makeText(this, R.string.post_deleted, Toast.LENGTH_SHORT).show();
        this.finish();
    }
    //------------------------------------------------------

    private void removeItem(EPost ePost, String uid_user){
        // Points at users/<uid_user>. The remote removals are not awaited, so the screen may close
        // before they complete.
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child("users").child(uid_user);
        if(ePost!=null && ePost.getUid()!=null) {
            // Removes the received_posts entry keyed by the post's uid; nothing remote is touched
            // when the shared post or its uid is null.
            dbRef.child("received_posts").child(ePost.getUid()).removeValue();
            if(ePost.geteAttachments()!=null)
                for(EAttachment eAttachment : ePost.geteAttachments()){
                    // Storage files sit under "<uid_user>/<attachment path>".
                    removeAttachment(uid_user+"/"+eAttachment.getPath());
                }
        }
    }

    public void removeAttachment(final String attachment_name){
        System.out.println("ATTACHMENT NAME: "+attachment_name);
        imgReferences = mStorageRef.child(attachment_name);
        // The delete runs asynchronously and its outcome is only printed, so a failure does not
        // stop the local deletion in delete.
        imgReferences
                .delete()
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        System.out.println("SUCCESS!!!!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("EXCEPTION: "+e.toString());
                    }
                });
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------

    private DialogInterface.OnClickListener positive_delete_listener = new DialogInterface.OnClickListener() {
        // The only action wired to the delete popup's positive button.
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            delete();
        }
    };
}
