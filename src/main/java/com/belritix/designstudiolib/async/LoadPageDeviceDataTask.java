/*
 * Loads the devices of a page's room in the background and merges them into the shared device
 * pool. For each device in the room list it reuses the pooled descriptor or fetches one, then
 * fetches extra data by device type: ambiances for a thermoregulation central, alarm properties
 * for the two alarm central types, and a protocol string for an ambiance thermostat. Each
 * descriptor is stored in or merged into the pool and collected in room-list order. The task
 * returns null when the page already has its devices, has no room key, is cancelled or fails, and
 * the project receives the result through onDevicesPageLoaded.
 */
package com.belritix.designstudiolib.async;

import android.os.AsyncTask;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.ProjectData;
import com.belritix.designstudiolib.core.data.device.request.WSGetAlarmPropertyListFromDeviceRequest;
import com.belritix.designstudiolib.core.data.device.request.WSGetAmbiancesListFromDeviceRequest;
import com.belritix.designstudiolib.core.data.device.request.WSGetDeviceDescriptorOptimizedRequest;
import com.belritix.designstudiolib.core.data.device.request.WSGetDevicesListFromRoomRequest;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.model.page.Page;

import data.device.DeviceData;
import data.device.request.GetProtocolRequest;

import java.util.ArrayList;
import java.util.List;

import model.device.AlarmProperty;
import model.device.Ambiance;
import model.device.DeviceTypeEnum;

public class LoadPageDeviceDataTask extends AsyncTask<Page, Void, List<DeviceDescriptor>> {

    private final Project project;

    private final ProjectData projectData;

    /**
     * Kept from doInBackground so onPostExecute can tell the project which page the devices belong
     * to.
     */
    private Page page;

    public LoadPageDeviceDataTask(Project project, ProjectData projectData) {
        this.project = project;
        this.projectData = projectData;
    }

    @Override
    protected List<DeviceDescriptor> doInBackground(Page... pages) {
        // Only the first page argument is used.
        page = pages[0];
        DesignStudioApplication application = (DesignStudioApplication) project.getApplication();

        List<DeviceDescriptor> devices = null;

        /* Stop if devices already loaded */
        if (page.isDevicesLoaded())
            return null;

        try {
            if( page.getRoomKey() == null )
                return null;

            WSGetDevicesListFromRoomRequest getDevicesListFromRoomRequest = new WSGetDevicesListFromRoomRequest(application, page.getRoomKey());
            getDevicesListFromRoomRequest.setFinishOnException(false);
            getDevicesListFromRoomRequest.execute();

            // May be null; the task then returns an empty list rather than null.
            ArrayList<DeviceDescriptor> deviceList = getDevicesListFromRoomRequest.getResults();

            // Cancellation is checked between network calls so a cancelled task stops before its
            // next request; AsyncTask then calls onCancelled instead of onPostExecute.
            if (this.isCancelled())
                return null;

            devices = new ArrayList<DeviceDescriptor>();

            if (deviceList != null) {
                for (int i = 0, l = deviceList.size(); i < l; i++) {

                    String deviceKey = deviceList.get(i).getDevice_key();

                    // The order and the device type used below come from the room list entry, not
                    // from the pooled or fetched descriptor, so the room's order wins.
                    int devc_orderView = deviceList.get(i).getOrderView();

                    /* Cancel thread if instructed to earlier */
                    if (this.isCancelled()) {
                        return null;
                    }

                    DeviceDescriptor deviceDescriptor = null;
                    // The pool is read under its own lock, the same lock used when storing below.
                    synchronized (DeviceData.getInstance().getDevices()) {
                        /* Look for the device in the device pool */
                        deviceDescriptor = (DeviceDescriptor) DeviceData.getInstance().getDevices().get(deviceKey);
                    }

                    if (deviceDescriptor == null) {
                        /* Retrieve device descriptor */
                        WSGetDeviceDescriptorOptimizedRequest getDeviceDescriptorRequest = new WSGetDeviceDescriptorOptimizedRequest(project, deviceKey);
                        getDeviceDescriptorRequest.setFinishOnException(false);
                        getDeviceDescriptorRequest.execute();
                        // A device whose descriptor cannot be fetched is skipped and does not
                        // appear in the returned list.
                        if (getDeviceDescriptorRequest.getResults() != null) {
                            deviceDescriptor = getDeviceDescriptorRequest.getResults();
                        } else
                            continue;
                    }

                    if (deviceDescriptor != null) {
                        /* Cancel thread if instructed to earlier */
                        if (this.isCancelled()) {
                            return null;
                        }

                        /* Retrieve device ambiances */
                        ArrayList<Ambiance> ambiances = null;
                        // Extra data is fetched only for specific device types; for all others,
                        // ambiances, alarm properties and the protocol string stay null, and those
                        // nulls are still written onto the descriptor below.
                        if (deviceList.get(i).getDevc_clsid() == DeviceTypeEnum.CENTRALE_THERMOREGULATION) {
                            /* Retrieve associated ambiance */
                            WSGetAmbiancesListFromDeviceRequest getAmbiancesListFromDeviceRequest = new WSGetAmbiancesListFromDeviceRequest(deviceList.get(i).getDevice_key());
                            getAmbiancesListFromDeviceRequest.setFinishOnException(false);
                            getAmbiancesListFromDeviceRequest.execute();
                            /* Intercept list of device ambiances */
                            ambiances = getAmbiancesListFromDeviceRequest.getResults();
                        }

                        /* Cancel thread if instructed to earlier */
                        if (this.isCancelled()) {
                            return null;
                        }

                        /* Retrieve alarm properties */
                        ArrayList<AlarmProperty> alarmProperties = null;
                        if (deviceList.get(i).getDevc_clsid() == DeviceTypeEnum.CENTRALE_ALARM_KNX
                                || deviceList.get(i).getDevc_clsid() == DeviceTypeEnum.ALARME_TYXAL_PLUS) {
                            /* Retrieve associated alarm properties */
                            WSGetAlarmPropertyListFromDeviceRequest alarmPropertyListFromDevice = new WSGetAlarmPropertyListFromDeviceRequest(deviceList.get(i).getDevice_key());
                            alarmPropertyListFromDevice.setFinishOnException(false);
                            alarmPropertyListFromDevice.execute();
                            /* Intercept list of device alarm properties */
                            alarmProperties = alarmPropertyListFromDevice.getResults();
                        }

                        /* Cancel thread if instructed to earlier */
                        if (this.isCancelled()) {
                            return null;
                        }

                        String conn_clsid_cdata = null;
                        // The protocol string is only requested for ambiance thermostats.
                        if( deviceList.get(i).getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE ) {
                            GetProtocolRequest getProtocolRequest = new GetProtocolRequest( deviceList.get(i).getDevice_key() );
                            getProtocolRequest.setFinishOnException( false );
                            getProtocolRequest.execute();
                            conn_clsid_cdata = getProtocolRequest.getResults();
                        }

                        /* Cancel thread if instructed to earlier */
                        if (this.isCancelled()) {
                            return null;
                        }

                        // The pool is looked up again under the lock, since another task may have
                        // added the same key during the requests above; an existing entry is then
                        // updated in place rather than replaced, so holders of that object see the
                        // new data.
                        synchronized (DeviceData.getInstance().getDevices()) {
                            /* Store the device or update the one already in the pool */
                            DeviceDescriptor storedDescriptor = (DeviceDescriptor) DeviceData.getInstance().getDevices().get(deviceKey);
                            if (storedDescriptor == null) {
                                /* Store device descriptor */
                                DeviceData.getInstance().getDevices().put(deviceKey, deviceDescriptor);

                                deviceDescriptor.setOrderView(devc_orderView);
                                deviceDescriptor.setConn_clsid_cdata(conn_clsid_cdata);
                                deviceDescriptor.setAmbiances(ambiances);
                                deviceDescriptor.setAlarmProperties(alarmProperties);

                                // In both branches the list holds the object that sits in the
                                // pool, so the caller and the pool share the same descriptors.
                                devices.add(deviceDescriptor);

                            } else {
                                storedDescriptor.retrieve(deviceDescriptor);
                                storedDescriptor.setOrderView(devc_orderView);
                                storedDescriptor.setConn_clsid_cdata(conn_clsid_cdata);
                                storedDescriptor.setAmbiances(ambiances);
                                storedDescriptor.setAlarmProperties(alarmProperties);

                                devices.add(storedDescriptor);
                            }
                        }
                    } else return null;
                }
            }

            if (this.isCancelled())
                return null;

        } catch (Exception e) {
            // Any exception drops the whole result: devices already placed in the pool stay there,
            // but null is returned.
            ThrowableExtension.printStackTrace(e);
            return null;
        }
        return devices;
    }

    @Override
    protected void onPostExecute(List<DeviceDescriptor> devices) {
        // Called even when the result is null, so the project handles skipped, empty-room and
        // failed loads itself.
        project.onDevicesPageLoaded(page, devices);
        super.onPostExecute(devices);
    }
}
