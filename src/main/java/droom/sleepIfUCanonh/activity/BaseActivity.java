package droom.sleepIfUCanonh.activity;

import android.app.Activity;

/**
 * Base of the screens with the header and the sliding menu (see MenuActivity).
 */
public abstract class BaseActivity extends Activity {

    /**
     * Set when this screen opens the alarm editor, so that the pause that follows is not taken
     * for the app going to the background.
     */
    boolean fromSetAlarm;
}
