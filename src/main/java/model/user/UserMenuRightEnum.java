package model.user;

/**
 * Menu rights held by UserDescriptor. A right missing from a user's list makes isAuthorized return
 * false.
 */
public enum UserMenuRightEnum {
	NAVIGATION, // Navigation sur plan, menu localisations,...
	VISIO, // Consultation des messages de visiotics avec le bouton visio
	SCENARIO, // Menu scénario
	SCHEDULING, // Menu Planning
	STATS, // Menu Statistiques
	ALERT_HISTORY, // Menu Journal des alertes ou historique
	RECORDS, // Menu enregistrements
	RIGHTS, // Menu Droits d'accès
	MP3, // Menu musique
	LOGOUT, // Menu Fermer la session
	UPDATE, // Menu Mise à jour
	EDITION, // Menu Edition
	CAMERA, // Menu Caméra
	TYCAM, // Menu Tycam
	LIVING_SCENARIO_EDITION; // Edition de scénario de séjour
}
