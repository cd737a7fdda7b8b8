/*
 * Runs an AsyncTask that fetches one device's descriptor by key off the UI thread, then fetches
 * extra data by device type: ambiances for CENTRALE_THERMOREGULATION, alarm properties for
 * CENTRALE_ALARM_KNX or ALARME_TYXAL_PLUS, and connection protocol parameters for
 * THERMOSTAT_D_AMBIANCE. The result is merged into the shared DeviceData device map while holding
 * that map's lock, and the stored instance is passed to the listener's onResponse. Cancellation is
 * checked after each request; a cancelled task gets onCancelled instead. Exceptions are printed
 * and swallowed, so onResponse can still be called, with null if the first request failed.
 */
package com.belritix.designstudiolib.core.data.device.request;

import android.os.AsyncTask;

import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;

import data.device.DeviceData;
import data.device.request.GetProtocolRequest;

import java.util.ArrayList;

import model.device.AlarmProperty;
import model.device.Ambiance;
import model.device.DeviceTypeEnum;

public class GetDeviceDescriptorOptimizedTask extends AsyncTask<Void, Void, DeviceDescriptor>{

    public interface OnGetDeviceDescriptorOptimizedResponseListener{
        void onResponse(DeviceDescriptor deviceDescriptor);
        void onCancelled();
    }

    private final String device_key;

    private OnGetDeviceDescriptorOptimizedResponseListener listener;

    public void setOnGetDeviceDescriptorOptimizedResponseListener(OnGetDeviceDescriptorOptimizedResponseListener listener){
        this.listener = listener;
    }

    public GetDeviceDescriptorOptimizedTask(String device_key){
        this.device_key = device_key;
    }

    @Override
    protected DeviceDescriptor doInBackground(Void... params) {

        // These stay null when a request does not apply to the device type, and are still written
        // to the stored descriptor.
        DeviceDescriptor deviceDescriptor = null;
        ArrayList<Ambiance> ambiancesList = null;
        ArrayList<AlarmProperty> alarmPropertiesList = null;
        String connProtocol = null;

        try{

            //getting remote data (on device device_com)
            WSGetDeviceDescriptorOptimizedRequest descriptorRequest = new WSGetDeviceDescriptorOptimizedRequest(device_key);
            descriptorRequest.execute();
            deviceDescriptor = descriptorRequest.getResults();

            // Stops here when cancelled; the listener is notified from onCancelled on the UI thread.
            if(isCancelled()){
                return null;
            }

            if(deviceDescriptor != null && deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.CENTRALE_THERMOREGULATION){

                //getting remote data (on device device_com ambiances)
                WSGetAmbiancesListFromDeviceRequest request = new WSGetAmbiancesListFromDeviceRequest(device_key);
                request.execute();
                ambiancesList = request.getResults();
            }

            if(isCancelled()){
                return null;
            }

            if(deviceDescriptor != null && (deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.CENTRALE_ALARM_KNX || deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.ALARME_TYXAL_PLUS)){
                //getting remote data (on alarm device_com more details)
                WSGetAlarmPropertyListFromDeviceRequest request = new WSGetAlarmPropertyListFromDeviceRequest(device_key);
                request.execute();
                alarmPropertiesList = request.getResults();
            }

            if(isCancelled()){
                return null;
            }

            if(deviceDescriptor != null && deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE){
                //getting connection protocol parameters
                GetProtocolRequest request = new GetProtocolRequest(device_key);
                request.setFinishOnException(false);
                request.execute();
                connProtocol = request.getResults();
            }

            if(isCancelled()){
                return null;
            }

            // Locks the map returned by getDevices; other code must lock that same object for the
            // check-then-put to be atomic.
            synchronized (DeviceData.getInstance().getDevices()){
                DeviceDescriptor buffer = (DeviceDescriptor) DeviceData.getInstance().getDevices().get(device_key);
                // The first fetch for a key stores the parsed object; later fetches copy into the
                // stored one through retrieve, so existing holders of that instance see the new
                // values.
                if(buffer == null){
                    DeviceData.getInstance().getDevices().put(device_key, deviceDescriptor);
                    buffer = deviceDescriptor;
                }else{
                    buffer.retrieve(deviceDescriptor);
                }
                // These three setters always overwrite, so data from an earlier fetch is replaced,
                // with null if it was not fetched this time.
                buffer.setConn_clsid_cdata(connProtocol);
                buffer.setAmbiances(ambiancesList);
                buffer.setAlarmProperties(alarmPropertiesList);
                deviceDescriptor = buffer;
            }

       }catch(Exception ex){
            ex.printStackTrace();
        }

        // A cancel that arrives during the last step still prevents delivery.
        if(isCancelled()){
            return null;
        }

        // Returns the stored instance the parsed object was merged into.
        return deviceDescriptor;
    }

    @Override
    protected void onCancelled() {
        if(listener != null){
            listener.onCancelled();
        }
    }

    @Override
    protected void onPostExecute(DeviceDescriptor deviceDescriptor) {
        if(listener != null){
            listener.onResponse(deviceDescriptor);
        }
    }
}
