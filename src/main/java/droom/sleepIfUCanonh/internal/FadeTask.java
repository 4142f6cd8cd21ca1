package droom.sleepIfUCanonh.internal;

import android.media.MediaPlayer;

import droom.sleepIfUCanonh.utils.AlarmSettings;

import java.util.TimerTask;

/**
 * One step of the alarm volume, run by AlarmKlaxon's fade timer: sets the stream to playVolume and
 * raises playVolume by one, until the target volume is reached. Without a gradual increase
 * playVolume already equals the target, so the first step sets it and the task ends.
 */
class FadeTask extends TimerTask {
    final AlarmKlaxon klaxon;
    final MediaPlayer player;

    FadeTask(final AlarmKlaxon klaxon, final MediaPlayer player) {
        this.klaxon = klaxon;
        this.player = player;
    }

    @Override
    public void run() {
        // The klaxon dropped or replaced this player: nothing left to fade.
        if (klaxon.mediaPlayer != player) {
            cancel();
            return;
        }
        // A temporary mute (DismissActivity) is running: the volume stays down until it ends.
        if (AlarmSettings.getInstance().isRepeating()) {
            return;
        }
        if (klaxon.playVolume >= klaxon.volume) {
            klaxon.setAlarmVolume(klaxon.volume);
            cancel();
        } else {
            klaxon.setAlarmVolume(klaxon.playVolume);
            klaxon.playVolume++;
        }
    }
}
