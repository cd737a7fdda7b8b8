/*
 * Shows the project's alert log in a dialog list and loads further entries from the web service
 * page by page. onCreate takes the alert list from the hosting Project activity's project data
 * and, when it is empty, starts a request at offset 0. The adapter reads that same list, and
 * asking it for the last row's id starts the next request at an offset equal to the list size.
 * Each finished request appends its results to the list and refreshes the adapter.
 */
package com.belritix.designstudiolib.fragments.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.model.AlertLog;
import com.belritix.designstudiolib.model.requests.alert.WSAlertLogRequest;

import core.LocaleManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AlertDialog extends DialogFragment {


    public static final String TAG_ALERTLOGS = "TAG_ALERTLOGS";
    /**
     * Set in onCreate, before onCreateView builds the adapter that reads it; background results
     * are appended to it on the UI thread in onPostExecute.
     */
    private ArrayList<AlertLog> alerts;
    private ListView listViewScenario;
    private AlertAdapter adapter;
    /**
     * Latest paging request; getItemId starts a new one only when this is null or finished, so
     * page loads started from here never overlap.
     */
    private AlertLogRequestTask task;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Belritix_Dialog);
        // Requires the host activity to be a Project.
        alerts = ((Project)getActivity()).getProjectData().getAlertLogs();
        // An empty list means nothing has been loaded yet, so the first page is requested from
        // offset 0; a non-empty list is shown as it is, without a request.
        if(alerts.size()==0){
            task = new AlertLogRequestTask();
            task.execute(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-ALERT}"));
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.fragment_alerts, container, false);

        listViewScenario = (ListView) view.findViewById(R.id.lvAlerts);
        adapter = new AlertAdapter();
        listViewScenario.setAdapter(adapter);


        return view;
    }

    @Override
    public void onDestroy() {
        // Cancelling means onPostExecute, which touches the dialog and adapter, is not run for a
        // request still pending when the fragment is destroyed.
        if(task!=null)task.cancel(true);
        super.onDestroy();
    }

    public class AlertAdapter extends BaseAdapter{

        private final LayoutInflater inflater;
        private final SimpleDateFormat sdfParser;

        public AlertAdapter(){
            // Full weekday and month names, day, year and 24-hour time, formatted in the default
            // locale.
            sdfParser = new SimpleDateFormat("EEEE d MMMM yyyy HH:mm:ss");
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return alerts.size();
        }

        @Override
        public AlertLog getItem(int position) {
            AlertLog alog;
            // With an empty list a blank AlertLog is returned instead of indexing into the list.
            if(alerts.isEmpty()){
                alog = new AlertLog();
            }
            else{
                // Goes through getItemId, so building a row may also start the next page load.
                alog = alerts.get((int) getItemId(position));
            }
            return alog;
        }

        @Override
        public long getItemId(int position) {
            // Reaching the last item loads the next page of alerts
            if(alerts.size() == position+1 && (task==null || task.getStatus()==AsyncTask.Status.FINISHED)){
                // Example: with 20 alerts, drawing position 19 requests offset 20 if no request is
                // running, and the response is appended after the existing 20 entries.
                task = new AlertLogRequestTask();
                task.execute(position+1);
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlertHolder alertHolder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_alert, parent, false);
                alertHolder = new AlertHolder();
                alertHolder.ivAlert = (ImageView)convertView.findViewById(R.id.ivAlert);
                alertHolder.tvAlertTitle = (TextView)convertView.findViewById(R.id.tvAlertTitle);
                alertHolder.tvAlertMessage = (TextView)convertView.findViewById(R.id.tvAlertMessage);
                alertHolder.tvAlertDate = (TextView)convertView.findViewById(R.id.tvAlertDate);
                convertView.setTag(alertHolder);
            }
            else{
                alertHolder = (AlertHolder)convertView.getTag();
            }

            // Every row uses the same icon, whatever the alert.
            alertHolder.ivAlert.setImageResource(R.drawable.presence_on);
            AlertLog log = getItem(position);
            // Label and message are taken as localization keys and resolved with the inflater's
            // context.
            alertHolder.tvAlertTitle.setText(LocaleManager.getLocalizedString(log.getLabel(), inflater.getContext()));
            alertHolder.tvAlertMessage.setText(LocaleManager.getLocalizedString(log.getMessage(), inflater.getContext()));
            try{
                // The date is set only when present; otherwise the text view keeps its current
                // text.
                if(log.getDate()!=null){
                    alertHolder.tvAlertDate.setText(sdfParser.format(log.getDate()));
                }
            }
            catch(NullPointerException ex){
                ex.printStackTrace();
            }

            return convertView;
        }
    }

    public class AlertLogRequestTask extends AsyncTask<Integer, Void, ArrayList<AlertLog>>{
        @Override
        protected ArrayList<AlertLog> doInBackground(Integer... params) {

            // params[0] is the offset passed to execute; the request is run synchronously on this
            // background thread before its results are read.
            WSAlertLogRequest request = new WSAlertLogRequest((DesignStudioApplication)getActivity().getApplication(), params[0]);
            request.execute();

            return (ArrayList)request.getResults();
        }

        @Override
        protected void onPostExecute(ArrayList<AlertLog> alertLogs) {
            // An empty page leaves the list and adapter unchanged.
            if(!alertLogs.isEmpty()){
                synchronized(alerts){
                    alerts.addAll(alertLogs);
                }
                adapter.notifyDataSetChanged();
            }
            // The title switches to the no-alerts message only when the list is still empty after
            // a request completes.
            if(alerts.isEmpty())getDialog().setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-NO-ALERT-FOUND}"));
        }
    }

    /**
     * Cached in each row's tag so recycled rows skip the findViewById lookups.
     */
    public static class AlertHolder{

        public ImageView ivAlert;
        public TextView tvAlertTitle;
        public TextView tvAlertMessage;
        public TextView tvAlertDate;
    }

}
