package it.galvedex.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.galvedex.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Map helpers: geocoding, markers, camera and the nearby-places request.
 */
public class GoogleMaps {

    /**
     * Zoom level for a single point (about a city).
     */
    private static final float ZOOM_POINT = 13f;

    /**
     * Space in pixels kept between the markers and the map's edges.
     */
    private static final int BOUNDS_PADDING = 100;

    /**
     * Position of the address, or null when the geocoder finds nothing or fails.
     */
    public static LatLng getLocationFromAddress(Context ctx, String address) {
        Geocoder geocoder = new Geocoder(ctx);
        try {
            List<Address> addresses = geocoder.getFromLocationName(address, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Adds a marker at the address (title, the address as snippet, the drawable as icon).
     * Returns null, adding nothing, when the address is not found.
     */
    public static Marker addMarker(Context ctx, String title, String address, int iconRes, GoogleMap map) {
        LatLng position = getLocationFromAddress(ctx, address);
        if (position == null) {
            return null;
        }
        return map.addMarker(new MarkerOptions()
                .position(position)
                .title(title)
                .snippet(address)
                .icon(BitmapDescriptorFactory.fromResource(iconRes)));
    }

    /**
     * Moves the camera onto the markers: the box around them, or the one marker's position.
     * Null entries are skipped; with no marker the camera stays where it is.
     */
    public static void setZoom(Context ctx, GoogleMap map, ArrayList<Marker> markers) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng last = null;
        int found = 0;
        for (Marker marker : markers) {
            if (marker != null) {
                builder.include(marker.getPosition());
                last = marker.getPosition();
                found++;
            }
        }
        if (found == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(last, ZOOM_POINT));
        } else if (found > 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), BOUNDS_PADDING));
        }
    }

    /**
     * Centres the map on the point.
     */
    public static void setMapCenter(Context ctx, LatLng latLng, GoogleMap map) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_POINT));
    }

    /**
     * URL of the nearby search for places of the type within radius metres of the point; the
     * base URL and the key are the settings places_url and places_key.
     */
    public static String getPlacesString(Context ctx, String type, int radius, double latitude, double longitude) {
        return ctx.getString(R.string.places_url)
                + "?location=" + latitude + "," + longitude
                + "&radius=" + radius
                + "&type=" + type
                + "&key=" + ctx.getString(R.string.places_key);
    }
}
