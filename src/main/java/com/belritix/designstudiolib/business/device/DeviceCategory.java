/*
 * Turns a device category enum value into an object that supplies two things for that category: a
 * drawable resource id for its icon and a factory method that builds the small widget display for
 * one device. The static create method is the entry point, and each subclass decides which display
 * class to build, some by testing fields of the device descriptor. Callers get the category object
 * first, then ask it for the icon or the display.
 */
package com.belritix.designstudiolib.business.device;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import model.device.DeviceCategoryEnum;

public abstract class DeviceCategory {

    public abstract int getImageResourceId();

    public abstract SmallWidgetDisp getSmallWidgetView(Project activity, DeviceDescriptor deviceDescriptor, Room paramRoom, WidgetDescriptor widgetDescriptor, boolean isPreview);

    /**
     * A new instance is returned on every call, so no category object is shared between callers.
     * Any enum value without a case here returns null, and a null argument throws
     * NullPointerException at the switch.
     */
    public static DeviceCategory create(DeviceCategoryEnum deviceCategoryEnum){
        switch (deviceCategoryEnum) {
            case UNIVERSAL:
                return new DeviceCategoryUniversalImpl();
            case LIGHTING:
                return new DeviceCategoryLightingImpl();
            case MOTOR:
                return new DeviceCategoryMotorImpl();
            case SCENARIO:
                return new DeviceCategoryScenarioImpl();
            case HEATING_COOLING:
                return new DeviceCategoryHeatingCoolingImpl();
            case AUDIOVIDEO:
                return new DeviceCategoryAudioVideoImpl();
            case REMOTE_CONTROL:
                return new DeviceCategoryRemoteControlImpl();
            case CALENDARnCLOCK:
                return new DeviceCategoryCalendarNClockImpl();
            case PROTECTION:
                return new DeviceCategoryProtectionImpl();
            case CONSUMPTION:
                return new DeviceCategoryConsumptionImpl();
            case AIR_TREATMENT:
                return new DeviceCategoryAirTreatmentImpl();
            case WATER_TREATMENT:
                return new DeviceCategoryWaterTreatmentImpl();
            case SENSOR:
                return new DeviceCategorySensorImpl();
            case DETECTOR:
                return new DeviceCategoryDetectorImpl();
            default:
                return null;
        }
    }

}
