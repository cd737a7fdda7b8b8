/*
 * Builds full descriptors for every device in a category on one background thread. It first
 * fetches the category's device keys, then for each key a descriptor plus extras chosen by type:
 * ambiances for thermoregulation centrals, alarm properties for two alarm types, and protocol text
 * for ambiance thermostats. Each result is merged into the process-wide DeviceData registry under
 * a lock. Cancellation is checked after every request, so the task returns early and the listener
 * gets onCancelled.
 */
package com.belritix.designstudiolib.core.data.history.request;

import android.os.AsyncTask;

import com.belritix.designstudiolib.core.data.device.request.WSGetAlarmPropertyListFromDeviceRequest;
import com.belritix.designstudiolib.core.data.device.request.WSGetAmbiancesListFromDeviceRequest;
import com.belritix.designstudiolib.core.data.device.request.WSGetDeviceDescriptorOptimizedRequest;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;

import data.device.DeviceData;
import data.device.request.GetProtocolRequest;

import java.util.ArrayList;

import model.device.AlarmProperty;
import model.device.Ambiance;
import model.device.DeviceTypeEnum;

public class GetDevicesObjectListTask extends AsyncTask<Void, Void, ArrayList<DeviceDescriptor>> {
	
	public interface OnGetDevicesObjectListResponseListener {
		
		void onResponse(ArrayList<DeviceDescriptor> list);
		
		void onCancelled();
	}
	
	private OnGetDevicesObjectListResponseListener listener;
	private final String catg_clsid;

	public void setOnGetDevicesObjectListResponseListener(OnGetDevicesObjectListResponseListener list) {
		this.listener = list;
	}

	public GetDevicesObjectListTask(String catg_clsid) {
		this.catg_clsid = catg_clsid;
	}

	@Override
	protected ArrayList<DeviceDescriptor> doInBackground(Void... arg0) {
		GetDeviceKeyListRequest deviceKeyListRequest = new GetDeviceKeyListRequest(this.catg_clsid);
		deviceKeyListRequest.execute();

		// Stop when cancelled; the listener is told from onCancelled on the UI thread.
		if (isCancelled()) {
			return null;
		}

		ArrayList<String> devices = deviceKeyListRequest.getResults();
		// A null key list ends the task with null, which still reaches onResponse because the task
		// was not cancelled.
		if (devices == null) return null;
		ArrayList<DeviceDescriptor> devicesList = new ArrayList<>();

		// Runs one request per device, one after another. A cancelled task notifies the listener
		// once and stops.
		for (String deviceKey : devices) {
			// Stays null if the descriptor request yields nothing or throws; that null is still
			// appended below, so consumers must accept null entries.
			DeviceDescriptor descriptor = null;
			try {
				WSGetDeviceDescriptorOptimizedRequest request = new WSGetDeviceDescriptorOptimizedRequest(deviceKey);

				request.execute();
				descriptor = request.getResults();

				if (isCancelled()) {
					return null;
				}

				ArrayList<Ambiance> ambiances = null;
				if (descriptor != null && descriptor.getDevc_clsid() == DeviceTypeEnum.CENTRALE_THERMOREGULATION) {
					WSGetAmbiancesListFromDeviceRequest ambianceRequest = new WSGetAmbiancesListFromDeviceRequest(deviceKey);
					ambianceRequest.execute();
					ambiances = ambianceRequest.getResults();
				}

				if (isCancelled()) {
					return null;
				}

				ArrayList<AlarmProperty> alarmProperties = null;
				if (descriptor != null && (descriptor.getDevc_clsid() == DeviceTypeEnum.CENTRALE_ALARM_KNX || descriptor.getDevc_clsid() == DeviceTypeEnum.ALARME_TYXAL_PLUS)) {
					WSGetAlarmPropertyListFromDeviceRequest alarmPropertyListFromDeviceRequest = new WSGetAlarmPropertyListFromDeviceRequest(deviceKey);
					alarmPropertyListFromDeviceRequest.execute();
					alarmProperties = alarmPropertyListFromDeviceRequest.getResults();
				}

				if (isCancelled()) {
					return null;
				}

				String connClsidCdata = null;
				if (descriptor != null && descriptor.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE) {
					GetProtocolRequest protocolRequest = new GetProtocolRequest(deviceKey);
					protocolRequest.setFinishOnException(false);
					protocolRequest.execute();
					connClsidCdata = protocolRequest.getResults();
				}
				
				if (isCancelled()) {
					return null;
				}

                DeviceDescriptor deviceDescriptor;
                // Locks the shared device map so the lookup, insert or update cannot interleave
                // with other code that uses the same map as its monitor.
                synchronized (DeviceData.getInstance().getDevices()) {
                    deviceDescriptor = (DeviceDescriptor) DeviceData.getInstance().getDevices().get(deviceKey);
                    
				    if (deviceDescriptor == null) {
                        if (descriptor != null) {
                            DeviceData.getInstance().getDevices().put(deviceKey, descriptor);
                        }
                        // If the fetch also failed, nothing is stored and deviceDescriptor stays
                        // null.
                        deviceDescriptor = descriptor;
				    } else {
                        // Copies the fetched fields into the object already held in the registry,
                        // so references to it elsewhere see the new values; a null descriptor is
                        // ignored by retrieve.
                        deviceDescriptor.retrieve(descriptor);
                    }

				    // For a device outside the three type checks above, the extras stay null and
				    // overwrite whatever the registry entry held.
				    if (deviceDescriptor != null) {
				        deviceDescriptor.setConn_clsid_cdata(connClsidCdata);
				        deviceDescriptor.setAmbiances(ambiances);
				        deviceDescriptor.setAlarmProperties(alarmProperties);
				    }
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
			// For a new key this is the same object stored in the registry. For a known key it is
			// the fetched copy, which does not receive the ambiances, alarm properties or protocol
			// text set above.
			devicesList.add(descriptor);
		}

		return devicesList;
	}
	
	@Override
	protected void onPostExecute(ArrayList<DeviceDescriptor> list) {
		if (listener != null) {
			listener.onResponse(list);
		}
	}
	
	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onCancelled();
		}
	}
}
