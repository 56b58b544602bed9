// Stand-in for the Google Maps Android API (not served): a map that keeps its markers, polylines,
// camera and listeners in memory and draws nothing.
// This file: com.google.android.gms.maps.model.BitmapDescriptor: a marker icon, kept as its drawable id.
package com.google.android.gms.maps.model;

/**
 * A marker icon: the drawable resource it comes from.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The drawable resource id of the icon.
     */
    public int getResourceId() {
        return resourceId;
    }
}
