/*
 * Finds the access level granted for a device and access code in the background and reports it
 * through a listener. Demo sessions get MASTER at once. Otherwise a WSGetAlarmeAccessLevelRequest
 * is run and its parsed enum is returned. onPostExecute delivers the level and onCancelled reports
 * a cancelled run, both on the UI thread.
 */
package data.protection.tyxalplus.request;

import android.os.AsyncTask;

import data.Session;

import model.protection.tyxalplus.XxdAccessLevelEnum;

public class GetAlarmeAccessLevelTask extends AsyncTask<Void, Void, XxdAccessLevelEnum> {

    public interface OnGetAlarmeAccessLevelResponseListener {
        void onCancelled(String device_key, String access_code);

        void onResponse(String device_key, String access_code,
                        XxdAccessLevelEnum accessLevel);
    }

    private final String device_key;

    private final String access_code;

    private OnGetAlarmeAccessLevelResponseListener listener;

    public void setOnGetAlarmeAccessLevelResponseListener(
            OnGetAlarmeAccessLevelResponseListener listener) {
        this.listener = listener;
    }

    public GetAlarmeAccessLevelTask(String device_key, String access_code) {

        super();

        this.device_key = device_key;
        this.access_code = access_code;
    }

    @Override
    protected XxdAccessLevelEnum doInBackground(Void... arg0) {

        // Demo sessions always get master access without a request
        if(Session.getInstance().isDemo()){
            // No request is made, so in demo mode the device key and access code play no part in
            // the result.
            return XxdAccessLevelEnum.MASTER;
        }

        // The request reads host, port and keys from the shared Session, so the session must be
        // set up before this runs.
        WSGetAlarmeAccessLevelRequest request = new WSGetAlarmeAccessLevelRequest(device_key, access_code);
        request.execute();

        // Stop when cancelled; the listener is told from onCancelled on the UI thread.
        if (isCancelled()) {
            // The null is never delivered, because AsyncTask sends a cancelled task to onCancelled
            // instead of onPostExecute.
            return null;
        }
        return request.getResults();
    }

    @Override
    protected void onPostExecute(XxdAccessLevelEnum result) {
        if (listener != null) {
            listener.onResponse(device_key, access_code, result);
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancelled(device_key, access_code);
        }
    }
}
