// Stand-in for Google Play services: connect() succeeds only when the Play services app is installed (it is not here) and reports the result on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * Never called by this stub; Play services calls it when its service connection is lost.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    /**
     * Results always go to the main looper, and this Builder has no setHandler as Play services'
     * Builder does.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new ArrayList<Api>(builder.apis);
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                if (code == ConnectionResult.SUCCESS) {
                    connected = true;
                    for (ConnectionCallbacks callback : callbacks) {
                        callback.onConnected(null);
                    }
                } else {
                    ConnectionResult result = new ConnectionResult(code);
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public String toString() {
        return "GoogleApiClient" + apis;
    }
}
