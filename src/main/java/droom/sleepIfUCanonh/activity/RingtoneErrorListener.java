/*
 * Handles MediaPlayer errors during a ringtone preview: it logs, shows a short toast, frees the
 * player and clears the dialog's reference.
 */
package droom.sleepIfUCanonh.activity;

import android.media.MediaPlayer;
import android.widget.Toast;

import droom.sleepIfUCanonh.utils.Logger;

class RingtoneErrorListener implements MediaPlayer.OnErrorListener {
    final RingtoneSelectDialog dialog;

    RingtoneErrorListener(RingtoneSelectDialog dialog) {
        this.dialog = dialog;
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.logError("Error occurred while playing audio.");
        Toast.makeText(this.dialog.context, "Error occurred while playing audio.", Toast.LENGTH_SHORT).show();
        // reset, as stop is not allowed in the error state.
        mediaPlayer.reset();
        mediaPlayer.release();
        // Clearing the field makes stopPlayback skip the released player, since it checks for null
        // before stopping.
        this.dialog.player = null;
        // Returning true marks the error as handled, so MediaPlayer does not also call an
        // OnCompletionListener.
        return true;
    }
}
