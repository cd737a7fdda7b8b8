/*
 * Opens the remote-control view of one device, given either its descriptor or only its key, in
 * which case the descriptor is fetched first. doInBackground picks one of three outcomes. For the
 * two multi-room audio device types it builds a compact control on the UI thread. For a device
 * whose bound page is among the project's invisible and remote pages it returns that page's key.
 * Otherwise it loads the device's template and shows it as a fragment in the extra page container.
 * onPostExecute switches the project to the returned page key when there is one.
 */
package com.belritix.designstudiolib.async;

import android.os.AsyncTask;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.audiovideo.SmallMultiroomControl;
import com.belritix.designstudiolib.business.audiovideo.SmallMultiroomPhoneControl;
import com.belritix.designstudiolib.business.audiovideo.SmallSonosControl;
import com.belritix.designstudiolib.business.audiovideo.SmallSonosPhoneControl;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.ProjectData;
import com.belritix.designstudiolib.core.data.device.request.WSGetDeviceDescriptorOptimizedRequest;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.fragments.DeviceTemplate;
import com.belritix.designstudiolib.model.Template;
import com.belritix.designstudiolib.model.requests.page.WSGetDevicePageRequest;
import com.belritix.designstudiolib.model.requests.page.WSGetTemplateDescriptorRequest;

import model.device.DeviceTypeEnum;

public class LoadDeviceRemotePage extends AsyncTask<Void, Void, String> {

    private final Project project;

    /**
     * Set by the first constructor or filled in from device_key in doInBackground; if that fetch
     * yields nothing, the task does nothing and returns null.
     */
    protected DeviceDescriptor device;

    protected String device_key;

    public LoadDeviceRemotePage(Project project, DeviceDescriptor device)
    {
        this.project = project;
        this.device = device;
    }

    public LoadDeviceRemotePage(Project project, String device_key)
    {
        this.project = project;
        this.device_key = device_key;
    }

    @Override
    protected String doInBackground(Void... voids)
    {
        String pageCLSID = null;
        ProjectData projectData = ProjectData.getInstance();

        if (this.device == null && this.device_key != null) {
            // Only reached through the key-based constructor; the fetched descriptor replaces the
            // null field.
            WSGetDeviceDescriptorOptimizedRequest request = new WSGetDeviceDescriptorOptimizedRequest(project, this.device_key);
            request.setFinishOnException(false);
            request.execute();
            device = request.getResults();
        }

        if( device != null && ( device.getDevc_clsid() == DeviceTypeEnum.SONOS || device.getDevc_clsid() == DeviceTypeEnum.MULTIROOM ) ) {

            project.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Phone-sized and larger screens get a different control class for each of the
                    // two device types.
                    if( device.getDevc_clsid() == DeviceTypeEnum.SONOS ) {
                        if( project.isPhoneDevice() )
                            new SmallSonosPhoneControl(project, device).initView();
                        else
                            new SmallSonosControl(project, device).initView();
                    }
                    else if( device.getDevc_clsid() == DeviceTypeEnum.MULTIROOM ) {
                        if( project.isPhoneDevice() )
                            new SmallMultiroomPhoneControl(project, device).initView();
                        else
                            new SmallMultiroomControl(project, device).initView();
                    }
                }
            });

        }
        else if (device != null) {
            /* Get the page bound to the device */
            WSGetDevicePageRequest getDevicePageRequest = new WSGetDevicePageRequest(device.getDevice_key());
            // The page request is run before the lookup below, which compares its result with the
            // keys of the loaded pages.
            getDevicePageRequest.setFinishOnException(false);
            getDevicePageRequest.execute();

            /* Check whether that page is among the invisible and remote pages */
            boolean bInvisibleNRemote_pages_loaded = false;
            // equalsIgnoreCase returns false for a null argument, so a missing page result simply
            // leaves the flag false.
            for (int i = 0; i < projectData.getPagesInvisiblesNRemotes().size(); i++) {
                if (projectData.getPagesInvisiblesNRemotes().get(i).getPageKey().equalsIgnoreCase(getDevicePageRequest.getResults())) {
                    bInvisibleNRemote_pages_loaded = true;
                    break;
                }
            }

            // The bound page is opened directly only when it exists and is already among the
            // loaded invisible and remote pages; every other case falls back to the device
            // template.
            if( getDevicePageRequest.getResults() != null && bInvisibleNRemote_pages_loaded) {
                pageCLSID = getDevicePageRequest.getResults();
            }
            else {
                WSGetTemplateDescriptorRequest request = new WSGetTemplateDescriptorRequest((DesignStudioApplication) project.getApplication(), this.device);
                request.setFinishOnException(false);
                request.execute();

                if( request.getResults() != null ) {
                    Template result = request.getResults();

                    // A template with the widget panel disabled stops the current page process;
                    // otherwise the device panel is hidden.
                    if( result.getWidgetPanelEnabled() == false ) {
                        project.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                project.stopCurrentPageProcess();
                            }
                        });

                    } else {
                        project.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                project.hideDevicePanel();
                            }
                        });
                    }

                    // The fragment is created here, off the UI thread, and held in a final
                    // variable so the posted runnable can add it.
                    final DeviceTemplate fragment = DeviceTemplate.newInstance(this.device, result);
                    project.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The back stack is read before this transaction is committed, so the
                            // count and the top entry describe the state before the new fragment.
                            android.support.v4.app.FragmentTransaction fragmentTransaction = project.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.addToBackStack("TemplateRemotePageFragment");

                            // When the top entry is already a template page: if no fragment
                            // carries this device's page CLSID as its tag, the top entry is popped
                            // and the new template is added in its place; if one does, nothing is
                            // committed and the existing page stays. Otherwise the template is
                            // simply added on top.
                            if( project.getSupportFragmentManager().getBackStackEntryCount() > 0 &&
                                    "TemplateRemotePageFragment".equals(project.getSupportFragmentManager().getBackStackEntryAt( project.getSupportFragmentManager().getBackStackEntryCount()-1).getName()) ) {

                                if( project.getSupportFragmentManager().findFragmentByTag(device.getPageCLSID()) == null) {
                                    // Replace the template page on top of the stack
                                    project.getSupportFragmentManager().popBackStack();
                                    project.setCurrentFragment(fragment);
                                    fragmentTransaction.add(R.id.extraPageContainer, fragment, device.getPageCLSID()).commit();
                                }

                            } else {
                                project.setCurrentFragment(fragment);
                                fragmentTransaction.add( R.id.extraPageContainer, fragment, device.getPageCLSID() ).commit();
                            }
                        }
                    });

                    // Posted after the fragment runnable, so the display process starts after the
                    // fragment transaction has been requested.
                    project.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            project.startCurrentPageDisplayProcess(null);
                        }
                    });
                }
            }
        }

        // Non-null only in the invisible-and-remote page case; the other branches do their work
        // through the UI runnables above.
        return pageCLSID;
    }

    @Override
    protected void onPostExecute( String result )
    {
        // A null result means the control or template path already handled the display, or no
        // device was found.
        if (result != null) {
            project.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    project.setCurrentPage(result);
                }
            });
        }
    }
}
