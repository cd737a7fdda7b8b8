/*
 * Shows a real-time consumption panel for one device in the detail view. The constructor inflates
 * the panel, sets its title, points the shared RtData singleton at the device key and starts
 * loading data and chart type through RtDataLoader. It then tries to add a
 * ConsumptionDashboardFragment; if loading is not finished it returns and waits. Because the
 * control observes RtData, a later DATA_CHANGED notification retries the fragment on the main
 * thread, and the fragmentShowed flag keeps it to one fragment per instance. destroyView
 * unregisters the observer, and both the system back key and the back button close the panel with
 * an animation.
 */
package com.belritix.designstudiolib.business.consumption;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telletor.itydom.tabs.home.consumption.ConsumptionDashboardFragment;
import com.belritix.core.IOnBackPressedManager;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;

import core.LocaleManager;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import holders.ActionPermHolder;

import java.util.Observable;

public class SmallMeterRTControl extends SmallWidgetControl {
	private Button bBack;
	private TextView tvMainTitle;
	/**
	 * Set once the dashboard fragment has been added and never reset, so later retries do nothing.
	 */
	private boolean fragmentShowed;

	public SmallMeterRTControl( Project activity, ScrollViewWithOnScroll scrollView, SmallWidgetDisp widget, boolean enableTimer ) {
		super(activity, scrollView, widget, enableTimer, false);

		customView = LayoutInflater.from(super.activity).inflate(R.layout.fragment_rt, null, false);

		bBack = (Button)customView.findViewById(R.id.bBack);
		tvMainTitle = (TextView)customView.findViewById(R.id.tvMainTitle);
		tvMainTitle.setText(widget.getDevice().getLabel());
		// The key is stored on the shared singleton before the load starts, so observers reading
		// RtData see this device.
		RtData.getInstance().setDeviceKey(widget.getDevice().getDevice_key());
		RtDataLoader.getInstance().loadDataNChartType(widget.getDevice().getDevice_key());

		// This may return without adding anything when the data is not loaded yet; the retry comes
		// through update.
		showFragment();

		// Registering here is what lets a later DATA_CHANGED notification call showFragment again.
		RtData.getInstance().addObserver(this);
	}

	/**
	 * Synchronized so that the flag test and the flag set happen as one step if callers run on
	 * different threads.
	 */
	public synchronized void showFragment() {
		if (this.fragmentShowed || !RtDataLoader.getInstance().isDataNChartTypeLoaded())
			return;

		this.fragmentShowed = true;
		ConsumptionDashboardFragment fragment = new ConsumptionDashboardFragment();
		// commit() only schedules the transaction, so the fragment is attached to
		// R.id.frameContainer on a later pass of the main loop.
		activity.getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.frameContainer,fragment,"visio_fragment")
				.commit();
	}

	@Override
	protected void stateManagement() {
		// DO NOTHING
	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return null;
	}

	@Override
	protected void createSubView() {
		if(this.customView != null)
			this.customView.setTag("action");
	}

	@Override
	public void destroyView() {
		// Unregistering first stops update from reaching this control while the base class tears
		// the view down.
		RtData.getInstance().deleteObserver(this);
		super.destroyView();
	}

	@Override
	protected void refreshUI() {
		// DO NOTHING
	}

	@Override
	protected void refreshUIControls() {
		// When customView is already null the key is left unconsumed so back handling goes on
		// elsewhere; otherwise the panel closes and the key is consumed.
		this.activity.setOnBackPressedListener(new IOnBackPressedManager.OnBackPressedListener() {
			@Override
			public IOnBackPressedManager.OnBackPressedReturnType onBackPressedListener() {
				if (customView == null)
					return IOnBackPressedManager.OnBackPressedReturnType.UNCONSUMED_AND_FLUSH;

				checkFullscreen();
				setAnimationClose();
				return IOnBackPressedManager.OnBackPressedReturnType.CONSUMED_AND_FLUSH;
			}
		});
		this.bBack.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MENU-BACK}"));
		this.bBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (customView == null)
					return;

				checkFullscreen();
				setAnimationClose();
			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {
		if(activity == null)
			return;

		// Only DATA_CHANGED is handled here; a null payload or any other value is passed to the
		// base class.
		if (data == null || !data.equals(RtData.DATA_CHANGED)) {
			super.update(observable, data);
		} else {
			// le update se fait obligatoirement dans le thread de l'activité (celui du main loop)
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				updateRunImpl();
			} else if (customView != null) {
				customView.post(new Runnable() {
					@Override
					public void run() {
						updateRunImpl();
					}
				});
			}
		}
	}

	private void updateRunImpl() {
		showFragment();
	}

	private void checkFullscreen() {
		if (activity == null)
			return;
	}
}
