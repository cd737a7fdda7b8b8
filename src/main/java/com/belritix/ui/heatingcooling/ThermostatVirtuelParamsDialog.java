/*
 * Shows a thermostat's regulation switch and four setpoints (confort, reduced, eco, freezout) and
 * sends changes to the device as actions. onCreateView resolves the device from the arguments,
 * lets setDevice fill the permission and state holders, and then builds the screen from them: rows
 * without a change permission are hidden, and the others get press-and-hold plus and minus
 * buttons. Each press changes the value in stateHolder in 0.5 steps every 200 ms while the button
 * is held. The value is kept inside a range and ordered against the neighbouring setpoints. On
 * release a per-mode Timer sends the value after one second; a new press or release within that
 * second cancels the pending send, so only the last value is sent.
 */
package com.belritix.ui.heatingcooling;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.helpers.DimensionHelper;

import data.device.DeviceData;

import helpers.StringHelper;

import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Works both as a shown dialog and as a fragment embedded in an activity; every getDialog() null
 * check below picks between those two cases.
 */
public class ThermostatVirtuelParamsDialog extends DialogFragment {
	private Button bRegulationOn;
	private Button bRegulationOff;
	/**
	 * Indexes 1 to 4 stand for confort, reduced, eco and freezout in that order, the same order
	 * used by the separators, containers, handlers, timers and touched flags.
	 */
	private TextView tvConsigne1, tvConsigne2, tvConsigne3, tvConsigne4;
	/**
	 * Each minus and plus pair steps the setpoint shown in the tvConsigne with the same index.
	 */
	private ImageButton ibMinus1, ibMinus2, ibMinus3, ibMinus4, ibPlus1, ibPlus2, ibPlus3, ibPlus4;
	
	/**
	 * Key of the device every action is addressed to. It is set in onCreateView from the DEVICE or
	 * DEVICE_KEY argument; executeAction sends nothing while it is null.
	 */
	private String device_key;
	
	/**
	 * Permission flags and min/max ranges for the device. The listeners read it again when each
	 * event arrives, not only when the view is built.
	 */
	protected ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
	/**
	 * Current regulation flag, setpoints and units. The press-and-hold code changes the setpoint
	 * fields in place, and the delayed send reads the value from here.
	 */
	protected HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();

	/**
	 * Optional callback, run from onDismiss after the fragment's own dismiss handling.
	 */
	private OnDismissListener listener;
	/**
	 * Descriptor the holders were filled from; cleared again on dismiss.
	 */
	private IDeviceDescriptor mDevice;

	private TextView tvTitle;
	private ImageView ivBack;
	private TextView tvParamRegulTitle;
	private TextView tvParamSetpointTitle;
	private View vSeparator1;
	private View vSeparator2;
	private View vSeparator3;
	private View vSeparator4;
    /**
     * Rows holding each mode's value and buttons. They are shown or set to GONE together with the
     * matching separator, depending on the change permission.
     */
    private View vContainerMode1;
    private View vContainerMode2;
    private View vContainerMode3;
    private View vContainerMode4;

	/**
	 * Lets the caller react when the dialog closes, for example to refresh its own view of the
	 * device.
	 */
	public interface OnDismissListener {
		void onDismiss();
	};

	public void setOnDismissListener(OnDismissListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Stores only the key. The descriptor is looked up in DeviceData when the view is created, and
	 * this argument wins over DEVICE if both are present.
	 */
	public static ThermostatVirtuelParamsDialog newInstance(String key) {
		ThermostatVirtuelParamsDialog paramsDialogFragment = new ThermostatVirtuelParamsDialog();
		Bundle args = new Bundle();
		args.putString("DEVICE_KEY", key);
		paramsDialogFragment.setArguments(args);
		return paramsDialogFragment;
	}
	
	/**
	 * Stores the descriptor itself in the arguments as a Serializable. Its key becomes device_key
	 * unless a DEVICE_KEY argument is also set.
	 */
	public static ThermostatVirtuelParamsDialog newInstance(IDeviceDescriptor aDevice) {
		ThermostatVirtuelParamsDialog paramsDialogFragment = new ThermostatVirtuelParamsDialog();
		Bundle args = new Bundle();
		args.putSerializable("DEVICE", aDevice);
		paramsDialogFragment.setArguments(args);
		return paramsDialogFragment;	
	}

	@Override
	@TargetApi(11)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title style and the dialog theme are only applied from API 11 upward; older
		// versions keep the default style.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int style = DialogFragment.STYLE_NO_TITLE;
			setStyle(style, R.style.Belritix_Dialog);
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature has to be requested before content is added to the window, which is why
		// it is done right after the dialog is built and before onCreateView fills it.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow();
		}

		return dialog;
	}

	/**
	 * Create the view for this {@link DialogFragment}.
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog() is null when the fragment is added as a normal embedded fragment rather than
		// shown as a dialog.
		if (getDialog() != null) {
			// Hide the default dialog title (seem not to do what it is suppose to do , manual )
			getDialog().setTitle(""); //$NON-NLS-1$
			getDialog().setCanceledOnTouchOutside(true);
		}

		View view = inflater.inflate(R.layout.thermostat_virtuel_params_dialog_fragment, container, false);

		if (getDialog() == null) {
			// Without a dialog window there is no dialog background, so the root view is given the
			// dialog background colour itself.
			view.setBackgroundResource(R.color.belritix_dialog_background);
		}

		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow();
		}
		
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ivBack = (ImageView) view.findViewById(R.id.ivBack);
		tvParamRegulTitle = (TextView) view.findViewById(R.id.tvParamRegulTitle);
		tvParamSetpointTitle = (TextView) view.findViewById(R.id.tvParamSetpointTitle);
		
		bRegulationOn = (Button) view.findViewById(R.id.bRegulationOn);
		bRegulationOff = (Button) view.findViewById(R.id.bRegulationOff);
		tvConsigne1 = (TextView) view.findViewById(R.id.tvConsigne1);
		ibMinus1 = (ImageButton) view.findViewById(R.id.ibMinus1);
		ibPlus1 = (ImageButton) view.findViewById(R.id.ibPlus1);
		tvConsigne2 = (TextView) view.findViewById(R.id.tvConsigne2);
		ibMinus2 = (ImageButton) view.findViewById(R.id.ibMinus2);
		ibPlus2 = (ImageButton) view.findViewById(R.id.ibPlus2);
		tvConsigne3 = (TextView) view.findViewById(R.id.tvConsigne3);
		ibMinus3 = (ImageButton) view.findViewById(R.id.ibMinus3);
		ibPlus3 = (ImageButton) view.findViewById(R.id.ibPlus3);
		tvConsigne4 = (TextView) view.findViewById(R.id.tvConsigne4);
		ibMinus4 = (ImageButton) view.findViewById(R.id.ibMinus4);
		ibPlus4 = (ImageButton) view.findViewById(R.id.ibPlus4);
		
		vSeparator1 = view.findViewById(R.id.vSeparator1);
		vSeparator2 = view.findViewById(R.id.vSeparator2);
		vSeparator3 = view.findViewById(R.id.vSeparator3);
		vSeparator4 = view.findViewById(R.id.vSeparator4);
        vContainerMode1 = view.findViewById(R.id.vContainerMode1);
        vContainerMode2 = view.findViewById(R.id.vContainerMode2);
        vContainerMode3 = view.findViewById(R.id.vContainerMode3);
        vContainerMode4 = view.findViewById(R.id.vContainerMode4);

		tvTitle.setText("Param\u00e9trage");
		tvParamRegulTitle.setText("R\u00e9gulation");
		tvParamSetpointTitle.setText("Consignes");

		//Définition de la taille des vues (RelativeLayout + ascenseurs + etc...) qui devront s'ajuster au device pris en exemple	
	    DisplayMetrics dm = inflater.getContext().getResources().getDisplayMetrics();

		// The smaller screen side in dp decides the layout. For example, 1080 by 1920 pixels at
		// density 3 gives 360 by 640 dp, so meilleur is 360.
		float screenWidth  = dm.widthPixels;
	    float screenHeight = dm.heightPixels;
	    float density  = dm.density;
	    float screenWidthDp = screenWidth / density; 
	    float screenHeightDp = screenHeight / density;
	    float meilleur = Math.min(screenWidthDp, screenHeightDp);
	    
		RelativeLayout.LayoutParams params = null;
		ViewGroup vgContentContainer = (ViewGroup) view.findViewById(R.id.vgContentContainer);
		    	    
		// Below 600 dp the content container fills the parent under the header, with an 8 dp top
		// margin. Larger screens keep the layout parameters from the XML.
		if(meilleur < 600)
	    {
	    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	    	int spacing8dp = DimensionHelper.convertOneDpToPixel(8.0F, inflater.getContext());
	    	params.setMargins(0, spacing8dp, 0, 0);
	    	params.addRule(RelativeLayout.BELOW, R.id.vgHeaderContainer);
	    	vgContentContainer.setLayoutParams(params);
	    }
	    
		// Closes the dialog when one exists. When embedded, it asks the activity to go back
		// instead.
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDialog() != null) {
					// Close the dialog
					getDialog().dismiss();
				}
				else if(getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
		});		
		
		IDeviceDescriptor device = null;
		// Set the device to see.
		if (getArguments().containsKey("DEVICE")) {
			device = (IDeviceDescriptor) getArguments().getSerializable("DEVICE");
			if (device != null) {
				device_key = device.getDevice_key();
			}
		}
		
		// DEVICE_KEY has the priority
		if (getArguments().containsKey("DEVICE_KEY")) {
			// The key is resolved against the in-memory device list in DeviceData; an unknown key
			// gives a null device.
			device_key = getArguments().getString("DEVICE_KEY");
			device = DeviceData.getInstance().getDevices().get(device_key);
		}
		
		// This must run before the state and permission holders are read below. When no device
		// is found, the holders are left as created.
		setDevice(device);
		
	    
		// isRegulationOn is three-state. When it is null, neither button is selected, because both
		// checks need a non-null value.
		bRegulationOn.setSelected((stateHolder.isRegulationOn != null && stateHolder.isRegulationOn == true));
		bRegulationOff.setSelected((stateHolder.isRegulationOn != null && stateHolder.isRegulationOn == false));
			    
		// Permission flags also decide whether each regulation button can be pressed at all.
		bRegulationOn.setEnabled(actionPermHolder.actionThermostatRegulationSWOnEnabled);
		bRegulationOff.setEnabled(actionPermHolder.actionThermostatRegulationSWOffEnabled);

		
		// One listener serves both regulation buttons and tells them apart by view id. It checks
		// the permission again before sending.
		View.OnClickListener switchModeHVACButton_OnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Donc ensuite, on appelle le service 
				if (v.getId() == R.id.bRegulationOn) {
						if(ThermostatVirtuelParamsDialog.this.actionPermHolder.actionThermostatRegulationSWOnEnabled) {
							// Selection is updated before the action is sent, so the buttons show
							// the requested state without waiting for a reply.
							ThermostatVirtuelParamsDialog.this.bRegulationOn.setSelected(true);
							ThermostatVirtuelParamsDialog.this.bRegulationOff.setSelected(false);		
							// A regulation switch carries no argument XML and uses mode 0.
							executeAction(DevicePropertyEnum.THERMOSTAT_REGULATION_SW.toString(), DeviceActionEnum.ON.toString(), null, device_key, 0);
						}
				}
				else if (v.getId() == R.id.bRegulationOff) {
						if(ThermostatVirtuelParamsDialog.this.actionPermHolder.actionThermostatRegulationSWOffEnabled) {
							ThermostatVirtuelParamsDialog.this.bRegulationOn.setSelected(false);
							ThermostatVirtuelParamsDialog.this.bRegulationOff.setSelected(true);	
							executeAction(DevicePropertyEnum.THERMOSTAT_REGULATION_SW.toString(), DeviceActionEnum.OFF.toString(), null, device_key, 0);
						}
				}
			}
		};
		bRegulationOn.setOnClickListener(switchModeHVACButton_OnClickListener);
		bRegulationOff.setOnClickListener(switchModeHVACButton_OnClickListener);
		
		// A known setpoint is shown rounded, followed by its unit when one is set; an unknown
		// setpoint is shown as "--".
		if(stateHolder.setpointModeConfort != null)
			tvConsigne1.setText(StringHelper.round(stateHolder.setpointModeConfort) + (stateHolder.setpointModeConfortUnit != null ? stateHolder.setpointModeConfortUnit : ""));
		else
			tvConsigne1.setText("--");
		
		if(stateHolder.setpointModeReduced != null)
			tvConsigne2.setText(StringHelper.round(stateHolder.setpointModeReduced) + (stateHolder.setpointModeReducedUnit != null ? stateHolder.setpointModeReducedUnit : ""));
		else
			tvConsigne2.setText("--");
		
		if(stateHolder.setpointModeEco != null)
			tvConsigne3.setText(StringHelper.round(stateHolder.setpointModeEco) + (stateHolder.setpointModeEcoUnit != null ? stateHolder.setpointModeEcoUnit : ""));
		else
			tvConsigne3.setText("--");
		
		if(stateHolder.setpointModeFreezout != null)
			tvConsigne4.setText(StringHelper.round(stateHolder.setpointModeFreezout) + (stateHolder.setpointModeFreezoutUnit != null ? stateHolder.setpointModeFreezoutUnit : ""));
		else
			tvConsigne4.setText("--");
		
		// The device's own range is used only when both ends are numbers; a NaN on either end
		// leaves the fallback.
		if (!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
			temp_min = actionPermHolder.min;
			temp_max = actionPermHolder.max;
		}
		else {
			// Fallback by unit: "°F" gives 41 to 83 and any other unit gives 5 to 28. With no
			// unit, the field defaults of 5 and 28 stay.
			if(stateHolder.confortTemperatureUnit != null) {
				if(stateHolder.confortTemperatureUnit.equals("\u00b0F")) {
					temp_min = 41;
					temp_max = 83;
				}
				else {
					temp_min = 5;
					temp_max = 28;
				}
			}
		}
		
		// The per-mode ranges stay NaN unless the device gives both ends. At each press, NaN means
		// falling back to temp_min and temp_max.
		if (!Float.isNaN(actionPermHolder.min_comfort) && !Float.isNaN(actionPermHolder.max_comfort)) {
			min_comfort = actionPermHolder.min_comfort;
			max_comfort = actionPermHolder.max_comfort;
		}
		
		if (!Float.isNaN(actionPermHolder.min_reduced) && !Float.isNaN(actionPermHolder.max_reduced)) {
			min_reduced = actionPermHolder.min_reduced;
			max_reduced = actionPermHolder.max_reduced;
		}
		
		if (!Float.isNaN(actionPermHolder.min_eco) && !Float.isNaN(actionPermHolder.max_eco)) {
			min_eco = actionPermHolder.min_eco;
			max_eco = actionPermHolder.max_eco;
		}
		
		if (!Float.isNaN(actionPermHolder.min_freezout) && !Float.isNaN(actionPermHolder.max_freezout)) {
			min_freezout = actionPermHolder.min_freezout;
			max_freezout = actionPermHolder.max_freezout;
		}
		
		
		
		// Confort row: shown and given press-and-hold handling only with the change permission.
		if(actionPermHolder.actionThermostatChangeSetpointConfortEnabled) {
			vSeparator1.setVisibility(View.VISIBLE);
			vContainerMode1.setVisibility(View.VISIBLE);
			
			// Removes any click listener, so the touch listener below is the only thing that
			// reacts to presses.
			ibPlus1.setOnClickListener(null);
			// ACTION_DOWN does one step right away and starts the 200 ms repeat. ACTION_UP or
			// ACTION_CANCEL stops the repeat and schedules the send.
			ibPlus1.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(actionPermHolder.actionThermostatChangeSetpointConfortEnabled) {
						switch (event.getAction()) {
			                case MotionEvent.ACTION_DOWN:
			                	// Confort is the top setpoint, so only its own maximum limits it
			                	// and no other setpoint caps it.
			                	float ftemp_max = temp_max; 
			        			if(!Float.isNaN(max_comfort))
			        				ftemp_max = max_comfort;
		
			                	
			        			// Example: with confort 27.8 and a maximum of 28, one press gives
			        			// min(28, 28.3) = 28. The next press fails the < check and does
			        			// nothing.
			        			if(stateHolder.setpointModeConfort != null && stateHolder.setpointModeConfort < ftemp_max) {
			        				stateHolder.setpointModeConfort = Math.min(ftemp_max, stateHolder.setpointModeConfort + 0.5F);
			        				tvConsigne1.setText(StringHelper.round(stateHolder.setpointModeConfort) + (stateHolder.setpointModeConfortUnit != null ? stateHolder.setpointModeConfortUnit : ""));		        			
			        				touched1 = true;
			        				// The first repeat step comes 200 ms after the press, and each
			        				// step posts the next one.
			        				incrementationHandler1.postDelayed(updateIncrement1, 200);
			        			}
			                	break;
			                case MotionEvent.ACTION_UP:
			                case MotionEvent.ACTION_CANCEL:
			                	// On release the current value is handed to the delayed send.
			                	onStopTrackingTouch1(stateHolder, actionPermHolder);
			                	break;
							default:
								break;
			            }
					}
					// Returning false leaves the event to the button's own touch handling as well.
					return false;
		        }
			});
	
			
			ibMinus1.setOnClickListener(null);
			ibMinus1.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(actionPermHolder.actionThermostatChangeSetpointConfortEnabled) {
						switch (event.getAction()) {
			                case MotionEvent.ACTION_DOWN:
			                	// Confort must stay at least 0.5 above the nearest lower setpoint
			                	// that is editable and known: reduced first, then eco, then
			                	// freezout. Example: with reduced 19, confort 21 steps down to
			                	// 20.5, 20 and 19.5, then stops.
			                	float ftemp_min = temp_min;  
			        			if(!Float.isNaN(min_comfort))
			        				ftemp_min = min_comfort;
			                	
			        			//Gestion du min en fonction de la consigne réduit E (le mode économique étant plus bas que le mode confort)
			        			if(actionPermHolder.actionThermostatChangeSetpointReducedEnabled && stateHolder.setpointModeReduced != null) {
			        				ftemp_min = Math.max(stateHolder.setpointModeReduced + 0.5F, ftemp_min);
			        			}
			        			else if(actionPermHolder.actionThermostatChangeSetpointEcoEnabled && stateHolder.setpointModeEco != null) {
			        				ftemp_min = Math.max(stateHolder.setpointModeEco + 0.5F, ftemp_min);
			        			}
			        			else if(actionPermHolder.actionThermostatChangeSetpointFreezoutEnabled && stateHolder.setpointModeFreezout != null) {
			        				ftemp_min = Math.max(stateHolder.setpointModeFreezout + 0.5F, ftemp_min);
			        			}
			        			
			        			
			        			if(stateHolder.setpointModeConfort != null && stateHolder.setpointModeConfort > ftemp_min) {
			        				stateHolder.setpointModeConfort = Math.max(ftemp_min, stateHolder.setpointModeConfort - 0.5F);
			        				tvConsigne1.setText(StringHelper.round(stateHolder.setpointModeConfort) + (stateHolder.setpointModeConfortUnit != null ? stateHolder.setpointModeConfortUnit : ""));		        			
			        				touched1 = true;
			        				incrementationHandler1.postDelayed(updateDecrement1, 200);
			        			}
			                	break;
			                case MotionEvent.ACTION_UP:
			                case MotionEvent.ACTION_CANCEL:
			                	onStopTrackingTouch1(stateHolder, actionPermHolder);
			                	break;
							default:
								break;
			            }
					}
					return false;
		        }
			});
		}
		else {
			// Without the permission the row and its separator take no space.
			vSeparator1.setVisibility(View.GONE);
			vContainerMode1.setVisibility(View.GONE);
		}
		
		
		// Reduced row: it sits between confort above and eco or freezout below.
		if(actionPermHolder.actionThermostatChangeSetpointReducedEnabled) {
			vSeparator2.setVisibility(View.VISIBLE);
			vContainerMode2.setVisibility(View.VISIBLE);
			
			ibPlus2.setOnClickListener(null);
			ibPlus2.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(actionPermHolder.actionThermostatChangeSetpointReducedEnabled) {
						switch (event.getAction()) {
			                case MotionEvent.ACTION_DOWN:
			                	float ftemp_max = temp_max;
			                	if(!Float.isNaN(max_reduced))
			    	        				ftemp_max = max_reduced;
			                	
			        			// Example: with confort 21 and no specific maximum for reduced,
			        			// the maximum becomes min(20.5, 28), so reduced cannot reach
			        			// confort.
			        			if(actionPermHolder.actionThermostatChangeSetpointConfortEnabled && stateHolder.setpointModeConfort != null) {
			        				ftemp_max = Math.min(stateHolder.setpointModeConfort - 0.5F, ftemp_max);
			        			}
			        			
			        			if(stateHolder.setpointModeReduced != null && stateHolder.setpointModeReduced < ftemp_max) {
			        				stateHolder.setpointModeReduced = Math.min(ftemp_max, stateHolder.setpointModeReduced + 0.5F);
			        				tvConsigne2.setText(StringHelper.round(stateHolder.setpointModeReduced) + (stateHolder.setpointModeReducedUnit != null ? stateHolder.setpointModeReducedUnit : ""));		        			
			        				touched2 = true;
			        				incrementationHandler2.postDelayed(updateIncrement2, 200);
			        			}
			        			break;
			                case MotionEvent.ACTION_UP:
			                case MotionEvent.ACTION_CANCEL:
			                	onStopTrackingTouch2(stateHolder, actionPermHolder);
			                	break;
							default:
								break;
			            }
					}
					return false;
		        }
			});
	
			
			ibMinus2.setOnClickListener(null);
			ibMinus2.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(actionPermHolder.actionThermostatChangeSetpointReducedEnabled) {
						switch (event.getAction()) {
			                case MotionEvent.ACTION_DOWN:
			                	float ftemp_min = temp_min; 
			        			if(!Float.isNaN(min_reduced))
			        				ftemp_min = min_reduced;
			        			
			        			// The lower bound comes from eco when it is editable and known,
			        			// otherwise from freezout; confort does not take part here.
			        			if(actionPermHolder.actionThermostatChangeSetpointEcoEnabled && stateHolder.setpointModeEco != null) {
			        				ftemp_min = Math.max(stateHolder.setpointModeEco + 0.5F, ftemp_min);
			        			}
			        			else if(actionPermHolder.actionThermostatChangeSetpointFreezoutEnabled && stateHolder.setpointModeFreezout != null) {
			        				ftemp_min = Math.max(stateHolder.setpointModeFreezout + 0.5F, ftemp_min);
			        			}
			        			
			        			if(stateHolder.setpointModeReduced != null && stateHolder.setpointModeReduced > ftemp_min) {
			        				stateHolder.setpointModeReduced = Math.max(ftemp_min, stateHolder.setpointModeReduced - 0.5F);
			        				tvConsigne2.setText(StringHelper.round(stateHolder.setpointModeReduced) + (stateHolder.setpointModeReducedUnit != null ? stateHolder.setpointModeReducedUnit : ""));        			
			        				touched2 = true;
			        				incrementationHandler2.postDelayed(updateDecrement2, 200);
			        			}
			        			break;
			                case MotionEvent.ACTION_UP:
			                case MotionEvent.ACTION_CANCEL:
			                	onStopTrackingTouch2(stateHolder, actionPermHolder);
			                	break;
							default:
								break;
			            }
					}
					return false;
		        }
			});
		}
		else {
			vSeparator2.setVisibility(View.GONE);
			vContainerMode2.setVisibility(View.GONE);
		}
		
		
		// Eco row: limited above by reduced or, failing that, by confort, and below by freezout.
		if(actionPermHolder.actionThermostatChangeSetpointEcoEnabled) {
			vSeparator3.setVisibility(View.VISIBLE);
			vContainerMode3.setVisibility(View.VISIBLE);
			
			ibPlus3.setOnClickListener(null);
			ibPlus3.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(actionPermHolder.actionThermostatChangeSetpointEcoEnabled) {
						switch (event.getAction()) {
			                case MotionEvent.ACTION_DOWN:
			                	float ftemp_max = temp_max;
			                	if(!Float.isNaN(max_eco))
			    	        				ftemp_max = max_eco;
		
			        			// The closest higher editable setpoint wins: reduced when it is
			        			// available, confort only when reduced is not.
			        			if(actionPermHolder.actionThermostatChangeSetpointReducedEnabled && stateHolder.setpointModeReduced != null) {
			        				ftemp_max = Math.min(stateHolder.setpointModeReduced - 0.5F, ftemp_max);
			        			}
			        			else if(actionPermHolder.actionThermostatChangeSetpointConfortEnabled && stateHolder.setpointModeConfort != null) {
			        				ftemp_max = Math.min(stateHolder.setpointModeConfort - 0.5F, ftemp_max);
			        			}
			        			
			        			
			        			if(stateHolder.setpointModeEco != null && stateHolder.setpointModeEco < ftemp_max) {
			        				stateHolder.setpointModeEco = Math.min(ftemp_max, stateHolder.setpointModeEco + 0.5F);
			        				tvConsigne3.setText(StringHelper.round(stateHolder.setpointModeEco) + (stateHolder.setpointModeEcoUnit != null ? stateHolder.setpointModeEcoUnit : ""));		        			
			        				touched3 = true;
			        				incrementationHandler3.postDelayed(updateIncrement3, 200);
			        			}
			        			break;
			                case MotionEvent.ACTION_UP:
			                case MotionEvent.ACTION_CANCEL:
			                	onStopTrackingTouch3(stateHolder, actionPermHolder);
			                	break;
							default:
								break;
			            }
					}
					return false;
		        }
			});
	
			
			ibMinus3.setOnClickListener(null);
			ibMinus3.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(actionPermHolder.actionThermostatChangeSetpointEcoEnabled) {
						switch (event.getAction()) {
			                case MotionEvent.ACTION_DOWN:
			                	float ftemp_min = temp_min;  
			        			if(!Float.isNaN(min_eco))
			        				ftemp_min = min_eco;
		
			        			// Only freezout sits below eco, so it is the only neighbour that
			        			// raises the lower bound.
			        			if(actionPermHolder.actionThermostatChangeSetpointFreezoutEnabled && stateHolder.setpointModeFreezout != null) {
			        				ftemp_min = Math.max(stateHolder.setpointModeFreezout + 0.5F, ftemp_min);
			        			}
			        			
			        			
			        			if(stateHolder.setpointModeEco != null && stateHolder.setpointModeEco > ftemp_min) {
			        				stateHolder.setpointModeEco = Math.max(ftemp_min, stateHolder.setpointModeEco - 0.5F);
			        				tvConsigne3.setText(StringHelper.round(stateHolder.setpointModeEco) + (stateHolder.setpointModeEcoUnit != null ? stateHolder.setpointModeEcoUnit : ""));        			
			        				touched3 = true;
			        				incrementationHandler3.postDelayed(updateDecrement3, 200);
			        			}
			        			break;
			                case MotionEvent.ACTION_UP:
			                case MotionEvent.ACTION_CANCEL:
			                	onStopTrackingTouch3(stateHolder, actionPermHolder);
			                	break;
							default:
								break;
			            }
					}
					return false;
		        }
			});

		}
		else {
			vSeparator3.setVisibility(View.GONE);
			vContainerMode3.setVisibility(View.GONE);
		}
		
		
		// Freezout row: the bottom setpoint, capped 0.5 below the nearest editable higher
		// setpoint.
		if(actionPermHolder.actionThermostatChangeSetpointFreezoutEnabled) {
			vSeparator4.setVisibility(View.VISIBLE);
			vContainerMode4.setVisibility(View.VISIBLE);
			
			ibPlus4.setOnClickListener(null);
			ibPlus4.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(actionPermHolder.actionThermostatChangeSetpointFreezoutEnabled) {
						switch (event.getAction()) {
			                case MotionEvent.ACTION_DOWN:
			        			float ftemp_max = temp_max;
			                	if(!Float.isNaN(max_freezout))
			    	        				ftemp_max = max_freezout;
			                	
			        			// Neighbours are checked from nearest to farthest: eco, then
			        			// reduced, then confort.
			        			if(actionPermHolder.actionThermostatChangeSetpointEcoEnabled && stateHolder.setpointModeEco != null) {
			        				ftemp_max = Math.min(stateHolder.setpointModeEco - 0.5F, ftemp_max);
			        			}
			        			else if(actionPermHolder.actionThermostatChangeSetpointReducedEnabled && stateHolder.setpointModeReduced != null) {
			        				ftemp_max = Math.min(stateHolder.setpointModeReduced - 0.5F, ftemp_max);
			        			}
			        			else if(actionPermHolder.actionThermostatChangeSetpointConfortEnabled && stateHolder.setpointModeConfort != null) {
			        				ftemp_max = Math.min(stateHolder.setpointModeConfort - 0.5F, ftemp_max);
			        			}
			        			
			        			
			        			if(stateHolder.setpointModeFreezout != null && stateHolder.setpointModeFreezout < ftemp_max) {
			        				stateHolder.setpointModeFreezout = Math.min(ftemp_max, stateHolder.setpointModeFreezout + 0.5F);
			        				tvConsigne4.setText(StringHelper.round(stateHolder.setpointModeFreezout) + (stateHolder.setpointModeFreezoutUnit != null ? stateHolder.setpointModeFreezoutUnit : ""));		        			
			        				touched4 = true;
			        				incrementationHandler4.postDelayed(updateIncrement4, 200);
			        			}
			        			break;
			                case MotionEvent.ACTION_UP:
			                case MotionEvent.ACTION_CANCEL:
			                	onStopTrackingTouch4(stateHolder, actionPermHolder);
			                	break;
							default:
								break;
			            }
					}
					return false;
		        }
			});	
	
			
			ibMinus4.setOnClickListener(null);
			ibMinus4.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(actionPermHolder.actionThermostatChangeSetpointFreezoutEnabled) {
						switch (event.getAction()) {
			                case MotionEvent.ACTION_DOWN:
			                	// Nothing sits below freezout, so only its own minimum or temp_min
			                	// limits it.
			                	float ftemp_min = temp_min;  
			        			if(!Float.isNaN(min_freezout))
			        				ftemp_min = min_freezout;
		
			        			
			        			if(stateHolder.setpointModeFreezout != null && stateHolder.setpointModeFreezout > ftemp_min) {
			        				stateHolder.setpointModeFreezout = Math.max(ftemp_min, stateHolder.setpointModeFreezout - 0.5F);
			        				tvConsigne4.setText(StringHelper.round(stateHolder.setpointModeFreezout) + (stateHolder.setpointModeFreezoutUnit != null ? stateHolder.setpointModeFreezoutUnit : ""));        			
			        				touched4 = true;
			        				incrementationHandler4.postDelayed(updateDecrement4, 200);
			        			}
			        			break;
			                case MotionEvent.ACTION_UP:
			                case MotionEvent.ACTION_CANCEL:
			                	onStopTrackingTouch4(stateHolder, actionPermHolder);
			                	break;
							default:
								break;
			            }
					}
					return false;
		        }
			});
		}
		else {
			vSeparator4.setVisibility(View.GONE);
			vContainerMode4.setVisibility(View.GONE);
		}
			    
		
		return view;
	}

	/**
	 * Clears mDevice after notifying the listener. A setpoint send already scheduled by an
	 * onStopTrackingTouch method is not cancelled here and still runs on its timer.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (listener != null) {
			listener.onDismiss();
		}
		
		mDevice = null;
	}
		
	/**
	 * Descriptor last given to setDevice, or null after dismiss.
	 */
	public IDeviceDescriptor getDevice() {
		return mDevice;
	}

	/**
	 * The holders are filled only for a non-null device; with null they keep whatever they already
	 * held.
	 */
	public void setDevice(IDeviceDescriptor aDevice) {
		mDevice = aDevice;	
		if(mDevice != null) {
			actionPermHolder.authorizationManagement(mDevice);
			stateHolder.stateManagement(mDevice);
		}
	}

	
	/**
	 * One Timer and task per setpoint row, used for the delayed send. Each release replaces them,
	 * and each repeat step cancels them.
	 */
	public Timer incrementationTimer1;
	public TimerTask incrementationTimerTask1;
	public Timer incrementationTimer2;
	public TimerTask incrementationTimerTask2;
	public Timer incrementationTimer3;
	public TimerTask incrementationTimerTask3;
	public Timer incrementationTimer4;
	public TimerTask incrementationTimerTask4;
	
	/**
	 * General range in the temperature unit, used when the device gives none. onCreateView may
	 * replace it with the device's range or the °F fallback.
	 */
	public float temp_min = 5;
	public float temp_max = 28;
	/**
	 * NaN stands for "no mode-specific bound"; the handlers then use temp_min or temp_max.
	 */
	public float min_comfort = Float.NaN;
	public float max_comfort = Float.NaN;
	public float min_reduced = Float.NaN;
	public float max_reduced = Float.NaN;
	public float min_eco = Float.NaN;
	public float max_eco = Float.NaN;	
	public float min_freezout = Float.NaN;
	public float max_freezout = Float.NaN;
	
	/**
	 * Handler() binds to the looper of the thread that builds the dialog. Its runnables update
	 * TextViews, so that has to be the UI thread.
	 */
	public Handler incrementationHandler1 = new Handler();
	/**
	 * True from a successful plus or minus press on the confort row until release;
	 * updateIncrement1 stops repeating once it is false.
	 */
	public boolean touched1 = false;
	public Handler incrementationHandler2 = new Handler();
	public boolean touched2 = false;
	public Handler incrementationHandler3 = new Handler();
	public boolean touched3 = false;
	public Handler incrementationHandler4 = new Handler();
	public boolean touched4 = false;
	
	/**
	 * Repeat step for confort plus. It first cancels any pending send, so holding the button again
	 * does not send a value that is about to change.
	 */
	private Runnable updateIncrement1 = new Runnable() {
        public void run() {
        	if (incrementationTimer1 != null) {
        		incrementationTimer1.cancel();
        	}
        	if (incrementationTimerTask1 != null) {
        		incrementationTimerTask1.cancel();
        	}
        	
        	// The bound is computed again on every step, so it follows range changes made while
        	// the button is held.
        	float ftemp_max = ThermostatVirtuelParamsDialog.this.temp_max; 
			if(!Float.isNaN(max_comfort))
				ftemp_max = max_comfort;
        	
        	if(touched1) {
	        	// Reached only after the ACTION_DOWN handler has checked that setpointModeConfort
	        	// is non-null.
	        	if(stateHolder.setpointModeConfort < ftemp_max) {
    				stateHolder.setpointModeConfort = Math.min(ftemp_max, stateHolder.setpointModeConfort + 0.5F);
    				tvConsigne1.setText(StringHelper.round(stateHolder.setpointModeConfort) + (stateHolder.setpointModeConfortUnit != null ? stateHolder.setpointModeConfortUnit : ""));
    				// Posts itself again until the maximum is reached or onStopTrackingTouch1
    				// removes it.
    				incrementationHandler1.postDelayed(updateIncrement1, 200);
    			}
        	}
        }
     };
     
     /**
      * Repeat step for confort minus. It applies the same lower-bound rules as the ACTION_DOWN
      * handler, so reduced, eco or freezout still stops the descent 0.5 above them.
      */
     private Runnable updateDecrement1 = new Runnable() {
    	    public void run() {
    	    	if (incrementationTimer1 != null) {
    	    		incrementationTimer1.cancel();
    	    	}
    	    	if (incrementationTimerTask1 != null) {
    	    		incrementationTimerTask1.cancel();
    	    	}
    	    	
    	    	float ftemp_min = ThermostatVirtuelParamsDialog.this.temp_min;  
    			if(!Float.isNaN(min_comfort))
    				ftemp_min = min_comfort;
    			
    			//Gestion du min en fonction de la consigne réduit E (le mode économique étant plus bas que le mode confort)
    			if(actionPermHolder.actionThermostatChangeSetpointReducedEnabled && stateHolder.setpointModeReduced != null) {
    				ftemp_min = Math.max(stateHolder.setpointModeReduced + 0.5F, ftemp_min);
    			}
    			else if(actionPermHolder.actionThermostatChangeSetpointEcoEnabled && stateHolder.setpointModeEco != null) {
    				ftemp_min = Math.max(stateHolder.setpointModeEco + 0.5F, ftemp_min);
    			}
    			else if(actionPermHolder.actionThermostatChangeSetpointFreezoutEnabled && stateHolder.setpointModeFreezout != null) {
    				ftemp_min = Math.max(stateHolder.setpointModeFreezout + 0.5F, ftemp_min);
    			}		    	    	

    	    	if(stateHolder.setpointModeConfort > ftemp_min) {
	    			stateHolder.setpointModeConfort = Math.max(ftemp_min, stateHolder.setpointModeConfort - 0.5F);
	    			tvConsigne1.setText(StringHelper.round(stateHolder.setpointModeConfort) + (stateHolder.setpointModeConfortUnit != null ? stateHolder.setpointModeConfortUnit : ""));
	    			incrementationHandler1.postDelayed(updateDecrement1, 200);
	    		}
    	    }
     };
    
     
	/**
	 * Ends a confort press and sends its value after a second. Example: three quick taps 400 ms
	 * apart each cancel the previous timer, so one request carrying the final value goes out one
	 * second after the last release.
	 */
	private synchronized void onStopTrackingTouch1(final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
		touched1 = false;
		
		if (incrementationHandler1 != null) {
			incrementationHandler1.removeCallbacks(updateIncrement1);
			incrementationHandler1.removeCallbacks(updateDecrement1);
		}		
		
		if (incrementationTimer1 != null) {
			incrementationTimer1.cancel();
		}
		if (incrementationTimerTask1 != null) {
			incrementationTimerTask1.cancel();
		}
		
		// A fresh Timer is needed because a cancelled Timer cannot schedule again. Its task runs
		// on the Timer's own background thread.
		incrementationTimer1 = new Timer();
		incrementationTimerTask1 = new TimerTask() {
			@Override
			public void run() {
				// The permission is checked again when the task runs, not only when it was
				// scheduled.
				if(actionPermHolder.actionThermostatChangeSetpointConfortEnabled) {
					// The value is read from stateHolder when the task runs and is written as a
					// single name/value argument in an Args XML block.
					executeAction(DevicePropertyEnum.THERMOSTAT_MODE_CONFORT.toString(), DeviceActionEnum.CHANGE_SETPOINT.toString(), 
							"<Args><Arg>" +
							"<name>" + PropertyValueEnum.VALUE.toString() + "</name>" +
							"<value>" + stateHolder.setpointModeConfort + "</value>" +
							"</Arg></Args>", device_key, 0);
				}
			}
		};
		// One second after release with no further press, the request goes out.
		incrementationTimer1.schedule(incrementationTimerTask1, 1000);
	}
	
	
    /**
     * Repeat step for reduced plus. It stops when the value reaches its bound, which here also
     * stays 0.5 below confort, or when onStopTrackingTouch2 removes it.
     */
    private Runnable updateIncrement2 = new Runnable() {
        public void run() {
        	if (incrementationTimer2 != null) {
        		incrementationTimer2.cancel();
        	}
        	if (incrementationTimerTask2 != null) {
        		incrementationTimerTask2.cancel();
        	}
        	
        	float ftemp_max = ThermostatVirtuelParamsDialog.this.temp_max; 
			if(!Float.isNaN(max_reduced))
				ftemp_max = max_reduced;
			
			if(actionPermHolder.actionThermostatChangeSetpointConfortEnabled && stateHolder.setpointModeConfort != null) {
				ftemp_max = Math.min(stateHolder.setpointModeConfort - 0.5F, ftemp_max);
			}
			
    		if(stateHolder.setpointModeReduced < ftemp_max) {
				stateHolder.setpointModeReduced = Math.min(ftemp_max, stateHolder.setpointModeReduced + 0.5F);
				tvConsigne2.setText(StringHelper.round(stateHolder.setpointModeReduced) + (stateHolder.setpointModeReducedUnit != null ? stateHolder.setpointModeReducedUnit : ""));
				incrementationHandler2.postDelayed(updateIncrement2, 200);
			}
        	
        }
     };
     
     /**
      * Repeat step for reduced minus, limited below by eco or, failing that, by freezout,
      * recomputed at each step.
      */
     private Runnable updateDecrement2 = new Runnable() {
    	    public void run() {
    	    	if (incrementationTimer2 != null) {
    	    		incrementationTimer2.cancel();
    	    	}
    	    	if (incrementationTimerTask2 != null) {
    	    		incrementationTimerTask2.cancel();
    	    	}
    	    	
    	    	float ftemp_min = ThermostatVirtuelParamsDialog.this.temp_min; 
    			if(!Float.isNaN(min_reduced))
    				ftemp_min = min_reduced;
    			
    			if(actionPermHolder.actionThermostatChangeSetpointEcoEnabled && stateHolder.setpointModeEco != null) {
    				ftemp_min = Math.max(stateHolder.setpointModeEco + 0.5F, ftemp_min);
    			}
    			else if(actionPermHolder.actionThermostatChangeSetpointFreezoutEnabled && stateHolder.setpointModeFreezout != null) {
    				ftemp_min = Math.max(stateHolder.setpointModeFreezout + 0.5F, ftemp_min);
    			}
    			
    			if(stateHolder.setpointModeReduced > ftemp_min) {
					stateHolder.setpointModeReduced = Math.max(ftemp_min, stateHolder.setpointModeReduced - 0.5F);
					tvConsigne2.setText(StringHelper.round(stateHolder.setpointModeReduced) + (stateHolder.setpointModeReducedUnit != null ? stateHolder.setpointModeReducedUnit : ""));
					incrementationHandler2.postDelayed(updateDecrement2, 200);
				}		    	    	
    	    }
    };
	
	/**
	 * Same delayed-send scheme as onStopTrackingTouch1, for the reduced setpoint and its own
	 * timer.
	 */
	private synchronized void onStopTrackingTouch2(final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
		touched2 = false;
		
		if (incrementationHandler2 != null) {
			incrementationHandler2.removeCallbacks(updateIncrement2);
			incrementationHandler2.removeCallbacks(updateDecrement2);
		}		
		
		if (incrementationTimer2 != null) {
			incrementationTimer2.cancel();
		}
		if (incrementationTimerTask2 != null) {
			incrementationTimerTask2.cancel();
		}
		
		incrementationTimer2 = new Timer();
		incrementationTimerTask2 = new TimerTask() {
			@Override
			public void run() {
				if(actionPermHolder.actionThermostatChangeSetpointReducedEnabled) {
					executeAction(DevicePropertyEnum.THERMOSTAT_MODE_REDUCED.toString(), DeviceActionEnum.CHANGE_SETPOINT.toString(), 
							"<Args><Arg>" +
							"<name>" + PropertyValueEnum.VALUE.toString() + "</name>" +
							"<value>" + stateHolder.setpointModeReduced + "</value>" +
							"</Arg></Args>", device_key, 0);				
				}
			}
		};
		incrementationTimer2.schedule(incrementationTimerTask2, 1000);	
	}
	
	
    /**
     * Repeat step for eco plus, capped by reduced or, failing that, by confort.
     */
    private Runnable updateIncrement3 = new Runnable() {
        public void run() {
        	if (incrementationTimer3 != null) {
        		incrementationTimer3.cancel();
        	}
        	if (incrementationTimerTask3 != null) {
        		incrementationTimerTask3.cancel();
        	}
        	
        	float ftemp_max = ThermostatVirtuelParamsDialog.this.temp_max; 
			if(!Float.isNaN(max_eco))
				ftemp_max = max_eco;
			
			if(actionPermHolder.actionThermostatChangeSetpointReducedEnabled && stateHolder.setpointModeReduced != null) {
				ftemp_max = Math.min(stateHolder.setpointModeReduced - 0.5F, ftemp_max);
			}
			else if(actionPermHolder.actionThermostatChangeSetpointConfortEnabled && stateHolder.setpointModeConfort != null) {
				ftemp_max = Math.min(stateHolder.setpointModeConfort - 0.5F, ftemp_max);
			}
			
    		if(stateHolder.setpointModeEco < ftemp_max) {
				stateHolder.setpointModeEco = Math.min(ftemp_max, stateHolder.setpointModeEco + 0.5F);
				tvConsigne3.setText(StringHelper.round(stateHolder.setpointModeEco) + (stateHolder.setpointModeEcoUnit != null ? stateHolder.setpointModeEcoUnit : ""));
				incrementationHandler3.postDelayed(updateIncrement3, 200);
			}
        	
        }
     };
     
     /**
      * Repeat step for eco minus. Freezout is the only neighbour that can raise its lower bound.
      */
     private Runnable updateDecrement3 = new Runnable() {
    	    public void run() {
    	    	if (incrementationTimer3 != null) {
    	    		incrementationTimer3.cancel();
    	    	}
    	    	if (incrementationTimerTask3 != null) {
    	    		incrementationTimerTask3.cancel();
    	    	}
    	    	
    	    	float ftemp_min = ThermostatVirtuelParamsDialog.this.temp_min; 
    			if(!Float.isNaN(min_eco))
    				ftemp_min = min_eco;
    			
    			if(actionPermHolder.actionThermostatChangeSetpointFreezoutEnabled && stateHolder.setpointModeFreezout != null) {
    				ftemp_min = Math.max(stateHolder.setpointModeFreezout + 0.5F, ftemp_min);
    			}
    			
    			if(stateHolder.setpointModeEco > ftemp_min){
					stateHolder.setpointModeEco = Math.max(ftemp_min, stateHolder.setpointModeEco - 0.5F);
					tvConsigne3.setText(StringHelper.round(stateHolder.setpointModeEco) + (stateHolder.setpointModeEcoUnit != null ? stateHolder.setpointModeEcoUnit : ""));
					incrementationHandler3.postDelayed(updateDecrement3, 200);
				}		    	    	
    	    }
    };
	
	/**
	 * Delayed send of the eco setpoint on its own timer, one second after release.
	 */
	private synchronized void onStopTrackingTouch3(final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
		touched3 = false;
		
		if (incrementationHandler3 != null) {
			incrementationHandler3.removeCallbacks(updateIncrement3);
			incrementationHandler3.removeCallbacks(updateDecrement3);
		}		
		
		if (incrementationTimer3 != null) {
			incrementationTimer3.cancel();
		}
		if (incrementationTimerTask3 != null) {
			incrementationTimerTask3.cancel();
		}
		
		incrementationTimer3 = new Timer();
		incrementationTimerTask3 = new TimerTask() {
			
			@Override
			public void run() {
				if(actionPermHolder.actionThermostatChangeSetpointEcoEnabled) {
					executeAction(DevicePropertyEnum.THERMOSTAT_MODE_ECO.toString(), DeviceActionEnum.CHANGE_SETPOINT.toString(), 
							"<Args><Arg>" +
							"<name>" + PropertyValueEnum.VALUE.toString() + "</name>" +
							"<value>" + stateHolder.setpointModeEco + "</value>" +
							"</Arg></Args>", device_key, 0);
				}
			}
		};
		incrementationTimer3.schedule(incrementationTimerTask3, 1000);	
	}
	
    

    /**
     * Repeat step for freezout plus, capped by the nearest of eco, reduced and confort that is
     * editable and known.
     */
    private Runnable updateIncrement4 = new Runnable() {
        public void run() {
        	if (incrementationTimer4 != null) {
        		incrementationTimer4.cancel();
        	}
        	if (incrementationTimerTask4 != null) {
        		incrementationTimerTask4.cancel();
        	}
        	
        	float ftemp_max = ThermostatVirtuelParamsDialog.this.temp_max;
			if(!Float.isNaN(max_freezout))
				ftemp_max = max_freezout;
        	
        	
			if(actionPermHolder.actionThermostatChangeSetpointEcoEnabled && stateHolder.setpointModeEco != null) {
				ftemp_max = Math.min(stateHolder.setpointModeEco - 0.5F, ftemp_max);
			}
			else if(actionPermHolder.actionThermostatChangeSetpointReducedEnabled && stateHolder.setpointModeReduced != null) {
				ftemp_max = Math.min(stateHolder.setpointModeReduced - 0.5F, ftemp_max);
			}
			else if(actionPermHolder.actionThermostatChangeSetpointConfortEnabled && stateHolder.setpointModeConfort != null) {
				ftemp_max = Math.min(stateHolder.setpointModeConfort - 0.5F, ftemp_max);
			}
			
			
			if(stateHolder.setpointModeFreezout < ftemp_max) {
				stateHolder.setpointModeFreezout = Math.min(ftemp_max, stateHolder.setpointModeFreezout + 0.5F);
				tvConsigne4.setText(StringHelper.round(stateHolder.setpointModeFreezout) + (stateHolder.setpointModeFreezoutUnit != null ? stateHolder.setpointModeFreezoutUnit : ""));
				incrementationHandler4.postDelayed(updateIncrement4, 200);
			}
        }
     };
     
     /**
      * Repeat step for freezout minus. It has no neighbour below, so only min_freezout or temp_min
      * stops it.
      */
     private Runnable updateDecrement4 = new Runnable() {
    	    public void run() {
    	    	if (incrementationTimer4 != null) {
    	    		incrementationTimer4.cancel();
    	    	}
    	    	if (incrementationTimerTask4 != null) {
    	    		incrementationTimerTask4.cancel();
    	    	}
    	    	
    	    	float ftemp_min = ThermostatVirtuelParamsDialog.this.temp_min; 
    			if(!Float.isNaN(min_freezout))
    				ftemp_min = min_freezout;   	    	    	   	    	
    	    	
    			if(stateHolder.setpointModeFreezout > ftemp_min) {
					stateHolder.setpointModeFreezout = Math.max(ftemp_min, stateHolder.setpointModeFreezout - 0.5F);
					tvConsigne4.setText(StringHelper.round(stateHolder.setpointModeFreezout) + (stateHolder.setpointModeFreezoutUnit != null ? stateHolder.setpointModeFreezoutUnit : ""));
					incrementationHandler4.postDelayed(updateDecrement4, 200);
				}
    	    }
     };
     
	/**
	 * Delayed send of the freezout setpoint on its own timer, one second after release.
	 */
	private synchronized void onStopTrackingTouch4(final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
		touched4 = false;
		
		if (incrementationHandler4 != null) {
			incrementationHandler4.removeCallbacks(updateIncrement4);
			incrementationHandler4.removeCallbacks(updateDecrement4);
		}		
		
		if (incrementationTimer4 != null) {
			incrementationTimer4.cancel();
		}
		if (incrementationTimerTask4 != null) {
			incrementationTimerTask4.cancel();
		}
		
		incrementationTimer4 = new Timer();
		incrementationTimerTask4 = new TimerTask() {
			@Override
			public void run() {
				if(actionPermHolder.actionThermostatChangeSetpointFreezoutEnabled) {
					executeAction(DevicePropertyEnum.THERMOSTAT_MODE_FREEZEOUT.toString(), DeviceActionEnum.CHANGE_SETPOINT.toString(), 
							"<Args><Arg>" +
							"<name>" + PropertyValueEnum.VALUE.toString() + "</name>" +
							"<value>" + stateHolder.setpointModeFreezout+ "</value>" +
							"</Arg></Args>", device_key, 0);
				}
			}
		};
		incrementationTimer4.schedule(incrementationTimerTask4, 1000);	   
	}
     
    
	/**
	 * Sends one action for the device without waiting for a reply. Nothing is sent unless the
	 * property, the action and the key are all non-null; the argument XML may be null.
	 */
	protected void executeAction(String aDeviceProperty, String aDeviceAction, String aDeviceAspectConfigArguments, String aDeviceKey, int aMode) {
		if (aDeviceProperty != null && aDeviceAction != null && aDeviceKey != null) {
			// executeAsync takes the request off the calling thread, so the UI thread and the
			// timer threads both call it directly.
			ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(aDeviceKey, aDeviceProperty, aDeviceAction,
					aMode, aDeviceAspectConfigArguments));
		}
	}
}
