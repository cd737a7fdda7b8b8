/*
 * Simulates device actions for a demo session by writing the resulting states into local demo
 * tables instead of contacting a real box. The single-action ProcessDemoActionData asks for a
 * password and sends the real request when the session is not a demo. In demo mode it looks up
 * feed rows that map a device, property and action to the states they change, computes each new
 * value and stores it through DEMOFeedbackDAL. The user-action overloads resolve stored actions by
 * key and share that work through processAction. After each state is written or scheduled, a State
 * XML notification goes to the project's handler, and processDemoData answers camera-list requests
 * from the demo camera table.
 */
package com.belritix.designstudiolib.core;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.db.dao.demo.DEMOActionDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMOCameraDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMODeviceActionFeedDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMOFeedbackDAL;
import com.belritix.designstudiolib.model.Action;
import com.belritix.designstudiolib.model.demo.LDDeviceActionFeed;
import com.belritix.designstudiolib.parsers.XML.coreServices.ExecuteOneActionDescriptorParser;

import core.LocaleManager;

import data.Session;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.protection.tyxalplus.OperatingModeEnum;
import model.state.DeviceStateEnum;
import model.state.ValueDescriptor;

import net.gartania.action.request.ExecuteActionUserListRequest;
import net.gartania.action.request.ExecuteActionUserRequest;
import net.gartania.camera.request.GetObjectAccessListRequest;
import net.gartania.coreservices.request.ExecuteOneActionRequest;
import net.rentarex.DemoActionDataHandler;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

import org.xmlpull.v1.XmlPullParserException;

public class DemoActionDataHandlerImpl extends DemoActionDataHandler {
    /**
     * Held weakly so the handler does not keep the Project activity reachable by itself; each
     * method reads it again when called.
     */
    private WeakReference<Project> projectReference;

    public DemoActionDataHandlerImpl(Project _project) {
        projectReference = new WeakReference<Project>(_project);
    }

    @Override
    public void ProcessDemoActionData(ExecuteOneActionRequest.ExecuteOneActionArgs finalArgs) {
        // Read once and captured by both the dialog listener and the feed loop below.
        final Project project = projectReference.get();
        // Outside demo mode the action goes to the real server, but only after the user types a
        // password into a dialog; the demo branch never asks for one.
        if (! Session.getInstance().isDemo()) {
                        //mdp alarme
                        AlertDialog.Builder builder = new AlertDialog.Builder(project,R.style.Belritix_Dialog_Alert);

                        builder.setTitle(R.string.CLSID_LBL_PASSWORD);
                        final View view = LayoutInflater.from(project).inflate(
                                R.layout.dialog_password_alert, null);
                        final EditText etPassword = (EditText) view.findViewById(R.id.etPassword);
                        etPassword.setHint(R.string.CLSID_LBL_PASSWORD);
                        builder.setView(view);
                        builder.setPositiveButton(R.string.CLSID_LBL_OK,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {


                                        // The request is sent with the typed password only when
                                        // the field is not empty; an empty field just closes the
                                        // dialog and nothing is sent.
                                        if (!TextUtils.isEmpty(etPassword.getText().toString())) {
                                            String password = etPassword
                                                    .getText().toString();

                                            finalArgs.setPassword(password);

                                            ExecuteOneActionRequest
                                                    .executeAsync(finalArgs);

                                        }

                                        // Runs in both cases, so the dialog closes whether or not
                                        // a request was sent.
                                        dialog.cancel();
                                    }
                                }).setNegativeButton(
                                LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", project), null);

                        final AlertDialog dialog = builder.create();
                        dialog.show();
        } else {
            // Only targets whose key starts with DEVC_ are simulated; for any other key nothing is
            // updated or notified.
            if (finalArgs.target_key.startsWith("DEVC_")) {
                DEMODeviceActionFeedDAL deviceActionFeedDAL = new DEMODeviceActionFeedDAL(project);

                // Each matching row names one state that this device, property, action and
                // property number change.
                LDDeviceActionFeed[] list = deviceActionFeedDAL.getBydeviceKeyAndPropCLISDAndActionClsid(finalArgs.target_key, finalArgs.prop_clsid, finalArgs.action_clsid, String.valueOf(finalArgs.prop_numr));
                final DEMOFeedbackDAL demoFeedbackDAL = new DEMOFeedbackDAL(project);

                for (final LDDeviceActionFeed deviceActionFeed : list) {
                    // The row's own property number wins; when it is null the request's number is
                    // used, so the update and the notification address the same property.
                    String prop_numr = deviceActionFeed.getProp_numr() != null ? deviceActionFeed.getProp_numr() : String.valueOf(finalArgs.prop_numr);
                    // Rows flagged isval carry the final value directly, so it is stored as is.
                    if (deviceActionFeed.isIsval()) {

                        demoFeedbackDAL.update(finalArgs.target_key, deviceActionFeed.getStateClsid(), prop_numr, deviceActionFeed.getValeur());

                    } else {
                        String valeur = null;

                        // TOGGLE reads the stored value and flips it as a boolean; anything other
                        // than "true" (ignoring case) parses as false and so becomes "true".
                        if (finalArgs.action_clsid.equalsIgnoreCase(DeviceActionEnum.TOGGLE.toString())) {
                            valeur = Boolean.toString(!Boolean.parseBoolean(demoFeedbackDAL.getbyDeviceKeyAndStateClsid(finalArgs.target_key, deviceActionFeed.getStateClsid(), prop_numr).getValue()));
                        } else if (finalArgs.action_clsid.equalsIgnoreCase(DeviceActionEnum.ALARM_ZONE_ENABLE.toString()) || finalArgs.action_clsid.equalsIgnoreCase(DeviceActionEnum.ALARM_ZONE_DISABLE.toString())) {
                            // Zone enable and disable ignore the descriptor and derive the overall
                            // mode from every ALARM_ZONESTATUS value stored for the device.
                            ArrayList<ValueDescriptor> valueDescriptors = demoFeedbackDAL.getbyDeviceKeyAndStateClsid(finalArgs.target_key, DeviceStateEnum.ALARM_ZONESTATUS.toString());

                            int nbActive = 0;
                            int nbInactive = 0;
                            if (valueDescriptors != null) {
                                for (ValueDescriptor valueDescriptor : valueDescriptors) {
                                    if (Boolean.parseBoolean(valueDescriptor.getValue())) {
                                        nbActive++;
                                    } else {
                                        nbInactive++;
                                    }
                                }
                            }
                            // Example: zone values true, false, true give 2 active and 1 inactive,
                            // so PARTIAL_ARMING; all true gives FULL_ARMING; all false, or no
                            // zones at all, gives STOP.
                            if (nbActive > 0 && nbInactive > 0) {
                               valeur = OperatingModeEnum.PARTIAL_ARMING.toString();
                           } else if (nbActive > 0) {
                                valeur = OperatingModeEnum.FULL_ARMING.toString();
                           } else {
                               valeur = OperatingModeEnum.STOP.toString();
                           }
                        } else if (!TextUtils.isEmpty(finalArgs.descriptor)) {
                            ExecuteOneActionDescriptorParser exec = new ExecuteOneActionDescriptorParser();
                            try {
                                valeur = exec.parse(new StringReader(finalArgs.descriptor));
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                                valeur = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                                valeur = null;
                            }

                        }

                        // Dimming treats the value as a step from the row's stored value: stored
                        // 80 with step 30 gives min(110, 100) = 100 for DIMMING-UP, and stored 20
                        // with step 30 gives max(-10, 0) = 0 for DIMMING-DOWN. Both strings must
                        // parse as integers, or NumberFormatException is thrown.
                        if (!TextUtils.isEmpty(valeur)) {
                            if (finalArgs.action_clsid.equalsIgnoreCase("CLSID-ACTION-DIMMING-UP")) {
                                valeur = Integer.toString(Math.min(Integer.parseInt(deviceActionFeed.getValeur()) + Integer.parseInt(valeur), 100));
                            } else if (finalArgs.action_clsid.equalsIgnoreCase("CLSID-ACTION-DIMMING-DOWN")) {
                                valeur = Integer.toString(Math.max(Integer.parseInt(deviceActionFeed.getValeur()) - Integer.parseInt(valeur), 0));
                            } else if (finalArgs.action_clsid.equalsIgnoreCase("CLSID-ACTION-VALUE") && deviceActionFeed.getStateClsid().equals("CLSID-STATE-LIGHT") && !valeur.equals("0")) {
                                valeur = "1";
                            }
                        }

                        // Copied into a final local so the timer task can capture it.
                        final String valueFinal = valeur;
                        // UP and DOWN write their state after a 3000 ms delay on a new Timer
                        // thread, while every other action writes at once; the notification below
                        // is still posted immediately in both cases.
                        if (finalArgs.action_clsid.equalsIgnoreCase(DeviceActionEnum.UP.toString()) || finalArgs.action_clsid.equalsIgnoreCase(DeviceActionEnum.DOWN.toString())) {
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    demoFeedbackDAL.update(finalArgs.target_key, deviceActionFeed.getStateClsid(), prop_numr, valueFinal);
                                }
                            }, 3000);

                        } else {
                            demoFeedbackDAL.update(finalArgs.target_key, deviceActionFeed.getStateClsid(), prop_numr, valueFinal);
                        }

                    }

                    // Posted for every feed row, isval rows included, and carries prop_numr,
                    // unlike the notification in processAction.
                    NotificationManager.addNotification(project.notificationHandler, "<State clsid=\"" + deviceActionFeed.getStateClsid() + "\" device_key=\"" + finalArgs.target_key + "\" prop_numr=\"" + prop_numr + "\"/>", 500);
                }
            }
        }
    }

    @Override
    public void ProcessDemoActionData(ExecuteActionUserRequest.ExecuteActionUserArgs finalArgs) {
        // Unlike the single-action overload, this does nothing at all outside demo mode.
        if (! Session.getInstance().isDemo()) {
            return;
        }

        final Project project = projectReference.get();
        // A null argument or a missing action key is ignored.
        if (finalArgs == null || finalArgs.action_key == null) {
            return;
        }


        processAction(project, finalArgs.action_key);
    }

    @Override
    protected void ProcessDemoActionData(ExecuteActionUserListRequest.ExecuteActionUserListArgs finalArgs) {
        if (! Session.getInstance().isDemo()) {
            return;
        }

        final Project project = projectReference.get();
        // A null or empty list does nothing; otherwise keys are processed in list order, each with
        // its own lookups and notifications.
        if (finalArgs == null || finalArgs.actions == null || finalArgs.actions.size() == 0) {
            return;
        }

        for (String action_key : finalArgs.actions) {
            processAction(project, action_key);
        }
    }

    @Override
    protected RequestResponse processDemoData(RequestArgs finalArgs) {
        Project project = projectReference.get();
        // Only camera-list requests get demo data; every other request type gets a plain new
        // RequestResponse.
        if (finalArgs instanceof GetObjectAccessListRequest.CamerasArgs) {
            GetObjectAccessListRequest.GetCamerasRequestResponse getCamerasRequestResponse = new GetObjectAccessListRequest.GetCamerasRequestResponse();

            // The response is filled from the demo camera table and marked successful.
            DEMOCameraDAL dal = new DEMOCameraDAL(project.getApplicationContext());
            getCamerasRequestResponse.setCameraList(dal.getAllSoap());

            getCamerasRequestResponse.setSuccessful(true);
            return getCamerasRequestResponse;
        }
        return new RequestResponse();
    }

    /**
     * Applies one stored action by key with the same per-row logic as the device branch of the
     * single-action overload. The value comes from the action's first data entry, else its first
     * descriptor entry, with no XML parsing and no alarm-zone or light case. The property number
     * always comes from the action.
     */
    private void processAction(Project project, String action_key) {
        DEMODeviceActionFeedDAL deviceActionFeedDAL = new DEMODeviceActionFeedDAL(project);

        DEMOActionDAL actionDAL = new DEMOActionDAL(project);
        final Action action = actionDAL.getActionFromKey(action_key);
        LDDeviceActionFeed[] list = deviceActionFeedDAL.getBydeviceKeyAndPropCLISDAndActionClsid(action.getTargetKey(), action.getProp_clsid_cdata(), action.getAction_clsid_cdata(), action.getTargetPropertyNumber() + "");
        final DEMOFeedbackDAL demoFeedbackDAL = new DEMOFeedbackDAL(project);
        for (final LDDeviceActionFeed deviceActionFeed : list) {
            if (deviceActionFeed.isIsval()) {
                demoFeedbackDAL.update(action.getTargetKey(), deviceActionFeed.getStateClsid(), action.getTargetPropertyNumber() + "", deviceActionFeed.getValeur());
            } else {
                String valeur = null;
                // TOGGLE, UP and DOWN are matched here by enum rather than by CLSID string.
                if (action.getAction_clsid() == DeviceActionEnum.TOGGLE) {
                    valeur = Boolean.toString(!Boolean.parseBoolean(demoFeedbackDAL.getbyDeviceKeyAndStateClsid(action.getTargetKey(), deviceActionFeed.getStateClsid(), action.getTargetPropertyNumber() + "").getValue()));
                } else if (action.getData() != null && action.getData().size() > 0 && action.getData().get(0) != null && action.getData().get(0).value != null) {
                    valeur = action.getData().get(0).value;
                } else if (action.getDescriptor() != null && action.getDescriptor().size() > 0 && action.getDescriptor().get(0) != null && action.getDescriptor().get(0).value != null) {
                    valeur = action.getDescriptor().get(0).value;
                }
                // Same 0 to 100 clamping as the single-action path.
                if (!TextUtils.isEmpty(valeur)) {
                    if (action.getAction_clsid_cdata().equalsIgnoreCase("CLSID-ACTION-DIMMING-UP")) {
                        valeur = Integer.toString(Math.min(Integer.parseInt(deviceActionFeed.getValeur()) + Integer.parseInt(valeur), 100));
                    } else if (action.getAction_clsid_cdata().equalsIgnoreCase("CLSID-ACTION-DIMMING-DOWN")) {
                        valeur = Integer.toString(Math.max(Integer.parseInt(deviceActionFeed.getValeur()) - Integer.parseInt(valeur), 0));
                    }
                }

                final String valueFinal = valeur;
                // Same 3000 ms delayed write for UP and DOWN, with the notification still posted
                // at once.
                if (action.getAction_clsid() == DeviceActionEnum.UP || action.getAction_clsid() == DeviceActionEnum.DOWN) {
                    new Timer().schedule(new TimerTask() {

                        @Override
                        public void run() {

                            demoFeedbackDAL.update(action.getTargetKey(), deviceActionFeed.getStateClsid(), action.getTargetPropertyNumber() + "", valueFinal);

                        }
                    }, 3000);

                } else {
                    demoFeedbackDAL.update(action.getTargetKey(), deviceActionFeed.getStateClsid(), action.getTargetPropertyNumber() + "", valueFinal);
                }

            }

            // This notification omits prop_numr and passes no extra argument, unlike the one in
            // the single-action overload.
            NotificationManager.addNotification(project.notificationHandler, "<State clsid=\"" + deviceActionFeed.getStateClsid() + "\" device_key=\"" + action.getTargetKey() + "\"/>");
        }
    }
}
