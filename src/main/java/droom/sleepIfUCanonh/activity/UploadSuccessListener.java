/*
 * Handles a finished upload for one file type. It logs the status code and, only on HTTP 200,
 * records the code through AppUtils.markUploaded. Each of the two uploads has its own listener, so
 * this runs up to twice per code.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

class UploadSuccessListener implements Response.Listener<NetworkResponse> {
    final BackupDialog dialog;
    final int fileType;
    final int code;

    UploadSuccessListener(final BackupDialog dialog, final int fileType, final int code) {
        this.dialog = dialog;
        this.fileType = fileType;
        this.code = code;
    }

    @Override
    public void onResponse(final NetworkResponse response) {
        handleUploadResponse(response);
    }

    public void handleUploadResponse(NetworkResponse response) {
        Logger.logError("type:" + fileType + ", resultResponse:" + response.statusCode);
        if (response.statusCode == 200) {
            AppUtils.markUploaded(dialog.context, code);
            AppUtils.reportException(null);
        }
    }
}
