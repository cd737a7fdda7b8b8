package model.user;

/*
	Définition des différents scopes de l'utilisateur
	GUEST
	USER
	DESIGNER
*/
public enum UserTypeEnum {
	// GUEST
	GUEST,

	// USER
	USER,

	// DESIGNER
	DESIGNER
}
