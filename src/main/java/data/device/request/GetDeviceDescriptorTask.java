/*
 * Runs GetDeviceDescriptorRequest on a worker thread and delivers the DeviceDescriptor, tagged
 * with its device_key, to an optional listener.
 */
package data.device.request;

import android.os.AsyncTask;

import model.device.DeviceDescriptor;

public class GetDeviceDescriptorTask extends AsyncTask<Void, Void, DeviceDescriptor> {

    public interface OnGetDeviceDescriptorResponseListener{
        void onResponse(String device_key, DeviceDescriptor result);
        void onCancelled(String device_key);
    }

    private OnGetDeviceDescriptorResponseListener listener;
    private String device_key;

    public void setOnGetDeviceDescriptorTaskResponseListener(OnGetDeviceDescriptorResponseListener listener){
        this.listener = listener;
    }

    public GetDeviceDescriptorTask(String device_key){
        this.device_key = device_key;
    }

    @Override
    protected DeviceDescriptor doInBackground(Void... params) {

        GetDeviceDescriptorRequest request = new GetDeviceDescriptorRequest(device_key);
        request.execute();

        // Cancellation is checked only after the blocking call returns, and this onCancelled runs
        // on the worker thread, not the main thread. AsyncTask then skips onPostExecute, so
        // onResponse is not called.
        if(isCancelled() && listener != null){
            listener.onCancelled(device_key);
        }

        return request.getResults();
    }


    @Override
    protected void onPostExecute(DeviceDescriptor result) {
        if(listener != null) {
            listener.onResponse(device_key, result);
        }
    }
}
