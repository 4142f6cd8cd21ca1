/*
 * Multipart upload request that sends the settings screen's log bytes as a single file part under
 * the key "log", with no ordinary form fields.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;

import droom.sleepIfUCanonh.utils.ApiRequest;
import droom.sleepIfUCanonh.utils.Logger;

import java.util.HashMap;
import java.util.Map;

class LogUploadRequest extends ApiRequest {
    final SettingActivity activity;

    LogUploadRequest(SettingActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    protected Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    protected Map<String, FilePart> buildFileParts() {
        Map<String, FilePart> fileParams = new HashMap<>();

        // activity.logBytes is read when the parts are built, so it must already hold the log
        // contents by the time the request is prepared.
        fileParams.put("log", new FilePart("logFile", activity.logBytes, "text/plain"));
        Logger.debug("getByteData ended");
        return fileParams;
    }
}
