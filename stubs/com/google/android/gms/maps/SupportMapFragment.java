// Stand-in for the Google Maps Android API (not served): a map that keeps its markers, polylines,
// camera and listeners in memory and draws nothing.
// This file: com.google.android.gms.maps.SupportMapFragment: a support Fragment (usable from a layout's
// <fragment android:name=...>) whose view is an empty View and whose map is handed out by getMapAsync.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment holding a map.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * Hands the fragment's map to the callback, on the main thread, after the caller's current
     * work on that thread (the activity's onCreate) has finished, as the real map does once loaded.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
