/*
 * Chooses and builds the small widget view for a device and/or widget descriptor. The checks run
 * in a fixed order: the widget names "smallconsumption" and "meteosmall" first, then any device
 * whose category and device class ids are both set, then a device-less date or clock widget. The
 * first match wins, and null is returned when nothing matches. A built widget is tagged with the
 * device key whenever a device was given.
 */
package com.belritix.designstudiolib.business.factory;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.calendarnclock.SmallCalendarNClockSystemDisp;
import com.belritix.designstudiolib.business.consumption.SmallConsumptionDisp;
import com.belritix.designstudiolib.business.device.DeviceCategory;
import com.belritix.designstudiolib.business.sensor.SmallMeteoDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.model.WidgetDescriptor;

public class WidgetSmallInflater {

	public static SmallWidgetDisp inflate(Project activity,DeviceDescriptor device,WidgetDescriptor widgetDescriptor,boolean isEditionMode){
		// Room-less overload: forwards a null room to the full version.
		return inflate(activity, device,null, widgetDescriptor, isEditionMode);
	}
	
	public static SmallWidgetDisp inflate(Project activity,DeviceDescriptor device,Room room,WidgetDescriptor widgetDescriptor,boolean isEditionMode){
		SmallWidgetDisp widget=null;
		
		// Names are checked before the device category, so a "smallconsumption" or "meteosmall"
		// descriptor wins even when a device with both class ids is given. Name comparisons ignore
		// case.
		if(widgetDescriptor !=null && widgetDescriptor.getParameters2().widgetName != null && widgetDescriptor.getParameters2().widgetName.equalsIgnoreCase("smallconsumption")){
			widget=new SmallConsumptionDisp(activity, device,room, widgetDescriptor,isEditionMode);
		}else if(widgetDescriptor !=null && widgetDescriptor.getParameters2().widgetName != null && widgetDescriptor.getParameters2().widgetName.equalsIgnoreCase("meteosmall")){
			widget=new SmallMeteoDisp(activity, widgetDescriptor,isEditionMode);
		}else if(device != null && device.getCatg_clsid() != null && device.getDevc_clsid() != null){
			// The category comes from catg_clsid alone, but this branch also requires devc_clsid
			// to be non-null.
			widget = DeviceCategory.create(device.getCatg_clsid()).getSmallWidgetView(activity, device, room, widgetDescriptor, isEditionMode);
		}else if(device == null && widgetDescriptor !=null && widgetDescriptor.getParameters2().widgetName != null && widgetDescriptor.getParameters2().widgetName.equalsIgnoreCase("smallstatedatevalue")
				&& widgetDescriptor.getParameters2().customStringParam1 != null && (widgetDescriptor.getParameters2().customStringParam1.equals("TIME-LOCAL")||widgetDescriptor.getParameters2().customStringParam1.equals("TIME-BOX")
						||widgetDescriptor.getParameters2().customStringParam1.equals("DATE-LOCAL")||widgetDescriptor.getParameters2().customStringParam1.equals("DATE-BOX"))){
			// Reached only with no device, the name "smallstatedatevalue" (any case) and
			// customStringParam1 exactly equal (case-sensitive) to one of the four TIME/DATE
			// values; "time-local", for example, falls through and leaves null.
			widget=new SmallCalendarNClockSystemDisp(activity, widgetDescriptor, isEditionMode);
		}
		// Weather and clock widgets built without a device stay untagged.
		if(widget!=null && device!=null)
			widget.setTag(device.getDevice_key());
		return widget;
	}
	
}
