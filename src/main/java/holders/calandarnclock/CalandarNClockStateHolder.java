/*
 * Reads the DATE and TIME states of a device after the base state handling and parses each into a
 * Date field, using one shared pattern for both. Each field changes only when its state is
 * present: a parse failure sets it to null, and an absent state leaves the previous value.
 */
package holders.calandarnclock;

import holders.StateHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.device.IObjectWithState;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

public class CalandarNClockStateHolder  extends StateHolder {

	public Date date = null;
	public Date time = null;

	public CalandarNClockStateHolder() {
		super(new DeviceStateEnum[] { DeviceStateEnum.DATE, DeviceStateEnum.TIME });
	}

	@Override
	public void stateManagement(IObjectWithState object, List<DeviceStateEnum> statusFilter, boolean sortStateList) {	
		super.stateManagement(object, statusFilter, sortStateList);

		// Gestion des status
		if (object != null && object.getStates() != null) {
			// Locale.US makes MMM match English three-letter month abbreviations whatever the
			// default locale is; the TIME state must also carry the full date-and-time text, since
			// it is parsed with this same pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US);
			
			// Date & Time state
			IStateDescriptor stateDate = object.getState(statusFilter, DeviceStateEnum.DATE.toString());
			if (stateDate != null && stateDate.getValue(0) != null) {
				try {
					date = sdf.parse(stateDate.getValue(0).getValue());
				} catch (ParseException e) {
					date = null;
					e.printStackTrace();
				}
			}

			IStateDescriptor stateTime = object.getState(statusFilter, DeviceStateEnum.TIME.toString());
			if (stateTime != null && stateTime.getValue(0) != null) {
				try {
					time = sdf.parse(stateTime.getValue(0).getValue());
				} catch (ParseException e) {
					time = null;
					e.printStackTrace();
				}
			}
		}
	}
}
