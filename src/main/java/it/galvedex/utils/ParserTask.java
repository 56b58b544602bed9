package it.galvedex.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.galvedex.TravelDetailsMapActivity;
import it.galvedex.json.JPlace;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parses a nearby-places answer (JPlace) and hands the places, as markers with the filter's
 * icon, to the map screen.
 */
public class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

    private Context ctx;
    private String drawableName;
    private int drawableMarker;

    /**
     * @param drawableName   name of the filter, shown when it finds nothing
     * @param drawableMarker drawable of the filter's markers
     */
    public ParserTask(Context ctx, String drawableName, int drawableMarker) {
        this.ctx = ctx;
        this.drawableName = drawableName;
        this.drawableMarker = drawableMarker;
    }

    /**
     * The places of the downloaded JSON; none when the download is missing or not readable.
     */
    @Override
    protected List<HashMap<String, String>> doInBackground(String... jsonData) {
        try {
            return new JPlace().parse(new JSONObject(jsonData[0]));
        } catch (Exception e) {
            Log.d("ParserTask", e.toString());
            return new ArrayList<HashMap<String, String>>();
        }
    }

    /**
     * Builds a marker for each place with a position and hands them to the map screen.
     */
    @Override
    protected void onPostExecute(List<HashMap<String, String>> places) {
        ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
        for (HashMap<String, String> place : places) {
            String lat = place.get("lat");
            String lng = place.get("lng");
            if (lat == null || lng == null || lat.equals("") || lng.equals("")) {
                continue;
            }
            markers.add(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)))
                    .title(place.get("place_name"))
                    .snippet(place.get("vicinity"))
                    .icon(BitmapDescriptorFactory.fromResource(drawableMarker)));
        }
        ((TravelDetailsMapActivity) ctx).updateFiltersMap(markers, drawableName);
    }
}
