/*
 * Fetches one widget's descriptor for a page in the background, fills in the states of its inputs,
 * and merges it into the matching widget in the project's shared widget list on the UI thread.
 * doInBackground returns the resolved descriptor, or null when the request yields nothing or
 * throws. onPostExecute looks up the project widget by key, ignoring case, copies the fetched data
 * into it with retrieve, and asks the page component to refresh that widget.
 */
package com.belritix.designstudiolib.async;

import android.os.AsyncTask;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.ProjectData;
import com.belritix.designstudiolib.fragments.Page;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetInput;
import com.belritix.designstudiolib.model.requests.widget.GetWidgetDescriptorOptimizedRequest;

import data.Session;
import data.device.DeviceData;

import model.state.StateDescriptor;

public class GetWidgetDescriptorOptimizedTask extends AsyncTask<Void, Void, WidgetDescriptor> {

    private final String widgetKey;

    private final String pageKey;

    private final DesignStudioApplication application;

    private final Page pageComponent;

    public GetWidgetDescriptorOptimizedTask(DesignStudioApplication application, String widgetKey, String pageKey, Page pageComponent) {
        this.application = application;
        this.widgetKey = widgetKey;
        this.pageKey = pageKey;
        this.pageComponent = pageComponent;
    }

    @Override
    protected WidgetDescriptor doInBackground(Void... voids) {
        try {
            GetWidgetDescriptorOptimizedRequest getWidgetDescriptorOptimizedRequest = new GetWidgetDescriptorOptimizedRequest(application, pageKey, widgetKey);
            getWidgetDescriptorOptimizedRequest.setFinishOnException(false);
            getWidgetDescriptorOptimizedRequest.execute();
            if (getWidgetDescriptorOptimizedRequest.getResults() != null) {
                // When Session reports the state-value-list service, the state lookups below sit
                // between StateDescriptor.stackValueRequest and stopStackValueRequest(false).
                if (Session.isStateValueListWSAvailable())
                    StateDescriptor.stackValueRequest();

                WidgetDescriptor widgetDescriptor = getWidgetDescriptorOptimizedRequest.getResults();

                if( widgetDescriptor.getInputs() != null ) {
                    // An input is resolved only if it has no state yet and carries a target type,
                    // target key and state CLSID; the property number is passed as is. Inputs that
                    // already have a state are left untouched.
                    for (WidgetInput widgetInput : widgetDescriptor.getInputs()) {
                        /* Look for inputs whose state is not resolved yet */
                        if (widgetInput.getState() == null && widgetInput.getTargetType() != null &&
                                widgetInput.getTargetKey() != null && widgetInput.getStateCLSID() != null) {

                            /* Resolve the state from device data */
                            widgetInput.setState(DeviceData.getInstance().getState(widgetInput.getTargetType().toString(),
                                    widgetInput.getTargetKey(), widgetInput.getStateCLSID(), widgetInput.getPropertyNumber()));
                        }
                    }
                }

                if (Session.isStateValueListWSAvailable())
                    StateDescriptor.stopStackValueRequest(false);

                return widgetDescriptor;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(WidgetDescriptor widgetDescriptorOptimized) {
        WidgetDescriptor widgetDescriptor = null;
        // Locking on the shared widget list keeps the scan and the merge consistent with other
        // threads that lock on the same list.
        synchronized (ProjectData.getInstance().getWidgets()) {
            for (int i = 0; i < ProjectData.getInstance().getWidgets().size(); i++) {
                if (ProjectData.getInstance().getWidgets().get(i).getWidgetKey() != null &&
                        ProjectData.getInstance().getWidgets().get(i).getWidgetKey().equalsIgnoreCase(widgetKey)) {
                    widgetDescriptor = ProjectData.getInstance().getWidgets().get(i);
                    // Only the first widget whose key matches, ignoring case, receives the fetched
                    // data; later entries with the same key are not touched.
                    widgetDescriptor.retrieve(widgetDescriptorOptimized);
                    break;
                }
            }
        }
        // If no widget matched, refreshWidget receives null as the descriptor.
        pageComponent.refreshWidget(widgetKey, widgetDescriptor);
        super.onPostExecute(widgetDescriptorOptimized);
    }
}
