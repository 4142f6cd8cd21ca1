/*
 * Chart axis formatter that prints a value as a whole number, adding " PM" only when it equals 12
 * and " AM" for any other value.
 */
package droom.sleepIfUCanonh.utils;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class HourAxisFormatter implements ValueFormatter {
    private DecimalFormat formatter;
    public HourAxisFormatter() {
        this.formatter = new DecimalFormat("#0");
    }
    @Override
    public String getFormattedValue(float v) {
        return v ==12 ?  formatter.format(v)+ " PM" : formatter.format(v) + " AM";
    }
}
