/*
 * Empty activity that only runs the base onCreate and sets no layout.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.os.Bundle;

public class VideoCurationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
