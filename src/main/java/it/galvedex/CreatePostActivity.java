/*
 * Builds and edits a travel post, gathering the form fields, the travel spinner, the date and hour
 * pickers, the notification choices and a list of attachments, then writing them through the MPost
 * and MAttachment models when the user saves. onCreate runs a fixed sequence: read the intent
 * extras, bind the views and build the models, fill the spinner, load an existing post, then build
 * the menu bars, with each step using state left by the earlier ones. A non-zero id_post switches
 * the screen into edit mode, where new attachments are stored at once and saving updates the post
 * instead of inserting it. Attachments come from the camera, the system file picker or a separate
 * attachments screen, and that screen shares the list through the parameter bridge singleton.
 */
package it.galvedex;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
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
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.entity.EAttachment;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;
import it.galvedex.popup.PNotifications;
import it.galvedex.popup.PPhoto;
import it.galvedex.utils.CloseSoftKeyboard;
import it.galvedex.utils.Data;
import it.galvedex.utils.Images;
import it.galvedex.utils.RandomAlpha;
import it.galvedex.utils.SingletonParametersBridge;

import java.util.ArrayList;
import java.util.Calendar;

public class CreatePostActivity extends AppCompatActivity {

    /**
     * Permission request codes, matched only in onRequestPermissionsResult, so the value 2 shared
     * with SELECT_PICTURE, which is matched in onActivityResult, does not clash.
     */
    private static final int MY_PERMISSIONS_EXTERNAL_STORAGE = 1;
    private static final int MY_PERMISSIONS_CAMERA = 2;
    /**
     * Activity-result code for the picker opened by openGallery; the same value is passed to
     * saveAttachment as the attachment type for picked files.
     */
    private static final int SELECT_PICTURE = 2;
    /**
     * onActivityResult reloads the attachment list from the bridge when the returned result code
     * equals this value.
     */
    private static final int ATTACHMENTS = 3;

    private ReverseDrawerLayout reverseDrawerLayout;

    /**
     * Read from the intent extras, where zero means absent: id_post 0 is create mode, and
     * id_travel 0 means no travel is preselected.
     */
    private int id_post, id_travel;
    private String[] travel_names;
    /**
     * Date handed in by the caller; when non-zero it prefills the date field.
     */
    private long start_date;
    private EditText dateET, hourET, nameET, noteET, addressET, cityET;
    private DatePickerDialog dateDialog;
    private TimePickerDialog timeDialog;
    /**
     * Seeds both pickers; it is updated when a date is picked or an existing post is loaded, never
     * when an hour is picked.
     */
    private Calendar myCalendar = Calendar.getInstance();
    /**
     * Name returned by Images.takePicture, kept between starting the camera and onActivityResult,
     * where saveAttachment reads it again.
     */
    private String attachment;
    /**
     * In create mode entries are only held here until saveTravel inserts them with the new post
     * id.
     */
    private ArrayList<EAttachment> attachments = new ArrayList<>();
    private EditText notificationTV;
    /**
     * One flag per entry of notificationsString, by index; the index itself is what gets stored in
     * the post.
     */
    private boolean[] selectedNotifications = new boolean[5];
    private String[] notificationsString;
    private String post_color;
    private Spinner travelSP;
    /**
     * Post loaded in edit mode, or null; setMenu takes its colour for the header and saveTravel
     * keeps that colour when no travel is chosen.
     */
    private EPost ePost;

    // Singleton
    private SingletonParametersBridge bridge;
    // Models
    private MAttachment mAttachment;
    private MPost mPost;
    private MTravel mTravel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below must keep this order: setSpinner uses travelSP and mTravel from
        // setElements, setDatas searches travel_names filled by setSpinner, and setMenu reads the
        // ePost loaded by setDatas.
        super.onCreate(savedInstanceState);
        // Impostazione layout
        setContentView(R.layout.activity_create_post);
        // Recupero extra
        getExtra();
        // Impostazione elementi nella scena
        setElements();
        // Impostazione spinner
        setSpinner();
        // Impostazione dati - nel caso fosse un edit
        setDatas();
        // Impostazione menu
        setMenu();
    }

    @Override
    public void onBackPressed(){
        // The first back press opens the end drawer; only a back press while it is already open
        // leaves the activity.
        if(!reverseDrawerLayout.isDrawerOpen(Gravity.END))
            reverseDrawerLayout.openDrawer(Gravity.END);
        else super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Runs for every touch before normal dispatch, so tapping outside a focused field can
        // close the keyboard; the event still reaches the views.
        CloseSoftKeyboard.checkCloseSoftKeyboard(this, getCurrentFocus(), ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Images.REQUEST_CAMERA) { // Richiesta camera
            if (resultCode == RESULT_OK)
                saveAttachment(null, attachment, 1);
        } else if (requestCode == SELECT_PICTURE) { // Richiesta immagine dalla galleria
            if (resultCode == RESULT_OK && data != null) {
                // Tracks the uris already saved, so a file reported both by getData and inside
                // ClipData is copied only once.
                ArrayList<Uri> mArrayUri = new ArrayList<>();
                Uri uri = data.getData();
                if (uri != null) {
                    mArrayUri.add(uri);
                    saveAttachment(uri, Images.getFileName(this, uri), SELECT_PICTURE);
                }
                // With multiple selection the picker may return the files in ClipData, and each
                // uri not yet in mArrayUri is copied and added.
                if (data.getClipData() != null) {
                    ClipData mClipData = data.getClipData();
                    for (int i = 0; i < mClipData.getItemCount(); i++) {
                        ClipData.Item item = mClipData.getItemAt(i);
                        if (!mArrayUri.contains(item.getUri())) {
                            uri = item.getUri();
                            mArrayUri.add(uri);
                            saveAttachment(uri, Images.getFileName(this, uri), SELECT_PICTURE);
                        }
                    }
                }
            }
        } else if(resultCode == ATTACHMENTS)
            this.attachments = (ArrayList<EAttachment>) bridge.getParameter(AttachmentsActivity.ATTACHMENTS);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_EXTERNAL_STORAGE: {
                // Read and write are requested together, so the gallery opens only when both
                // results are present and granted; a denial leaves the screen unchanged.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    openGallery();
                break;
            }
            case MY_PERMISSIONS_CAMERA: {
                // Retries the capture that takePicture deferred while it asked for permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    takePicture();
            }
            default:
                break;
        }
    }


    /******************************/
    /****** Private Methods ******/
    /****************************/
    private void setElements() {

        // Views and models are bound here, before setSpinner and setDatas read them.
        reverseDrawerLayout = (ReverseDrawerLayout) findViewById(R.id.reverse_drawer_layout);
        travelSP = findViewById(R.id.PostTravelSP);
        notificationTV = findViewById(R.id.PostNotificationTV);

        // Setto i dati nella scena
        nameET = findViewById(R.id.PostNameET);
        noteET = findViewById(R.id.PostNoteET);
        addressET = (EditText) findViewById(R.id.PostAddressET);
        cityET = (EditText) findViewById(R.id.PostCityET);

        dateET = findViewById(R.id.PostDateET);
        hourET = findViewById(R.id.PostHourET);
        dateET.setOnTouchListener(listenerDatePicher);
        hourET.setOnTouchListener(listenerPicher);

        // Impostazione elementi
        notificationsString = getResources().getStringArray(R.array.notifications_name);

        // Singleton
        this.bridge = SingletonParametersBridge.getInstance();

        // Modelli
        this.mAttachment = new MAttachment(this);
        // MPost receives the attachment model and MTravel receives both, so mAttachment must be
        // built first.
        this.mPost = new MPost(this, mAttachment);
        this.mTravel = new MTravel(this, mPost, mAttachment);

    }
    private void setSpinner() {

        // Spinner dei viaggi
        travel_names = mTravel.getStringItems(); // get array with travels' name
        // travel_names keeps the same order as the spinner rows, so an index into it is a spinner
        // position, which setDatas relies on.
        ArrayAdapter<String> travelsAA = new ArrayAdapter<>(this,
                R.layout.item_spinner_1, travel_names);
        travelsAA.setDropDownViewResource(R.layout.item_spinner_2);
        travelSP.setAdapter(travelsAA);
    }
    private void getExtra() {

        // Without extras every id and start_date stay zero, and the screen opens as an empty
        // create form.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_post = extras.getInt(PostActivity.ID_POST);
            id_travel = extras.getInt(PostActivity.ID_TRAVEL);
            post_color = extras.getString(PostActivity.POST_COLOR);
            start_date = extras.getLong(PostActivity.START_DATE);
        }
    }
    private void setDatas() {
        if(id_post != 0) { // Update post
            this.ePost = mPost.getFromId(id_post);

            if(this.ePost != null){
                ETravel eTravel = mTravel.getFromId(ePost.getId_travel());
                if(eTravel !=null){
                    // Rows are matched by name text, so if names are duplicated the last match is
                    // the one selected.
                    for(int i=0; i< travel_names.length; i++) {
                        if (eTravel.getName().equals(travel_names[i]))
                            travelSP.setSelection(i);
                    }
                }
                // The stored attachments replace the list, so files added later in saveAttachment
                // are appended to them.
                this.attachments = mAttachment.getFromIdElement(0, ePost.getId());

                nameET.setText(ePost.getTitle());
                noteET.setText(ePost.getNote());
                addressET.setText(ePost.getAddress());
                cityET.setText(ePost.getCity());
                dateET.setText(Data.getStringData(ePost.getDate_time(), "dd-MM-yyyy"));
                hourET.setText(Data.getStringData(ePost.getDate_time(), "HH:mm"));

                // The date text just written is split back into day, month and year to seed
                // myCalendar, so the date picker opens on the post's date.
                int[] separatedDate = Data.getIntData(dateET.getText().toString(), "-");
                Data.setCalendarDate(myCalendar, separatedDate[0], separatedDate[1], separatedDate[2]);

                // Flags are first restored from the stored string, then shown in notificationTV.
                getNotifications();
                updateNotifications();
            }
        }
        // Runs after the edit branch, so when both ids are given the travel from the intent
        // overrides the post's own travel in the spinner.
        if(id_travel != 0) { // Create post in id_travel
            ETravel eTravel = mTravel.getFromId(id_travel);
            if(eTravel != null && eTravel.getName() != null) {
                int i = 0;
                for (String travel_name : travel_names) {
                    System.out.println(eTravel.getName());
                    System.out.println(travel_name);
                    if (travel_name.equals(eTravel.getName())) travelSP.setSelection(i);
                    i++;
                }
            }
        }
        // Only the text is prefilled; myCalendar is not updated here.
        if (start_date != 0 ) {// Create post within from previous activity
            dateET.setText(Data.getStringData(start_date, "dd-MM-yyyy"));
        }
    }
    private void setMenu() {

        // Header bar: the title and the background are chosen by id_post, listenerAttachments
        // serves both attachment entries, and the colour is the loaded post's or null in create
        // mode.
        new PBread(findViewById(android.R.id.content), this, this,
                getString((id_post == 0) ? R.string.create_post : R.string.update_post), false,
                null, null, null, null, listenerAttachments,
                getString(R.string.attachments), listenerAttachments, (ePost != null) ? ePost.getColor() : null,
                id_post == 0 ? R.drawable.app_sfondo_04 : R.drawable.app_sfondo_05, null);
        new PMenu(findViewById(android.R.id.content), this, this, getLayoutInflater(), 1);
    }

    /** Take a foto from camera */
    public void takePicture(){
        // Without camera permission it only asks, and the capture restarts from
        // onRequestPermissionsResult once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_CAMERA);
        else attachment = Images.takePicture(this, this);
    }
    /** Show all document in the gallery */
    public void openGallery(){

        // If either permission is missing, both are requested at once; onRequestPermissionsResult
        // calls back into this method when both are granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_EXTERNAL_STORAGE);

        } else {
            Intent intent = new Intent();
            // Allows several files at once, so onActivityResult reads ClipData as well as getData.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // Any file type
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, SELECT_PICTURE);
        }
    }
    /** Save attachment into db and device memory
     * @param uri   Uri     file uri
     * @param filename      String      file name
     * @param type      int         openCAMERA(1) or openGALLERY(2)
     */
    public void saveAttachment(Uri uri, String filename, int type){
        // type 1 is the camera path, which reads the name stored by takePicture. Any other
        // value copies the picked uri to a file.
        boolean isCorrect = false;

        if(type == 1)
            isCorrect = Images.saveImage(this, attachment, filename, 800, 800);
        else isCorrect = Images.saveFile(this, uri, filename);

        if(isCorrect) {
            // Salvo i dati nel oggetto
            EAttachment eAttachment = new EAttachment(0, 0, this.id_post,
                    (Images.checkImageFile(filename) ? "file://" : "") + filename, type);
            // Aggiungo l'allegato alla lista
            attachments.add(eAttachment);
            // Salvo l'allegato nel database se il post esiste già
            if(id_post != 0) mAttachment.create(eAttachment);
        }
    }

    /**
     * Shows the PPhoto dialog fragment, passing this activity for both of its arguments.
     */
    public void openPopupAttachment(View v) {
        FragmentManager fm = getSupportFragmentManager();
        PPhoto dialogFragment = PPhoto.newInstance(this, this);
        dialogFragment.show(fm, "dialog");
    }

    /**
     * Validates the form, then inserts or updates the post, finishing the activity only when the
     * save succeeds.
     */
    public void saveTravel(View v){

        ETravel eTravel = null;

        // Row 0 counts as no travel, so the post gets travel id 0 and a colour based on gray_1.
        if(travelSP.getSelectedItemPosition() > 0)
            eTravel = mTravel.getByName((String) travelSP.getSelectedItem());
        int newIdTravel = eTravel != null ? eTravel.getId() : 0;

        boolean error = false;
        String name = nameET.getText().toString();
        String note = noteET.getText().toString();
        String destination = addressET.getText().toString();
        String city = cityET.getText().toString();
        String date = dateET.getText().toString();
        String hour = hourET.getText().toString();

        // Every empty field is flagged before the result is decided, so all errors show at once; a
        // filled field clears any earlier error.
        if (name.equals("")) {
            nameET.setError(getString(R.string.error_name)); error = true;
        } else nameET.setError(null);
        if (date.equals("")) {
            dateET.setError(getString(R.string.error_date_from)); error = true;
        } else dateET.setError(null);
        if (hour.equals("")) {
            hourET.setError(getString(R.string.error_date_to)); error = true;
        } else hourET.setError(null);

        if (!error) {

            int idTransport = 0;
            // The colour is RandomAlpha applied to the travel's colour, or to the hex string of
            // gray_1. The date and hour texts are joined with a space and parsed with the pattern
            // dd-MM-yyyy HH:mm.
            EPost ePost = new EPost(0, newIdTravel, name, note, destination, null,
                    eTravel != null ? RandomAlpha.getRandomAlpa(eTravel.getColor()) : RandomAlpha.getRandomAlpa(Integer.toHexString(getResources().getColor(R.color.gray_1))),
                    Data.parseDateTime(date + " " + hour, "dd-MM-yyyy HH:mm"), setNotifications(), idTransport, city,
                    "","", 0L);


            if (id_post == 0) {
                // Attachments collected in create mode are written only now, each stamped with the
                // new post id cast to int.
                long newIdPost = mPost.create(ePost);
                if(attachments != null && attachments.size() > 0) {
                    for (EAttachment attachment : attachments) {
                        attachment.setId_post((int) newIdPost);
                        mAttachment.create(attachment);
                    }
                }
                Toast.makeText(this, R.string.post_created, Toast.LENGTH_SHORT).show();
            } else {
                // With no travel chosen, the edited post keeps its previous colour instead of the
                // new gray-based one.
                if(eTravel == null) ePost.setColor(this.ePost.getColor());
                else if(id_travel != 0) ePost.setColor(RandomAlpha.getRandomAlpa(eTravel.getColor()));

                mPost.update(id_post, ePost);
                Toast.makeText(this, R.string.post_updated, Toast.LENGTH_SHORT).show();
            }

            finish();
        }else {
            Toast.makeText(this, R.string.error_create, Toast.LENGTH_SHORT).show();
        }
    }

    private String setNotifications() {
        // Builds a comma-wrapped list of the selected indices, adding the leading comma only
        // before the first. For example, flags 0 and 3 give ",0," and then ",0,3,".
        // getNotifications splits this back and skips the empty pieces.
        String notifications = "";
        for(int i=0; i < this.selectedNotifications.length; i++){
            if(selectedNotifications[i]){
                notifications += (notifications.equals("") ? "," : "") + (i) + ",";
            }
        }

        return notifications;
    }
    private void getNotifications() {
        // Sets flag j for each non-empty piece that equals j; pieces outside 0 to 4 match no flag
        // and are ignored.
        if(this.ePost != null && this.ePost.getNotifications_at() != null) {
            String[] notifications = this.ePost.getNotifications_at().split(",");
            for(int i=0; i< notifications.length; i++)
                if(!notifications[i].equals(""))
                    for(int j=0; j< selectedNotifications.length; j++)
                        if(notifications[i].equals(String.valueOf(j)))
                            selectedNotifications[j] = true;
        }
    }

    public void updateNotifications() {
        // Joins the names of the selected notifications in index order, one per line; with nothing
        // selected the field is emptied.
        String containerNotification = "";
        for(int i=0; i < this.selectedNotifications.length; i++){
            if(selectedNotifications[i])
                containerNotification += (containerNotification.equals("") ? "" : "\n") + notificationsString[i];
        }
        notificationTV.setText(containerNotification);
    }
    public void openNotificationsPopup(View view) {
        FragmentManager fm = getSupportFragmentManager();
        // The dialog receives the current flags; updateNotifications is public so the selection
        // can be shown again.
        PNotifications dialogFragment = PNotifications.newInstance(this, this, selectedNotifications);
        dialogFragment.show(fm, "dialog");
    }

    View.OnTouchListener listenerPicher = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event){

            // The dialog is built lazily from myCalendar and dropped in onTimeSet, so each new
            // dialog starts from the calendar. Returning true consumes the touch, so the field
            // does not handle it itself.
            if(timeDialog == null) {
                timeDialog = new TimePickerDialog(CreatePostActivity.this, timeEndChangeListener,
                        myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE),
                        true);
                timeDialog.setTitle(getString(R.string.select_hour));
            }
            if(!timeDialog.isShowing()) timeDialog.show();

            return true;
        }
    };
    TimePickerDialog.OnTimeSetListener timeEndChangeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // An hour is accepted only once a date is filled in; otherwise a toast is shown and
            // the field is left unchanged.
            if(!dateET.getText().toString().equals("")) hourET.setText(Data.updateLabelHour(hourOfDay, minute));
            else Toast.makeText(CreatePostActivity.this, R.string.error_data_1, Toast.LENGTH_SHORT).show();
            timeDialog = null;
        }
    };
    View.OnTouchListener listenerDatePicher = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event){

            if(dateDialog == null) {
                dateDialog = new DatePickerDialog(CreatePostActivity.this, dayChangeListener,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dateDialog.setTitle(getString(R.string.select_date));
            }

            if(!dateDialog.isShowing()) dateDialog.show();

            return true;
        }
    };
    DatePickerDialog.OnDateSetListener dayChangeListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picked date goes into myCalendar first, so the next dialog reopens on it, and
            // then into the field as text.
            Data.setCalendarDate(myCalendar, day, month, year);
            dateET.setText(Data.updateLabelDay(day, month, year));
            dateDialog = null;
        }
    };

    // Listener for Attachment
    View.OnTouchListener listenerAttachments = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event){

            // Only ACTION_DOWN opens the screen, so one tap starts one activity even though move
            // and up events also reach this listener.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                openAttachments(null);
            }
            return true;
        }
    };

    public void openAttachments(View view){
        // The list is handed over through the bridge singleton under
        // AttachmentsActivity.ATTACHMENTS, the same key onActivityResult reads back.
        bridge.addParameter(AttachmentsActivity.ATTACHMENTS, attachments);
        Intent i = new Intent(this, AttachmentsActivity.class);
        i.putExtra( AttachmentsActivity.IS_CREATION, true);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(i, ATTACHMENTS);
    }
}
