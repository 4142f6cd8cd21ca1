package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.widget.AdapterView;

import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks a saved picture by its list position and stores its path as the alarm label.
 */
class PictureItemClickListener implements AdapterView.OnItemClickListener {
    final SelectPictureActivity activity;

    PictureItemClickListener(SelectPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg) {
        // files is rebuilt on every click. index is only correct if this filter and file order
        // match the list shown.
        activity.files = new ArrayList<>();

        File list[] = activity.directory.listFiles();
        for (File f : list) {
            // Keeps names exactly 10 characters long that contain none of these substrings,
            // compared case-insensitively.
            if (f.getName().length() == 10 && !f.getName().toLowerCase().contains("fabric") && !f.getName().toLowerCase().contains("ga") && !f.getName().toLowerCase().contains("cauly") && !f.getName().toLowerCase().contains("ad")) {
                activity.files.add(f);
            }
        }

        AlarmSettings.getInstance().setLabel(activity.files.get(index).getPath());
        Logger.logError("path : " + AlarmSettings.getInstance().getLabel());
        activity.finishWithSelection();
    }
}
