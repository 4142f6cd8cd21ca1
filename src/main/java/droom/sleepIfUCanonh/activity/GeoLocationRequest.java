/*
 * A plain Volley JsonObjectRequest that also keeps a reference to the main activity; it overrides
 * nothing, so it behaves exactly like its parent class.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

class GeoLocationRequest extends JsonObjectRequest {
    final MainActivity activity;

    GeoLocationRequest(MainActivity activity, int method, String url,
                       Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }
}
