/*
 * Shows labelled values as a pie chart beside up to six colored text labels, each giving its share
 * of the total as a percentage. The constructor inflates the layout into this horizontal
 * LinearLayout and calls refreshUI, as do both setters. refreshUI rebuilds the segment and
 * formatter lists and the total at once, then posts a runnable that clears and refills the chart
 * and writes the labels on the UI thread. segmentList and segmentFormatters are parallel lists
 * matched by index.
 */
package com.belritix.designstudiolib.business.history;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidplot.pie.PieChart;
import com.androidplot.pie.PieRenderer;
import com.androidplot.pie.Segment;
import com.androidplot.pie.SegmentFormatter;
import com.belritix.designstudiolib.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatsValueCompareView extends LinearLayout {

    /**
     * Indexed by label position, so refreshUI handles at most seven labels; an eighth would index
     * past the end of this array. Only the first six also get a text label.
     */
    public static final int[] PIE_COLORS = new int[] {
        Color.rgb(219, 116,   8), // orange
        Color.rgb(149, 177,  62), // green
        Color.rgb( 74, 120, 154), // blue
        Color.rgb(190, 192, 140),   // gris
        Color.rgb( 27, 129, 207),  //bleu
            Color.rgb ( 223, 57 ,  24) ,//rouge
            Color.rgb (204, 97 , 0)

    };

    private PieChart stats_pie_chart;
    private TextView tvLabel1;
    private TextView tvLabel2;
    private TextView tvLabel3;
    private TextView tvLabel4;
    private TextView tvLabel5;
    private TextView tvLabel6;

    private List<Segment> segmentList;
    private List<SegmentFormatter> segmentFormatters;

    private String[] labels;
    private Double[] values;

    /**
     * Sum of the non-null segment values, recomputed by each refreshUI; a total of zero means no
     * percentages are shown.
     */
    private double totalValue;

    public StatsValueCompareView(Context context, String[] _labels, Double[] _values) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the inflated children are added to this view, so the findViewById
        // calls below search them.
        inflater.inflate(R.layout.widget_stats_value_compare, this, true);
        stats_pie_chart = (PieChart) findViewById(R.id.stats_pie_chart);
        tvLabel1 = (TextView) findViewById(R.id.tvLabel1);
        tvLabel2 = (TextView) findViewById(R.id.tvLabel2);
        tvLabel3 = (TextView) findViewById(R.id.tvLabel3);
        tvLabel4 = (TextView) findViewById(R.id.tvLabel4);
        tvLabel5 = (TextView) findViewById(R.id.tvLabel5);
        tvLabel6 = (TextView) findViewById(R.id.tvLabel6);

        labels = _labels;
        values = _values;

        // Created before refreshUI runs, because addSegment adds to both lists without a null
        // check.
        segmentList = new ArrayList<Segment>();
        segmentFormatters = new ArrayList<SegmentFormatter>();

        refreshUI();
    }

    public String[] getLabels() {
        return labels;
    }

    /**
     * Keeps the caller's array itself, so later edits to it appear at the next refresh; getLabels
     * returns the same array.
     */
    public void setLabels(String[] labels) {
        this.labels = labels;
        refreshUI();
    }

    public Double[] getValues() {
        return values;
    }

    /**
     * Like setLabels, it stores the array and refreshes at once.
     */
    public void setValues(Double[] values) {
        this.values = values;
        refreshUI();
    }

    private void refreshUI(){

        // Cleanup
        removeAllSegment();
        if(labels != null && values != null){
            for(int i = 0; i < labels.length; i++){
                // A values array shorter than labels gives null-valued segments for the rest; for
                // example labels A, B, C with values 2.0, 6.0 leave C null and make the total 8.0.
                addSegment(labels[i], values.length > i ? values[i] : null, PIE_COLORS[i]);
            }
        }

        // calc total
        totalValue = 0;
        for (Segment seg : segmentList) {
            Number val = seg.getValue();
            if (val != null) {
                totalValue += val.doubleValue();
            }
        }

        // Redraw chart and labels on the UI thread
        post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the UI thread and reads labels, values and totalValue when it
                // runs, not when it was posted, so two quick setter calls both display the latest
                // arrays.
                resetChart();
                updateChart();

                if(labels == null){
                    return;
                }

                // If labels is set and values is null, no segments exist and totalValue stays 0,
                // so each condition below short-circuits before it reads values.length.
                if(StatsValueCompareView.this.tvLabel1 != null) {
                    if (labels.length > 0) {
                        tvLabel1.setTextColor(PIE_COLORS[0]);
                        tvLabel1.setVisibility(VISIBLE);
                        // A total of 0 or a missing value shows the bare label, which avoids
                        // dividing by zero. For example, 1 * 100 / 3 = 33.33 is shown as "33.3".
                        tvLabel1.setText(labels[0] + (((labels.length > 0) && (totalValue > 0) && (values.length > 0) && (values[0] != null)) ? String.format("%s%s%s", " : ", getTextOfTheValue(values[0]*100 / totalValue, 0, 1), "%") : ""));
                    } else {
                        tvLabel1.setVisibility(GONE);
                    }

                    if (labels.length > 1) {
                        tvLabel2.setTextColor(PIE_COLORS[1]);
                        tvLabel2.setVisibility(VISIBLE);
                        // With values 1.0 and 2.0 this shows 66.7 percent, since 200 / 3 = 66.67
                        // is rounded to one fraction digit.
                        tvLabel2.setText(labels[1] + (((labels.length > 1) && (totalValue > 0) && (values.length > 1) && (values[1] != null)) ? String.format("%s%s%s", " : ", getTextOfTheValue(values[1]*100 / totalValue, 0, 1), "%") : ""));
                    } else {
                        tvLabel2.setVisibility(GONE);
                    }

                    if (labels.length > 2) {
                        tvLabel3.setTextColor(PIE_COLORS[2]);
                        tvLabel3.setVisibility(VISIBLE);
                        tvLabel3.setText(labels[2] + (((labels.length > 2) && (totalValue > 0) && (values.length > 2) && (values[2] != null)) ? String.format("%s%s%s", " : ", getTextOfTheValue(values[2]*100 / totalValue, 0, 1), "%") : ""));
                    } else {
                        tvLabel3.setVisibility(GONE);
                    }

                    if (labels.length > 3) {
                        tvLabel4.setTextColor(PIE_COLORS[3]);
                        tvLabel4.setVisibility(VISIBLE);
                        tvLabel4.setText(labels[3] + (((labels.length > 3) && (totalValue > 0) && (values.length > 3) && (values[3] != null)) ? String.format("%s%s%s", " : ", getTextOfTheValue(values[3]*100 / totalValue, 0, 1), "%") : ""));
                    } else {
                        tvLabel4.setVisibility(GONE);
                    }

                    if (labels.length > 4) {
                        tvLabel5.setTextColor(PIE_COLORS[4]);
                        tvLabel5.setVisibility(VISIBLE);
                        tvLabel5.setText(labels[4] + (((labels.length > 4) && (totalValue > 0) && (values.length > 4) && (values[4] != null)) ? String.format("%s%s%s", " : ", getTextOfTheValue(values[4]*100 / totalValue, 0, 1), "%") : ""));
                    } else {
                        tvLabel5.setVisibility(GONE);
                    }

                    if (labels.length > 5) {
                        tvLabel6.setTextColor(PIE_COLORS[5]);
                        tvLabel6.setVisibility(VISIBLE);
                        tvLabel6.setText(labels[5] + (((labels.length > 5) && (totalValue > 0) && (values.length > 5) && (values[5] != null)) ? String.format("%s%s%s", " : ", getTextOfTheValue(values[5]*100 / totalValue, 0, 1), "%") : ""));
                    } else {
                        tvLabel6.setVisibility(GONE);
                    }
                }
            }
        });
    }

    public void removeAllSegment() {
        if(segmentFormatters != null) {
            segmentFormatters.clear();
        }
        if (segmentList != null) {
            segmentList.clear();
        }
    }

    public void addSegment(String title, Number val, int color) {

        // A null title becomes an empty string, so every segment gets a title.
        Segment seg = new Segment(title == null ? "" : (title).toString(), val);
        SegmentFormatter segFormatter = new SegmentFormatter(color, Color.WHITE, 0, 0);
        // Alpha 0 makes the chart's own slice labels transparent; the text views show the titles
        // instead.
        segFormatter.getLabelPaint().setAlpha(0);
        segmentList.add(seg);
        segmentFormatters.add(segFormatter);

    }

    protected void resetChart() {
        if (stats_pie_chart != null) {
            // Removing every series first lets updateChart add the current ones without keeping
            // segments from earlier refreshes.
            stats_pie_chart.clear();
            stats_pie_chart.clearAnimation();
        }
    }

    @SuppressWarnings("deprecation")
    protected void updateChart() {
        // Styling and redraw run inside the loop, once per segment; with an empty segment list
        // none of it runs after resetChart.
        for (int i = 0; i < segmentList.size(); i++) {
            // ajout segment par segment
            stats_pie_chart.addSeries(segmentList.get(i), segmentFormatters.get(i));

            // supprime les bordures
            stats_pie_chart.getBorderPaint().setColor(Color.TRANSPARENT);
            stats_pie_chart.getBackgroundPaint().setColor(Color.TRANSPARENT);
            stats_pie_chart.getPieWidget().setBackgroundPaint(new Paint() {
                {
                    setColor(Color.TRANSPARENT);
                }
            });
            // enleve les marges du cercle
            stats_pie_chart.getPieWidget().setMarginTop(0);
            stats_pie_chart.getPieWidget().setMarginRight(0);
            stats_pie_chart.getPieWidget().setMarginBottom(0);
            stats_pie_chart.getPieWidget().setMarginLeft(0);

            stats_pie_chart.redraw();
            // Asks the pie renderer for a donut size of 0 in percent mode.
            stats_pie_chart.getRenderer(PieRenderer.class).setDonutSize(0, PieRenderer.DonutMode.PERCENT);
        }
    }

    /**
     * Returns "0" for exact zero; otherwise formats with the default locale's pattern and symbols,
     * but with a space as thousands separator, groups of three and between digitMin and digitMax
     * fraction digits. Example with 0 and 1 in a locale using a dot: 1234.56 gives "1 234.6" and
     * 50.0 gives "50".
     */
    private String getTextOfTheValue(double val, int digitMin, int digitMax) {
        String result = "0";
        if(val == 0) {
            result = "0";
        } else {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
            symbols.setGroupingSeparator(' ');//séparateur de milliers
            DecimalFormat df = new DecimalFormat();
            df.setGroupingUsed(true);
            df.setGroupingSize(3);
            df.setMaximumFractionDigits(digitMax);
            df.setMinimumFractionDigits(digitMin);
            df.setDecimalFormatSymbols(symbols);

            result = df.format(val);
        }
        return result;
    }

}
