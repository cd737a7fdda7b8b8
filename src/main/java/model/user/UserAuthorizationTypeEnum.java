package model.user;

/**
 * Two independent axes: explicit versus inherited, and locked versus unlocked.
 */
public enum UserAuthorizationTypeEnum {
	LOCK,                 // Explicitement non autorisé
	UNLOCK,               // Explicitement     autorisé
	INHERITED_LOCK,       // Non autorisé par hérédité
	INHERITED_UNLOCK      // Autorisé par hérédité
}
