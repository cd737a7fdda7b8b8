/*
 * Builds the compact control for one device by picking a control class from the device's category.
 * Where one class does not cover a whole category, the pick also uses the device type, the
 * connection string or the widget's flags. The single static method creates that control with the
 * project, scroll view, widget and edit flag and calls initView on it at once. The control object
 * is not kept, so initView is the method's only effect. Combinations that match no case fall
 * through and create nothing.
 */
package com.belritix.designstudiolib.business.factory;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.airtreatment.SmallDehumidifierControl;
import com.belritix.designstudiolib.business.airtreatment.SmallHygrostatControl;
import com.belritix.designstudiolib.business.airtreatment.SmallVMCControl;
import com.belritix.designstudiolib.business.audiovideo.SmallMultiroomControl;
import com.belritix.designstudiolib.business.audiovideo.SmallMultiroomPhoneControl;
import com.belritix.designstudiolib.business.audiovideo.SmallSonosControl;
import com.belritix.designstudiolib.business.audiovideo.SmallSonosPhoneControl;
import com.belritix.designstudiolib.business.consumption.SmallMeterControl;
import com.belritix.designstudiolib.business.consumption.SmallMeterRTControl;
import com.belritix.designstudiolib.business.detector.SmallDetectorControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallCentralThermoControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallClimatisationControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallRadiatorControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatBiticinoControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatKnxControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatNestControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatNetatmoControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatUnivControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatVirtuelControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatX3dControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatZWaveControl;
import com.belritix.designstudiolib.business.lighting.SmallLightingControl;
import com.belritix.designstudiolib.business.lighting.SmallLightingHueControl;
import com.belritix.designstudiolib.business.lighting.SmallLightingLedControl;
import com.belritix.designstudiolib.business.motor.SmallMotorControl;
import com.belritix.designstudiolib.business.protection.SmallProtectionAlarmKNXControl;
import com.belritix.designstudiolib.business.protection.SmallProtectionAlarmTyxalControl;
import com.belritix.designstudiolib.business.remotecontrol.SmallRemoteControlControl;
import com.belritix.designstudiolib.business.scenario.SmallSceneControl;
import com.belritix.designstudiolib.business.sensor.SmallNetatmoControl;
import com.belritix.designstudiolib.business.universal.SmallUniversalControl;
import com.belritix.designstudiolib.business.watertreatment.SmallWaterTreatControl;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;

import model.device.DeviceTypeEnum;

public class SmallControlViewInflater {

	
	public static void inflate(Project project, ScrollViewWithOnScroll horizontalScrollView,
							   SmallWidgetDisp smallWidgetDisp, boolean editMode) {

		// Java switches on an enum value, so a null category from getCatg_clsid throws
		// NullPointerException here. A category with no case, or a device type with no inner case,
		// falls out of the switch and creates no control.
		switch (smallWidgetDisp.getDevice().getCatg_clsid()) {

			case REMOTE_CONTROL:

				new SmallRemoteControlControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
				break;


			case UNIVERSAL:
				// Only UNIVERSAL_CONTROL gets a view; any other device type in the UNIVERSAL
				// category produces nothing.
				if (smallWidgetDisp.getDevice().getDevc_clsid() == DeviceTypeEnum.UNIVERSAL_CONTROL) {

					new SmallUniversalControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
				}

				break;

			case LIGHTING:
				// The five plain lighting types share one control, while LED_RVB and PHILIPS_HUE
				// each get their own class; any other lighting type creates nothing.
				switch (smallWidgetDisp.getDevice().getDevc_clsid()) {
					case ECLAIRAGE:
					case PRISES_ELECTRIQUES:
					case VARIATEUR_1_10V:
					case VARIATEUR_230V:
					case SWITCH:

						new SmallLightingControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
						break;
					case LED_RVB:

						new SmallLightingLedControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
						break;
					case PHILIPS_HUE:

						new SmallLightingHueControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
						break;
				}
				break;

			case MOTOR:

				new SmallMotorControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
				break;

			case WATER_TREATMENT:

				new SmallWaterTreatControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
				break;

			case AIR_TREATMENT:
				// VMC and VMC_HELIOS share one control; air-treatment types outside these three
				// cases create nothing.
				switch (smallWidgetDisp.getDevice().getDevc_clsid()) {

					case VMC:
					case VMC_HELIOS:

						new SmallVMCControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
						break;

					case DESHUMIDIFICATEUR:

						new SmallDehumidifierControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
						break;

					case HYGROSTAT:

						new SmallHygrostatControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
						break;
				}
				break;

			case HEATING_COOLING:
				switch (smallWidgetDisp.getDevice().getDevc_clsid()) {

					case THERMOSTAT_D_AMBIANCE:

						// Ambient thermostats are resolved in a fixed order, and this
						// connection-string test beats every widget flag. A device on that
						// connection gets the universal control even if getIsX3d or another flag
						// is true. The constant is the receiver of equals, so a null connection
						// string fails the test instead of throwing.
						if ("CLSID-CONN-P-BUS-UNIVERSAL".equals(smallWidgetDisp.getDevice().getConn_clsid_cdata())) {

							new SmallThermostatUnivControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();

						} else {
							// Otherwise the flags are tried in the order X3d, Nest, ZWave,
							// Biticino, Netatmo, and the first true one wins. For example, a
							// widget with both getIsNest and getIsZWave true gets the Nest
							// control. When no flag is true the KNX control is the fallback, so
							// every thermostat not flagged otherwise gets it.
							if (smallWidgetDisp.getIsX3d()) {

								new SmallThermostatX3dControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();

							} else if (smallWidgetDisp.getIsNest()) {

								new SmallThermostatNestControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();

							} else if (smallWidgetDisp.getIsZWave()) {

								new SmallThermostatZWaveControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();

							} else if (smallWidgetDisp.getIsBiticino()) {

								new SmallThermostatBiticinoControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();

							} else if (smallWidgetDisp.getIsNetatmo()) {

								new SmallThermostatNetatmoControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();

							} else {

								new SmallThermostatKnxControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
							}
						}
						break;

					case CLIMATISATION:

						new SmallClimatisationControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
						break;

					case CENTRALE_THERMOREGULATION:

						new SmallCentralThermoControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
						break;

					// RADIATEUR and VANNE_KIEBACK_N_PETER share the radiator control.
					case RADIATEUR:
					case VANNE_KIEBACK_N_PETER:

						new SmallRadiatorControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
						break;

					case CHAUDIERE:
					case SECHE_SERVIETTE:
					case CUMULUS:
					case PLANCHER_CHAUFFANT:

						// These four heating types reuse the lighting control class rather than a
						// heating-specific one.
						new SmallLightingControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
						break;

					case THERMOSTAT_VIRTUEL:

						new SmallThermostatVirtuelControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
						break;
				}
				break;

			case DETECTOR:

				new SmallDetectorControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
				break;

			case SENSOR:

				// Only the three listed sensor types get a control; other SENSOR devices produce
				// nothing.
				switch (smallWidgetDisp.getDevice().getDevc_clsid()) {

					case CENTRALE_NETATMO:
					case MODULE_NETATMO:
					case HOME_COACH_NETATMO:

						new SmallNetatmoControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
						break;
				}
				break;

			case SCENARIO:

				new SmallSceneControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
				break;

			case PROTECTION:

				// Only the two alarm types tested here get a control; any other PROTECTION device
				// produces nothing.
				if (smallWidgetDisp.getDevice().getDevc_clsid() == DeviceTypeEnum.CENTRALE_ALARM_KNX) {

					new SmallProtectionAlarmKNXControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();

				} else if (smallWidgetDisp.getDevice().getDevc_clsid() == DeviceTypeEnum.ALARME_TYXAL_PLUS) {

					new SmallProtectionAlarmTyxalControl(project, horizontalScrollView, smallWidgetDisp, editMode).initView();
				}

				break;

			case AUDIOVIDEO:

				if (smallWidgetDisp.getDevice().getDevc_clsid() == DeviceTypeEnum.SONOS) {
					// For audio/video the project's phone flag picks between the phone and the
					// full variant. editMode is always passed as false here, whatever the caller
					// asked for.
					if (project.isPhoneDevice()) {

						new SmallSonosPhoneControl(project, horizontalScrollView, smallWidgetDisp, false).initView();

					} else {

						new SmallSonosControl(project, horizontalScrollView, smallWidgetDisp, false).initView();
					}

				} else if (smallWidgetDisp.getDevice().getDevc_clsid() == DeviceTypeEnum.MULTIROOM) {
					if (project.isPhoneDevice()) {

						new SmallMultiroomPhoneControl(project, horizontalScrollView, smallWidgetDisp, false).initView();

					} else {

						new SmallMultiroomControl(project, horizontalScrollView, smallWidgetDisp, false).initView();
					}
				}

				break;

			case CONSUMPTION:

				// Consumption controls also ignore the caller's editMode and get false; TELEINFO
				// and GESTIONNAIRE_ENERGIE map to two different meter controls, and other types
				// create nothing.
				if (smallWidgetDisp.getDevice().getDevc_clsid() == DeviceTypeEnum.TELEINFO) {

					new SmallMeterControl(project, horizontalScrollView, smallWidgetDisp, false).initView();

				} else if (smallWidgetDisp.getDevice().getDevc_clsid() == DeviceTypeEnum.GESTIONNAIRE_ENERGIE) {

					new SmallMeterRTControl(project, horizontalScrollView, smallWidgetDisp, false).initView();
				}

				break;
		}
	}
}
