/*
 * Tests the travel map screen: the post markers and route, the posts, navigation and city popups,
 * the pro-only gates, the nearby-places filter and its popup across a rotation. ShadowGeo answers
 * geocoding from a fixed table, and AsyncTask work runs inline, so markers exist once the screen
 * has started. Places searches go to a local HTTP server on the places_url port. Map, markers and
 * camera are inspected through get(), by reflection on private fields, so the field names used
 * here must match the classes they read.
 */
package it.galvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
import it.galvedex.list.LPopupFilterMarkers;
import it.galvedex.model.MPost;
import it.galvedex.popup.PDynamicSelect;
import it.galvedex.popup.PFilterMarkers;
import it.galvedex.popup.PSelectCity;
import it.galvedex.popup.PSelectPostEmpty;
import it.galvedex.utils.Data;
import it.galvedex.utils.Preferences;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The travel map (J22), its post and city popups (J23), nearby places (J24).
 */
@Config(shadows = MapTest.ShadowGeo.class)
public class MapTest extends AppTestBase {

    /** The geocoder: the few places of these tests, nothing else. */
    @Implements(Geocoder.class)
    public static class ShadowGeo {
        /**
         * Name and "lat,lng" pairs: even indexes hold the names, odd indexes the coordinates.
         */
        static final String[] PLACES = {"Piazza del Colosseo, Rome", "41.8902,12.4922",
                "Piazza della Rotonda, Rome", "41.8986,12.4769", "Fontana di Trevi, Rome", "41.9009,12.4833",
                "Viale Vaticano, Rome", "41.9065,12.4536", "Piazza dei Cinquecento, Rome", "41.9010,12.5018",
                "Rome", "41.9028,12.4964", "Naples", "40.8518,14.2681"};

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Steps over the name entries two at a time. An exact, case-sensitive match returns
            // one Address; any other name gets an empty list, and max is not used.
            for (int i = 0; i < PLACES.length; i += 2) {
                if (PLACES[i].equals(name)) {
                    Address a = new Address(null);
                    a.setLatitude(Double.parseDouble(PLACES[i + 1].split(",")[0]));
                    a.setLongitude(Double.parseDouble(PLACES[i + 1].split(",")[1]));
                    return Collections.singletonList(a);
                }
            }
            return Collections.emptyList();
        }
    }

    @Before
    public void runTasksAtOnce() {
        // Work the screen runs through AsyncTask executes on the calling thread, so it has
        // finished before that call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A travel "Rome,Naples" with six posts in date order; the third has no place. */
    TravelDetailsMapActivity openMap(boolean pro) {
        // The pro mode is the "com.galvedex.delete_ads" preference set to 1, the same switch
        // pdfText sets in the base.
        if (pro) Preferences.setLongSharedPreferences(app, "com.galvedex.delete_ads", 1L);
        MPost mp = posts();
        // The cities field "Rome,Naples" gives the map its two city markers.
        int id = (int) travels().create(new ETravel(0, "Rome", 0, 0, "#ff00aa00", 0, 0, "", "", 0, "Rome,Naples"));
        // Triples of title, address and date. The 2020 posts are past and the 2099 ones future, so
        // Trevi is the next stop. "Notes" has no address.
        String[] posts = {"Colosseum", "Piazza del Colosseo", "01-05-2020", "Pantheon", "Piazza della Rotonda", "02-05-2020",
                "Notes", "", "03-05-2020", "Trevi", "Fontana di Trevi", "01-05-2099",
                "Vatican", "Viale Vaticano", "02-05-2099", "Termini", "Piazza dei Cinquecento", "03-05-2099"};
        for (int i = 0; i < posts.length; i += 3) {
            // A post gets the city "Rome" only when it has an address. Times are all 10:00 on the
            // given day.
            mp.create(new EPost(0, id, posts[i], "", posts[i + 1], null, "#ff3366cc",
                    Data.parseDateTime(posts[i + 2] + " 10:00", "dd-MM-yyyy HH:mm"), "", 0,
                    posts[i + 1].isEmpty() ? "" : "Rome", "", "", 0L));
        }
        return start(TravelDetailsMapActivity.class,
                new Intent(app, TravelDetailsMapActivity.class).putExtra(TravelDetailsMapActivity.ID_TRAVEL, id));
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            // Looks only at fields declared on the object's own class, not on its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test with an AssertionError instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    static String at(LatLng p) {
        // Formats with Double's own text, matching table strings such as "41.9009,12.4833".
        return p.latitude + "," + p.longitude;
    }

    static GoogleMap map(TravelDetailsMapActivity a) {
        return get(a, "mMap");
    }

    static int icon(Marker m) {
        // The marker's BitmapDescriptor resource id tells which kind of marker it is.
        return ((BitmapDescriptor) get(m, "icon")).getResourceId();
    }

    static int rowIcon(RecyclerView rv, int position) {
        TextView tv = row(rv, position, R.id.ItemNameTV);
        // Takes the row's left compound drawable and returns the drawable resource it was created
        // from.
        return shadowOf(tv.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void mapShowsPostsRouteAndPostWithoutPlace() {
        TravelDetailsMapActivity a = openMap(true);
        GoogleMap map = map(a);
        List<Marker> onMap = get(map, "markers");
        List<Marker> posts = get(a, "markersPosts");
        // Two city markers, five post markers; the post without a place keeps its index as null.
        assertEquals(7, onMap.size());
        // markersPosts keeps one slot per post. Index 2 (Notes) holds null, so the later indexes
        // still match post order.
        assertEquals(6, posts.size());
        assertEquals(null, posts.get(2));
        // Expected icons: start, past, none (index 2 is not checked), the next stop, middle and
        // end.
        int[] icons = {R.drawable.ico_mappa_inizio, R.drawable.ico_mappa_old, 0, R.drawable.ico_mappa_select,
                R.drawable.ico_mappa_mezzo, R.drawable.ico_mappa_fine};
        String route = "";
        // Skipping index 2, the route is built from the marker positions in post order.
        for (int i : new int[]{0, 1, 3, 4, 5}) {
            assertEquals("post " + i, icons[i], icon(posts.get(i)));
            route += at(posts.get(i).getPosition()) + " ";
        }
        // Trevi's marker sits at Fontana di Trevi's table coordinates.
        assertEquals("41.9009,12.4833", at(posts.get(3).getPosition()));
        List<Polyline> lines = get(map, "polylines");
        assertEquals(1, lines.size());
        String drawn = "";
        for (LatLng p : lines.get(0).getPoints()) drawn += at(p) + " ";
        // The polyline must join exactly the placed posts, in date order.
        assertEquals(route, drawn);
        // The camera is on the middle of the box around every marker (Naples to the Vatican).
        assertEquals((40.8518 + 41.9065) / 2, ((LatLng) get(map, "cameraTarget")).latitude, 1e-9);
        // Longitudes span 12.4536 to 14.2681, giving a centre of 13.36085.
        assertEquals((12.4536 + 14.2681) / 2, ((LatLng) get(map, "cameraTarget")).longitude, 1e-9);

        // The post without a place is reported.
        DialogFragment empty = popup(a);
        // The screen reported the unplaced post itself when it opened.
        assertTrue(empty instanceof PSelectPostEmpty);
        assertEquals(a.getString(R.string.empty_post_text),
                ((TextView) empty.getView().findViewById(R.id.InfoTV)).getText().toString());
        RecyclerView rv = empty.getView().findViewById(R.id.ItemsRV);
        assertEquals(1, rv.getAdapter().getItemCount());
        // The one row is labelled with its number in this list and the post's title.
        assertEquals("1 - Notes", texts(rv, R.id.ItemNameTV).get(0));
        empty.dismiss();

        // Picking the fourth post in the posts popup moves the camera to its marker.
        a.openPostsPopup(null);
        DialogFragment list = popup(a);
        // Row 3 of the posts popup is Trevi.
        row(list.getView().findViewById(R.id.ItemsRV), 3, R.id.ItemLL).performClick();
        idle();
        assertEquals("41.9009,12.4833", at((LatLng) get(map, "cameraTarget")));
        // Picking a post also closes the popup: its dialog is gone or hidden.
        assertTrue(list.getDialog() == null || !list.getDialog().isShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postAndCityPopupsArePro() {
        TravelDetailsMapActivity free = openMap(false);
        // Closes the no-place report that opens with the screen.
        popup(free).dismiss();
        free.openPostsPopup(null);
        free.openSelectPostsPopup(null);
        free.openCityesPopup(null);
        idle();
        int offers = 0;
        for (android.support.v4.app.Fragment f : free.getSupportFragmentManager().getFragments()) {
            // Each showing dialog fragment is checked, so the three offers must be three separate
            // popups.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog().isShowing()) {
                assertTrue(f instanceof PDynamicSelect);
                assertEquals(free.getString(R.string.title_pro_feature),
                        shadowOf((AlertDialog) ((DialogFragment) f).getDialog()).getTitle().toString());
                offers++;
            }
        }
        // Each of the three buttons showed the pro offer instead of its own popup.
        assertEquals(3, offers);

        Preferences.setLongSharedPreferences(app, "com.galvedex.delete_ads", 1L);
        // The same intent opens the same travel again, now with pro set.
        TravelDetailsMapActivity a = start(TravelDetailsMapActivity.class, free.getIntent());
        popup(a).dismiss();
        // The posts: start, past, past, the next stop, later, end.
        a.openPostsPopup(null);
        RecyclerView rv = popup(a).getView().findViewById(R.id.ItemsRV);
        // Notes, at index 2, gets the past icon in the list even though it has no marker.
        int[] icons = {R.drawable.ico_mappa_inizio, R.drawable.ico_mappa_old, R.drawable.ico_mappa_old,
                R.drawable.ico_mappa_select, R.drawable.ico_mappa_mezzo, R.drawable.ico_mappa_fine};
        for (int i = 0; i < icons.length; i++) assertEquals("row " + i, icons[i], rowIcon(rv, i));
        popup(a).dismiss();

        // Navigate from the first post to the tapped marker (the last post's).
        Marker end = ((List<Marker>) get(a, "markersPosts")).get(5);
        ((GoogleMap.OnMarkerClickListener) get(map(a), "onMarkerClickListener")).onMarkerClick(end);
        // A marker tap reveals the navigation button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.SelectPostBT).getVisibility());
        a.openSelectPostsPopup(null);
        rv = popup(a).getView().findViewById(R.id.ItemsRV);
        assertEquals(R.drawable.ico_mappa_posiz, rowIcon(rv, 0));
        assertEquals(R.drawable.ico_mappa_select, rowIcon(rv, 4));
        // Row 1 is the first post, the Colosseum. The directions go from its coordinates (saddr)
        // to the tapped marker's (daddr).
        row(rv, 1, R.id.ItemLL).performClick();
        assertEquals("http://maps.google.com/maps?saddr=41.8902,12.4922&daddr=" + at(end.getPosition()),
                nextStarted(a).getDataString());

        // The travel's cities; a tap navigates to one.
        a.openCityesPopup(null);
        DialogFragment cities = popup(a);
        assertTrue(cities instanceof PSelectCity);
        rv = cities.getView().findViewById(R.id.ItemsRV);
        assertEquals(2, rv.getAdapter().getItemCount());
        // City rows show their number from 1 and the city name.
        assertEquals("2 - Naples", texts(rv, R.id.ItemNameTV).get(1));
        row(rv, 1, R.id.ItemLL).performClick();
        // Navigation to a city uses its name, not coordinates.
        assertEquals("google.navigation:q=Naples", nextStarted(a).getDataString());

        // A travel that is no longer there: the cities button asks for the travel's cities.
        TravelDetailsMapActivity gone = start(TravelDetailsMapActivity.class,
                new Intent(app, TravelDetailsMapActivity.class).putExtra(TravelDetailsMapActivity.ID_TRAVEL, 999));
        // Id 999 is not in the fresh database, so this travel has no cities to list.
        gone.openCityesPopup(null);
        assertEquals(gone.getString(R.string.message_navigate_to_travel),
                shadowOf((AlertDialog) popup(gone).getDialog()).getMessage());
    }
    @Test
    public void reboundFilterRowKeepsTheTickedFilter() {
        TravelDetailsMapActivity a = openMap(false);
        popup(a).dismiss();
        a.openMapFiltersPopup(null);
        RecyclerView rv = popup(a).getView().findViewById(R.id.FilterRV);
        ((CheckBox) row(rv, 3, R.id.ItemNameTV)).setChecked(true);
        // Row 3's holder bound again to row 0 (as scrolling does) leaves filter 3 ticked.
        rv.getAdapter().bindViewHolder(rv.findViewHolderForAdapterPosition(3), 0);
        // The ticks are kept in the adapter's filter array, so rebinding row 3's holder to row 0
        // must leave filters[3] set.
        assertTrue(((LPopupFilterMarkers) rv.getAdapter()).getFilters()[3]);
    }

    /** Filter 3 (museums), radius index km, around the first post: the map popup's steps. */
    static void searchMuseums(TravelDetailsMapActivity a, int km) {
        // Filter 3 is ticked and FilterBT pressed; then the radius spinner is set to index km.
        a.openMapFiltersPopup(null);
        DialogFragment p = popup(a);
        ((CheckBox) row(p.getView().findViewById(R.id.FilterRV), 3, R.id.ItemNameTV)).setChecked(true);
        click(p, R.id.FilterBT);
        ((Spinner) p.getView().findViewById(R.id.KilometersSP)).setSelection(km);
        // Idling lets the spinner's selection listener run before the post is picked.
        idle();
        // Row 1 of the posts list is the first post. nearbyMuseumsAroundAPost checks this through
        // the camera on the Colosseum.
        row(p.getView().findViewById(R.id.PostsRV), 1, R.id.ItemLL).performClick();
        idle();
    }

    /** Titles of the places' markers on the map. */
    @SuppressWarnings("unchecked")
    static List<String> places(TravelDetailsMapActivity a) {
        List<String> titles = new ArrayList<String>();
        for (Marker m : (List<Marker>) get(map(a), "markers")) {
            // Only markers with the museum icon count, so city and post markers are left out.
            if (icon(m) == R.drawable.ico_place_museum) titles.add(m.getTitle());
        }
        return titles;
    }

    int placesPort() throws Exception {
        // The port is read from places_url, so the local server listens where the screen sends its
        // requests.
        return new URL(app.getString(R.string.places_url)).getPort();
    }

    @Test
    public void nearbyMuseumsAroundAPost() throws Exception {
        File json = storage.newFile("places.json");
        Files.write(json.toPath(), ("[{\"name\": \"Capitoline Museums\", \"vicinity\": \"Campidoglio\", \"lat\": 41.8930, \"lng\": 12.4828, \"types\": [\"museum\"]},"
                + "{\"name\": \"Galleria Borghese\", \"vicinity\": \"Borghese\", \"lat\": 41.9142, \"lng\": 12.4922, \"types\": [\"museum\"]},"
                + "{\"name\": \"Trattoria\", \"vicinity\": \"Via Cavour\", \"lat\": 41.8935, \"lng\": 12.4930, \"types\": [\"restaurant\"]}]").getBytes());
        // Serves the JSON file on that port. The finally stops it, so a failing assert does not
        // keep the port bound for later tests.
        HttpServer server = places.PlacesServer.start(json, placesPort());
        try {
            TravelDetailsMapActivity a = openMap(false);
            popup(a).dismiss();
            // 1 km around the Colosseum: the museum 840 m away, not the one 2.7 km away nor the trattoria.
            searchMuseums(a, 1);
            assertEquals(Collections.singletonList("Capitoline Museums"), places(a));
            // The camera stays on the Colosseum, the post the search was centred on.
            assertEquals("41.8902,12.4922", at((LatLng) get(map(a), "cameraTarget")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void filterPopupServesTheRotatedScreen() {
        ActivityController<TravelDetailsMapActivity> screen =
                Robolectric.buildActivity(TravelDetailsMapActivity.class, openMap(false).getIntent()).setup();
        idle();
        popup(screen.get()).dismiss();
        screen.get().openMapFiltersPopup(null);
        idle();
        // recreate() rebuilds the activity as a rotation would, and the fragment manager restores
        // the filter popup.
        screen.recreate();
        idle();
        DialogFragment p = null;
        // The restored popup is found by its type among the fragments rather than through popup().
        for (android.support.v4.app.Fragment f : screen.get().getSupportFragmentManager().getFragments())
            if (f instanceof PFilterMarkers) p = (DialogFragment) f;
        click(p, R.id.FilterBT);
        ((Spinner) p.getView().findViewById(R.id.KilometersSP)).setSelection(2);
        idle();
        // The restored popup must serve the new activity: its kilometer field takes index 2 from
        // the spinner.
        assertEquals(Integer.valueOf(2), get(screen.get(), "kilometer"));
    }

    @Test
    public void placesAnswerWithBadEntriesOrNone() throws Exception {
        // A one-element array, so the handler always reads the body the test has set last. The
        // first answer has an entry with no geometry, a bare 7 and one good entry.
        final String[] body = {"{\"results\": [{\"name\": \"No place\", \"reference\": \"r1\"}, 7, "
                + "{\"name\": \"Good\", \"vicinity\": \"v\", \"reference\": \"r2\", \"geometry\": {\"location\": {\"lat\": 41.89, \"lng\": 12.48}}}]}"};
        // Bound to loopback on the same port as places_url.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), placesPort()), 0);
        server.createContext("/", ex -> {
            byte[] b = body[0].getBytes();
            // For an empty body, -1 makes HttpServer send no response body at all.
            ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        TravelDetailsMapActivity a = openMap(false);
        popup(a).dismiss();
        try {
            searchMuseums(a, 4);
            // Only the entry with a location becomes a marker; the other two are skipped.
            assertEquals(Collections.singletonList("Good"), places(a));
            // An empty answer, then no server: the old places go and nothing comes.
            body[0] = "";
            searchMuseums(a, 4);
            assertEquals(Collections.emptyList(), places(a));
            // The empty answer clears the old markers and names the filter "Museums" in the
            // no-result toast.
            assertEquals(String.format(a.getString(R.string.error_no_resut_for), "Museums"), lastToast());
        } finally {
            server.stop(0);
        }
        // With the server stopped, the request cannot connect, and the map shows no places.
        searchMuseums(a, 4);
        assertEquals(Collections.emptyList(), places(a));
    }
}
