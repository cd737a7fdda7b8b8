/*
 * Reads a group's aggregate states into nullable public fields after the parent StateHolder has
 * done its own processing. Each state is looked up only when the enabled list is null or contains
 * it. All-on and detector-on fall back to their negated "off" state when the "on" state is
 * missing. Sensor min, max and average are parsed as doubles, accepting a comma as the decimal
 * mark, and are stored with their units.
 */
package holders.group;

import helpers.EnumHelper;

import holders.StateHolder;

import java.util.List;

import model.device.IObjectWithState;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.PosStateEnum;

public class GroupStateHolder extends StateHolder {

	/**
	 * Null means the state has never been read. Fields are not reset on each call, so a state that
	 * is absent or filtered out keeps its last value.
	 */
	public Boolean isAllOn = null;
	public Boolean isAtLeastOn = null;
	public PosStateEnum position = null;
	public Number min = null;
	public String min_unity = null;
	public Number max = null;
	public String max_unity = null;
	public Number avg = null;
	public String avg_unity = null;
	public Boolean isDtOn = null;
	public Boolean isTriggered =null;

	@Override
	public void stateManagement(IObjectWithState state,List<DeviceStateEnum> statesEnabled, boolean force) {

		// The parent runs first, even when there are no states to read. The null check below only
		// stops this class's own parsing.
		super.stateManagement(state, statesEnabled, force);

		// Nothing to read without states
		if(state == null || state.getStates() == null) {
			return;
		}

		IStateDescriptor is=null;
		// A null statesEnabled means every state is allowed. Otherwise only states in the list are
		// looked up.
		if(statesEnabled==null || statesEnabled.indexOf(DeviceStateEnum.GLOBAL_TOR_ALLON) != -1) {
			is = state.getState(DeviceStateEnum.GLOBAL_TOR_ALLON.toString());
		}

		if(is!=null && is.getValue(0)!=null){
			isAllOn=Boolean.parseBoolean(is.getValue(0).getValue()); 
		}
		else {
			// Used only when ALLON yields no first value. For example, ALLOFF "true" gives isAllOn
			// false. Boolean.parseBoolean returns false for anything except "true" in any case,
			// including null.
			if(statesEnabled==null || statesEnabled.indexOf(DeviceStateEnum.GLOBAL_TOR_ALLOFF) != -1){
				is= state.getState(DeviceStateEnum.GLOBAL_TOR_ALLOFF.toString());
			}
			if(is!=null && is.getValue(0)!=null)
				isAllOn = !(Boolean.parseBoolean(is.getValue(0).getValue())); //allon = !alloff	

		}
		is=null;

		if(statesEnabled==null || statesEnabled.indexOf(DeviceStateEnum.GLOBAL_TOR_ATLEASTON) != -1) {
			is = state.getState(DeviceStateEnum.GLOBAL_TOR_ATLEASTON.toString());
		}

		if(is!=null && is.getValue(0)!=null){
			isAtLeastOn=Boolean.parseBoolean(is.getValue(0).getValue()); 
		}

		is=null;
		if(statesEnabled==null || statesEnabled.indexOf(DeviceStateEnum.GLOBAL_MOTOR_POSITION) != -1) {
			is = state.getState(DeviceStateEnum.GLOBAL_MOTOR_POSITION.toString());
		}
		if(is!=null && is.getValue(0)!=null){
			this.position = EnumHelper.getEnumFromString(PosStateEnum.class, is.getValue(0).getValue()); 

		}


		is=null;
		if(statesEnabled==null || statesEnabled.indexOf(DeviceStateEnum.GLOBAL_SENSOR_MAX) != -1) {
			is = state.getState(DeviceStateEnum.GLOBAL_SENSOR_MAX.toString());
		}
		// "21,5" is turned into "21.5" and parsed as 21.5. If parsing fails, max becomes null but
		// max_unity keeps its previous unit, because the unit is set only after a successful
		// parse.
		if(is!=null && is.getValue(0)!=null && is.getValue(0).getValue()!=null){
			try {
				// -- manage unities --
				this.max=Double.parseDouble(is.getValue(0).getValue().replace(",", "."));
				this.max_unity=is.getValue(0).getUnit();
			}
			catch(NumberFormatException nfe) {
				this.max=null;
			}
		}

		is=null;
		if(statesEnabled==null || statesEnabled.indexOf(DeviceStateEnum.GLOBAL_SENSOR_MIN) != -1) {
			is = state.getState(DeviceStateEnum.GLOBAL_SENSOR_MIN.toString());
		}
		if(is!=null && is.getValue(0)!=null && is.getValue(0).getValue()!=null){
			try {
				// -- manage unities --
				this.min=Double.parseDouble(is.getValue(0).getValue().replace(",", "."));
				this.min_unity=is.getValue(0).getUnit();
			}
			catch(NumberFormatException nfe) {
				this.min=null;
			}

		}
		is=null;
		if(statesEnabled==null || statesEnabled.indexOf(DeviceStateEnum.GLOBAL_SENSOR_AVG) != -1) {
			is = state.getState(DeviceStateEnum.GLOBAL_SENSOR_AVG.toString());
		}
		if(is!=null && is.getValue(0)!=null && is.getValue(0).getValue()!=null){
			try {
				// -- manage unities --
				this.avg=Double.parseDouble(is.getValue(0).getValue().replace(",", "."));
				this.avg_unity=is.getValue(0).getUnit();
			}
			catch(NumberFormatException nfe) {
				this.avg=null;
			}
		}
		
		// States dt
		is=null;
		// Follows the same pattern as all-on: DT_ON is read directly, and if it is missing, DT_OFF
		// is read and negated.
		if(statesEnabled==null || statesEnabled.indexOf(DeviceStateEnum.GLOBAL_DT_ON) != -1) {
			is = state.getState(DeviceStateEnum.GLOBAL_DT_ON.toString());
		}

		if(is!=null && is.getValue(0)!=null){
			isDtOn=Boolean.parseBoolean(is.getValue(0).getValue()); 
		}
		else {
			if(statesEnabled==null || statesEnabled.indexOf(DeviceStateEnum.GLOBAL_DT_OFF) != -1){
				is= state.getState(DeviceStateEnum.GLOBAL_DT_OFF.toString());
			}
			if(is!=null && is.getValue(0)!=null)
				isDtOn = !(Boolean.parseBoolean(is.getValue(0).getValue())); //dton = !dtoff			
		}
		is=null;
		if(statesEnabled==null || statesEnabled.indexOf(DeviceStateEnum.GLOBAL_DT_TRIGGERED) != -1) {
			is = state.getState(DeviceStateEnum.GLOBAL_DT_TRIGGERED.toString());
		}
		if(is!=null && is.getValue(0)!=null){
			isTriggered = Boolean.parseBoolean(is.getValue(0).getValue());
		}
		
	}

}
