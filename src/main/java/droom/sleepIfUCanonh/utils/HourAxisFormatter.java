package droom.sleepIfUCanonh.utils;

import java.text.DecimalFormat;

public class HourAxisFormatter implements com.github.mikephil.charting.h.i {
    private DecimalFormat formatter;
    public HourAxisFormatter() {
        this.formatter = new DecimalFormat("#0");
    }
    @Override
    public String a(float v) {
        // Only 12 gets "PM". The "#0" pattern rounds, so 7.0 gives "7 AM".
        return v ==12 ?  formatter.format(v)+ " PM" : formatter.format(v) + " AM";
    }
}
