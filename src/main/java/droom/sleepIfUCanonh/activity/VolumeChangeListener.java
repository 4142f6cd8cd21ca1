package droom.sleepIfUCanonh.activity;

/**
 * Writes the volume reported by the dialog back into the activity's alarmVolume.
 */
class VolumeChangeListener implements SettingActivity.IntCallback {
    final PreferenceClickListener owner;

    VolumeChangeListener(PreferenceClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result) {
        owner.activity.alarmVolume = result;
    }
}
