/*
 * Holds one condition on a device state: the state to read, the values that match it, and whether
 * a missing or null value also matches. addValue builds the value list, and computeDisabling reads
 * the target's state and tests its first value against the list.
 */
package model.action.validator;

import java.util.ArrayList;
import java.util.List;

import model.device.IObjectWithState;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

public class ActivationOperation {
	private DeviceStateEnum clsidState;
	private boolean isNullable;
	private List<String> values = null;
	
	public DeviceStateEnum getClsidState() {
		return clsidState;
	}

	public void setClsidState(DeviceStateEnum clsidState) {
		this.clsidState = clsidState;
	}

	public boolean isNullable() {
		return isNullable;
	}

	public void setNullable(boolean nullable) {
		this.isNullable = nullable;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}
	
	public void addValue(String value){
		if( values == null ){
			values = new ArrayList<String>();
		}
		// The text NULL, in any letter case, is never stored; it sets isNullable instead.
		if( !"NULL".equalsIgnoreCase(value) ){
			values.add(value);
		}
		else {
			isNullable = true;// if a value is null it's nullable
		}
	}
	
	public boolean computeDisabling(IObjectWithState targetObject) {
		
		if( clsidState != null ){
			IStateDescriptor state = targetObject.getState(clsidState.toString());
			if( state != null ){
				// When the first value or its content is missing, only isNullable decides the
				// result.
				if( state.getValue(0) == null || state.getValue(0).getValue() == null ){
					return isNullable;
				}
				// Otherwise the state matches only when its first value is one of the listed
				// values. If no values were ever added, the result is false.
				return values != null && values.contains(state.getValue(0).getValue());
			}
			return isNullable;
		}
		else {
			return false; // invalid operation
		}
	}

}
