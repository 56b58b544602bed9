// Stand-in for the Google Maps Android API (not served): a map that keeps its markers, polylines,
// camera and listeners in memory and draws nothing.
// This file: com.google.android.gms.maps.CameraUpdate: where moveCamera puts the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: the new target and, when given, the new zoom level.
 */
public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
