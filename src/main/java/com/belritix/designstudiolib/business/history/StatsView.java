/*
 * Shows one device's history as a bar or line chart, with buttons to move through time, a choice
 * of time span and point size, a fullscreen toggle and up to four summary value tiles. The
 * constructor runs initDate, which sets the granularity, then the start and end calendars, then
 * the zoned dates. updateZonedDate then splits the shown window into one or two request windows
 * aligned on whole periods. loadRTData asks HistoryLoader for the history cards of those windows
 * and of the shown window. When HistoryData reports DATA_CHANGED, update calls loadRTData again
 * and onDataUpdated reads the cards. updateDataForGraph and retrieveValuesForGraph fill tabValue,
 * tabLabel and tabLabelFull and compute the value range, then updateGridLine and startUpdateView
 * configure the axes and attach a series. The calendars, zoned dates, value lists and label arrays
 * are shared state, so the calendars must be set before updateZonedDate, and the value lists
 * before the label and grid code reads them.
 */
package com.belritix.designstudiolib.business.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidplot.LineRegion;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.util.PixelUtils;
import com.androidplot.util.ValPixConverter;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.complex.WidgetComplexRelativeView;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.core.ui.history.StatsDialog;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import core.LocaleManager;

import data.Session;
import data.history.HistoryData;
import data.history.HistoryLoader;

import helpers.EnumHelper;

import holders.ActionPermHolder;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import model.core.MonthEnum;
import model.core.ZonedDateDescriptor;
import model.history.CardElementTypeEnum;
import model.history.GranularityEnum;
import model.history.HistoryCardDescriptor;
import model.history.UnitDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Vue de diagramme
 */
public class StatsView extends WidgetComplexRelativeView
{
    /**
     * True when the view is built without a widget descriptor; it then shows its own action bar
     * and the tile row and hides the fullscreen button.
     */
    private boolean isStandalone;

    /**
     * Holds three lists for one history card: the values, the short axis labels and the long
     * labels for the tooltip, where the same index means the same time slot.
     * retrieveValuesForGraph returns one per card and updateDataForGraph joins two of them end to
     * end.
     */
    private class GraphData
    {
        private List<Number> values;
        private List<String> labels;
        private List<String> labelsFull;

        public GraphData(List<Number> values, List<String> labels, List<String> labelsFull)
        {
            this.values = values;
            this.labels = labels;
            this.labelsFull = labelsFull;
        }

        public List<Number> getValues()
        {
            return values;
        }

        public void setValues(List<Number> values)
        {
            this.values = values;
        }

        public List<String> getLabels()
        {
            return labels;
        }

        public void setLabels(List<String> labels)
        {
            this.labels = labels;
        }

        public List<String> getLabelsFull()
        {
            return labelsFull;
        }

        public void setLabelsFull(List<String> labelsFull)
        {
            this.labelsFull = labelsFull;
        }
    }

    /**
     * Action bar views, made visible only in standalone mode; vActionbarSeparator may be absent
     * from the layout, so it is null-checked before use.
     */
    private LinearLayout llHeaderActionbar;
    private ImageView ivBack;
    private TextView tvActionbarTitle;
    private ImageView ivRefresh;
    private ImageView ivSearch;
    private View vActionbarSeparator;

    /**
     * The chart itself; its series, boundaries, label paints and touch listener are replaced each
     * time the data or the chart type changes.
     */
    private XYPlot plot;

    private ProgressBar progressBar;
    /**
     * Fill used by StatisticBarRenderer for the one bar named by selection; it is rebuilt on every
     * column-mode pass of startUpdateView.
     */
    private StatisticBarFormatter selectionFormatter;
    private StatisticBarFormatter alphaSelectionFormatter;
    private StatisticBarFormatter alphaBaseFormatter;
    /**
     * In column mode, the plain value series kept to detect an unchanged data set; in line mode,
     * the series actually drawn. removeAllDatas detaches it from the plot and sets it to null.
     */
    private XYSeries series;
    /**
     * Column-mode wrapper that the plot draws instead of series, so the bars can grow from zero
     * while its thread runs.
     */
    private AnimatedSeries animSeries;

    /**
     * Navigation buttons: full steps move by one period of the granularity and half steps by half
     * a period; the next buttons are blocked once the window reaches the present.
     */
    private ImageView ivPrev;
    private ImageView ivNext;
    private ImageView ivPrevHalf;
    private ImageView ivNextHalf;
    private ImageView ivGraph;
    private ImageView ivFullscreen;

    /**
     * Captions: the device and room, the chart title from the card's graph line, the window's date
     * range, and the unit written vertically beside the value axis; tvPlotValue is the tap
     * tooltip.
     */
    private TextView tvDeviceLabel;
    private TextView tvTitle;
    private TextView tvDateLabel;
    private TextView tvUnityLabel;
    private TextView tvPlotValue;

    /**
     * Shows the current display mode and opens the mode dialog.
     */
    private Button bGranularity;

    /**
     * Row holding at most four summary tiles whose order follows tabElementView.
     */
    private LinearLayout llElementsContainer;

    /**
     * Flipped by toggleFullscreen and forced to false by cancelFullscreen; it sets the fullscreen
     * icon and whether the tile row is shown.
     */
    private boolean isFullscreen;

    /**
     * Callback told, on each user toggle, which widget descriptor changed and its new fullscreen
     * state.
     */
    public static interface OnStatsFullscreenChangeListener
    {
        void onStatsFullscreenChangeListener(WidgetDescriptor widgetDescriptor, boolean isFullscreen);
    }

    private OnStatsFullscreenChangeListener fullscreenListener;

    /**
     * granularity is the size of one chart slot: a month, a day or an hour. last24h only changes
     * the window when granularity is PER_HOUR; it then selects a rolling window instead of a
     * calendar day.
     */
    private GranularityEnum granularity;
    private boolean last24h;
    /**
     * Zoned copies of startCalendar and endCalendar for the shown window; their setters clear the
     * chart whenever the value differs.
     */
    private ZonedDateDescriptor startZonedDate;
    private ZonedDateDescriptor endZonedDate;
    /**
     * Request windows aligned on whole periods. The second pair is null when the shown window
     * already is one whole period; otherwise it covers the next period, so the two cards together
     * span the window.
     */
    private ZonedDateDescriptor firstStartZonedDateForRequest;
    private ZonedDateDescriptor firstEndZonedDateForRequest;
    private ZonedDateDescriptor secondStartZonedDateForRequest;
    private ZonedDateDescriptor secondEndZonedDateForRequest;
    /**
     * Start date of the last value appended by retrieveValuesForGraph. It is kept across calls so
     * the second card can skip an hour already taken from the first, and so the trailing-slot
     * check can compare against it.
     */
    private ZonedDateDescriptor currentZonedDate;

    /**
     * Shown window, start included and end excluded: retrieveValuesForGraph drops values whose
     * start date is on or after the end. Each navigation button shifts both calendars by the same
     * amount.
     */
    private Calendar startCalendar, endCalendar;
    /**
     * Set once the graph has been built from the request cards, so later notifications do not
     * rebuild it. Every change of window, device or refresh resets it to false, and
     * displayProgressBar uses it to hide the spinner.
     */
    protected boolean isData;
    /**
     * Values and labels currently plotted, kept as lists at the same index; a null value is a gap.
     * The initial lists hold the merged result of both cards before it is copied here.
     */
    private List<Number> tabValue;
    private List<String> tabLabel;
    private List<String> tabLabelFull;
    private List<Number> initialTabValue;
    private List<String> initialTabLabel;
    private List<String> initialTabLabelFull;
    private String chartLineType;
    /**
     * "column" draws animated bars; any other value, including null, draws a line.
     */
    private String chartType;

    /**
     * Unit text shown beside the value axis and appended to the tooltip; when a graph line has
     * several elements, the last element that resolves a unit sets it.
     */
    protected String unity;

    /**
     * Value-axis bounds, widened by a margin in updateDataForGraph and applied as fixed boundaries
     * in startUpdateView.
     */
    private float minValue, maxValue;

    private int alpha = 255;
    /**
     * Value currently under the line-mode cursor; NaN means no cursor is shown.
     */
    private float targetValY = Float.NaN;

    /**
     * Index of the selected bar; tapping the same index again clears the selection.
     */
    private Integer currentSelection = null;

    /**
     * labels holds the short domain labels read by the formatter from getLabelFormat, and
     * labels_full the long labels for the tooltip, at the same indexes.
     */
    private String[] labels;
    private String[] labels_full;

    /**
     * Four parallel lists, one entry per tile. At each index either the title is non-null, which
     * gives a single-value tile, or the compare title array is non-null, which gives a compare
     * tile.
     */
    private List<String> tabElementTitle = new ArrayList<String>();
    private List<String> tabElementValue = new ArrayList<String>();
    private List<String[]> tabElementValueCompareTitle = new ArrayList<String[]>();
    private List<Double[]> tabElementValueCompareValue = new ArrayList<Double[]>();
    /**
     * Caches up to four tile views so a tile of the same kind is updated in place; slot i must
     * stay child i of llElementsContainer.
     */
    private View tabElementView[] = new View[4];

    public StatsView(DeviceDescriptor device, Context context, WidgetDescriptor widgetDescriptor, float computeFactor, boolean isPageStatic)
    {
        super(context, device, widgetDescriptor, computeFactor, isPageStatic);

        // Decided first, because the rest of the constructor uses it to choose the action bar, the
        // tile row and the fullscreen button.
        isStandalone = widgetDescriptor == null;

        // Final copy for the anonymous listeners below, which cast it to Project to reach the
        // fragment and the fragment manager.
        final Context theContext = context;
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.belritix.designstudiolib.R.layout.widget_stats, this, true);

        llHeaderActionbar = (LinearLayout) findViewById(com.belritix.designstudiolib.R.id.llHeaderActionbar);
        ivBack = (ImageView) findViewById(com.belritix.designstudiolib.R.id.ivBack);
        tvActionbarTitle = (TextView) findViewById(com.belritix.designstudiolib.R.id.tvActionbarTitle);
        ivRefresh = (ImageView) findViewById(com.belritix.designstudiolib.R.id.ivRefresh);
        ivSearch = (ImageView) findViewById(com.belritix.designstudiolib.R.id.ivSearch);

        vActionbarSeparator = findViewById(com.belritix.designstudiolib.R.id.vActionbarSeparator);

        plot = (XYPlot) findViewById(com.belritix.designstudiolib.R.id.bar_chart);

        progressBar = (ProgressBar) findViewById(com.belritix.designstudiolib.R.id.bar_progress_bar);

        ivPrev = (ImageView) findViewById(com.belritix.designstudiolib.R.id.ivPrev);
        ivNext = (ImageView) findViewById(com.belritix.designstudiolib.R.id.ivNext);
        ivPrevHalf = (ImageView) findViewById(com.belritix.designstudiolib.R.id.ivPrevHalf);
        ivNextHalf = (ImageView) findViewById(com.belritix.designstudiolib.R.id.ivNextHalf);
        ivGraph = (ImageView) findViewById(com.belritix.designstudiolib.R.id.ivGraph);
        ivFullscreen = (ImageView) findViewById(com.belritix.designstudiolib.R.id.ivFullscreen);
        tvDeviceLabel = (TextView) findViewById(com.belritix.designstudiolib.R.id.tvDeviceLabel);
        tvTitle = (TextView) findViewById(com.belritix.designstudiolib.R.id.tvTitle);
        tvDateLabel = (TextView) findViewById(com.belritix.designstudiolib.R.id.tvDateLabel);
        tvUnityLabel = (TextView) findViewById(com.belritix.designstudiolib.R.id.tvUnityLabel);
        tvPlotValue = (TextView) findViewById(com.belritix.designstudiolib.R.id.tvPlotValue);
        bGranularity = (Button) findViewById(com.belritix.designstudiolib.R.id.bGranularity);
        llElementsContainer = (LinearLayout) findViewById(com.belritix.designstudiolib.R.id.llElementsContainer);

        // Runs only after the views are looked up, because setGranularity writes the text of
        // bGranularity; the two calls run in this order.
        initDate();
        initPlot();

        // Moves the whole window back one period: a year for monthly slots, a month for daily
        // slots, a day for hourly slots. update(null, null) then takes the superclass branch,
        // because only DATA_CHANGED reloads here.
        ivPrev.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (granularity)
                {
                    case PER_MONTH:
                        startCalendar.add(Calendar.YEAR, -1);
                        endCalendar.add(Calendar.YEAR, -1);
                        break;
                    case PER_DAY:
                        startCalendar.add(Calendar.MONTH, -1);
                        endCalendar.add(Calendar.MONTH, -1);

                        break;
                    case PER_HOUR:
                        startCalendar.add(Calendar.DATE, -1);
                        endCalendar.add(Calendar.DATE, -1);
                        break;
                }

                updateZonedDate();
                update(null, null);
            }
        });

        // Moves back half a period: 6 months or 12 hours. Daily windows instead alternate between
        // whole months and windows from the 15th to the 16th of the next month.
        ivPrevHalf.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (granularity)
                {
                    case PER_MONTH:
                        startCalendar.add(Calendar.MONTH, -6);
                        endCalendar.add(Calendar.MONTH, -6);
                        break;
                    case PER_DAY:
                        // From the 1st of M to the 1st of M+1, subtracting 15 days lands in the
                        // second half of M-1 and of M. The start is then snapped to the 15th of
                        // M-1 and the end to the 16th of M, whatever the month lengths.
                        if (startCalendar.get(Calendar.DAY_OF_MONTH) == 1)
                        {
                            startCalendar.add(Calendar.DATE, -15);
                            endCalendar.add(Calendar.DATE, -15);
                            if (startCalendar.get(Calendar.DAY_OF_MONTH) != 15)
                            {
                                startCalendar.add(Calendar.DATE, 15 - startCalendar.get(Calendar.DAY_OF_MONTH));
                            }
                            if (endCalendar.get(Calendar.DAY_OF_MONTH) != 16)
                            {
                                endCalendar.add(Calendar.DATE, 16 - endCalendar.get(Calendar.DAY_OF_MONTH));
                            }
                        }
                        else
                        {
                            // From a 15th-to-16th window, both ends go back to the 1st of their
                            // own month, so the 15th of M-1 to the 16th of M becomes the 1st of
                            // M-1 to the 1st of M.
                            startCalendar.add(Calendar.DATE, 1 - startCalendar.get(Calendar.DAY_OF_MONTH));
                            endCalendar.add(Calendar.DATE, 1 - endCalendar.get(Calendar.DAY_OF_MONTH));
                        }

                        break;
                    case PER_HOUR:
                        startCalendar.add(Calendar.HOUR_OF_DAY, -12);
                        endCalendar.add(Calendar.HOUR_OF_DAY, -12);
                        break;
                }

                updateZonedDate();
                update(null, null);
            }
        });

        ivNext.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Refused while the current time is still before endCalendar, so the window that
                // contains now is the last one reachable.
                if (new GregorianCalendar().compareTo(endCalendar) < 0)
                {
                    return;
                }

                switch (granularity)
                {
                    case PER_MONTH:
                        startCalendar.add(Calendar.YEAR, 1);
                        endCalendar.add(Calendar.YEAR, 1);
                        break;
                    case PER_DAY:
                        startCalendar.add(Calendar.MONTH, 1);
                        endCalendar.add(Calendar.MONTH, 1);
                        break;
                    case PER_HOUR:
                        startCalendar.add(Calendar.DATE, 1);
                        endCalendar.add(Calendar.DATE, 1);
                        break;
                }

                updateZonedDate();
                update(null, null);
            }
        });

        // Same guard as ivNext, then moves forward half a period, with the same month and
        // half-month alternation for daily slots.
        ivNextHalf.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (new GregorianCalendar().compareTo(endCalendar) < 0)
                {
                    return;
                }

                switch (granularity)
                {
                    case PER_MONTH:
                        startCalendar.add(Calendar.MONTH, 6);
                        endCalendar.add(Calendar.MONTH, 6);
                        break;
                    case PER_DAY:
                        if (startCalendar.get(Calendar.DAY_OF_MONTH) == 1)
                        {
                            // From the 1st of M, adding 14 days gives the 15th of M for the start
                            // and a day in mid M+1 for the end, which is snapped to the 16th.
                            startCalendar.add(Calendar.DATE, +14);
                            endCalendar.add(Calendar.DATE, +14);
                            if (startCalendar.get(Calendar.DAY_OF_MONTH) != 15)
                            {
                                startCalendar.add(Calendar.DATE, 15 - startCalendar.get(Calendar.DAY_OF_MONTH));
                            }
                            if (endCalendar.get(Calendar.DAY_OF_MONTH) != 16)
                            {
                                endCalendar.add(Calendar.DATE, 16 - endCalendar.get(Calendar.DAY_OF_MONTH));
                            }
                        }
                        else
                        {
                            // getActualMaximum plus 1 minus the day moves each calendar to the 1st
                            // of the next month. For example, the 15th of a 31-day month moves
                            // forward 17 days.
                            startCalendar.add(Calendar.DATE, startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 1 - startCalendar.get(Calendar.DAY_OF_MONTH));
                            endCalendar.add(Calendar.DATE, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 1 - endCalendar.get(Calendar.DAY_OF_MONTH));
                        }
                        break;
                    case PER_HOUR:
                        startCalendar.add(Calendar.HOUR_OF_DAY, 12);
                        endCalendar.add(Calendar.HOUR_OF_DAY, 12);
                        break;
                }

                updateZonedDate();
                update(null, null);
            }
        });

        ivGraph.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleChartType();
            }
        });

        ivFullscreen.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleFullscreen();
            }
        });

        // Standalone mode: no fullscreen, the tile row is always shown, and the view has its own
        // action bar with back, refresh and search.
        if (isStandalone)
        {
            ivFullscreen.setVisibility(View.GONE);

            llElementsContainer.setVisibility(View.VISIBLE);

            llHeaderActionbar.setVisibility(View.VISIBLE);
            if (vActionbarSeparator != null)
            {
                vActionbarSeparator.setVisibility(View.VISIBLE);
            }
            // Removes this view through the current fragment of the hosting Project activity, so
            // the context must be a Project.
            ivBack.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((Project) theContext).getCurrentFragment().removeActionView(null);
                }
            });
            tvActionbarTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CONFIGURATEUR-HISTORIC}"));
            ivRefresh.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Forces a full reload: the graph is marked stale, the series are removed, the
                    // loader is cleared, and the cards are requested again.
                    isData = false;
                    removeAllDatas();
                    unloadRTData();
                    loadRTData();
                }
            });
            ivSearch.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens StatsDialog in a new fragment transaction of the hosting Project.
                    StatsDialog.newInstance().show(((Project) theContext).getSupportFragmentManager().beginTransaction(), null);
                }
            });
        }

        bGranularity.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDialogGranularity();
            }
        });

        // View.onFinishInflate is normally invoked only when a view is itself inflated from XML;
        // this view is built in code, so it is called by hand once its children exist.
        onFinishInflate();
    }

    public void setFullscreenListener(OnStatsFullscreenChangeListener fullscreenListener)
    {
        this.fullscreenListener = fullscreenListener;
    }

    @Override
    public void setDevice(DeviceDescriptor device)
    {
        // The same device, compared with equals, changes nothing. A new device drops the graph
        // state before the superclass stores it.
        if (this.device != null && this.device.equals(device))
        {
            return;
        }
        isData = false;
        removeAllDatas();
        super.setDevice(device);
    }

    //
    // Fullscreen
    // -------------------------------------------------------------------------
    //

    public boolean isFullscreen()
    {
        return isFullscreen;
    }

    private void toggleFullscreen()
    {
        // The listener is told before the icon and tile row change. The tile row appears only in
        // fullscreen and only when at least one tile exists.
        isFullscreen = !isFullscreen;

        if (fullscreenListener != null)
        {
            fullscreenListener.onStatsFullscreenChangeListener(widgetDescriptor, isFullscreen);
        }

        ivFullscreen.setImageResource(isFullscreen ? com.belritix.designstudiolib.R.drawable.ic_action_return_from_full_screen : com.belritix.designstudiolib.R.drawable.ic_action_full_screen);

        llElementsContainer.setVisibility(isFullscreen && tabElementTitle.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public void cancelFullscreen()
    {
        // Resets to the normal layout without calling fullscreenListener, unlike toggleFullscreen.
        isFullscreen = false;
        ivFullscreen.setImageResource(com.belritix.designstudiolib.R.drawable.ic_action_full_screen);
        llElementsContainer.setVisibility(View.GONE);
    }

    //
    // Date
    // -------------------------------------------------------------------------
    //

    private void setGranularity(GranularityEnum granularity, boolean last24h)
    {
        // Does nothing when both the granularity and last24h are unchanged, so picking the current
        // mode again keeps the window where it is. Any real change rebuilds the window around the
        // present time.
        if (this.granularity != null && this.granularity.equals(granularity) && last24h == this.last24h)
        {
            return;
        }
        this.granularity = granularity;
        this.last24h = last24h;
        isData = false;

        startCalendar = new GregorianCalendar();
        endCalendar = new GregorianCalendar();

        // Monthly: 1 January this year to 1 January next year. Daily: the 1st of this month to the
        // 1st of next month. Hourly: today 00:00 to tomorrow 01:00, which is 25 slots. last24h:
        // now minus a day to now plus an hour; at 14:37 this gives yesterday 14:00 to today 15:00.
        switch (granularity)
        {
            case PER_MONTH:
                startCalendar.set(Calendar.DAY_OF_YEAR, 1);
                endCalendar.set(Calendar.DAY_OF_YEAR, 1);
                endCalendar.add(Calendar.YEAR, 1);
                // HOUR, HOUR_OF_DAY and AM_PM are all set, so whichever hour fields the calendar
                // resolves from, the boundary is midnight.
                startCalendar.set(Calendar.HOUR, 0);
                endCalendar.set(Calendar.HOUR, 0);
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.AM_PM, Calendar.AM);
                endCalendar.set(Calendar.AM_PM, Calendar.AM);

                bGranularity.setText(LocaleManager.getLocalizedString("{CLSID-LBL-YEARS}"));
                break;
            case PER_DAY:
                startCalendar.set(Calendar.DAY_OF_MONTH, 1);
                endCalendar.set(Calendar.DAY_OF_MONTH, 1);
                endCalendar.add(Calendar.MONTH, 1);
                startCalendar.set(Calendar.HOUR, 0);
                endCalendar.set(Calendar.HOUR, 0);
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.AM_PM, Calendar.AM);
                endCalendar.set(Calendar.AM_PM, Calendar.AM);

                bGranularity.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MONTH}"));
                break;
            case PER_HOUR:
                if (last24h)
                {
                    startCalendar.add(Calendar.DATE, -1);
                    endCalendar.add(Calendar.HOUR_OF_DAY, +1);
                    bGranularity.setText("24h");
                }
                else
                {
                    bGranularity.setText(LocaleManager.getLocalizedString("{CLSID-LBL-DAY}"));
                    endCalendar.add(Calendar.DATE, 1);
                    startCalendar.set(Calendar.HOUR, 0);
                    // The day window ends at 01:00 on the next day rather than at midnight, which
                    // gives the 25 hourly slots that getDayLabel also caps at.
                    endCalendar.set(Calendar.HOUR, 1);
                    startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    endCalendar.set(Calendar.HOUR_OF_DAY, 1);
                    startCalendar.set(Calendar.AM_PM, Calendar.AM);
                    endCalendar.set(Calendar.AM_PM, Calendar.AM);
                }
                break;
        }
        // Truncating to the whole hour makes two windows built at different moments of the same
        // hour give equal zoned dates, which the equality checks in the setters depend on.
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);

        // The zoned dates are derived from the new calendars first; removeAllDatas then drops the
        // old series; updateGridLine returns early while tabValue is null.
        updateZonedDate();
        removeAllDatas();
        updateGridLine();
    }

    /**
     * Stores a new window start; a value that differs marks the graph stale and clears the plot,
     * so the next onDataUpdated rebuilds from the new cards.
     */
    private void setStartZonedDate(ZonedDateDescriptor zonedDate)
    {
        if (this.startZonedDate != null && this.startZonedDate.equals(zonedDate))
        {
            return;
        }
        this.startZonedDate = zonedDate;
        isData = false;
        removeAllDatas();
        updateGridLine();
    }

    /**
     * Same as setStartZonedDate for the window end.
     */
    private void setEndZonedDate(ZonedDateDescriptor zonedDate)
    {
        if (this.endZonedDate != null && this.endZonedDate.equals(zonedDate))
        {
            return;
        }
        this.endZonedDate = zonedDate;
        isData = false;
        removeAllDatas();
        updateGridLine();
    }

    private void toggleChartType()
    {
        // Without a device there is nothing to redraw. The icon always shows the type the next tap
        // switches to, and the chart is rebuilt from the current tabValue without a reload.
        if (device == null)
        {
            return;
        }

        if (chartType == null || !chartType.equals("column"))
        {
            chartType = "column";
            ivGraph.setImageResource(com.belritix.designstudiolib.R.drawable.stats_line);
        }
        else
        {
            chartType = "line";
            ivGraph.setImageResource(com.belritix.designstudiolib.R.drawable.stats_column);
        }

        removeAllDatas();
        updateGridLine();
        startUpdateView();
    }

    private void initDate()
    {
        // Defaults are a "curve" line type, a "line" chart and, below, PER_DAY granularity. In
        // standalone mode last24h is true, but that flag only affects PER_HOUR, so the result is a
        // month window.
        chartLineType = widgetDescriptor == null || widgetDescriptor.getParameters2().chartLineType == null ? "curve" : widgetDescriptor.getParameters2().chartLineType;
        chartType = widgetDescriptor == null || widgetDescriptor.getParameters2().chartType == null ? "line" : widgetDescriptor.getParameters2().chartType;

        if (widgetDescriptor == null)
        {
            setGranularity(GranularityEnum.PER_DAY, true);
        }
        else
        {
            if (widgetDescriptor.getParameters2().granularity == null)
            {
                setGranularity(GranularityEnum.PER_DAY, widgetDescriptor.getParameters2().last24h);
            }
            else
            {
                setGranularity(EnumHelper.getEnumFromString(GranularityEnum.class, widgetDescriptor.getParameters2().granularity), widgetDescriptor.getParameters2().last24h);
            }
        }
    }

    private void updateZonedDate()
    {
        // These setters may clear the plot, so they run before the request windows below are
        // derived.
        setStartZonedDate(new ZonedDateDescriptor(startCalendar));
        setEndZonedDate(new ZonedDateDescriptor(endCalendar));

        switch (granularity)
        {
            case PER_MONTH:
            {
                // Request windows are aligned on whole periods. When the shown window already is
                // one period, a single request equals it. Otherwise the first request covers the
                // period holding the start and the second the following period.
                if (startZonedDate.getDayInMonth() == 1 && startZonedDate.getMonth() == MonthEnum.JANUARY && endZonedDate.getDayInMonth() == 1 && endZonedDate.getMonth() == MonthEnum.JANUARY)
                {
                    firstStartZonedDateForRequest = startZonedDate;
                    firstEndZonedDateForRequest = endZonedDate;
                    secondStartZonedDateForRequest = null;
                    secondEndZonedDateForRequest = null;
                }
                else
                {
                    // For a window from 1 July of year Y to 1 July of Y+1, this gives a first
                    // request of 1 January Y to 1 January Y+1 and a second of 1 January Y+1 to 1
                    // January Y+2.
                    firstStartZonedDateForRequest = new ZonedDateDescriptor(startCalendar);
                    firstEndZonedDateForRequest = new ZonedDateDescriptor(endCalendar);
                    secondStartZonedDateForRequest = new ZonedDateDescriptor(endCalendar);
                    secondEndZonedDateForRequest = new ZonedDateDescriptor(endCalendar);
                    firstStartZonedDateForRequest.setDayInMonth(1);
                    firstStartZonedDateForRequest.setMonth(MonthEnum.JANUARY);
                    firstEndZonedDateForRequest.setDayInMonth(1);
                    firstEndZonedDateForRequest.setMonth(MonthEnum.JANUARY);
                    secondStartZonedDateForRequest.setDayInMonth(1);
                    secondStartZonedDateForRequest.setMonth(MonthEnum.JANUARY);
                    secondEndZonedDateForRequest.setDayInMonth(1);
                    secondEndZonedDateForRequest.setMonth(MonthEnum.JANUARY);
                    secondEndZonedDateForRequest.setYear(secondEndZonedDateForRequest.getYear() + 1);
                }
            }
            break;
            case PER_DAY:
            {
                if (startZonedDate.getDayInMonth() == 1 && endZonedDate.getDayInMonth() == 1)
                {
                    firstStartZonedDateForRequest = startZonedDate;
                    firstEndZonedDateForRequest = endZonedDate;
                    secondStartZonedDateForRequest = null;
                    secondEndZonedDateForRequest = null;
                }
                else
                {
                    // For a window from the 15th of M to the 16th of M+1: first request the 1st of
                    // M to the 1st of M+1, second the 1st of M+1 to the 1st of M+2.
                    firstStartZonedDateForRequest = new ZonedDateDescriptor(startCalendar);
                    firstEndZonedDateForRequest = new ZonedDateDescriptor(endCalendar);
                    secondStartZonedDateForRequest = new ZonedDateDescriptor(endCalendar);
                    Calendar aperiodTMP = (Calendar) endCalendar.clone();
                    aperiodTMP.add(Calendar.MONTH, 1);
                    secondEndZonedDateForRequest = new ZonedDateDescriptor(aperiodTMP);
                    firstStartZonedDateForRequest.setDayInMonth(1);
                    firstEndZonedDateForRequest.setDayInMonth(1);
                    secondStartZonedDateForRequest.setDayInMonth(1);
                    secondEndZonedDateForRequest.setDayInMonth(1);
                }
            }
            break;
            case PER_HOUR:
            {
                // Only the start hour is checked: a window starting at midnight is the day mode
                // and needs one card.
                if (startZonedDate.getHour() == 0)
                {
                    firstStartZonedDateForRequest = startZonedDate;
                    firstEndZonedDateForRequest = endZonedDate;
                    secondStartZonedDateForRequest = null;
                    secondEndZonedDateForRequest = null;
                }
                else
                {
                    // For a window from yesterday 14:00 to today 15:00: first request yesterday
                    // 00:00 to today 01:00, second today 00:00 to tomorrow 01:00. Both span 25
                    // hours, and they share the today 00:00 slot.
                    firstStartZonedDateForRequest = new ZonedDateDescriptor(startCalendar);
                    firstEndZonedDateForRequest = new ZonedDateDescriptor(endCalendar);
                    secondStartZonedDateForRequest = new ZonedDateDescriptor(endCalendar);
                    Calendar aperiodTMP = (Calendar) endCalendar.clone();
                    aperiodTMP.add(Calendar.DATE, 1);
                    secondEndZonedDateForRequest = new ZonedDateDescriptor(aperiodTMP);
                    firstStartZonedDateForRequest.setHour(0);
                    firstEndZonedDateForRequest.setHour(1);
                    secondStartZonedDateForRequest.setHour(0);
                    secondEndZonedDateForRequest.setHour(1);
                }
            }
            break;
        }
    }

    /**
     * Appelé uniquement à l'instanciation de la vue
     */
    private void initPlot()
    {
        // Origins at 0 and one domain step per slot. Axis label paints start transparent and are
        // made white only once data is drawn, so an empty chart shows no axis numbers.
        // updateGridLine later replaces the six-way range split.
        plot.setUserRangeOrigin(0);
        plot.setUserDomainOrigin(0);

        plot.getGraphWidget().setDomainLabelOrientation(0);
        plot.getGraphWidget().getDomainLabelPaint().setTextSize(getResources().getDimensionPixelOffset(com.belritix.designstudiolib.R.dimen.stats_chart_label_text_size));
        plot.getGraphWidget().getRangeLabelPaint().setTextSize(getResources().getDimensionPixelOffset(com.belritix.designstudiolib.R.dimen.stats_chart_label_text_size));
        plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().setDomainOriginLinePaint(null);
        plot.setPlotPadding(getResources().getDimensionPixelSize(com.belritix.designstudiolib.R.dimen.stats_chart_left_padding), getResources().getDimensionPixelSize(com.belritix.designstudiolib.R.dimen.stats_chart_top_padding),
                getResources().getDimensionPixelSize(com.belritix.designstudiolib.R.dimen.stats_chart_right_padding), getResources().getDimension(com.belritix.designstudiolib.R.dimen.stats_chart_bottom_padding));
        plot.getGraphWidget().setPadding(getResources().getDimensionPixelOffset(com.belritix.designstudiolib.R.dimen.stats_chart_graph_widget_left_padding), getResources().getDimensionPixelOffset(com.belritix.designstudiolib.R.dimen.stats_chart_graph_widget_top_padding),
                getResources().getDimensionPixelOffset(com.belritix.designstudiolib.R.dimen.stats_chart_graph_widget_right_padding), getResources().getDimensionPixelOffset(com.belritix.designstudiolib.R.dimen.stats_chart_graph_widget_bottom_padding));
        plot.getGraphWidget().setRangeLabelWidth(getResources().getDimensionPixelOffset(com.belritix.designstudiolib.R.dimen.stats_chart_graph_widget_range_label_width));
        plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);
        plot.setRangeStep(XYStepMode.SUBDIVIDE, 6);

        plot.getBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getBorderPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getDomainLabelPaint().setColor(Color.TRANSPARENT);

        plot.getLegendWidget().setVisible(false);
    }

    private void showDialogGranularity()
    {
        // Items map by position: 0 is the last 24 hours in hourly slots, 1 a calendar day in
        // hourly slots, 2 a month in daily slots, and 3 a year in monthly slots.
        if (context == null)
        {
            return;
        }
        final AlertDialog alert;
        String[] items = { "24h",
                LocaleManager.getLocalizedString("{CLSID-LBL-DAY}"),
                LocaleManager.getLocalizedString("{CLSID-LBL-MONTH}"),
                LocaleManager.getLocalizedString("{CLSID-LBL-YEARS}"), };

        AlertDialog.Builder builder = new AlertDialog.Builder(context, com.belritix.designstudiolib.R.style.Belritix_Dialog);

        alert = builder.setTitle(
                LocaleManager.getLocalizedString("{CLSID-LBL-DISPLAYMODE}"))
                .setItems(items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                setGranularity(GranularityEnum.PER_HOUR, true);

                                break;
                            case 1:
                                setGranularity(GranularityEnum.PER_HOUR, false);

                                break;
                            case 2:
                                setGranularity(GranularityEnum.PER_DAY, false);

                                break;
                            case 3:
                                setGranularity(GranularityEnum.PER_MONTH, false);
                                break;
                            default:
                                break;
                        }
                        // Always called, even when setGranularity kept the same mode; it only
                        // requests cards not yet loaded and otherwise builds the chart at once.
                        loadRTData();

                    }
                }).create();

        alert.show();
        // The platform title divider is looked up by name after show, and the lookup can return no
        // view, hence the null check before it is recoloured.
        View view = alert.findViewById(alert.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (view != null)
        {
            view.setBackgroundColor(context.getResources().getColor(com.belritix.designstudiolib.R.color.belritix_sonos_grey_line));
        }
    }

    @Override
    public void observerManagement(boolean register)
    {
        // Adds HistoryData on top of the superclass observers; register and unregister calls must
        // pair so the view does not stay subscribed after detaching.
        super.observerManagement(register);

        if (register)
        {
            HistoryData.getInstance().addObserver(this);
        }
        else
        {
            HistoryData.getInstance().deleteObserver(this);
        }
    }

    @Override
    public void refreshUI()
    {
        // Nothing happens while the view is detached.
        if (!isAttachedToWindow)
        {
            return;
        }

        // Zero-duration rotation that turns the unit label vertical.
        tvUnityLabel.animate().setDuration(0).rotation(-90).start();
        loadRTData();
        if (device != null)
        {
            // Shows "label - room" when the room label is non-empty, and only the label otherwise.
            tvDeviceLabel.setText(device.getLabel() + (TextUtils.isEmpty(device.getRoom_label()) ? "" : " - " + device.getRoom_label()));
        }
    }

    @Override
    public void executeAction(ExecuteOneActionRequest.ExecuteOneActionArgs eoaa)
    {
        ExecuteOneActionRequest.executeAsync(eoaa);
    }

    @Override
    public ActionPermHolder getActionPermHolder()
    {
        return null;
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Notifications are ignored until the view is attached, laid out and has refresh enabled;
        // they are not queued for later.
        if (!isAttachedToWindow || !isLayoutDrawn || !refreshEnabled)
        {
            return;
        }

        if (data != null && data.equals(HistoryData.DATA_CHANGED))
        {
            // The notification can arrive on any thread, and the reload touches views, so it runs
            // inline on the UI thread and is posted otherwise.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) // si on est déjà sur le mainThread
            {
                updateRunImpl();
            }
            else
            {
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateRunImpl();
                    }
                });
            }
        }
        else
        {
            super.update(observable, data);
        }
    }

    private void updateRunImpl()
    {
        loadRTData();
    }

    @Override
    public void widgetBaseChanged()
    {
        super.widgetBaseChanged();

        if (widgetDescriptor == null)
        {
            return;
        }

        // A missing or unknown stored granularity becomes PER_DAY before the comparison.
        GranularityEnum newGranularity = EnumHelper.getEnumFromString(GranularityEnum.class, widgetDescriptor.getParameters2().granularity);
        if (newGranularity == null)
        {
            newGranularity = GranularityEnum.PER_DAY;
        }

        // With the same mode, only a changed chart type forces a redraw from the data already
        // held. A different mode resets the window around the present and reloads through the
        // DATA_CHANGED path.
        if (granularity != null && granularity.equals(newGranularity) && last24h == widgetDescriptor.getParameters2().last24h) // identiques
        {
            if (widgetDescriptor.getParameters2().chartType != null && (chartType == null || !chartType.equals(widgetDescriptor.getParameters2().chartType)))
            {
                chartType = widgetDescriptor.getParameters2().chartType;

                removeAllDatas();
                updateGridLine();
                startUpdateView();
            }
        }
        else
        {
            if (widgetDescriptor.getParameters2().chartType != null)
            {
                chartType = widgetDescriptor.getParameters2().chartType;
            }

            setGranularity(newGranularity, widgetDescriptor.getParameters2().last24h);
            update(null, HistoryData.DATA_CHANGED);
        }
    }

    private void unloadRTData()
    {
        if (device == null)
        {
            return;
        }

        String deviceKey = device.getDevice_key();
        // Same guards as loadRTData, so nothing is cleared before the view has a device and
        // request windows.
        if (deviceKey == null || firstStartZonedDateForRequest == null || firstEndZonedDateForRequest == null || granularity == null)
        {
            return;
        }
        HistoryLoader.clear();
    }

    /**
     * On charge les valeurs pour l'affichage du graph et ensuite les valeurs pour l'affichage de la valeur en temps réel dans le coin droit
     */
    private void loadRTData()
    {
        // The request-window cards feed the graph and the shown-window card feeds the tiles. When
        // either request card is missing, the spinner shows and both are requested, and nothing is
        // drawn until this method or onDataUpdated runs again after the data arrives.
        if (device == null)
        {
            return;
        }

        String deviceKey = device.getDevice_key();
        if (deviceKey == null || firstStartZonedDateForRequest == null || firstEndZonedDateForRequest == null || granularity == null)
        {
            return;
        }

        if (!HistoryLoader.getInstance().isHistoryCardLoaded(deviceKey, firstStartZonedDateForRequest, firstEndZonedDateForRequest, granularity) || (secondStartZonedDateForRequest != null && !HistoryLoader.getInstance()
                .isHistoryCardLoaded(deviceKey, secondStartZonedDateForRequest, secondEndZonedDateForRequest, granularity)))
        {
            progressBar.setVisibility(VISIBLE);
            HistoryLoader.getInstance().loadHistoryCard(deviceKey, firstStartZonedDateForRequest, firstEndZonedDateForRequest, granularity);
            if (secondStartZonedDateForRequest != null)
            {
                HistoryLoader.getInstance().loadHistoryCard(deviceKey, secondStartZonedDateForRequest, secondEndZonedDateForRequest, granularity);
            }
        }
        else // visibilité du progresseBar basé sur la présence d'einformations
        {
            onDataUpdated();
        }

        // The tile card uses the exact shown window, which often differs from the aligned request
        // windows, so it is requested separately.
        if (!HistoryLoader.getInstance().isHistoryCardLoaded(deviceKey, startZonedDate, endZonedDate, granularity))
        {
            HistoryLoader.getInstance().loadHistoryCard(deviceKey, startZonedDate, endZonedDate, granularity);
        }
    }

    public synchronized void onDataUpdated()
    {
        // Tiles are refreshed whenever the shown-window card is loaded. The graph is rebuilt only
        // while isData is false, so a later notification does not redraw an already built chart.
        if (!isAttachedToWindow)
        {
            return;
        }

        HistoryCardDescriptor historyCardDescriptor;
        String deviceKey = device.getDevice_key();

        // Stage one: the tiles come from the shown-window card.
        if (deviceKey != null && startZonedDate != null && endZonedDate != null && granularity != null && HistoryLoader.getInstance().isHistoryCardLoaded(deviceKey, startZonedDate, endZonedDate, granularity))
        {
            historyCardDescriptor = HistoryData.getInstance().getHistoryCard(deviceKey, startZonedDate, endZonedDate, granularity);

            if (historyCardDescriptor != null)
            {
                if (historyCardDescriptor.getLines() != null)
                {
                    updateDataForValueType(historyCardDescriptor);
                }
            }
        }

        if (!isData)
        {
            if (deviceKey == null || firstStartZonedDateForRequest == null || firstEndZonedDateForRequest == null || granularity == null)
            {
                return;
            }

            // Stage two: the graph comes from the first request card and, when it exists, the
            // second.
            historyCardDescriptor = HistoryData.getInstance().getHistoryCard(deviceKey, firstStartZonedDateForRequest, firstEndZonedDateForRequest, granularity);

            if (secondStartZonedDateForRequest != null)
            {
                HistoryCardDescriptor secondHistoryCardDescriptor;
                secondHistoryCardDescriptor = HistoryData.getInstance().getHistoryCard(deviceKey, secondStartZonedDateForRequest, secondEndZonedDateForRequest, granularity);

                // Both cards are needed before drawing. A missing card leaves isData false;
                // present cards without lines also leave it false, so a later call retries.
                if (historyCardDescriptor != null && secondHistoryCardDescriptor != null)
                {
                    if (historyCardDescriptor.getLines() != null && secondHistoryCardDescriptor.getLines() != null)
                    {
                        isData = true;
                        updateDataForGraph(historyCardDescriptor, secondHistoryCardDescriptor);
                        plot.redraw();
                    }
                }
                else
                {
                    isData = false;
                }
            }
            else
            {
                if (historyCardDescriptor != null)
                {
                    if (historyCardDescriptor.getLines() != null)
                    {
                        isData = true;
                        updateDataForGraph(historyCardDescriptor, null);
                        plot.redraw();
                    }
                }
                else
                {
                    isData = false;
                }
            }
        }

        // The spinner is hidden exactly when graph data has been built.
        displayProgressBar(isData);
    }

    private void displayProgressBar(final boolean isHidden)
    {
        // Posted, so the visibility change happens on the UI thread whichever thread calls this.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressBar != null)
                {
                    progressBar.setVisibility(isHidden ? GONE : VISIBLE);
                }
            }
        });
    }

    private void displayElementValue()
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                int elementCurrentCount;
                // Number of surplus children, computed before any change. For example, three
                // children and one tile give 2: slot 0 is refreshed and removeViews(1, 2) drops
                // the rest.
                elementCurrentCount = llElementsContainer.getChildCount() - tabElementTitle.size();

                // No tiles empties both the container and the cache.
                if (tabElementTitle.size() < 1)
                {
                    llElementsContainer.removeAllViews();
                    Arrays.fill(tabElementView, null);
                    return;
                }
                // Slots are filled in order 0 to 3 and each check stops at the tile count, so at
                // most four tiles are shown and later entries are ignored.
                elementDisplayManagement(0);
                if (tabElementTitle.size() < 2)
                {
                    if (elementCurrentCount > 0)
                    {
                        llElementsContainer.removeViews(1, elementCurrentCount);
                        Arrays.fill(tabElementView, 1, tabElementView.length, null);
                    }
                    return;
                }
                elementDisplayManagement(1);
                if (tabElementTitle.size() < 3)
                {
                    if (elementCurrentCount > 0)
                    {
                        llElementsContainer.removeViews(2, elementCurrentCount);
                        Arrays.fill(tabElementView, 2, tabElementView.length, null);
                    }
                    return;
                }
                elementDisplayManagement(2);
                if (tabElementTitle.size() < 4)
                {
                    if (elementCurrentCount > 0)
                    {
                        llElementsContainer.removeViews(3, elementCurrentCount);
                        Arrays.fill(tabElementView, 3, tabElementView.length, null);
                    }
                    return;
                }
                elementDisplayManagement(3);
            }
        });
    }

    /**
     * The parameter is a slot index. A cached view of the right kind, a value view for a non-null
     * title and a compare view for a non-null compare title, is updated in place. Any other view
     * is removed at that index and replaced.
     */
    private void elementDisplayManagement(int elementCurrentCount)
    {
        if (tabElementView[elementCurrentCount] != null)
        {
            if (tabElementTitle.get(elementCurrentCount) != null)
            {
                if (!(tabElementView[elementCurrentCount] instanceof StatsValueView))
                {
                    llElementsContainer.removeViewAt(elementCurrentCount);
                    tabElementView[elementCurrentCount] = null;
                }
                else
                {
                    ((StatsValueView) tabElementView[elementCurrentCount]).setTitle(tabElementTitle.get(elementCurrentCount));
                    ((StatsValueView) tabElementView[elementCurrentCount]).setValue(tabElementValue.get(elementCurrentCount));
                }
            }
            else
            {
                if (tabElementValueCompareTitle.get(elementCurrentCount) != null)
                {
                    if (!(tabElementView[elementCurrentCount] instanceof StatsValueCompareView))
                    {
                        llElementsContainer.removeViewAt(elementCurrentCount);
                        tabElementView[elementCurrentCount] = null;
                    }
                    else
                    {
                        ((StatsValueCompareView) tabElementView[elementCurrentCount]).setLabels(tabElementValueCompareTitle.get(elementCurrentCount));
                        ((StatsValueCompareView) tabElementView[elementCurrentCount]).setValues(tabElementValueCompareValue.get(elementCurrentCount));
                    }
                }
                else
                {
                    llElementsContainer.removeViewAt(elementCurrentCount);
                    tabElementView[elementCurrentCount] = null;
                }
            }
        }
        if (tabElementView[elementCurrentCount] == null)
        {
            if (tabElementTitle.get(elementCurrentCount) != null)
            {
                tabElementView[elementCurrentCount] = new StatsValueView(context, tabElementTitle.get(elementCurrentCount), tabElementValue.get(elementCurrentCount));
                // Zero base width and weight 1 make the tiles share the row equally; inserting at
                // the slot index keeps child i matched to tabElementView[i].
                LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                llElementsContainer.addView(tabElementView[elementCurrentCount], elementCurrentCount, layParam);
            }
            else
            {
                tabElementView[elementCurrentCount] = new StatsValueCompareView(context, tabElementValueCompareTitle.get(elementCurrentCount), tabElementValueCompareValue.get(elementCurrentCount));
                LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                llElementsContainer.addView(tabElementView[elementCurrentCount], elementCurrentCount, layParam);
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Grid padding depends on the plot width, so it is recomputed after every layout.
        super.onLayout(changed, left, top, right, bottom);
        updateGridPadding();
    }

    protected void updateGridPadding()
    {
        if (granularity == null || tabValue == null)
        {
            return;
        }

        if (plot != null && plot.getWidth() > 1)
        {
            // In column mode the icon offers "line", and the other mode offers "column".
            if (chartType != null && chartType.equals("column"))
            {
                ivGraph.setImageResource(com.belritix.designstudiolib.R.drawable.stats_line);

                int tabSize = tabValue.size();
                // Usable width W is the plot width minus the range label width; for n slots the
                // spacing is W/(n-1). Each side gets half a slot, minus half the 5 px bar width,
                // plus a fixed dimension. For example, W=600 and n=31 give 10 - 2.5 = 7.5 px plus
                // that dimension.
                float padding = plot.getWidth() - plot.getGraphWidget().getRangeLabelWidth();
                int barWidth = 5;
                int graphPaddingEach = getContext().getResources().getDimensionPixelSize(com.belritix.designstudiolib.R.dimen.chart_graph_grid_padding);

                plot.getGraphWidget().setGridPaddingRight((padding / (2f * (tabSize - 1))) - ((tabSize - 1) * barWidth / (2f * (tabSize - 1))) + graphPaddingEach);
                plot.getGraphWidget().setGridPaddingLeft((padding / (2f * (tabSize - 1))) - ((tabSize - 1) * barWidth / (2f * (tabSize - 1))) + graphPaddingEach);
            }
            else
            {
                ivGraph.setImageResource(com.belritix.designstudiolib.R.drawable.stats_column);

                // The line chart uses the full grid width.
                plot.getGraphWidget().setGridPaddingRight(0);
                plot.getGraphWidget().setGridPaddingLeft(0);
            }
        }
    }

    private void removeAllDatas()
    {
        // Both the plain series and the animated wrapper are detached, the axis labels hidden and
        // the cursor reset. tabValue is kept, so startUpdateView can redraw without reloading.
        if (series != null)
        {
            plot.removeSeries(series);
            series = null;
            plot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
            plot.getGraphWidget().getDomainLabelPaint().setColor(Color.TRANSPARENT);
            plot.getGraphWidget().setDomainCursorPosition(0f);
            plot.redraw();
        }
        if (animSeries != null)
        {
            plot.removeSeries(animSeries);
            animSeries = null;
            plot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
            plot.getGraphWidget().getDomainLabelPaint().setColor(Color.TRANSPARENT);
            plot.getGraphWidget().setDomainCursorPosition(0f);
            plot.redraw();
        }
    }

    private void updateGridLine()
    {
        if (startZonedDate == null || endZonedDate == null || granularity == null || tabValue == null)
        {
            return;
        }

        plot.getGraphWidget().getDomainLabelPaint().setColor(Color.WHITE);
        // A span under 10 shows up to two decimals with grouping; larger spans show whole numbers.
        if (maxValue - minValue < 10)
        {
            plot.setRangeValueFormat(new DecimalFormat("##,###.##"));
        }
        else
        {
            plot.setRangeValueFormat(new DecimalFormat("0"));
        }

        tvUnityLabel.setText(unity);

        if (granularity != null)
        {
            switch (granularity)
            {
                case PER_MONTH:
                    // Each label builder prefers the labels built from the card and falls back to
                    // generated ones; each also fills labels_full.
                    labels = getYearLabel();

                    plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);

                    break;

                case PER_DAY:
                    labels = getMonthLabel();
                    // Up to 10 slots label every slot, up to 20 every 2nd, and more every 3rd; a
                    // 31-day month labels every 3rd day.
                    plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, tabValue.size() <= 20 ? (tabValue.size() <= 10 ? 1 : 2) : 3);
                    break;
                case PER_HOUR:
                    labels = getDayLabel();
                    plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, tabValue.size() <= 20 ? (tabValue.size() <= 10 ? 1 : 2) : 3);
                    break;
            }

            // The value axis gets eight steps; for example, 8 to 52 gives a step of 5.5.
            plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, (maxValue - minValue) / 8);

            // The domain is fixed from 0 to the last label index, so each label sits on one
            // integer slot.
            plot.setDomainValueFormat(getLabelFormat());
            plot.setDomainBoundaries(0, labels.length > 0 ? labels.length - 1 : 0, BoundaryMode.FIXED);
        }
    }

    public void updateDataForGraph(HistoryCardDescriptor historyCardDescriptor, HistoryCardDescriptor historyCardDescriptorNextMonth)
    {
        tabValue = null;
        tabLabel = null;
        tabLabelFull = null;

        // The old touch listener is dropped here; startUpdateView attaches a new one only when the
        // chart is drawn.
        plot.setOnTouchListener(null);

        if (startZonedDate == null || endZonedDate == null || granularity == null || historyCardDescriptor == null || historyCardDescriptor.getLines() == null)
        {
            tabValue = null;
            tabLabel = null;
            tabLabelFull = null;
        }
        else
        {
            char[] charArray;
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
            SimpleDateFormat specificTimeFormat = new SimpleDateFormat("HH:mm");
            StringBuilder tmpText;

            // The caption ends at the last slot, not at the excluded end: one hour before it for
            // hourly slots and one day before otherwise. A window from the 1st of M to the 1st of
            // M+1 therefore shows the last day of M.
            Calendar dateEndTmp = (Calendar) endCalendar.clone();
            if (granularity == GranularityEnum.PER_HOUR)
            {
                dateEndTmp.add(Calendar.HOUR_OF_DAY, -1);
            }
            else
            {
                dateEndTmp.add(Calendar.DATE, -1);
            }
            charArray = dateFormat.format(startCalendar.getTime()).toCharArray();
            // The full date's first letter is capitalized, because some locales write weekday
            // names in lower case.
            charArray[0] = Character.toUpperCase(charArray[0]);
            char[] charArrayEnd = dateFormat.format(dateEndTmp.getTime()).toCharArray();
            charArrayEnd[0] = Character.toUpperCase(charArrayEnd[0]);

            tmpText = new StringBuilder();
            tmpText.append(new String(charArray));
            // The day mode, hourly with a midnight start, shows a single date. Every other window
            // shows "start - end", with times added for hourly slots; last24h, for example, reads
            // yesterday 14:00 to today 14:00.
            if (granularity != GranularityEnum.PER_HOUR || startCalendar.get(Calendar.HOUR_OF_DAY) != 0)
            {
                if (granularity == GranularityEnum.PER_HOUR)
                {
                    tmpText.append(" ");
                    // The French locale gets a fixed 24-hour "HH:mm" pattern; other locales use
                    // their short time format.
                    if (Locale.getDefault().equals(Locale.FRANCE))
                    {
                        tmpText.append(specificTimeFormat.format(startCalendar.getTime()));
                    }
                    else
                    {
                        tmpText.append(timeFormat.format(startCalendar.getTime()));
                    }
                }
                tmpText.append(new String(" - "));
                tmpText.append(new String(charArrayEnd));
                if (granularity == GranularityEnum.PER_HOUR)
                {
                    tmpText.append(" ");
                    if (Locale.getDefault().equals(Locale.FRANCE))
                    {
                        tmpText.append(specificTimeFormat.format(dateEndTmp.getTime()));
                    }
                    else
                    {
                        tmpText.append(timeFormat.format(dateEndTmp.getTime()));
                    }
                }
            }
            tvDateLabel.setText(tmpText.toString());

            initialTabValue = null;
            initialTabLabel = null;
            initialTabLabelFull = null;

            // A unit still loading postpones the graph and keeps isData false, so a later
            // onDataUpdated retries. With ||, the second card's units are checked only when the
            // first card's units are all ready.
            if (checkUnitIsLoading(historyCardDescriptor) || checkUnitIsLoading(historyCardDescriptorNextMonth))
            {
                tabValue = null;
                tabLabel = null;
                tabLabelFull = null;
                isData = false;
            }
            else
            {
                GraphData data = retrieveValuesForGraph(historyCardDescriptor, true);
                GraphData dataNextMonth = retrieveValuesForGraph(historyCardDescriptorNextMonth, false);
                List<Number> initialTabValueMonth = null, initialTabValueNextMonth = null;
                if (data != null)
                {
                    initialTabValueMonth = data.getValues();
                }
                if (dataNextMonth != null)
                {
                    initialTabValueNextMonth = dataNextMonth.getValues();
                }

                // The merge follows time order: the first card's values, then the second's. When
                // only one card yields values, that card is used alone. A card without a graph
                // line yields GraphData holding null lists.
                if (initialTabValueNextMonth == null)
                {
                    initialTabValue = initialTabValueMonth;
                    initialTabLabel = data != null ? data.getLabels() : null;
                    initialTabLabelFull = data != null ? data.getLabelsFull() : null;
                }
                else
                {
                    if (initialTabValueMonth == null)
                    {
                        initialTabValue = initialTabValueNextMonth;
                        initialTabLabel = dataNextMonth != null ? dataNextMonth.getLabels() : null;
                        initialTabLabelFull = dataNextMonth != null ? dataNextMonth.getLabelsFull() : null;
                    }
                    else
                    {
                        initialTabValue = new ArrayList<Number>();
                        initialTabValue.addAll(initialTabValueMonth);
                        initialTabValue.addAll(initialTabValueNextMonth);

                        initialTabLabel = new ArrayList<String>();
                        initialTabLabel.addAll(data.getLabels());
                        initialTabLabel.addAll(dataNextMonth.getLabels());
                        initialTabLabelFull = new ArrayList<String>();
                        initialTabLabelFull.addAll(data.getLabelsFull());
                        initialTabLabelFull.addAll(dataNextMonth.getLabelsFull());
                    }
                }

                if (initialTabValue != null)
                {
                    tabValue = initialTabValue;
                    tabLabel = initialTabLabel;
                    tabLabelFull = initialTabLabelFull;
                }
                else
                {
                    tabValue = null;
                    tabLabel = null;
                    tabLabelFull = null;
                }
                // isData becomes true even without values, but the spinner hides only when values
                // exist.
                isData = true;
            }
        }
        displayProgressBar(isData && initialTabValue != null);

        // Scans the non-null values, then adds a margin of the larger of 10% of the span and 1.
        // Values 12 to 48 give a margin of 3.6, so the range is 8 to 52; all values equal to 5
        // give 4 to 6. Because maxValue starts at 0, values from -8 to -2 give -9 to 1.
        maxValue = 0f;
        minValue = 0f;
        if (tabValue == null)
        {
            updateGridLine();
            return;
        }

        boolean isFirst = true;
        for (int i = 0; i < tabValue.size(); i++)
        {
            if (tabValue.get(i) == null)
            {
                continue;
            }
            float val = tabValue.get(i).floatValue();

            if (maxValue < val)
            {
                maxValue = val;
            }

            if (isFirst || minValue > val)
            {
                minValue = val;
                isFirst = false;
            }
        }

        double sepMin2Max = Math.max((maxValue - minValue) * 0.1f, 1);
        if (minValue < 0)
        {
            minValue = (float) Math.floor(minValue - sepMin2Max);
        }
        else
        {
            // A range with a non-negative minimum never drops below 0.
            minValue = (float) Math.max(Math.floor(minValue - sepMin2Max), 0);
        }
        maxValue = (float) Math.ceil(maxValue + sepMin2Max);

        updateGridLine();
        startUpdateView();
    }

    public void updateDataForValueType(HistoryCardDescriptor historyCardDescriptor)
    {
        // When the card is unusable the tile lists are left as they were, and the previous tiles
        // are shown again.
        if (startZonedDate != null && endZonedDate != null && granularity != null && historyCardDescriptor != null && historyCardDescriptor.getLines() != null)
        {
            retrieveValuesForValueType(historyCardDescriptor);
        }
        displayElementValue();
    }

    private boolean checkUnitIsLoading(HistoryCardDescriptor historyCardDescriptor)
    {
        // A missing card never blocks drawing. Every element whose unit has no label, is not a
        // currency and has no loaded descriptor starts a load, and any such element makes the
        // result true.
        if (historyCardDescriptor == null)
        {
            return false;
        }

        boolean isLoading = false;
        for (int i = 0; i < historyCardDescriptor.getLines().size(); i++)
        {
            if (historyCardDescriptor.getLines().get(i).getElements() != null)
            {
                for (int j = 0; j < historyCardDescriptor.getLines().get(i).getElements().size(); j++)
                {
                    String unity_clsid = historyCardDescriptor.getLines().get(i).getElements().get(j).getUnit_clsid();
                    String unity_label = historyCardDescriptor.getLines().get(i).getElements().get(j).getUnit_label();
                    // seule une unité sans libellé, hors devise, doit être chargée
                    if ((unity_clsid == null || !unity_clsid.equals("CLSID-UNIT-CURRENCY")) && unity_label == null && unity_clsid != null && !HistoryLoader.getInstance().isUnitDescriptorLoaded(unity_clsid))
                    {
                        HistoryLoader.getInstance().loadUnitDescriptor(unity_clsid);
                        isLoading = true;
                    }
                }
            }
        }
        return isLoading;
    }

    private GraphData retrieveValuesForGraph(HistoryCardDescriptor historyCardDescriptor, boolean isFirstMonth)
    {
        if (historyCardDescriptor == null)
        {
            return null;
        }

        List<Number> tabValues = null;
        List<String> tabLabels = null;
        List<String> tabLabelsFull = null;

        // Only lines of type GRAPH are read, and each one restarts the three lists, so the last
        // graph line in the card is the one returned. The line's label also becomes the chart
        // title.
        for (int i = 0; i < historyCardDescriptor.getLines().size(); i++)
        {
            String unity_clsid;
            String unity_label;

            if (historyCardDescriptor.getLines().get(i).getDtyp() == CardElementTypeEnum.GRAPH)
            {
                tabValues = new ArrayList<Number>();
                tabLabels = new ArrayList<String>();
                tabLabelsFull = new ArrayList<String>();
                tvTitle.setText(LocaleManager.getLocalizedString(historyCardDescriptor.getLines().get(i).getLabel()));
                if (historyCardDescriptor.getLines().get(i).getElements() != null)
                {
                    // The index of the first value starting at or after the window start. The
                    // break leaves only the k loop, so the last element with values decides the
                    // index used for every element; with no such value it stays 0.
                    int valueInitialNumber = 0;
                    for (int j = 0; j < historyCardDescriptor.getLines().get(i).getElements().size(); j++)
                    {
                        if (historyCardDescriptor.getLines().get(i).getElements().get(j).getValues() != null)
                        {
                            for (int k = 0; k < historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().size(); k++)
                            {
                                if (startZonedDate.compareTo(historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().get(k).getStart_date()) <= 0)
                                {
                                    valueInitialNumber = k;
                                    break;
                                }
                            }
                        }
                    }

                    boolean isNextMonthTmp, isYearValid;
                    isNextMonthTmp = !isFirstMonth;
                    isYearValid = isNextMonthTmp;
                    // Leading gap slots are added for the first card only, so the axis starts at
                    // the window start even when the data starts later.
                    if (isFirstMonth && granularity != null && historyCardDescriptor.getLines().get(i).getElements().size() > 0 && historyCardDescriptor.getLines().get(i).getElements().get(0)
                            .getValues() != null && historyCardDescriptor.getLines().get(i).getElements().get(0).getValues().size() > valueInitialNumber)
                    {
                        ZonedDateDescriptor zonedDateDescriptor = historyCardDescriptor.getLines().get(i).getElements().get(0).getValues().get(valueInitialNumber).getStart_date();
                        switch (granularity)
                        {
                            case PER_MONTH:
                                // With a window starting in month 7 and the first value in month
                                // 9, startValue is 2, which adds labels "7" and "8" with null
                                // values. The month index wraps by adding 12 when the value's
                                // month precedes the start month.
                                int monthStartValue = zonedDateDescriptor.getMonth().getNumber();
                                int monthStartTMP = this.startZonedDate.getMonth().getNumber();
                                if (monthStartValue < monthStartTMP)
                                {
                                    monthStartValue = monthStartValue + 12;
                                }
                                int startValue = monthStartValue - monthStartTMP;

                                // Full month labels carry the year when the first value's month
                                // number, after wrapping, is above 1; the second card always shows
                                // years.
                                if (monthStartValue > 1)
                                {
                                    isYearValid = true;
                                }
                                else
                                {
                                    isYearValid = false;
                                }

                                for (int l = startValue; l > 0; l--)
                                {
                                    tabLabels.add("" + (monthStartTMP + startValue - l));
                                    // MonthEnum.getMonth is given the month number minus one, as
                                    // in getYearLabel.
                                    tabLabelsFull.add(LocaleManager.getLocalizedString(MonthEnum.getMonth(monthStartTMP + startValue - l - 1).getLabelClsid()) + (isYearValid ? " " + zonedDateDescriptor.getYear() : ""));
                                    tabValues.add(null);
                                }
                                break;
                            case PER_DAY:
                                // Adds a single null slot, labelled with the day before the first
                                // value, however many days are missing.
                                if (zonedDateDescriptor.getDayInMonth() != this.startZonedDate.getDayInMonth())
                                {
                                    Calendar zonedDateTmp = zonedDateDescriptor.getCalendar();
                                    zonedDateTmp.add(Calendar.DAY_OF_MONTH, -1);
                                    tabLabels.add(("" + zonedDateTmp.get(Calendar.DAY_OF_MONTH)));
                                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                                    tabLabelsFull.add(dateFormat.format(zonedDateTmp.getTime()));
                                    tabValues.add(null);
                                }
                                break;
                            case PER_HOUR:
                                // Adds a single null slot labelled with the hour before the first
                                // value, wrapping 0 to 23; a first value at 15:00 gives "14:00".
                                int addTime = zonedDateDescriptor.getHour();
                                if (addTime != this.startZonedDate.getHour())
                                {
                                    addTime = addTime - 1;
                                    if (addTime < 0)
                                    {
                                        addTime = addTime + 24;
                                    }
                                    tabLabels.add(("" + addTime + ":00"));
                                    tabLabelsFull.add(("" + addTime + ":00"));
                                    tabValues.add(null);
                                }
                                break;
                        }
                    }

                    for (int j = 0; j < historyCardDescriptor.getLines().get(i).getElements().size(); j++)
                    {
                        unity_clsid = historyCardDescriptor.getLines().get(i).getElements().get(j).getUnit_clsid();
                        unity_label = historyCardDescriptor.getLines().get(i).getElements().get(j).getUnit_label();

                        // The unit is resolved in order: the site currency for currency units,
                        // then the element's unit label, then a loaded unit descriptor. Otherwise
                        // a descriptor load starts and unity keeps its previous text for now.
                        if (unity_clsid != null && unity_clsid.equals("CLSID-UNIT-CURRENCY")) // valeur en euro malgré l'unité en currency
                        {
                            unity = Session.getInstance().getSite().getCurrency();
                        }
                        else
                        {
                            if (unity_label != null)
                            {
                                unity = LocaleManager.getLocalizedString(unity_label);
                            }
                            else
                            {
                                if (unity_clsid != null)
                                {
                                    if (HistoryLoader.getInstance().isUnitDescriptorLoaded(unity_clsid))
                                    {
                                        UnitDescriptor unitDescriptor = HistoryData.getInstance().getUnitDescriptor(unity_clsid);
                                        if (unitDescriptor != null)
                                        {
                                            unity = LocaleManager.getLocalizedString(unitDescriptor.getLabel());
                                        }
                                    }
                                    else
                                    {
                                        HistoryLoader.getInstance().loadUnitDescriptor(unity_clsid);
                                    }
                                }
                            }
                        }

                        if (historyCardDescriptor.getLines().get(i).getElements().get(j).getValues() != null)
                        {
                            for (int k = valueInitialNumber; k < historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().size(); k++)
                            {
                                // Values run from the computed start index and stop at the first
                                // start date on or after the window end.
                                if (endZonedDate.compareTo(historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().get(k).getStart_date()) <= 0)
                                {
                                    break;
                                }
                                // The hour where the two hourly request windows meet appears in
                                // both cards; in the second card it is skipped when it equals the
                                // last start date taken from the first.
                                if (!isFirstMonth && granularity == GranularityEnum.PER_HOUR && currentZonedDate != null && currentZonedDate.equals(historyCardDescriptor.getLines().get(i)
                                        .getElements().get(j).getValues().get(k).getStart_date()))
                                {
                                    continue;
                                }
                                currentZonedDate = historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().get(k).getStart_date();
                                if (historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().get(k).getValue() == null)
                                {
                                    tabValues.add(null);
                                }
                                else
                                {
                                    // Values arrive as strings and are parsed with
                                    // Float.parseFloat; a non-numeric string throws
                                    // NumberFormatException out of this method.
                                    tabValues.add(Float.parseFloat((String) historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().get(k).getValue()));
                                }

                                if (historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().get(k).getStart_date() == null)
                                {
                                    // A value without a start date keeps its slot but gets empty
                                    // labels.
                                    tabLabels.add(("") + "");
                                    tabLabelsFull.add("");
                                }
                                else
                                {
                                    switch (granularity)
                                    {
                                        // Short labels are the month number, the day of the month
                                        // or "H:00"; long labels are the localized month with an
                                        // optional year, a medium date, or the same "H:00".
                                        case PER_MONTH:
                                            ZonedDateDescriptor zonedDateDescriptor = historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().get(k).getStart_date();
                                            tabLabels.add(("" + zonedDateDescriptor.getMonth().getNumber()));
                                            tabLabelsFull.add(LocaleManager.getLocalizedString(zonedDateDescriptor.getMonth().getLabelClsid()) + (isYearValid ? " " + zonedDateDescriptor.getYear() : ""));
                                            break;
                                        case PER_DAY:
                                            tabLabels.add(("" + historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().get(k).getStart_date().getDayInMonth()));
                                            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                                            tabLabelsFull.add(dateFormat.format(historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().get(k).getStart_date().getCalendar().getTime()));
                                            break;
                                        case PER_HOUR:
                                            tabLabels.add((historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().get(k).getStart_date().getHour() + ":00"));
                                            tabLabelsFull.add((historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().get(k).getStart_date().getHour() + ":00"));
                                            break;
                                    }
                                }
                            }
                        }
                    }

                    // The trailing check runs only for the card that ends the shown window: the
                    // first card when there is no second window, otherwise the second card.
                    Calendar aperiodTMP = null;
                    if (isFirstMonth && secondEndZonedDateForRequest == null)
                    {
                        aperiodTMP = (Calendar) endCalendar.clone();
                    }
                    else
                    {
                        if (!isFirstMonth && secondEndZonedDateForRequest != null)
                        {
                            aperiodTMP = (Calendar) endCalendar.clone();
                        }
                    }

                    if (aperiodTMP != null && currentZonedDate != null)
                    {
                        switch (granularity)
                        {
                            // The last slot is the window end minus one unit. When the last
                            // appended value is not in that slot, one empty slot is added. For
                            // example, daily data ending on the 29th of a 31-day month gains one
                            // blank slot, however many are missing. The month number is reduced by
                            // one to match the zero-based Calendar.MONTH.
                            case PER_MONTH:
                                aperiodTMP.add(Calendar.DAY_OF_MONTH, -1);
                                if (currentZonedDate.getMonth().getNumber() - 1 != aperiodTMP.get(Calendar.MONTH))
                                {
                                    tabValues.add(null);
                                    tabLabels.add(("") + "");
                                    tabLabelsFull.add(("") + "");
                                }
                                break;
                            case PER_DAY:
                                aperiodTMP.add(Calendar.DAY_OF_MONTH, -1);
                                if (currentZonedDate.getDayInMonth() != aperiodTMP.get(Calendar.DAY_OF_MONTH))
                                {
                                    tabValues.add(null);
                                    tabLabels.add(("") + "");
                                    tabLabelsFull.add(("") + "");
                                }
                                break;
                            case PER_HOUR:
                                aperiodTMP.add(Calendar.HOUR_OF_DAY, -1);
                                if (currentZonedDate.getHour() != aperiodTMP.get(Calendar.HOUR_OF_DAY))
                                {
                                    tabValues.add(null);
                                    tabLabels.add(("") + "");
                                    tabLabelsFull.add(("") + "");
                                }
                                break;
                        }
                    }
                }
            }
        }
        return new GraphData(tabValues, tabLabels, tabLabelsFull);
    }

    private void retrieveValuesForValueType(HistoryCardDescriptor historyCardDescriptor)
    {
        // On phone devices the tile lists are left untouched, which means no tiles when they were
        // never filled.
        if (historyCardDescriptor == null || ((Project) context).isPhoneDevice())
        {
            return;
        }

        String unity_clsid;
        String unity_label;

        tabElementTitle.clear();
        tabElementValue.clear();

        tabElementValueCompareTitle.clear();
        tabElementValueCompareValue.clear();

        for (int i = 0; i < historyCardDescriptor.getLines().size(); i++)
        {
            if (historyCardDescriptor.getLines().get(i).getDtyp() == CardElementTypeEnum.VALUE)
            {
                // Lines without elements or values add no tile, so a tile's index can differ from
                // its line index.
                if (historyCardDescriptor.getLines().get(i).getElements() != null && historyCardDescriptor.getLines().get(i).getElements().size() > 0 && historyCardDescriptor.getLines().get(i).getElements()
                        .get(0).getValues() != null && historyCardDescriptor.getLines().get(i).getElements().get(0).getValues().size() > 0)
                {
                    unity_clsid = historyCardDescriptor.getLines().get(i).getElements().get(0).getUnit_clsid();
                    unity_label = historyCardDescriptor.getLines().get(i).getElements().get(0).getUnit_label();

                    String unity = null;

                    if (unity_clsid != null && unity_clsid.equals("CLSID-UNIT-CURRENCY")) // valeur en euro malgré l'unité en currency
                    {
                        unity = Session.getInstance().getSite().getCurrency();
                    }
                    else
                    {
                        if (unity_label != null)
                        {
                            unity = LocaleManager.getLocalizedString(unity_label);
                        }
                        else
                        {
                            if (unity_clsid != null)
                            {
                                if (HistoryLoader.getInstance().isUnitDescriptorLoaded(unity_clsid))
                                {
                                    UnitDescriptor unitDescriptor = HistoryData.getInstance().getUnitDescriptor(unity_clsid);
                                    if (unitDescriptor != null)
                                    {
                                        unity = LocaleManager.getLocalizedString(unitDescriptor.getLabel());
                                    }
                                }
                                else
                                {
                                    HistoryLoader.getInstance().loadUnitDescriptor(unity_clsid);
                                }
                            }
                        }
                    }

                    String elementLabel = LocaleManager.getLocalizedString(historyCardDescriptor.getLines().get(i).getLabel());
                    String elementType = historyCardDescriptor.getLines().get(i).getElements().get(0).getType().toString();
                    String elementValue;
                    // A VALUE tile shows the first value of the line's first element, or a
                    // localized "no value" text when that value is null.
                    if (historyCardDescriptor.getLines().get(i).getElements().get(0).getValues().get(0).getValue() == null)
                    {
                        elementValue = LocaleManager.getLocalizedString("{CLSID-LBL-HISTORY-NO-VALUE}");
                    }
                    else
                    {
                        double value;
                        value = Float.parseFloat((String) historyCardDescriptor.getLines().get(i).getElements().get(0).getValues().get(0).getValue());
                        // Hour values are split into days, hours and minutes. 50.75 gives 2 days
                        // with 2.75 left, so "2d 2h 45mn", with "j" instead of "d" in French; 1.5
                        // gives "1h 30mn" and 0.25 gives "15mn".
                        if (unity_clsid != null && unity_clsid.equals("CLSID-UNIT-HEURE"))
                        {
                            int day, hour, minute;
                            day = (int) Math.floor(value / 24);
                            value = value - day * 24;
                            hour = (int) Math.floor(value);
                            minute = (int) Math.floor((value - hour) * 60);
                            if (day > 0)
                            {
                                elementValue = String.format("%s%s %sh %smn", day, Locale.getDefault().getLanguage().equals("fr") ? "j" : "d", hour, minute);
                            }
                            else
                            {
                                if (hour > 0)
                                {
                                    elementValue = String.format("%sh %smn", hour, minute);
                                }
                                else
                                {
                                    elementValue = String.format("%smn", minute);
                                }
                            }
                        }
                        else
                        {
                            // Other units use space grouping, up to two decimals and the resolved
                            // unit; 1234.567 gives "1 234.57 U", with the locale's decimal
                            // separator.
                            elementValue = String.format("%s %s", getTextOfTheValue(value, 0, 2), unity != null ? unity : "");
                        }
                    }

                    tabElementTitle.add(elementLabel);
                    tabElementValue.add(elementValue);

                    tabElementValueCompareTitle.add(null);
                    tabElementValueCompareValue.add(null);
                }
            }
            else
            {
                if (historyCardDescriptor.getLines().get(i).getDtyp() == CardElementTypeEnum.VALUE_COMPARE)
                {
                    if (historyCardDescriptor.getLines().get(i).getElements() != null && historyCardDescriptor.getLines().get(i).getElements().size() > 0 && historyCardDescriptor.getLines().get(i)
                            .getElements().get(0).getValues() != null && historyCardDescriptor.getLines().get(i).getElements().get(0).getValues().size() > 0)
                    {
                        String[] elementLabels = new String[historyCardDescriptor.getLines().get(i).getElements().size()];
                        Double[] elementValues = new Double[historyCardDescriptor.getLines().get(i).getElements().size()];

                        double value;
                        double tmpTotalValue = 0;

                        // Each compare element contributes its first value, with a null counting
                        // as 0; the sum is stored as the tile's value text.
                        for (int j = 0; j < historyCardDescriptor.getLines().get(i).getElements().size(); j++)
                        {
                            unity_clsid = historyCardDescriptor.getLines().get(i).getElements().get(j).getUnit_clsid();
                            unity_label = historyCardDescriptor.getLines().get(i).getElements().get(j).getUnit_label();

                            String unity = null;

                            if (unity_clsid != null && unity_clsid.equals("CLSID-UNIT-CURRENCY")) // valeur en euro malgré l'unité en currency
                            {
                                unity = Session.getInstance().getSite().getCurrency();
                            }
                            else
                            {
                                if (unity_label != null)
                                {
                                    unity = LocaleManager.getLocalizedString(unity_label);
                                }
                                else
                                {
                                    if (unity_clsid != null)
                                    {
                                        if (HistoryLoader.getInstance().isUnitDescriptorLoaded(unity_clsid))
                                        {
                                            UnitDescriptor unitDescriptor = HistoryData.getInstance().getUnitDescriptor(unity_clsid);
                                            if (unitDescriptor != null)
                                            {
                                                unity = LocaleManager.getLocalizedString(unitDescriptor.getLabel());
                                            }
                                        }
                                        else
                                        {
                                            HistoryLoader.getInstance().loadUnitDescriptor(unity_clsid);
                                        }
                                    }
                                }
                            }

                            String elementLabel = LocaleManager.getLocalizedString(historyCardDescriptor.getLines().get(i).getElements().get(j).getLabel());
                            String elementType = historyCardDescriptor.getLines().get(i).getElements().get(j).getType().toString();
                            if (historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().get(0).getValue() == null)
                            {
                                value = 0;
                            }
                            else
                            {
                                value = Float.parseFloat((String) historyCardDescriptor.getLines().get(i).getElements().get(j).getValues().get(0).getValue());
                            }

                            tmpTotalValue = tmpTotalValue + value;

                            // Labels are cut before a "(" that is not at the start, then labels
                            // longer than 16 characters keep 14 characters and "..". "Heating
                            // (zone 1)" becomes "Heating".
                            if (elementLabel.indexOf("(") > 0)
                            {
                                elementLabel = elementLabel.substring(0, elementLabel.indexOf("(")).trim();
                            }

                            if (elementLabel.length() > 16)
                            {
                                elementLabel = elementLabel.substring(0, 14) + "..";
                            }

                            elementLabels[j] = elementLabel;
                            elementValues[j] = value;
                        }
                        // A null title marks this slot as a compare tile for
                        // elementDisplayManagement.
                        tabElementTitle.add(null);
                        tabElementValue.add(String.valueOf(tmpTotalValue));

                        tabElementValueCompareTitle.add(elementLabels);
                        tabElementValueCompareValue.add(elementValues);
                    }
                }
            }
        }
    }

    private int getValueCountExpected()
    {
        int valueCountExpected;
        switch (granularity)
        {
            case PER_MONTH:
                valueCountExpected = 12;
                break;
            case PER_DAY:
                int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                valueCountExpected = endCalendar.get(Calendar.DAY_OF_MONTH) + startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) - startDay;
                break;
            case PER_HOUR:
                valueCountExpected = 24 + 1;
                break;
            default:
                valueCountExpected = 0;
                break;
        }

        return valueCountExpected;
    }

    protected void startUpdateView()
    {
        // Both branches read tabValue, so this must only run after it has been filled.
        displayProgressBar(isData);


        if (chartType != null && chartType.equals("column"))
        {
            // A zero top is replaced by 10 and the range labels are hidden, so an empty axis still
            // has height.
            if (maxValue == 0)
            {
                maxValue = 10f;
                plot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
            }
            else
            {
                plot.getGraphWidget().getRangeLabelPaint().setColor(Color.WHITE);
            }

            StatisticBarFormatter formatter = new StatisticBarFormatter(Color.TRANSPARENT, Color.TRANSPARENT);

            Paint paint = new Paint();
            paint.setAlpha(alpha);

            int colorTopGradient = getContext().getResources().getColor(com.belritix.designstudiolib.R.color.braun);
            int colorEndGradient = getContext().getResources().getColor(com.belritix.designstudiolib.R.color.braunGradient);

            // The bar fill is a vertical gradient across the view's height; the selected bar uses
            // a solid, fully opaque colour through selectionFormatter.
            Shader shaderXY = new LinearGradient(0f, 0f, 0f, getHeight(), colorTopGradient, colorEndGradient, Shader.TileMode.CLAMP);
            paint.setShader(shaderXY);
            formatter.setFillPaint(paint);

            selectionFormatter = new StatisticBarFormatter(Color.TRANSPARENT, Color.TRANSPARENT);
            alphaSelectionFormatter = new StatisticBarFormatter(Color.TRANSPARENT, Color.TRANSPARENT);
            paint = new Paint();
            paint.setAlpha(255);
            paint.setColor(getContext().getResources().getColor(com.belritix.designstudiolib.R.color.green_gradient));
            selectionFormatter.setFillPaint(paint);
            Paint alphaPaint = new Paint(paint);
            alphaPaint.setAlpha(63);
            alphaSelectionFormatter.setFillPaint(alphaPaint);

            alphaBaseFormatter = new StatisticBarFormatter(Color.TRANSPARENT, Color.TRANSPARENT);
            alphaPaint = new Paint();
            alphaPaint.setAlpha(63);
            shaderXY = new LinearGradient(0f, 0f, 0f, getHeight(), colorTopGradient, colorEndGradient, Shader.TileMode.CLAMP);
            alphaPaint.setShader(shaderXY);
            alphaBaseFormatter.setFillPaint(alphaPaint);

            plot.setRangeBoundaries(minValue, maxValue, BoundaryMode.FIXED);
            updateGridPadding();

            // Every event is consumed; only a finger lift selects a bar.
            plot.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        onBarClicked(new PointF(event.getX(), event.getY()));
                    }
                    return true;
                }
            });

            SimpleXYSeries series = new SimpleXYSeries(tabValue, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");

            // An equal series only triggers a redraw. Otherwise the animated wrapper, sized by the
            // number of values, is added and animated from zero.
            if (this.series != null && this.series.equals(series))
            {
                plot.redraw();
            }
            else
            {
                this.series = series;

                animSeries = new AnimatedSeries(plot, series, tabValue.size());
                plot.addSeries(animSeries, formatter);

                // modify the rendered to take advantage of variable width bars:
                StatisticBarRenderer renderer = (StatisticBarRenderer) plot.getRenderer(StatisticBarRenderer.class);

                if (renderer != null)
                {
                    renderer.setBarWidthStyle(BarRenderer.BarWidthStyle.VARIABLE_WIDTH);
                    renderer.setBarGap(getContext().getResources().getDimensionPixelSize(com.belritix.designstudiolib.R.dimen.chart_bar_gap));
                }

                // The animation runs on its own thread, which sleeps and redraws the plot in a
                // loop.
                Thread t = new Thread(animSeries);
                t.start();
            }
        }
        else
        {
            plot.getGraphWidget().getRangeLabelPaint().setColor(Color.WHITE);
            // One slot longer than tabValue, with the last slot left null, which leaves an empty
            // slot at the end of the line. Null values and values equal to -1000 become gaps.
            Number[] data = new Number[tabValue.size() + 1];

            for (int i = 0; i < tabValue.size(); i++)
            {
                if (tabValue.get(i) == null || tabValue.get(i).floatValue() == -1000f)
                {
                    data[i] = null;
                }
                else
                {
                    data[i] = tabValue.get(i);
                }
            }

            int colorTopGradient = getContext().getResources().getColor(com.belritix.designstudiolib.R.color.dd_2017_theme_green);
            int colorEndFillGradient = getContext().getResources().getColor(com.belritix.designstudiolib.R.color.dd_2017_theme_green);

            int colorEndGradient = getContext().getResources().getColor(com.belritix.designstudiolib.R.color.braun);
            MyLineAndPointFormatter formatter = new MyLineAndPointFormatter(colorTopGradient, colorEndFillGradient, Color.TRANSPARENT, null);

            Paint paint = formatter.getLinePaint();
            paint.setStrokeWidth(PixelUtils.dpToPix(2));
            formatter.setLinePaint(paint);

            plot.setRangeBoundaries(minValue, maxValue, BoundaryMode.FIXED);
            updateGridPadding();

            // add a new series' to the xyplot:
            if (data.length > 1)
            {
                series = new SimpleXYSeries(Arrays.asList(data), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
                plot.addSeries(series, formatter);
            }

            // Returning true for the other actions keeps the gesture coming, so the finger lift
            // reaches onPlotClicked.
            plot.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        return onPlotClicked(v, event);
                    }
                    else
                    {
                        return true;
                    }
                }
            });

            plot.redraw();
        }
    }

    private String[] getMonthLabel()
    {
        // All three label builders share this shape: a copy of the card labels when they exist,
        // which also fills labels_full, or generated labels otherwise. Here the fallback lists day
        // numbers from the window start.
        if (startZonedDate == null || endZonedDate == null || tabValue == null)
        {
            return null;
        }

        if (tabLabel != null)
        {
            String[] parentTab = new String[tabLabel.size()];
            for (int i = 0; i < tabLabel.size(); i++)
            {
                parentTab[i] = tabLabel.get(i);
            }
            labels_full = new String[tabLabelFull.size()];
            for (int i = 0; i < tabLabelFull.size(); i++)
            {
                labels_full[i] = tabLabelFull.get(i);
            }
            return parentTab;
        }

        Calendar calendarStart = (Calendar) startCalendar.clone();
        Calendar calendarEnd = (Calendar) endCalendar.clone();

        List<Integer> tabDay = new ArrayList<Integer>();
        List<String> tabDayFull = new ArrayList<String>();

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        tabDay.add(calendarStart.get(Calendar.DAY_OF_MONTH));
        tabDayFull.add(dateFormat.format(calendarStart.getTime()));

        calendarStart.add(Calendar.DATE, 1);

        // Stops at the window end or when there are as many labels as values, whichever comes
        // first; a start on the 15th gives "15", "16", and so on.
        while (calendarStart.compareTo(calendarEnd) < 0)
        {
            tabDay.add(calendarStart.get(Calendar.DAY_OF_MONTH));
            tabDayFull.add(dateFormat.format(calendarStart.getTime()));
            calendarStart.add(Calendar.DATE, 1);
            if (tabDay.size() >= tabValue.size())
            {
                break;
            }
        }

        String[] array = new String[tabDay.size()];
        labels_full = new String[tabDay.size()];
        for (int i = 0; i < tabDay.size(); i++)
        {
            array[i] = Integer.toString(tabDay.get(i));
            labels_full[i] = tabDayFull.get(i);
        }

        return array;
    }

    private String[] getYearLabel()
    {
        if (startZonedDate == null || endZonedDate == null || tabValue == null)
        {
            return null;
        }

        if (tabLabel != null)
        {
            String[] parentTab = new String[tabLabel.size()];
            for (int i = 0; i < tabLabel.size(); i++)
            {
                parentTab[i] = tabLabel.get(i);
            }
            labels_full = new String[tabLabelFull.size()];
            for (int i = 0; i < tabLabelFull.size(); i++)
            {
                labels_full[i] = tabLabelFull.get(i);
            }
            return parentTab;
        }

        // The fallback starts at the window's start month, wraps 12 to 1 and advances the year.
        // The year is appended to the long labels only when the window does not start in January,
        // and at most 12 labels are made.
        int month = startZonedDate.getMonth().getNumber();
        int year = startZonedDate.getYear();

        boolean displayYEAR = (month > 1);
        String[] tab = new String[Math.min(tabValue.size(), 12)];
        labels_full = new String[tab.length];

        for (int i = 0; i < tab.length; i++)
        {
            tab[i] = Integer.toString(month);

            labels_full[i] = LocaleManager.getLocalizedString(MonthEnum.getMonth(month - 1).getLabelClsid()) + (displayYEAR ? " " + year : "");
            month++;

            if (month > 12)
            {
                month = 1;
                year++;
            }
        }
        return tab;
    }

    private String[] getDayLabel()
    {
        if (startZonedDate == null || endZonedDate == null || tabValue == null)
        {
            return null;
        }

        if (tabLabel != null)
        {
            String[] parentTab = new String[tabLabel.size()];
            for (int i = 0; i < tabLabel.size(); i++)
            {
                parentTab[i] = tabLabel.get(i);
            }
            labels_full = new String[tabLabelFull.size()];
            for (int i = 0; i < tabLabelFull.size(); i++)
            {
                labels_full[i] = tabLabelFull.get(i);
            }
            return parentTab;
        }

        // The fallback starts at the window's start hour, wraps 23 to 0 and makes at most 25
        // labels, matching the day window.
        int Start_Hour = startZonedDate.getHour();

        String[] tab = new String[Math.min(tabValue.size(), 25)];
        labels_full = new String[tab.length];

        for (int i = 0; i < tab.length; i++)
        {
            tab[i] = Integer.toString(Start_Hour) + ":00";
            labels_full[i] = tab[i];
            Start_Hour++;
            if (Start_Hour > 23)
            {
                Start_Hour = 0;
            }
        }
        return tab;
    }

    private double getRangeStepVal()
    {
        return getRangeStepVal(maxValue - minValue);
    }

    private double getRangeStepVal(float value)
    {
        if (value < 10)
        {
            return 2 * Math.max(1, Math.floor(value)) / 10f;
        }
        else
        {
            return 10 * getRangeStepVal(value / 10f);
        }
    }

    private String getTextOfTheValue(double value, int displayZero, int maxFractionDigits)
    {
        String result;
        // Zero is written as "0" whatever the minimum number of decimals. Other values use groups
        // of three separated by a space, the locale's decimal separator, and between displayZero
        // and maxFractionDigits decimals.
        if (value == 0)
        {
            result = "0";
        }
        else
        {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
            symbols.setGroupingSeparator(' ');
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setGroupingUsed(true);
            decimalFormat.setGroupingSize(3);
            decimalFormat.setMaximumFractionDigits(maxFractionDigits);
            decimalFormat.setMinimumFractionDigits(displayZero);
            decimalFormat.setDecimalFormatSymbols(symbols);
            result = decimalFormat.format(value);
        }

        return result;
    }

    private Format getLabelFormat()
    {
        // Maps a domain value to a label by rounding and clamping: 2.6 gives index 3, -1 gives 0,
        // and anything beyond the end gives the last label. It reads the labels field on each
        // call, so new labels apply without a new formatter.
        return new Format()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field)
            {
                if (labels == null || labels.length == 0)
                {
                    return new StringBuffer("");
                }
                int datas = Math.min(labels.length - 1, Math.max(0, Math.round(((Number) object).floatValue())));

                return new StringBuffer(labels[datas]);
            }

            @Override
            public Object parseObject(String string, ParsePosition position)
            {
                return null;
            }
        };
    }

    /**
     * Makes the bars grow from zero. stepUnit is the count divided by 50, so the loop takes about
     * 50 passes of 10 ms whatever the number of bars; with 31 values it steps by 0.62. A null Y is
     * drawn as 0, and the X value is the index.
     */
    class AnimatedSeries implements XYSeries, Runnable
    {
        private final XYPlot plot;
        private final XYSeries series;
        private float step;
        private int stepCount;
        private float factor;

        private float stepUnit;

        public AnimatedSeries(XYPlot plot, XYSeries series, int stepCount)
        {
            this.plot = plot;
            this.series = series;
            this.step = 0;
            this.stepCount = stepCount;
            this.factor = 0;
            stepUnit = this.stepCount / 50f;
        }

        @Override
        public void run()
        {
            try
            {
                while (step < stepCount)
                {
                    factor = (step) / stepCount;
                    Thread.sleep(10);
                    plot.redraw();
                    step += stepUnit;
                }
                factor = 1;
            }
            catch (InterruptedException ex)
            {
                // An interrupted sleep ends the animation by throwing on the animation thread.
                throw new RuntimeException(ex);
            }
        }

        @Override
        public int size()
        {
            return series.size();
        }

        @Override
        public Number getX(int index)
        {
            return index;
        }

        @Override
        public Number getY(int index)
        {
            return series.getY(index) == null ? 0 : series.getY(index).doubleValue() * factor;
        }

        @Override
        public String getTitle()
        {
            return series.getTitle();
        }
    }

    class StatisticBarRenderer extends BarRenderer<StatisticBarFormatter>
    {
        public StatisticBarRenderer(XYPlot plot)
        {
            super(plot);
        }

        /**
         * The bar matching selection, by the same index and the same series object, gets
         * selectionFormatter; every other bar uses the series formatter.
         */
        @Override
        public StatisticBarFormatter getFormatter(int index, XYSeries series)
        {
            if (selection != null && selection.second == series && selection.first == index)
            {
                return selectionFormatter;
            }
            else
            {
                return getFormatter(series);
            }
        }
    }

    /**
     * Names StatisticBarRenderer as its renderer, so bars added with this formatter go through the
     * selection-aware getFormatter.
     */
    class StatisticBarFormatter extends BarFormatter
    {
        public StatisticBarFormatter(int fillColor, int borderColor)
        {
            super(fillColor, borderColor);
        }

        @Override
        public Class<? extends SeriesRenderer> getRendererClass()
        {
            return StatisticBarRenderer.class;
        }

        @Override
        public SeriesRenderer getRendererInstance(XYPlot plot)
        {
            return new StatisticBarRenderer(plot);
        }
    }

    /**
     * Index and series of the highlighted bar, read by StatisticBarRenderer while drawing.
     */
    private Pair<Integer, XYSeries> selection;

    private void onBarClicked(PointF point)
    {
        if (tabValue == null)
        {
            return;
        }

        Pair<Integer, XYSeries> old = selection;

        // A touch outside the grid clears the selection and the tooltip.
        if (plot.getGraphWidget().getGridRect().contains(point.x, point.y))
        {
            Number x = plot.getXVal(point);
            Number y = plot.getYVal(point);

            selection = null;

            double xDistance = 0;
            double yDistance = 0;

            // Picks the bar nearest the touch on X. On an equal X distance, a bar with a smaller Y
            // distance wins only when its top is at or above the touched value. Null slots and
            // indexes past tabValue are skipped; the first candidate is always taken and sets the
            // distances.
            for (XYSeries series : plot.getSeriesSet())
            {
                for (int i = 0; i < series.size(); i++)
                {
                    if (i >= tabValue.size())
                    {
                        break;
                    }

                    if (tabValue.get(i) == null)
                    {
                        continue;
                    }

                    Number thisX = series.getX(i);
                    Number thisY = series.getY(i);

                    if (thisX == null || thisY == null)
                    {
                        continue;
                    }

                    double thisXDistance = LineRegion.measure(x, thisX).doubleValue();
                    double thisYDistance = LineRegion.measure(y, thisY).doubleValue();
                    if (selection == null)
                    {
                        selection = new Pair<Integer, XYSeries>(i, series);
                    }
                    else if (thisXDistance < xDistance)
                    {
                        selection = new Pair<Integer, XYSeries>(i, series);
                    }
                    else if (thisXDistance == xDistance && thisYDistance < yDistance && thisY.doubleValue() >= y.doubleValue())
                    {
                        selection = new Pair<Integer, XYSeries>(i, series);
                    }
                    else
                    {
                        continue;
                    }

                    xDistance = thisXDistance;
                    yDistance = thisYDistance;
                }
            }

            // Tapping the bar already selected, or finding none, clears the selection.
            if (selection == null || (currentSelection != null && currentSelection.equals(selection.first)))
            {
                selection = null;
                currentSelection = null;
                tvPlotValue.setVisibility(GONE);
            }
            else
            {
                currentSelection = selection.first;
                tvPlotValue.setVisibility(View.VISIBLE);
                if (labels_full != null && labels_full.length > selection.first)
                {
                    // The tooltip reads "long label : value unit" with one decimal. The value
                    // comes from the drawn series, which for the animated series is the value
                    // scaled by the current factor.
                    tvPlotValue.setText(labels_full[selection.first] + " : " + getTextOfTheValue(selection.second.getY(selection.first).doubleValue(), 0, 1) + unity);
                }
                else
                {
                    tvPlotValue.setText(getTextOfTheValue(selection.second.getY(selection.first).doubleValue(), 0, 1) + unity);
                }
            }
        }
        else
        {
            selection = null;
            currentSelection = null;
            tvPlotValue.setVisibility(GONE);
        }

        plot.redraw();
    }

    public boolean onPlotClicked(final View v, final MotionEvent event)
    {
        if (tabValue == null)
        {
            return false;
        }

        float xPixel = 0, yPixel = 0;

        xPixel = event.getX();
        yPixel = event.getY();

        XYGraphWidget graph = plot.getGraphWidget();

        final RectF gridRect = plot.getGraphWidget().getGridRect();
        try
        {
            if (plot.getSeriesSet().iterator().hasNext())
            {
                XYSeries series = plot.getSeriesSet().iterator().next();

                // The slot is the floor of the touched domain value; 4.7 gives slot 4. Slots
                // outside tabValue or holding null give NaN.
                int indexTmp = (int) Math.floor(graph.getXVal(xPixel));

                float yVal;
                if (indexTmp < 0 || indexTmp >= tabValue.size() || tabValue.get(indexTmp) == null)
                {
                    yVal = Float.NaN;
                }
                else
                {
                    yVal = tabValue.get(indexTmp).floatValue();
                }

                // A valid value that differs from the current cursor value moves the cursor to
                // that slot's pixel and shows the tooltip. A gap, or the same value again, hides
                // both, and this also happens when another slot holds an equal value.
                if (!Float.isNaN(yVal) && yVal != targetValY)
                {
                    targetValY = yVal;

                    long maxX = plot.getCalculatedMaxX().longValue();
                    long minX = plot.getCalculatedMinX().longValue();

                    // The pixel is the grid's left edge plus the slot's position between the
                    // calculated minimum and maximum X across the grid width.
                    graph.setDomainCursorPosition(gridRect.left + ValPixConverter.valToPix(indexTmp, minX, maxX, gridRect.width(), false));

                    tvPlotValue.setVisibility(VISIBLE);
                    if (labels_full != null && labels_full.length > indexTmp)
                    {
                        tvPlotValue.setText(labels_full[indexTmp] + " : " + getTextOfTheValue(yVal, 0, 1) + unity);
                    }
                    else
                    {
                        tvPlotValue.setText(getTextOfTheValue(yVal, 0, 1) + unity);
                    }
                }
                else
                {
                    targetValY = Float.NaN;
                    graph.setDomainCursorPosition(-1);
                    tvPlotValue.setVisibility(GONE);
                }

                plot.invalidate();
            }
        }
        catch (IllegalArgumentException e)
        {

        }

        return false;
    }

    private int getBoundValue(float value)
    {
        if (value > 0)
        {
            return (int) value + 1;
        }
        else
        {
            return (int) value - 1;
        }
    }
}
