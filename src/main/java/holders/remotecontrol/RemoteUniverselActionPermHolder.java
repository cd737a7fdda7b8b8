/*
 * Derives which universal-remote buttons a device offers from its action descriptors and exposes
 * the result as public boolean flags. The one-argument method passes false to the two-argument
 * one. That method clears every flag, then rebuilds them from the current descriptor list, so the
 * flags reflect only the latest call.
 */
package holders.remotecontrol;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.IObjectWithAction;

public class RemoteUniverselActionPermHolder implements ActionPermHolder {

	/**
	 * Fourteen flags, all false until authorizationManagement sets them from descriptors; no value
	 * carries over from one call to the next.
	 */
	public boolean actionPlayEnabled = false;
	public boolean actionPauseEnabled = false;
	public boolean actionStopEnabled = false;
	public boolean actionSkipUpEnabled = false;
	public boolean actionSkipDownEnabled = false;
	public boolean actionPowerEnabled = false;
	public boolean actionVolumeUpEnabled = false;
	public boolean actionVolumeDownEnabled = false;
	public boolean actionChannelUpEnabled = false;
	public boolean actionChannelDownEnabled = false;
	public boolean actionMuteEnabled = false;
	public boolean actionZoneUpEnabled = false;
	public boolean actionZoneDownEnabled = false;
	public boolean touchEnabled = false;
	
	@Override
	public boolean authorizationManagement(IObjectWithAction objectWithAction) {
		return authorizationManagement(objectWithAction, false);
	}

	@Override
	public boolean authorizationManagement(IObjectWithAction objectWithAction, boolean readOnly) {
		// Clearing first means that when a device loses an action, or the device is null, the
		// matching flag ends false instead of keeping an earlier true.
		actionPlayEnabled = false;
		actionPauseEnabled = false;
		actionStopEnabled = false;
		actionSkipUpEnabled = false;
		actionSkipDownEnabled = false;
		actionPowerEnabled = false;
		actionVolumeUpEnabled = false;
		actionVolumeDownEnabled = false;
		actionChannelUpEnabled = false;
		actionChannelDownEnabled = false;
		actionMuteEnabled = false;
		actionZoneUpEnabled = false;
		actionZoneDownEnabled = false;
		touchEnabled = false;
		if (objectWithAction!=null && objectWithAction.getActions()!=null) {
			// Every element must be non-null, because its getters are called without a check; a
			// repeated descriptor just sets the same flag again.
			for (IActionDescriptor actDescr : objectWithAction.getActions()) {
				// Matching uses the property cdata text and ignores case, so
				// "clsid-devc-prop-play" also enables play. Each descriptor must return non-null
				// cdata, because equalsIgnoreCase is called on it. A descriptor sets at most one
				// button flag, and any other text sets none.
				if (actDescr.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-PLAY")) {
					actionPlayEnabled = true;
				} else if (actDescr.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-PAUSE")) {
					actionPauseEnabled = true;
				} else if (actDescr.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-STOP")) {
					actionStopEnabled = true;
				} else if (actDescr.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-SKIP-UP")) {
					actionSkipUpEnabled = true;
				} else if (actDescr.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-SKIP-DOWN")) {
					actionSkipDownEnabled = true;
				} else if (actDescr.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-POWER")) {
					actionPowerEnabled = true;
				} else if (actDescr.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-VOLUME-UP")) {
					actionVolumeUpEnabled = true;
				} else if (actDescr.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-VOLUME-DOWN")) {
					actionVolumeDownEnabled = true;
				} else if (actDescr.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-CHANNEL-UP")) {
					actionChannelUpEnabled = true;
				} else if (actDescr.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-CHANNEL-DOWN")) {
					actionChannelDownEnabled = true;
				} else if (actDescr.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-MUTE")) {
					actionMuteEnabled = true;
				} else if (actDescr.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-ZONE-UP")) {
					actionZoneUpEnabled = true;
				} else if (actDescr.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-ZONE-DOWN")) {
					actionZoneDownEnabled = true;
		        }
				// This check sits outside the button chain, so one descriptor can set both a
				// button flag and touchEnabled when its action type is AV.
				if (actDescr.getAction_clsid()==DeviceActionEnum.AV) {
					touchEnabled = true;
		        }
			}

		}
		// The result is false on every path, whatever flags were set above.
		return false;
	}

}
