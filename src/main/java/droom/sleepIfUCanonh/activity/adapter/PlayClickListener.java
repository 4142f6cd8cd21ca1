/*
 * Starts the AlarmKlaxon service to preview an alarm for the tapped option. It records the row
 * position as the adapter's playingPosition and as the turn-off mode, fills a new Alarm from the
 * current AlarmSettings, and passes it in the intent extra.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Intent;
import android.view.View;

import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.internal.AlarmKlaxon;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.Logger;

/**
 * Implements listener of play button in settings option dialog.
 */
class PlayClickListener
    implements android.view.View.OnClickListener
{
	final OptionAdapter adapter;

    PlayClickListener(OptionAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view)
    {
        Logger.logError((new StringBuilder()).append("llPlay, pos : ").append(view.getTag()).toString());
        // The tag must be the Integer position that OptionAdapter.getView set.
        adapter.playingPosition = ((Integer)view.getTag()).intValue();
        Alarm alarm = new Alarm();
        alarm.alarmId = 0x5f5e0ff;
        alarm.turnOffMode = adapter.playingPosition;
        alarm.testFlag = 2;
        alarm.photoPath = AlarmSettings.getInstance().getTurnOffValue();
        alarm.vibrate = AlarmSettings.getInstance().isVibrate();
        alarm.ringtoneMode = AlarmSettings.getInstance().getRingtoneMode();
        // Ringtone mode 2 marks the alarm silent and leaves alert unset; any other mode takes the
        // ringtone URI from the settings.
        if(alarm.ringtoneMode == 2)
            alarm.silent = true;
        else
            alarm.alert = AlarmSettings.getInstance().getRingtoneUri();
        alarm.message = AlarmSettings.getInstance().getMessage();
        Intent intent = new Intent(adapter.context, AlarmKlaxon.class);
        intent.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
        adapter.context.startService(intent);
    }
}
