// Stand-in for MPAndroidChart 2.x, written from the app's calls: a view that draws a pie chart.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws each entry of its data as a slice whose angle is its share of the total, coloured from the
 * data set, with the entry's x label and formatted value on it; below the pie the legend (when
 * enabled) and the description (when not empty).
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Legend legend = new Legend();
    private PieData data;
    private boolean usePercentValues;
    private String description = "";
    private float descriptionTextSize = 8f;
    /** The app sets no centre text, so this colour is only kept. */
    private int centerTextColor = Color.BLACK;
    /** Share of each slice drawn so far, 0 to 1, while animateY runs. */
    private float phase = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    /** Shows each value as its percentage of the total instead of the value itself. */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** Size of the description text, in dp. */
    public void setDescriptionTextSize(float size) {
        // Unlike the library, which clamps the size to between 6 and 16 dp before converting it,
        // this stub keeps any value and does not redraw.
        descriptionTextSize = size;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Grows the slices from nothing to their share over durationMillis. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas the library draws its no-data text in the
        // middle of the view.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        List<Entry> entries = dataSet.getEntries();
        List<String> labels = data.getXVals();
        float density = getResources().getDisplayMetrics().density;
        float textSize = data.getValueTextSize() * density;
        float total = 0f;
        for (Entry entry : entries) {
            total += entry.getVal();
        }

        float bottom = getHeight() - getPaddingBottom();
        if (legend.isEnabled()) {
            bottom -= 2 * textSize;
            float x = getPaddingLeft();
            paint.setTextSize(textSize);
            for (int i = 0; i < entries.size(); i++) {
                paint.setColor(dataSet.getColor(i));
                canvas.drawRect(x, bottom + textSize * 0.5f, x + textSize, bottom + textSize * 1.5f, paint);
                paint.setColor(Color.BLACK);
                String label = label(labels, entries.get(i));
                canvas.drawText(label, x + textSize * 1.5f, bottom + textSize * 1.4f, paint);
                x += textSize * 3f + paint.measureText(label);
            }
        }
        if (description != null && !description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(descriptionTextSize * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight(), bottom, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            bottom -= descriptionTextSize * density * 1.5f;
        }
        if (total <= 0f) {
            return;
        }

        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float centerY = (getPaddingTop() + bottom) / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), bottom - getPaddingTop()) / 2f * 0.9f;
        if (radius <= 0f) {
            return;
        }
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getVal() / total * phase;
            paint.setColor(dataSet.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        ValueFormatter formatter = dataSet.getValueFormatter();
        angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float sweep = 360f * entry.getVal() / total * phase;
            if (sweep > 0f) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float x = centerX + (float) Math.cos(middle) * radius * 0.6f;
                float y = centerY + (float) Math.sin(middle) * radius * 0.6f;
                float value = usePercentValues ? entry.getVal() / total * 100f : entry.getVal();
                // dark text on a light slice, white on a dark one
                paint.setColor(Color.luminance(dataSet.getColor(i)) > 0.4f ? Color.BLACK : Color.WHITE);
                String text = formatter != null ? formatter.getFormattedValue(value, entry, 0, viewPortHandler) : String.valueOf(value);
                canvas.drawText(label(labels, entry), x, y, paint);
                canvas.drawText(text, x, y + textSize * 1.2f, paint);
            }
            angle += sweep;
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private static String label(List<String> labels, Entry entry) {
        int index = entry.getXIndex();
        return labels != null && index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
