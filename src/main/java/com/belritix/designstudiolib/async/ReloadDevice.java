/*
 * Refreshes one device, given by its key, from the server and merges it into the shared DeviceData
 * device map. After fetching the descriptor it fetches ambiances, alarm properties or the protocol
 * depending on the device type, then requests the current value of each state that has a state
 * class id. doInBackground returns null on every path, so callers get nothing through
 * onPostExecute and see the result only through DeviceData.
 */
package com.belritix.designstudiolib.async;

import android.os.AsyncTask;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.ProjectData;
import com.belritix.designstudiolib.core.data.device.request.WSGetAlarmPropertyListFromDeviceRequest;
import com.belritix.designstudiolib.core.data.device.request.WSGetAmbiancesListFromDeviceRequest;
import com.belritix.designstudiolib.core.data.device.request.WSGetDeviceDescriptorOptimizedRequest;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;

import data.device.DeviceData;
import data.device.request.GetProtocolRequest;
import data.state.request.WSNewValueDescriptorRequest;

import java.util.ArrayList;
import java.util.Map;

import model.action.ActionTargetTypeEnum;
import model.device.AlarmProperty;
import model.device.Ambiance;
import model.device.DeviceTypeEnum;
import model.state.IStateDescriptor;

public class ReloadDevice extends AsyncTask<String, Void, DeviceDescriptor> {
	
	private final DesignStudioApplication application;
	private final ProjectData projectData;

	
	public ReloadDevice(DesignStudioApplication application, ProjectData projectData) {
		this.application = application;
		this.projectData = projectData;
	}
	
	@Override
	protected DeviceDescriptor doInBackground(String... params) {
		// Only the first parameter is used; calling execute with no arguments makes this access
		// throw.
		String deviceKey = params[0];
		
		WSGetDeviceDescriptorOptimizedRequest reload = new WSGetDeviceDescriptorOptimizedRequest(application, deviceKey);
		reload.execute();
		reload.getResults();
		
		// A null descriptor leaves DeviceData untouched.
		if (reload.getResults() == null)
			return null;

		if(isCancelled())
			return null;

        ArrayList<Ambiance> ambiances = null;
        // Ambiances are fetched only for thermoregulation centrals; for other types null is still
        // written to the device below, replacing any earlier list.
        if (reload.getResults().getDevc_clsid() == DeviceTypeEnum.CENTRALE_THERMOREGULATION) {
            WSGetAmbiancesListFromDeviceRequest ambianceRequest = new WSGetAmbiancesListFromDeviceRequest(deviceKey);
            ambianceRequest.setFinishOnException(false);
            ambianceRequest.execute();
            ambiances = ambianceRequest.getResults();
        }

        if(isCancelled())
            return null;

        ArrayList<AlarmProperty> alarmProperties = null;
        if (reload.getResults().getDevc_clsid() == DeviceTypeEnum.CENTRALE_ALARM_KNX || reload.getResults().getDevc_clsid() == DeviceTypeEnum.ALARME_TYXAL_PLUS) {
            WSGetAlarmPropertyListFromDeviceRequest alarmPropRequest = new WSGetAlarmPropertyListFromDeviceRequest(deviceKey);
            alarmPropRequest.setFinishOnException(false);
            alarmPropRequest.execute();
            alarmProperties = alarmPropRequest.getResults();
        }

        if(isCancelled())
            return null;

		String protocol = null;
		if (reload.getResults().getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE) {
			GetProtocolRequest protocolRequest = new GetProtocolRequest(deviceKey);
			protocolRequest.setFinishOnException(false);
            protocolRequest.execute();
            protocol = protocolRequest.getResults();
		}

		if(isCancelled())
			return null;
		
		if (reload.getResults() == null)
			return null;

		DeviceDescriptor device;
		// Locks the device map so the lookup, insert and the three setters act as one step against
		// other code synchronized on the same map.
		synchronized (DeviceData.getInstance().getDevices()) {
			device = (DeviceDescriptor) DeviceData.getInstance().getDevices().get(deviceKey);
			// An existing descriptor is updated in place through retrieve so objects already
			// holding it see the new data; a missing one is stored as fetched.
			if (device == null) {
				device = reload.getResults();
				DeviceData.getInstance().getDevices().put(deviceKey, device);
			} else
				device.retrieve(reload.getResults());

			device.setConn_clsid_cdata(protocol);
	        device.setAmbiances(ambiances);
            device.setAlarmProperties(alarmProperties);
		}

		// State values are fetched outside the lock, one request each, on the merged device.
		for (Map.Entry<String, ? extends IStateDescriptor> entry : device.getStates().entrySet()) {
			IStateDescriptor state = entry.getValue();
			
			if (state.getState_clsid_cdata() != null) {
				
				// Indexed states get one request per index, so indexes 1 and 2 give two requests
				// and values at 1 and 2; states without indexes get one request for index 0.
				if (state.getIndexes() != null && state.getIndexes().size() != 0)
				{
					for(Integer i : state.getIndexes())
					{
    					WSNewValueDescriptorRequest request = new WSNewValueDescriptorRequest(ActionTargetTypeEnum.DEVICE.toString(), deviceKey, state.getState_clsid_cdata(), i);
    					request.execute();
    					state.setValue(i, request.getResults());
					}
					
				} else {
					WSNewValueDescriptorRequest request = new WSNewValueDescriptorRequest(ActionTargetTypeEnum.DEVICE.toString(), deviceKey, state.getState_clsid_cdata(), 0);
					request.execute();
					state.setValue(0, request.getResults());
				}
			}
		}
	    return null;
	}
}
