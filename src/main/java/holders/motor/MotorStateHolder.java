/*
 * Keeps the motor's last known open, up, locked, position, three-position, slat angle and
 * action-state values, read from a device's state descriptors. The constructor passes the state
 * kinds it handles to StateHolder. stateManagement runs the superclass handling first and then
 * parses each value. A field is written only when its state is found with a first value, so a
 * missing state keeps whatever was stored before.
 */
package holders.motor;

import helpers.EnumHelper;

import holders.StateHolder;

import java.util.List;

import model.device.IObjectWithState;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.PosStateEnum;

public class MotorStateHolder extends StateHolder
{
	/**
	 * Null until a matching state has been read, so an unknown state can be told apart from false.
	 */
	public Boolean isOpened = null;
	public Boolean isLocked = null;
	public Boolean isUp = null;
	// PositionUD is for Open/Closed (positionPercentage for positionning)
	public Integer percentage = null;
	/**
	 * Replaced by the state's unit when one is given, and reset to % when the percentage fails to
	 * parse.
	 */
	public String percentage_unity = "%";
	// In order to display an icon for the state
	public PosStateEnum posState = null;
	
	/**
	 * Raw integer parsed from MOTOR_ACTIONSTATE; null when it has never been read or fails to
	 * parse.
	 */
	public Integer actionState = null;
	
	public Integer angle = null;
	public String angle_unity = "";

	public MotorStateHolder() 
	{
		// Lists the eleven state kinds this holder handles, including BATTERY, which this class
		// does not read itself.
		super(new DeviceStateEnum[]{DeviceStateEnum.POSITION_PERCENTAGE, DeviceStateEnum.POSITION_3POS, DeviceStateEnum.POSITION_UD, DeviceStateEnum.OPENED, DeviceStateEnum.STATE_AGAINST_RIDE, DeviceStateEnum.MOTOR_ACTIONSTATE, DeviceStateEnum.BLADE_INCLINE, DeviceStateEnum.BLADE_INCLINE_180, DeviceStateEnum.LOCKED, DeviceStateEnum.LOCKED_ACTIVATED, DeviceStateEnum.BATTERY});
	}
	
	@Override
	public void stateManagement(IObjectWithState macrocan, List<DeviceStateEnum> copyOfStateFilter, boolean updateStateFilter)
	{
		// The superclass pass runs first, and afterwards only the first value of each descriptor
		// is used.
		super.stateManagement(macrocan, copyOfStateFilter, updateStateFilter);

		if (macrocan != null && macrocan.getStates() != null) {
			// OPENED takes precedence, and STATE_AGAINST_RIDE is read only when OPENED is absent
			// or has no first value.
			IStateDescriptor st = macrocan.getState(copyOfStateFilter, DeviceStateEnum.OPENED.toString());
			if (st == null || st.getValue(0) == null)
				st = macrocan.getState(copyOfStateFilter, DeviceStateEnum.STATE_AGAINST_RIDE.toString());
			if (st != null && st.getValue(0) != null) {
				// parseBoolean returns true only for the text true, ignoring case; any other text,
				// null included, gives false.
				this.isOpened = Boolean.parseBoolean(st.getValue(0).getValue());
			}
			st = macrocan.getState(copyOfStateFilter, DeviceStateEnum.POSITION_UD.toString());
			// A POSITION_UD value of true yields isUp false, and any other text yields isUp true.
			if (st != null && st.getValue(0) != null) {
//Store is full here so is Down/Down = TRUE
				this.isUp = !Boolean.parseBoolean(st.getValue(0).getValue());
			}
			// LOCKED takes precedence over LOCKED_ACTIVATED, in the same way as the open state.
			st = macrocan.getState(copyOfStateFilter, DeviceStateEnum.LOCKED.toString());
			if (st == null || st.getValue(0) == null)
				st = macrocan.getState(copyOfStateFilter, DeviceStateEnum.LOCKED_ACTIVATED.toString());
			if (st != null && st.getValue(0) != null) {
				this.isLocked = Boolean.parseBoolean(st.getValue(0).getValue());
			}
			st = macrocan.getState(copyOfStateFilter, DeviceStateEnum.POSITION_PERCENTAGE.toString());
			if (st != null && st.getValue(0) != null) {
				try {
					// A non-integer value such as 50.5 throws, which clears the percentage and
					// restores the % unit.
					this.percentage = Integer.parseInt(st.getValue(0).getValue());
					if (st.getValue(0).getUnit() != null)
						this.percentage_unity = st.getValue(0).getUnit();
				} catch( NumberFormatException e ) {
					this.percentage = null;
					this.percentage_unity = "%";
				}
			}
			st = macrocan.getState(copyOfStateFilter, DeviceStateEnum.POSITION_3POS.toString());
			if (st != null && st.getValue(0) != null) {
				// posState takes whatever EnumHelper returns for the raw text.
				this.posState = EnumHelper.getEnumFromString(PosStateEnum.class, st.getValue(0).getValue());
			}
			// BLADE_INCLINE takes precedence over BLADE_INCLINE_180, and both feed the same angle
			// and unit fields.
			st = macrocan.getState(copyOfStateFilter, DeviceStateEnum.BLADE_INCLINE.toString());
			if (st == null || st.getValue(0) == null)
				st = macrocan.getState(copyOfStateFilter, DeviceStateEnum.BLADE_INCLINE_180.toString());
			if (st != null && st.getValue(0) != null) {
				try {
					this.angle = Integer.parseInt(st.getValue(0).getValue());
					if (st.getValue(0).getUnit() != null)
						this.angle_unity = st.getValue(0).getUnit();
				} catch( NumberFormatException e ) {
					this.angle = null;
					this.angle_unity = "";
				}
			}	
			st = macrocan.getState(copyOfStateFilter, DeviceStateEnum.MOTOR_ACTIONSTATE.toString());
			if( st != null && st.getValue(0) != null ) {
				try {
					this.actionState = Integer.parseInt(st.getValue(0).getValue());
				} catch( NumberFormatException e ) {
					this.actionState = null;
				}
			}
		}

	}
}
