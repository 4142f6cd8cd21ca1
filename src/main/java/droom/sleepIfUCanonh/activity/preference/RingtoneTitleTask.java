/*
 * Looks up a display title for a ringtone URI on a background thread, then shows it as the
 * preference's summary. doInBackground hands the URI array to resolveRingtoneTitle. Its string
 * result reaches applyTitleSummary through onPostExecute on the UI thread. After a task that was
 * not cancelled sets the summary, it clears the preference's loadTask field. A cancelled task
 * changes nothing on the preference.
 */
package droom.sleepIfUCanonh.activity.preference;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;

import droom.sleepIfUCanonh.R;

class RingtoneTitleTask extends AsyncTask {
    final RingtoneSelectPreference preference;

    RingtoneTitleTask(RingtoneSelectPreference ringtoneSelectPreference) {
        preference = ringtoneSelectPreference;
    }

    @Override
    protected Object doInBackground (Object...params) {
        // The cast needs the arguments to arrive as a Uri array, and only the first element is
        // read.
        return resolveRingtoneTitle((Uri[])params);
    }

    @Override
    protected void onPostExecute (Object result) {
        applyTitleSummary((String)result);
    }
    protected String resolveRingtoneTitle (Uri... params) {
        String title = null;
        // Resource URIs and the uri_random marker are returned as raw strings, so
        // applyTitleSummary can map them to labels. Every other URI goes through RingtoneManager.
        if (params[0].toString().contains("android.resource://")) {
            title = params[0].toString();
        } else if (params[0].toString().equals("uri_random")) {
            title = "uri_random";
        } else {
            Ringtone ringtone =
                    RingtoneManager.getRingtone(preference.getContext(), params[0]);
            // When the URI gives no Ringtone, the title of the system default alarm sound is used.
            // If that is missing too, the result stays null.
            if (ringtone == null) {
                ringtone = RingtoneManager.getRingtone(preference.getContext(), Settings.System.DEFAULT_ALARM_ALERT_URI);
            }
            if(ringtone != null) {
                title = ringtone.getTitle(preference.getContext());
            }
        }
        return title;
    }
    protected void applyTitleSummary (String title) {
        if (!isCancelled()) {
            String newTitle = title;
            // Percent signs are removed before the title is shown, so "50% Beep" becomes "50
            // Beep".
            while(newTitle != null && newTitle.contains("%")) {
            	newTitle = newTitle.replace("%", "");
            }
            if (newTitle != null) {
            	// bundled alert sounds are shown by number instead of their resource uri
            	if (newTitle.equals("android.resource://droom.sleepIfUCanonh/2131165185")) {
            		newTitle = preference.context.getString(R.string.alert) + " 1";
            	}
            	else if (newTitle.equals("android.resource://droom.sleepIfUCanonh/2131165186")) {
            		newTitle = preference.context.getString(R.string.alert) + " 2";
            	}
            	else if (newTitle.equals("android.resource://droom.sleepIfUCanonh/2131165187")) {
            		newTitle = preference.context.getString(R.string.alert) + " 3";
            	}
            	else if (newTitle.equals("android.resource://droom.sleepIfUCanonh/2131165188")) {
            		newTitle = preference.context.getString(R.string.alert) + " 4";
            	}
            	else if (newTitle.equals("android.resource://droom.sleepIfUCanonh/2131165189")) {
            		newTitle = preference.context.getString(R.string.alert) + " 5";
            	}
            	else if (newTitle.equals("android.resource://droom.sleepIfUCanonh/2131165190")) {
            		newTitle = preference.context.getString(R.string.alert) + " 6";
            	}
            	else if (newTitle.equals("android.resource://droom.sleepIfUCanonh/2131165191")) {
            		newTitle = preference.context.getString(R.string.alert) + " 7";
            	}
            	else if (newTitle.equals("android.resource://droom.sleepIfUCanonh/2131165192")) {
            		newTitle = preference.context.getString(R.string.alert) + " 8";
            	}
            	else if(newTitle.equals("uri_random")) {
            		// The random marker shows the localized random-play label. A title that
            		// matches none of these branches is shown as it is.
            		newTitle = preference.context.getString(R.string.random_play);
            	}
            	
                preference.setSummary(newTitle);
            } else {
                // A null title clears the summary.
                preference.setSummary(null);
            }
            preference.loadTask = null;
        }

    }
}
