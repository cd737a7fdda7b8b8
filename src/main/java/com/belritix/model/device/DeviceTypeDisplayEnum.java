/*
 * Pairs DeviceTypeEnum constants with four Android drawable resource ids, so UI code can pick an
 * icon from a device type and a state. Each constant's constructor stores the wrapped type plus
 * its resIdDeft, on/opened, intermediate and off/closed drawables, and the four annotated getters
 * return them unchanged. getEnumFromDeviceTypeEnum is the entry point from the domain model: it
 * scans the constants in declaration order, returns the first whose wrapped type equals its
 * argument, and falls back to UNKNOW. toString reports the wrapped type rather than this
 * constant's own name.
 */
package com.belritix.model.device;

import android.support.annotation.DrawableRes;

import com.belritix.commonresourceslib.R;

import model.device.DeviceTypeEnum;

/**
 * Each constant passes, in this order, the matching DeviceTypeEnum and then the resIdDeft,
 * on/opened, intermediate and off/closed drawables. All four ids are plain ints, so two swapped
 * arguments still compile, and only their position keeps the slots apart. Constant names here
 * match the wrapped DeviceTypeEnum names one for one, but lookups never depend on that because
 * they compare the wrapped value.
 */
public enum DeviceTypeDisplayEnum {
	/**
	 * UNKNOW is also what getEnumFromDeviceTypeEnum returns for a null argument or for a type with
	 * no row below, so its four slots must stay valid drawables. It repeats one drawable in every
	 * slot, so its icon never changes with state.
	 */
	UNKNOW(DeviceTypeEnum.UNKNOW,
			R.drawable.icon_unknow, R.drawable.icon_unknow, R.drawable.icon_unknow, R.drawable.icon_unknow),
	/**
	 * Every row from here through MULTIROOM except AUDIOVIDEO_UNIVERSEL repeats one drawable in
	 * all four slots, so each getter returns the same id whatever state a caller asks for.
	 */
	LECTEUR_DVD(DeviceTypeEnum.LECTEUR_DVD,
			R.drawable.icon_dvd, R.drawable.icon_dvd, R.drawable.icon_dvd, R.drawable.icon_dvd),
	TELEVISION(DeviceTypeEnum.TELEVISION,
			R.drawable.icon_tv, R.drawable.icon_tv, R.drawable.icon_tv, R.drawable.icon_tv),
	SATELLITE(DeviceTypeEnum.SATELLITE,
			R.drawable.icon_sat, R.drawable.icon_sat, R.drawable.icon_sat, R.drawable.icon_sat),
	RECEIVER(DeviceTypeEnum.RECEIVER,
			R.drawable.icon_ampli, R.drawable.icon_ampli, R.drawable.icon_ampli, R.drawable.icon_ampli),
	TUNER(DeviceTypeEnum.TUNER,
			R.drawable.icon_tuner, R.drawable.icon_tuner, R.drawable.icon_tuner, R.drawable.icon_tuner),
	VIDEO_PROJ(DeviceTypeEnum.VIDEO_PROJ,
			R.drawable.icon_projector, R.drawable.icon_projector, R.drawable.icon_projector, R.drawable.icon_projector),
	DUNEHD(DeviceTypeEnum.DUNEHD,
			R.drawable.icon_dunehd, R.drawable.icon_dunehd, R.drawable.icon_dunehd, R.drawable.icon_dunehd),
	SONOS(DeviceTypeEnum.SONOS,
			R.drawable.icon_sonos, R.drawable.icon_sonos, R.drawable.icon_sonos, R.drawable.icon_sonos),
	POPCORN(DeviceTypeEnum.POPCORN,
			R.drawable.icon_popcorn, R.drawable.icon_popcorn, R.drawable.icon_popcorn, R.drawable.icon_popcorn),
	/**
	 * Only resIdDeft differs in this row: getResIdDeft gives device_icon_universal, while the
	 * on/opened, intermediate and off/closed getters all give icon_teleco.
	 */
	AUDIOVIDEO_UNIVERSEL(DeviceTypeEnum.AUDIOVIDEO_UNIVERSEL,
			R.drawable.device_icon_universal, R.drawable.icon_teleco, R.drawable.icon_teleco, R.drawable.icon_teleco),
	XBMC(DeviceTypeEnum.XBMC,
			R.drawable.icon_kodi, R.drawable.icon_kodi, R.drawable.icon_kodi, R.drawable.icon_kodi),
	/**
	 * SMART_TV reuses TELEVISION's drawable in every slot, so the two types look the same in any
	 * state.
	 */
	SMART_TV(DeviceTypeEnum.SMART_TV,
			R.drawable.icon_tv, R.drawable.icon_tv, R.drawable.icon_tv, R.drawable.icon_tv),
	PLEX(DeviceTypeEnum.PLEX,
			R.drawable.icon_plex, R.drawable.icon_plex, R.drawable.icon_plex, R.drawable.icon_plex),
	MULTIROOM(DeviceTypeEnum.MULTIROOM,
			R.drawable.icon_multiroom, R.drawable.icon_multiroom, R.drawable.icon_multiroom, R.drawable.icon_multiroom),
	/**
	 * THERMOSTAT_D_AMBIANCE, CENTRALE_THERMOREGULATION, THERMOSTAT_UNIVERSEL, THERMOSTAT_SYNCO,
	 * CLIMATISATION, THERMOSTAT_VIRTUEL and THERMOMETRE all use icon_thermostat for resIdDeft,
	 * icon_thermometre_on for on/opened and intermediate, and icon_thermometre_off for off/closed.
	 * Each row names its ids separately, so editing one leaves the others unchanged.
	 */
	THERMOSTAT_D_AMBIANCE(DeviceTypeEnum.THERMOSTAT_D_AMBIANCE,
			R.drawable.icon_thermostat, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_off),
	CENTRALE_THERMOREGULATION(DeviceTypeEnum.CENTRALE_THERMOREGULATION,
			R.drawable.icon_thermostat, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_off),
	RADIATEUR(DeviceTypeEnum.RADIATEUR,
			R.drawable.icon_radiateur, R.drawable.icon_radiateur_on, R.drawable.icon_radiateur_on, R.drawable.icon_radiateur_off),
	SECHE_SERVIETTE(DeviceTypeEnum.SECHE_SERVIETTE,
			R.drawable.icon_secheserviettes, R.drawable.icon_secheserviettes_on, R.drawable.icon_secheserviettes_on, R.drawable.icon_secheserviettes_off),
	/**
	 * CHAUDIERE puts its _off drawable in resIdDeft as well, so getResIdDeft and getResIdOffClosed
	 * return the same id. CUMULUS and PLANCHER_CHAUFFANT below follow the same pattern.
	 */
	CHAUDIERE(DeviceTypeEnum.CHAUDIERE,
			R.drawable.icon_chaudiere_off, R.drawable.icon_chaudiere_on, R.drawable.icon_chaudiere_on, R.drawable.icon_chaudiere_off),
	VANNE_KIEBACK_N_PETER(DeviceTypeEnum.VANNE_KIEBACK_N_PETER,
			R.drawable.icon_radiateur, R.drawable.icon_radiateur_on, R.drawable.icon_radiateur_on, R.drawable.icon_radiateur_off),
	THERMOSTAT_UNIVERSEL(DeviceTypeEnum.THERMOSTAT_UNIVERSEL,
			R.drawable.icon_thermostat, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_off),
	THERMOSTAT_SYNCO(DeviceTypeEnum.THERMOSTAT_SYNCO,
			R.drawable.icon_thermostat, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_off),
	CLIMATISATION(DeviceTypeEnum.CLIMATISATION,
			R.drawable.icon_thermostat, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_off),
	CUMULUS(DeviceTypeEnum.CUMULUS,
			R.drawable.cumulus_off, R.drawable.cumulus_on, R.drawable.cumulus_on, R.drawable.cumulus_off),
	PLANCHER_CHAUFFANT(DeviceTypeEnum.PLANCHER_CHAUFFANT,
			R.drawable.plancher_chauffant_off, R.drawable.plancher_chauffant_on, R.drawable.plancher_chauffant_on, R.drawable.plancher_chauffant_off),
	THERMOSTAT_VIRTUEL(DeviceTypeEnum.THERMOSTAT_VIRTUEL,
			R.drawable.icon_thermostat, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_off),
	/**
	 * ECLAIRAGE, VARIATEUR_230V, VARIATEUR_1_10V and LIGHTING_UNIVERSEL use the unsuffixed
	 * icon_lampe for both resIdDeft and off/closed, and icon_lampe_on for the two middle slots.
	 */
	ECLAIRAGE(DeviceTypeEnum.ECLAIRAGE,
			R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe_on, R.drawable.icon_lampe),
	/**
	 * The suffixes run the other way here. The on/opened and intermediate slots hold icon_prises
	 * with no suffix, and the _off variant fills resIdDeft and off/closed.
	 */
	PRISES_ELECTRIQUES(DeviceTypeEnum.PRISES_ELECTRIQUES,
			R.drawable.icon_prises_off, R.drawable.icon_prises, R.drawable.icon_prises, R.drawable.icon_prises_off),
	VARIATEUR_230V(DeviceTypeEnum.VARIATEUR_230V,
			R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe_on, R.drawable.icon_lampe),
	VARIATEUR_1_10V(DeviceTypeEnum.VARIATEUR_1_10V,
			R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe_on, R.drawable.icon_lampe),
	LED_RVB(DeviceTypeEnum.LED_RVB,
			R.drawable.icon_led, R.drawable.icon_led_on, R.drawable.icon_led_on, R.drawable.icon_led_off),
	LIGHTING_UNIVERSEL(DeviceTypeEnum.LIGHTING_UNIVERSEL,
			R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe_on, R.drawable.icon_lampe),
	PHILIPS_HUE(DeviceTypeEnum.PHILIPS_HUE,
			R.drawable.philips_hue_off, R.drawable.philips_hue_on, R.drawable.philips_hue_on, R.drawable.philips_hue_off),
	SWITCH(DeviceTypeEnum.SWITCH,
			R.drawable.ic_switch_off_40dp, R.drawable.ic_switch_on_40dp, R.drawable.ic_switch_on_40dp, R.drawable.ic_switch_off_40dp),
	/**
	 * ECRAN_DE_CINEMA keeps icon_cinema in three slots and switches only off/closed to
	 * icon_cinema_up. A caller asking for on/opened therefore gets the same picture as resIdDeft.
	 */
	ECRAN_DE_CINEMA(DeviceTypeEnum.ECRAN_DE_CINEMA,
			R.drawable.icon_cinema, R.drawable.icon_cinema, R.drawable.icon_cinema, R.drawable.icon_cinema_up),
	PORTAIL_ELECTRIQUE(DeviceTypeEnum.PORTAIL_ELECTRIQUE,
			R.drawable.icon_portail_off, R.drawable.icon_portail_on, R.drawable.icon_portail_on, R.drawable.icon_portail_off),
	PORTE_ELECTRIQUE(DeviceTypeEnum.PORTE_ELECTRIQUE,
			R.drawable.icon_porte_off, R.drawable.icon_porte_on, R.drawable.icon_porte_on, R.drawable.icon_porte_off),
	/**
	 * PORTE_DE_GARAGE, VOLET_DE_PISCINE, VOLET_ROULANT, STORE and RIDEAU_VERTICAL put their
	 * _intermediate drawable in both resIdDeft and intermediate, _up in on/opened and _down in
	 * off/closed. MOTOR_UNIVERSEL further down copies VOLET_ROULANT's four ids exactly.
	 */
	PORTE_DE_GARAGE(DeviceTypeEnum.PORTE_DE_GARAGE,
			R.drawable.icon_garage_intermediate, R.drawable.icon_garage_up, R.drawable.icon_garage_intermediate, R.drawable.icon_garage_down),
	/**
	 * STORE_BANNE uses the same three drawables but places _down in on/opened and _up in
	 * off/closed, the reverse of the neighbouring rows. Code that maps a position to a slot gets
	 * the down drawable from getResIdOnOpened here.
	 */
	STORE_BANNE(DeviceTypeEnum.STORE_BANNE,
			R.drawable.icon_storebanne_intermediate, R.drawable.icon_storebanne_down, R.drawable.icon_storebanne_intermediate, R.drawable.icon_storebanne_up),
	VOLET_DE_PISCINE(DeviceTypeEnum.VOLET_DE_PISCINE,
			R.drawable.icon_voletbassin_intermediate, R.drawable.icon_voletbassin_up, R.drawable.icon_voletbassin_intermediate, R.drawable.icon_voletbassin_down),
	VOLET_ROULANT(DeviceTypeEnum.VOLET_ROULANT,
			R.drawable.icon_voletroulant_intermediate, R.drawable.icon_voletroulant_up, R.drawable.icon_voletroulant_intermediate, R.drawable.icon_voletroulant_down),
	STORE(DeviceTypeEnum.STORE,
			R.drawable.icon_storevenitien_intermediate, R.drawable.icon_storevenitien_up, R.drawable.icon_storevenitien_intermediate, R.drawable.icon_storevenitien_down),
	ELECTROVANNE(DeviceTypeEnum.ELECTROVANNE,
			R.drawable.icon_electrovanne_off, R.drawable.icon_electrovanne_on, R.drawable.icon_electrovanne_on, R.drawable.icon_electrovanne_off),
	/**
	 * VELUX has four distinct drawables, one per getter. POIGNEE_DE_FENETRE further down is the
	 * other row built the same way.
	 */
	VELUX(DeviceTypeEnum.VELUX,
			R.drawable.icon_velux, R.drawable.icon_velux_opened, R.drawable.icon_velux_intermediate, R.drawable.icon_velux_closed),
	/**
	 * RIDEAU_HORIZONTAL has no intermediate drawable of its own: the intermediate slot repeats
	 * _opened and resIdDeft repeats _closed.
	 */
	RIDEAU_HORIZONTAL(DeviceTypeEnum.RIDEAU_HORIZONTAL,
			R.drawable.icon_rideaux_closed, R.drawable.icon_rideaux_opened, R.drawable.icon_rideaux_opened, R.drawable.icon_rideaux_closed),
	RIDEAU_VERTICAL(DeviceTypeEnum.RIDEAU_VERTICAL,
			R.drawable.icon_storebateau_intermediate, R.drawable.icon_storebateau_up, R.drawable.icon_storebateau_intermediate, R.drawable.icon_storebateau_down),
	CONTRE_COURANT(DeviceTypeEnum.CONTRE_COURANT,
			R.drawable.icon_nagecontrecourant_off, R.drawable.icon_nagecontrecourant_on, R.drawable.icon_nagecontrecourant_on, R.drawable.icon_nagecontrecourant_off),
	/**
	 * VOLET_BATTANT uses _opened for both resIdDeft and on/opened. In the shutter rows above,
	 * resIdDeft matches intermediate instead.
	 */
	VOLET_BATTANT(DeviceTypeEnum.VOLET_BATTANT,
			R.drawable.icon_voletbattant_opened, R.drawable.icon_voletbattant_opened, R.drawable.icon_voletbattant_intermediate, R.drawable.icon_voletbattant_closed),
	MOTOR_UNIVERSEL(DeviceTypeEnum.MOTOR_UNIVERSEL,
			R.drawable.icon_voletroulant_intermediate, R.drawable.icon_voletroulant_up, R.drawable.icon_voletroulant_intermediate, R.drawable.icon_voletroulant_down),
	/**
	 * The unlocked drawable fills on/opened and intermediate, the locked one fills off/closed, and
	 * resIdDeft gets its own _deft drawable.
	 */
	SERRURE_CONNECTEE(DeviceTypeEnum.SERRURE_CONNECTEE,
			R.drawable.icon_serrure_connectee_deft, R.drawable.icon_serrure_connectee_unlocked, R.drawable.icon_serrure_connectee_unlocked, R.drawable.icon_serrure_connectee_locked),
	SIMONS_VOSS(DeviceTypeEnum.SIMONS_VOSS,
			R.drawable.icon_simon_voss_deft, R.drawable.icon_simon_voss_deft, R.drawable.icon_simon_voss_deft, R.drawable.icon_simon_voss_locked),
    FILTRATION_PISCINE(DeviceTypeEnum.FILTRATION_PISCINE,
            R.drawable.icon_filtrepiscine_off, R.drawable.icon_filtrepiscine_on, R.drawable.icon_filtrepiscine_on, R.drawable.icon_filtrepiscine_off),
	ELECTROLYSEUR(DeviceTypeEnum.ELECTROLYSEUR,
			R.drawable.icon_electrolyseur, R.drawable.icon_electrolyseur_on, R.drawable.icon_electrolyseur_on, R.drawable.icon_electrolyseur_off),
	REGULATEUR_PH(DeviceTypeEnum.REGULATEUR_PH,
			R.drawable.icon_regulateurph_off, R.drawable.icon_regulateurph_on, R.drawable.icon_regulateurph_on, R.drawable.icon_regulateurph_off),
	/**
	 * Many rows from here to the end of the sensor rows, this one included, share the
	 * icon_flow_volume_off and _on pair in the off, on, on, off layout. They differ only in the
	 * DeviceTypeEnum they wrap.
	 */
	TRAITEMENT_EAU_UNIVERSEL(DeviceTypeEnum.TRAITEMENT_EAU_UNIVERSEL,
            R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off),
    VMC_HELIOS(DeviceTypeEnum.VMC_HELIOS,
            R.drawable.icon_vmc, R.drawable.icon_ventilations_on, R.drawable.icon_ventilations_on, R.drawable.icon_ventilations_off),
    /**
     * VMC carries the same four drawables as the row just above it, so only the wrapped
     * DeviceTypeEnum tells them apart.
     */
    VMC(DeviceTypeEnum.VMC,
            R.drawable.icon_vmc, R.drawable.icon_ventilations_on, R.drawable.icon_ventilations_on, R.drawable.icon_ventilations_off),
	DESHUMIDIFICATEUR(DeviceTypeEnum.DESHUMIDIFICATEUR,
			R.drawable.icon_deshumidificateur, R.drawable.icon_deshumidificateur_on, R.drawable.icon_deshumidificateur_on, R.drawable.icon_deshumidificateur_off),
	HYGROSTAT(DeviceTypeEnum.HYGROSTAT,
			R.drawable.icon_hygrostat_icon_off, R.drawable.icon_hygrostat_icon_on, R.drawable.icon_hygrostat_icon_on, R.drawable.icon_hygrostat_icon_off),
	VENTILATION_UNIVERSEL(DeviceTypeEnum.VENTILATION_UNIVERSEL,
            R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off),
	CONSOMMATION_DE_GAZ(DeviceTypeEnum.CONSOMMATION_DE_GAZ,
			R.drawable.icon_compteur_gaz_off, R.drawable.icon_compteur_gaz_on, R.drawable.icon_compteur_gaz_on, R.drawable.icon_compteur_gaz_off),
	CONSOMMATION_D_EAU(DeviceTypeEnum.CONSOMMATION_D_EAU,
			R.drawable.icon_compteur_liquide_off, R.drawable.icon_compteur_liquide_on, R.drawable.icon_compteur_liquide_on, R.drawable.icon_compteur_liquide_off),
	CONSOMMATION_DE_CARBURANT(DeviceTypeEnum.CONSOMMATION_DE_CARBURANT,
			R.drawable.icon_compteur_fuel_off, R.drawable.icon_compteur_fuel_on, R.drawable.icon_compteur_fuel_on, R.drawable.icon_compteur_fuel_off),
	CONSOMMATION_DE_LIQUIDE(DeviceTypeEnum.CONSOMMATION_DE_LIQUIDE,
			R.drawable.icon_compteur_liquide_off, R.drawable.icon_compteur_liquide_on, R.drawable.icon_compteur_liquide_on, R.drawable.icon_compteur_liquide_off),
	/**
	 * COMPTEUR_ELECTRIQUE through FREQUENCE_ELECTRIQUE, and TELEINFO further down, all reuse the
	 * icon_compteur_elec pair, so none of these types can be told apart by icon.
	 */
	COMPTEUR_ELECTRIQUE(DeviceTypeEnum.COMPTEUR_ELECTRIQUE,
			R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_off),
	ENERGIE_ELECTRIQUE(DeviceTypeEnum.ENERGIE_ELECTRIQUE,
			R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_off),
	INTENSITE(DeviceTypeEnum.INTENSITE,
			R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_off),
	TENSION(DeviceTypeEnum.TENSION,
			R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_off),
	FREQUENCE_ELECTRIQUE(DeviceTypeEnum.FREQUENCE_ELECTRIQUE,
			R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_off),
	CONSUMPTION_UNIVERSEL(DeviceTypeEnum.CONSUMPTION_UNIVERSEL,
            R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off),
	/**
	 * GESTIONNAIRE_ENERGIE uses icon_stats in all four slots, so its icon never varies with state.
	 */
	GESTIONNAIRE_ENERGIE(DeviceTypeEnum.GESTIONNAIRE_ENERGIE,
			R.drawable.icon_stats, R.drawable.icon_stats, R.drawable.icon_stats, R.drawable.icon_stats),
	TYWATT(DeviceTypeEnum.TYWATT,
			R.drawable.icon_capteur, R.drawable.icon_capteur, R.drawable.icon_capteur, R.drawable.icon_capteur),
	TELEINFO(DeviceTypeEnum.TELEINFO,
			R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_off),
	ANEMOMETRE(DeviceTypeEnum.ANEMOMETRE,
			R.drawable.icon_anemometre_off, R.drawable.icon_anemometre_on, R.drawable.icon_anemometre_on, R.drawable.icon_anemometre_off),
	DENSITE_DE_L_AIR(DeviceTypeEnum.DENSITE_DE_L_AIR,
            R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off),
	ENTHALPIE(DeviceTypeEnum.ENTHALPIE,
            R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off),
	HUMIDITE_DE_L_AIR(DeviceTypeEnum.HUMIDITE_DE_L_AIR,
            R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off),
	HUMIDITE_DU_SOL(DeviceTypeEnum.HUMIDITE_DU_SOL,
			R.drawable.icon_compteur_liquide_off, R.drawable.icon_compteur_liquide_on, R.drawable.icon_compteur_liquide_on, R.drawable.icon_compteur_liquide_off),
	LUMINOSITE(DeviceTypeEnum.LUMINOSITE,
			R.drawable.icon_brightness_off, R.drawable.icon_brightness_on, R.drawable.icon_brightness_on, R.drawable.icon_brightness_off),
	MESURER_ET_AJUSTER_LE_VOLUME_DU_DEBIT(DeviceTypeEnum.MESURER_ET_AJUSTER_LE_VOLUME_DU_DEBIT,
            R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off),
	/**
	 * NIVEAU_DE_BRUIT and NIVEAU_CO2 use the unsuffixed drawable for both resIdDeft and
	 * off/closed, and the _on variant for the two middle slots.
	 */
	NIVEAU_DE_BRUIT(DeviceTypeEnum.NIVEAU_DE_BRUIT,
			R.drawable.icon_noise_level, R.drawable.icon_noise_level_on, R.drawable.icon_noise_level_on, R.drawable.icon_noise_level),
	NIVEAU_CO2(DeviceTypeEnum.NIVEAU_CO2,
			R.drawable.icon_co2_level, R.drawable.icon_co2_level_on, R.drawable.icon_co2_level_on, R.drawable.icon_co2_level),
	NIVEAU_DE_CHLORE(DeviceTypeEnum.NIVEAU_DE_CHLORE,
			R.drawable.icon_chlorine_level_off, R.drawable.icon_chlorine_level_on, R.drawable.icon_chlorine_level_on, R.drawable.icon_chlorine_level_off),
	NIVEAU_PH(DeviceTypeEnum.NIVEAU_PH,
			R.drawable.icon_ph_level_off, R.drawable.icon_ph_level_on, R.drawable.icon_ph_level_on, R.drawable.icon_ph_level_off),
	NIVEAU_DE_REMPLISSAGE(DeviceTypeEnum.NIVEAU_DE_REMPLISSAGE,
			R.drawable.icon_filling_level_off, R.drawable.icon_filling_level_on, R.drawable.icon_filling_level_on, R.drawable.icon_filling_level_off),
	/**
	 * PRECIPITATIONS and DETECTEUR_DE_PLUIE share their first three ids. Only DETECTEUR_DE_PLUIE
	 * returns icon_detecteurpluie_off for off/closed; PRECIPITATIONS returns the unsuffixed
	 * drawable there.
	 */
	PRECIPITATIONS(DeviceTypeEnum.PRECIPITATIONS,
			R.drawable.icon_detecteurpluie, R.drawable.icon_detecteurpluie_on, R.drawable.icon_detecteurpluie_on, R.drawable.icon_detecteurpluie),
	PRESSION_ATMOSPHERIQUE(DeviceTypeEnum.PRESSION_ATMOSPHERIQUE,
            R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off),
	THERMOMETRE(DeviceTypeEnum.THERMOMETRE,
			R.drawable.icon_thermostat, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_off),
	AZIMUT_SOLAIRE(DeviceTypeEnum.AZIMUT_SOLAIRE,
			R.drawable.icon_sun_azimuth_off, R.drawable.icon_sun_azimuth_on, R.drawable.icon_sun_azimuth_on, R.drawable.icon_sun_azimuth_off),
	ELEVATION_DU_SOLEIL(DeviceTypeEnum.ELEVATION_DU_SOLEIL,
			R.drawable.icon_sun_azimuth_off, R.drawable.icon_sun_azimuth_on, R.drawable.icon_sun_azimuth_on, R.drawable.icon_sun_azimuth_off),
	/**
	 * The rows that use icon_detecteur are this one, IRRADIANCE_SOLAIRE, CHUTE, APPEL_D_URGENCE
	 * and DETECTOR_UNIVERSEL. None of them has an _off variant, so off/closed repeats the plain
	 * drawable.
	 */
	DETECTEUR_DE_VIBRATION(DeviceTypeEnum.DETECTEUR_DE_VIBRATION,
			R.drawable.icon_detecteur, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur),
	CENTRALE_NETATMO(DeviceTypeEnum.CENTRALE_NETATMO,
			R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo),
	MODULE_NETATMO(DeviceTypeEnum.MODULE_NETATMO,
			R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo),
	SENSOR_UNIVERSEL(DeviceTypeEnum.SENSOR_UNIVERSEL,
            R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off),
	IRRADIANCE_SOLAIRE(DeviceTypeEnum.IRRADIANCE_SOLAIRE,
			R.drawable.icon_detecteur, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur),
	VOC(DeviceTypeEnum.VOC,
            R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off),
	O3(DeviceTypeEnum.O3,
            R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off),
	PARTICLE(DeviceTypeEnum.PARTICLE,
            R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off),
	RADON(DeviceTypeEnum.RADON,
            R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off),
	HOME_COACH_NETATMO(DeviceTypeEnum.HOME_COACH_NETATMO,
			R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo),
	/**
	 * Every row from here through PRESENCE follows the off, on, on, off layout with its own
	 * drawables. The exceptions are FUITE_DE_CARBURANT and FUITE_DE_LIQUIDE, which reuse
	 * FUITE_D_EAU's ids.
	 */
	BRIS_DE_GLACE(DeviceTypeEnum.BRIS_DE_GLACE,
			R.drawable.icon_bris_de_vitre_off, R.drawable.icon_bris_de_vitre_on, R.drawable.icon_bris_de_vitre_on, R.drawable.icon_bris_de_vitre_off),
	FERMETURE(DeviceTypeEnum.FERMETURE,
			R.drawable.icon_detecteur_fermeture_off, R.drawable.icon_detecteur_fermeture_on, R.drawable.icon_detecteur_fermeture_on, R.drawable.icon_detecteur_fermeture_off),
	FOND_DE_PORTE(DeviceTypeEnum.FOND_DE_PORTE,
			R.drawable.icon_detecteur_fond_de_porte_off, R.drawable.icon_detecteur_fond_de_porte_on, R.drawable.icon_detecteur_fond_de_porte_on, R.drawable.icon_detecteur_fond_de_porte_off),
	FUITE_DE_GAZ(DeviceTypeEnum.FUITE_DE_GAZ,
            R.drawable.icon_detecteurgaz_off, R.drawable.icon_detecteurgaz_on, R.drawable.icon_detecteurgaz_on, R.drawable.icon_detecteurgaz_off),
	FUITE_D_EAU(DeviceTypeEnum.FUITE_D_EAU,
            R.drawable.icon_detecteurfuiteeau_off, R.drawable.icon_detecteurfuiteeau_on, R.drawable.icon_detecteurfuiteeau_on, R.drawable.icon_detecteurfuiteeau_off),
    FUITE_DE_CARBURANT(DeviceTypeEnum.FUITE_DE_CARBURANT,
            R.drawable.icon_detecteurfuiteeau_off, R.drawable.icon_detecteurfuiteeau_on, R.drawable.icon_detecteurfuiteeau_on, R.drawable.icon_detecteurfuiteeau_off),
    FUITE_DE_LIQUIDE(DeviceTypeEnum.FUITE_DE_LIQUIDE,
            R.drawable.icon_detecteurfuiteeau_off, R.drawable.icon_detecteurfuiteeau_on, R.drawable.icon_detecteurfuiteeau_on, R.drawable.icon_detecteurfuiteeau_off),
	FUMEE_FEU(DeviceTypeEnum.FUMEE_FEU,
			R.drawable.icon_detecteurfumee_off, R.drawable.icon_detecteurfumee_on, R.drawable.icon_detecteurfumee_on, R.drawable.icon_detecteurfumee_off),
	MOUVEMENT(DeviceTypeEnum.MOUVEMENT,
			R.drawable.icon_detecteurmouvement_off, R.drawable.icon_detecteurmouvement_on, R.drawable.icon_detecteurmouvement_on, R.drawable.icon_detecteurmouvement_off),
	OUVERTURE(DeviceTypeEnum.OUVERTURE,
			R.drawable.icon_detecteur_ouverture_off, R.drawable.icon_detecteur_ouverture_on, R.drawable.icon_detecteur_ouverture_on, R.drawable.icon_detecteur_ouverture_off),
	PRESENCE(DeviceTypeEnum.PRESENCE,
			R.drawable.icon_detecteurpresence_off, R.drawable.icon_detecteurpresence_on, R.drawable.icon_detecteurpresence_on, R.drawable.icon_detecteurpresence_off),
	CHUTE(DeviceTypeEnum.CHUTE,
			R.drawable.icon_detecteur, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur),
	APPEL_D_URGENCE(DeviceTypeEnum.APPEL_D_URGENCE,
			R.drawable.icon_detecteur, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur),
	DETECTEUR_DE_PLUIE(DeviceTypeEnum.DETECTEUR_DE_PLUIE,
			R.drawable.icon_detecteurpluie, R.drawable.icon_detecteurpluie_on, R.drawable.icon_detecteurpluie_on, R.drawable.icon_detecteurpluie_off),
	DETECTEUR_DE_NEIGE(DeviceTypeEnum.DETECTEUR_DE_NEIGE,
			R.drawable.icon_detecteurneige, R.drawable.icon_detecteurneige_on, R.drawable.icon_detecteurneige_on, R.drawable.icon_detecteurneige_off),
	DETECTOR_UNIVERSEL(DeviceTypeEnum.DETECTOR_UNIVERSEL,
			R.drawable.icon_detecteur, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur),
	/**
	 * POIGNEE_DE_FENETRE has four distinct drawables, _dft, _up, _intermediate and _down, in the
	 * same order as the getters.
	 */
	POIGNEE_DE_FENETRE(DeviceTypeEnum.POIGNEE_DE_FENETRE,
			R.drawable.icon_poignee_fenetre_dft, R.drawable.icon_poignee_fenetre_up, R.drawable.icon_poignee_fenetre_intermediate, R.drawable.icon_poignee_fenetre_down),
	/**
	 * FLAG, like SWITCH earlier, uses the 40dp off drawable for resIdDeft and off/closed and the
	 * 40dp on drawable for the two middle slots.
	 */
	FLAG(DeviceTypeEnum.FLAG,
			R.drawable.ic_flag_off_40dp, R.drawable.ic_flag_on_40dp, R.drawable.ic_flag_on_40dp, R.drawable.ic_flag_off_40dp),
	EIS(DeviceTypeEnum.EIS,
			R.drawable.icon_capteur, R.drawable.icon_capteur, R.drawable.icon_capteur, R.drawable.icon_capteur),
	CENTRALE_ALARM_MYHOME(DeviceTypeEnum.CENTRALE_ALARM_MYHOME,
			R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna),
	/**
	 * PROTECTION_UNIVERSEL repeats one drawable in all four slots and shares it with the rows next
	 * to it.
	 */
	PROTECTION_UNIVERSEL(DeviceTypeEnum.PROTECTION_UNIVERSEL,
			R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna),
	CENTRALE_ALARM_KNX(DeviceTypeEnum.CENTRALE_ALARM_KNX,
			R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna),
    ALARME_TYXAL_PLUS(DeviceTypeEnum.ALARME_TYXAL_PLUS,
            R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna),
	/**
	 * SCENE_SCENARIO, MOBILE_SCHEME, DATE, HEURE and STATION_D_HORLOGE each repeat one drawable in
	 * all four slots.
	 */
	SCENE_SCENARIO(DeviceTypeEnum.SCENE_SCENARIO,
			R.drawable.icon_scenes, R.drawable.icon_scenes, R.drawable.icon_scenes, R.drawable.icon_scenes),
	MOBILE_SCHEME(DeviceTypeEnum.MOBILE_SCHEME,
			R.drawable.icon_urlscheme, R.drawable.icon_urlscheme, R.drawable.icon_urlscheme, R.drawable.icon_urlscheme),
	DATE(DeviceTypeEnum.DATE,
			R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges),
	HEURE(DeviceTypeEnum.HEURE,
			R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges),
	STATION_D_HORLOGE(DeviceTypeEnum.STATION_D_HORLOGE,
			R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges),
    /**
     * TELECOMMANDE_UNIVERSELLE and UNIVERSAL_CONTROL use icon_telecommande for resIdDeft and
     * off/closed, and icon_aux for on/opened and intermediate.
     */
    TELECOMMANDE_UNIVERSELLE(DeviceTypeEnum.TELECOMMANDE_UNIVERSELLE,
            R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande),
    UNIVERSAL_CONTROL(DeviceTypeEnum.UNIVERSAL_CONTROL,
            R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande),
    VARUNA(DeviceTypeEnum.VARUNA,
            R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna),
    /**
     * Every row from here to the last constant repeats that same icon_telecommande and icon_aux
     * layout, so only the wrapped DeviceTypeEnum tells them apart.
     */
    TELECOMMANDE_POUSSOIR(DeviceTypeEnum.TELECOMMANDE_POUSSOIR,
            R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande),
    TELECOMMANDE_POUSSOIR_ON(DeviceTypeEnum.TELECOMMANDE_POUSSOIR_ON,
            R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande),
    TELECOMMANDE_POUSSOIR_OFF(DeviceTypeEnum.TELECOMMANDE_POUSSOIR_OFF,
            R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande),
    TELECOMMANDE_POUSSOIR_TOGGLE(DeviceTypeEnum.TELECOMMANDE_POUSSOIR_TOGGLE,
            R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande),
    REMOTE_UNIVERSEL(DeviceTypeEnum.REMOTE_UNIVERSEL,
            R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande),
    TELECOMMANDE_PULSE(DeviceTypeEnum.TELECOMMANDE_PULSE,
            R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande),
    TELECOMMANDE_DIM_UPDOWN(DeviceTypeEnum.TELECOMMANDE_DIM_UPDOWN,
            R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande),
    TELECOMMANDE_1BYTE(DeviceTypeEnum.TELECOMMANDE_1BYTE,
            R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande),
    /**
     * The semicolon ends the constant list, so new rows go before it. Lookup returns the first
     * match in declaration order, so a second row for a DeviceTypeEnum that is already mapped
     * could never be reached through getEnumFromDeviceTypeEnum.
     */
    TELECOMMANDE_2BYTE(DeviceTypeEnum.TELECOMMANDE_2BYTE,
            R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande);


	/**
	 * Holds the DeviceTypeEnum this row describes; getEnumFromDeviceTypeEnum matches on it and
	 * toString delegates to it. Every row passes a non-null constant, which is why the lookup can
	 * call equals on it without a null check.
	 */
	private final DeviceTypeEnum value;
	/**
	 * This id is what getResIdDeft returns. In the table it often equals either the intermediate
	 * id or the off/closed id.
	 */
	private final int resIdDeft;
	/**
	 * In the rows with _up and _down drawables this slot holds _up, except in STORE_BANNE.
	 */
	private final int resIdOnOpened;
	/**
	 * Rows that only have on and off drawables repeat the on/opened id here, so asking for
	 * intermediate never gives an empty slot.
	 */
	private final int resIdIntermediate;
	private final int resIdOffClosed;

    /**
     * Enum constructors are implicitly private, so these five values are set once, when the class
     * loads. Nothing checks that the ints are real drawable ids.
     */
    DeviceTypeDisplayEnum(DeviceTypeEnum value, int resIdDeft, int resIdOnOpened, int resIdIntermediate, int resIdOffClosed) {
		this.value = value;
		this.resIdDeft = resIdDeft;
		this.resIdOnOpened = resIdOnOpened;
		this.resIdIntermediate = resIdIntermediate;
		this.resIdOffClosed = resIdOffClosed;
	}

    /**
     * Returns the first constant, in declaration order, whose wrapped value equals dte. Enum
     * equals is identity, so a null dte matches nothing and, like any unmapped type, yields
     * UNKNOW. Example: DeviceTypeEnum.TENSION walks past the earlier rows and stops at TENSION,
     * whose getResIdOnOpened gives icon_compteur_elec_on.
     */
    public static DeviceTypeDisplayEnum getEnumFromDeviceTypeEnum(DeviceTypeEnum dte) {
        try {
            // getEnumConstants on an enum class yields the same constants as values(). Each call
            // may compare dte against every constant, so the cost grows with the table.
            for (DeviceTypeDisplayEnum dtde : DeviceTypeDisplayEnum.class.getEnumConstants()) {
                if (dtde.getDeviceTypeEnum().equals(dte)) {
                    return dtde;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // This line is reached whenever no row wraps dte, so callers always get a non-null
        // constant and can read drawables without a null check.
        return DeviceTypeDisplayEnum.UNKNOW;
    }

	/**
	 * Returns the wrapped DeviceTypeEnum's text rather than this constant's name. name() and
	 * valueOf still use this enum's own identifiers, and valueOf matches on name(), not on this
	 * string.
	 */
	@Override
	public String toString() {
		return value.toString();
	}

	//// ACCESSORS
	
	public DeviceTypeEnum getDeviceTypeEnum() {
		// Returns the wrapped type stored at construction. getEnumFromDeviceTypeEnum reads it
		// through this getter for its comparison.
		return value;
	}

	@DrawableRes
	public int getResIdDeft() {
		return resIdDeft;
	}

	@DrawableRes
	public int getResIdOnOpened() {
		// In the _up/_down rows this is the raised or opened picture. In the off, on, on, off rows
		// it is the _on variant.
		return resIdOnOpened;
	}

	@DrawableRes
	public int getResIdIntermediate() {
		// In the off, on, on, off rows this returns the same id as getResIdOnOpened.
		return resIdIntermediate;
	}

	@DrawableRes
	public int getResIdOffClosed() {
		// Together with getResIdOnOpened this gives the two end states. In rows such as ECLAIRAGE
		// or CHAUDIERE it equals getResIdDeft.
		return resIdOffClosed;
	}
}
