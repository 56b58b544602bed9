/*
 * Tests the screen that lists a post's attachments and the gallery it opens. Each test builds its
 * data with attachmentsOfPost. That writes two small pictures to the cache folder, records them
 * under one post and starts the screen. The tests then tap, long-press or rebind rows and check
 * popups, toasts, started intents, the attachments table and the files under the temporary storage
 * root. The upload tests sign in through user() and expect the uploaded copy under
 * contest_images/<uid>/ in the folder that setUpApp names in the firebase.storage.dir property.
 */
package it.galvedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import it.galvedex.entity.EAttachment;
import it.galvedex.model.MAttachment;
import it.galvedex.popup.PDynamicSelect;
import it.galvedex.popup.PopupPhotoPrivacy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The attachments of a saved post (J13) and the gallery they open (J14).
 */
public class AttachmentsTest extends AppTestBase {

    /**
     * Every fixture attachment is filed under this post id, and the screen is opened with the same
     * id. Later reads of the table filter on it too.
     */
    private static final int POST = 7;

    /** Two pictures of post 7, on disk and in the attachments table; the screen listing them. */
    private AttachmentsActivity attachmentsOfPost() throws Exception {
        MAttachment mAttachment = new MAttachment(app);
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(app.getCacheDir(), name);
            Files.write(file.toPath(), png());
            mAttachment.create(new EAttachment(0, 0, POST, "file://" + file.getPath(), 2));
        }
        // start() idles the main looper after setup, so the rows are loaded when this returns.
        return start(AttachmentsActivity.class, new Intent().putExtra(AttachmentsActivity.ID_POST, POST));
    }

    @Test
    public void deleteAndUploadToContest() throws Exception {
        AttachmentsActivity screen = attachmentsOfPost();
        RecyclerView rv = screen.findViewById(R.id.AttachmentsRV);
        // One row for each picture written by the fixture.
        assertEquals(2, rv.getAdapter().getItemCount());

        // Nobody signed in: the upload asks for the login first.
        row(rv, 0, R.id.PostIV).performClick();
        // setUpApp signs everyone out, so tapping the upload icon shows a PDynamicSelect choice
        // rather than the privacy popup.
        assertTrue(popup(screen) instanceof PDynamicSelect);
        // Dismissed so that the next popup() lookup under the tag "dialog" finds the privacy popup
        // and not this one.
        popup(screen).dismiss();
        // user() creates an account with a unique e-mail and leaves it signed in, so the second
        // tap reaches the upload.
        String uid = user("contest").getUid();
        row(rv, 0, R.id.PostIV).performClick();
        PopupPhotoPrivacy privacy = (PopupPhotoPrivacy) popup(screen);
        // Sends row 0's picture, a.png.
        click(privacy, R.id.SendBT);
        File uploaded = new File(storage.getRoot(), "contest_images/" + uid + "/a.png");
        // Compared against a fresh png(), the same call that produced the fixture's bytes.
        assertArrayEquals(png(), Files.readAllBytes(uploaded.toPath()));
        assertEquals(screen.getString(R.string.message_shared), lastToast());

        // Long-press shows the checks and the delete button; delete the ticked one.
        View deleteBT = screen.findViewById(R.id.DeleteAttachmentsBT);
        // A long-press on a row switches the list to selection mode, and the delete button shows.
        row(rv, 0, R.id.ItemLL).performLongClick();
        assertEquals(View.VISIBLE, deleteBT.getVisibility());
        ((CheckBox) row(rv, 1, R.id.DeleteCB)).setChecked(true);
        // Called directly with the button view, as its click handler would be.
        screen.deleteAttachments(deleteBT);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Both the adapter and the table must agree: one row is left, and it is the a.png entry.
        assertEquals(1, new MAttachment(app).getFromIdElement(0, POST).size());
        assertTrue(new MAttachment(app).getFromIdElement(0, POST).get(0).getPath().endsWith("/a.png"));
    }

    /**
     * Native graphics mode makes the logo drawn onto the bitmap produce real pixels that can be
     * sampled.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedPictureCarriesTheLogo() throws Exception {
        AttachmentsActivity screen = attachmentsOfPost();
        // After the fixture runs, a.png is overwritten with a 400x300 picture that is all black.
        // It is large enough for the logo's corner to be sampled apart from the background.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(app.getCacheDir(), "a.png"));
        row(list(screen, R.id.AttachmentsRV), 0, R.id.ShareIV).performClick();
        // The picture is drawn on a worker thread, which then sends the chooser.
        Intent chooser = null;
        // Polls up to 100 times, 50 ms apart (about 5 seconds). nextStarted stays null until the
        // worker thread has started the chooser.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            chooser = nextStarted(screen);
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent is wrapped inside the chooser. Its EXTRA_STREAM uri's path is opened as
        // a local file.
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        BufferedImage image = ImageIO.read(shared);
        assertEquals(400, image.getWidth());
        // The black picture, with the logo (100x100, 20 from the corner) in its bottom right.
        assertEquals(0, image.getRGB(100, 100) & 0xf0f0f0);
        // With a 100x100 logo placed 20 pixels in from the bottom-right of 400x300, the logo spans
        // x 280-380 and y 180-280. So (330,230) falls inside it.
        assertNotEquals(0, image.getRGB(330, 230) & 0xf0f0f0);
    }

    @Test
    public void reboundRowShowsItsOwnTickAndButtons() throws Exception {
        new MAttachment(app).create(new EAttachment(0, 0, POST, new File(app.getCacheDir(), "c.pdf").getPath(), 2));
        AttachmentsActivity screen = attachmentsOfPost();
        RecyclerView rv = list(screen, R.id.AttachmentsRV);
        // Selection mode is needed before any checkbox can be ticked.
        row(rv, 0, R.id.ItemLL).performLongClick();
        ((CheckBox) row(rv, 1, R.id.DeleteCB)).setChecked(true);
        // The ticked picture's row bound again to the document (as scrolling does): no tick, no upload.
        RecyclerView.ViewHolder ticked = rv.findViewHolderForAdapterPosition(1);
        // Position 1's holder is reused for position 0, as a scrolled-away row would be. The tick
        // and the upload button must follow the item, not the recycled view.
        rv.getAdapter().bindViewHolder(ticked, 0);
        assertFalse(((CheckBox) ticked.itemView.findViewById(R.id.DeleteCB)).isChecked());
        ticked.itemView.findViewById(R.id.PostIV).performClick();
        // No popup is found under "dialog", so the document row offered no upload.
        assertNull(popup(screen));
    }

    @Test
    public void tappedPictureOpensGalleryOnItsPage() throws Exception {
        AttachmentsActivity screen = attachmentsOfPost();
        // Tapping row 1 (b.png) should open the gallery on that picture.
        row(list(screen, R.id.AttachmentsRV), 1, R.id.ItemLL).performClick();
        Intent open = nextStarted(screen);
        assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
        // The gallery receives every picture's path, in list order, in the "immagini" string
        // array.
        String[] images = open.getStringArrayExtra("immagini");
        assertEquals(2, images.length);
        assertTrue(images[1].endsWith("/b.png"));

        // The same intent is replayed into a started GalleryActivity, so the pager's first page
        // comes from its extras.
        GalleryActivity gallery = start(GalleryActivity.class, open);
        ViewPager pager = gallery.findViewById(R.id.GalleryVP);
        assertEquals(2, pager.getAdapter().getCount());
        // Item 1 is the tapped picture's index.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void noAttachmentsOrMissingFileAreReported() throws Exception {
        AttachmentsActivity empty = start(AttachmentsActivity.class,
                new Intent().putExtra(AttachmentsActivity.ID_POST, POST));
        assertEquals(empty.getString(R.string.error_attachments_number), lastToast());
        // With no rows for the post, the screen reports the error and finishes itself rather than
        // showing an empty list.
        assertTrue(empty.isFinishing());

        AttachmentsActivity screen = attachmentsOfPost();
        // The file is deleted after its table row exists, so the row remains but its picture is
        // gone.
        assertTrue(new File(app.getCacheDir(), "a.png").delete());
        String uid = user("gone").getUid();
        row(list(screen, R.id.AttachmentsRV), 0, R.id.PostIV).performClick();
        click(popup(screen), R.id.SendBT);
        assertEquals(screen.getString(R.string.error_share_item), lastToast());
        // The failed send leaves nothing under this user's contest folder.
        assertFalse(new File(storage.getRoot(), "contest_images/" + uid + "/a.png").exists());
    }
}
