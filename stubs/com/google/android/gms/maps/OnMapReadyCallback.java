// Stand-in for the Google Maps Android API (not served): a map that keeps its markers, polylines,
// camera and listeners in memory and draws nothing.
// This file: com.google.android.gms.maps.OnMapReadyCallback.
package com.google.android.gms.maps;

/**
 * Told when the map of a SupportMapFragment can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
