/*
 * Turns a places search response into a list of string maps, one per object in its results array.
 * parse reads the array, getPlaces walks it, and getPlace copies each place's fields under the
 * keys place_name, vicinity, lat, lng and reference.
 */
package it.galvedex.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe per il parsing del JSON per la visualizzazione dei luoghi più vicini
 */
public class JPlace {

    public List<HashMap<String, String>> parse(JSONObject jObject) {

        JSONArray jPlaces = new JSONArray();

        try {
            // If "results" is missing, jPlaces stays empty, so no places are returned.
            jPlaces = jObject.getJSONArray("results");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getPlaces(jPlaces);
    }

    private List<HashMap<String, String>> getPlaces(JSONArray jPlaces) {
        int placesCount = jPlaces.length();
        List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> place = null;

        for (int i = 0; i < placesCount; i++) {
            // An element that is not a JSON object is logged and skipped, so the list can be
            // shorter than the array.
            try {
                place = getPlace(jPlaces.getJSONObject(i));
                placesList.add(place);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return placesList;
    }

    private HashMap<String, String> getPlace(JSONObject jPlace) {

        HashMap<String, String> place = new HashMap<String, String>();
        // Name and vicinity default to -NA- when the key is absent or JSON null, since isNull
        // covers both cases.
        String placeName = "-NA-";
        String vicinity = "-NA-";
        String latitude = "";
        String longitude = "";
        String reference = "";

        try {
            if (!jPlace.isNull("name")) {
                placeName = jPlace.getString("name");
            }

            if (!jPlace.isNull("vicinity")) {
                vicinity = jPlace.getString("vicinity");
            }

            // getString turns a numeric coordinate into its text form, so a lat of 45.07 is stored
            // as the string "45.07".
            latitude = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lat");
            longitude = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lng");

            reference = jPlace.getString("reference");

            // Every put comes after all the reads, so if geometry, location or reference is
            // missing the exception skips them all and an empty map is returned and still added to
            // the list.
            place.put("place_name", placeName);
            place.put("vicinity", vicinity);
            place.put("lat", latitude);
            place.put("lng", longitude);
            place.put("reference", reference);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return place;
    }
}
