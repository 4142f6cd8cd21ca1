/*
 * Volley request that hands the raw response body to the caller's listener as a byte array, with
 * caching turned off and form parameters taken from the map given at construction.
 * parseNetworkResponse records the headers, then deliverResponse passes the body through
 * deliverBytes to the success listener.
 */
package droom.sleepIfUCanonh.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class ByteRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> successListener;
    private Map<String, String> params;
    public Map<String, String> responseHeaders;
    @Override
    protected void deliverResponse(byte[] response) {
        deliverBytes(response);

    }
    public ByteRequest( int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url, errorListener);
        this.setShouldCache(false);
        this.successListener = listener;
        this.params = params;
    }
    @Override
    protected Map<String, String> getParams() {
        return params;
    }
    protected void deliverBytes(byte[] response) {
        successListener.onResponse(response);
    }
    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Headers are kept on the request object, so callers can read them after delivery. The
        // field stays null until a response has been parsed.
        responseHeaders = response.headers;
        return Response.success(
                response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
