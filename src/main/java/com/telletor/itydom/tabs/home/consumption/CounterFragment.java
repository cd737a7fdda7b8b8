/*
 * Shows an energy meter's lifetime total and a user counter that can be reset, read from the
 * shared RtDataLoader for the current device key and energy type. Values are loaded in initValues,
 * or in updateData while no data is held yet. After each load, four handler messages refresh the
 * labels on the handler's thread. The reset dialog clears isData and asks the loader to reset, so
 * the next onDataUpdated reloads. A value of -1 marks a counter with nothing loaded.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telletor.itydom.tabs.home.consumption.data.ConsumptionValueManager;
import com.belritix.designstudiolib.R;

import core.LocaleManager;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import java.lang.ref.WeakReference;

import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.RtDataTypeEnum;
import model.consumption.rt.TotalValueDescriptor;

public class CounterFragment extends GenericConsumptionFragment {

	/**
	 * Handler built in the field initializer, so it posts to the looper of the thread that
	 * constructs the fragment.
	 */
	private MyHandler handler = new MyHandler(this);
	/**
	 * Message codes carried in Message.arg1 to pick which label MyHandler refreshes.
	 */
	private static final int SET_COUNTER_TEXT = 0;
	private static final int SET_DATE_TEXT = 1;
	private static final int SET_DATE_LABEL = 2;
	private static final int SET_GENERAL_COUNTER_TEXT = 3;

	// View
	private TextView counterTextView;
	private TextView dateTextLabel;
	private TextView generalCounterLabel;
	private TextView dateLabel;

	// Instance variables
	private boolean initialize;
	/**
	 * Date of the last user reset, or null when nothing is loaded; only shown while
	 * userCounterValue is above -1.
	 */
	private LdDateDescriptor userCounterDate;
	private LdDateDescriptor generalCounterDate;
	private float userCounterValue;
	private float generalCounterValue;
	
	/**
	 * Energy type stored by setValues; onCreateView loads it, and the reset dialog sends it to the
	 * loader.
	 */
	private RtDataTypeEnum _energy;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.consumption_counter_layout, container, false);
		// Requires arguments holding "TitleBarText" before the view is created.
		String title_bar_text = (String) this.getArguments().get("TitleBarText");

		// Init Views
		counterTextView = (TextView) view.findViewById(R.id.counter_title_label);
		counterTextView.setText(this.getActivity().getResources().getString(R.string.total) + " : " + title_bar_text);

		dateTextLabel = (TextView) view.findViewById(R.id.counter_date_text_label);
		dateTextLabel.setText(this.getActivity().getResources().getString(R.string.sinceThe) + " : -");

		generalCounterLabel = (TextView) view.findViewById(R.id.counter_general_counter_label);

		dateLabel = (TextView) view.findViewById(R.id.counter_date_label);

		initButton = (Button) view.findViewById(R.id.counter_button_initialize);
		initButton.setOnClickListener(getOnInitClickListener());

		// Both flags are cleared here and initValues sets initialize back to true, so setValues
		// must come before view creation for a value to load.
		initialize = false;
		isData = false;

		initValues(_energy);

		prepareForTablets();

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before initValues has run there is nothing to refresh.
		if (initialize) {
			onDataUpdated();
		}
	}

	public void setValues(RtDataTypeEnum energy) {
		this._energy = energy;
	}
	
	@Override
	public void initValues(RtDataTypeEnum energyType) {
		// Runs the superclass setup before this class resets its own counter state.
		super.initValues(energyType);

		initialize = true;

		// Start from the "no value" sentinels, so a failed lookup leaves -1 and null, and the
		// labels later show "-".
		generalCounterValue = -1;
		userCounterValue = -1;
		userCounterDate = null;
		generalCounterDate = null;
		String deviceKey = RtData.getInstance().getDeviceKey();
		if (deviceKey != null && energyType != null) {

			TotalValueDescriptor totalValueDescriptor = RtDataLoader.getInstance().getTotalValue(deviceKey, energyType, null);
			if (totalValueDescriptor != null) {
				double userCounterValueDouble = 0;
				double generalCounterValueDouble = 0;
				// Missing values on the descriptor count as zero rather than leaving the -1
				// sentinel.
				if (totalValueDescriptor.getValue() != null)
					generalCounterValueDouble = totalValueDescriptor.getValue();
				if (totalValueDescriptor.getValue_reset() != null)
					userCounterValueDouble = totalValueDescriptor.getValue_reset();
				userCounterDate = totalValueDescriptor.getDate_reset();
				generalCounterDate = totalValueDescriptor.getDate_reset();
				isData = true;
				unity = energyType.getUnit();

				// Electricity, gas and undefined totals are divided by 1000, so a raw 12345
				// becomes 12.345; every other type keeps its raw value.
				if (energyType.equals(RtDataTypeEnum.ELEC)) {
					generalCounterValue = ((float) generalCounterValueDouble / 1000);
					userCounterValue = ((float) userCounterValueDouble / 1000);
				} else if (energyType.equals(RtDataTypeEnum.GAS)) {
					generalCounterValue = ((float) generalCounterValueDouble / 1000);
					userCounterValue = ((float) userCounterValueDouble / 1000);
				} else if (energyType.equals(RtDataTypeEnum.UNDEF)) {
					generalCounterValue = ((float) generalCounterValueDouble / 1000);
					userCounterValue = ((float) userCounterValueDouble / 1000);
				} else {
					generalCounterValue = (float) generalCounterValueDouble;
					userCounterValue = (float) userCounterValueDouble;
				}

				// Only queues label updates when a descriptor was found; otherwise the labels keep
				// their earlier text.
				startUpdateView();
			}
		}

		// Follows with the generic refresh, which reloads only if isData is still false.
		onDataUpdated();
	}

	public void startUpdateView() {
		// Queued in this order: total value, title, reset value, reset date.
		sendMessageToHandler(SET_GENERAL_COUNTER_TEXT);
		sendMessageToHandler(SET_COUNTER_TEXT);
		sendMessageToHandler(SET_DATE_LABEL);
		sendMessageToHandler(SET_DATE_TEXT);
	}

	@Override
	public void onDataUpdated() {

		updateData();

	}
	
	public void updateData()
	{
		// Temperature has no counter, so it never loads; it uses the superclass field energy, not
		// _energy.
		if (initialize && !energy.equals(RtDataTypeEnum.TEMP)) 
		{
			Log.v("TYDOM2000-CounterFragment", "Counterview : onDataUpdated: 1");
			// Skips the reload while a loaded value is still valid; the reset dialog clears isData
			// to force one.
			if (!isData) 
			{
				Log.v("TYDOM2000-CounterFragment", "Counterview : onDataUpdated: 2");
				generalCounterValue = -1;
				userCounterValue = -1;
				userCounterDate = null;
				generalCounterDate = null;
				String deviceKey = RtData.getInstance().getDeviceKey();
				if (deviceKey != null && energy != null) 
				{
					TotalValueDescriptor totalValueDescriptor = RtDataLoader.getInstance().getTotalValue(deviceKey, energy, null);
					if (totalValueDescriptor != null) 
					{
						double userCounterValueDouble = 0;
						double generalCounterValueDouble = 0;
						if (totalValueDescriptor.getValue() != null)
							generalCounterValueDouble = totalValueDescriptor.getValue();
						if (totalValueDescriptor.getValue_reset() != null)
							userCounterValueDouble = totalValueDescriptor.getValue_reset();
						userCounterDate = totalValueDescriptor.getDate_reset();
						generalCounterDate = totalValueDescriptor.getDate_reset();
						isData = true;
						unity = energy.getUnit();

						if (energy.equals(RtDataTypeEnum.ELEC)) 
						{
							generalCounterValue = ((float) generalCounterValueDouble / 1000);
							userCounterValue = ((float) userCounterValueDouble / 1000);
						}
						else if (energy.equals(RtDataTypeEnum.GAS)) 
						{
							generalCounterValue = ((float) generalCounterValueDouble / 1000);
							userCounterValue = ((float) userCounterValueDouble / 1000);
						}
						else if (energy.equals(RtDataTypeEnum.UNDEF))
						{
							generalCounterValue = ((float) generalCounterValueDouble / 1000);
							userCounterValue = ((float) userCounterValueDouble / 1000);
						}
						else 
						{
							generalCounterValue = (float) generalCounterValueDouble;
							userCounterValue = (float) userCounterValueDouble;
						}

						startUpdateView();
					}
				}
			}
		}
	}

	public String getPrivateCounterTitle() 
	{
		String date = "-";
		// Shows "-" unless a reset value and its date are both loaded.
		if (userCounterValue > -1 && userCounterDate != null)
			date = userCounterDate.toString();
		return LocaleManager.getLocalizedString("{CLSID-LBL-RT-SINCE-THE}") + " : " + date;
	}

	public void setDateText() 
	{
		dateTextLabel.setText(getPrivateCounterTitle());
	}

	public void setCounterText()
	{
		String energyLabelText = LocaleManager.getLocalizedString(energy.getLabelClsid());
		energyLabelText = LocaleManager.getLocalizedString("{CLSID-LBL-TOTAL}") + " : " + energyLabelText;
		counterTextView.setText(energyLabelText);
	}

	public void setGeneralCounterText() 
	{
		// ConsumptionValueManager formats the value with the current unit and energy type.
		ConsumptionValueManager manager = new ConsumptionValueManager(unity, energy);
		generalCounterLabel.setText(manager.getCounterText(generalCounterValue));
	}

	public void setDateLabel() 
	{
		ConsumptionValueManager manager = new ConsumptionValueManager(unity, energy);
		// Same rule as the title: the reset value shows only when it and its date are both
		// present.
		if (userCounterValue > -1 && userCounterDate != null)
			dateLabel.setText(manager.getCounterText(userCounterValue));
		else
			dateLabel.setText("-");
	}

	@Override
	public void commandFailure() {
	}

	@Override
	public View.OnClickListener getOnInitClickListener() 
	{
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-CONFIGURATEUR-INITIALISATION}"));
				builder.setMessage(LocaleManager.getLocalizedString("{CLSID-LBL-RT-RESET-COUNTER}"));

				builder.setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-YES}"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
						// Resets only when a total was loaded; clearing isData first makes the
						// next update read the new values.
						if (generalCounterValue > -1) 
						{
							isData = false;
							RtDataLoader.getInstance().resetTotalValue(RtData.getInstance().getDeviceKey(), _energy, null);
						}
					}
				});
				
				builder.setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-NO}"), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		};
	}

	private void sendMessageToHandler(int arg1) 
	{
		// Only arg1 is set; MyHandler uses it to choose which setter to call.
		Message msg = handler.obtainMessage();
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	/**
	 * Holds the fragment weakly so queued messages do not keep it alive after it is gone.
	 */
	static class MyHandler extends Handler 
	{
		private final WeakReference<CounterFragment> counterFragment;
		MyHandler(CounterFragment service) {
			counterFragment = new WeakReference<CounterFragment>(service);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			CounterFragment counterFragmentClass = counterFragment.get();
			// Drops the message if the fragment was collected, is not added or is detached, so
			// setters never touch views it no longer shows.
			if (counterFragmentClass != null && (counterFragmentClass.isAdded() && !counterFragmentClass.isDetached()))
			{
				if (msg.arg1 == SET_COUNTER_TEXT) 
				{
					counterFragmentClass.setCounterText();
				}
				else if (msg.arg1 == SET_DATE_LABEL) 
				{
					counterFragmentClass.setDateLabel();
				}
				else if (msg.arg1 == SET_DATE_TEXT) 
				{
					counterFragmentClass.setDateText();
				} 
				else if (msg.arg1 == SET_GENERAL_COUNTER_TEXT) 
				{
					counterFragmentClass.setGeneralCounterText();
				}

			}
		}
	}
}
