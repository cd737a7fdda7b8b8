/*
 * Loads a project's data in the background and fills the shared ProjectData, Session and VisioData
 * objects before handing control back to the Project activity. With showDialog true it runs the
 * full startup sequence: box version, locale, device category labels, default widget types and
 * choice of the user's default project, then pages, page pictures, visiophones and an update
 * check. With showDialog false it only reloads the pages and preloads their pictures. Cancellation
 * is checked between network steps so a cancelled load stops early, and an exception in the
 * background skips the remaining steps but still reaches onPostExecute.
 */
package com.belritix.designstudiolib.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.ProjectData;
import com.belritix.designstudiolib.core.data.device.request.WSGetCategoryLabelRequest;
import com.belritix.designstudiolib.db.dao.demo.DEMOTranslationDAL;
import com.belritix.designstudiolib.model.requests.coreServices.WSCheckNewVersionRequest;
import com.belritix.designstudiolib.model.requests.coreServices.WSGetVersionRequest;
import com.belritix.designstudiolib.model.requests.page.WSPageRequest;
import com.belritix.designstudiolib.model.requests.project.WSGetDefaultProjectRequest;
import com.belritix.designstudiolib.model.requests.project.WSProjectListRequest;
import com.belritix.designstudiolib.model.requests.widget.WSWidgetTypesDefaultRequest;
import com.belritix.helpers.PictureHelper;
import com.belritix.model.page.Page;

import core.LocaleManager;

import data.Session;
import data.visio.VisioData;
import data.visio.request.GetConfigurationRequest;
import data.visio.request.VisioParametersParser;
import data.visio.request.WSVisiophoneListRequest;

import helpers.LargeSoundLoader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import model.camera.Visiophone;
import model.device.DeviceCategoryEnum;
import model.user.UserMenuRightEnum;

import org.xmlpull.v1.XmlPullParserException;

public class LoadProjectData extends AsyncTask<Void, Integer, Void> {
    private final Project project;
    private final boolean showDialog;

    /**
     * Number of visible pages that have a picture key; it is the dialog's progress maximum and is
     * only computed when showDialog is true.
     */
    private int imageCount = 0;
    /**
     * Stays null unless showDialog is true and creation succeeded, so every callback checks it
     * before use.
     */
    private ProgressDialog dialog;
    private final ProjectData projectData;

    public LoadProjectData(Project project, ProjectData projectData, boolean showDialog) {
        this.project = project;
        this.projectData = projectData;
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        // A failure while building or showing the dialog is only printed, so dialog stays null and
        // loading continues without progress UI.
        if (showDialog)
            try {
                dialog = new ProgressDialog(project, R.style.Belritix_Dialog_Alert);
                dialog.setCancelable(false);
                dialog.setTitle(R.string.project_loading);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The bar stays indeterminate until onProgressUpdate receives a page index and
                // switches it to determinate.
                dialog.setIndeterminate(true);
                dialog.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    protected Void doInBackground(Void... params) {
        DesignStudioApplication applic = (DesignStudioApplication) project.getApplication();
        try {
            if (showDialog) {
                WSGetVersionRequest versionRequest = new WSGetVersionRequest();
                versionRequest.execute();
                Session.getInstance().setBoxVersion(versionRequest.getResults());

                if (isCancelled())
                    return null;
                // -1 tells onProgressUpdate to set the downloading title without touching the bar.
                publishProgress(-1);

                // Demo sessions build the LocaleManager from translations for the session's
                // default language, and other sessions build it from the application.
                if (Session.getInstance().isDemo()) {
                    DEMOTranslationDAL translationDal = new DEMOTranslationDAL(applic);
                    LocaleManager localManager = new LocaleManager(translationDal.getTranslations(Session.getInstance().getLang_clsid_deft()));
                } else {
                    LocaleManager localManager = new LocaleManager(applic);
                }

                // One label request per DeviceCategoryEnum value, and each result goes into the
                // device category map under the enum's string form.
                for (DeviceCategoryEnum dce : DeviceCategoryEnum.values()) {
                    WSGetCategoryLabelRequest request = new WSGetCategoryLabelRequest(applic, dce.toString());
                    request.execute();
                    projectData.getDeviceCategories().put(dce.toString(), request.getResults());
                }

                if (isCancelled())
                    return null;

                WSWidgetTypesDefaultRequest requestType = new WSWidgetTypesDefaultRequest(applic);
                requestType.execute();
                projectData.setWidgetTypesDefault(requestType.getResults());

                if (isCancelled())
                    return null;

                WSProjectListRequest requestProjList = new WSProjectListRequest(applic);
                requestProjList.execute();

                if (isCancelled())
                    return null;

                // A null project list is requested once more; if it is still null the background
                // work ends here with no pages loaded.
                List<com.belritix.designstudiolib.model.Project> projectList = requestProjList.getResults();
                if (projectList == null) {
                    requestProjList = new WSProjectListRequest(applic);
                    requestProjList.execute();
                    if (isCancelled())
                        return null;
                    projectList = requestProjList.getResults();
                }

                if (projectList == null)
                    return null;

                // The first project that belongs to the session user and is flagged default
                // becomes both the ProjectData project and the session's project key.
                for (int i = 0; i < projectList.size(); i++) {
                    com.belritix.designstudiolib.model.Project p = projectList.get(i);

                    if (p.getUserKey() != null && p.getUserKey().equals(Session.getInstance().getUserKey()) && p.isDefault()) {
                        projectData.setProject(p);
                        Session.getInstance().setProjectKey(p.getProjectKey());
                        break;
                    }
                }

                if (isCancelled())
                    return null;

                // If the session still has no project key, the first entry of the server's default
                // project list is used instead; an empty or null list leaves the key unset.
                if (Session.getInstance().getProjectKey() == null) {
                    WSGetDefaultProjectRequest defaultRequest = new WSGetDefaultProjectRequest();
                    defaultRequest.execute();
                    List<com.belritix.designstudiolib.model.Project> projLst = defaultRequest.getResults();

                    if (projLst != null && !projLst.isEmpty()) {
                        projectData.setProject(projLst.get(0));
                        Session.getInstance().setProjectKey(projLst.get(0).getProjectKey());
                    }

                }

                if (isCancelled())
                    return null;
            }


            // Runs in both modes, so a reload without a dialog refreshes only the pages and their
            // pictures.
            WSPageRequest requestPage = new WSPageRequest(applic);
            requestPage.execute();

            if (isCancelled())
                return null;

            // The three lists are cleared first so a reload replaces pages instead of appending,
            // and they stay empty if the request returned null.
            projectData.getPagesStatiques().clear();
            projectData.getPagesInvisiblesNRemotes().clear();
            projectData.getPages().clear();

            if (requestPage.getResults() != null) {
                // Order numbers start at 1 and follow server order across all pages, so for
                // static, visible, visible pages the visible list holds pages numbered 2 and 3.
                int i = 1;
                for (Page page : requestPage.getResults()) {
                    page.setOrderView(i++);
                    // Static wins over the other tests; non-static pages that are remote controls
                    // or invisible go to the second list, and all others are the visible pages.
                    if (page.isStatic())
                        projectData.getPagesStatiques().add(page);
                    else if (page.isRemoteControl() || !page.isVisible())
                        projectData.getPagesInvisiblesNRemotes().add(page);
                    else
                        projectData.getPages().add(page);
                }
            }

            if (showDialog) {
                imageCount = 0;
                for (int i = 0; i < projectData.getPages().size(); i++) {
                    if (projectData.getPages().get(i).getPictureKey() != null)
                        imageCount++;
                }
            }
            for (int i = 0; i < projectData.getPages().size(); i++) {
                if (projectData.getPages().get(i).getPictureKey() != null) {
                    // The value sent is the page index i, not a running count, so for visible
                    // pages without picture, with picture, with picture, imageCount is 2 and the
                    // dialog shows 1 then 2.
                    if (showDialog)
                        publishProgress(i);
                    // Fetches the HD variant of each visible page's picture ahead of display.
                    PictureHelper.preloadPictureFromServerByKey(project, projectData.getPages().get(i).getPictureKey(), "HD");

                    if (isCancelled())
                        return null;
                }
            }

            if (showDialog){
                // Sets the downloading title again after the pictures; the bar keeps its last max
                // and progress.
                publishProgress(-1);
            }

            if (showDialog) {
                if (isCancelled())
                    return null;

                WSVisiophoneListRequest requestVisio = new WSVisiophoneListRequest();
                requestVisio.execute();

                ArrayList<Visiophone> visiophoneToDisp = new ArrayList<Visiophone>();

                boolean haveProxyVisiophone = false;
                boolean haveP2PVisiophone = false;

                if (requestVisio.getResults() != null) {
                    List<String> lstSoundKey = new ArrayList<String>();
                    for (Visiophone visiophone : requestVisio.getResults()) {
                        // Only this model gets its configuration fetched and parsed for a sound
                        // key, and lstSoundKey makes each distinct key download and cache once per
                        // load; a parse error is printed and the visiophone is still listed
                        // without a sound key.
                        if (visiophone.getModelClsid() != null && visiophone.getModelClsid().equals("CLSID-VISIO-MODL-MOBOTIX-T24S")) {
                            GetConfigurationRequest configRequest = new GetConfigurationRequest(visiophone.getVisioKey());
                            configRequest.execute();

                            if (configRequest.getResults() != null) {
                                VisioParametersParser parser = new VisioParametersParser();
                                try {
                                    String soundKey = parser.parse(new StringReader(configRequest.getResults()));
                                    visiophone.setSound_key(soundKey);

                                    if (soundKey != null && !lstSoundKey.contains(soundKey)) {
                                        lstSoundKey.add(soundKey);
                                        LargeSoundLoader.downloadSoundNCache(applic, soundKey);
                                    }

                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            visiophoneToDisp.add(visiophone);
                        } else {
                            // The P2P and PROXY flags are set only from visiophones of other
                            // models.
                            visiophoneToDisp.add(visiophone);
                            if (visiophone.getType() != null && visiophone.getType().equals("P2P"))
                                haveP2PVisiophone = true;
                            if (visiophone.getType() != null && visiophone.getType().equals("PROXY"))
                                haveProxyVisiophone = true;
                        }
                    }
                }
                // VisioData is replaced even when the list request returned null, leaving an empty
                // list and both flags false.
                VisioData.getInstance().setVisiophone(visiophoneToDisp);
                VisioData.getInstance().setHaveP2PVisiophone(haveP2PVisiophone);
                VisioData.getInstance().setHaveProxyVisiophone(haveProxyVisiophone);

                if (isCancelled())
                    return null;

                // The update check runs only for a logged-in user with the UPDATE right, and any
                // non-empty answer marks an update as available.
                if (Session.exist() && Session.getInstance().getUser() != null && Session.getInstance().getUser().isAuthorized(UserMenuRightEnum.UPDATE)) {
                    WSCheckNewVersionRequest vRequest = new WSCheckNewVersionRequest(applic);
                    vRequest.execute();
                    if (!TextUtils.isEmpty(vRequest.getResults()))
                        projectData.setMAJ(true);
                }
            }

        } catch ( Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... params) {
        if (dialog != null) {
            try {
                // -1, or no counted images, only changes the title; otherwise the value is shown
                // as progress out of imageCount.
                if (params[0] == -1 || imageCount == 0) {
                    dialog.setTitle(project.getString(R.string.downloading_project));
                } else {
                    dialog.setIndeterminate(false);
                    dialog.setMax(imageCount);
                    dialog.setProgress(params[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onProgressUpdate(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The options menu is rebuilt only when an update is available or at least one visiophone
        // was found.
        if (projectData.isMAJ() || (VisioData.getInstance().getVisiophone() != null && VisioData.getInstance().getVisiophone().size() > 0))
            project.invalidateOptionsMenu();
        project.onProjectDataLoaded();
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancellation, so onProjectDataLoaded
        // is not called for a cancelled load.
        if (dialog != null)
            dialog.dismiss();
        super.onCancelled();
    }
}
