/*
 * Shows a historic chart and a distribution chart for one energy type and one date range, with
 * choosers for both. Setup is deferred: onViewCreated queues MESSAGE_DISPLAY_MAIN_VIEW on
 * MyHandler, and displayMainView then builds the two charts, places them in the pager or in
 * chartsLayout, and calls loadRTData. loadRTData asks RtDataLoader for totals, histograms and, for
 * YEAR or TOTAL, pie values, and refreshes at once when any are cached. Between onResume and
 * onPause the fragment observes RtData and refreshes on DATA_CHANGED, on the main thread. An
 * energy or date change fades the charts out, applies the change when the fade ends, and fades
 * them back in.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telletor.itydom.tabs.generic.GenericFragment;
import com.telletor.itydom.tabs.home.consumption.charts.DistributionViewLayout;
import com.telletor.itydom.tabs.home.consumption.charts.GenericChart;
import com.telletor.itydom.tabs.home.consumption.charts.HistoricViewLayout;
import com.belritix.designstudiolib.R;

import core.LocaleManager;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.consumption.rt.ChartTypeEnum;
import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.RtDataTypeEnum;
import model.core.MonthEnum;

/**
 * The energy dashboard fragment
 */
public class ConsumptionDashboardFragment extends GenericFragment implements Observer {

	/**
	 * Message payloads read by MyHandler. They are public, so other classes can send them through
	 * sendMessageToHandler.
	 */
	public static final String MESSAGE_DISPLAY_PROGRESS_BAR = "display";
	public static final String MESSAGE_DISMISS_PROGRESS_BAR = "dismiss";
	
	private static final String MESSAGE_DISPLAY_CAPA_ALERT = "displayCapabilityAlertView";
    private static final String MESSAGE_DISPLAY_NOENERGY_ALERT = "displayNoEnergyAlertView";
    private static final String MESSAGE_DISPLAY_MAIN_VIEW = "displayMainView";


	public static final String RT_FRAGMENT_TAG = "visio_fragment";
	
	private RtDataTypeEnum energy = null; //the type of energy displayed in the charts

	private InstantaneousFragment instantaneousFragment;
    private CounterFragment counterFragment;

	private EnergyChoiceView energyChoiceView;
	/**
	 * Selected date range. It is null until setInitialDate or modifyDate sets it, and loadRTData
	 * loads nothing while it is null.
	 */
	private ChartTypeLabelEnum date;
	private DateChoiceView dateChoiceView;
	
	private ConsumptionPagerAdapter adapter;
	private LinearLayout layoutCharts; // layout of charts (used when there is no pager)
	private LockableLoopViewPager pager; // scrolling view for the charts
	
	private CounterInstantaneousButtonViewController buttonViewController; // controller with the 2 buttons (settings button is not handled)
	private Button settingsButton;  // the settings button
	/**
	 * setBarIndex and setDistributionIndex cast on this order: index 0 is a HistoricViewLayout and
	 * index 1 is a DistributionViewLayout. The array is null until displayMainView runs.
	 */
	GenericChart[] _lstCharts; // An array for historic & distribution chart referencing
	/**
	 * Selected bar in the historic chart. It is -1 from onCreateView until a bar is set, and
	 * loadRTData treats -1 as 0.
	 */
	private int _distributionIndex;
	private List<RtDataTypeEnum> tabEnergy;  //all the available energy metrics
	/**
	 * These listeners run when a fade-out ends. They apply the pending energy or date change and
	 * then start the fade-in.
	 */
	private Animation.AnimationListener _modifyEnergyAnimation;
	private Animation.AnimationListener _modifyDateAnimation;

	/**
	 * The Handler is bound to the looper of the thread that constructs the fragment, and it holds
	 * the fragment only weakly.
	 */
	private MyHandler handler = new MyHandler(this);
	private AlertDialog capabilityAlertDialog; 
	/**
	 * While this is true, displayMainView returns without building anything.
	 */
	private boolean isWaitingCapability;
	
    /**
     * Key listener for the root view. It returns false for every key, including Back, so the event
     * is never consumed and normal handling goes on.
     */
    private View.OnKeyListener getOnBackPressedListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                            int action = event.getAction();
                    }
                    return false;
            }
		};
	}

	@Override
	public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState) {
		
		// Selection state is reset each time the view is rebuilt. The date comes in later through
		// setInitialDate or modifyDate, and -1 means no bar is selected.
		date = null;
		_distributionIndex=-1;	
		
		// The listeners must exist before any modifyEnergy or modifyDate call starts a fade-out
		// with them.
		createAnimationListener();
				
		//build the view
		View view = p_inflater.inflate(R.layout.consumption_dashboard_layout, p_container, false);

		energyChoiceView = (EnergyChoiceView)view.findViewById(R.id.consumption_energy_choice_layout);
		
		LinearLayout buttonsViewLayout = (LinearLayout)view.findViewById(R.id.consumption_buttons_view_layout);

		Button counterButton = (Button)view.findViewById(R.id.counterButton);
		counterButton.setOnClickListener(getOnCounterClickListener());

		Button instantaneousButton = (Button)view.findViewById(R.id.instantaneousButton);
		instantaneousButton.setOnClickListener(getOnInstantaneousClickListener());
		buttonViewController = new CounterInstantaneousButtonViewController(this, null, buttonsViewLayout, 
												counterButton, instantaneousButton);
		dateChoiceView = (DateChoiceView)view.findViewById(R.id.consumption_date_choice_layout);
		dateChoiceView.initValues(this);
		pager = (LockableLoopViewPager)view.findViewById(R.id.pager);		
		// Layouts without a pager id give null here. The charts then go into chartsLayout, and
		// later methods branch on pager for this.
		if(pager != null)
		{
			// Swiping stays off until updatePager finds both charts available for the current
			// date.
			pager.setIsScrollable(false);	
			pager.setSaveStateInstance(false);
		}		
		layoutCharts  = (LinearLayout)view.findViewById(R.id.chartsLayout);
		return view;
	}

	private void createAnimationListener() {
		
		this._modifyDateAnimation = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation p_animation) {
				p_animation.setAnimationListener(null);
		    		// While the charts are faded out, the distribution chart is reset, the change
		    		// is applied, and a fade-in to 0.99 is started.
		    		if( _lstCharts != null )
		    		{
		    			_lstCharts[1].reset();
		    		}
				applyModifyDate();
				startAnimationTransition(null, 0, 0.99f);
			}

			@Override
			public void onAnimationRepeat(Animation p_animation) {
			}

			@Override
			public void onAnimationStart(Animation p_animation) {			
			}
	    };	
	    
		this._modifyEnergyAnimation = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation p_animation) {
				p_animation.setAnimationListener(null);
		    		if( _lstCharts != null )
		    		{
		    			_lstCharts[1].reset();
		    		}
		    		applyModifyEnergy();
				startAnimationTransition(null, 0, 0.99f);
			}

			@Override
			public void onAnimationRepeat(Animation p_animation) {
			}

			@Override
			public void onAnimationStart(Animation p_animation) {
			}
	    };		    
	}
	
	@Override
	public void onViewCreated(View p_view, Bundle p_savedInstanceState) {
		super.onViewCreated(p_view, p_savedInstanceState);		

		View.OnKeyListener keyListener = getOnBackPressedListener();

		// The root view must be focusable and focused to receive the key events passed to the
		// listener.
		p_view.setFocusableInTouchMode(true);
		p_view.setOnKeyListener(keyListener);
		p_view.requestFocus();
		
		// Main view setup runs later from the handler queue, after onViewCreated returns, rather
		// than inline.
		sendMessageToHandler(MESSAGE_DISPLAY_MAIN_VIEW);
	}
	
	@Override
	public void onPause()
	{		
		// Notifications stop while the fragment is paused. onResume registers again and refreshes
		// once, which picks up changes made in the meantime.
		RtData.getInstance().deleteObserver(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		RtData.getInstance().addObserver(this);
		updateRunImpl();		
	}
	
	private void displayMainView()
	{
		if( isWaitingCapability == true )
		{
			return;
		}
		
		// dialog comes from GenericFragment. Its dismissal is queued on the handler rather than
		// done here.
		if(dialog != null)
		{
			sendMessageToHandler(MESSAGE_DISMISS_PROGRESS_BAR);
		}
		
		//determine which energy to show in charts at start
		setTabEnergy();
		// An energy chosen earlier is kept. Otherwise the first available type is used, and energy
		// stays null when RtData lists none.
		if(energy == null)
		{
			if(tabEnergy.size() > 0)
				energy = tabEnergy.get(0);			
		}
		
		buttonViewController.modifyEnergy(energy);
		energyChoiceView.setVisibility(View.VISIBLE);
		
		energyChoiceView.setData(this, RtData.getInstance().getDataTypeList());

		buttonViewController.setVisility(View.VISIBLE);
		
		dateChoiceView.setVisibility(View.VISIBLE);
		dateChoiceView.setData();
		
		_lstCharts = new GenericChart[2];
		
		_lstCharts[0] = new HistoricViewLayout(getActivity(), this, this.getEnergy(), this.getDate());
		_lstCharts[0].setVisibility(View.VISIBLE);
		
		_lstCharts[1] = new DistributionViewLayout(getActivity(), this, this.getEnergy(), this.getDate());
		_lstCharts[1].setVisibility(View.VISIBLE);
		
		// With a pager the charts become its pages. Both are added as pager views and also handed
		// to ConsumptionPagerAdapter.
		if(pager != null)
		{		
			pager.addView(_lstCharts[0]);
			pager.addView(_lstCharts[1]);	
		    
		    adapter =  new ConsumptionPagerAdapter(_lstCharts);
		    pager.setAdapter(adapter);
		    pager.setVisibility(View.VISIBLE);
		}
		else
		{
			RelativeLayout layoutBar = (RelativeLayout)layoutCharts.findViewById(R.id.chartsLayout_bar);
			LinearLayout.LayoutParams paramsBar = (LinearLayout.LayoutParams)layoutBar.getLayoutParams();
			layoutBar.addView(_lstCharts[0]);			
			RelativeLayout layoutPie = (RelativeLayout)layoutCharts.findViewById(R.id.chartsLayout_pie);
			LinearLayout.LayoutParams paramsPie = (LinearLayout.LayoutParams)layoutPie.getLayoutParams();
			layoutPie.addView(_lstCharts[1]);			
			// In landscape the charts sit side by side with weights 3:7, so the bar chart gets 30%
			// of the width. In portrait they are stacked with weights 4:6.
			if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				layoutCharts.setOrientation(LinearLayout.HORIZONTAL);
				paramsBar.weight = 3f;
				paramsPie.weight = 7f;
			}
			else
			{
				layoutCharts.setOrientation(LinearLayout.VERTICAL);
				paramsBar.weight = 4f;
				paramsPie.weight = 6f;
			}
			layoutBar.setLayoutParams(paramsBar);
			layoutPie.setLayoutParams(paramsPie);			
			layoutCharts.setVisibility(View.VISIBLE);
		}
		// Fade-in from fully transparent, with no listener.
		startAnimationTransition(null, 0, 0.99f);
		
		modifyChartsEnergy();
		// loadRTData returns early while date is still null, so the first load can instead come
		// from setInitialDate.
		loadRTData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration p_newConfig) {
		super.onConfigurationChanged(p_newConfig);
		// There is nothing to re-weight when the inflated layout has no chartsLayout.
		if(layoutCharts == null)
			return;
		
		RelativeLayout layoutBar = (RelativeLayout)layoutCharts.findViewById(R.id.chartsLayout_bar);
		LinearLayout.LayoutParams paramsBar = (LinearLayout.LayoutParams)layoutBar.getLayoutParams();
		RelativeLayout layoutPie = (RelativeLayout)layoutCharts.findViewById(R.id.chartsLayout_pie);
		LinearLayout.LayoutParams paramsPie = (LinearLayout.LayoutParams)layoutPie.getLayoutParams();
		layoutBar.setLayoutParams(paramsBar);
		layoutPie.setLayoutParams(paramsPie);
		
		// These are the same weights displayMainView uses: 4:6 in portrait and 3:7 in landscape.
		// Other orientations leave the layout unchanged.
		switch (p_newConfig.orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
			layoutCharts.setOrientation(LinearLayout.VERTICAL);
			paramsBar.weight = 4f;
			paramsPie.weight = 6f;
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
			layoutCharts.setOrientation(LinearLayout.HORIZONTAL);
			paramsBar.weight = 3f;
			paramsPie.weight = 7f;
            break;
        default:
            break;
		}
	}	
	
	private void modifyChartsEnergy(){
		if( _lstCharts == null )
		{
			return; 
		}
		for( GenericChart chart : _lstCharts )
		{
			chart.modifyEnergy( this.energy );
		}
	}
	
	private void modifyChartsDate(){
		if( _lstCharts == null )
		{
			return; 
		}
		// Each chart gets the new date only when DateChoiceView reports that chart available.
		if(dateChoiceView.isHistoricAvailable())
		{
			_lstCharts[0].modifyDate( this.date );
		}
		if(dateChoiceView.isDistributionAvailable())
		{
			_lstCharts[1].modifyDate( this.date );
		}
	}

	private void onDataUpdatedCharts() {
		if( _lstCharts == null )
		{
			return; 
		}		
		for( GenericChart chart : _lstCharts )
		{			
			chart.onDataUpdated();
		}
	}
	

    private void displayCapabilityAlertView() 
    {
    }

    private void displayNoEnergyAlertView()
    {
    }
    
    private void displayAlertViewWithID(int titleID, int messageID) {
                
        Resources res = getActivity().getResources();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(res.getString(titleID));
        builder.setMessage(res.getString(messageID));


        // The dialog is built only once. Later calls show that same dialog again if it is hidden,
        // with its first title and message.
        if(capabilityAlertDialog == null)
            capabilityAlertDialog = builder.create();
        
        if(!capabilityAlertDialog.isShowing())
        	capabilityAlertDialog.show();
    }
    
	/**
	 * Update the pager adapter
	 */
	public void updatePager() {
		// Posted to the handler, so these changes run on its thread after the current message.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(pager == null)
				{
					// Without a pager, a chart that is unavailable for the date is set to GONE so
					// the other chart takes the space. With a pager, swiping is allowed only when
					// both charts are available.
					RelativeLayout layoutBar = (RelativeLayout)layoutCharts.findViewById(R.id.chartsLayout_bar);
					RelativeLayout layoutPie = (RelativeLayout)layoutCharts.findViewById(R.id.chartsLayout_pie);
					layoutBar.setVisibility(dateChoiceView.isHistoricAvailable() ? View.VISIBLE : View.GONE);
					layoutPie.setVisibility(dateChoiceView.isDistributionAvailable() ? View.VISIBLE : View.GONE);
				}
				else
				{
					if(dateChoiceView.isDistributionAvailable() && dateChoiceView.isHistoricAvailable())
						pager.setIsScrollable(true);
					else
						pager.setIsScrollable(false);
				}
			}
		});
	}
	
	public void sendMessageToHandler(String p_message) {
		// The string travels in msg.obj. MyHandler matches it with equals, so any equal string
		// selects the same action.
		Message msg = handler.obtainMessage();
		msg.obj = p_message;
		handler.sendMessage(msg);
	}
	
	/**
	 * Load RT data for all the datas for one energy metric
	 */
	private void loadRTData()
	{		
		// Set when any requested value is already cached, so onDataUpdated refreshes the views at
		// once.
		boolean changed = false;
		
		String cidpServer = RtData.getInstance().getDeviceKey();
		// Nothing is loaded without an activity, a device key, an energy and a date.
		if( getActivity() == null || cidpServer == null || energy == null || date == null)
		{
			return;
		}		
		
		final ChartTypeEnum chartTypeEnum = date.getChartType();
		final Calendar calendar = Calendar.getInstance();
		
		// YESTERDAY moves the descriptor one day back. Labels other than TOTAL and YEAR keep
		// today's date.
		if( date == ChartTypeLabelEnum.YESTERDAY )
		{
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		else if( date == ChartTypeLabelEnum.TOTAL )
		{
			// The selected bar counts back from the current period: years for TOTAL, months for
			// YEAR. For example, index 2 with YEAR moves the calendar two months back. The
			// starting value -1 is treated as the current period.
			int index = Math.max(getBarIndex(), 0) * -1;
			calendar.add(Calendar.YEAR, index); 
		}
		else if( date == ChartTypeLabelEnum.YEAR )
		{
			int index = Math.max(getBarIndex(), 0) * -1;
			calendar.add(Calendar.MONTH, index); 
		}
		// Calendar.MONTH is zero-based, so MonthEnum.getMonth receives 0 for January.
		final LdDateDescriptor ldDateDescriptor = new LdDateDescriptor();
		ldDateDescriptor.setYear(calendar.get(Calendar.YEAR));
		ldDateDescriptor.setMonth(MonthEnum.getMonth(calendar.get(Calendar.MONTH)));
		ldDateDescriptor.setDayInMonth(calendar.get(Calendar.DAY_OF_MONTH));
		
		if(RtDataLoader.getInstance().isTotalValueLoaded(cidpServer, energy, null) == true)
		{
			changed = true;
		}
		else
		{
			// Totals are keyed only by device and energy; no date descriptor is passed.
			RtDataLoader.getInstance().loadTotalValue(cidpServer, energy, null);
		}
		
		// load the histogramValue
		if(RtDataLoader.getInstance().isHistogramValueLoaded(cidpServer, chartTypeEnum, date, energy, null) == true)
		{
			changed = true;
		}
		else
		{
			RtDataLoader.getInstance().loadHistogramValue(cidpServer, chartTypeEnum, date, energy, null, ldDateDescriptor);
		}
		
		// load the PieChartValue
		if( (date == ChartTypeLabelEnum.YEAR) || (date == ChartTypeLabelEnum.TOTAL) )
		{
			if(RtDataLoader.getInstance().isPieChartValueLoaded(cidpServer, chartTypeEnum, date, energy, ldDateDescriptor) == true)
			{
				changed = true;
			}
			else
			{
				RtDataLoader.getInstance().loadPieChartValue(cidpServer, chartTypeEnum, date, energy, ldDateDescriptor);
			}			
		}
		if( changed == true )
		{
			onDataUpdated();
		}
	}
	
	private View.OnClickListener getOnInstantaneousClickListener(){
		return new View.OnClickListener() {			
			@Override
			public void onClick(View p_v) {
				
				// Neither panel opens before an energy is known.
				if( energy == null )
				{
					return;
				}
				
				instantaneousFragment = new InstantaneousFragment();
				instantaneousFragment.setFragmentId(ConsumptionDashboardFragment.this, 0);
				instantaneousFragment.show(getActivity().getSupportFragmentManager(), "fragment_help");
			}
		};		
	}
	
	private View.OnClickListener getOnSettingsClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View p_v) {
			}
		};		
	}	
	
	private View.OnClickListener getOnCounterClickListener(){
		return new View.OnClickListener() {

			@Override
			public void onClick(View p_v) {
				
				if( energy == null )
				{
					return;
				}
				
				counterFragment = new CounterFragment();
				
				//Setting the title of the panel
				Bundle args = new Bundle();
				// The panel title is the localized label of the current energy, passed under the
				// TitleBarText key.
				args.putString("TitleBarText", LocaleManager.getLocalizedString(energy.getLabelClsid()));
				counterFragment.setArguments(args);
				
				counterFragment.setValues(energy);
				counterFragment.setFragmentId(ConsumptionDashboardFragment.this, 1);
				counterFragment.show(getActivity().getSupportFragmentManager(), "fragment_help");
			}
		};		
	}

	/**
	 * This method is synchronized on the fragment, like applyModifyEnergy and applyModifyDate. It
	 * refreshes the charts, the date chooser and the buttons, and refreshes the counter panel only
	 * while that panel is resumed.
	 */
	public synchronized void onDataUpdated() {
		onDataUpdatedCharts();
		dateChoiceView.onDataUpdated();
		buttonViewController.onDataUpdated();
		if(counterFragment != null && counterFragment.isResumed())
			counterFragment.onDataUpdated();
	}	
	
	private void setTabEnergy(){
		// The list is rebuilt from RtData's current list on each call, and stays empty when RtData
		// has no list.
		if(tabEnergy == null)
		{
			tabEnergy = new ArrayList<RtDataTypeEnum>();
		}
		else if(!tabEnergy.isEmpty())
		{
			tabEnergy.clear();
		}
		if(RtData.getInstance().getDataTypeList() != null)
		{
			for(RtDataTypeEnum type : RtData.getInstance().getDataTypeList())
			{
				tabEnergy.add(type);
			}
		}
	}	

	/**
	 * Get the selected bar position.
	 * @return the selected bar position
	 */
	public int getBarIndex() {
		return _distributionIndex;
	}

	/**
	 * Set the selected bar position.
	 * @param p_index the selected bar position
	 */
	public void setBarIndex(int p_index) {
		// The historic chart gets the same index, so its highlighted bar matches the period
		// loadRTData counts back from.
		_distributionIndex = p_index;
		if(_lstCharts != null)
		{
			((HistoricViewLayout)_lstCharts[0]).setCurrentIndex(p_index);
		}
	}

	/**
	 * Unlike setBarIndex, this leaves _distributionIndex unchanged and only forwards the index to
	 * the chart at position 1.
	 */
	public void setDistributionIndex(int p_index) {

		if(_lstCharts != null)
		{
			((DistributionViewLayout)_lstCharts[1]).setCurrentIndex(p_index);
		}
	}
	
	/**
	 * Asks for all data relative to the selected energy type 
	 */
	private synchronized void applyModifyEnergy()
	{	
		// The view returns to the first page and bar index 0 before the new energy's data is
		// requested, since loadRTData derives its period from the bar index.
		if(pager != null)
			this.pager.setCurrentItem(0, false);
		
		this.setBarIndex(0);
		
		// The date chooser is updated for the new energy before modifyChartsDate reads its
		// availability flags.
		dateChoiceView.modifyEnergy();
		buttonViewController.modifyEnergy(this.energy);
		updatePager();		
		modifyChartsDate();
		modifyChartsEnergy();
		
		loadRTData();
	}

	/**
	 * Callback when the energy type have been asked
	 * @param p_metID whose energy have been asked to display
	 */
	public void modifyEnergy(RtDataTypeEnum p_metID) {
		// Choosing the current energy again does nothing. Otherwise energy changes now, and the
		// charts follow when the fade-out ends.
		if(energy != null && energy.equals(p_metID))
			return;
		else
		{
			energy = p_metID;
			startAnimationTransition(_modifyEnergyAnimation, 0.99f, 0);
		}
	}

	/**
	 * Get the current energy
	 * @return the current energy
	 */
	public RtDataTypeEnum getEnergy() {
		return energy;
	}

	/**
	 * Sets the initial date (to update the panel if the default choosen date 
	 * is not the first item in the date choice list)
	 * @param p_label the date
	 */
	public void setInitialDate(ChartTypeLabelEnum p_label){
		// Applied at once without the fade, unlike modifyDate.
		this.date = p_label;
		updatePager();
		loadRTData();
	}	
	
	/**
	 * Asks for all RT data with the current date
	 */
	private synchronized void applyModifyDate() {		

		if(pager != null)
			pager.setCurrentItem(0, false);
		
		// Resets the page and bar like applyModifyEnergy, but leaves the energy and the date
		// chooser as they are.
		setBarIndex(0);
		updatePager();
		modifyChartsDate();
		loadRTData();
	}	
	

	/**
	 * Fades the pager, or chartsLayout when there is no pager, from a1 to a2 over 400 ms.
	 * fillAfter holds the end alpha, so a fade to 0 keeps the charts hidden until the next call.
	 */
	private void startAnimationTransition(Animation.AnimationListener  p_listener, float a1, float a2) {
		AlphaAnimation animation = new  AlphaAnimation(a1, a2);
		animation.setFillAfter(true);
		animation.setDuration(400);
		animation.setAnimationListener(p_listener);
		if(pager != null)
		{
			pager.startAnimation(animation);
		}
		else
		{
			layoutCharts.startAnimation(animation);
		}
	}

	/**
	 * The callback when the date has been modified
	 * @param p_label the new date
	 */
	public void modifyDate(ChartTypeLabelEnum p_label){
		// Same guard as modifyEnergy. The new label is stored at once and applied by
		// _modifyDateAnimation.
		if(date != null && date.equals(p_label))
			return;
		else
		{
			date = p_label;
			startAnimationTransition(_modifyDateAnimation, 0.99f, 0);
		}
	}

	/**
	 * Gets the current date
	 * @return the current date
	 */
	public ChartTypeLabelEnum getDate() {
		return date;
	}	

	
	public DateChoiceView getDateChoiceView(){
		return dateChoiceView;
	}	
	
	
	

    public void onDialogDismiss(int p_dialogID)
    {

    }

    @Override
    public void onProgressBackPressed()
    {
        dialog.cancel();
        popView();
    }

    private void popView()
    {
    }

    @Override
    public void update(Observable p_observable, Object p_data)
    {
		// Notifications that arrive after the fragment is detached from its activity are ignored.
		if(this.getActivity() == null)
		{
			return;
		}
        if( (p_data != null) && p_data.equals(RtData.DATA_CHANGED) )
        {
            // provided callback may be call from another thread than the main one. We must first check
            if(Looper.getMainLooper().getThread() == Thread.currentThread())
            {
                updateRunImpl();
            }	
            else
            {
            	// Off the main thread, the refresh is posted to the root view. It is dropped when
            	// there is no view.
            	if(getView() != null)
            	{
                	getView().post(new Runnable()
	                {
	                    @Override
	                    public void run()
	                    {
	                        updateRunImpl();
	                    }
	                });  
            	}
            }
        }	
    }
    
    private void updateRunImpl(){
        onDataUpdated();
	}
    
    /**
     * The handler is static and holds the fragment through a weak reference, so queued messages do
     * not keep a destroyed fragment alive. Messages for a fragment that has been collected are
     * ignored.
     */
    static class MyHandler extends Handler
    {
        private final WeakReference<ConsumptionDashboardFragment> eDashboard;
        
        MyHandler(ConsumptionDashboardFragment p_eDashboard)
        {
            eDashboard = new WeakReference<ConsumptionDashboardFragment>(p_eDashboard);
        }

        @Override
        public void handleMessage(Message p_msg)
        {
        	ConsumptionDashboardFragment dashboardInstance = eDashboard.get();
            if (dashboardInstance != null)
            {
            	// p_msg.obj must be non-null, because equals is called on it. Payloads from
            	// sendMessageToHandler are strings matched against the MESSAGE_ constants.
            	if(p_msg.obj.equals(MESSAGE_DISPLAY_PROGRESS_BAR))
                {
            		dashboardInstance.displayProgressBar();
                }
                else if(p_msg.obj.equals(MESSAGE_DISMISS_PROGRESS_BAR))
                {
                	dashboardInstance.dismissProgressBar();
                }   
                else if(p_msg.obj.equals(MESSAGE_DISPLAY_CAPA_ALERT))
                {
                	dashboardInstance.displayCapabilityAlertView();
                }   
                else if(p_msg.obj.equals(MESSAGE_DISPLAY_NOENERGY_ALERT))
                {
                	dashboardInstance.displayNoEnergyAlertView();
                }               
                else if(p_msg.obj.equals(MESSAGE_DISPLAY_MAIN_VIEW))
                {
                	dashboardInstance.displayMainView();
                }               
                
            }
        }        
    }
    
}
