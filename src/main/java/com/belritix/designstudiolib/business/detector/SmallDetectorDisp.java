/*
 * Draws a detector tile on a page. The constructor inflates widget_deft_detector_disp into this
 * view and fills the inherited view fields plus an alarm icon. refreshUI picks the state icon from
 * the device type's display values: the triggered flag wins, then the window-handle position, else
 * the default icon. It shows the alarm icon only for a known state with isAlarm set, and an
 * unknown state hides both containers and enters error mode. The foreground view and the custom
 * click handling both depend on whether either alarm action is allowed. No per-state setup is
 * done.
 */
package com.belritix.designstudiolib.business.detector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.detector.DetectorActionPermHolder;
import holders.detector.DetectorStateHolder;

import model.detector.windowhandle.HandleDoorPositionEnum;
import model.state.StateDescriptor;

public class SmallDetectorDisp extends SmallWidgetDisp {

	DetectorActionPermHolder actionPermHolder = new DetectorActionPermHolder();
	DetectorStateHolder stateHolder = new DetectorStateHolder();

	protected ImageView ivAlarm;

	public SmallDetectorDisp(Project activity, DeviceDescriptor device,
			WidgetDescriptor widgetDescriptor, boolean isPageStatic) {
		super(activity, device, widgetDescriptor, isPageStatic);

		// References

		LayoutInflater.from(super.context).inflate(R.layout.widget_deft_detector_disp, this, true);

		// Conteneur de l'état principal
		super.rlStateIconContainer = (ViewGroup) super.findViewById(R.id.rlStateIconContainer);
		super.ivWidgetState = (ImageView) super.findViewById(R.id.ivWidgetState);
		// Masque
		super.ivMask = (ImageView) super.findViewById(R.id.ivMask);
		// Conteneur des labels des états
		super.rlStateLabelContainer = (ViewGroup) super.findViewById(R.id.rlStateLabelContainer);
		super.tvWidgetMainStateLabel = (TextView) super.findViewById(R.id.tvWidgetMainStateLabel);
		super.tvWidgetSubStateLabel = (TextView) super.findViewById(R.id.tvWidgetSubStateLabel);
		
		this.ivAlarm = (ImageView) super.findViewById(R.id.ivAlarm);

		// Called explicitly after the lookups, so any setup in it sees the fields assigned above.
		this.onFinishInflate();

	}
	

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return this.actionPermHolder;
	}

	@Override
	protected StateHolder getStateHolder() {
		return this.stateHolder;
	}


	@Override
	protected void refreshUI() {
		if( this.hasError() )
			this.setNormalMode();

		DeviceTypeDisplayEnum deviceTypeDisplayEnum = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(this.device.getDevc_clsid());
		
		// The state counts as known while the holder is not yet inited, or once either value is
		// present; for example inited true with both values null gives false.
		boolean isStateKnown = (!this.stateHolder.inited || this.stateHolder.isTriggerred != null || this.stateHolder.handleDoorPosition != null);

		int stateIconID = deviceTypeDisplayEnum.getResIdDeft();
		// A non-null triggered flag takes precedence over the handle position.
		if(this.stateHolder.isTriggerred != null)
			stateIconID = (this.stateHolder.isTriggerred ? deviceTypeDisplayEnum.getResIdOnOpened() : deviceTypeDisplayEnum.getResIdOffClosed());
		else if(this.stateHolder.handleDoorPosition != null) {
			// OPEN maps to the intermediate icon, OPEN_FULL to the opened icon, and any other
			// position to the closed icon, always from the window-handle display values.
			if(this.stateHolder.handleDoorPosition == HandleDoorPositionEnum.OPEN) 
				stateIconID = DeviceTypeDisplayEnum.POIGNEE_DE_FENETRE.getResIdIntermediate();
			else if(this.stateHolder.handleDoorPosition == HandleDoorPositionEnum.OPEN_FULL) 
				stateIconID = DeviceTypeDisplayEnum.POIGNEE_DE_FENETRE.getResIdOnOpened();
			else stateIconID = DeviceTypeDisplayEnum.POIGNEE_DE_FENETRE.getResIdOffClosed();
		}
			

		if(this.ivAlarm != null)
			this.ivAlarm.setVisibility(isStateKnown && this.stateHolder.isAlarm != null && this.stateHolder.isAlarm ? View.VISIBLE : View.GONE);
			
		if( !isStateKnown ) {
			this.rlStateLabelContainer.setVisibility(View.GONE);
			this.rlStateIconContainer.setVisibility(View.GONE);
			this.setErrorMode();
		}
		else
		{
			if( this.hasError() )
				this.setNormalMode();

			// A resource id of zero or less hides the icon container instead of setting an image.
			if( stateIconID > 0 ) {
				this.ivWidgetState.setImageResource(stateIconID);
				this.rlStateIconContainer.setVisibility(View.VISIBLE);
			}
			else
				this.rlStateIconContainer.setVisibility(View.GONE);
		}
		
		super.refreshUI();
	}

	@Override
	protected void refreshUIControls() {
		
		// The foreground view is hidden only when both the alarm-on and alarm-off actions are
		// disabled.
		if(!this.actionPermHolder.actionAlarmOffEnabled && !this.actionPermHolder.actionAlarmOnEnabled) {
			if(this.vForeground != null)
				this.vForeground.setVisibility(View.GONE);			
		} else {
			if(this.vForeground != null)
				this.vForeground.setVisibility(View.VISIBLE);
		}
		super.refreshUIControls();
	}

	@Override
	protected boolean getCustomOnClickListenerManagement() {
		// The condition is the same one that hides the foreground view, so the two stay in step.
		return (!this.actionPermHolder.actionAlarmOffEnabled && !this.actionPermHolder.actionAlarmOnEnabled);
	}
	
	@Override
	protected boolean getCustomOnLongClickListenerManagement() {
		return (!this.actionPermHolder.actionAlarmOffEnabled && !this.actionPermHolder.actionAlarmOnEnabled);
	}
	
	@Override
	protected void initOneState( StateDescriptor state ) {
		// DO NOTHING
	}
	
	@Override
	protected boolean initStateValue() {
		// Returns true without reading any state.
		return true;
	}
	
	

}
