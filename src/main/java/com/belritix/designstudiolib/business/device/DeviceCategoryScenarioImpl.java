/*
 * Supplies the scenario category icon and builds the scene small display for every device in this
 * category, whatever the descriptor holds.
 */
package com.belritix.designstudiolib.business.device;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.scenario.SmallSceneDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.model.WidgetDescriptor;

public class DeviceCategoryScenarioImpl extends DeviceCategory
{
	@Override
	public SmallWidgetDisp getSmallWidgetView(Project activity, DeviceDescriptor deviceDescriptor, Room room, WidgetDescriptor widgetDescriptor, boolean isPreview)
	{
		// Each call creates a new scene display from the arguments as given; a null descriptor is
		// not checked here.
		return new SmallSceneDisp(activity, deviceDescriptor, widgetDescriptor, isPreview);
	}

	@Override
	public int getImageResourceId()
	{
		return R.drawable.catg_icon_scenario;
	}
}
