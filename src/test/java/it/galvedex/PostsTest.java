/*
 * Drives the post screens end to end and checks what each one stores. Posts are created either
 * through CreatePostActivity or directly with the post helper. The results are then read back
 * through the posts() model, MAttachment and the texts of the shown views. Reminder ticks are kept
 * as a comma-wrapped list of positions such as ",2,4,". Each test builds its own data, so results
 * do not depend on the order the tests run in.
 */
package it.galvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import it.galvedex.entity.EAttachment;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
import it.galvedex.model.MAttachment;
import it.galvedex.utils.Data;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Posts: create (J9), change reminders (J10), the list and its filters (J11), details (J12), PDF (J25).
 */
public class PostsTest extends AppTestBase {

    /** A picked content Uri from the gallery whose bytes are a picture. */
    Uri picture(String name) throws Exception {
        Uri uri = Uri.parse("content://media/external/images/" + name);
        // Registers the PNG bytes from png() under this Uri in the shadow content resolver, so the
        // activity can read a real picture from a gallery pick.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
        return uri;
    }

    /** Ticks reminders in PNotifications (each click flips one) and confirms. */
    static void tickReminders(CreatePostActivity create, int... positions) {
        // Opens the reminder popup on the given screen. Each position is clicked with the same
        // value as position and id, and ConfirmBT writes the ticks back into the post being
        // edited.
        create.openNotificationsPopup(null);
        DialogFragment p = popup(create);
        ListView lv = p.getView().findViewById(R.id.NotificationsLV);
        for (int i : positions) lv.performItemClick(null, i, i);
        click(p, R.id.ConfirmBT);
    }

    /**
     * Inserts a post directly through the model with id 0, so create assigns the id. It has a
     * fixed note "note of <title>", address, colour and city Rome, and the date is parsed with the
     * same pattern the screens use. The returned id is cast to int wherever an Intent extra or
     * attachment needs it.
     */
    long post(int idTravel, String title, String when, String notifications) {
        return posts().create(new EPost(0, idTravel, title, "note of " + title, "Via Roma 1", null,
                "#ff3366cc", Data.parseDateTime(when, "dd-MM-yyyy HH:mm"), notifications, 0, "Rome",
                "", "", 0L));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createPostWithRemindersAndAttachments() throws Exception {
        // Lisbon is the only travel, so spinner position 1 below is the entry that links the post
        // to idTravel, as asserted after saving.
        long idTravel = travels().create(new ETravel(0, "Lisbon", 0, 0, "#ff00aa00", 0, 0, "", "", 0, "Lisbon"));
        CreatePostActivity create = start(CreatePostActivity.class);
        type(create, R.id.PostNameET, "Tram 28");
        type(create, R.id.PostNoteET, "front seats");
        type(create, R.id.PostDateET, "05-03-2024");
        type(create, R.id.PostHourET, "14:30");
        type(create, R.id.PostAddressET, "Largo Martim Moniz");
        type(create, R.id.PostCityET, "Lisbon");
        ((Spinner) create.findViewById(R.id.PostTravelSP)).setSelection(1);

        tickReminders(create, 2, 4);
        // Positions 2 and 4 show as "1 hour before" and "1 day before". They are listed in
        // position order and joined by newlines.
        assertEquals("1 hour before\n1 day before", text(create, R.id.PostNotificationTV));

        // Camera: the camera app writes a 1200x900 picture into EXTRA_OUTPUT, then answers RESULT_OK.
        create.openPopupAttachment(null);
        click(popup(create), R.id.CameraBT);
        Intent camera = nextStarted(create);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file behind the provider's "external_files" root (decoding it needs java.io opened).
        File shot = new File(Environment.getExternalStorageDirectory(),
                output.getPath().substring("/external_files/".length()));
        // The file name comes from the Uri path after the "/external_files/" prefix, so the
        // picture lands exactly where the activity expects the camera output.
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        // Stored shrunk to fit 800x800.
        BufferedImage stored = ImageIO.read(shot);
        // Fitting 1200x900 into 800x800 uses the scale 800/1200 = 2/3, which gives 800 by 600 with
        // the aspect ratio kept.
        assertEquals(800, stored.getWidth());
        assertEquals(600, stored.getHeight());
        // Gallery: a picked content Uri.
        pickFromGallery(create, picture("beach.png"));

        // Drop the camera picture in the attachments screen (creation mode).
        create.openAttachments(null);
        Intent toList = nextStarted(create);
        // The attachments screen gets the Intent the create screen sent, so it lists the two
        // attachments that are still unsaved: the camera shot first, then beach.png.
        AttachmentsActivity list = start(AttachmentsActivity.class, toList);
        RecyclerView rv = list.findViewById(R.id.AttachmentsRV);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The long press comes before ticking DeleteCB on row 0, the camera picture, so
        // deleteAttachments removes only that one.
        row(rv, 0, R.id.ItemLL).performLongClick();
        ((CheckBox) row(rv, 0, R.id.DeleteCB)).setChecked(true);
        list.deleteAttachments(null);
        // The list answers with result code 3, and the same code is fed back to the create screen
        // so it drops the deleted attachment before saving.
        assertEquals(3, shadowOf(list).getResultCode());
        shadowOf(create).receiveResult(toList, 3, null);

        create.saveTravel(null);
        assertTrue(create.isFinishing());
        EPost p = posts().getItems().get(0);
        assertEquals("Tram 28", p.getTitle());
        assertEquals("front seats", p.getNote());
        assertEquals("Largo Martim Moniz", p.getAddress());
        assertEquals("Lisbon", p.getCity());
        assertEquals(idTravel, p.getId_travel());
        long at = Data.parseDateTime("05-03-2024 14:30", "dd-MM-yyyy HH:mm");
        assertEquals(at, p.getDate_time());
        // Ticks are stored comma-wrapped, so position 2 is ",2," and a single reminder can be
        // matched inside the string.
        assertEquals(",2,4,", p.getNotifications_at());
        // The reminder times are 3600000 ms (one hour) and 86400000 ms (one day) before the post,
        // and each one finds exactly this post.
        assertEquals(1, posts().getNotificationPost(at - 3600000L).size());
        assertEquals(1, posts().getNotificationPost(at - 86400000L).size());
        // 1800000 ms is thirty minutes before, and no reminder was ticked for that, so nothing is
        // found.
        assertEquals(0, posts().getNotificationPost(at - 1800000L).size());
        // Only beach.png survives, because the camera picture was deleted in the attachments
        // screen before saving.
        ArrayList<EAttachment> attachments = new MAttachment(app).getFromIdElement(0, p.getId());
        assertEquals(1, attachments.size());
        assertTrue(attachments.get(0).getPath(), attachments.get(0).getPath().endsWith("/beach.png"));
    }

    @Test
    public void changeRemindersThroughModify() {
        // The post starts with positions 0 and 2, "At the time" and "1 hour before".
        long id = post(0, "Ferry", "07-03-2024 10:15", ",0,2,");
        ActivityController<PostDetailsActivity> shown = Robolectric.buildActivity(PostDetailsActivity.class,
                new Intent().putExtra(PostDetailsActivity.ID_POST, (int) id)).setup();
        PostDetailsActivity details = shown.get();
        assertEquals("At the time\n1 hour before", text(details, R.id.RemindMeTV));
        details.openModify(null);
        CreatePostActivity edit = start(CreatePostActivity.class, nextStarted(details));
        // Each click flips one tick. Clicking 0 removes "At the time" and clicking 3 adds "3 hours
        // before", so ",0,2," becomes ",2,3,".
        tickReminders(edit, 0, 3);
        edit.saveTravel(null);

        EPost p = posts().getFromId(id);
        assertEquals(",2,3,", p.getNotifications_at());
        // Editing only the reminders must leave the stored date and time unchanged.
        assertEquals(Data.parseDateTime("07-03-2024 10:15", "dd-MM-yyyy HH:mm"), p.getDate_time());
        // Back on the details, the removed reminder is gone.
        shown.pause().resume();
        // The details text is rebuilt on resume from the stored post, which is why pausing and
        // resuming shows the new reminder list.
        assertEquals("1 hour before\n3 hours before", text(details, R.id.RemindMeTV));
    }

    @Test
    public void listFiltersAndDeletesPosts() throws Exception {
        post(0, "Breakfast", "05-03-2024 09:00", "");
        long dinner = post(0, "Dinner", "05-03-2024 18:00", "");
        post(0, "Museum", "06-03-2024 12:00", "");
        // An attachment tied to Dinner is added so that deleting the post can be shown to remove
        // its attachments as well.
        new MAttachment(app).create(new EAttachment(0, 0, (int) dinner, "file:///x/d.png", 2));
        PostActivity list = start(PostActivity.class);
        RecyclerView rv = list.findViewById(R.id.NoteRV);
        // "gg-mm-aaaa" is the placeholder the date field shows while no date filter is set.
        assertEquals("gg-mm-aaaa", text(list, R.id.BreatDateTV));
        assertEquals(Arrays.asList("Breakfast", "Dinner", "Museum"), texts(rv, R.id.ItemNameTV));

        // The month is zero-based, so 2 picks March, and the list keeps only the posts dated
        // 05-03-2024.
        pickDate(list.findViewById(R.id.BreatDateTV), 2024, 2, 5);
        assertEquals("05-03-2024", text(list, R.id.BreatDateTV));
        assertEquals(Arrays.asList("Breakfast", "Dinner"), texts(rv, R.id.ItemNameTV));

        // The search text is lowercase while the title is "Dinner", so the match ignores case. It
        // also narrows the list on top of the date filter.
        search(list, "dinner");
        assertEquals(Arrays.asList("Dinner"), texts(rv, R.id.ItemNameTV));

        // filterNotes reverses the shown order of the remaining rows, so they now run from the
        // latest to the earliest.
        list.filterNotes(null);
        assertEquals(Arrays.asList("Dinner", "Breakfast"), texts(rv, R.id.ItemNameTV));
        // Reset clears both the date and the search, and all three posts come back.
        list.resetFilter(null);
        assertEquals("gg-mm-aaaa", text(list, R.id.BreatDateTV));
        assertEquals(3, rv.getAdapter().getItemCount());
        // One swipe helper however often the list was loaded; a right swipe puts the row back.
        assertEquals(1, rv.getItemDecorationCount());
        // Dragging right leaves the row's translation at 0, so the row is not swiped.
        assertEquals(0f, dragRight(rv, 0), 0f);

        // Swipe Dinner away: discarding keeps it, confirming (the first button) deletes it.
        swipe(rv, 1);
        // Discarding the dialog keeps the post: all three rows still exist in the store.
        button(popup(list), AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, posts().getItems().size());
        swipe(rv, 1);
        button(popup(list), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Breakfast", "Museum"), texts(rv, R.id.ItemNameTV));
        assertNull(posts().getFromId(dinner));
        // Deleting the post also deletes the attachment rows tied to its id.
        assertEquals(0, new MAttachment(app).getFromIdElement(0, (int) dinner).size());
    }

    @Test
    public void detailsShowPostTakePictureAndDelete() throws Exception {
        // A post that is not there: navigating does nothing.
        PostDetailsActivity missing = start(PostDetailsActivity.class, new Intent().putExtra(PostDetailsActivity.ID_POST, 999));
        // With no post for id 999, touching FilterBT opens no popup.
        touch(missing.findViewById(R.id.FilterBT));
        assertNull(popup(missing));

        long id = post(0, "Colosseum tour", "05-03-2024 09:00", "");
        PostDetailsActivity details = start(PostDetailsActivity.class,
                new Intent().putExtra(PostDetailsActivity.ID_POST, (int) id));
        assertEquals("Colosseum tour", text(details, R.id.BreatTV));
        assertEquals("note of Colosseum tour", text(details, R.id.NoteTV));
        assertEquals("Via Roma 1", text(details, R.id.AddressTV));
        assertEquals("Rome", text(details, R.id.CityTV));
        // Date and hour are shown together, separated by " / ".
        assertEquals("05-03-2024 / 09:00", text(details, R.id.BreatDateTV));

        pickFromGallery(details, picture("arena.png"));
        ArrayList<EAttachment> stored = new MAttachment(app).getFromIdElement(0, (int) id);
        assertEquals(1, stored.size());
        assertTrue(new File(stored.get(0).getPath().substring(7)).isFile());
        // Once the pick is stored, the details screen opens the attachments screen.
        assertEquals(AttachmentsActivity.class.getName(), nextStarted(details).getComponent().getClassName());

        details.openPopupDelete(null);
        // In this dialog the negative button deletes. The screen closes, and the post and its
        // attachments are gone.
        button(popup(details), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(details.isFinishing());
        assertNull(posts().getFromId(id));
        assertEquals(0, new MAttachment(app).getFromIdElement(0, (int) id).size());
    }

    @Test
    public void deleteQuestionKeepsItsTextWhenRecreated() throws Exception {
        long id = post(0, "Tram 28", "05-03-2024 14:30", "");
        ActivityController<PostDetailsActivity> details = Robolectric.buildActivity(PostDetailsActivity.class,
                new Intent().putExtra(PostDetailsActivity.ID_POST, (int) id)).setup();
        details.get().openPopupDelete(null);
        idle();
        // Meanwhile another screen asks its own question; then the details screen is recreated.
        PostActivity list = start(PostActivity.class);
        // Tapping a list row's PDF icon opens that screen's own dialog, so two question dialogs
        // exist at the moment the details screen is recreated.
        row(list(list, R.id.NoteRV), 0, R.id.ItemPdfIV).performClick();
        idle();
        details.recreate();
        // After recreation, the dialog on the details screen still shows the delete message, not
        // the message from the other screen.
        assertEquals(app.getString(R.string.message_delete_post),
                shadowOf((AlertDialog) popup(details.get()).getDialog()).getMessage());
    }

    @Test
    public void pdfOfAPostIsAProFeature() throws Exception {
        // A "/" in the title does not lead into a folder that isn't there.
        post(0, "Tram 28/E", "05-03-2024 14:30", "");
        // The "/" in the title turns into "-" in the file name, so the PDF sits directly in the
        // pdf folder under the app name.
        File pdf = new File(Environment.getExternalStorageDirectory(),
                app.getString(R.string.app_name) + "/pdf/Tram 28-E.pdf");
        String text = pdfText(PostActivity.class, pdf);
        // The PDF text holds the title in upper case, and the "/" is kept there.
        assertTrue(text, text.contains("TRAM 28/E"));
    }

    @Test
    public void travelListAndCreateForTheTravel() {
        int rome = (int) travels().create(new ETravel(0, "Rome", 0, 0, "#ff00aa00", 0, 0, "", "", 0, "Rome"));
        post(rome, "Forum", "05-03-2024 09:00", "");
        post(0, "Dentist", "06-03-2024 09:00", "");
        // The ID_TRAVEL extra limits the list to that travel's posts, so Dentist, which has travel
        // 0, is left out.
        PostActivity ofTravel = start(PostActivity.class, new Intent().putExtra(PostActivity.ID_TRAVEL, rome));
        assertEquals(Arrays.asList("Forum"), texts(list(ofTravel, R.id.NoteRV), R.id.ItemNameTV));

        // The header's create button: the new post goes into the list's travel.
        touch(ofTravel.findViewById(R.id.Filter2BT));
        CreatePostActivity create = start(CreatePostActivity.class, nextStarted(ofTravel));
        // The create screen started from this list preselects the list's travel in the spinner.
        assertEquals("Rome", ((Spinner) create.findViewById(R.id.PostTravelSP)).getSelectedItem());
        type(create, R.id.PostDateET, "08-03-2024");
        // A save without a title shows the error_create toast, sets an error on the name field and
        // keeps the screen open.
        create.saveTravel(null);
        assertEquals(create.getString(R.string.error_create), lastToast());
        assertNotNull(((EditText) create.findViewById(R.id.PostNameET)).getError());
        assertFalse(create.isFinishing());
        type(create, R.id.PostNameET, "Pantheon");
        type(create, R.id.PostHourET, "11:00");
        create.saveTravel(null);
        // The second save succeeds, so Rome now holds Forum and Pantheon.
        assertEquals(2, posts().getFromDate(rome, 0, 0, 0).size());
    }
}
