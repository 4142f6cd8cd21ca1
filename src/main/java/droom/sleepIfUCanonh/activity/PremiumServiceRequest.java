/*
 * A Volley StringRequest that also holds the PremiumUpgradeDialog it was made for. The request
 * itself behaves as its superclass does, and replies go to the listeners passed in.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

class PremiumServiceRequest extends StringRequest {
    final PremiumUpgradeDialog dialog;

    PremiumServiceRequest(PremiumUpgradeDialog dialog, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.dialog = dialog;
    }

}
