/*
 * Dialog listing eight alerts and a random-play entry for the ringtone preference, styled by one
 * of seven colour layouts. A tapped row is previewed through playRingtone on a looping MediaPlayer
 * held in player, with playing marking an active preview. stopPlayback ends the preview; it runs
 * before each new preview, from both buttons and from onStop. The listeners read and write the
 * dialog's fields directly, and OK hands ringtoneUri to the preference.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.OptionAdapter;
import droom.sleepIfUCanonh.activity.preference.RingtoneSelectPreference;
import droom.sleepIfUCanonh.utils.Logger;

import java.io.IOException;

public class RingtoneSelectDialog extends Dialog {
    /**
     * Index into customLayouts and rowLayouts; it must be 0 to 6, or onCreate throws
     * ArrayIndexOutOfBoundsException.
     */
    int styleIndex;
    /**
     * Passed to OptionAdapter as the row selected when the list opens.
     */
    int selectedIndex;
    /**
     * Starts as a fixed app resource URI and is replaced on each row tap; OK saves whatever it
     * holds.
     */
    Uri ringtoneUri;
    Context context;
    String[] alertNames;
    RingtoneSelectPreference preference;
    Integer[] customLayouts;
    Integer[] rowLayouts;
    View.OnClickListener buttonClickListener;
    AdapterView.OnItemClickListener itemClickListener;
    OptionAdapter adapter;
    /**
     * Set after a successful start and cleared by stopPlayback, which does nothing while it is
     * false.
     */
    private boolean playing;
    MediaPlayer player;

    public RingtoneSelectDialog(Context context, int styleIndex, int selectedIndex, RingtoneSelectPreference preference) {
        super(context);
        this.playing = false;
        // Rows 0 to 7 are the alert string numbered 1 to 8, and row 8 is random play.
        String[] names = new String[9];
        names[0] = this.getContext().getString(R.string.alert) + " 1";
        names[1] = this.getContext().getString(R.string.alert) + " 2";
        names[2] = this.getContext().getString(R.string.alert) + " 3";
        names[3] = this.getContext().getString(R.string.alert) + " 4";
        names[4] = this.getContext().getString(R.string.alert) + " 5";
        names[5] = this.getContext().getString(R.string.alert) + " 6";
        names[6] = this.getContext().getString(R.string.alert) + " 7";
        names[7] = this.getContext().getString(R.string.alert) + " 8";
        names[8] = this.getContext().getString(R.string.random_play);
        this.alertNames = names;
        // Both layout arrays use the same colour order, so one styleIndex picks a matching dialog
        // layout and row layout.
        Integer[] layouts = new Integer[] {R.layout.set_alarm_custom_dialog_green, R.layout.set_alarm_custom_dialog_blue, R.layout.set_alarm_custom_dialog_lilac, R.layout.set_alarm_custom_dialog_red, R.layout.set_alarm_custom_dialog_orange, R.layout.set_alarm_custom_dialog_purple, R.layout.set_alarm_custom_dialog_yellow};
        this.customLayouts = layouts;
        layouts = new Integer[] {R.layout.row_radiobutton_list_green, R.layout.row_radiobutton_list_blue, R.layout.row_radiobutton_list_lilac, R.layout.row_radiobutton_list_red, R.layout.row_radiobutton_list_orange, R.layout.row_radiobutton_list_purple, R.layout.row_radiobutton_list_yellow};
        this.rowLayouts = layouts;
        this.buttonClickListener = new RingtoneDialogClickListener(this);
        this.itemClickListener = new RingtoneItemClickListener(this);
        this.context = context;
        this.styleIndex = styleIndex;
        this.selectedIndex = selectedIndex;
        this.preference = preference;
        this.ringtoneUri = Uri.parse("android.resource://droom.sleepIfUCanonh/2131165185");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.customLayouts[this.styleIndex]);
        String[] modeEntries = this.context.getResources().getStringArray(R.array.ringtone_mode_entries);
        ((TextView)this.findViewById(R.id.dialogTitle)).setText(modeEntries[modeEntries.length - 1]);
        ListView listView = (ListView)this.findViewById(android.R.id.list);
        this.adapter = new OptionAdapter(this.context, this.rowLayouts[this.styleIndex], this.alertNames, this.selectedIndex, OptionAdapter.TYPE_NONE, this.styleIndex);
        listView.setOnItemClickListener(this.itemClickListener);
        // Single choice, so only one row is checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(this.adapter);
        listView.setBackgroundColor(this.context.getResources().getColor(R.color.offwhite));
        this.findViewById(R.id.dialogOk).setOnClickListener(this.buttonClickListener);
        this.findViewById(R.id.dialogCancel).setOnClickListener(this.buttonClickListener);
    }

    public void playRingtone(Uri uri) {
        this.stopPlayback();
        // A URI of uri_random plays nothing here, though any earlier preview was already stopped
        // above.
        if (uri != null && uri.toString().equals("uri_random")) {
            ;
        } else {
            this.player = new MediaPlayer();
            // The error listener is attached before any data is set, so failures during playback
            // reach it.
            this.player.setOnErrorListener(new RingtoneErrorListener(this));

            try {
                this.player.setDataSource(this.context, uri);
                this.startPlayer(this.player);
            } catch (Exception e) {
                Logger.logError("Error occurred while playing audio.");
                Toast.makeText(this.context, "Error occurred while playing audio.", Toast.LENGTH_SHORT).show();
                this.player.release();
                this.player = null;
                return;
            }

            this.playing = true;
        }
    }

    /**
     * Turns the music stream up to maximum, then plays it in a loop until stopPlayback runs.
     */
    private void startPlayer(MediaPlayer mediaPlayer) throws IOException {
        AudioManager audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        // The stream type has to be set before prepare for MediaPlayer to use it.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        // prepare blocks until the source is ready, and start runs only after it returns.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    public void stopPlayback() {
        if (this.playing) {
            this.playing = false;
            if (this.player != null) {
                this.player.stop();
                this.player.release();
                this.player = null;
            }
        }

    }

    protected void onStop() {
        super.onStop();
        // Forcing playing to true makes stopPlayback release any player still held even if the
        // flag was already cleared; with player null, the call only resets the flag.
        this.playing = true;
        this.stopPlayback();
    }
}
