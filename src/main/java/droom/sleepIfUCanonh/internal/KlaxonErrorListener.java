/*
 * Acts as the MediaPlayer error callback for AlarmKlaxon: it stops and releases the failing
 * player, logs the event, and clears klaxon.mediaPlayer so the released instance is not reused.
 * Returning true marks the error as handled, so MediaPlayer does not go on to call its completion
 * listener.
 */
package droom.sleepIfUCanonh.internal;

import android.media.MediaPlayer;

import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

class KlaxonErrorListener implements MediaPlayer.OnErrorListener {
    final AlarmKlaxon klaxon;

    KlaxonErrorListener(final AlarmKlaxon klaxon) {
        this.klaxon = klaxon;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        Logger.logError("Error occurred while playing audio.");

        mp.stop();
        mp.release();

        FileLogger.getInstance();
        FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmKlaxon : mMediaPlayer released onError");

        klaxon.mediaPlayer = null;
        return true;
    }
}
