/*
 * Holds what a multiroom system supports: its optional actions and its permitted add modes, each
 * set as a whole list.
 */
package model.audiovideo.multiroom;

import java.util.List;

public class MultiroomCapabilitiesDescriptor {

	private List<MultiroomOptionalActionEnum> optionalActions;
	private List<AddTypeEnum> authorizedAddTypes; 

	public List<MultiroomOptionalActionEnum> getOptionalActions() {
		return optionalActions;
	}
	
	
	/**
	 * A null list enables no action, unlike MediaDescriptor, where a null add-mode list allows
	 * everything.
	 */
	public boolean isOptionalActionEnabled(MultiroomOptionalActionEnum moae) {
		return optionalActions != null && optionalActions.contains(moae);
	}

	public void setOptionalActions(
			List<MultiroomOptionalActionEnum> optionalActions) {
		this.optionalActions = optionalActions;
	}

	public List<AddTypeEnum> getAuthorizedAddTypes() {
		return authorizedAddTypes;
	}

	public void setAuthorizedAddTypes(List<AddTypeEnum> authorizedAddTypes) {
		this.authorizedAddTypes = authorizedAddTypes;
	}
}
