/*
 * Sends one backup file as a raw octet-stream PUT body. The bytes are taken from the dialog's
 * shared arrays when Volley asks for the body.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import droom.sleepIfUCanonh.utils.ApiRequest;

class UploadRequest extends ApiRequest {
    final int fileType;
    final BackupDialog dialog;

    UploadRequest(final BackupDialog dialog,
                  final int method, final String url,
                  final Response.Listener<NetworkResponse> listener,
                  final Response.ErrorListener errorListener, final int fileType) {
        super(method, url, listener, errorListener);
        this.dialog = dialog;
        this.fileType = fileType;
    }

    @Override
    public byte[] getBody() {
        // 3 selects the database bytes; every other type, which is 4 from startUpload, sends the
        // preference bytes.
        if (fileType == 3) return dialog.dbBytes;
        else return dialog.prefBytes;
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }
}
