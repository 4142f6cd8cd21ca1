/*
 * Starts the camera preview used to take an alarm-off picture, asking for missing runtime
 * permissions first. A tap takes one of three paths. When the static pictureWrong flag is set, it
 * hands off to the activity's own launchCamera. On Marshmallow or later, it checks the camera and
 * storage permissions and either requests the missing ones or opens a preview screen. On older
 * systems, where permissions come with the install, it opens the legacy preview directly. Opening
 * a preview hides the header, shows the loading view and waits for a result under request code 3.
 */
package droom.sleepIfUCanonh.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import droom.sleepIfUCanonh.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

class CameraButtonClickListener implements View.OnClickListener {
    final SelectPictureActivity activity;

    CameraButtonClickListener(SelectPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SelectPictureActivity.pictureWrong) {
            activity.launchCamera();
        } else if (AppUtils.isMarshmallowOrLater()) {
            // Runtime permission checks exist only from Marshmallow on, which is why this branch
            // is gated.
            int cameraPermission = activity.checkSelfPermission(Manifest.permission.CAMERA);
            int externalReadPermission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int externalWritePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            List<String> permissions = new ArrayList<>();

            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (externalReadPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (externalWritePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // If any permission is denied, the preview is not started on this tap; the activity's
            // permission callback gets the missing ones under request code 3313.
            if (!permissions.isEmpty()) {
                activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 3313);
            } else {
                activity.headerView.setVisibility(View.GONE);
                activity.loadingView.setVisibility(View.VISIBLE);

                Intent intent;
                // AppUtils decides whether the legacy preview runs; otherwise the Camera2-based
                // preview is used.
                if (AppUtils.useLegacyCamera()) {
                    intent = new Intent(activity, CameraPreviewActivity.class);
                } else {
                    intent = new Intent(activity, Camera2PreviewActivity.class);
                }
                // The from_registration extra is set to true on every path, so each preview class
                // receives the same flag.
                intent.putExtra("from_registration", true);
                activity.startActivityForResult(intent, 3);
            }
        } else {
            activity.headerView.setVisibility(View.GONE);
            activity.loadingView.setVisibility(View.VISIBLE);
            Intent intent = new Intent(activity, CameraPreviewActivity.class);
            intent.putExtra("from_registration", true);
            activity.startActivityForResult(intent, 3);
        }
    }
}
