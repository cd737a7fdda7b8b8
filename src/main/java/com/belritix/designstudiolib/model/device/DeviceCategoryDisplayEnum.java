/*
 * Pairs each device category from model.device.DeviceCategoryEnum with a drawable resource id used
 * as its icon. getEnumFromDeviceCategoryEnum maps a category back to its display constant, and the
 * getters expose the category and the icon id.
 */
package com.belritix.designstudiolib.model.device;

import com.belritix.designstudiolib.R;

import model.device.DeviceCategoryEnum;

/**
 * Category of a device.
 */
public enum DeviceCategoryDisplayEnum {

    AUDIOVIDEO(DeviceCategoryEnum.AUDIOVIDEO, R.drawable.catg_icon_audiovideo),
    HEATING_COOLING(DeviceCategoryEnum.HEATING_COOLING, R.drawable.catg_icon_heatingcooling),
    LIGHTING(DeviceCategoryEnum.LIGHTING, R.drawable.catg_icon_lighting),
    MOTOR(DeviceCategoryEnum.MOTOR, R.drawable.catg_icon_motor),
    REMOTE_CONTROL(DeviceCategoryEnum.REMOTE_CONTROL, R.drawable.catg_icon_remotecontrol),
    AIR_TREATMENT(DeviceCategoryEnum.AIR_TREATMENT, R.drawable.catg_icon_airtreatment),
    UNIVERSAL(DeviceCategoryEnum.UNIVERSAL, R.drawable.catg_icon_universal),
    WATER_TREATMENT(DeviceCategoryEnum.WATER_TREATMENT, R.drawable.catg_icon_watertreatment),
    CALENDARnCLOCK(DeviceCategoryEnum.CALENDARnCLOCK, R.drawable.catg_icon_calendar),
    CONSUMPTION(DeviceCategoryEnum.CONSUMPTION, R.drawable.catg_icon_consumption),
    SENSOR(DeviceCategoryEnum.SENSOR, R.drawable.catg_icon_captor),
    DETECTOR(DeviceCategoryEnum.DETECTOR, R.drawable.catg_icon_detector),
    PROTECTION(DeviceCategoryEnum.PROTECTION, R.drawable.catg_icon_protection),
    SCENARIO(DeviceCategoryEnum.SCENARIO, R.drawable.catg_icon_scenario);

    private final DeviceCategoryEnum value;
    /**
     * Drawable resource id fixed per constant, for example R.drawable.catg_icon_captor for SENSOR.
     */
    private final int resIdDeft;

    private DeviceCategoryDisplayEnum(DeviceCategoryEnum value, int resIdDeft) {
        this.value = value;
        this.resIdDeft = resIdDeft;
    }

    /**
     * Get the Enum from the Enum of the Belritix API, falling back to LIGHTING.
     */
    public static DeviceCategoryDisplayEnum getEnumFromDeviceCategoryEnum(DeviceCategoryEnum deviceCategoryEnum) {

        try {
            // Linear scan over all constants. The comparison calls equals on the stored category,
            // so a null argument matches nothing, and SENSOR, for example, returns the SENSOR
            // constant.
            for (DeviceCategoryDisplayEnum dcde : DeviceCategoryDisplayEnum.class.getEnumConstants()) {
                if (dcde.getDeviceCategoryEnum().equals(deviceCategoryEnum)) {
                    return dcde;
                }
            }

        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }

        return LIGHTING;
    }

    /**
     * Delegates to the wrapped category, so the text follows that enum's toString rather than this
     * constant's name.
     */
    public String toString() {
        return value.toString();
    }

    public DeviceCategoryEnum getDeviceCategoryEnum() {
        return value;
    }

    public int getResIdDeft() {
        return resIdDeft;
    }
}
