/*
 * Shows one travel on a map. The travel and its posts are loaded from the local models at
 * creation. Once the map is ready, a short task places city and post markers, zooms to them,
 * reports posts that could not be placed and draws the route between post markers. A marker tap
 * sets a selected marker, which the navigation popup uses as destination, starting from the
 * current position or from another post. A filter popup searches nearby places of chosen kinds
 * around a post or the current position and shows them as removable markers. Several popups depend
 * on a pro flag, read from shared preferences at start and set once an in-app purchase has been
 * consumed.
 */
package it.galvedex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.asynktask.PlacesAT;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;
import it.galvedex.popup.PDynamicSelect;
import it.galvedex.popup.PFilterMarkers;
import it.galvedex.popup.PSelecetPost;
import it.galvedex.popup.PSelecetPostStart;
import it.galvedex.popup.PSelectCity;
import it.galvedex.popup.PSelectPostEmpty;
import it.galvedex.util.IabHelper;
import it.galvedex.util.IabResult;
import it.galvedex.util.Inventory;
import it.galvedex.util.Purchase;
import it.galvedex.utils.Data;
import it.galvedex.utils.GoogleMaps;
import it.galvedex.utils.PathGoogleMap;
import it.galvedex.utils.Preferences;

import java.util.ArrayList;

public class TravelDetailsMapActivity extends FragmentActivity implements
        OnMapReadyCallback, LocationListener {

    /**
     * Key of the int extra that carries the travel id; getExtra reads it.
     */
    public static String ID_TRAVEL = "ID_TRAVEL";
    public static String POST_COLOR = "POST_COLOR";

    private ReverseDrawerLayout reverseDrawerLayout;
    private static final String TAG = "TAG LOG";

    /**
     * Stays 0 when the intent has no extras, and is then passed as is to the travel and post
     * queries.
     */
    private int id_travel;

    private MAttachment mAttachment;
    private MTravel mTravel;
    private MPost mPost;
    private PlacesAT placesAT;
    private PSelecetPost pSelectPost;
    private PSelecetPostStart pSelecetPostStart;
    private PFilterMarkers pFilterMarkers;

    private ETravel eTravel;
    /**
     * Posts of the travel as loaded by getTravel. Their index is the id used by the post,
     * navigation and filter popups, and markersPosts gets one entry per post in this order.
     */
    private ArrayList<EPost> items;
    /**
     * Rebuilt by findEmptyPost: posts with address and city whose marker entry is null.
     */
    private ArrayList<EPost> itemsUnknows = new ArrayList<EPost>();
    /**
     * Rebuilt by findEmptyPost: posts lacking an address or a city.
     */
    private ArrayList<EPost> itemsEmpty = new ArrayList<EPost>();
    /**
     * One entry per post in items order, null where no marker was placed. selectMarker,
     * findEmptyPost and the route drawing rely on this alignment.
     */
    private ArrayList<Marker> markersPosts = new ArrayList<Marker>();
    private ArrayList<Marker> markersCities = new ArrayList<Marker>();
    /**
     * Place markers from the last filter search; filterMarkers removes them from the map before
     * starting a new search.
     */
    private ArrayList<Marker> filterMarkers = new ArrayList<Marker>();
    /**
     * Set by a marker tap and cleared by a map tap; navigateToPost uses its position as
     * destination.
     */
    private Marker selectedMarker;
    /**
     * Last known position, from the GPS cache in getLastLocation or from onLocationChanged. Null
     * until one of them delivers a fix. Index -1 in navigateToPost and filterMarkers means start
     * from here.
     */
    private LatLng actualPosition;

    /**
     * One flag per filters_marker entry, all false at start; index j also picks filtersValues[j]
     * and icon j in filterMarkers.
     */
    private boolean[] itemsFilter;
    private String[] filters, filtersValues;

    private ImageButton selectPostBT;

    /**
     * Index into the kilometers_values array, not a distance: 0 picks the first radius.
     * openMapFiltersPopup resets it and updateKilometres sets it.
     */
    private Integer kilometer = 0;

    private GoogleMap mMap;


    /**
     * MENU
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_details_map);

        // Order matters: getExtra supplies id_travel, setElements builds the models that getTravel
        // queries, and setMenu reads the name and color of the travel that getTravel loads. Map
        // markers are added later, from onMapReady.
        getExtra();
        setElements();
        startInAppPurchase();
        // Only reads the stored flag; billing setup itself never changes pro_version.
        getProVersion();
        getTravel();
        setMenu();
    }

    @Override
    public void onBackPressed() {

        // The first back press opens the end drawer; only when it is already open does back fall
        // through to the default behaviour.
        if (!reverseDrawerLayout.isDrawerOpen(Gravity.END)) {
            reverseDrawerLayout.openDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * EVENTI
     */

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {

            // Reached when the billing helper did not take the result; purchases are allowed again
            // before the default handling runs.
            can_buy = true;
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHelper != null) mHelper.dispose();

        mHelper = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.setIndoorEnabled(false);

        // Marker taps select a marker and show the post button; taps on empty map clear that
        // selection.
        mMap.setOnMarkerClickListener(markerListener);
        mMap.setOnMapClickListener(mapListener);

        // Marker setup runs in the task's onPostExecute, after the map exists and behind a
        // progress dialog.
        new LongOperation().execute();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Replaces the stored position on every update; the other LocationListener callbacks do
        // nothing.
        actualPosition = new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_LOCATION: {

                // getLastLocation is retried only when both fine and coarse location are granted;
                // any other answer leaves actualPosition as it was.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    getLastLocation();
                }

                return;
            }
        }

    }

    /**
     * INIT
     */

    private void setElements() {

        reverseDrawerLayout = (ReverseDrawerLayout) findViewById(R.id.reverse_drawer_layout);
        selectPostBT = (ImageButton) findViewById(R.id.SelectPostBT);
        mAttachment = new MAttachment(TravelDetailsMapActivity.this);
        mPost = new MPost(TravelDetailsMapActivity.this, mAttachment);
        mTravel = new MTravel(TravelDetailsMapActivity.this, mPost, mAttachment);

        // The flag array is sized from the same resource as filters, so its indices line up with
        // filters and filtersValues.
        itemsFilter = new boolean[getResources().getStringArray(R.array.filters_marker).length];
        filters = getResources().getStringArray(R.array.filters_marker);
        filtersValues = getResources().getStringArray(R.array.filters_marker_values);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Starts onMapReady once the map fragment is ready, which in turn starts marker placement.
        mapFragment.getMapAsync(this);
    }

    /**
     * PRO VERSION
     */

    // The helper object
    private IabHelper mHelper;
    /**
     * Unlocks the gated popups; set by getProVersion from the stored preference or after a
     * consumed purchase.
     */
    private boolean pro_version;
    /**
     * Guards openBuyProVersion against a second purchase flow. That method clears it, and each
     * billing listener and onActivityResult set it back.
     */
    private boolean can_buy = true;

    private void startInAppPurchase() {

        String key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, key);
        // A failed setup is only logged; later calls still go through the same mHelper.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {

                    Log.d(TAG, "In-app Billing failed:" + result);

                } else {

                    Log.d(TAG, "In-app Billing is set up OK");

                }
            }
        });
    }

    /**
     * First step after the purchase screen: on success for the SKU used in this class it starts an
     * inventory query so the purchase can be consumed.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            can_buy = true;

            if (result.isFailure()) {
                return;
            }

            if (purchase.getSku().equals("com.galvedex.delete_ads")) {
                consumeItem();
            }

        }
    };

    public void consumeItem() {
        // Consuming goes through an inventory query because consumeAsync takes the Purchase object
        // read from the inventory.
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            can_buy = true;

            // A failed query ends the chain without consuming or granting pro.
            if (!result.isFailure()) {
                mHelper.consumeAsync(inventory.getPurchase("com.galvedex.delete_ads"), mConsumeFinishedListener);
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    can_buy = true;

                    // Only a successful consume stores 1 and unlocks pro for this session;
                    // getProVersion treats any non-zero stored value as pro on later starts.
                    if (result.isSuccess()) {

                        Preferences.setLongSharedPreferences(TravelDetailsMapActivity.this, "com.galvedex.delete_ads", 1L);
                        pro_version = true;
                    }
                }
            };

    private void setMenu() {

        // Falls back to an empty title and a null color when no travel was found for id_travel.
        new PBread(findViewById(android.R.id.content), this, this, eTravel != null ? eTravel.getName() : "", true, null, null, null, null, null,
                null, null, eTravel != null ? eTravel.getColor() : null, R.drawable.app_sfondo_02, null);

        new PMenu(findViewById(android.R.id.content), this, this, getLayoutInflater(), 0);

    }

    /**
     * SETTER E GETTER
     */

    private void getExtra() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            id_travel = bundle.getInt(ID_TRAVEL);
        }
    }

    private void getProVersion() {

        if (Preferences.getLongSharedPreferences(this, "com.galvedex.delete_ads", 0L) != 0L) {
            pro_version = true;
        }

    }

    private void getTravel() {

        eTravel = mTravel.getFromId(id_travel);
        items = mPost.getFromDate(id_travel, 0L, 0L, 1);

    }

    public void addCitiesMarkers() {

        // aggiunta marker delle citta

        if (eTravel != null && eTravel.getCity() != null) {

            // The travel's city field holds a comma-separated list; each piece is used both as
            // marker title and as the address to place.
            String[] citysString = eTravel.getCity().split(",");

            for (String city : citysString) {

                // A failure for one city shows a toast and the loop goes on, so markersCities
                // holds only the cities that were placed.
                try {
                    markersCities.add(GoogleMaps.addMarker(this, city, city, R.drawable.ico_mappa_citta, mMap));

                } catch (Exception e) {
                    Toast.makeText(this, R.string.error_during_loading, Toast.LENGTH_SHORT).show();
                }

            }

        }

    }

    /**
     * POSIZIONE GOOGLE
     */

    private static final int MY_PERMISSIONS_LOCATION = 1;

    private void getLastLocation() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Permission is requested only when both fine and coarse are missing; with either one
        // granted the lookup goes ahead. The answer comes back in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_LOCATION);

            return;
        }


        /*
         * CONTROLLO TRAMITE GPS
         */

        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        // Only the GPS provider's cached fix is read; with none, actualPosition keeps its previous
        // value.
        if (location != null) {
            actualPosition = new LatLng(location.getLatitude(), location.getLongitude());
        }

    }



    /**
     * MARKER
     */

    public void addMarkers() {

        // aggiunta dei marker nella mappa

        long now = Data.getTimestamp();

        if (items != null && items.size() > 0) {

            int i = 0;
            boolean select_marker = false;

            for (EPost post : items) {

                // Only posts with both a non-empty address and a non-empty city get a marker.
                if (post.getAddress() != null && !post.getAddress().equals("") && post.getCity() != null && !post.getCity().equals("")) {

                    int drawabeIcon = R.drawable.ico_mappa_old;

                    // Icon rule by position and time: index 0 gets start, the last index gets end,
                    // past posts get old, the first future post among the rest gets select, and
                    // later future posts get middle. With four posts and now between the dates of
                    // posts 1 and 2, the icons are 0 start, 1 old, 2 select, 3 end.
                    if (i == 0) {
                        drawabeIcon = R.drawable.ico_mappa_inizio;
                    } else if (i == (items.size() - 1)) {
                        drawabeIcon = R.drawable.ico_mappa_fine;
                    } else if (now >= post.getDate_time()) {
                        drawabeIcon = R.drawable.ico_mappa_old;
                    } else if (select_marker == false) {
                        // primo post non ancora passato
                        select_marker = true;
                        drawabeIcon = R.drawable.ico_mappa_select;
                    } else {
                        drawabeIcon = R.drawable.ico_mappa_mezzo;
                    }


                    markersPosts.add(GoogleMaps.addMarker(this, post.getTitle(), post.getAddress() + ", " + post.getCity(), drawabeIcon, mMap));

                } else {
                    // a post with no place keeps its index in markersPosts as null
                    markersPosts.add(null);
                }

                // i counts every post, placed or not, so the start and end icons follow items
                // indices even when those posts have no marker.
                i++;
            }

        }

    }

    private void checkTotalItems() {

        boolean rota = false;
        boolean trovato = false;

        if (eTravel != null && eTravel.getCity() != null) {

            String[] splitTravelString = eTravel.getCity().split(",");

            if (splitTravelString != null && splitTravelString.length > 1) {
                // More than one comma-separated city counts as map content even when no post is
                // placed.
                rota = true;
            }
        }

        if (items != null && items.size() > 0) {

            for (EPost post : items) {

                if (post.getAddress() != null && !post.getAddress().equals("") && post.getCity() != null && !post.getCity().equals("")) {
                    trovato = true;
                }
            }

        }

        // The toast appears only when there is neither more than one travel city nor any post with
        // address and city. One city and no located post, for example, shows it.
        if (!rota && !trovato) {
            Toast.makeText(this, R.string.error_no_items, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * ZOOM AL CENTRO DEL TRAGITTO
     */

    public void setMarkerPosition() {

        // Zoom runs only when the travel has posts; the combined list holds the post entries,
        // nulls included, followed by the city markers.
        if (items != null && items.size() > 0) {

            ArrayList<Marker> temp = new ArrayList<Marker>();

            temp.addAll(markersPosts);
            temp.addAll(markersCities);

            GoogleMaps.setZoom(this, mMap, temp);
        }

    }

    /**
     * POPUP POST
     */

    public void openSelectPostsPopup(View v) {

        if (pro_version) {

            FragmentManager fm = getSupportFragmentManager();
            pSelecetPostStart = PSelecetPostStart.newInstance(this, this, items);

            pSelecetPostStart.show(fm, "dialog");

        } else {
            openPopupProVersion();
        }

    }

    public void openPostsPopup(View v) {

        if (pro_version) {

            FragmentManager fm = getSupportFragmentManager();
            pSelectPost = PSelecetPost.newInstance(this, this, items);

            pSelectPost.show(fm, "dialog");

        } else {
            openPopupProVersion();
        }

    }

    public void findEmptyPost() {

        // Both lists are replaced on each call.
        itemsUnknows = new ArrayList<EPost>();
        itemsEmpty = new ArrayList<EPost>();

        boolean trovato_unknow = false;
        boolean trovato_empty = false;
        int i = 0;

        for (EPost post : items) {

            // i advances in step with markersPosts, so each post is checked against its own marker
            // entry.
            if (markersPosts.size() > i) {

                if (markersPosts.get(i) == null) {

                    // A null entry for a post that has address and city means its place was not
                    // put on the map; without them, the post simply has no place.
                    if (post.getAddress() != null && !post.getAddress().equals("") && post.getCity() != null && !post.getCity().equals("")) {
                        itemsUnknows.add(post);
                        trovato_unknow = true;
                    } else {
                        itemsEmpty.add(post);
                        trovato_empty = true;
                    }

                }

                i++;

            }

        }

        // At most one popup opens, and unknown places take precedence over empty posts.
        if (trovato_unknow) {
            openPostsPopupEmpty(itemsUnknows, R.string.unknow_post_text);
        } else if (trovato_empty) {
            openPostsPopupEmpty(itemsEmpty, R.string.empty_post_text);
        }

    }

    public void openPostsPopupEmpty(ArrayList<EPost> items, int string_info) {

        FragmentManager fm = getSupportFragmentManager();
        PSelectPostEmpty dialogFragment = PSelectPostEmpty.newInstance(this, this, items, string_info);
        dialogFragment.show(fm, "dialog");
    }

    public void navigateToPost(int id) {

        pSelecetPostStart.dismiss();

        LatLng partenza = null;
        LatLng arrivo = null;

        // id -1 means start from the current position; otherwise the start is the geocoded address
        // of items[id].
        if (id == -1) {
            partenza = actualPosition;
        } else {
            partenza = GoogleMaps.getLocationFromAddress(this, items.get(id).getAddress() + ", " + items.get(id).getCity());
        }

        arrivo = selectedMarker.getPosition();

        // A missing start (no current fix, or an address that did not geocode) or a missing
        // destination shows a toast instead.
        if (partenza != null && arrivo != null) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + partenza.latitude + "," + partenza.longitude + "&daddr=" + arrivo.latitude + "," + arrivo.longitude));
            // The view intent is addressed to the Maps app's activity class explicitly.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.error_invalid_address, Toast.LENGTH_SHORT).show();
        }

    }

    public void selectMarker(int id) {

        pSelectPost.dismiss();

        // The camera moves only if index id has a placed marker; for a post without one, the popup
        // just closes.
        if (markersPosts.size() > id && markersPosts.get(id) != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(markersPosts.get(id).getPosition()));
        }

    }

    /**
     * POPUP CITTA
     */

    public void openCityesPopup(View v) {

        // With travel cities, the pro flag decides between the city list and the purchase prompt.
        // Without cities, an informational dialog opens for every user.
        if (eTravel != null && eTravel.getCity() != null && !eTravel.getCity().equals("")) {
            if (pro_version) {
                openPopupSelectCity();
            } else {
                openPopupProVersion();
            }
        } else {
            openPopupCityMaps();
        }

    }

    public void openPopupSelectCity() {

        FragmentManager fm = getSupportFragmentManager();
        // Cities are offered in the same comma-split form used for the city markers.
        PSelectCity dialogFragment = PSelectCity.newInstance(this, this, eTravel.getCity().split(","));
        dialogFragment.show(fm, "dialog");

    }

    private void openPopupCityMaps() {

        FragmentManager fm = getSupportFragmentManager();
        PDynamicSelect.newInstance(this, R.string.title_navigate_to, getString(R.string.message_navigate_to_travel), R.string.message_ok, 0, null, null)
                .show(fm, "dialog");

    }

    /**
     * POPUP FILTRI
     */

    public void openMapFiltersPopup(View v) {

        FragmentManager fm = getSupportFragmentManager();
        // Each opening restarts the radius at the first kilometers_values entry until
        // updateKilometres sets another index.
        kilometer = 0;
        // itemsFilter is passed as the same array that filterMarkers later reads.
        pFilterMarkers = PFilterMarkers.newInstance(this, this, items, filters, itemsFilter);
        pFilterMarkers.show(fm, "dialog");
    }

    /**
     * POPUP PRO VERSION
     */

    public void openPopupProVersion() {
        FragmentManager fm = getSupportFragmentManager();
        // The positive button runs buyProVersionListener, which starts the purchase flow.
        PDynamicSelect.newInstance(this, R.string.title_pro_feature, getString(R.string.message_pro_feature), R.string.buy_now, R.string.cancel, buyProVersionListener, null)
                .show(fm, "dialog");
    }

    /**
     * LISTENER
     */

    private GoogleMap.OnMarkerClickListener markerListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {

            selectedMarker = marker;

            selectPostBT.setVisibility(View.VISIBLE);

            // Returning false keeps the map's default marker-tap behaviour of centring the camera
            // and opening the info window.
            return false;
        }
    };

    private GoogleMap.OnMapClickListener mapListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {

            selectedMarker = null;
            selectPostBT.setVisibility(View.GONE);

        }
    };

    private DialogInterface.OnClickListener buyProVersionListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            openBuyProVersion();

        }
    };

    public void updateKilometres(int kilometer) {
        this.kilometer = kilometer;
    }

    public void filterMarkers(int id_marker) {

        // Markers from the previous search are removed from the map and the list is replaced, so
        // results never pile up across searches.
        for (Marker m : filterMarkers) {
            m.remove();
        }

        filterMarkers = new ArrayList<Marker>();

        LatLng location = null;

        if (id_marker == -1) {
            location = actualPosition;
        } else {
            location = GoogleMaps.getLocationFromAddress(this, items.get(id_marker).getAddress() + ", " + items.get(id_marker).getCity());
        }

        if (location != null) {

            TypedArray iconsArray = this.getResources().obtainTypedArray(R.array.filters_markers_icons);
            String[] strings = getResources().getStringArray(R.array.filters_marker);
            int[] kilometer_values = getResources().getIntArray(R.array.kilometers_values);

            int j = 0;

            // One PlacesAT per checked filter, each with its own label, icon and query, all
            // sharing the chosen radius and centre. With flags {false, true, false}, only index 1
            // starts a search.
            for (boolean filter : itemsFilter) {

                if (filter) {
                    placesAT = new PlacesAT(this, strings[j], iconsArray.getResourceId(j, -1));
                    placesAT.execute(GoogleMaps.getPlacesString(this, filtersValues[j], kilometer_values[kilometer], location.latitude, location.longitude));
                }

                j++;
            }
            // The typed array is recycled once all icon ids have been read.
            iconsArray.recycle();

            // The map centres on the location right away; place markers arrive later through
            // updateFiltersMap.
            GoogleMaps.setMapCenter(this, location, mMap);
        } else {
            Toast.makeText(this, R.string.error_coordinate, Toast.LENGTH_SHORT).show();
        }
    }

    public void updateFiltersMap(ArrayList<MarkerOptions> markersPlaces, String search_query) {


        // The filter popup is dismissed on every result delivered here.
        pFilterMarkers.dismiss();

        // New markers go into filterMarkers so the next search can remove them; an empty result
        // shows a toast naming the query.
        if (markersPlaces.size() > 0) {

            for (MarkerOptions markerOption : markersPlaces) {
                filterMarkers.add(mMap.addMarker(markerOption));
            }

        } else {
            Toast.makeText(TravelDetailsMapActivity.this, String.format(getString(R.string.error_no_resut_for), search_query), Toast.LENGTH_SHORT).show();
        }

    }

    public void openBuyProVersion() {

        // The result comes back through onActivityResult to mHelper, which hands it on to
        // mPurchaseFinishedListener.
        if (can_buy) {

            can_buy = false;
            mHelper.launchPurchaseFlow(this, "com.galvedex.delete_ads", 10001,
                    mPurchaseFinishedListener, "mypurchasetoken");
        }

    }

    // al termine del caricamento aggiunge i markers dei post e delle citta
    private class LongOperation extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;

        @Override
        protected String doInBackground(String... params) {

            // No background work: the task only frames the main-thread setup with a progress
            // dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();

            // Cities and posts are placed first because the empty-item check, the zoom and the
            // route all read the marker lists. getLastLocation may open the permission request.
            addCitiesMarkers();
            addMarkers();
            checkTotalItems();
            setMarkerPosition();

            findEmptyPost();

            getLastLocation();
            // The route is drawn from markersPosts in post order.
            new PathGoogleMap(mMap, markersPosts).drawRoutes();

        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(TravelDetailsMapActivity.this);
            dialog.setMessage("Loading");
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
