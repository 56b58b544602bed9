package it.galvedex.utils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * The route of a travel on its map: a line through its posts' markers.
 */
public class PathGoogleMap {

    private GoogleMap map;
    private ArrayList<Marker> markers;

    /**
     * @param markers the posts' markers in post order; null for a post without a place
     */
    public PathGoogleMap(GoogleMap map, ArrayList<Marker> markers) {
        this.map = map;
        this.markers = markers;
    }

    /**
     * Draws one line through the markers in order, skipping the null ones. Fewer than two
     * markers draw nothing.
     */
    public void drawRoutes() {
        PolylineOptions line = new PolylineOptions();
        int points = 0;
        for (Marker marker : markers) {
            if (marker != null) {
                line.add(marker.getPosition());
                points++;
            }
        }
        if (points > 1) {
            map.addPolyline(line);
        }
    }
}
