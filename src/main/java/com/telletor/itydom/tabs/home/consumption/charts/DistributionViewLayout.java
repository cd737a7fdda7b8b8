/*
 * Shows one device's consumption for one period as a pie chart, with one segment per consumption
 * category and a legend button for each segment. The bar index stored on the dashboard fragment
 * counts periods back from now. retrieveData turns that index into a date, loads a value
 * descriptor and queues it in _dataPool. runPool drains the queue on the handler's thread,
 * restoring each entry's state and calling updateData, which rebuilds the segments and total
 * before updateView. Button and spinner visibility changes go as string messages through
 * DistributionHandler. Paging is refused while an animation runs, a view update is pending or the
 * queue is not empty.
 */
package com.telletor.itydom.tabs.home.consumption.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidplot.pie.PieChart;
import com.androidplot.pie.PieRenderer;
import com.androidplot.pie.PieRenderer.DonutMode;
import com.androidplot.pie.Segment;
import com.androidplot.pie.SegmentFormatter;
import com.telletor.itydom.tabs.home.consumption.ConsumptionDashboardFragment;
import com.telletor.itydom.tabs.home.consumption.RoundedConsumptionButton;
import com.telletor.itydom.tabs.home.consumption.SegmentInformationPieDialogFragment;
import com.telletor.itydom.tabs.home.consumption.TotalInformationPieDialogFragment;
import com.telletor.itydom.tabs.home.consumption.data.ConsumptionValueManager;
import com.belritix.designstudiolib.R;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.ChartTypeEnum;
import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.PieChartValueDescriptor;
import model.consumption.rt.RtDataTypeEnum;
import model.core.MonthEnum;

public class DistributionViewLayout extends GenericChart {
	
	/**
	 * Message keys for sendMessageToHandler; DistributionHandler compares msg.obj against each
	 * with equals, so every key must stay distinct.
	 */
	private static final String MESSAGE_DISPLAY_NEXT_BUTTON = "displayNextButton";
	private static final String MESSAGE_DISPLAY_PREVIOUS_BUTTON = "displayPreviousButton";
	private static final String MESSAGE_DISMISS_NEXT_BUTTON = "dismissNextButton";
	private static final String MESSAGE_DISMISS_PREVIOUS_BUTTON = "dismissPreviousButton";
	public static final String MESSAGE_DISPLAY_PROGRESS_BAR = "displayProgressBar";
	public static final String MESSAGE_DISMISS_PROGRESS_BAR = "dismissProgressBar";
	
	/**
	 * Each start/end pair feeds the RadialGradient in addSegment, with the start colour at the
	 * centre and the end colour at the radius, and is also passed pairwise to the total dialog.
	 * Heating and hot water share one pair, as do cooling and cold water.
	 */
	public static final int METER_HEATING_START_COLOR 				= Color.rgb(188, 61, 61);
	public static final int METER_HEATING_END_COLOR 				= Color.rgb(140, 0, 0);
	public static final int METER_COOLING_START_COLOR 				= Color.rgb(97, 230, 230);
	public static final int METER_COOLING_END_COLOR 				= Color.rgb(0, 145, 145);
	public static final int METER_HOT_WATER_SYSTEM_START_COLOR 		= Color.rgb(191, 204, 40);
	public static final int METER_HOT_WATER_SYSTEM_END_COLOR 		= Color.rgb(158, 173, 0);
	public static final int METER_HOT_WATER_START_COLOR 			= Color.rgb(188, 61, 61);
	public static final int METER_HOT_WATER_END_COLOR 				= Color.rgb(140, 0, 0);
	public static final int METER_COLD_WATER_START_COLOR 			= Color.rgb(97, 230, 230);
	public static final int METER_COLD_WATER_END_COLOR 				= Color.rgb(0, 145, 145);
	public static final int METER_PLUG_START_COLOR 					= Color.rgb(242, 200, 48);
	public static final int METER_PLUG_END_COLOR 					= Color.rgb(209, 163, 0);
	public static final int METER_OTHER_START_COLOR					= Color.rgb(204, 97, 0);
	public static final int METER_OTHER_END_COLOR					= Color.rgb(143, 62, 0);
	
	/**
	 * The live chart; it is null between resetChart and addChart, which is why every use checks
	 * for null first.
	 */
	private PieChart 					pie;
	/**
	 * segmentList, segmentFormatters and segmentColorList are parallel lists, so index i in each
	 * refers to the same category; addSegment appends to all three and removeAllSegment clears
	 * them together.
	 */
	private List<Segment>				segmentList;
	/**
	 * Sum of the segment values in display units (raw value / 1000), recomputed at the end of
	 * updateData.
	 */
	private float 						totalValue = 0;
	private List<SegmentFormatter> 		segmentFormatters;
	
	private List<RoundedConsumptionButton>	buttonsList;
	private LinearLayout					buttonsLayout;
	
	/**
	 * Built when the field is initialised, so it uses the looper of the thread that constructs
	 * this view.
	 */
	private DistributionHandler			_handler = new DistributionHandler(this);
	
	private Button						nextButton;
	private Button						prevButton;
	private Button						totalButton;
	private TextView					dateLabel;
	private ProgressBar					progressBar;
	
	/**
	 * Placeholder pie holding a single zero-valued white segment on a transparent background, set
	 * up once in initView.
	 */
	private PieChart					pieFake;
	/**
	 * (start, end) gradient colours per segment, kept parallel to segmentList for the total
	 * dialog.
	 */
	private List<Pair<Integer, Integer>> segmentColorList;
	
	private AnimationListener _animationOpenListener;
	private AnimationListener _animationCloseListener;
	
	/**
	 * Fixed to construction time and used as "now" for the paging limits and the date label;
	 * retrieveData takes its own fresh Calendar instead.
	 */
	private Calendar					_calendar;
	private String						unity;
	private RelativeLayout 				_layoutPie;
	/**
	 * True while runPool is draining the queue, so startPool does not post a second drain.
	 */
	private boolean						_isInPool = false;
	
	/**
	 * Scale the pie was last animated to: 0 when hidden, 1 when shown.
	 */
	private float						_fScale = 0.0f;
	
	/**
	 * Loaded values waiting to be applied, oldest first; while it is not empty, paging is refused.
	 */
	private	List<PoolElement>			_dataPool;
	
	/**
	 * One queued update: the values plus the isData flag, period and energy to restore before
	 * applying them. A null field leaves the current setting unchanged.
	 */
	private class PoolElement {
		public ChartTypeLabelEnum	_date = null;
		public RtDataTypeEnum		_energy = null;
		public PieChartValueDescriptor		_values;
		public Boolean				_isData;
		public PoolElement(PieChartValueDescriptor values_p, Boolean isData_p, ChartTypeLabelEnum date_p, RtDataTypeEnum energy_p) {
			_values = values_p;
			_isData = isData_p;
			_date = date_p;
			_energy = energy_p;
		}
	}
	
	public DistributionViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DistributionViewLayout(Context context) {
		super(context);
	}

	/**
	 * Sets period, fragment and energy before initView, because initView resets the bar index
	 * through fragment and reads date to decide which buttons to show.
	 */
	public DistributionViewLayout(Context context, ConsumptionDashboardFragment fragment_p, RtDataTypeEnum energy_p, ChartTypeLabelEnum date_p) {
		super(context);

		totalValue = 0;
		
		date = date_p;
		fragment = fragment_p;
		energy 	= energy_p;
		
		_calendar = new GregorianCalendar();
		_calendar.setTime(new Date()); // assigns calendar to given date 
		
		_dataPool = new ArrayList<DistributionViewLayout.PoolElement>();
		
		isData=false;
		initAnimationListener();
		initView(context);
	}

	private void initAnimationListener()
	{
		// The open listener makes the pie visible as it starts scaling in and calls
		// endDisplayGraphics when it finishes. It detaches itself first so the finished animation
		// cannot fire it again.
		_animationOpenListener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (pie != null)
				{
					pie.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setAnimationListener(null);
				
				endDisplayGraphics();
			}
		};
		// The close listener hides the pie once it has shrunk to zero, then hands over to
		// endDeleteGraphics.
		_animationCloseListener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				animation.setAnimationListener(null);
				if (pie != null)
				{
					pie.setVisibility(View.INVISIBLE);
				}
				
				endDeleteGraphics();
			}};
	}

	@Override
	public void commandFailure() {
		displayProgressBar(false);
	}
	
	/**
	 * "Next" moves toward the present. Bar index 0 is the current period, so the index goes down
	 * and stops at 0; for example, index 2 becomes 1 and the data for that period is reloaded.
	 */
	private  void pressNext() {
		
		// Only one update runs at a time; a click during an animation or while data is queued is
		// dropped, not deferred.
		if(_animationInProcess ||_needUpdateView || _dataPool.size()>0) {
			//Can't Process data during an animation
			return;
		}
		
		if(fragment.getBarIndex() > 0) {
			fragment.setBarIndex(fragment.getBarIndex() - 1);
			retrieveData();
		}		
		updateButtonHidden();
	}
	
	/**
	 * Converts a chronological slot into a bar index, that is, periods back from now. YEAR: in May
	 * (MONTH 4), slot 1 (February) gives bar 3, and slots after the current month are ignored.
	 * TOTAL: five slots with slot 4 as the current year, so slot 1 gives bar 3.
	 */
	public void setCurrentIndex(int index) {
		if(date!=null && date.equals(ChartTypeLabelEnum.YEAR)) {
			if (index <= _calendar.get(Calendar.MONTH)) {
				fragment.setBarIndex(_calendar.get(Calendar.MONTH) - index);
				retrieveData();
			}
		} else if(date!=null && date.equals(ChartTypeLabelEnum.TOTAL)) {
			if (index <= 4) {
				fragment.setBarIndex(4 - index);
				retrieveData();
			}
		}
	}

	/**
	 * "Previous" moves to an older period by raising the index. There is no bound check here;
	 * updateButtonHidden hides the button at the limit.
	 */
	private  void pressPrevious() {
		
		if(_animationInProcess ||_needUpdateView || _dataPool.size()>0) {
			//Can't Process data during an animation
			return;
		}
		
		fragment.setBarIndex(fragment.getBarIndex() + 1);
		retrieveData();					
		
		updateButtonHidden();
	}
	
	/**
	 * Routes the request through the handler, so the visibility change runs on the handler's
	 * thread, in the order the messages were sent.
	 */
	public void sendMessageToHandler(String message_p) {
		final Message msg = _handler.obtainMessage();
		msg.obj = message_p;
		_handler.sendMessage(msg);
	}
	
	// Shows or hides the navigation buttons depending on the current bar index.
	private void updateButtonHidden() {
		// "Next" is hidden at bar 0 because no period is newer than the current one.
		sendMessageToHandler(fragment.getBarIndex() == 0 ? MESSAGE_DISMISS_NEXT_BUTTON : MESSAGE_DISPLAY_NEXT_BUTTON);
		
		if(date != null && date.equals(ChartTypeLabelEnum.YEAR)) {
			// In YEAR mode the limit is the current month index, which stops paging before January
			// of this year; in March (MONTH 2), bar 2 hides "Previous". In TOTAL mode bars 0 to 4
			// cover five years.
			sendMessageToHandler(fragment.getBarIndex() >= _calendar.get(Calendar.MONTH) ? MESSAGE_DISMISS_PREVIOUS_BUTTON : MESSAGE_DISPLAY_PREVIOUS_BUTTON);
		} else if(date != null && date.equals(ChartTypeLabelEnum.TOTAL)) {
			sendMessageToHandler(fragment.getBarIndex() >= 4 ? MESSAGE_DISMISS_PREVIOUS_BUTTON : MESSAGE_DISPLAY_PREVIOUS_BUTTON);
		}
	}
	
	@Override
	protected void initView(Context context) {
		
		// Inflates the layout with this view as its parent, so the found children live inside this
		// view.
		View mainView = LayoutInflater.from(context) .inflate(R.layout.generic_pie_chart, this);
		
		_layoutPie = (RelativeLayout)mainView.findViewById(R.id.consumption_layout_pie);
		
		pieFake = (PieChart) mainView.findViewById(R.id.telletor_pie_chartfake);
		
		// One invisible zero-valued series and a 1 % donut give the placeholder its shape with no
		// visible slice.
		pieFake.addSeries(new Segment("", 0), new SegmentFormatter( Color.WHITE, Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT));
		pieFake.getBorderPaint().setColor(Color.TRANSPARENT);
		pieFake.getBackgroundPaint().setColor(Color.TRANSPARENT);
		Paint transparentBackground = new Paint();
		transparentBackground.setColor(Color.TRANSPARENT);
		pieFake.getPieWidget().setBackgroundPaint(transparentBackground);
		
		pieFake.redraw();
		pieFake.getRenderer(PieRenderer.class).setDonutSize(1, DonutMode.PERCENT);
		
		buttonsLayout 	= (LinearLayout) mainView.findViewById(R.id.consumption_pie_buttons_layout);
		nextButton 		= (Button) mainView.findViewById(R.id.consumption_button_next);
		prevButton 		= (Button) mainView.findViewById(R.id.consumption_button_previous);
		totalButton		= (Button) mainView.findViewById(R.id.consumption_button_total);
		dateLabel		= (TextView) mainView.findViewById(R.id.consumption_label_date);
		progressBar		= (ProgressBar) mainView.findViewById(R.id.pie_progress_bar);
		
		nextButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				pressNext();
			}
		});
		
		prevButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				pressPrevious();
			}
		});
		
		totalButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				openTotalInformationFragment();
			}
		});
		
		initChart();
		
		// Every new layout starts on the current period, before the first button update.
		fragment.setBarIndex(0);
		updateButtonHidden();	
	}
	
	private void initChart() {
		segmentList = new ArrayList<Segment>();
		segmentFormatters = new ArrayList<SegmentFormatter>();
		segmentColorList = new ArrayList<Pair<Integer,Integer>>();
		buttonsList = new ArrayList<RoundedConsumptionButton>();
		totalValue = 0;
	}
	
	@Override
	public void modifyDate(ChartTypeLabelEnum type_p) {
		// Choosing the period already shown does nothing. Otherwise the bar index keeps its value,
		// the buttons follow the new period's limits, and data is reloaded.
		if(date!=null && date.equals(type_p)) {
			return;
		}
		date = type_p;
		fragment.setBarIndex(fragment.getBarIndex());
		updateButtonHidden();	
		
		retrieveData();
	}
	
	@Override
	public void modifyEnergy(RtDataTypeEnum type_p) {
		// Same pattern as modifyDate: an unchanged energy is ignored and any other energy triggers
		// a reload.
		if(energy!=null && energy.equals(type_p)) {
			return;
		}
		energy = type_p;
		fragment.setBarIndex(fragment.getBarIndex());
		updateButtonHidden();		
		
		retrieveData();
	}
	
	@Override
	public void onDataUpdated() {
		if(!isData) {
			retrieveData();
		} 
	}
	 
	/**
	 * Builds the request date by stepping back from today by the bar index, in years for TOTAL and
	 * in months for YEAR; other period types use today. For example, bar 2 in YEAR on 15 May asks
	 * for 15 March. A missing device key, energy or period cancels silently.
	 */
	private void retrieveData() {
		
		final String deviceKey = RtData.getInstance().getDeviceKey();
		
		if((deviceKey == null) || (energy == null) || (date == null)) {
			return;
		}
		
		ChartTypeEnum chartType = date.getChartType ();
		
		Calendar myCalendar = Calendar.getInstance();
		
		if(date == ChartTypeLabelEnum.TOTAL) {
			myCalendar.add(Calendar.YEAR, fragment.getBarIndex() * -1);
		} else if (date == ChartTypeLabelEnum.YEAR) {
			// Calendar.add carries across years, so bar 6 in March gives September of the previous
			// year.
			myCalendar.add(Calendar.MONTH, fragment.getBarIndex() * -1);
		}
		
		final LdDateDescriptor myDateDescriptor = new LdDateDescriptor ();
		
		myDateDescriptor.setYear (myCalendar.get(Calendar.YEAR));
		myDateDescriptor.setMonth (MonthEnum.getMonth(myCalendar.get(Calendar.MONTH)));
		myDateDescriptor.setDayInMonth (myCalendar.get(Calendar.DAY_OF_MONTH));
		
		// A null result only clears isData. Nothing is queued, so the chart keeps whatever it last
		// showed.
		final PieChartValueDescriptor values = RtDataLoader.getInstance().getPieChartValue (deviceKey, chartType, date, energy, myDateDescriptor);
		
		if(values != null) {
			Log.v("TYDOM2000-DistributionViewLayout", 
				  "onDataUpdated date : " + myDateDescriptor
				  + ", barIndex=" + fragment.getBarIndex()
				  + ", chartType=" + chartType
				  + ", energy=" + energy.toString());
			
		    addDataToPool(values, true, energy, date);
		} else {
			isData = false;
		}
	}
	
	/**
	 * Uses identity, not equals: the same descriptor object queued twice is dropped, but two equal
	 * distinct objects are both queued.
	 */
	private void addDataToPool(PieChartValueDescriptor values_p, Boolean isData_p, RtDataTypeEnum energy_p, ChartTypeLabelEnum date_p) {
		for(PoolElement poolElem : _dataPool) {
			if(poolElem._values == values_p) {
				return;
			}
		}
		_dataPool.add(new PoolElement(values_p, isData_p, date_p, energy_p));
		startPool();
	}
	
	/**
	 * The drain is posted rather than run inline, so it runs on the handler's thread after the
	 * current call returns.
	 */
	private void startPool() {
		if(_isInPool) {
			return;
		}
		_handler.post(new Runnable() {
			@Override
			public void run() {
				runPool();
			}
		});
	}
	
	/**
	 * Applies entries oldest first and recurses until the queue is empty, so the recursion depth
	 * equals the queue length. Each entry restores the flag, energy and period it was loaded with
	 * before updateData rebuilds the chart. _isInPool clears only after the last entry.
	 */
	private void runPool()
	{
		_isInPool = true;

		if(_dataPool.size() > 0) {
			
			if(_dataPool.get(0)._isData != null) {
				isData = _dataPool.get(0)._isData;
			}
			if(_dataPool.get(0)._energy != null) {
				energy = _dataPool.get(0)._energy;
			}
			if(_dataPool.get(0)._date != null) {
				date = _dataPool.get(0)._date;
			}	
			
			updateData(_dataPool.get(0)._values);
			_dataPool.remove(0);
			runPool();			
		} else {
			_isInPool = false;
		}
	}
	
	/**
	 * Rebuilds the segments from values_p for the current energy. Each category above zero becomes
	 * one segment in display units, raw / 1000; for example, heating 2500 gives 2.5. Zero or
	 * negative categories get no slice. The total is then recomputed and updateView is called.
	 */
	public void updateData(PieChartValueDescriptor values_p) { 		
		Log.v("TYDOM2000-DistributionViewLayout", "updateData1 values : " + values_p);
		
		if(values_p!=null) {
			isData = true;
			updateButtonHidden();
		}
		
		// The spinner shows while no values have arrived and is cleared once they have.
		displayProgressBar(!(isData && (values_p != null)));

		removeAllSegment();
		
		// The categories depend on the energy: ELEC adds up to five, GAS three with unit "m3",
		// WATER hot and cold, and UNDEF three. Any other energy adds no segments.
		if(energy.equals(RtDataTypeEnum.ELEC)) {
			unity = energy.getUnit();
			if(values_p != null) {
						
						if (values_p.getHeating () > 0) {
							addSegment(CategoryValueTypeEnum.HEATING, (float) values_p.getHeating () / 1000f);
						}
						
						if (values_p.getCooling () > 0) {
							addSegment(CategoryValueTypeEnum.COOLING, (float) values_p.getCooling () / 1000f);								
						} 
						
						if (values_p.getDomestic_hot_water () > 0) {
							addSegment(CategoryValueTypeEnum.BOILER, (float) values_p.getDomestic_hot_water() / 1000f);
						}
						
						if (values_p.getPlug () > 0) {
							addSegment(CategoryValueTypeEnum.PLUG, (float) values_p.getPlug() / 1000f);
						} 
						
						if (values_p.getUndetermined () > 0) {
							addSegment(CategoryValueTypeEnum.UNDETERMINED, (float) values_p.getUndetermined() / 1000f);
						} 

						
			}
		}
		else if(energy.equals(RtDataTypeEnum.GAS)) {
					unity = "m3";

					if (values_p.getHeating () > 0) {
						addSegment(CategoryValueTypeEnum.HEATING, (float) values_p.getHeating () / 1000f);
					}
						
					if (values_p.getDomestic_hot_water () > 0) {
						addSegment(CategoryValueTypeEnum.BOILER, (float) values_p.getDomestic_hot_water() / 1000f);
					} 
						
					if (values_p.getUndetermined () > 0) {
						addSegment(CategoryValueTypeEnum.UNDETERMINED, (float) values_p.getUndetermined() / 1000f);
					} 
		}
		else if(energy.equals(RtDataTypeEnum.WATER)) {
					unity = energy.getUnit();
						
					if (values_p.getHot() > 0 ){
						addSegment(CategoryValueTypeEnum.HOTWATER, (float) values_p.getHot() /1000f);
					}
						
					if (values_p.getCold() > 0 ){
						addSegment(CategoryValueTypeEnum.COLDWATER, (float) values_p.getCold() /1000f);
					}
		}
		else if(energy.equals(RtDataTypeEnum.UNDEF)) {
					unity = energy.getUnit();
					
					if (values_p.getHeating () > 0) {
						addSegment(CategoryValueTypeEnum.HEATING, (float) values_p.getHeating () / 1000f);
					}
					
					if (values_p.getCooling () > 0) {
						addSegment(CategoryValueTypeEnum.COOLING, (float) values_p.getCooling () / 1000f);								
					}
						
					if (values_p.getDomestic_hot_water () > 0) {
						addSegment(CategoryValueTypeEnum.BOILER, (float) values_p.getDomestic_hot_water() / 1000f);
					}
		}
	
		
		// Sums the added segments; for example, 2.5 + 1.0 = 3.5, the figure used by the total
		// button and the segment dialog.
		totalValue = 0;
		for(Segment segment : segmentList) {
			totalValue += segment.getValue().floatValue();
		}
		
		updateView();
	}
	
	public String getMonth(int month) {
		// Maps a 0–11 month index to its full month name in the default locale.
		return new DateFormatSymbols().getMonths()[month];
	}
	
	/**
	 * Maps the category to its gradient pair; an unlisted category gets -1 for both colours. The
	 * slice label is made fully transparent because the legend buttons carry the names. The
	 * gradient is applied only once the view has a width, since its centre and radius come from
	 * the view size; before that the slice uses the flat start colour. The three lists are
	 * appended in the same order so they stay parallel.
	 */
	public void addSegment(CategoryValueTypeEnum category_p, Number value) {
		
		final Segment segment = new Segment(category_p == null ? "" : (category_p.toString()) , value);

		int startColor = (category_p == null ? Color.TRANSPARENT : Color.WHITE);
		int endColor = -1;
		
		if(category_p.equals(CategoryValueTypeEnum.HEATING)) {
			startColor 	= DistributionViewLayout.METER_HEATING_START_COLOR;
			endColor 	= DistributionViewLayout.METER_HEATING_END_COLOR;
		} else if(category_p.equals(CategoryValueTypeEnum.COOLING)) {
			startColor 	= DistributionViewLayout.METER_COOLING_START_COLOR;
			endColor 	= DistributionViewLayout.METER_COOLING_END_COLOR;
			
		} else if(category_p.equals(CategoryValueTypeEnum.BOILER)) {
			startColor 	= DistributionViewLayout.METER_HOT_WATER_SYSTEM_START_COLOR;
			endColor 	= DistributionViewLayout.METER_HOT_WATER_SYSTEM_END_COLOR;
		} else if(category_p.equals(CategoryValueTypeEnum.HOTWATER)) {
			startColor 	= DistributionViewLayout.METER_HOT_WATER_START_COLOR;
			endColor 	= DistributionViewLayout.METER_HOT_WATER_END_COLOR;
		} else if(category_p.equals(CategoryValueTypeEnum.COLDWATER)) {
			startColor 	= DistributionViewLayout.METER_COLD_WATER_START_COLOR;
			endColor 	= DistributionViewLayout.METER_COLD_WATER_END_COLOR;
		} else if(category_p.equals(CategoryValueTypeEnum.PLUG)) {
			startColor 	= DistributionViewLayout.METER_PLUG_START_COLOR;
			endColor 	= DistributionViewLayout.METER_PLUG_END_COLOR;
		} else if(category_p.equals(CategoryValueTypeEnum.UNDETERMINED)) {
			startColor 	= DistributionViewLayout.METER_OTHER_START_COLOR;
			endColor 	= DistributionViewLayout.METER_OTHER_END_COLOR;
		} else {
			startColor 	= -1;
			endColor 	= -1;
		}

		SegmentFormatter formatter = new SegmentFormatter( startColor, Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT);
		formatter.getLabelPaint().setAlpha(0);
		
		if(!category_p.equals("") && getWidth() > 0) {
			formatter.getFillPaint().setShader(new RadialGradient(getWidth()/2, getHeight()/2, getWidth()/2, startColor, endColor, Shader.TileMode.MIRROR));
		}
		
		segmentList.add(segment);
		segmentFormatters.add(formatter);
		segmentColorList.add(new Pair<Integer, Integer>(startColor, endColor));
	}
	
	private void startCloseAnimation() {
		
		// Normalises the start scale: anything other than fully open closes from 0. The scale is
		// then recorded as 0.
		_fScale = (_fScale == 1.0f ? 1.0f : 0.0f);
		startGenericAnimation(_fScale, 0.0f, 500, _animationCloseListener);
		_fScale = 0.0f;
	}
	
	private void startOpenAnimation() {
		// From hidden (0) the pie grows from 0; from any other recorded scale it starts at 1. The
		// scale is then recorded as 1.
		_fScale = (_fScale == 0.0f ? 0.0f : 1.0f);
		startGenericAnimation(_fScale, 1.0f, 500, _animationOpenListener);	
		_fScale = 1.0f;
	}
	
	/**
	 * Scale and alpha share the same start and end values, so 0→1 grows and fades in about the
	 * centre. Each legend button gets its own set with fillAfter, so it keeps its final state.
	 * Only the pie's set carries the listener, so only the pie's finish triggers the callbacks;
	 * with no pie, no callback fires.
	 */
	private void startGenericAnimation(float startingScale_p, float endScale_p, long durationMillis_p, AnimationListener animationListner_p) {
		final ScaleAnimation scaleAnimation = new ScaleAnimation(startingScale_p, endScale_p, startingScale_p, endScale_p, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(durationMillis_p);
		scaleAnimation.setInterpolator( new AccelerateDecelerateInterpolator());
		
		final AlphaAnimation alpha = new AlphaAnimation(startingScale_p, endScale_p);
		alpha.setInterpolator( new AccelerateDecelerateInterpolator());
		alpha.setDuration(durationMillis_p);

		final AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alpha);
		
		for(int a = 0; a < buttonsLayout.getChildCount(); a++) {
			final ScaleAnimation scaleAnimationButton = new ScaleAnimation(startingScale_p, endScale_p, startingScale_p, endScale_p, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimationButton.setDuration(durationMillis_p);
			scaleAnimationButton.setInterpolator( new AccelerateDecelerateInterpolator());
			
			final AlphaAnimation alphaButton = new AlphaAnimation(startingScale_p, endScale_p);
			alphaButton.setInterpolator( new AccelerateDecelerateInterpolator());
			alphaButton.setDuration(durationMillis_p);
			
			final AnimationSet animationSetButton = new AnimationSet(true);
			animationSetButton.addAnimation(scaleAnimationButton);
			animationSetButton.addAnimation(alphaButton);
			animationSetButton.setFillAfter(true);
			
			buttonsLayout.getChildAt(a).startAnimation(animationSetButton);
		}

		if(pie != null) {
			pie.redraw();
		}
		
		animationSet.setAnimationListener(animationListner_p);
		if(pie != null) {
			pie.startAnimation(animationSet);
		}
	}

	/**
	 * Clears the data lists, including buttonsList; the button views themselves stay in
	 * buttonsLayout until resetChart.
	 */
	public void removeAllSegment() {
		segmentFormatters.clear();
		segmentList.clear();
		segmentColorList.clear();
		buttonsList.clear();
	}
	
	public float getTotalValue() {
		return totalValue;
	}
	
	public String getUnity() {
		return unity;
	}
	
	public void setUnity(String unity_p) {
		unity = unity_p;
	}
	
	public List<Segment> getSegments() {
		return segmentList;
	}
	
	private void displayProgressBar(boolean b) {
		sendMessageToHandler(b ? MESSAGE_DISPLAY_PROGRESS_BAR : MESSAGE_DISMISS_PROGRESS_BAR);
		sendMessageToHandler(MESSAGE_DISMISS_PROGRESS_BAR);
	}
	
	/**
	 * Packs the segments into arrays for the dialog. Values go back to raw integers (×1000,
	 * truncated) and colours are interleaved, so segment i's start and end colours sit at 2i and
	 * 2i+1; two segments give a colours array of length 4.
	 */
	private void openTotalInformationFragment() {
		
		final Bundle myArgs = new Bundle();
		
		final int[] values = new int[segmentList.size()];
		final String[] titles = new String[segmentList.size()];
		final int[] colors = new int[segmentList.size() * 2];
		int position = 0;
		
		for(Segment seg : segmentList) {
			
			values[position] = (int) (seg.getValue().floatValue() * 1000f);
			titles[position] = seg.getTitle();
			
			colors[position * 2] = segmentColorList.get(position).first;
			colors[(position * 2) + 1] = segmentColorList.get(position).second;
			position ++;
		}
		
		myArgs.putIntArray("colors", colors);
		myArgs.putIntArray("values", values);
		myArgs.putStringArray("titles", titles);
		myArgs.putString("unity", unity);
		myArgs.putString("energy", energy.toString());
		
		final TotalInformationPieDialogFragment fragment_p = new TotalInformationPieDialogFragment();
		fragment_p.setArguments(myArgs);

		fragment_p.show(fragment.getFragmentManager(), "TotalInformationPieDialogFragment");
	}
	
	/**
	 * Sends one segment's title and value with the overall total, both converted back to raw
	 * integers (×1000, truncated), together with the unit and energy name.
	 */
	private void openSegmentInformationFragment(int segmentIndex_p) {
		
		final Bundle myArgs = new Bundle();
		
		final SegmentInformationPieDialogFragment segmentInformationPieDialogFragment = new SegmentInformationPieDialogFragment();
		segmentInformationPieDialogFragment.setArguments(myArgs);
		
		myArgs.putString("unity", unity);
		myArgs.putString("energy", energy.toString());
		myArgs.putString("title", segmentList.get(segmentIndex_p).getTitle());
		myArgs.putInt("value", (int) (segmentList.get(segmentIndex_p).getValue().floatValue() * 1000f));
		myArgs.putInt("total", (int) (totalValue * 1000f));
		
		segmentInformationPieDialogFragment.show(fragment.getFragmentManager(), "SegmentInformationPieDialogFragment");	
	}
	
	@Override
	protected void startDeleteGraphics() {
		startCloseAnimation();
	}

	@Override
	public void reset() {
		// Resetting the scale to 0 makes the next open animation grow from nothing.
		_fScale = 0.0f;
		resetChart();		
	}
	
	/**
	 * Detaches and drops the pie and removes every legend button view, so the next addChart starts
	 * from an empty area.
	 */
	protected void resetChart() {
		if(pie != null) {
			pie.clear();
			pie.clearAnimation();
			_layoutPie.removeView(pie);
			pie = null;
		}
		buttonsLayout.removeAllViews();
	}
	
	protected void addChart() {
		
		// A new chart is created for every update and inserted at child position 1 of _layoutPie.
		pie = new PieChart(getContext(), "");
		_layoutPie.addView(pie, 1);
		pie.getBorderPaint().setColor(Color.TRANSPARENT);
		pie.getBackgroundPaint().setColor(Color.TRANSPARENT);
		final Paint transparentBackground = new Paint();
		transparentBackground.setColor(Color.TRANSPARENT);
		pie.getPieWidget().setBackgroundPaint(transparentBackground);


		// The cast holds because addView placed the pie in a RelativeLayout, which gives it
		// RelativeLayout parameters.
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)pie.getLayoutParams();
		
		params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;


		pie.setLayoutParams(params);
		
		updateChart();
	}

	/**
	 * For each segment, adds one legend button and one series. The click handler looks up the
	 * button's index when clicked; the range check drops a click if the lists have since been
	 * cleared. Donut size 0 draws a full pie, and -90 degrees starts the first slice at the top.
	 */
	protected void updateChart() {
		for(int i = 0; i < segmentList.size(); i++) {
			final RoundedConsumptionButton roundedConsumptionButton = new RoundedConsumptionButton(getContext(), segmentList.get(i).getTitle());
			buttonsList.add(roundedConsumptionButton);
			buttonsLayout.addView(roundedConsumptionButton);
			final RoundedConsumptionButton addedButton = buttonsList.get(buttonsList.size() - 1);
			addedButton.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View button) {
					final RoundedConsumptionButton curButton = ((RoundedConsumptionButton) button);
					final int segmentIndex = buttonsList.indexOf(curButton);
					if (segmentIndex < 0 || segmentIndex >= segmentList.size()) {
						return;
					}
					openSegmentInformationFragment(segmentIndex);
				}
			});
			
			pie.addSeries(segmentList.get(i), segmentFormatters.get(i));
			pie.redraw();
			pie.getRenderer(PieRenderer.class).setDonutSize( 0 , DonutMode.PERCENT);
			pie.getRenderer(PieRenderer.class).setStartDeg(-90);
		}
	}

	@Override
	protected boolean hasGraphics() {
		// Graphics count as present exactly while a pie exists.
		return pie!= null;
	}
	
	@Override
	protected void startUpdateView() {
		// The pie is rebuilt and animated only when there are segments. With none, the old pie is
		// left as it is and only the label and total text change. Setting _animationInProcess
		// after the start blocks paging.
		if(segmentList.size() > 0) {
			//Animation Open
			resetChart();
			addChart();
			startOpenAnimation();
			
			_animationInProcess = true;
			Log.v("TYDOM2000-DistributionViewLayout", "startUpdateView : _animationInProcess = " + _animationInProcess);
		}
		
		final ConsumptionValueManager consumptionValueManager = new ConsumptionValueManager(unity, energy);
		
		if(date != null && date.equals(ChartTypeLabelEnum.YEAR)) {
			// YEAR label: the current month minus the bar index, wrapped into 0..11. For example,
			// MONTH 1 with bar 3 gives -2, which wraps to 10, the eleventh month's name.
			int indexMonth = (_calendar.get(Calendar.MONTH) - fragment.getBarIndex()) % 12;
			indexMonth = indexMonth < 0 ? indexMonth + 12 : indexMonth;
			dateLabel.setText(getMonth(indexMonth));
		} else if(date != null && date.equals(ChartTypeLabelEnum.TOTAL)) {
			// TOTAL label: the current year minus the bar index, so bar 2 shows the year two
			// before this one.
			dateLabel.setText("" + (_calendar.get(Calendar.YEAR) - fragment.getBarIndex()));
		}
		
		// The total button shows the summed display value, formatted for the current unit and
		// energy.
		totalButton.setText(consumptionValueManager.getCounterText(totalValue));
		
		displayProgressBar(!isData);
	}
	
	/**
	 * Static, holding the view only by weak reference, so queued messages do not keep the view
	 * alive. If the view has been collected, its messages are dropped.
	 */
	static class DistributionHandler extends Handler {
		private final WeakReference<DistributionViewLayout> distributionLayout; 
		
		DistributionHandler(DistributionViewLayout layout) { 
			distributionLayout = new WeakReference<DistributionViewLayout>(layout); 
		}
		
		@Override 
		public void handleMessage(Message msg) { 
			final DistributionViewLayout layout = distributionLayout.get();
			
			if (layout != null)  {
				// Each key toggles one view between VISIBLE and INVISIBLE; unrecognised strings
				// are ignored.
				if(msg.obj.equals(MESSAGE_DISPLAY_PROGRESS_BAR)) {
					layout.progressBar.setVisibility(View.VISIBLE);
				} else if(msg.obj.equals(MESSAGE_DISMISS_PROGRESS_BAR)) {
					layout.progressBar.setVisibility(View.INVISIBLE);
				} else if(msg.obj.equals(MESSAGE_DISPLAY_NEXT_BUTTON)) {
					layout.nextButton.setVisibility(View.VISIBLE);
				} else if(msg.obj.equals(MESSAGE_DISPLAY_PREVIOUS_BUTTON)) {
					layout.prevButton.setVisibility(View.VISIBLE);
				} else if(msg.obj.equals(MESSAGE_DISMISS_NEXT_BUTTON)) {
					layout.nextButton.setVisibility(View.INVISIBLE);
				} else if(msg.obj.equals(MESSAGE_DISMISS_PREVIOUS_BUTTON)) {
					layout.prevButton.setVisibility(View.INVISIBLE);
				}
			} 
		} 
	}
}
