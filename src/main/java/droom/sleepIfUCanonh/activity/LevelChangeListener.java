/*
 * Keeps the math difficulty in step with a seek bar: each progress change stores the new level in
 * the activity's mathConfig and shows the matching example equation.
 */
package droom.sleepIfUCanonh.activity;

import android.widget.SeekBar;

import droom.sleepIfUCanonh.R;

class LevelChangeListener implements SeekBar.OnSeekBarChangeListener {
    final MathSettingActivity activity;

    LevelChangeListener(MathSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Runs on every step while dragging. fromUser is not checked, so a setProgress call from
        // code also updates the config and the example.
        activity.mathConfig.setDifficulty(progress);

        // The switch reads the level stored by setDifficulty, not the raw progress. Levels 0 to 4 map
        // to level_1 to level_5. Any other value keeps the previous example.
        switch (activity.mathConfig.getDifficulty()) {
            case 0:
                activity.exampleEquationView.setText(activity.getString(R.string.level_1_example));
                break;
            case 1:
                activity.exampleEquationView.setText(activity.getString(R.string.level_2_example));
                break;
            case 2:
                activity.exampleEquationView.setText(activity.getString(R.string.level_3_example));
                break;
            case 3:
                activity.exampleEquationView.setText(activity.getString(R.string.level_4_example));
                break;
            case 4:
                activity.exampleEquationView.setText(activity.getString(R.string.level_5_example));
                break;
        }
    }

    /**
     * Touch start and stop need no handling because every progress step is already applied in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
