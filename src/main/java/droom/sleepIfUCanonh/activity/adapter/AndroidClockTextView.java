/*
 * TextView whose attribute constructor picks a clock font. It uses the system AndroidClock.ttf
 * when AppUtils.hasSystemClockFont() reports it, and otherwise the default typeface.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import droom.sleepIfUCanonh.utils.AppUtils;

public class AndroidClockTextView extends TextView {

    /**
     * Shared by every instance and loaded at most once per process, by the first view that wants
     * it.
     */
    private static Typeface clockTypeface;
    private boolean useClockTypeface;
    private static Typeface defaultTypeface;

    public AndroidClockTextView(Context context) {
        super(context);
    }

    public AndroidClockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Setup whether we should use the clock typeface on this TextView
        useClockTypeface = attrs.getAttributeBooleanValue(null, "useClockTypeface", true) && !isInEditMode();
        defaultTypeface = Typeface.DEFAULT;

        if (clockTypeface == null && useClockTypeface) {
            if (AppUtils.hasSystemClockFont()) {
                clockTypeface = Typeface.createFromFile("/system/fonts/AndroidClock.ttf");
            } else {
                clockTypeface = defaultTypeface;
            }
        }

        getPaint().setTypeface(useClockTypeface ? clockTypeface : defaultTypeface);
    }


}
