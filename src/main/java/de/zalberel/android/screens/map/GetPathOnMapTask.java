/*
 * Fetches a driving route between two coordinates from the Google Maps Directions web service and
 * turns it into a list of map points. onStartLoading builds the request URL from the two stored
 * coordinates. loadInBackground then fetches that URL, takes the first route's overview polyline
 * from the JSON reply and passes it to decodePoly. The class is abstract, so it is used only
 * through a subclass.
 */
package de.zalberel.android.screens.map;

import com.google.android.gms.maps.model.LatLng;

import de.zalberel.android.core.DataLoadTask;
import de.zalberel.android.util.IOUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GetPathOnMapTask extends DataLoadTask<List<LatLng>> {
    private final LatLng mSrcLatLng;
    private final LatLng mDestLatLng;
    private String mUrlString;

    public GetPathOnMapTask(LatLng srcLatLng,
                            LatLng destLatLng) {
        mSrcLatLng = srcLatLng;
        mDestLatLng = destLatLng;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // The URL is built here, not in the constructor, and loadInBackground reads it, so that
        // method depends on this one having run first. alternatives=true can return several
        // routes, but only the first is used.
        mUrlString = "http://maps.googleapis.com/maps/api/directions/json?" +
                "origin=" + Double.toString(mSrcLatLng.latitude) + "," +
                Double.toString(mSrcLatLng.longitude) + "&" +
                "destination=" + Double.toString(mDestLatLng.latitude) + "," +
                Double.toString(mDestLatLng.longitude) +
                "&sensor=false&mode=driving" +
                "&alternatives=true";
    }

    @Override
    protected List<LatLng> loadInBackground() throws Exception {
        // new String(byte[]) decodes the response with the platform default charset.
        byte[] result = IOUtil.doGetRequest(mUrlString);

        JSONObject jRoot = new JSONObject(new String(result));

        JSONArray jRoutes = jRoot.optJSONArray("routes");
        if ((jRoutes != null) && (jRoutes.length() > 0)) {

            JSONObject jRoute = jRoutes.getJSONObject(0);
            JSONObject jPolyline = jRoute.optJSONObject("overview_polyline");
            if (jPolyline != null) {
                String polyline = jPolyline.optString("points", "");

                return decodePoly(polyline);
            }
        }

        // Returns null when the reply has no routes or the first route has no overview_polyline. A
        // missing points field gives an empty string instead, and so an empty list.
        return null;
    }

    /**
     * Decodes an encoded polyline string into a list of points.
     */
    private List<LatLng> decodePoly(String encoded) {

        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        // Each pass reads one latitude value, then one longitude value. A string that ends in the
        // middle of a value makes charAt throw StringIndexOutOfBoundsException.
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 gives 5 data bits plus the continuation bit 0x20. The
                // chunks fill result from the least significant bits upward.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit marks a negative value. For example, 'A' gives b=2, result 2, dlat 1,
            // while '@' gives result 1, so the value is ~0 = -1.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            // Values are deltas from the previous point, summed as integers in units of 1e-5
            // degrees, so "A@" alone decodes to (0.00001, -0.00001).
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            LatLng p = new LatLng(((double) lat / 1E5),
                    ((double) lng / 1E5));
            poly.add(p);
        }

        return poly;
    }

}
