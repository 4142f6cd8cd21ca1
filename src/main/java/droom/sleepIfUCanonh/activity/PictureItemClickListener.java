/*
 * Stores the tapped picture's path as the alarm's turn-off value and closes the picker through
 * finishWithSelection. The path joins the activity's directory with the matching entry in
 * fileNames.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.widget.AdapterView;

import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.Logger;

import java.io.File;
import java.util.ArrayList;

class PictureItemClickListener implements AdapterView.OnItemClickListener {
    final SelectPictureActivity activity;

    PictureItemClickListener(SelectPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // files is rebuilt on every click from fileNames, the pictures the grid shows, so index
        // picks the tapped picture.
        activity.files = new ArrayList<>();

        for (String name : activity.fileNames) {
            activity.files.add(new File(activity.directory, name));
        }

        // The index must lie within fileNames: position 0 maps to its first name, and an index
        // past the end throws IndexOutOfBoundsException.
        AlarmSettings.getInstance().setTurnOffValue(activity.files.get(index).getPath());
        Logger.logError("path : " + AlarmSettings.getInstance().getTurnOffValue());
        activity.finishWithSelection();
    }
}
