/*
 * Sets its layout and finishes at once, so starting it only opens and closes an activity.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.os.Bundle;

import droom.sleepIfUCanonh.R;

public class FakeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fake);
		finish();
	}
}
