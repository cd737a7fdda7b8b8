/*
 * Prepares a page's widgets in the background. If they were loaded before, it reactivates the
 * states of that page's widget inputs; otherwise it fetches the page's widget list, resolves input
 * states from device data and appends the widgets to the project's shared list. The page's loaded
 * flag sends later runs down the reactivation path. The page component is told through
 * onWidgetsPageLoaded on the UI thread whenever the task is not cancelled.
 */
package com.belritix.designstudiolib.async;

import android.os.AsyncTask;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.ProjectData;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetInput;
import com.belritix.designstudiolib.model.requests.widget.WSWidgetObjectListOptimizedRequest;
import com.belritix.model.page.Page;

import data.Session;
import data.device.DeviceData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import model.state.StateDescriptor;

public class LoadPageWidgetDataTask extends AsyncTask<Page, Void, Void> {

    private final Project project;

    private final ProjectData projectData;

    private final com.belritix.designstudiolib.fragments.Page pageComponent;

    public LoadPageWidgetDataTask(Project project, ProjectData projectData, com.belritix.designstudiolib.fragments.Page pageComponent) {
        this.project = project;
        this.projectData = projectData;
        this.pageComponent = pageComponent;
    }

    @Override
    protected Void doInBackground(Page... pages) {
        Page page = pages[0];
        DesignStudioApplication application = (DesignStudioApplication) project.getApplication();
        /* All widgets are already loaded for the page, so enable states for widgets */
        if (page.isWidgetsLoaded()) {
            List<WidgetDescriptor> widgetDescriptorList = projectData.getWidgets();
            for (int i = 0, l = widgetDescriptorList.size(); i < l; i++) {
                WidgetDescriptor widgetDescriptor = widgetDescriptorList.get(i);
                // Widgets are matched to the page by page key, ignoring case; inputs without a
                // state are skipped.
                if (widgetDescriptor.getPageKey().equalsIgnoreCase(page.getPageKey())) {
                    /* Pass through inputs of the widget */
                    ArrayList<WidgetInput> inputs = widgetDescriptor.getInputs();
                    // A null input list gives a bound of zero, so the loop does not run.
                    for (int j = 0, k = inputs == null ? 0 : inputs.size(); j < k; j++) {
                        /* Make all states for current page active */
                        if(inputs.get(j).getState() != null)
                            inputs.get(j).getState().setActive();
                    }
                }
            }
        } else {
            try {

                WSWidgetObjectListOptimizedRequest widgetObjectListOptimizedRequest = new WSWidgetObjectListOptimizedRequest(application, page.getPageKey());
                widgetObjectListOptimizedRequest.setFinishOnException(false);
                widgetObjectListOptimizedRequest.execute();

                // A null result adds nothing, yet the page is still marked loaded afterwards; only
                // an exception leaves the flag unset, so a later run fetches again.
                if (widgetObjectListOptimizedRequest.getResults() != null) {

                    // When the state-value-list service is available, the state lookups sit
                    // between stackValueRequest and, in the finally block,
                    // stopStackValueRequest(false), so the stop call is made even if a lookup
                    // throws.
                    if (Session.isStateValueListWSAvailable())
                        StateDescriptor.stackValueRequest();
                    try {

                    ArrayList<WidgetDescriptor> widgetDescriptorList = widgetObjectListOptimizedRequest.getResults();
                    for (int i = 0, l = widgetDescriptorList.size(); i < l; i++) {
                        WidgetDescriptor widgetDescriptor = widgetDescriptorList.get(i);
                        if (widgetDescriptor.getInputs() != null) {
                            // Only inputs that lack a state but carry a target type, target key
                            // and state CLSID are resolved.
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
                    }

                    } finally {
                    if (Session.isStateValueListWSAvailable())
                        StateDescriptor.stopStackValueRequest(false);
                    }

                    // The fetched widgets are appended to the shared list; the loaded flag set
                    // next keeps this page out of this branch on later runs.
                    projectData.getWidgets().addAll((Collection<WidgetDescriptor>) widgetObjectListOptimizedRequest.getResults());
                }

                /* Update page loaded attribute */
                page.setWidgetsLoaded(true);

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The page component is notified whichever branch ran, including after a failed fetch.
        pageComponent.onWidgetsPageLoaded();
        super.onPostExecute(result);
    }
}
