/*
 * Lists scenarios in a dialog and runs the one the user taps. newInstance stores an optional room
 * key in the arguments; with a key the scenarios are fetched for that room, otherwise a general
 * list request is used, and either background task installs a new adapter when it finishes.
 * Tapping a row reads the scenario key, starts an execute request in the background and closes the
 * dialog at once. The loading task is kept in a field so that cancelling the dialog or destroying
 * its view can cancel it.
 */
package com.belritix.designstudiolib.fragments.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.model.Scenario;
import com.belritix.designstudiolib.model.requests.room.WSGetScenarioObjectListRequest;
import com.belritix.designstudiolib.model.requests.scenario.WSExecuteScenarioRequest;
import com.belritix.designstudiolib.model.requests.scenario.WSGetObjectListRequest;
import com.belritix.helpers.PictureHelper;

import core.LocaleManager;

import java.util.ArrayList;

public class ScenariosDialog extends DialogFragment {



    /**
     * Argument key under which newInstance stores the room key.
     */
    public static final String TAG_SCENARIOS = "TAG_SCENARIOS";
    private ListView listViewScenario;
    /**
     * Only the list-loading task is kept here; the execute requests started by taps are not stored
     * and are not cancelled.
     */
    private AsyncTask<Void, Void, ArrayList<Scenario>> task;

    public static ScenariosDialog newInstance(String roomKey) {
        ScenariosDialog d = new ScenariosDialog();
        // Capacity of one, for the single room-key entry.
        Bundle args = new Bundle(1);
        args.putString(TAG_SCENARIOS, roomKey);
        d.setArguments(args);
        return d;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Belritix_Dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels only a task that is still pending or running; a finished task has already set
        // the adapter.
        if(task != null && task.getStatus() != AsyncTask.Status.FINISHED){
            task.cancel(true);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDestroyView() {
        // Also cancelled when the view is destroyed, since onPostExecute writes to
        // listViewScenario, which belongs to that view.
        if(task != null && task.getStatus() != AsyncTask.Status.FINISHED){
            task.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIOS}"));
        View view = inflater.inflate(R.layout.fragment_scenarios, container, false);
        listViewScenario = (ListView) view.findViewById(R.id.lvScenarios);
        listViewScenario.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The scenario is looked up by position in the list's adapter before the
                // background work starts.
                final DesignStudioApplication application = (DesignStudioApplication) getActivity().getApplication();
                final String scenarioKey = ((Scenario)listViewScenario.getItemAtPosition(position)).getScenarioKey();
                // The application and key are read on the UI thread and captured as finals, so the
                // request doesn't depend on the dialog, which is dismissed right after.
                new AsyncTask<Void, Void, Void>(){
                    @Override
                    protected Void doInBackground(Void... params) {
                        WSExecuteScenarioRequest request =
                                new WSExecuteScenarioRequest(application, scenarioKey);
                        request.execute();
                        return null;
                    }
                }.execute();
                // Closes without waiting for the request; its outcome is not shown to the user.
                getDialog().dismiss();

            }
        });
        // Null when the dialog was built without newInstance's key; TextUtils.isEmpty treats null
        // and "" alike, and both select the general list.
        final String roomKey = getArguments().getString(TAG_SCENARIOS);

        if(TextUtils.isEmpty(roomKey)){
            task =  new AsyncTask<Void, Void, ArrayList<Scenario>>(){

                @Override
                protected ArrayList<Scenario> doInBackground(Void... params) {
                    // Fetches the scenario list without a room filter.
                    WSGetObjectListRequest request = new WSGetObjectListRequest((DesignStudioApplication)getActivity().getApplication());
                    request.execute();
                    return (ArrayList) request.getResults();
                }

                @Override
                protected void onPostExecute(ArrayList<Scenario> scenarios) {
                    // A new adapter is made per load; the list stays empty until this runs.
                    listViewScenario.setAdapter(new ScenarioAdapter(getActivity(), scenarios));
                }
            }.execute();
        }
        else{
            task =  new AsyncTask<Void, Void, ArrayList<Scenario>>(){

                @Override
                protected ArrayList<Scenario> doInBackground(Void... params) {
                    // Fetches only the scenarios for the given room key.
                    WSGetScenarioObjectListRequest request = new WSGetScenarioObjectListRequest((DesignStudioApplication)getActivity().getApplication(), roomKey);
                    request.execute();
                    return (ArrayList) request.getResults();
                }

                @Override
                protected void onPostExecute(ArrayList<Scenario> scenarios) {
                    listViewScenario.setAdapter(new ScenarioAdapter(getActivity(), scenarios));
                }
            }.execute();
        }

        return view;
    }


    /**
     * Cached in each row's tag so recycled rows skip the findViewById lookups.
     */
    private static class ScenarioViewHolder {
        public ImageView ivScenario;
        public TextView tvScenarioName;
    }

    /**
     * Reads a fixed list given at construction; no loading or paging happens here.
     */
    private class ScenarioAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ArrayList<Scenario> scenarios;

        public ScenarioAdapter(Context context, ArrayList<Scenario> scenarios) {
            this.inflater = LayoutInflater.from(context);
            this.scenarios = scenarios;
        }

        @Override
        public int getCount() {
            return scenarios.size();
        }

        @Override
        public Scenario getItem(int position) {
            return scenarios.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; nothing in this dialog uses it beyond that.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Scenario scenario = getItem(position);

            ScenarioViewHolder holder;
            if (convertView == null) {
                // Reuses the site row layout, so its ivSite and tvSiteName ids hold the scenario
                // picture and name.
                convertView = inflater.inflate(R.layout.item_site, null);
                holder = new ScenarioViewHolder();
                holder.ivScenario = (ImageView) convertView.findViewById(R.id.ivSite);
                holder.tvScenarioName = (TextView) convertView.findViewById(R.id.tvSiteName);
                convertView.setTag(holder);
            } else {
                holder = (ScenarioViewHolder) convertView.getTag();
            }

            // Loads the scenario's picture by key into the row's image view, using the application
            // context.
            PictureHelper.loadPictureFromServerByKey(getActivity().getApplication(), holder.ivScenario
                    , scenario.getPictureKey(), "BASE");
            holder.tvScenarioName.setText(scenario.getLabel());
            return convertView;
        }

    }
}
