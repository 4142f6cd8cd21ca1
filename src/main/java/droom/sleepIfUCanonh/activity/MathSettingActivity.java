/*
 * Edits the alarm's math turn-off setting: a difficulty chosen on a seek bar and a problem count.
 * onCreate adds a themed header, shows the one seek bar of seven that matches the theme index, and
 * parses AlarmSettings' current turn-off value into a MathProblem to seed the seek bar and count
 * label. The buttons and the seek bar are handled by MathSettingClickListener and
 * LevelChangeListener, which receive this activity and work on its fields. Back posts a Short to
 * the shared bus before leaving.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.MathProblem;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.BusProvider;
import droom.sleepIfUCanonh.utils.Logger;

/**
 * Edits the math setting held in AlarmSettings' turnOffValue, a string such as "M,2,3" that MathProblem
 * parses.
 */
public class MathSettingActivity extends Activity {

	TextView exampleEquationView;
	TextView problemCountView;
	TextView problemsView;
	Button minusButton;
	Button plusButton;

	/**
	 * Sample value used until onCreate reads the stored one, and again when the stored one is
	 * unusable.
	 */
	String mathSettingString = "M,2,3";
	/**
	 * Stays null unless the stored turn-off value passed the checks in onCreate.
	 */
	String savedSetting;
	/**
	 * Parsed setting; its difficulty seeds the seek bar and its count seeds the count label.
	 */
	MathProblem mathConfig;
	SeekBar levelSeekBar;
	int themeIndex;
	int accentColor;

	/**
	 * One listener instance serves all four buttons.
	 */
	View.OnClickListener buttonClickListener = new MathSettingClickListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themeIndex = AppUtils.getThemeIndex(this.getApplicationContext());
		accentColor = AppUtils.getThemeColor(this.getApplicationContext());

		ActivityStack.getInstance().push(this);
		setContentView(R.layout.activity_math_setting);
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
		LayoutInflater inflater=(LayoutInflater)
				getSystemService(LAYOUT_INFLATER_SERVICE);

		// Inflated with root for its layout params but not attached, then inserted at index 0 so
		// the header sits above the screen's content.
		root.addView(inflater.inflate(AppUtils.getHeaderLayout(themeIndex), root, false),0);

		View header = findViewById(R.id.header);
		((TextView)header.findViewById(R.id.tv_title))
				.setText(getResources().getStringArray(R.array.turn_off_mode_entries)[3]);
		header.findViewById(R.id.settingButton).setVisibility(View.INVISIBLE);
		header.findViewById(R.id.backButton).setVisibility(View.INVISIBLE);

		exampleEquationView = (TextView) findViewById(R.id.tvExampleEquation);
		problemCountView = (TextView) findViewById(R.id.tvNumOfProblems);
		problemsView = (TextView) findViewById(R.id.tvProblems);
		minusButton = (Button) findViewById(R.id.btnMinus);
		plusButton = (Button) findViewById(R.id.btnPlus);
		Button okButton = (Button) findViewById(R.id.btnOk);
		Button cancelButton = (Button) findViewById(R.id.btnCancel);
		View buttonDivider = findViewById(R.id.buttonDivider);

		minusButton.setBackgroundResource(AppUtils.getButtonBackground(themeIndex));
		plusButton.setBackgroundResource(AppUtils.getButtonBackground(themeIndex));
		okButton.setBackgroundResource(AppUtils.getDialogButtonBackground(themeIndex));
		cancelButton.setBackgroundResource(AppUtils.getDialogButtonBackground(themeIndex));
		buttonDivider.setBackgroundResource(AppUtils.getDividerBackground(this
				.getApplicationContext()));

		okButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);
		minusButton.setOnClickListener(buttonClickListener);
		plusButton.setOnClickListener(buttonClickListener);

		// themeIndex must be 0 to 6; any other value leaves levelSeekBar null before its listener
		// is set below.
		switch (themeIndex) {
		case 0:
			levelSeekBar = (SeekBar) findViewById(R.id.sbLevelGreen);
			levelSeekBar.setVisibility(View.VISIBLE);
			break;
		case 1:
			levelSeekBar = (SeekBar) findViewById(R.id.sbLevelBlue);
			levelSeekBar.setVisibility(View.VISIBLE);
			break;
		case 2:
			levelSeekBar = (SeekBar) findViewById(R.id.sbLevelLilac);
			levelSeekBar.setVisibility(View.VISIBLE);
			break;
		case 3:
			levelSeekBar = (SeekBar) findViewById(R.id.sbLevelRed);
			levelSeekBar.setVisibility(View.VISIBLE);
			break;
		case 4:
			levelSeekBar = (SeekBar) findViewById(R.id.sbLevelOrange);
			levelSeekBar.setVisibility(View.VISIBLE);
			break;
		case 5:
			levelSeekBar = (SeekBar) findViewById(R.id.sbLevelPurple);
			levelSeekBar.setVisibility(View.VISIBLE);
			break;
		case 6:
			levelSeekBar = (SeekBar) findViewById(R.id.sbLevelYellow);
			levelSeekBar.setVisibility(View.VISIBLE);
			break;
		}

		levelSeekBar.setOnSeekBarChangeListener(new LevelChangeListener(this));

		Logger.logError("########math setting : "
				+ AlarmSettings.getInstance().getTurnOffValue());
		mathSettingString = AlarmSettings.getInstance().getTurnOffValue();
		// A null, blank, or unrecognised value (one not starting with M or C after trimming) falls
		// back to the sample. savedSetting is set only when the turn-off value was usable.
		if (mathSettingString == null
				|| mathSettingString.trim().equals("")
				|| (mathSettingString.trim().startsWith("M") == false && mathSettingString
						.trim().startsWith("C") == false)) {
			mathSettingString = "M,2,3"; // sample string
		} else {
			savedSetting = mathSettingString;
		}

		// With the sample "M,2,3", this parse supplies the difficulty and count shown below.
		mathConfig = new MathProblem(mathSettingString);

		levelSeekBar.setProgress(mathConfig.getDifficulty());
		problemCountView.setText(mathConfig.getProblemCount() + "");

		// A count of 1 takes the singular label and any other count the plural.
		if (mathConfig.getProblemCount() == 1) {
			problemsView.setText(R.string.problem);
		} else {
			problemsView.setText(R.string.problems);
		}

	}

	@Override
	public void onBackPressed() {
		// Posts a Short of 1 to the shared bus, then the default handling finishes the activity.
		BusProvider.getBus().post(new Short("1"));
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
