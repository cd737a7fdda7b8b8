/*
 * Turns a device's list of action descriptors into one public boolean flag per supported Sonos
 * command, plus the bounds of the group-volume value. Both authorizationManagement overloads lead
 * to the two-argument form. That form scans every descriptor into local flags, compares them with
 * the stored fields, then overwrites the fields and reports whether any flag changed. The fields
 * are the only state and persist between calls, so the result describes the difference from the
 * previous call on the same instance. A null device or null action list clears all flags instead.
 */
package holders.audiovideo;

import holders.ActionPermHolder;

import model.action.ActionParameterDescriptor;
import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

/**
 * Because the flags are instance fields, the change result is relative to the last scan made
 * through the same instance; a fresh instance starts with every flag false.
 */
public class SonosActionPermHolder implements ActionPermHolder{
	/**
	 * Delegates to the two-argument form with isInternalDetection set to false and returns its
	 * change result unchanged.
	 */
	public boolean authorizationManagement(IObjectWithAction info) {
		return authorizationManagement(info, false);
	}
	
	/**
	 * Each flag is true only while the last scanned descriptor list held a matching property, and
	 * for the On/Off/Toggle variants a matching action as well; all start false and are public
	 * fields with no accessors.
	 */
	public boolean actionPlayEnabled = false;
	public boolean actionPauseEnabled = false;
	public boolean actionStopEnabled = false;
	public boolean actionNextEnabled = false;
	public boolean actionPreviousEnabled = false;
	public boolean actionMuteOnEnabled = false;
	public boolean actionMuteOffEnabled = false;
	public boolean actionMuteToggleEnabled = false;
	public boolean actionMuteGroupOnEnabled = false;
	public boolean actionMuteGroupOffEnabled = false;
	public boolean actionMuteGroupToggleEnabled = false;
	public boolean actionVolumeEnabled = false;
	public boolean actionVolumeGroupEnabled = false;
	public boolean actionLoudnessOnEnabled = false;
	public boolean actionLoudnessOffEnabled = false;
	public boolean actionLoudnessToggleEnabled = false;
	public boolean actionRandomOnEnabled = false;
	public boolean actionRandomOffEnabled = false;
	public boolean actionRandomToggleEnabled = false;
	public boolean actionRepeatOnEnabled = false;
	public boolean actionRepeatOffEnabled = false;
	public boolean actionRepeatToggleEnabled = false;
	public boolean actionFadeOnEnabled = false;
	public boolean actionFadeOffEnabled = false;
	public boolean actionFadeToggleEnabled = false;
	public boolean actionBassEnabled = false;
	public boolean actionTrebleEnabled = false;
	public boolean actionBalanceEnabled = false;
	
	public boolean actionListenFavoriEnabled = false;
	public boolean actionListenRadioEnabled = false;
	public boolean actionLoadSavedPlaylistEnabled = false;
	
	public boolean actionListenEntryStreamEnabled = false;
	public boolean actionDeleteListEnabled = false;
	public boolean actionRemoveFromGroupEnabled = false;
	
	public boolean actionJoinGroupEnabled = false;
	public boolean actionPowerOnEnabled = false;
	public boolean actionPowerOffEnabled = false;
	
	
	/**
	 * Bounds of the group-volume "value" parameter; the defaults 0 and 100 hold until a
	 * VOLUME_GROUP descriptor supplies a non-NaN min and max, and a null device or list does not
	 * reset them.
	 */
	public int volumeGroupMin = 0;
	public int volumeGroupMax = 100;
	
	/**
	 * Runs in three phases: gather into locals, compare the locals with the fields, copy the
	 * locals into the fields. Gathering into locals first lets the comparison see old and new
	 * values side by side, and the method returns true when at least one of the 37 flags differs.
	 * Example: if the last call saw only PLAY and this one sees PLAY and PAUSE, the pause flag
	 * goes from false to true and true is returned; a repeat call with the same list returns
	 * false.
	 */
	public boolean authorizationManagement(IObjectWithAction info, boolean isInternalDetection) {
		// With no device or no action list, every flag is cleared and true is returned without
		// comparing to the old flags, so callers see a change even if all flags were already
		// false; the volume-group bounds keep their values.
		if (info == null || info.getActions() == null){
			actionPlayEnabled = false;
			actionPauseEnabled = false;
			actionStopEnabled = false;
			actionNextEnabled = false;
			actionPreviousEnabled = false;
			actionMuteOnEnabled = false;
			actionMuteOffEnabled = false;
			actionMuteToggleEnabled = false;
			actionMuteGroupOnEnabled = false;
			actionMuteGroupOffEnabled = false;
			actionMuteGroupToggleEnabled = false;
			actionVolumeEnabled = false;
			actionVolumeGroupEnabled = false;
			actionLoudnessOnEnabled = false;
			actionLoudnessOffEnabled = false;
			actionLoudnessToggleEnabled = false;
			actionRandomOnEnabled = false;
			actionRandomOffEnabled = false;
			actionRandomToggleEnabled = false;
			actionRepeatOnEnabled = false;
			actionRepeatOffEnabled = false;
			actionRepeatToggleEnabled = false;
			actionFadeOnEnabled = false;
			actionFadeOffEnabled = false;
			actionFadeToggleEnabled = false;
			actionBassEnabled = false;
			actionTrebleEnabled = false;
			actionBalanceEnabled = false;
			actionListenFavoriEnabled = false;
			actionListenRadioEnabled = false;
			actionLoadSavedPlaylistEnabled = false;
			actionListenEntryStreamEnabled = false;
			actionDeleteListEnabled= false;
			actionRemoveFromGroupEnabled= false;
			actionJoinGroupEnabled= false;
			actionPowerOnEnabled = false;
			actionPowerOffEnabled = false;
			return true;
		}
		
		// Every local starts false, so a property absent from this list ends up disabled after the
		// copy-back; this is how a command disappears when the device stops offering it.
		boolean enabledActionPlay = false;
		boolean enabledActionPause = false;
		boolean enabledActionStop = false;
		boolean enabledActionNext = false;
		boolean enabledActionPrevious = false;
		boolean enabledActionMuteOn = false;
		boolean enabledActionMuteOff = false;
		boolean enabledActionMuteToggle = false;
		boolean enabledActionMuteGroupOn = false;
		boolean enabledActionMuteGroupOff = false;
		boolean enabledActionMuteGroupToggle = false;
		boolean enabledActionVolume = false;
		boolean enabledActionVolumeGroup = false;
		boolean enabledActionLoudnessOn = false;
		boolean enabledActionLoudnessOff = false;
		boolean enabledActionLoudnessToggle = false;
		boolean enabledActionRandomOn = false;
		boolean enabledActionRandomOff = false;
		boolean enabledActionRandomToggle = false;
		boolean enabledActionRepeatOn = false;
		boolean enabledActionRepeatOff = false;
		boolean enabledActionRepeatToggle = false;
		boolean enabledActionFadeOn = false;
		boolean enabledActionFadeOff = false;
		boolean enabledActionFadeToggle = false;
		boolean enabledActionBass =  false;
		boolean enabledActionTreble =  false;
		boolean enabledActionBalance = false;
		
		boolean enabledActionListenFavori = false;
		boolean enabledActionListenRadio = false;
		boolean enabledActionLoadSavedPlaylist = false;
		
		boolean enabledActionListenEntryStream =  false;
		boolean enabledActionDeleteList =  false;
		boolean enabledActionRemoveFromGroup =  false;
		
		boolean enabledActionJoinGroup =  false;
		boolean enabledActionPowerOn= false;
		boolean enabledActionPowerOff= false;
		
		
		// A property may appear several times, for example MUTE once with ON and once with OFF;
		// each match only sets a local to true, so duplicates and order do not matter, except that
		// a later VOLUME_GROUP range overwrites an earlier one.
		for(IActionDescriptor desc : info.getActions()){
			// Descriptors missing either the action id or the property id are skipped entirely,
			// even for properties such as PLAY whose branch ignores the action id.
			if (desc.getAction_clsid() != null && desc.getProp_clsid() != null){
				if (desc.getProp_clsid() == DevicePropertyEnum.PLAY)
					enabledActionPlay = true;
				else if (desc.getProp_clsid() == DevicePropertyEnum.PAUSE)
					enabledActionPause = true;
				else if (desc.getProp_clsid() == DevicePropertyEnum.STOP)
					enabledActionStop = true;
				else if (desc.getProp_clsid() == DevicePropertyEnum.NEXT)
					enabledActionNext = true;
				else if (desc.getProp_clsid() == DevicePropertyEnum.PREVIOUS)
					enabledActionPrevious = true;
				else if (desc.getProp_clsid() == DevicePropertyEnum.MUTE){ 
					// For the On/Off/Toggle properties the action id picks which of the three
					// flags is set; an action other than ON, OFF or TOGGLE enables none of them.
					if (desc.getAction_clsid() == DeviceActionEnum.ON)
						enabledActionMuteOn = true;
					if (desc.getAction_clsid() == DeviceActionEnum.OFF)
						enabledActionMuteOff = true;
					if (desc.getAction_clsid() == DeviceActionEnum.TOGGLE)
						enabledActionMuteToggle = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.MUTE_GROUP){ 
					if (desc.getAction_clsid() == DeviceActionEnum.ON)
						enabledActionMuteGroupOn = true;
					if (desc.getAction_clsid() == DeviceActionEnum.OFF)
						enabledActionMuteGroupOff = true;
					if (desc.getAction_clsid() == DeviceActionEnum.TOGGLE)
						enabledActionMuteGroupToggle = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.LOUDNESS){ 
					if (desc.getAction_clsid() == DeviceActionEnum.ON)
						enabledActionLoudnessOn = true;
					if (desc.getAction_clsid() == DeviceActionEnum.OFF)
						enabledActionLoudnessOff = true;
					if (desc.getAction_clsid() == DeviceActionEnum.TOGGLE)
						enabledActionLoudnessToggle = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.RANDOM){ 
					if (desc.getAction_clsid() == DeviceActionEnum.ON)
						enabledActionRandomOn = true;
					if (desc.getAction_clsid() == DeviceActionEnum.OFF)
						enabledActionRandomOff = true;
					if (desc.getAction_clsid() == DeviceActionEnum.TOGGLE)
						enabledActionRandomToggle = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.REPEAT){ 
					if (desc.getAction_clsid() == DeviceActionEnum.ON)
						enabledActionRepeatOn = true;
					if (desc.getAction_clsid() == DeviceActionEnum.OFF)
						enabledActionRepeatOff = true;
					if (desc.getAction_clsid() == DeviceActionEnum.TOGGLE)
						enabledActionRepeatToggle = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.FADE){ 
					if (desc.getAction_clsid() == DeviceActionEnum.ON)
						enabledActionFadeOn = true;
					if (desc.getAction_clsid() == DeviceActionEnum.OFF)
						enabledActionFadeOff = true;
					if (desc.getAction_clsid() == DeviceActionEnum.TOGGLE)
						enabledActionFadeToggle = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.VOLUME){ 
					// VOLUME, BASS, TREBLE, BALANCE and the list and group commands below enable
					// their single flag for any non-null action id.
					enabledActionVolume = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.VOLUME_GROUP){ 
					// Scans the parameter descriptors for one named "value", matched
					// case-insensitively, to learn the range of the group volume.
					if (desc.getDescriptor() != null){
						for (ActionParameterDescriptor act : desc.getDescriptor()) {
							if (act.name != null){
								// Both bounds must be real numbers; if either is NaN, the stored
								// bounds keep their previous values, initially 0 and 100.
								if (act.name.equalsIgnoreCase("value") && !Float.isNaN(act.min) && !Float.isNaN(act.max)){
									// The int cast drops the fraction toward zero, so min 0.5 and
									// max 99.9 give 0 and 99.
									this.volumeGroupMin = (int)act.min;
									this.volumeGroupMax = (int)act.max;
								}
							}
						}
					}
					// The flag is set whether or not a usable range was found.
					enabledActionVolumeGroup = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.BASS){ 
					enabledActionBass = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.TREBLE){ 
					enabledActionTreble = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.BALANCE){ 
					enabledActionBalance = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.LISTENFAVORI){ 
					enabledActionListenFavori = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.LISTENRADIO){ 
					enabledActionListenRadio = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.LOADSAVEDPLAYLIST){ 
					enabledActionLoadSavedPlaylist = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.LISTENENTRYSTREAM){ 
					enabledActionListenEntryStream = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.DELETELIST){ 
					enabledActionDeleteList = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.REMOVEFROMGROUP){ 
					enabledActionRemoveFromGroup = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.JOINGROUP){ 
					enabledActionJoinGroup = true;
				}
				else if (desc.getProp_clsid() == DevicePropertyEnum.POWER){
					if (desc.getAction_clsid() == DeviceActionEnum.ON)
						enabledActionPowerOn = true;
					if (desc.getAction_clsid() == DeviceActionEnum.OFF)
						enabledActionPowerOff = true;
				}
			}
		}
		
		// The comparison must run before the copy-back below; after it, every field would equal
		// its local and the result would be false.
		boolean changeAuthorization = false;
		if (actionPlayEnabled != enabledActionPlay)
			changeAuthorization = true;
		if (actionPauseEnabled != enabledActionPause)
			changeAuthorization = true;
		if (actionStopEnabled != enabledActionStop)
			changeAuthorization = true;
		if (actionNextEnabled != enabledActionNext)
			changeAuthorization = true;
		if (actionPreviousEnabled != enabledActionPrevious)
			changeAuthorization = true;
		if (actionMuteOnEnabled != enabledActionMuteOn)
			changeAuthorization = true;
		if (actionMuteOffEnabled != enabledActionMuteOff)
			changeAuthorization = true;
		if (actionMuteToggleEnabled != enabledActionMuteToggle)
			changeAuthorization = true;
		if (actionMuteGroupOnEnabled != enabledActionMuteGroupOn)
			changeAuthorization = true;
		if (actionMuteGroupOffEnabled != enabledActionMuteGroupOff)
			changeAuthorization = true;
		if (actionMuteGroupToggleEnabled != enabledActionMuteGroupToggle)
			changeAuthorization = true;
		if (actionVolumeEnabled != enabledActionVolume)
			changeAuthorization = true;
		if (actionVolumeGroupEnabled != enabledActionVolumeGroup)
			changeAuthorization = true;
		if (actionLoudnessOnEnabled != enabledActionLoudnessOn)
			changeAuthorization = true;
		if (actionLoudnessOffEnabled != enabledActionLoudnessOff)
			changeAuthorization = true;
		if (actionLoudnessToggleEnabled != enabledActionLoudnessToggle)
			changeAuthorization = true;
		if (actionRandomOnEnabled != enabledActionRandomOn)
			changeAuthorization = true;
		if (actionRandomOffEnabled != enabledActionRandomOff)
			changeAuthorization = true;
		if (actionRandomToggleEnabled != enabledActionRandomToggle)
			changeAuthorization = true;
		if (actionRepeatOnEnabled != enabledActionRepeatOn)
			changeAuthorization = true;
		if (actionRepeatOffEnabled != enabledActionRepeatOff)
			changeAuthorization = true;
		if (actionRepeatToggleEnabled != enabledActionRepeatToggle)
			changeAuthorization = true;
		if (actionFadeOnEnabled != enabledActionFadeOn)
			changeAuthorization = true;
		if (actionFadeOffEnabled != enabledActionFadeOff)
			changeAuthorization = true;
		if (actionFadeToggleEnabled != enabledActionFadeToggle)
			changeAuthorization = true;
		if (actionBassEnabled != enabledActionBass)
			changeAuthorization = true;
		if (actionTrebleEnabled != enabledActionTreble)
			changeAuthorization = true;
		if (actionBalanceEnabled != enabledActionBalance)
			changeAuthorization = true;
		
		if (actionListenFavoriEnabled != enabledActionListenFavori)
			changeAuthorization = true;
		if (actionListenRadioEnabled != enabledActionListenRadio)
			changeAuthorization = true;
		if (actionLoadSavedPlaylistEnabled != enabledActionLoadSavedPlaylist)
			changeAuthorization = true;
		
		if (actionListenEntryStreamEnabled != enabledActionListenEntryStream)
			changeAuthorization = true;
		if (actionDeleteListEnabled != enabledActionDeleteList)
			changeAuthorization = true;
		if (actionRemoveFromGroupEnabled != enabledActionRemoveFromGroup)
			changeAuthorization = true;
		
		if (actionJoinGroupEnabled != enabledActionJoinGroup)
			changeAuthorization = true;
		if (actionPowerOnEnabled != enabledActionPowerOn)
			changeAuthorization = true;
		if (actionPowerOffEnabled != enabledActionPowerOff)
			changeAuthorization = true;
		
		// Fields are overwritten unconditionally, so from here on they mirror exactly the
		// descriptors of this call.
		actionPlayEnabled = enabledActionPlay;
		actionPauseEnabled= enabledActionPause;
		actionStopEnabled= enabledActionStop;
		actionNextEnabled = enabledActionNext;
		actionPreviousEnabled= enabledActionPrevious;
		actionMuteOnEnabled= enabledActionMuteOn;
		actionMuteOffEnabled = enabledActionMuteOff;
		actionMuteToggleEnabled = enabledActionMuteToggle;
		actionMuteGroupOnEnabled= enabledActionMuteGroupOn;
		actionMuteGroupOffEnabled = enabledActionMuteGroupOff;
		actionMuteGroupToggleEnabled = enabledActionMuteGroupToggle;
		actionVolumeEnabled = enabledActionVolume;
		actionVolumeGroupEnabled = enabledActionVolumeGroup;
		actionLoudnessOnEnabled = enabledActionLoudnessOn;
		actionLoudnessOffEnabled = enabledActionLoudnessOff;
		actionLoudnessToggleEnabled = enabledActionLoudnessToggle;
		actionRandomOnEnabled = enabledActionRandomOn;
		actionRandomOffEnabled = enabledActionRandomOff;
		actionRandomToggleEnabled = enabledActionRandomToggle;
		actionRepeatOnEnabled = enabledActionRepeatOn;
		actionRepeatOffEnabled = enabledActionRepeatOff;
		actionRepeatToggleEnabled = enabledActionRepeatToggle;
		actionFadeOnEnabled = enabledActionFadeOn;
		actionFadeOffEnabled = enabledActionFadeOff;
		actionFadeToggleEnabled = enabledActionFadeToggle;
		actionBassEnabled = enabledActionBass;
		actionTrebleEnabled = enabledActionTreble;
		actionBalanceEnabled = enabledActionBalance;
		
		actionListenFavoriEnabled = enabledActionListenFavori;
		actionListenRadioEnabled = enabledActionListenRadio;
		actionLoadSavedPlaylistEnabled = enabledActionLoadSavedPlaylist;
		
		actionListenEntryStreamEnabled= enabledActionListenEntryStream;
		actionDeleteListEnabled= enabledActionDeleteList;
		actionRemoveFromGroupEnabled = enabledActionRemoveFromGroup;
		
		actionJoinGroupEnabled= enabledActionJoinGroup;
		actionPowerOnEnabled= enabledActionPowerOn;
		actionPowerOffEnabled= enabledActionPowerOff;
		
		// True means at least one command was added or removed since the previous call; the
		// volume-group bounds do not take part in this check.
		return changeAuthorization;
	}
	
}
