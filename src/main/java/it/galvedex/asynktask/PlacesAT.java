/*
 * Downloads the body of a URL on a background thread and hands the text to a ParserTask started on
 * the UI thread. That ParserTask gets the drawable name and marker id passed to the constructor.
 * doInBackground uses only the first URL argument. downloadUrl joins the response lines into one
 * string.
 */
package it.galvedex.asynktask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import it.galvedex.utils.ParserTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Task per il caricamento dei luoghi più vicini
 */
public class PlacesAT extends AsyncTask<String, Integer, String> {

    private String data = null;

    private int drawableMarker;
    private String drawableName;
    private Context ctx;

    public PlacesAT(Context ctx, String drawable_name, int drawable_marker) {
        this.ctx = ctx;
        drawableName = drawable_name;
        drawableMarker = drawable_marker;
    }

    @Override
    protected String doInBackground(String... url) {
        try {
            // If downloadUrl throws, which can only come from closing the stream in its finally
            // block, the exception is logged and the field keeps its prior value, null on a first
            // run.
            data = downloadUrl(url[0]);
        } catch (Exception e) {
            Log.d("Background Task", e.toString());
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; the result may be an empty string or null and is forwarded
        // unchanged.
        ParserTask parserTask = new ParserTask(ctx, drawableName, drawableMarker);
        parserTask.execute(result);
    }

    /**
     * Metodo per il download del contenuto dell'url
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // readLine strips line terminators, so lines are joined with no separator; a JSON body
            // still parses.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();

        } catch (Exception e) {
            // Connection or read failures are logged and the method returns the empty string set
            // above.
            Log.d("Exception download url", e.toString());
        } finally {
            if (iStream != null) iStream.close();
            if (urlConnection != null) urlConnection.disconnect();
        }
        return data;
    }
}
