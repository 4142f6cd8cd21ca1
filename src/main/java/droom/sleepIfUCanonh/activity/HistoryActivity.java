/*
 * Shows one calendar month of alarm history as a scatter chart of wake times by day and a list of
 * the same records, or a no-history message when the month is empty. onCreate queries every
 * history row once and keeps the cursor open until onDestroy. loadRecords filters it to the month
 * held in calendar, filling records for the list adapter and chartEntries as day_hour strings for
 * createDataSet. updateDateHeader must run before the chart is loaded, since it sets maxDay, the
 * visible x range.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.HistoryAdapter;
import droom.sleepIfUCanonh.db.HistoryRecord;
import droom.sleepIfUCanonh.db.HistoryTable;
import droom.sleepIfUCanonh.db.HistoryEntry;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.HourAxisFormatter;
import droom.sleepIfUCanonh.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/***
 * Alarm history activity
 * shows the alarm history using Chart and list
 */
public class HistoryActivity extends MenuActivity {
    TextView noHistoryText;
    TextView currentDateText;
    ImageView leftButton;
    ImageView rightButton;
    ListView historyList;
    LinearLayout chartContainer;
    LinearLayout historyListContainer;
    private ScatterChart chart;
    Cursor historyCursor;

    boolean hasHistory;

    int maxDay;
    private int today;

    CustomDialog deleteDialog;

    Calendar calendar;
    Context appContext;

    /**
     * Caps both the number of x labels and the number of points plotted.
     */
    private final int maxEntries = 1000;

    private ArrayList<HistoryEntry> records = null;
    private ArrayList<String> chartEntries = null;

    /**
     * Indexed by themeId, so the theme index must fall in 0..6.
     */
    Integer[] circleDrawables = new Integer[]{R.drawable.selector_ui_circle_dark_green,
            R.drawable.selector_ui_circle_dark_blue, R.drawable.selector_ui_circle_dark_lilac,
            R.drawable.selector_ui_circle_dark_red, R.drawable.selector_ui_circle_dark_orange,
            R.drawable.selector_ui_circle_dark_purple, R.drawable.selector_ui_circle_dark_yellow};

    /**
     * One listener instance serves the settings, left and right buttons.
     */
    View.OnClickListener navClickListener = new HistoryClickListener(this);
    View.OnClickListener deleteConfirmListener = new DeleteHistoryListener(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("HistoryActivity");
        appContext = getApplicationContext();
        ActivityStack.getInstance().push(this);
        setContentView(R.layout.activity_history);

        settingButton.setVisibility(View.VISIBLE);
        settingButton.setImageResource(R.drawable.ic_delete_outline);
        settingButton.setOnClickListener(navClickListener);

        calendar = Calendar.getInstance();
        today = calendar.get(Calendar.DAY_OF_MONTH);
        Logger.logError("today: " + today);
        // Paging sets only the month; on day 1, which every month has, a 31st cannot roll the
        // new month over into the next one.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        View header = findViewById(R.id.header);
        TextView headerText = header.findViewById(R.id.tv_title);
        headerText.setText(R.string.alarm_history);
        chartContainer = findViewById(R.id.llChart);
        historyListContainer = findViewById(R.id.llHistoryList);
        historyList = findViewById(R.id.lvHistory);
        noHistoryText = findViewById(R.id.tvNoHistory);
        currentDateText = findViewById(R.id.tvCurDate);
        leftButton = findViewById(R.id.ivLeft);
        rightButton = findViewById(R.id.ivRight);
        chart = (ScatterChart) findViewById(R.id.chart);

        leftButton.setOnClickListener(navClickListener);
        rightButton.setOnClickListener(navClickListener);

        leftButton.setBackgroundResource(circleDrawables[themeId]);
        rightButton.setBackgroundResource(circleDrawables[themeId]);

        records = new ArrayList<HistoryEntry>();
        chartEntries = new ArrayList<String>();
        // The cursor stays open for the activity's life and is closed in onDestroy; loadRecords
        // reads it whole on each call.
        historyCursor = HistoryTable.queryAll(getContentResolver());
        hasHistory = loadRecords(historyCursor);
        updateDateHeader();
        setupChart();
        loadChartData();
        showHistory(hasHistory);
    }

    @Override
    protected void onDestroy() {
        if (historyCursor != null) historyCursor.close();
        super.onDestroy();
    }

    /**
     * The left y axis runs inverted from 2 to 12 with six hour-formatted labels, so earlier wake
     * times sit higher. The right axis, y scaling, double-tap zoom and highlighting are turned
     * off.
     */
    private void setupChart() {
        chart.setDrawGridBackground(false);
        chart.setDescription("");
        chart.getAxisRight().setEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightEnabled(false);
        chart.setNoDataText("");
        HourAxisFormatter formatter = new HourAxisFormatter();

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setInverted(true);
        leftAxis.setAxisMinValue(2f);
        leftAxis.setLabelCount(6);
        leftAxis.setAxisMaxValue(12f);
        leftAxis.setStartAtZero(false);
        leftAxis.setValueFormatter(formatter);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
    }

    /**
     * The x axis gets 1000 labels "1".."1000", so index i reads as day i+1. The visible range is
     * maxDay, and dragging and x scaling are turned off, so only the first maxDay positions, the
     * month's days, show.
     */
    private void loadChartData() {
        String[] xVals = new String[maxEntries];

        for (int i = 0; i < maxEntries; i++) {
            xVals[i] = i + 1 + "";
        }

        ScatterData d = new ScatterData(xVals, createDataSet());

        chart.setData(d);
        chart.setVisibleXRange(maxDay);
        chart.setScaleXEnabled(false);
        chart.setDragEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.invalidate();
    }

    /**
     * Parses each "day_hour" string into an entry at x = day - 1 and y = hour fraction, so
     * "5_7.498" becomes x 4, y 7.498. Entries whose hour truncates above 12 are dropped, so 12:59
     * is kept and 13:00 is not, and at most maxEntries points are added.
     */
    private ScatterDataSet createDataSet() {

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        int count = 0;

        for (String value : chartEntries) {
            String strings[] = value.split("_");
            if ((int) Float.parseFloat(strings[1]) <= 12) {
                Entry e = new Entry(Float.parseFloat(strings[1]), Integer.parseInt(strings[0]) - 1);
                yVals1.add(e);
                count++;
                if (count == maxEntries) {
                    break;
                }
            }
        }

        // A null label is acceptable here because loadChartData disables the legend.
        ScatterDataSet set1 = new ScatterDataSet(yVals1, null);
        set1.setColor(getResources().getColor(AppUtils.getCircleColor(themeId)));
        set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        set1.setScatterShapeSize(5.5f);
        set1.setDrawValues(false);
        set1.setValueTextSize(10f);
        return set1;
    }

    /**
     * The header text is the month's long name, a period and the year; maxDay becomes the length
     * of that month, 28 to 31.
     */
    final void updateDateHeader() {
        String displayMonth = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        currentDateText.setText(displayMonth + ". " + calendar.get(Calendar.YEAR));
        maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * With history, the chart is reloaded and a new HistoryAdapter is built over records; without
     * history, both containers are hidden.
     */
    void showHistory(boolean hasHistory) {
        if (!hasHistory) {
            chartContainer.setVisibility(View.GONE);
            historyListContainer.setVisibility(View.GONE);
            noHistoryText.setVisibility(View.VISIBLE);
        } else {
            loadChartData();
            chartContainer.setVisibility(View.VISIBLE);
            historyListContainer.setVisibility(View.VISIBLE);
            noHistoryText.setVisibility(View.GONE);
            historyList.setAdapter(new HistoryAdapter(appContext, R.layout.row_history_item, records, themeId));
        }
    }

    /**
     * Walks the cursor from the last row to the first, so records come out in reverse cursor
     * order. Each row's wakeDate is parsed as yyyy.MM.dd and given the wake hour and minute, and
     * rows outside the month and year of calendar are skipped. Returns true only if at least one
     * row matched; a null or empty cursor leaves both lists empty.
     */
    boolean loadRecords(Cursor historyCursor) {
        Calendar cal = Calendar.getInstance();
        int curMonth = calendar.get(Calendar.MONTH);
        int curYear = calendar.get(Calendar.YEAR);
        int month;
        int year;
        // Both lists are cleared first, so a call for another month keeps nothing from the
        // previous one.
        records.clear();
        chartEntries.clear();
        boolean hasHistory = false;
        if (historyCursor != null && historyCursor.getCount() != 0) {
            historyCursor.moveToLast();
            do {
                HistoryRecord alarm = new HistoryRecord(historyCursor);
                cal = Calendar.getInstance();
                cal.setTimeInMillis(AppUtils.parseMillis(alarm.wakeDate, "yyyy.MM.dd"));
                cal.set(Calendar.HOUR_OF_DAY, alarm.wakeHour);
                cal.set(Calendar.MINUTE, alarm.wakeMinutes);
                month = cal.get(Calendar.MONTH);
                year = cal.get(Calendar.YEAR);

                if (curMonth == month && curYear == year) {
                    HistoryEntry record = new HistoryEntry(alarm.turnOffMode, cal, alarm.wakeDate, alarm.weatherType);
                    records.add(record);
                    // 0.0166 per minute approximates 1/60, so day 5 at 7:30 becomes "5_7.498".
                    chartEntries.add(cal.get(Calendar.DAY_OF_MONTH) + "_" + (cal.get(Calendar.HOUR_OF_DAY) + 0.0166 * (cal.get(Calendar.MINUTE))));
                    Logger.logError("converted Time : " + cal.get(Calendar.DAY_OF_MONTH) + "_"
                            + (cal.get(Calendar.HOUR_OF_DAY) + 0.0166 * (cal.get(Calendar.MINUTE))));
                }

                // moveToPrevious from row 0 puts the cursor before the first row, which ends the
                // loop.
                historyCursor.moveToPrevious();
            } while (!historyCursor.isBeforeFirst());
            if (!records.isEmpty()) {
                hasHistory = true;
            }
        }

        return hasHistory;
    }
}
