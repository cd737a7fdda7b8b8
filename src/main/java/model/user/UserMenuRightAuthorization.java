package model.user;

import java.io.Serializable;

/**
 * Pairs one menu right with the way it is granted or refused, either explicitly or by inheritance.
 */
public class UserMenuRightAuthorization implements Serializable {

	// Serialized version id
	private static final long serialVersionUID = 550163996042357469L;

	/**
	 * Le droit d'accès concerné
	 */
	private UserMenuRightEnum right;

	/**
	 * Le type d'autorisation
	 */
	private UserAuthorizationTypeEnum authType;
}
