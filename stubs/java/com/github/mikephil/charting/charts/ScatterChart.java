// Stand-in for MPAndroidChart 2.x: a scatter chart view that draws its points, axes, grid and legend (no touch gestures).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * In this stub ScatterChart extends View directly, unlike MPAndroidChart, where it extends
 * BarLineChartBase; it has no zoom, drag or highlight handling.
 */
public class ScatterChart extends View {

    /**
     * Only CIRCLE exists here, while the library's ScatterShape also offers shapes such as SQUARE
     * and TRIANGLE; drawPoints draws circles whatever shape is set.
     */
    public enum ScatterShape {
        CIRCLE
    }

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private ScatterData data;
    private boolean drawGridBackground = true;
    private String description = "Description";
    private String noDataText = "No chart data available.";
    private float visibleXRange = Float.NaN;

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScatterChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    // This stand-in has no touch gestures (zoom, drag, double-tap zoom, highlight on tap); the app
    // switches each of them off, so these setters have nothing to change.
    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * In this stub setData only stores the data and redraws; axis ranges are worked out on each
     * onDraw.
     */
    public void setData(ScatterData data) {
        this.data = data;
        invalidate();
    }

    /** Number of x index steps shown across the width; points beyond it are not drawn. */
    public void setVisibleXRange(float range) {
        visibleXRange = range;
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private boolean hasData() {
        return data != null && data.getDataSet() != null && !data.getDataSet().getEntries().isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dp(10f));
        if (!hasData()) {
            if (noDataText != null && noDataText.length() > 0) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        List<Entry> entries = data.getDataSet().getEntries();
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (Entry e : entries) {
            dataMin = Math.min(dataMin, e.getVal());
            dataMax = Math.max(dataMax, e.getVal());
        }
        float yMin = axisLeft.getAxisMin(dataMin);
        float yMax = axisLeft.getAxisMax(dataMax);
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }

        float pad = dp(8f);
        float labelHeight = textPaint.getFontSpacing();
        float left = pad;
        float right = getWidth() - pad;
        // Half a label of room, so the top and bottom y labels are not cut.
        float top = pad + labelHeight / 2;
        float bottom = getHeight() - pad - labelHeight / 2;
        if (axisLeft.isEnabled()) {
            left += maxLabelWidth(axisLeft, yMin, yMax) + pad;
        }
        if (axisRight.isEnabled()) {
            right -= maxLabelWidth(axisRight, yMin, yMax) + pad;
        }
        if (legend.isEnabled()) {
            bottom -= labelHeight + pad;
        }
        if (description != null && description.length() > 0) {
            bottom -= labelHeight;
        }
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= labelHeight + pad / 2;
            } else {
                top += labelHeight + pad / 2;
            }
        }
        content.set(left, top, right, bottom);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        String[] xVals = data.getXVals();
        float range = Float.isNaN(visibleXRange) ? Math.max(1, xVals.length - 1) : Math.max(1f, visibleXRange);

        drawYAxis(canvas, axisLeft, yMin, yMax, true);
        drawYAxis(canvas, axisRight, yMin, yMax, false);
        drawXAxis(canvas, xVals, range);
        drawPoints(canvas, data.getDataSet(), yMin, yMax, range);
        drawLegendAndDescription(canvas, data.getDataSet());
    }

    private float maxLabelWidth(YAxis axis, float min, float max) {
        float width = 0;
        for (int n = 0; n < axis.getLabelCount(); n++) {
            width = Math.max(width, textPaint.measureText(axis.getFormattedLabel(labelValue(axis, min, max, n))));
        }
        return width;
    }

    private static float labelValue(YAxis axis, float min, float max, int n) {
        return min + (max - min) * n / (axis.getLabelCount() - 1);
    }

    private float yPixel(float value, float min, float max) {
        float fraction = (value - min) / (max - min);
        return axisLeft.isInverted() ? content.top + fraction * content.height()
                : content.bottom - fraction * content.height();
    }

    private float xPixel(float index, float range) {
        return content.left + index / range * content.width();
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float min, float max, boolean leftSide) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        float x = leftSide ? content.left : content.right;
        paint.setColor(Color.GRAY);
        canvas.drawLine(x, content.top, x, content.bottom, paint);
        textPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = leftSide ? content.left - dp(4f) : content.right + dp(4f);
        for (int n = 0; n < axis.getLabelCount(); n++) {
            float value = labelValue(axis, min, max, n);
            float y = yPixel(value, min, max);
            if (leftSide) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            canvas.drawText(axis.getFormattedLabel(value), textX, y + textPaint.getTextSize() / 3f, textPaint);
        }
    }

    private void drawXAxis(Canvas canvas, String[] xVals, float range) {
        if (!xAxis.isEnabled() || xVals.length == 0) {
            return;
        }
        boolean bottomSide = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottomSide ? content.bottom : content.top;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        paint.setColor(Color.GRAY);
        canvas.drawLine(content.left, axisY, content.right, axisY, paint);

        float widest = 0;
        for (String label : xVals) {
            widest = Math.max(widest, textPaint.measureText(label));
        }
        float step = content.width() / range;
        int skip = Math.max(1, (int) Math.ceil((widest + dp(4f)) / step));
        int last = (int) Math.min(xVals.length - 1, Math.floor(range));
        float textY = bottomSide ? content.bottom + textPaint.getFontSpacing() : content.top - dp(4f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int index = 0; index <= last; index += skip) {
            float x = xPixel(index, range);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            String label = xVals[index];
            float half = textPaint.measureText(label) / 2f;
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                if (x - half < content.left) {
                    x = content.left + half;
                } else if (x + half > content.right) {
                    x = content.right - half;
                }
            }
            canvas.drawText(label, x, textY, textPaint);
        }
    }

    private void drawPoints(Canvas canvas, ScatterDataSet set, float min, float max, float range) {
        float radius = dp(set.getShapeSizeDp()) / 2f;
        DecimalFormat valueFormat = new DecimalFormat("#0.0");
        Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(dp(set.getValueTextSizeDp()));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getColor());
        canvas.save();
        canvas.clipRect(content.left - radius, content.top - radius, content.right + radius, content.bottom + radius);
        for (Entry e : set.getEntries()) {
            if (e.getXIndex() < 0 || e.getXIndex() > range) {
                continue;
            }
            float x = xPixel(e.getXIndex(), range);
            float y = yPixel(e.getVal(), min, max);
            // ScatterShape.CIRCLE
            canvas.drawCircle(x, y, radius, paint);
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(valueFormat.format(e.getVal()), x, y - radius - dp(2f), valuePaint);
            }
        }
        canvas.restore();
    }

    private void drawLegendAndDescription(Canvas canvas, ScatterDataSet set) {
        float baseline = getHeight() - dp(8f);
        if (description != null && description.length() > 0) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - dp(8f), baseline, textPaint);
            baseline -= textPaint.getFontSpacing();
        }
        if (legend.isEnabled()) {
            float size = textPaint.getTextSize();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawCircle(dp(8f) + size / 2f, baseline - size / 3f, size / 2f, paint);
            if (set.getLabel() != null) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(set.getLabel(), dp(8f) + size + dp(4f), baseline, textPaint);
            }
        }
    }
}
