/*
 * Builds the request body only when Volley asks for it: getBody writes each getParams entry as a
 * text part, then each buildFileParts entry as a file part, then the closing boundary.
 * parseNetworkResponse passes the raw response through, and deliverResponse hands it to the
 * listener.
 */
package droom.sleepIfUCanonh.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request whose answer is the raw NetworkResponse. By default the body is multipart form
 * data built from getParams() and buildFileParts(); subclasses that send a plain body override
 * getBody() and getBodyContentType(). The type parameter is only the one callers declare.
 */
public class ApiRequest<T> extends Request<NetworkResponse> {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final Response.Listener<NetworkResponse> listener;
    /**
     * Fixed once per request, when the request is built, so the Content-Type header and the body
     * always use the same boundary; a request built at millis 1000 uses "apiRequest1000".
     */
    private final String boundary = "apiRequest" + System.currentTimeMillis();

    public ApiRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                      Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * File parts of the multipart body, keyed by form field name. None by default.
     */
    protected Map<String, FilePart> buildFileParts() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Volley's default getParams returns null, which gives no text parts; an
            // AuthFailureError from an override leaves getBody.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A param user=ann becomes "--apiRequest1000", CRLF, its Content-Disposition
                    // line, an empty line, then "ann" and CRLF.
                    writeText(out, TWO_HYPHENS + boundary + LINE_END);
                    writeText(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    writeText(out, LINE_END);
                    writeText(out, entry.getValue() + LINE_END);
                }
            }
            Map<String, FilePart> parts = buildFileParts();
            if (parts != null) {
                for (Map.Entry<String, FilePart> entry : parts.entrySet()) {
                    FilePart part = entry.getValue();
                    writeText(out, TWO_HYPHENS + boundary + LINE_END);
                    writeText(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                            + part.getFileName() + "\"" + LINE_END);
                    // A null mime type leaves out the Content-Type line.
                    if (part.getMimeType() != null) {
                        writeText(out, "Content-Type: " + part.getMimeType() + LINE_END);
                    }
                    writeText(out, LINE_END);
                    // Null content gives a file part with an empty body.
                    if (part.getContent() != null) {
                        out.write(part.getContent());
                    }
                    writeText(out, LINE_END);
                }
            }
            // The closing delimiter ends with two extra hyphens. It is written even when there are
            // no parts, so an empty form is just this one line.
            writeText(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // Writing stops at the first IOException, and the bytes written before it are still
            // returned.
            Logger.logError("ApiRequest: " + e.toString());
        }
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        try {
            // Every text piece is encoded as UTF-8. File bytes are written as they are.
            out.write(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Wrapped as an IOException so that getBody's single catch also handles it.
            throw new IOException(e.toString());
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The cache entry comes from the response headers. The response itself is not parsed.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // With no listener, the response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * One file in a multipart body.
     */
    public static class FilePart {
        private final String fileName;
        private final byte[] content;
        private final String mimeType;

        public FilePart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.mimeType = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}
