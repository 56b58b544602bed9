package it.galvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import it.galvedex.entity.EAttachment;
import it.galvedex.entity.EContenutoSherato;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MContenutoSherato;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.utils.Data;
import it.galvedex.utils.GenericFileProvider;
import it.galvedex.utils.Preferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * J4-J8 and J25 (travel side): creating, listing, searching, deleting, showing and printing travels.
 */
public class TravelsTest extends AppTestBase {

    private MAttachment mAttachment;
    private MPost mPost;
    private MTravel mTravel;

    @Before
    public void models() throws Exception {
        // FileProvider keeps its roots in a static cache, but each test has its own storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        mAttachment = new MAttachment(app);
        mPost = new MPost(app, mAttachment);
        mTravel = new MTravel(app, mPost, mAttachment);
    }

    private int travel(String name, String from, String to, int color) {
        return (int) mTravel.create(new ETravel(0, name, Data.parseDateTime(from, "dd-MM-yyyy"),
                Data.parseDateTime(to, "dd-MM-yyyy"), app.getString(color), 0, 0, "", "", 0L, "Rome"));
    }

    private int post(int idTravel, String title) {
        return (int) mPost.create(new EPost(0, idTravel, title, "note", "", "", "#ffef9a9a",
                Data.parseDateTime("03-05-2024 10:00", "dd-MM-yyyy HH:mm"), "", 0, "Lisbon", "", "", 0L));
    }

    private File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
    }

    /** Touches a date field and sets the day in the picker it opens (month 0-based). */
    private static void pickDate(View field, int year, int month, int day) {
        touch(field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static RecyclerView laidOut(Activity screen, int list) {
        RecyclerView rv = screen.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    /** The names (or titles) the list's rows show, in order. */
    private static List<String> rows(Activity screen) {
        RecyclerView rv = laidOut(screen, R.id.NoteRV);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(screen, R.id.NoteRV, i, R.id.ItemNameTV)).getText().toString());
        }
        return names;
    }

    private static View row(Activity screen, int list, int position, int id) {
        return laidOut(screen, list).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A left swipe on a row, as the list's ItemTouchHelper reports it, then a delete-popup button. */
    private static void swipeLeft(Activity screen, int position, int button) throws Exception {
        RecyclerView rv = laidOut(screen, R.id.NoteRV);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(rv.getItemDecorationAt(rv.getItemDecorationCount() - 1)))
                .onSwiped(rv.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static void clickDialogView(Activity screen, int id) {
        DialogFragment popup = (DialogFragment) ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentByTag("dialog");
        popup.getDialog().findViewById(id).performClick();
        idle();
    }

    /** Picks the uri in the gallery: attachment popup, gallery button, the picker's answer. */
    private static void pickFromGallery(Activity screen, Uri uri) throws Exception {
        screen.getClass().getMethod("openPopupAttachment", View.class).invoke(screen, (View) null);
        idle();
        clickDialogView(screen, R.id.GalleryBT);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /**
     * A file in the device's pictures folder, offered through the app's FileProvider; its bytes
     * come as a stream (file descriptors need a JVM opening the host lacks).
     */
    private Uri galleryFile(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        Uri uri = GenericFileProvider.getUriForFile(app, "it.galvedex.provider", file);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content.getBytes()));
        return uri;
    }

    @Test
    public void j4CreateTravelStoresFieldsAndKeptAttachments() throws Exception {
        CreateTravelActivity screen = start(CreateTravelActivity.class);
        ((EditText) screen.findViewById(R.id.TraveNameET)).setText("Lisbon");
        ((EditText) screen.findViewById(R.id.TraveCityET)).setText("Lisbon, Porto");
        pickDate(screen.findViewById(R.id.TraveFromET), 2024, 4, 2);
        pickDate(screen.findViewById(R.id.TraveToET), 2024, 4, 9);
        ((Spinner) screen.findViewById(R.id.TraveColorSP)).setSelection(2);
        pickFromGallery(screen, galleryFile("tram.jpg", "jpeg"));
        pickFromGallery(screen, galleryFile("plan.pdf", "%PDF"));

        // Attachments screen in creation mode: long press, tick the PDF, delete, back with code 3.
        touch(screen.findViewById(R.id.Filter3BT));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        AttachmentsActivity attachments = Robolectric.buildActivity(AttachmentsActivity.class, request.intent).setup().get();
        idle();
        row(attachments, R.id.AttachmentsRV, 0, R.id.ItemLL).performLongClick();
        row(attachments, R.id.AttachmentsRV, 1, R.id.DeleteCB).performClick();
        attachments.deleteAttachments(null);
        assertEquals(1, ((RecyclerView) attachments.findViewById(R.id.AttachmentsRV)).getAdapter().getItemCount());
        shadowOf(screen).receiveResult(request.intent, shadowOf(attachments).getResultCode(), null);

        screen.saveTravel(null);
        ArrayList<ETravel> travels = mTravel.getItems(0, 1);
        assertEquals(1, travels.size());
        ETravel saved = travels.get(0);
        assertEquals("Lisbon", saved.getName());
        assertEquals("Lisbon, Porto", saved.getCity());
        assertEquals(Data.parseDateTime("02-05-2024", "dd-MM-yyyy"), saved.getDate_from());
        assertEquals(Data.parseDateTime("09-05-2024", "dd-MM-yyyy"), saved.getDate_to());
        assertEquals(app.getString(R.color.menu_3), saved.getColor());
        List<EAttachment> stored = saved.geteAttachments();
        assertEquals(1, stored.size());
        assertEquals("file://" + new File(appFolder(), "tram.jpg").getAbsolutePath(), stored.get(0).getPath());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void j5ListPaintsRowsOrderFlipsAndResetClearsTheDate() {
        travel("Berlin", "01-03-2024", "05-03-2024", R.color.menu_1);
        travel("Athens", "01-01-2024", "05-01-2024", R.color.menu_2);
        travel("Cairo", "01-05-2024", "05-05-2024", R.color.menu_3);
        TravelActivity screen = start(TravelActivity.class);
        assertEquals(Arrays.asList("Athens", "Berlin", "Cairo"), rows(screen));
        int paint = ((ColorDrawable) row(screen, R.id.NoteRV, 1, R.id.ItemLL).getBackground()).getColor();
        assertEquals(0xEF9A9A, paint & 0xFFFFFF);
        assertTrue((paint >>> 24) >= 0x80);

        screen.filterNotes(null);
        assertEquals(Arrays.asList("Cairo", "Berlin", "Athens"), rows(screen));
        pickDate(screen.findViewById(R.id.BreatDateTV), 2024, 2, 3);
        assertEquals(Arrays.asList("Berlin"), rows(screen));
        screen.resetFilter(null);
        assertEquals("gg-mm-aaaa", ((TextView) screen.findViewById(R.id.BreatDateTV)).getText().toString());
        assertEquals(Arrays.asList("Berlin", "Athens", "Cairo"), rows(screen));
    }

    @Test
    public void j6SearchKeepsThePickedDate() {
        travel("Rome spring", "01-03-2024", "10-03-2024", R.color.menu_1);
        travel("Rome summer", "01-07-2024", "10-07-2024", R.color.menu_1);
        travel("Paris spring", "01-03-2024", "05-03-2024", R.color.menu_2);
        TravelActivity screen = start(TravelActivity.class);
        pickDate(screen.findViewById(R.id.BreatDateTV), 2024, 2, 3);
        assertEquals("03-03-2024", ((TextView) screen.findViewById(R.id.BreatDateTV)).getText().toString());
        assertEquals(Arrays.asList("Rome spring", "Paris spring"), rows(screen));

        touch(screen.findViewById(R.id.FilterBT));
        DialogFragment find = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) find.getDialog().findViewById(R.id.FindET)).setText("Rome");
        clickDialogView(screen, R.id.FindBT);
        assertEquals(Arrays.asList("Rome spring"), rows(screen));
    }

    @Test
    public void j7DeleteDetachesPostsAndRemovesSharedCopiesDiscardKeepsTheList() throws Exception {
        int lisbon = travel("Lisbon", "01-03-2024", "10-03-2024", R.color.menu_1);
        travel("Madrid", "05-03-2024", "06-03-2024", R.color.menu_2);
        travel("Oslo", "01-07-2024", "10-07-2024", R.color.menu_3);
        int tram = post(lisbon, "Tram 28");
        String receiver = "j7-" + System.nanoTime();
        MContenutoSherato shared = new MContenutoSherato(app, mTravel, mPost);
        shared.create(new EContenutoSherato(0, lisbon, 0, "key-lisbon", receiver, 1L, "me"));
        DatabaseReference copy = FirebaseDatabase.getInstance().getReference()
                .child("users").child(receiver).child("received_travels").child("key-lisbon");
        copy.child("name").setValue("Lisbon");
        TravelActivity screen = start(TravelActivity.class);

        swipeLeft(screen, 0, DialogInterface.BUTTON_POSITIVE); // discard
        assertEquals(3, rows(screen).size());
        pickDate(screen.findViewById(R.id.BreatDateTV), 2024, 2, 5);
        swipeLeft(screen, 0, DialogInterface.BUTTON_POSITIVE); // discard
        assertEquals(Arrays.asList("Lisbon", "Madrid"), rows(screen));

        swipeLeft(screen, 0, DialogInterface.BUTTON_NEGATIVE); // confirm
        assertEquals(Arrays.asList("Madrid", "Oslo"), rows(screen));
        assertNull(mTravel.getFromId(lisbon));
        assertEquals(0, mPost.getFromId(tram).getId_travel());
        assertTrue(shared.getItems().isEmpty());
        final boolean[] exists = {true};
        copy.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                exists[0] = snapshot.exists();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        assertFalse(exists[0]);
    }

    @Test
    public void j8DetailsShowPostsAndStoreAttachmentAbsolutePathInAppFolder() throws Exception {
        int lisbon = travel("Lisbon", "02-05-2024", "09-05-2024", R.color.menu_1);
        int other = travel("Oslo", "01-07-2024", "10-07-2024", R.color.menu_2);
        post(lisbon, "Tram 28");
        post(lisbon, "Belem");
        post(other, "Fjord");
        TravelDetailsActivity screen = start(TravelDetailsActivity.class,
                new Intent(app, TravelDetailsActivity.class).putExtra(TravelDetailsActivity.ID_TRAVEL, lisbon));
        assertEquals("Lisbon", ((TextView) screen.findViewById(R.id.BreatTV)).getText().toString());
        assertEquals("02-05-2024 / 09-05-2024", ((TextView) screen.findViewById(R.id.BreatDateTV)).getText().toString());
        assertEquals(Arrays.asList("Tram 28", "Belem"), rows(screen));

        pickFromGallery(screen, galleryFile("tram.jpg", "jpeg"));
        File copy = new File(appFolder(), "tram.jpg");
        assertEquals("file://" + copy.getAbsolutePath(), mAttachment.getFromIdElement(lisbon, 0).get(0).getPath());
        assertEquals("jpeg", new String(Files.readAllBytes(copy.toPath())));
        assertEquals(AttachmentsActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // A display name of ".." must not reach the folder above the app's one.
        Uri dots = Uri.parse("content://it.galvedex.test/files/..");
        shadowOf(app.getContentResolver()).registerInputStream(dots, new ByteArrayInputStream("x".getBytes()));
        pickFromGallery(screen, dots);
        String path = mAttachment.getFromIdElement(lisbon, 0).get(1).getPath();
        assertEquals(appFolder().getAbsolutePath(), new File(path).getParent());
        assertTrue(new File(path).isFile());
    }

    @Test
    public void j25TravelPdfIsAProFeatureThatWritesARealPdf() throws Exception {
        int lisbon = travel("Lisbon", "02-05-2024", "09-05-2024", R.color.menu_1);
        post(lisbon, "Tram 28");
        File pdf = new File(appFolder(), "pdf/Lisbon.pdf");
        TravelActivity free = start(TravelActivity.class);
        row(free, R.id.NoteRV, 0, R.id.ItemPdfIV).performClick();
        idle();
        assertNotNull(free.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertFalse(pdf.exists());

        Preferences.setLongSharedPreferences(app, "com.galvedex.delete_ads", 1);
        TravelActivity pro = start(TravelActivity.class);
        row(pro, R.id.NoteRV, 0, R.id.ItemPdfIV).performClick();
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        assertEquals("%PDF", new String(bytes, 0, 4));
        String text = new PdfTextExtractor(new PdfReader(bytes)).getTextFromPage(1);
        assertTrue(text, text.contains("LISBON") && text.contains("Tram 28"));
        Intent view = nextStarted(pro);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }
}
