/*
 * Robolectric tests for the travel screens: creating a travel with attachments, the list's
 * colours, order and date filter, search, swipe deletion and its cascade, the details screen's
 * attachment import, and PDF export. Helpers seed rows straight into the models, so each test
 * starts from known data. Tests then drive the screens through pickers, clicks and swipes, and
 * read the results back both from the views and from the models. Picked files are written under
 * DCIM and served through the FileProvider with a registered stream. The app is expected to copy
 * them into a folder named after the app.
 */
package it.galvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import it.galvedex.entity.EAttachment;
import it.galvedex.entity.EContenutoSherato;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MContenutoSherato;
import it.galvedex.utils.Data;
import it.galvedex.utils.GenericFileProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J4-J8 and J25 (travel side): creating, listing, searching, deleting, showing and printing travels.
 */
public class TravelsTest extends AppTestBase {

    /**
     * Seeds a travel directly through the model and returns its id as an int; from and to are
     * dd-MM-yyyy strings parsed to timestamps, and color is a colour resource id whose string form
     * is stored.
     */
    private int travel(String name, String from, String to, int color) {
        return (int) travels().create(new ETravel(0, name, Data.parseDateTime(from, "dd-MM-yyyy"),
                Data.parseDateTime(to, "dd-MM-yyyy"), app.getString(color), 0, 0, "", "", 0L, "Rome"));
    }

    /**
     * Seeds a post under idTravel with a fixed timestamp and returns its id; giving posts to
     * another travel lets tests check that a screen shows only its own travel's posts.
     */
    private int post(int idTravel, String title) {
        return (int) posts().create(new EPost(0, idTravel, title, "note", "", "", "#ffef9a9a",
                Data.parseDateTime("03-05-2024 10:00", "dd-MM-yyyy HH:mm"), "", 0, "Lisbon", "", "", 0L));
    }

    /**
     * The folder on external storage where imported attachments and exported PDFs are expected; it
     * is named after the app's name string.
     */
    private File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
    }

    /** The names the travel (or post) list shows, in order. */
    private static List<String> rows(Activity screen) {
        return texts(list(screen, R.id.NoteRV), R.id.ItemNameTV);
    }

    /** A left swipe on a row of the list, then a button of the delete popup. */
    private static void swipeLeft(Activity screen, int position, int button) throws Exception {
        // The swipe opens a delete popup; the tests use BUTTON_POSITIVE to discard and
        // BUTTON_NEGATIVE to confirm, and idle runs pending work so the list reflects the choice
        // before the caller reads it.
        swipe(list(screen, R.id.NoteRV), position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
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
        // The stream is registered under the same content URI the FileProvider built, so opening
        // that URI through the resolver yields these bytes.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content.getBytes()));
        return uri;
    }

    @Test
    public void j4CreateTravelStoresFieldsAndKeptAttachments() throws Exception {
        CreateTravelActivity screen = start(CreateTravelActivity.class);
        type(screen, R.id.TraveNameET, "Lisbon");
        type(screen, R.id.TraveCityET, "Lisbon, Porto");
        // Months are 0-based as in DatePicker, so 2024, 4, 2 is stored as 02-05-2024.
        pickDate(screen.findViewById(R.id.TraveFromET), 2024, 4, 2);
        // The start date's picker opened again and cancelled: the end field opens its own.
        touch(screen.findViewById(R.id.TraveFromET));
        // Cancelling the reopened start picker must leave the start date unchanged and must not
        // block the end field's own picker.
        ShadowDialog.getLatestDialog().cancel();
        pickDate(screen.findViewById(R.id.TraveToET), 2024, 4, 9);
        ((Spinner) screen.findViewById(R.id.TraveColorSP)).setSelection(2);
        assertEquals(Intent.ACTION_GET_CONTENT, pickFromGallery(screen, galleryFile("tram.jpg", "jpeg")).getAction());
        // One image and one PDF are picked; only the image survives the deletion below.
        assertEquals(Intent.ACTION_GET_CONTENT, pickFromGallery(screen, galleryFile("plan.pdf", "%PDF")).getAction());

        // Attachments screen in creation mode: long press, tick the PDF, delete, back with code 3.
        touch(screen.findViewById(R.id.Filter3BT));
        // The attachments screen is requested for a result; it is started with that same intent,
        // and its result code is later handed back with receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        AttachmentsActivity attachments = start(AttachmentsActivity.class, request.intent);
        RecyclerView rv = list(attachments, R.id.AttachmentsRV);
        // A long press turns on selection, so the row's checkbox can be ticked; ticking row 1 (the
        // PDF) and deleting leaves one item.
        row(rv, 0, R.id.ItemLL).performLongClick();
        row(rv, 1, R.id.DeleteCB).performClick();
        attachments.deleteAttachments(null);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Handing the result back lets the creation screen drop the deleted PDF before it saves.
        shadowOf(screen).receiveResult(request.intent, shadowOf(attachments).getResultCode(), null);

        screen.saveTravel(null);
        ArrayList<ETravel> travels = travels().getItems(0, 1);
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
        // Rows come in start-date order, oldest first: Athens in January, Berlin in March, Cairo
        // in May, whatever order they were created in.
        assertEquals(Arrays.asList("Athens", "Berlin", "Cairo"), rows(screen));
        // Only the RGB of the row background is fixed; the alpha byte may vary but must be 0x80 or
        // more.
        int paint = ((ColorDrawable) row(list(screen, R.id.NoteRV), 1, R.id.ItemLL).getBackground()).getColor();
        assertEquals(0xEF9A9A, paint & 0xFFFFFF);
        assertTrue((paint >>> 24) >= 0x80);

        screen.filterNotes(null);
        // filterNotes flips the list to newest first.
        assertEquals(Arrays.asList("Cairo", "Berlin", "Athens"), rows(screen));
        // Picking 3 March (month index 2) keeps only travels whose span holds that day, and Berlin
        // runs 1 to 5 March.
        pickDate(screen.findViewById(R.id.BreatDateTV), 2024, 2, 3);
        assertEquals(Arrays.asList("Berlin"), rows(screen));
        screen.resetFilter(null);
        // Reset puts back the placeholder text and drops the date filter; the rows then appear as
        // Berlin, Athens, Cairo, the order they were seeded in.
        assertEquals("gg-mm-aaaa", text(screen, R.id.BreatDateTV));
        assertEquals(Arrays.asList("Berlin", "Athens", "Cairo"), rows(screen));
    }

    @Test
    public void j6SearchKeepsThePickedDate() {
        travel("Rome spring", "01-03-2024", "10-03-2024", R.color.menu_1);
        travel("Rome summer", "01-07-2024", "10-07-2024", R.color.menu_1);
        travel("Paris spring", "01-03-2024", "05-03-2024", R.color.menu_2);
        TravelActivity screen = start(TravelActivity.class);
        pickDate(screen.findViewById(R.id.BreatDateTV), 2024, 2, 3);
        assertEquals("03-03-2024", text(screen, R.id.BreatDateTV));
        // On 3 March both spring travels are running (Rome 1 to 10, Paris 1 to 5), while the July
        // one is not.
        assertEquals(Arrays.asList("Rome spring", "Paris spring"), rows(screen));

        search(screen, "Rome");
        // Search narrows the date-filtered list instead of replacing the filter, so Rome summer
        // stays out.
        assertEquals(Arrays.asList("Rome spring"), rows(screen));
    }

    @Test
    public void j7DeleteDetachesPostsAndRemovesSharedCopiesDiscardKeepsTheList() throws Exception {
        int lisbon = travel("Lisbon", "01-03-2024", "10-03-2024", R.color.menu_1);
        travel("Madrid", "05-03-2024", "06-03-2024", R.color.menu_2);
        travel("Oslo", "01-07-2024", "10-07-2024", R.color.menu_3);
        int tram = post(lisbon, "Tram 28");
        // A unique receiver keeps this test's remote path apart from data written by other tests.
        String receiver = unique("j7-");
        MContenutoSherato shared = new MContenutoSherato(app, travels(), posts());
        // The shared record ties the travel to key-lisbon for this receiver, and the copy path
        // below is that receiver's remote copy.
        shared.create(new EContenutoSherato(0, lisbon, 0, "key-lisbon", receiver, 1L, "me"));
        String copy = "users/" + receiver + "/received_travels/key-lisbon";
        FirebaseDatabase.getInstance().getReference(copy).child("name").setValue("Lisbon");
        TravelActivity screen = start(TravelActivity.class);

        swipeLeft(screen, 0, DialogInterface.BUTTON_POSITIVE); // discard
        // Discarding must leave all three rows in place.
        assertEquals(3, rows(screen).size());
        // On 5 March only Lisbon and Madrid are running, and discarding on this filtered list must
        // keep both.
        pickDate(screen.findViewById(R.id.BreatDateTV), 2024, 2, 5);
        swipeLeft(screen, 0, DialogInterface.BUTTON_POSITIVE); // discard
        assertEquals(Arrays.asList("Lisbon", "Madrid"), rows(screen));
        // One swipe helper however often the list was loaded; a right swipe puts the row back.
        assertEquals(1, list(screen, R.id.NoteRV).getItemDecorationCount());
        assertEquals(0f, dragRight(list(screen, R.id.NoteRV), 0), 0f);

        swipeLeft(screen, 0, DialogInterface.BUTTON_NEGATIVE); // confirm
        // Confirming deletes row 0 (Lisbon); the reloaded list shows Oslo again, so the date
        // filter no longer applies.
        assertEquals(Arrays.asList("Madrid", "Oslo"), rows(screen));
        assertNull(travels().getFromId(lisbon));
        // The post survives with id_travel set to 0, so it is detached rather than deleted.
        assertEquals(0, posts().getFromId(tram).getId_travel());
        assertTrue(shared.getItems().isEmpty());
        // Both the local shared record and the receiver's remote copy are removed.
        assertFalse(read(copy).exists());
    }

    @Test
    public void j8DetailsShowPostsAndStoreAttachmentAbsolutePathInAppFolder() throws Exception {
        int lisbon = travel("Lisbon", "02-05-2024", "09-05-2024", R.color.menu_1);
        int other = travel("Oslo", "01-07-2024", "10-07-2024", R.color.menu_2);
        post(lisbon, "Tram 28");
        post(lisbon, "Belem");
        post(other, "Fjord");
        // The travel id is passed in the ID_TRAVEL extra; only Lisbon's two posts show, in
        // creation order, and Oslo's post is left out.
        TravelDetailsActivity screen = start(TravelDetailsActivity.class,
                new Intent(app, TravelDetailsActivity.class).putExtra(TravelDetailsActivity.ID_TRAVEL, lisbon));
        assertEquals("Lisbon", text(screen, R.id.BreatTV));
        // The header joins the start and end dates as from / to, each in dd-MM-yyyy.
        assertEquals("02-05-2024 / 09-05-2024", text(screen, R.id.BreatDateTV));
        assertEquals(Arrays.asList("Tram 28", "Belem"), rows(screen));
        screen.filterNotes(null);
        // One swipe helper however often the list was loaded; a right swipe puts the row back.
        assertEquals(1, list(screen, R.id.NoteRV).getItemDecorationCount());
        assertEquals(0f, dragRight(list(screen, R.id.NoteRV), 0), 0f);

        assertEquals(Intent.ACTION_GET_CONTENT, pickFromGallery(screen, galleryFile("tram.jpg", "jpeg")).getAction());
        File copy = new File(appFolder(), "tram.jpg");
        assertEquals("file://" + copy.getAbsolutePath(), new MAttachment(app).getFromIdElement(lisbon, 0).get(0).getPath());
        assertEquals("jpeg", new String(Files.readAllBytes(copy.toPath())));
        // After the import the details screen goes on to the attachments screen.
        assertEquals(AttachmentsActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // A display name of ".." must not reach the folder above the app's one.
        Uri dots = Uri.parse("content://it.galvedex.test/files/..");
        shadowOf(app.getContentResolver()).registerInputStream(dots, new ByteArrayInputStream("x".getBytes()));
        assertEquals(Intent.ACTION_GET_CONTENT, pickFromGallery(screen, dots).getAction());
        String path = new MAttachment(app).getFromIdElement(lisbon, 0).get(1).getPath();
        // Whatever name the app gives this file, it must be a regular file placed directly in the
        // app folder.
        assertEquals(appFolder().getAbsolutePath(), new File(path).getParent());
        assertTrue(new File(path).isFile());
    }

    @Test
    public void j25TravelPdfIsAProFeatureThatWritesARealPdf() throws Exception {
        int lisbon = travel("Lisbon/Porto", "02-05-2024", "09-05-2024", R.color.menu_1);
        post(lisbon, "Tram 28");
        // The slash in the travel name can't be part of a file name, so the PDF is expected as
        // Lisbon-Porto.pdf, while its text keeps the slash and shows the name in capitals.
        File pdf = new File(appFolder(), "pdf/Lisbon-Porto.pdf");
        String text = pdfText(TravelActivity.class, pdf);
        assertTrue(text, text.contains("LISBON/PORTO") && text.contains("Tram 28"));
    }
}
