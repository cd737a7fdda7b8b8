/*
 * Draws a consumption history chart for one energy type and one time period, either as a
 * gradient-filled temperature line or as animated, selectable bars. onDataUpdated loads a
 * histogram for the current day and passes it to updateData. updateData converts the values into
 * tabValue, sets maxValue and minValue, then calls startUpdateView, which builds the series,
 * formatters, range bounds and touch handling. modifyDate and modifyEnergy clear the plot and
 * relabel the domain, and set isData to false so the next onDataUpdated reloads. A touch on a
 * point or bar opens HistoricInformationDialogFragment; for bars, the chosen bar is kept in
 * selection and HistoricBarRenderer highlights it.
 */
package com.telletor.itydom.tabs.home.consumption.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.androidplot.LineRegion;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.util.ValPixConverter;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.FillDirection;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.telletor.itydom.tabs.home.consumption.ConsumptionDashboardFragment;
import com.telletor.itydom.tabs.home.consumption.HistoricInformationDialogFragment;
import com.telletor.itydom.tabs.home.thermic.ThermicConst;
import com.belritix.designstudiolib.R;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import model.consumption.rt.ChartTypeEnum;
import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.HistogramValueDescriptor;
import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.RtDataTypeEnum;
import model.core.MonthEnum;

public class HistoricViewLayout extends GenericChart {
    /**
     * Number of years shown for TOTAL; it sizes the TOTAL labels, and setCurrentIndex maps an
     * index onto a bar as (this - 1) - index.
     */
    private static final int ConsumptionBarChartYearNumber = 5;

    private XYPlot plot;
    private XYSeries series;
    /**
     * Wraps series and scales its Y values from 0 up to full height while the bar animation thread
     * runs.
     */
    private AnimatedSeries animSeries;
    /**
     * Domain labels for the current period; their count fixes the domain boundaries at 0 to length
     * - 1.
     */
    private String[] label;
    /**
     * Solid fill that HistoricBarRenderer returns for the bar held in selection.
     */
    private HistoricBarFormatter selectionFormatter;
    private HistoricBarFormatter alphaSelectionFormatter;
    private HistoricBarFormatter alphaBaseFormatter;
    /**
     * Index and series of the highlighted bar; the renderer matches the series by reference, so it
     * must be a series taken from plot.getSeriesSet().
     */
    private Pair<Integer, XYSeries> selection;
    /**
     * Upper range bound, computed in updateData and read by startUpdateView.
     */
    private float maxValue;
    /**
     * Lower range bound; it starts at 0 in updateData, so it only goes below 0 when a value is
     * negative.
     */
    private float minValue;
    private int alpha = 255;
    private ProgressBar progressBar;
    /**
     * Created on the constructing thread, so runnables posted through displayProgressBar run on
     * that thread's looper.
     */
    private Handler _handler;
    /**
     * Raw histogram values for the period, before any unit conversion.
     */
    private List<Number> initialTabValue;
    /**
     * Converted values that are plotted; null when no usable data was given.
     */
    private List<Number> tabValue;

    public HistoricViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoricViewLayout(Context context, ConsumptionDashboardFragment fragment) {
        super(context);
    }

    /**
     * Only this constructor stores the fragment, energy and period. It creates the handler before
     * initView, because displayProgressBar posts to it; unity stays null until updateData sets it.
     */
    public HistoricViewLayout(final Context context, ConsumptionDashboardFragment fragment, RtDataTypeEnum energy, ChartTypeLabelEnum date) {
        super(context);

        this.fragment = fragment;
        this.unity = null;
        this.isData = false;
        this.energy = energy;
        this.date = date;

        _handler = new Handler();

        initView(context);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the bar chart layout with this view as its parent, then looks up the plot and
        // the progress bar inside it.
        View view = inflater.inflate(R.layout.generic_bar_chart, this);
        plot = (XYPlot) view.findViewById(R.id.telletor_bar_chart);
        progressBar = (ProgressBar) view.findViewById(R.id.bar_progress_bar);

        plot.setUserRangeOrigin(0);
        plot.setUserDomainOrigin(0);
        plot.getGraphWidget().setDomainLabelOrientation(0);
        plot.getGraphWidget().getDomainLabelPaint().setTextSize(getResources().getDimensionPixelOffset(R.dimen.chart_label_text_size));
        plot.getGraphWidget().getRangeLabelPaint().setTextSize(getResources().getDimensionPixelOffset(R.dimen.chart_label_text_size));

        plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);

        plot.getGraphWidget().setDomainOriginLinePaint(null);

        plot.setPlotPadding(0, getResources().getDimensionPixelSize(R.dimen.chart_top_padding), 0, getResources().getDimension(R.dimen.chart_bottom_padding));
        plot.getGraphWidget().setPadding(
                0,
                getResources().getDimensionPixelOffset(R.dimen.chart_graph_widget_top_padding),
                getResources().getDimensionPixelOffset(R.dimen.chart_graph_widget_right_padding),
                getResources().getDimensionPixelOffset(R.dimen.chart_graph_widget_bottom_padding));
        // The range label width comes from the left padding dimension; updateGridPadding subtracts
        // it from the plot width.
        plot.getGraphWidget().setRangeLabelWidth(getResources().getDimensionPixelOffset(R.dimen.chart_graph_widget_left_padding));

        plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);
        // The range axis is always split into 6 equal parts, whatever the bounds are.
        plot.setRangeStep(XYStepMode.SUBDIVIDE, 6);
        plot.getBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getBorderPaint().setColor(Color.TRANSPARENT);
        // Labels stay transparent until data arrives: updateGridLine shows the domain labels,
        // startUpdateView shows the range labels, and removeAllDatas hides both again.
        plot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getDomainLabelPaint().setColor(Color.TRANSPARENT);

        plot.getLegendWidget().setVisible(false);
    }

    /**
     * Picks the label set and domain tick spacing for the current period, then pins the domain to
     * one unit per label.
     */
    private void updateGridLine() {
        plot.getGraphWidget().getDomainLabelPaint().setColor(Color.WHITE);
        if (date != null) {
            switch (date) {
                case TODAY:
                case YESTERDAY:
                    label = ConsumptionLabelManager.getInstance().getDayLabel();
                    plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 6);
                    break;
                case WEEK:
                    label = ConsumptionLabelManager.getInstance().getWeekLabel(true);
                    plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);
                    break;
                case MONTH:
                    label = ConsumptionLabelManager.getInstance().getMonthLabel();
                    // A tick every label.length / 5 parts; 31 month labels give integer 6.
                    plot.setDomainStep(XYStepMode.SUBDIVIDE, label.length / 5);
                    break;
                case YEAR:
                    label = ConsumptionLabelManager.getInstance().getYearLabel();
                    plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);
                    break;
                case TOTAL:
                    label = ConsumptionLabelManager.getInstance().getTotalLabel(ConsumptionBarChartYearNumber);
                    plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);
                    break;
            }

            plot.setDomainValueFormat(ConsumptionLabelManager.getInstance().getLabelFormat(label));
            plot.setDomainBoundaries(0, label.length - 1, BoundaryMode.FIXED);
        }
    }

    @Override
    protected void startUpdateView() {
        // The argument means hidden, so the spinner disappears once isData is true.
        displayProgressBar(isData);

        // Temperatures show one decimal; other energies use grouping with up to two decimals.
        if (energy != null && energy.equals(RtDataTypeEnum.TEMP))
            plot.setRangeValueFormat(new DecimalFormat("0.0"));
        else
            plot.setRangeValueFormat(new DecimalFormat("##,###.##"));

        if (energy != null && energy.equals(RtDataTypeEnum.TEMP)) {

            plot.getGraphWidget().getRangeLabelPaint().setColor(Color.WHITE);

            Number tabValueFull[];
            // One slot longer than tabValue; the extra last entry is left null.
            tabValueFull = new Number[tabValue.size() + 1];
            for (int i = 0; i < tabValue.size(); i++) {
                // The no-value marker becomes null, so no point is drawn for that sample.
                if (tabValue.get(i).floatValue() == ThermicConst.temperatureNoValue)
                    tabValueFull[i] = null;
                else
                    tabValueFull[i] = tabValue.get(i);
            }
            tabValueFull[tabValue.size()] = null;

            int foregroundColor = getContext().getResources().getColor(R.color.green);
            int gradientOriginColor = getContext().getResources().getColor(R.color.braun);
            int endColor = getContext().getResources().getColor(R.color.braunGradient);
            LineAndPointFormatter lineAndPointFormatterFull = new LineAndPointFormatter(foregroundColor, Color.TRANSPARENT, gradientOriginColor, null);
            Paint linePaint = lineAndPointFormatterFull.getLinePaint();
            linePaint.setStrokeWidth(7);
            lineAndPointFormatterFull.setLinePaint(linePaint);
            lineAndPointFormatterFull.setFillDirection(FillDirection.RANGE_ORIGIN);
            Paint paint = new Paint();
            paint.setAlpha(alpha);
            // Vertical gradient over the first 250 pixels, mirrored beyond that height.
            paint.setShader(new LinearGradient(0, 0, 0, 250, gradientOriginColor, endColor, Shader.TileMode.MIRROR));
            lineAndPointFormatterFull.setFillPaint(paint);

            // When both bounds truncate to the same integer, the raw floats are used. Otherwise
            // getBoundValue widens each bound outward; for example, -2.2 and 24.2 become -3 and
            // 25.
            if ((((int) maxValue) == ((int) minValue)))
                plot.setRangeBoundaries(minValue, maxValue, BoundaryMode.FIXED);
            else
                plot.setRangeBoundaries(getBoundValue(minValue), getBoundValue(maxValue), BoundaryMode.FIXED);

            series = new SimpleXYSeries(Arrays.asList(tabValueFull), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
            plot.addSeries(series, lineAndPointFormatterFull);

            plot.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for the other actions keeps the gesture's later events,
                    // including ACTION_UP, coming to this listener.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        return onPlotClicked(v, event);
                    }
                    return true;
                }
            });

            plot.redraw();
        } else {
            // No data: use a default range and hide the range labels
            if (maxValue == 0) {
                maxValue = 10;
                plot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
            } else
                plot.getGraphWidget().getRangeLabelPaint().setColor(Color.WHITE);

            HistoricBarFormatter formatter = new HistoricBarFormatter(Color.TRANSPARENT, Color.TRANSPARENT);
            Paint paint = new Paint();
            paint.setAlpha(alpha);

            int startColor = getContext().getResources().getColor(R.color.braun);
            int endColor = getContext().getResources().getColor(R.color.braunGradient);
            // The gradient spans the view's current height, so it is fixed when this runs.
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
            formatter.setFillPaint(paint);
            selectionFormatter = new HistoricBarFormatter(Color.TRANSPARENT, Color.TRANSPARENT);
            alphaSelectionFormatter = new HistoricBarFormatter(Color.TRANSPARENT, Color.TRANSPARENT);

            Paint paintSelect = new Paint();
            paintSelect.setAlpha(255);
            paintSelect.setColor(getContext().getResources().getColor(R.color.green_gradient));
            selectionFormatter.setFillPaint(paintSelect);
            // A copy of the selection paint, so changing its alpha to 63 leaves the solid
            // selection fill unchanged.
            paintSelect = new Paint(paintSelect);
            paintSelect.setAlpha(63);
            alphaSelectionFormatter.setFillPaint(paintSelect);

            alphaBaseFormatter = new HistoricBarFormatter(Color.TRANSPARENT, Color.TRANSPARENT);

            Paint paintBase = new Paint();
            paintBase.setAlpha(63);
            paintBase.setShader(new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
            alphaBaseFormatter.setFillPaint(paintBase);

            // The float bounds are kept when both truncate to the same integer; with max 0.5 and
            // min 0, truncation would give a zero-height range of 0 to 0.
            if ((((int) maxValue) == ((int) minValue)))
                plot.setRangeBoundaries(minValue, maxValue, BoundaryMode.FIXED);
            else
                plot.setRangeBoundaries((int) minValue, (int) maxValue, BoundaryMode.FIXED);

            updateGridPadding();
            plot.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        onBarClicked(new PointF(event.getX(), event.getY()));
                    return true;
                }
            });

            // A new animated series is added only when series is null or not equal to this newly
            // built one; otherwise the plot is only redrawn.
            SimpleXYSeries myseries = new SimpleXYSeries(tabValue, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
            if (series == null || !series.equals(myseries)) {
                series = myseries;
                animSeries = new AnimatedSeries(plot, series, tabValue.size());
                plot.addSeries(animSeries, formatter);
                // The renderer exists because HistoricBarFormatter asks the plot for
                // HistoricBarRenderer; variable width and the dimension gap set the bar spacing.
                HistoricBarRenderer renderer = (HistoricBarRenderer) plot.getRenderer(HistoricBarRenderer.class);
                if (renderer != null) {
                    renderer.setBarWidthStyle(BarRenderer.BarWidthStyle.VARIABLE_WIDTH);
                    int barGap = getContext().getResources().getDimensionPixelSize(R.dimen.chart_bar_gap);
                    renderer.setBarGap(barGap);
                }
                // The animation redraws the plot from a separate thread until the bars reach full
                // height.
                new Thread(animSeries).start();
            } else
                plot.redraw();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int width, int height) {
        // The grid padding depends on the plot's pixel width, so it is recomputed after each
        // layout pass.
        super.onLayout(changed, left, top, width, height);
        updateGridPadding();
    }

    protected void updateGridPadding() {
        if (date == null)
            return;

        // A width of 1 or less means the plot has not been measured yet, so the padding is left
        // alone.
        if (plot != null && plot.getWidth() > 1) {
            int numDomainVals;
            switch (date) {
                case TODAY:
                case YESTERDAY:
                    numDomainVals = 24;
                    break;
                case WEEK:
                    numDomainVals = 7;
                    break;
                case MONTH:
                    numDomainVals = 31;
                    break;
                case YEAR:
                    numDomainVals = 12;
                    break;
                case TOTAL:
                    // Matches ConsumptionBarChartYearNumber, the number of years in TOTAL.
                    numDomainVals = 5;
                    break;
                default:
                    numDomainVals = 2;
                    break;
            }

            // First calculate the available pixels inside the grid.  We have to subtract the width
            // of the range labels from the total widget width:
            float availablePixelWidth = plot.getWidth() - plot.getGraphWidget().getRangeLabelWidth();

            // The number of Domain entities that have tick marks:
            int numTickEntities = numDomainVals - 1;
            int chart_graph_grid_padding = getContext().getResources().getDimensionPixelSize(R.dimen.chart_graph_grid_padding);
            XYGraphWidget xyGraphWidget = plot.getGraphWidget();
            // Half of what remains after 5 pixels per tick, spread over the tick gaps, plus a
            // fixed dimension. For example, width 1080 minus 100 of labels gives 980; WEEK has 6
            // tick gaps, so (980 - 30) / 12 = 79.2, applied on both sides.
            float horizontalGridPadding = ((availablePixelWidth - numTickEntities * 5) / (numTickEntities * 2)) + chart_graph_grid_padding;

            xyGraphWidget.setGridPaddingRight(horizontalGridPadding);
            plot.getGraphWidget().setGridPaddingLeft(horizontalGridPadding);
        }
    }

    /**
     * A series view that returns index as X and the wrapped Y times factor; run() raises factor
     * from 0 toward 1, redrawing each step.
     */
    class AnimatedSeries implements XYSeries, Runnable {
        private final XYSeries series;
        private final XYPlot plot;

        private int stepCount;
        private float factor;
        private float step;
        private float stepUnit;

        public AnimatedSeries(final XYPlot plot, final XYSeries series, int stepCount) {
            this.plot = plot;
            this.series = series;
            step = 0;
            this.stepCount = stepCount;
            factor = 0;
            // stepUnit = stepCount / 50, so the loop takes about 50 steps of 10 ms for any bar
            // count. With 7 values, step rises by 0.14 each pass; with 0 values, the loop is
            // skipped and factor becomes 1.
            stepUnit = this.stepCount / 50.f;
        }

        @Override
        public void run() {
            try {
                while (step < stepCount) {
                    factor = step / stepCount;
                    Thread.sleep(10);
                    plot.redraw();
                    step += stepUnit;
                }
                factor = 1;
            } catch (InterruptedException e) {
                // An interrupt ends the animation thread with an unchecked exception.
                throw new RuntimeException(e);
            }
        }

        @Override
        public int size() {
            return series.size();
        }

        @Override
        public Number getX(int index) {
            // X is the index itself, matching the Y-values-only layout of the wrapped series.
            return index;
        }

        // return a scaled value of getY():
        @Override
        public Number getY(int index) {
            return series.getY(index).doubleValue() * factor;
        }

        @Override
        public String getTitle() {
            return series.getTitle();
        }
    }

    /**
     * Ties these formatters to HistoricBarRenderer, so any series added with them is drawn by that
     * renderer.
     */
    class HistoricBarFormatter extends BarFormatter {

        public HistoricBarFormatter(int fillColor, int borderColor) {
            super(fillColor, borderColor);
        }

        @Override
        public Class<? extends SeriesRenderer> getRendererClass() {
            return HistoricBarRenderer.class;
        }

        @Override
        public SeriesRenderer getRendererInstance(XYPlot plot) {
            return new HistoricBarRenderer(plot);
        }
    }

    /**
     * Custom Bar renderer that draw selection paint.
     */
    class HistoricBarRenderer extends BarRenderer<HistoricBarFormatter> {

        public HistoricBarRenderer(XYPlot plot) {
            super(plot);
        }

        /**
         * Returns the selection fill only for the bar whose index and series object both match
         * selection; every other bar gets the series' own formatter.
         */
        @Override
        public HistoricBarFormatter getFormatter(int index, XYSeries series) {
            if (
                    (selection != null)
                            && (selection.second == series) && (selection.first == index)) {
                return selectionFormatter;
            } else {
                return getFormatter(series);
            }
        }
    }

    private void displayProgressBar(boolean setHidden) {

        // Posted through _handler so the visibility change runs on the handler's thread, even when
        // the caller is on another thread.
        _handler.post(new Runnable() {
            public void run() {

                if (progressBar != null) {
                    Log.v("TYDOM2000-HistoricViewLayout", "progressBar " + (!setHidden));
                    progressBar.setVisibility(setHidden ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * On Bar clicked.
     *
     * @param point Clicked point
     */
    private void onBarClicked(PointF point) {
        // Kept so a tap that hits no usable bar restores the previous highlight.
        Pair<Integer, XYSeries> old = selection;
        // Taps outside the grid area change nothing but still trigger the redraw at the end.
        if (plot.getGraphWidget().getGridRect().contains(point.x, point.y)) {
            Number x = plot.getXVal(point);
            Number y = plot.getYVal(point);
            selection = null;
            double domainMin = 0.0d;
            double rangeMin = 0.0d;
            for (XYSeries series : plot.getSeriesSet()) {
                for (int i = 0; i < series.size(); i++) {
                    Number domainValue = series.getX(i);
                    Number rangeValue = series.getY(i);
                    if (domainValue == null || rangeValue == null) {
                        continue;
                    }

                    // Distances from the touched value on each axis, as measured by LineRegion.
                    // For example, a tap at x = 2.3 is 0.3 from bar 2 and 0.7 from bar 3, so bar 2
                    // wins.
                    double dm = LineRegion.measure(x, domainValue).doubleValue();
                    double rm = LineRegion.measure(y, rangeValue).doubleValue();

                    if (selection == null) {
                        selection = new Pair<>(i, series);
                        domainMin = dm;
                        rangeMin = rm;
                    } else {
                        if (dm < domainMin) {
                            selection = new Pair<>(i, series);
                            domainMin = dm;
                            rangeMin = rm;
                        } else if (dm == domainMin && rm < rangeMin && rangeValue.doubleValue() >= y.doubleValue()) {
                            selection = new Pair<>(i, series);
                            domainMin = dm;
                            rangeMin = rm;
                        }
                    }
                }
            }
            // A nearest bar with value 0 is not selectable; the old selection is restored and no
            // dialog opens.
            if (selection == null || selection.second.getY(selection.first).floatValue() == 0)
                selection = old;
            else {
                // The dashboard fragment receives the selected bar index before the details dialog
                // opens.
                fragment.setDistributionIndex(selection.first);
                String[] informations = HistoricInformationDialogFragment.getHistoricInformation(energy, date, unity, selection, tabValue.size());
                openHistoricInformationFragment(informations[0], informations[1]);
            }
        }
        plot.redraw();
    }

    /**
     * Touch handler for the temperature line. It uses only the first series, and finds the
     * non-null point nearest to the integer part of the touched X. It then moves the domain cursor
     * there and opens the dialog. It always returns false.
     */
    public boolean onPlotClicked(View v, MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        XYGraphWidget widget = plot.getGraphWidget();
        RectF canvasRectF = widget.getGridRect(); // this is the chart area of the plot

        try {
            // convert the pixel values of the touched point to x/y values on
            // the graph:
            XYSeries series = plot.getSeriesSet().iterator().next();

            double touchedXGraph = widget.getXVal(touchX);
            // Flooring with integer point X values means an exact index match is chosen when that
            // point is non-null.
            long touchedXVal = (long) Math.floor(touchedXGraph);
            Log.d("TYDOM2000-HistoricViewLayout", "Touched at " + touchX + ", " + touchY + ". Target val X: " + touchedXVal);
            float touchedYVal = Float.NaN;

            if (plot.getSeriesSet().size() > 1) {
                Log.w("TYDOM2000-HistoricViewLayout", "More than one series in plot. Using only the first one");
            }

            float previousX = Float.NaN;
            float previousY = Float.NaN;

            for (int i = 0; i < series.size(); i++) {
                if (!((series.getX(i) == null) || (series.getY(i) == null))) {
                    float xVal = series.getX(i).floatValue();
                    float yVal = series.getY(i).floatValue();

                    if (touchedXVal > xVal) {
                        previousX = xVal;
                        previousY = yVal;
                    } else {
                        // The nearer of the previous point and this one wins, and ties go to this
                        // one. If point 4 is null, a touch at 4 compares 3 and 5, both at distance
                        // 1, so it picks 5.
                        if (Float.isNaN(previousX) || touchedXVal - previousX >= xVal - touchedXVal) {
                            touchedYVal = yVal;
                        } else {
                            touchedYVal = previousY;
                        }
                        break;
                    }
                }
            }

            // NaN means the touch was past the last non-null point, so no cursor is set and no
            // dialog opens.
            if (!Float.isNaN(touchedYVal)) {
                long minVal = plot.getCalculatedMinX().longValue();
                long maxVal = plot.getCalculatedMaxX().longValue();

                // The cursor is placed at the pixel of the integer X, not at the raw touch
                // position.
                float xPix = canvasRectF.left + ValPixConverter.valToPix(touchedXVal, minVal, maxVal, canvasRectF.width(), false);
                widget.setDomainCursorPosition(xPix);
                // The dialog text uses the unfloored domain value at the touch and the Y of the
                // chosen point.
                String[] informations = HistoricInformationDialogFragment.getHistoricInformation(energy, date, unity, widget.getXVal(touchX), touchedYVal);
                openHistoricInformationFragment(informations[0], informations[1]);
            } else {
                Log.w("TYDOM2000-HistoricViewLayout", "Couldn't find the closest range to the selected domain coordinate");
            }

            plot.invalidate();
            // An IllegalArgumentException from the lookups or conversions inside the try is
            // ignored, and the touch still returns false.
            return false;
        } catch (IllegalArgumentException e) {
            // ignored
        }
        return false;
    }

    private void openHistoricInformationFragment(String timeLabel, String valueText) {
        Bundle bundle = new Bundle();
        String[] values = new String[2];
        values[0] = timeLabel;
        values[1] = valueText;
        // The dialog reads the time label and the value text from the two-item "values" array.
        bundle.putStringArray("values", values);
        HistoricInformationDialogFragment dialog = new HistoricInformationDialogFragment();
        dialog.setArguments(bundle);
        dialog.show(fragment.getFragmentManager(), "HistoricInformationDialogFragment");
    }

    public void updateData(HistogramValueDescriptor value) {
        tabValue = null;
        // The old touch handler is removed until startUpdateView installs one suited to the new
        // data.
        plot.setOnTouchListener(null);

        Log.v("TYDOM2000-HistoricViewLayout", "HistoricView : updateData");
        if (energy != null && date != null && value != null && value.getValues() != null) {
            for (int i = 0; i < value.getValues().size(); i++)
                Log.v("TYDOM2000-HistoricViewLayout", "HistoricView : value : " + value.getValues().get(i));

            date.getChartType();
            initialTabValue = null;

            // WEEK always gets exactly 7 entries: missing days are 0 and extra values are dropped,
            // so 5 values gain two trailing zeros.
            if (date.equals(ChartTypeLabelEnum.WEEK)) {
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTime(new Date());
                initialTabValue = new ArrayList<Number>();

                for (int i = 0; i < 7; i++) {
                    if (i < value.getValues().size() && i >= 0)
                        initialTabValue.add(value.getValues().get(i));
                    else
                        initialTabValue.add(0);

                }

            } else if (date.equals(ChartTypeLabelEnum.TOTAL)) {
                // The year comes from the descriptor's date when it is after 2004, otherwise from
                // the current clock.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                if (value.getDate() != null)
                    if (value.getDate().getYear() > 2004)
                        year = value.getDate().getYear();

                initialTabValue = new ArrayList<Number>();
                // Copies five entries, from index year - 2004 up to index year - 2000, so the
                // values list needs at least year - 1999 items.
                for (int i = year - 2004; i < year - 1999; i++)
                    initialTabValue.add(value.getValues().get(i));
            } else
                initialTabValue = new ArrayList<>(value.getValues());

            if (initialTabValue != null) {
                tabValue = initialTabValue;
                isData = true;
            } else {
                tabValue = null;
                isData = false;
            }
        }

        // True when data is present, which hides the spinner, since the argument means hidden.
        boolean showProgress = (!isData || value == null) ? false : true;
        displayProgressBar(showProgress);

        // The unit is reset from the energy on each update; large gas values switch it to m3
        // further down.
        unity = energy.getUnit();

        if (energy != null && (energy.equals(RtDataTypeEnum.ELEC) || energy.equals(RtDataTypeEnum.UNDEF)) && tabValue != null) {
            List<Number> newTabValue = new ArrayList<Number>();
            for (Number number : tabValue) {
                // 0 and -1, compared after truncating to long, become 0; other values are divided
                // by 1000, so 2500 becomes 2.5.
                newTabValue.add((number.longValue() == 0 || number.longValue() == -1) ? 0 : number.floatValue() / 1000f);
            }
            tabValue = newTabValue;

        } else if (energy != null && energy.equals(RtDataTypeEnum.GAS) && tabValue != null) {
            List<Number> newTabValue = new ArrayList<Number>();
            for (Number number : tabValue) {
                // Gas keeps its values, except that 0 and -1 become 0.
                newTabValue.add((number.longValue() == 0 || number.longValue() == -1) ? 0 : number.floatValue());
            }
            tabValue = newTabValue;

        } else if (energy != null && energy.equals(RtDataTypeEnum.TEMP) && tabValue != null) {
            List<Number> newTabValue = new ArrayList<Number>();
            for (Number number : tabValue) {
                // Temperatures are stored as tenths, so 215 becomes 21.5. NaN, 0x00008000 and -1
                // become the -1000 marker.
                newTabValue.add((Double.isNaN(number.doubleValue()) || number.longValue() == 0x00008000 || number.longValue() == -1) ? ThermicConst.temperatureNoValue : number.longValue() / 10f);
            }
            tabValue = newTabValue;
        }

        // Both bounds start at 0, so the computed range always includes zero. For temperatures
        // from 18 to 22, min stays 0, the 10% offset of 2.2 gives -2.2 and 24.2, and
        // startUpdateView turns these into -3 and 25.
        maxValue = 0;
        minValue = 0;

        if (tabValue == null)
            return;

        if (energy != null && !energy.equals(RtDataTypeEnum.TEMP)) {
            // For today and yesterday, start the series with a 0 value
            if (date.equals(ChartTypeLabelEnum.TODAY) || date.equals(ChartTypeLabelEnum.YESTERDAY)) {
                // TODAY and YESTERDAY bars get a leading 0, which shifts every value one slot to
                // the right.
                tabValue.add(0, 0f);
            }
        }

        for (int i = 0; i < tabValue.size(); i++) {
            float val = tabValue.get(i).floatValue();
            // The temperature no-value marker is excluded from both bounds.
            if (maxValue < val && val != ThermicConst.temperatureNoValue)
                maxValue = val;
            if (minValue > val && val != ThermicConst.temperatureNoValue)
                minValue = val;
        }

        // Check is max value of gas is > 1000
        if (energy != null && energy.equals(RtDataTypeEnum.GAS) && maxValue > 1000) {
            for (int i = 0; i < tabValue.size(); i++) {
                Float newValue = tabValue.get(i).floatValue() / 1000;
                tabValue.set(i, newValue);
                unity = "m3";
            }
            maxValue /= 1000;
            unity = "m3";
        }

        if (minValue != 0 || maxValue != 0) {
            if(energy != null && energy.equals(RtDataTypeEnum.TEMP)) {
                float offset = (maxValue - minValue) * 0.1f;
                minValue = minValue - offset;
                maxValue = maxValue + offset;
            }else {
                // Rounds max up to a round bound: its leading digit picks a factor of 1, 2, 4, 5
                // or 10, times its power of ten. For example, 347 reduces to leading digit 3 with
                // scale 100, giving 400; 2.3 gives 4; 0.03 gives 0.04; exactly 1 gives 2.
                float max = maxValue;
                maxValue = 1;
               
                if (max > 1) {
                    while (max > 10) {
                        max = (float) Math.floor(max / 10);
                        maxValue *= 10;
                    }
                } else if (max > 0) {
                    while (max < 1) {
                        max = max * 10;
                        maxValue /= 10;
                    }
                }        

                if (max >= 5)
                    maxValue *= 10;
                else if (max >= 4)
                    maxValue *= 5;
                else if (max >= 2)
                    maxValue *= 4;
                else if (max >= 1)
                    maxValue *= 2;
                else
                    maxValue *= 1;
            }
        }
        // The view is rebuilt even when the values produced an empty list.
        startUpdateView();

    }

    @Override
    public void modifyDate(ChartTypeLabelEnum date) {
        // Choosing the same period again is ignored; otherwise the old series are cleared and
        // isData becomes false, so the next onDataUpdated reloads.
        if (this.date != null && this.date.equals(date))
            return;

        this.date = date;
        isData = false;
        removeAllDatas();
        updateGridLine();
        plot.redraw();
    }

    @Override
    public void modifyEnergy(RtDataTypeEnum energy) {
        // Same pattern as modifyDate, applied to the energy type.
        if (this.energy != null && this.energy.equals(energy))
            return;

        this.energy = energy;
        isData = false;
        removeAllDatas();
        updateGridLine();
        plot.redraw();
    }

    public void setCurrentIndex(int index) {
        if (date != null && date.equals(ChartTypeLabelEnum.YEAR)) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            for (XYSeries series : plot.getSeriesSet())
                selection = new Pair<>(cal.get(GregorianCalendar.MONTH) - index, series);

            plot.redraw();
        } else if (date != null && date.equals(ChartTypeLabelEnum.TOTAL)) {
            for (XYSeries series : plot.getSeriesSet())
                selection = new Pair<>((ConsumptionBarChartYearNumber - 1) - index, series);

            plot.redraw();
        }
    }

    /**
     * Truncates, then steps one unit further from zero: 24.2 gives 25, -2.2 gives -3, and 0 gives
     * -1.
     */
    private int getBoundValue(float val) {
        if (val > 0)
            return (int) val + 1;
        else
            return (int) val - 1;
    }

    @Override
    protected boolean hasGraphics() {
        return false;
    }

    @Override
    public void onDataUpdated() {

        // Loads only while no data is held. It needs a device key, an energy and a period, and it
        // uses the previous calendar day for YESTERDAY.
        if (!isData) {
            String deviceKey = RtData.getInstance().getDeviceKey();
            if (deviceKey == null || energy == null || date == null)
                return;

            ChartTypeEnum chartType = date.getChartType();

            Calendar cal = Calendar.getInstance();
            if (date == ChartTypeLabelEnum.YESTERDAY) {
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }

            LdDateDescriptor ldDate = new LdDateDescriptor();
            ldDate.setYear(cal.get(Calendar.YEAR));
            // The zero-based Calendar month is passed to MonthEnum.getMonth to build the date
            // descriptor.
            ldDate.setMonth(MonthEnum.getMonth(cal.get(Calendar.MONTH)));
            ldDate.setDayInMonth(cal.get(Calendar.DAY_OF_MONTH));
            HistogramValueDescriptor descriptor = RtDataLoader.getInstance().getHistogramValue(deviceKey, chartType, date, energy, null, ldDate);
            // A descriptor without values leaves isData unchanged; a missing descriptor sets it to
            // false.
            if (descriptor != null) {
                if (descriptor.getValues() != null) {
                    isData = true;
                    updateData(descriptor);
                    plot.redraw();
                }
            } else
                isData = false;
        }

        // The spinner is hidden when data is held and shown otherwise.
        displayProgressBar(isData);
    }

    @Override
    public void commandFailure() {
        // A failed command hides the spinner so it does not spin forever.
        displayProgressBar(true);
    }

    @Override
    protected void removeAllDatas() {
        // Both the plain series and the animated wrapper are removed and cleared, so the next
        // startUpdateView adds a fresh series.
        if (series != null) {
            plot.removeSeries(series);
            series = null;
        }

        if (animSeries != null) {
            plot.removeSeries(animSeries);
            animSeries = null;
        }

        plot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getDomainLabelPaint().setColor(Color.TRANSPARENT);
        // The range and domain labels are hidden and the line cursor goes back to pixel 0 until
        // new data is drawn.
        plot.getGraphWidget().setDomainCursorPosition(0);

        plot.redraw();
    }
}
