/*
 * Maps a device's action descriptors onto remote-control flags by matching each descriptor's
 * textual property id, case-insensitively, against fixed id strings. It also records whether any
 * descriptor carries the AV action. Both overloads end in the two-argument form, which clears the
 * 21 command flags, rescans the list and always returns false, so callers cannot learn from the
 * result whether anything changed.
 */
package holders.audiovideo;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.IObjectWithAction;

/**
 * Unlike the Sonos holder, it reads the string form of the property id rather than the enum.
 */
public class XBMCActionPermHolder implements ActionPermHolder{
	
	public boolean actionBackEnabled = false;//CLSID-DEVC-PROP-BACK
	public boolean actionDownEnabled = false;//CLSID-DEVC-PROP-DOWN
	public boolean actionHomeEnabled = false;//CLSID-DEVC-PROP-HOME
	public boolean actionLeftEnabled = false;//CLSID-DEVC-PROP-LEFT
	public boolean actionRightEnabled = false;//CLSID-DEVC-PROP-RIGHT
	public boolean actionSelectEnabled = false;//CLSID-DEVC-PROP-SELECT
	public boolean actionUpEnabled = false;//CLSID-DEVC-PROP-UP
	public boolean actionInfoEnabled = false;//CLSID-DEVC-PROP-INFO
	public boolean actionMenuEnabled = false;//CLSID-DEVC-PROP-MENU
	public boolean actionVideoEnabled = false;//CLSID-DEVC-PROP-MYVIDEO
	public boolean actionMusicEnabled = false;//CLSID-DEVC-PROP-MYMUSIC
	public boolean actionPicturesEnabled = false;//CLSID-DEVC-PROP-MYPICTURES
	public boolean actionTvEnabled = false;//CLSID-DEVC-PROP-MYTV
	public boolean actionRewindEnabled = false;//CLSID-DEVC-PROP-REWIND
	public boolean actionReverseEnabled = false;//CLSID-DEVC-PROP-REVERSE
	public boolean actionPlayEnabled = false;//CLSID-DEVC-PROP-PLAY
	public boolean actionForwardEnabled = false;//CLSID-DEVC-PROP-FORWARD
	public boolean actionPrevEnabled = false;//CLSID-DEVC-PROP-SKIPMINUS
	public boolean actionNextEnabled = false;//CLSID-DEVC-PROP-SKIPPLUS
	public boolean actionStopEnabled = false;//CLSID-DEVC-PROP-STOP
	public boolean actionPauseEnabled = false;//CLSID-DEVC-PROP-PAUSE
	/**
	 * Set when any descriptor's action id is AV, regardless of which property that descriptor
	 * names.
	 */
	public boolean touchEnabled = false;
	
	/**
	 * Delegates with isInternalDetection set to false; the result is false either way.
	 */
	public boolean authorizationManagement(IObjectWithAction info) {
		return authorizationManagement(info, false);
	}
	
	public boolean authorizationManagement(IObjectWithAction info, boolean isInternalDetection) {
		// Flags are cleared first, so a command missing from the new list, or a null list, leaves
		// its flag false.
		actionBackEnabled = false;
		actionDownEnabled = false;
		actionHomeEnabled = false;
		actionLeftEnabled = false;
		actionRightEnabled = false;
		actionSelectEnabled = false;
		actionUpEnabled = false;
		actionInfoEnabled = false;
		actionMenuEnabled = false;
		actionVideoEnabled = false;
		actionMusicEnabled = false;
		actionPicturesEnabled = false;
		actionTvEnabled = false;
		actionRewindEnabled = false;
		actionReverseEnabled = false;
		actionPlayEnabled = false;
		actionForwardEnabled = false;
		actionPrevEnabled = false;
		actionNextEnabled = false;
		actionStopEnabled = false;
		actionPauseEnabled = false;
		
		// Returns before the scan, leaving every command flag false.
		if (info == null || info.getActions() == null){
			return false;
		}
		
		// Each descriptor sets at most one command flag because the property strings are distinct;
		// repeated descriptors just set the same flag again.
		for(IActionDescriptor desc : info.getActions()){
			// Matching ignores case, so "clsid-devc-prop-back" also enables Back; an id matching
			// none of the strings sets no command flag but can still enable touch below.
			if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-BACK")){
				actionBackEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-DOWN")){
				actionDownEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-HOME")){
				actionHomeEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-LEFT")){
				actionLeftEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-RIGHT")){
				actionRightEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-SELECT")){
				actionSelectEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-UP")){
				actionUpEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-INFO")){
				actionInfoEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-MENU")){
				actionMenuEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-MYVIDEO")){
				actionVideoEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-MYMUSIC")){
				actionMusicEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-MYPICTURES")){
				actionPicturesEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-MYTV")){
				actionTvEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-REWIND")){
				actionRewindEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-REVERSE")){
				actionReverseEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-PLAY")){
				actionPlayEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-FORWARD")){
				actionForwardEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-SKIPMINUS")){
				// SKIPMINUS feeds the previous-track flag, and SKIPPLUS, tested last, feeds the
				// next-track flag.
				actionPrevEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-STOP")){
				actionStopEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-PAUSE")){
				actionPauseEnabled = true;
			}
			else if (desc.getProp_clsid_cdata().equalsIgnoreCase("CLSID-DEVC-PROP-SKIPPLUS")){
				actionNextEnabled = true;
			}
			// Checked for every descriptor after the property chain, so one descriptor can both
			// enable a command and enable touch.
			if (desc.getAction_clsid() == DeviceActionEnum.AV){ //all touch
				touchEnabled = true;
			}
		}
					
		// The constant false gives callers no change signal, so they must read the flags
		// themselves.
		return false;
	}
}
