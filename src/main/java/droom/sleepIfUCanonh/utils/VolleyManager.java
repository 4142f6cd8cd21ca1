package droom.sleepIfUCanonh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.net.URI;

/**
 * Holds the app's one Volley queue and the image loader that shares it. Every request of the app
 * goes through this queue, whose stack passes each URL through rewriteUrl.
 */
public class VolleyManager {
    /**
     * Base URL (scheme, host and port) of the server stand-in, for example "http://127.0.0.1:8089".
     * When it is not set, URLs are used as written.
     */
    private static final String SERVER_PROPERTY = "sleepifucan.server";

    private static VolleyManager instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleyManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new ServerUrlRewriter()));
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Swaps the scheme, host and port of url for the base named by the sleepifucan.server
     * property, keeping path and query. Without the property, or for a URL that does not parse,
     * url comes back unchanged.
     */
    public static String rewriteUrl(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.length() == 0 || url == null) {
            return url;
        }
        try {
            URI uri = new URI(url);
            if (uri.getHost() == null) {
                return url;
            }
            String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                rest += "?" + uri.getRawQuery();
            }
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            return base + rest;
        } catch (Exception e) {
            return url;
        }
    }

    private static class ServerUrlRewriter implements HurlStack.UrlRewriter {
        @Override
        public String rewriteUrl(String originalUrl) {
            return VolleyManager.rewriteUrl(originalUrl);
        }
    }

    /**
     * Memory cache for NetworkImageView: an eighth of the heap, counted in bytes.
     */
    private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        BitmapLruCache() {
            super((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
