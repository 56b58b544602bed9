package it.galvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.galvedex.model.DatabaseHelper;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.utils.Preferences;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Shared set-up of the screen tests: a fresh database and storage folder for each test, nobody
 * signed in, and the permissions a user would grant; and the steps several tests take.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        // DatabaseHelper is a process-wide singleton: drop the previous test's one.
        Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider caches its roots statically, but Robolectric's external storage folder changes per test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        FirebaseAuth.getInstance().signOut();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, null);
    }

    /** The activity the screen opened last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A finger down on a view, as the header buttons' touch listeners wait for. */
    protected static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected MPost posts() {
        return new MPost(app, new MAttachment(app));
    }

    protected MTravel travels() {
        MAttachment mAttachment = new MAttachment(app);
        return new MTravel(app, new MPost(app, mAttachment), mAttachment);
    }

    /** A small picture's bytes. */
    protected static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A unique name per call: the stand-ins keep their accounts and data for the whole run. */
    protected static String unique(String name) {
        return name + System.nanoTime();
    }

    /** A new account with a unique e-mail, signed in. */
    protected static FirebaseUser user(String name) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(unique(name) + "@mail.example.com", "secret123");
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /** The remote database's data at the path, read as the app reads it. */
    protected static DataSnapshot read(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return result[0];
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The popup a screen shows under the tag "dialog". */
    protected static DialogFragment popup(FragmentActivity a) {
        idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    protected static void click(DialogFragment popup, int id) {
        popup.getView().findViewById(id).performClick();
        idle();
    }

    protected static void button(DialogFragment popup, int which) {
        ((AlertDialog) popup.getDialog()).getButton(which).performClick();
        idle();
    }

    /** The header's find button, then the text in the find popup. */
    protected static void search(FragmentActivity screen, String text) {
        touch(screen.findViewById(R.id.FilterBT));
        DialogFragment find = popup(screen);
        ((EditText) find.getView().findViewById(R.id.FindET)).setText(text);
        click(find, R.id.FindBT);
    }

    /** Touches a date field and sets the day in the picker it opens (month 0-based). */
    protected static void pickDate(View field, int year, int month, int day) {
        touch(field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The attachment popup's gallery button, answered with the picked uri; returns the request. */
    protected static Intent pickFromGallery(FragmentActivity screen, Uri uri) throws Exception {
        screen.getClass().getMethod("openPopupAttachment", View.class).invoke(screen, (View) null);
        click(popup(screen), R.id.GalleryBT);
        Intent request = nextStarted(screen);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        return request;
    }

    /**
     * The PDF button of the list's first row: unpaid, an offer and no file; paid, the file, shown
     * in a viewer. Returns the file's first page text.
     */
    protected String pdfText(Class<? extends FragmentActivity> screen, File pdf) throws Exception {
        FragmentActivity unpaid = start(screen);
        row(list(unpaid, R.id.NoteRV), 0, R.id.ItemPdfIV).performClick();
        assertNotNull(popup(unpaid));
        assertFalse(pdf.exists());
        Preferences.setLongSharedPreferences(app, "com.galvedex.delete_ads", 1);
        FragmentActivity paid = start(screen);
        row(list(paid, R.id.NoteRV), 0, R.id.ItemPdfIV).performClick();
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        assertEquals("%PDF", new String(bytes, 0, 4, "US-ASCII"));
        Intent view = nextStarted(paid);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        return new PdfTextExtractor(new PdfReader(bytes)).getTextFromPage(1);
    }

    /** A list laid out as on a tall screen, so that its rows exist. */
    protected static RecyclerView list(Activity a, int id) {
        return laidOut((RecyclerView) a.findViewById(id));
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        return rv;
    }

    /** The view with the id in the row at the position. */
    protected static <T extends View> T row(RecyclerView rv, int position, int id) {
        return laidOut(rv).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The texts of the view with the id, row by row. */
    protected static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            texts.add(((TextView) row(rv, i, id)).getText().toString());
        return texts;
    }

    /** A finger drags a row to the right across the list and lets go; returns that row's shift then. */
    protected static float dragRight(RecyclerView rv, int position) {
        View row = laidOut(rv).findViewHolderForAdapterPosition(position).itemView;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent e = MotionEvent.obtain(now, now + i * 10, action, 10 + i * 90, row.getTop() + 10, 0);
            rv.dispatchTouchEvent(e);
            e.recycle();
            rv.draw(new Canvas()); // the touch helper moves the row when the list draws
        }
        for (int i = 0; i < 5; i++) { // the row slides on, then the screen's callback answers
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            rv.draw(new Canvas());
        }
        return laidOut(rv).findViewHolderForAdapterPosition(position).itemView.getTranslationX();
    }

    /** A left swipe on a row, handed to the list's (last) ItemTouchHelper callback. */
    protected static void swipe(RecyclerView rv, int position) throws Exception {
        Object helper = rv.getItemDecorationAt(rv.getItemDecorationCount() - 1);
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ((ItemTouchHelper.Callback) f.get(helper))
                .onSwiped(laidOut(rv).findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        idle();
    }

}
