/*
 * A form screen for creating a new travel or editing an existing one, with name, city, start and
 * end dates, a colour and a set of attachments. onCreate reads the travel id extra, binds the
 * views and models, fills the fields from the stored travel when the id is not 0, then builds the
 * header menu and the colour spinner. Attachments from the camera, the gallery or
 * AttachmentsActivity go into one list. When editing, each new attachment is written at once; when
 * creating, saveTravel writes them after inserting the travel. saveTravel validates the form,
 * stores or updates the travel, and closes the screen on success.
 */
package it.galvedex;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.entity.EAttachment;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
import it.galvedex.list.LColor;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;
import it.galvedex.popup.PPhoto;
import it.galvedex.utils.CloseSoftKeyboard;
import it.galvedex.utils.Data;
import it.galvedex.utils.Images;
import it.galvedex.utils.RandomAlpha;
import it.galvedex.utils.SingletonParametersBridge;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreateTravelActivity extends AppCompatActivity {

    /* COSTANTS */
    private static final int ATTACHMENTS = 3;

    /* ELEMENTS */
    private ReverseDrawerLayout reverseDrawerLayout;
    private EditText nameET;
    private EditText cityET;
    private EditText dateFromET;
    private EditText dateToET;
    private Spinner colorSP;

    /**
     * Stays null when creating or when no travel matches id_travel; setSpinner and setMenu read
     * it, so it must be loaded before they run.
     */
    private ETravel eTravel;
    /**
     * Holds every attachment gathered on this screen. setDatas replaces it with the stored ones,
     * and the list returned through the bridge replaces it after AttachmentsActivity.
     */
    private ArrayList<EAttachment> attachments = new ArrayList<EAttachment>();
    /**
     * 0 means a new travel; any other value is the id of the travel being edited.
     */
    private int id_travel;
    /**
     * One dialog shared by both date fields, so while either picker is open, touching the other
     * field opens nothing.
     */
    private DatePickerDialog dateDialog;
    private SingletonParametersBridge bridge;

    private MAttachment mAttachment;
    private MPost mPost;
    private MTravel mTravel;

    /**
     * The dates each picker opens on; they default to now until setDatas or a picker sets them.
     */
    private Calendar myCalendarStart = Calendar.getInstance();
    private Calendar myCalendarEnd = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_travel);

        /* SETTING */
        getExtra();
        setElements();
        setDatas();
        setMenu();
        setSpinner();
    }

    @Override
    public void onBackPressed() {
        // The first back press only opens the drawer at the end edge; leaving takes a second press
        // while it is open.
        if(!reverseDrawerLayout.isDrawerOpen(Gravity.END)) {
            reverseDrawerLayout.openDrawer(Gravity.END);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every touch before normal dispatch, so the keyboard check sees each event first.
        CloseSoftKeyboard.checkCloseSoftKeyboard(CreateTravelActivity.this, getCurrentFocus(), ev);
        return super.dispatchTouchEvent(ev);
    }

    private void setElements() {

        reverseDrawerLayout = (ReverseDrawerLayout) findViewById(R.id.reverse_drawer_layout);
        nameET = (EditText) findViewById(R.id.TraveNameET);
        cityET = (EditText) findViewById(R.id.TraveCityET);
        dateFromET = (EditText) findViewById(R.id.TraveFromET);
        dateToET = (EditText) findViewById(R.id.TraveToET);
        colorSP = (Spinner) findViewById(R.id.TraveColorSP);

        // Touch listeners that return true consume the event, so the date fields open a picker
        // instead of taking focus and showing the keyboard.
        dateFromET.setOnTouchListener(listenerDateStartPicher);
        dateToET.setOnTouchListener(listenerDateEndPicher);

        // Built in dependency order: MPost takes the MAttachment, and MTravel takes both.
        mAttachment = new MAttachment(this);
        mPost = new MPost(this, mAttachment);
        mTravel = new MTravel(this, mPost, mAttachment);
        bridge = SingletonParametersBridge.getInstance();
    }

    private void getExtra() {
        Bundle data = getIntent().getExtras();
        if( data != null ) {
            // getInt yields 0 when the key is absent, which the screen treats the same as
            // creation.
            this.id_travel = data.getInt(TravelDetailsActivity.ID_TRAVEL);
        }
    }

    private void setDatas() {
        if( id_travel != 0 ) {
            eTravel = mTravel.getFromId(id_travel);
            if( eTravel != null ) {
                attachments = mAttachment.getFromIdElement(eTravel.getId(), 0);
                nameET.setText(eTravel.getName());
                dateFromET.setText(Data.getStringData(eTravel.getDate_from(), "dd-MM-yyyy"));
                dateToET.setText(Data.getStringData(eTravel.getDate_to(), "dd-MM-yyyy"));
                cityET.setText(eTravel.getCity());

                // Parses the text just written in dd-MM-yyyy form, split on "-", into day, month
                // and year. These go to setCalendarDate in the same order the picker listeners
                // use.
                int[] dataFrom = Data.getIntData(dateFromET.getText().toString(), "-");
                Data.setCalendarDate(myCalendarStart, dataFrom[0], dataFrom[1], dataFrom[2]);
                int[] dataTo = Data.getIntData(dateToET.getText().toString(), "-");
                Data.setCalendarDate(myCalendarEnd, dataTo[0], dataTo[1], dataTo[2]);
            }
        }
    }

    private void setSpinner() {
        // Spinner position n matches index n of this list, which lets the loop below map a stored
        // colour back to a position.
        final List<Integer> colorList = new ArrayList<Integer>();
        colorList.add(R.color.menu_1);
        colorList.add(R.color.menu_2);
        colorList.add(R.color.menu_3);
        colorList.add(R.color.menu_4);
        colorList.add(R.color.menu_5);
        LColor adapter = new LColor(CreateTravelActivity.this, getLayoutInflater(), R.layout.item_spinner, colorList);
        colorSP.setAdapter(adapter);

        // Compares the text of each colour resource with the stored colour, because saveTravel
        // stores getString(color). If several match, the last one stays selected.
        if( eTravel != null && eTravel.getColor() != null ) {
            int index = 0;
            for(Integer colorRes : colorList) {
                if (getString(colorRes).equals(eTravel.getColor())) {
                    colorSP.setSelection(index);
                }
                index++;
            }
        }
    }

    /* SAVE INFO */
    public void saveTravel(View view) {

        String dateFrom, dateTo;
        String name = nameET.getText().toString();
        dateFrom = dateFromET.getText().toString();
        dateTo = dateToET.getText().toString();
        String city = cityET.getText().toString();
        // The adapter's items are colour resource ids. The id is later turned into text for the
        // travel and into a colour value for the posts.
        int color = (Integer) colorSP.getSelectedItem();

        // All three checks run before deciding, so every empty field shows its error together.
        // Passing null clears an error left by an earlier attempt.
        boolean flagError = false;

        if( name.equals("") ) {
            nameET.setError(getString(R.string.error_name));
            flagError = true;
        }
        else  {
            nameET.setError(null);
        }

        if( dateFrom.equals("") ) {
            dateFromET.setError(getString(R.string.error_date_from));
            flagError = true;
        }
        else  {
            dateFromET.setError(null);
        }

        if( dateTo.equals("") ) {
            dateToET.setError(getString(R.string.error_date_to));
            flagError = true;
        }
        else  {
            dateToET.setError(null);
        }

        if( !flagError ) {

            // Id 0 plus zero or empty values for the fields this form does not edit.
            ETravel newTravel = new ETravel(
                0,
                name,
                Data.parseDateTime(dateFrom, "dd-MM-yyyy"),
                Data.parseDateTime(dateTo, "dd-MM-yyyy"),
                getString(color),
                0.0,
                0.0,
                "",
                "",
                0L,
                city
                );

            if( id_travel == 0) {
                // create returns the new row id. Attachments gathered before the travel existed
                // are only in memory, because saveAttachment skips the database while id_travel is
                // 0, so they get that id here.
                long idTravel = mTravel.create(newTravel);
                if( attachments != null && attachments.size() > 0 ) {
                    for(EAttachment attachment : attachments) {
                        attachment.setId_travel((int)idTravel);
                        mAttachment.create(attachment);
                    }
                }
                Toast.makeText(CreateTravelActivity.this, R.string.travel_created, Toast.LENGTH_SHORT).show();
            }
            else {
                mTravel.update(id_travel, newTravel);
                // Every post found for this travel gets a fresh colour derived from the chosen
                // one. getColor gives an ARGB int, and Integer.toHexString turns it into text, so
                // 0xFF2196F3 becomes "ff2196f3" for RandomAlpha.
                List<EPost> posts = mPost.getFromDate(id_travel, 0L, 0L, 0);
                for(EPost post : posts) {
                   mPost.updateColor(post.getId(), RandomAlpha.getRandomAlpa(Integer.toHexString(getResources().getColor(color))));
                }
                Toast.makeText(CreateTravelActivity.this, R.string.travel_updated, Toast.LENGTH_SHORT).show();
            }

            // Reached only on success; on a validation error the screen stays open with the field
            // errors shown.
            finish();
        }
        else {
            Toast.makeText(CreateTravelActivity.this, R.string.error_create, Toast.LENGTH_SHORT).show();
        }
    }


    /* ******* */
    /* PICKERS */
    /* ******* */

    DatePickerDialog.OnDateSetListener dayStartChangeListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker vw, int year, int monthOfYear, int dayOfMonth) {
            // Keeping the chosen date means the next picker opens on it. Clearing dateDialog makes
            // the next touch build a new dialog.
            Data.setCalendarDate(myCalendarStart, dayOfMonth, monthOfYear, year);
            dateFromET.setText(Data.updateLabelDay(dayOfMonth, monthOfYear, year));
            dateDialog = null;
        }
    };

    View.OnTouchListener listenerDateStartPicher = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A dialog that is not open (set, or cancelled on either field) is built anew for this one.
            if( dateDialog == null || !dateDialog.isShowing() ) {
                dateDialog = new DatePickerDialog(CreateTravelActivity.this, dayStartChangeListener,
                        myCalendarStart.get(Calendar.YEAR), myCalendarStart.get(Calendar.MONTH), myCalendarStart.get(Calendar.DAY_OF_MONTH));
                dateDialog.setTitle(getString(R.string.select_date));
            }
            // onTouch fires for every event of a gesture, so without this check the down, move and
            // up events could show the same dialog repeatedly.
            if( !dateDialog.isShowing() ) {
                dateDialog.show();
            }
            return true;
        }
    };

    DatePickerDialog.OnDateSetListener dayEndChangeListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker vw, int year, int monthOfYear, int dayOfMonth) {
            // Same as the start listener, for the end date.
            Data.setCalendarDate(myCalendarEnd, dayOfMonth, monthOfYear, year);
            dateToET.setText(Data.updateLabelDay(dayOfMonth, monthOfYear, year));
            dateDialog = null;
        }
    };

    View.OnTouchListener listenerDateEndPicher = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Mirrors the start listener with the end calendar and dayEndChangeListener.
            if( dateDialog == null || !dateDialog.isShowing() ) {
                dateDialog = new DatePickerDialog(CreateTravelActivity.this, dayEndChangeListener,
                        myCalendarEnd.get(Calendar.YEAR), myCalendarEnd.get(Calendar.MONTH), myCalendarEnd.get(Calendar.DAY_OF_MONTH));
                dateDialog.setTitle(getString(R.string.select_date));
            }
            if( !dateDialog.isShowing() ) {
                dateDialog.show();
            }
            return true;
        }
    };



    /* *********** */
    /* ATTACHMENTS */
    /* *********** */

    /* SHOW POPUP */
    public void openPopupAttachment(View view) {
        FragmentManager fm = getSupportFragmentManager();
        PPhoto.newInstance(this, this).show(fm, "dialog");
    }

    /* OPEN NEW ACTIVITY */
    public void openAttachments(View view) {
        // The list is stored in the bridge under the shared key before launch. AttachmentsActivity
        // opens in creation mode, and its result comes back through onActivityResult.
        bridge.addParameter(AttachmentsActivity.ATTACHMENTS, attachments);
        Intent i = new Intent(CreateTravelActivity.this, AttachmentsActivity.class);
        i.putExtra(AttachmentsActivity.IS_CREATION, true);
        // SINGLE_TOP reuses the activity if it is already at the top of the stack instead of
        // stacking a copy.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(i, ATTACHMENTS);
    }

    View.OnTouchListener listenerAttachments = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the down event opens the screen, so one gesture starts one activity; returning
            // true swallows the rest of the gesture.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                openAttachments(null);
            }
            return true;
        }
    };


    /* CAMERA || GALLERY */

    private static final int MY_PERMISSIONS_EXTERNAL_STORAGE = 1;
    private static final int MY_PERMISSIONS_CAMERA = 2;
    private static final int SELECT_PICTURE = 2;
    private String attachment;

    public void takePicture() {

        // Without the camera permission it only asks; onRequestPermissionsResult calls this again
        // once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_CAMERA);
        }
        else {
            // The returned path is kept because the camera result carries no data of its own;
            // onActivityResult passes it to saveAttachment.
            this.attachment = Images.takePicture(this, this);
        }
    }

    public void openGallery() {

        // Needs both read and write permission. Otherwise it requests both, and
        // onRequestPermissionsResult calls this again only if both are granted.
        if( ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any type, several at once, so the result may come as a single Uri, a ClipData list,
            // or both.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("*/*");
            startActivityForResult(intent, SELECT_PICTURE);
        }
        else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_EXTERNAL_STORAGE);
        }
    }

    public void saveAttachment(Uri uri, final String fileName, int type) {

        boolean isOK = false;

        // Type 1 comes from the camera and saves the image from the stored path, with 800 by 800
        // passed as the size. Gallery picks arrive as type 2 and are copied from their Uri.
        if( type == 1 ) {
            isOK = Images.saveImage(CreateTravelActivity.this, this.attachment, fileName, 800, 800);
        }
        else {
            isOK = Images.saveFile(CreateTravelActivity.this, uri, fileName);
        }

        if( isOK ) {
            EAttachment attachment = new EAttachment(
                0,
                id_travel,
                0,
                (Images.checkImageFile(fileName) ? "file://" : "") + fileName,
                type
            );

            // Always kept in memory. It reaches the database here only when editing; on creation
            // saveTravel writes it after the travel row exists.
            attachments.add(attachment);

            if( id_travel != 0 ) {
                mAttachment.create(attachment);
            }
        }
    }


    /* OPEN */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_CAMERA: {
                // An empty result array, as for an interrupted request, leaves the action undone.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                return;
            }
            case MY_PERMISSIONS_EXTERNAL_STORAGE: {
                // Two results are expected, in the order the permissions were requested.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera capture: the path kept in attachment by takePicture is saved as an image.
        if( requestCode == Images.REQUEST_CAMERA ) {
            // On cancel nothing is saved and the stored path is left unused.
            if( resultCode == android.app.Activity.RESULT_OK) {
                saveAttachment(null, this.attachment, 1);
            }
        }

        else if( requestCode == SELECT_PICTURE ) {

            if (resultCode == android.app.Activity.RESULT_OK && data != null) {

                // Records every Uri already saved, so one that appears both as getData and inside
                // the ClipData is saved only once.
                List<Uri> listUri = new ArrayList<Uri>();

                Uri mUri = data.getData();
                if (mUri != null) {
                    listUri.add(mUri);
                    String fileName = Images.getFileName(this, mUri);
                    saveAttachment(mUri, fileName, 2);
                }

                ClipData mClipData = data.getClipData();
                if (mClipData != null) {
                    for (int i = 0; i < mClipData.getItemCount(); i++) {

                        ClipData.Item item = mClipData.getItemAt(i);

                        // Relies on Uri equality, so a repeat of an already-saved Uri is skipped.
                        if (!listUri.contains(item.getUri())) {
                            mUri = item.getUri();
                            listUri.add(mUri);
                            String fileName = Images.getFileName(this, mUri);
                            saveAttachment(mUri, fileName, 2);
                        }
                    }
                }
            }
        }
        else {
            // Any other request code lands here; the list is replaced from the bridge only when
            // the result code is ATTACHMENTS.
            if( resultCode == ATTACHMENTS ) {
                attachments = (ArrayList<EAttachment>)bridge.getParameter(AttachmentsActivity.ATTACHMENTS);
            }
        }
    }

    /* ******** */
    /* TOP MENU */
    /* ******** */

    private void setMenu() {

        // The title and background depend on whether this is a creation or an update. Both
        // attachment slots use listenerAttachments, and the header takes the stored colour when
        // editing.
        PBread pb = new PBread(findViewById(android.R.id.content), this, this,
                (id_travel == 0) ? getString(R.string.create_travel)
                        : getString(R.string.update_travel),
                false, null,
                null, null,
                null, listenerAttachments,
                getString(R.string.attachments), listenerAttachments,
                (eTravel != null) ? eTravel.getColor(): null,
                (id_travel == 0) ? R.drawable.app_sfondo_03 : R.drawable.app_sfondo_02, null);

        PMenu pm = new PMenu(findViewById(android.R.id.content), this, this, getLayoutInflater(), 1);
    }
}
