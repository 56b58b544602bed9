/*
 * Checks sharing travels and posts between two signed-in Firebase accounts, the lists of sent and
 * received items, and the pro lock. account writes a user profile under users/uid. Because the
 * sender is created last, it is the signed-in user when sharing. travelWithPost fills the local
 * store, and shareBoth drives the share icons of both lists. Results are read back from the
 * database paths under users/<receiver uid>, from files under storage's root and from the local
 * MContenutoSherato rows.
 */
package it.galvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import it.galvedex.entity.EAttachment;
import it.galvedex.entity.EContenutoSherato;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
import it.galvedex.entity.EUser;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MContenutoSherato;
import it.galvedex.utils.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * J20 sharing a travel and a post, J21 the lists of sent and received items, J29 the pro version
 * that billing never grants.
 */
public class ShareTest extends AppTestBase {

    /**
     * A fixed timestamp used as the travel's start and the post's date. The travel ends 86400000
     * ms, one day, later.
     */
    private static final long DAY = 1700000000000L;

    /** Creates an account with its profile under users/uid, signed in; returns {uid, e-mail}. */
    private static String[] account(String username) {
        // Every call signs in a new user. After two calls, the second account is the signed-in
        // sender.
        FirebaseUser user = user("u");
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid())
                .setValue(new EUser(username, user.getEmail(), "Italy"));
        // Lets the profile write finish before the caller goes on.
        idle();
        return new String[]{user.getUid(), user.getEmail()};
    }

    private String picture(String name) throws Exception {
        // Three bytes in the app's files dir are enough. The share only needs a file it can
        // upload, and the receiver copy keeps just its name.
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file.getAbsolutePath();
    }

    /** A travel with one attachment and one post that has one attachment; returns the travel id. */
    private int travelWithPost() throws Exception {
        MAttachment mAttachment = new MAttachment(app);
        int travel = (int) travels().create(new ETravel(0, "Lisbon", DAY,
                DAY + 86400000L, "#ff2196f3", 0, 0, null, null, 0, "Lisbon"));
        mAttachment.create(new EAttachment(0, travel, 0, picture("map.jpg"), 0));
        int post = (int) posts().create(new EPost(0, travel, "Tram 28", "Ride", "", "", "#ff4caf50", DAY,
                "", 0, "Lisbon", null, null, 0));
        // The post's attachment has travel id 0 and the post's id, while the travel's attachment
        // above uses the travel id and post 0.
        mAttachment.create(new EAttachment(0, 0, post, picture("tram.jpg"), 0));
        return travel;
    }

    private MContenutoSherato shares() {
        // Share rows are read through a model that is given the travel and post models.
        return new MContenutoSherato(app, travels(), posts());
    }

    /** Types the receiver into the open share dialog and sends. */
    private static void send(FragmentActivity activity, String username) {
        DialogFragment popup = popup(activity);
        ((EditText) popup.getView().findViewById(R.id.UserET)).setText(username);
        click(popup, R.id.SendBT);
    }

    /**
     * Fails the test unless the snapshot has exactly one child, and returns that child.
     */
    private static DataSnapshot only(DataSnapshot list) {
        ArrayList<DataSnapshot> items = new ArrayList<>();
        for (DataSnapshot item : list.getChildren()) items.add(item);
        assertEquals(1, items.size());
        return items.get(0);
    }

    /**
     * Counts the children at the path. A path that does not exist has none and gives 0.
     */
    private static int count(String path) {
        int n = 0;
        for (DataSnapshot item : read(path).getChildren()) n++;
        return n;
    }

    /** Shares the travel from the travel list and its post from the post list, both to receiver. */
    private void shareBoth(String receiver) {
        // Row 0 is the only travel in each list, so each share sends the single travel and the
        // single post.
        TravelActivity travels = start(TravelActivity.class);
        row(list(travels, R.id.NoteRV), 0, R.id.ItemShareIV).performClick();
        send(travels, receiver);
        PostActivity posts = start(PostActivity.class);
        row(list(posts, R.id.NoteRV), 0, R.id.ItemShareIV).performClick();
        send(posts, receiver);
    }

    @Test
    public void sharesTravelAndPostWithAttachments() throws Exception {
        String receiver = unique("rita");
        String receiverUid = account(receiver)[0];
        // This second account is signed in last, so it is the sender.
        account(unique("sam"));
        int travel = travelWithPost();
        shareBoth(receiver);

        DataSnapshot sentTravel = only(read("users/" + receiverUid + "/received_travels"));
        assertEquals("Lisbon", sentTravel.child("name").getValue());
        assertEquals(receiver, sentTravel.child("receiver_user").getValue());
        // The received travel nests its attachments and posts, including the post's own
        // attachments, and keeps only each file's name.
        assertEquals("map.jpg", sentTravel.child("eAttachments/0/path").getValue());
        assertEquals("Tram 28", sentTravel.child("ePostArrayList/0/title").getValue());
        assertEquals("tram.jpg", sentTravel.child("ePostArrayList/0/eAttachments/0/path").getValue());
        DataSnapshot sentPost = only(read("users/" + receiverUid + "/received_posts"));
        assertEquals("Tram 28", sentPost.child("title").getValue());
        // The post shared on its own arrives with travel id 0, with no link to the sender's
        // travel.
        assertEquals(0L, sentPost.child("id_travel").getValue());
        assertEquals("tram.jpg", sentPost.child("eAttachments/0/path").getValue());
        // Uploaded files go into a folder named after the receiver's uid.
        assertTrue(new File(storage.getRoot(), receiverUid + "/map.jpg").exists());
        assertTrue(new File(storage.getRoot(), receiverUid + "/tram.jpg").exists());

        ArrayList<EContenutoSherato> rows = shares().getItems();
        assertEquals(2, rows.size());
        // The local share rows follow the order of sending: the travel's row first, then the
        // post's. Each stores the key of the received copy.
        assertEquals(travel, rows.get(0).getId_travel());
        assertEquals(sentTravel.getKey(), rows.get(0).getUid_content());
        assertEquals(receiverUid, rows.get(0).getUid_user());
        assertEquals(receiver, rows.get(0).getShare_user());
        assertEquals(sentPost.getKey(), rows.get(1).getUid_content());
    }

    @Test
    public void sharingAgainFromTheSameListsAndRenamingSendOneCopyEach() throws Exception {
        String receiver = unique("rita");
        String receiverUid = account(receiver)[0];
        String senderUid = account(unique("sam"))[0];
        travelWithPost();
        TravelActivity travels = start(TravelActivity.class);
        PostActivity posts = start(PostActivity.class);
        // The same list screens share twice. After each round the receiver holds exactly i copies
        // of each kind, so a copy is sent once per send.
        for (int i = 1; i <= 2; i++) {
            row(list(travels, R.id.NoteRV), 0, R.id.ItemShareIV).performClick();
            send(travels, receiver);
            row(list(posts, R.id.NoteRV), 0, R.id.ItemShareIV).performClick();
            send(posts, receiver);
            // The sender's new username sends no further copy.
            FirebaseDatabase.getInstance().getReference("users/" + senderUid + "/username").setValue(unique("samuel"));
            idle();
            assertEquals(i, count("users/" + receiverUid + "/received_travels"));
            assertEquals(i, count("users/" + receiverUid + "/received_posts"));
        }
        // Every copy, including the second one, keeps its attachment name.
        for (DataSnapshot sent : read("users/" + receiverUid + "/received_travels").getChildren())
            assertEquals("map.jpg", sent.child("eAttachments/0/path").getValue());
        for (DataSnapshot sent : read("users/" + receiverUid + "/received_posts").getChildren())
            assertEquals("tram.jpg", sent.child("eAttachments/0/path").getValue());
    }

    @Test
    public void closingTheDialogOrLeavingWhileSendingStillSendsThePost() throws Exception {
        String receiver = unique("rita");
        String receiverUid = account(receiver)[0];
        account(unique("sam"));
        travelWithPost();
        ActivityController<PostActivity> screen = Robolectric.buildActivity(PostActivity.class).setup();
        for (int i = 1; i <= 2; i++) {
            row(list(screen.get(), R.id.NoteRV), 0, R.id.ItemShareIV).performClick();
            DialogFragment popup = popup(screen.get());
            ((EditText) popup.getView().findViewById(R.id.UserET)).setText(receiver);
            // Sends, then closes before idle() lets the share finish. Round 1 cancels the dialog
            // and round 2 stops the screen, yet each round adds one received post.
            popup.getView().findViewById(R.id.SendBT).performClick();
            // First a touch outside the dialog, then the home button, before the share is done.
            if (i == 1) popup.getDialog().cancel();
            else screen.pause().stop();
            idle();
            assertEquals(i, count("users/" + receiverUid + "/received_posts"));
        }
    }

    @Test
    public void shareNeedsSignInAndAKnownReceiver() throws Exception {
        travelWithPost();
        // Without a signed-in user, the screen of sent and received items finishes right away.
        assertTrue(start(ShareActivity.class).isFinishing());
        TravelActivity travels = start(TravelActivity.class);
        View share = row(list(travels, R.id.NoteRV), 0, R.id.ItemShareIV);
        share.performClick();
        // Sharing while signed out asks the user to log in.
        assertEquals(travels.getString(R.string.message_login),
                shadowOf((AlertDialog) popup(travels).getDialog()).getMessage());
        button(popup(travels), DialogInterface.BUTTON_POSITIVE);

        String receiver = unique("rita");
        account(receiver);
        account(unique("sam"));
        share.performClick();
        // An empty name gives error_username, and an unknown username gives error_share_item_1.
        send(travels, "");
        assertEquals(travels.getString(R.string.error_username), lastToast());
        send(travels, unique("nobody"));
        assertEquals(travels.getString(R.string.error_share_item_1), lastToast());

        // The pictures are gone from the phone: the upload fails, the share ends with a message.
        new File(app.getFilesDir(), "map.jpg").delete();
        new File(app.getFilesDir(), "tram.jpg").delete();
        send(travels, receiver);
        assertEquals(travels.getString(R.string.error_share_item), lastToast());
        // After the failure, the share dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An unknown receiver is still reported as unknown, not as a failed upload.
        send(travels, unique("nobody"));
        assertEquals(travels.getString(R.string.error_share_item_1), lastToast());
        PostActivity posts = start(PostActivity.class);
        row(list(posts, R.id.NoteRV), 0, R.id.ItemShareIV).performClick();
        send(posts, receiver);
        // Sharing the post fails in the same way, because its picture is missing too.
        assertEquals(travels.getString(R.string.error_share_item), lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void listsSentAndReceivedAndDeletingSentRemovesReceiverCopy() throws Exception {
        String receiver = unique("rita");
        String[] rita = account(receiver);
        String sender = unique("sam");
        String[] sam = account(sender);
        travelWithPost();
        shareBoth(receiver);

        // Switches to the receiver's account to open the list of received items.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(rita[1], "secret123");
        ShareActivity inbox = start(ShareActivity.class);
        inbox.setReceivedList(null);
        idle();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.adView).getVisibility());
        // Child 1 of the flipper is the received list that setReceivedList chose.
        assertEquals(1, ((ViewFlipper) inbox.findViewById(R.id.ContentVF)).getDisplayedChild());
        RecyclerView received = list(inbox, R.id.ReceivedShareRV);
        assertEquals(Arrays.asList("Lisbon", "Tram 28"), texts(received, R.id.ItemNameTV));
        // Each received row shows the sender's username followed by " - ".
        assertTrue(texts(received, R.id.ItemUserTV).get(0).startsWith(sender + " - "));
        // Loaded twice (at the start and by the tab): one swipe helper; a right swipe puts the row back.
        assertEquals(1, received.getItemDecorationCount());
        assertEquals(0f, dragRight(received, 1), 0f);
        assertEquals(Arrays.asList("Lisbon", "Tram 28"), texts(received, R.id.ItemNameTV));

        FirebaseAuth.getInstance().signInWithEmailAndPassword(sam[1], "secret123");
        ShareActivity outbox = start(ShareActivity.class);
        outbox.setSharedList(null);
        idle();
        // Laid out in the phone-sized window, the sent list's rows are on screen.
        RecyclerView shown = outbox.findViewById(R.id.ShareRV);
        // Checks the sent list in the real window layout: it has laid out rows with height that
        // are on screen.
        assertTrue(shown.getChildCount() > 0);
        View firstSent = shown.getChildAt(0);
        assertTrue(firstSent.getHeight() > 0);
        assertTrue(firstSent.getGlobalVisibleRect(new Rect()));
        RecyclerView sent = list(outbox, R.id.ShareRV);
        assertEquals(2, sent.getAdapter().getItemCount());
        assertEquals("Lisbon", texts(sent, R.id.ItemNameTV).get(0));
        // Each sent row begins with the receiver's username.
        assertTrue(texts(sent, R.id.ItemUserTV).get(0).startsWith(receiver));

        assertEquals(0f, dragRight(sent, 1), 0f);
        assertEquals(2, sent.getAdapter().getItemCount());
        // Swiping away the sent travel deletes the receiver's received_travels but leaves
        // received_posts, and it also removes one local share row.
        swipe(sent, 0);
        assertFalse(read("users/" + rita[0] + "/received_travels").exists());
        assertTrue(read("users/" + rita[0] + "/received_posts").exists());
        assertEquals(1, sent.getAdapter().getItemCount());
        assertEquals(1, shares().getItems().size());
    }

    @Test
    public void buyingProStaysUnpaidAndPdfStaysLocked() throws Exception {
        travelWithPost();
        TravelActivity travels = start(TravelActivity.class);
        row(list(travels, R.id.NoteRV), 0, R.id.ItemPdfIV).performClick();
        assertEquals(travels.getString(R.string.message_pro_feature),
                shadowOf((AlertDialog) popup(travels).getDialog()).getMessage());
        // Here the negative button is "buy now". Billing never completes, so the preference below
        // stays 0.
        button(popup(travels), DialogInterface.BUTTON_NEGATIVE); // "buy now"
        assertEquals(0L, Preferences.getLongSharedPreferences(travels, "com.galvedex.delete_ads", 0));

        travels = start(TravelActivity.class);
        row(list(travels, R.id.NoteRV), 0, R.id.ItemPdfIV).performClick();
        assertEquals(travels.getString(R.string.message_pro_feature),
                shadowOf((AlertDialog) popup(travels).getDialog()).getMessage());
        // The second tap shows the pro message again and starts no activity, so no PDF is made.
        assertNull(nextStarted(travels));
    }
}
