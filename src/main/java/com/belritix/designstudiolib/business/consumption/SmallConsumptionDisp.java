/*
 * Shows an energy-consumption tile in one of three modes, chosen by whether a device or a room is
 * set. With a device it sums that device's DEVICE_CONSO state values. With a room it sums those
 * values over every device in DeviceData whose room key matches, and it also activates, observes
 * and force-activates those states. With neither, it shows a site-wide figure fetched from a web
 * service, off the UI thread, on a ten-minute timer while attached and again one second after the
 * latest DEVICE_CONSO notification. stateManagement computes currentConso and refreshUI displays
 * it.
 */
package com.belritix.designstudiolib.business.consumption;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.requests.widget.WSGetGlobalConsoRequest;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import data.Session;
import data.device.DeviceData;

import holders.ActionPermHolder;
import holders.StateHolder;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import model.device.IDeviceDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;

/**
 * Display-only tile: refreshUIControls removes its click handlers, and getStateHolder and
 * getActionPermHolder return null, so the value comes from stateManagement rather than a holder.
 */
public class SmallConsumptionDisp extends SmallWidgetDisp {

    /**
     * Fixed-rate timer and task for the site-wide fetch, created by startClock on attach and
     * cancelled by stopClock on detach.
     */
    private Timer consoTimer;
    private TimerTask consoTimerTask;

    /**
     * One-shot timer and task for the delayed fetch; each new request cancels the previous pair
     * before scheduling.
     */
    private Timer globalConsoTimer;
    private TimerTask globalConsoTimerTask;

    /**
     * Set while a web-service request is in flight so synchroServerConso does not start a second
     * one; the background task clears it once the result is stored.
     */
    private boolean synchronizing = false;

    /**
     * Null except in room mode; when set, the room branch wins in onFinishInflate and devices are
     * matched against its room key.
     */
    protected Room room;

    /**
     * Last site-wide value returned by the server; it stays 0 until the first fetch completes, so
     * a site tile first shows 0.
     */
    private float serveurConso = 0;
    /**
     * Value drawn by refreshUI, recomputed by stateManagement from the device, the room or
     * serveurConso.
     */
    private float currentConso = 0;

    /**
     * Constructor
     * @param project
     * @param device
     */
    public SmallConsumptionDisp(Project project, DeviceDescriptor device, Room room, WidgetDescriptor wdesc, boolean isPageStatic) {
        // The base constructor runs before room is assigned, so room-dependent work waits for the
        // explicit onFinishInflate call at the end, after the views are bound and the filter is
        // built.
        super(project, device, wdesc, isPageStatic);

        // inflate view
        LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);
        rlStateIconContainer = (ViewGroup) findViewById(R.id.rlStateIconContainer);
        ivWidgetState = (ImageView) findViewById(R.id.ivWidgetState);
        ivMask = (ImageView) findViewById(R.id.ivMask);
        rlStateLabelContainer = (ViewGroup) findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel = (TextView) findViewById(R.id.tvWidgetSubStateLabel);

        this.room = room;

        // state filter
        filterStateList = new ArrayList<DeviceStateEnum>();
        // Limits room-mode activation, observation and force-activation to consumption states; a
        // state with any other clsid, or a null one, is skipped.
        filterStateList.add(DeviceStateEnum.DEVICE_CONSO);
        
        // Called by hand because the layout is inflated in code; it must come after the room
        // assignment and the view lookups above, since it reads room and refreshUI writes to those
        // views.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Room mode activates the room's consumption states, sums them and draws the total; a
        // device tile does nothing here beyond the base class.
        if (room != null) {
            // active state controle
            stateActivationManagement();
            stateManagement();
            refreshUI();

            // set widget tag
            setTag(room.getRoomKey());
        }
        else if (getDevice() == null) {
            // Site mode: the fetch only starts an asynchronous request, so the refresh that
            // follows shows the previous serveurConso (0 on first display) until the background
            // task posts a new refresh.
            synchroServerConso();
            stateActivationManagement();
            stateManagement();
            refreshUI();

            // set widget tag
            setTag(Session.getInstance().getSiteKey());
        }
    }

    @Override
    public void stateActivationManagement() {
        super.stateActivationManagement();

        // Activation Managment sur toutes les devices de la room
        if (room != null) {
            // Locks the shared devices map for the whole scan so its entries cannot change
            // mid-iteration; observerManagement, stateForceActivationManagement and
            // stateManagement lock it the same way.
            synchronized (DeviceData.getInstance().getDevices()) {
                for (Map.Entry<String, IDeviceDescriptor> element : DeviceData.getInstance().getDevices().entrySet()) {
                    // Devices with no room key or no states cannot match the room and are skipped;
                    // the cast assumes every entry is a DeviceDescriptor.
                    if (element.getValue() == null || ((DeviceDescriptor) element.getValue()).getRoomKey() == null || element.getValue().getStates() == null) {
                        continue;
                    }

                    if (((DeviceDescriptor) element.getValue()).getRoomKey().equals(room.getRoomKey())) {
                        for (Map.Entry<String, ? extends IStateDescriptor> state : element.getValue().getStates().entrySet()) {
                            StateDescriptor stateElement = (StateDescriptor) state.getValue();
                            if (stateElement == null || stateElement.getState_clsid_cdata() == null) {
                                continue;
                            }

                            // control activation is based on filter
                            if (filterStateList != null &&
                                    (stateElement.getState_clsid() == null || filterStateList.indexOf(stateElement.getState_clsid()) == -1)) {
                                continue;
                            }

                            stateElement.setActive();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void observerManagement(boolean enable) {
        super.observerManagement(enable);

        // Observer Managment sur toutes les devices de la room
        if (room != null) {
            // Registers or unregisters this widget on each consumption state of the room's
            // devices, so a change to any of them reaches update; it uses the same filters as
            // stateActivationManagement, so the add and delete passes cover the same states.
            synchronized (DeviceData.getInstance().getDevices()) {
                for (Map.Entry<String, IDeviceDescriptor> element : DeviceData.getInstance().getDevices().entrySet()) {
                    if (element.getValue() == null || ((DeviceDescriptor) element.getValue()).getRoomKey() == null || element.getValue().getStates() == null) {
                        continue;
                    }

                    if (((DeviceDescriptor) element.getValue()).getRoomKey().equals(room.getRoomKey())) {
                        for (Map.Entry<String, ? extends IStateDescriptor> state : element.getValue().getStates().entrySet()) {
                            StateDescriptor stateElement = (StateDescriptor) state.getValue();
                            if (stateElement == null || stateElement.getState_clsid_cdata() == null) {
                                continue;
                            }

                            // control observer is based on filter
                            if (filterStateList != null &&
                                    (stateElement.getState_clsid() == null || filterStateList.indexOf(stateElement.getState_clsid()) == -1)) {
                                continue;
                            }

                            if (enable) {
                                stateElement.addObserver(this);
                            }
                            else {
                                stateElement.deleteObserver(this);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void stateForceActivationManagement(boolean isForcedActive) {
        // force activation only device in the main page
        if (!isPageStatic) {
            return;
        }

        super.stateForceActivationManagement(isForcedActive);

        // Force Activation Managment sur toutes les devices de la room
        if (room != null) {
            synchronized (DeviceData.getInstance().getDevices()) {
                for (Map.Entry<String, IDeviceDescriptor> element : DeviceData.getInstance().getDevices().entrySet()) {
                    if (element.getValue() == null || ((DeviceDescriptor) element.getValue()).getRoomKey() == null || element.getValue().getStates() == null) {
                        continue;
                    }

                    if (((DeviceDescriptor) element.getValue()).getRoomKey().equals(room.getRoomKey())) {
                        for (Map.Entry<String, ? extends IStateDescriptor> state : element.getValue().getStates().entrySet()) {
                            StateDescriptor stateElement = (StateDescriptor) state.getValue();
                            if (stateElement == null || stateElement.getState_clsid_cdata() == null) {
                                continue;
                            }

                            // control force activation is based on filter
                            if (filterStateList != null &&
                                    (stateElement.getState_clsid() == null || filterStateList.indexOf(stateElement.getState_clsid()) == -1)) {
                                continue;
                            }

                            if (isForcedActive) {
                                stateElement.addForcedActive();
                            }
                            else {
                                stateElement.removeForcedActive();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Site mode only: the timer fetch begins at once on attach, and project data is observed
        // so update can react to consumption notifications; onDetachedFromWindow undoes both.
        if (getDevice() == null && room == null) {
            // clock management
            startClock();

            // observer management
            ((Project) context).getProjectData().addObserver(this);
        }

        super.onAttachedToWindow();

        // Set room name
        if (room != null) {
            // Looks up tvWidgetLabel first and falls back to tvRoomObjectName; if the layout has
            // neither, no label is set.
            TextView tvRoomName = (TextView) findViewById(R.id.tvWidgetLabel);
            if (tvRoomName == null) {
                tvRoomName = (TextView) findViewById(R.id.tvRoomObjectName);
            }
            if (tvRoomName != null) {
                tvRoomName.setText(room.getLabel());
            }
        }
        else if (getDevice() == null) {
            // Set Site name
            TextView tvSiteName = (TextView) findViewById(R.id.tvWidgetLabel);
            if (tvSiteName == null) {
                tvSiteName = (TextView) findViewById(R.id.tvRoomObjectName);
            }
            // The site name is set only when the session has a site; otherwise the text is left as
            // it is.
            if (tvSiteName != null && Session.getInstance().getSite() != null) {
                tvSiteName.setText(Session.getInstance().getSite().getLabel());
            }


        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Mirrors onAttachedToWindow for site mode, stopping the ten-minute timer and the
        // project-data observer before the base detach.
        if (getDevice() == null && room == null) {
            // clock management
            stopClock();

            // observer management
            ((Project) context).getProjectData().deleteObserver(this);
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected StateHolder getStateHolder() {
        return null;
    }

    @Override
    protected boolean initStateValue() {
        return true;
    }

    @Override
    protected void initOneState(StateDescriptor stateDescriptor) {
        // never refresh ui here !!!
        // it will override the work of stateManagement and will break the widget behavior
        // if values (main and sub) has to be set, they should be set through stateHolder directly
        // if the state should activate some behavior, it should use custom observerManagement and update method
    }

    @Override
    protected void stateManagement() {
        super.stateManagement();

        // Device mode takes precedence over room mode; the server value is used only when neither
        // is set.
        if (getDevice() != null) {
            float temp = 0;
            // Get Device Data
            if (getDevice().getStates() != null) {
                for (Map.Entry<String, ? extends IStateDescriptor> element : getDevice().getStates().entrySet()) {
                    IStateDescriptor stateElement = (IStateDescriptor) element.getValue();
                    // States with no clsid or no first value are skipped; only value index 0 is
                    // read.
                    if (stateElement == null || stateElement.getState_clsid() == null || stateElement.getValue(0) == null) {
                        continue;
                    }

                    if (stateElement.getState_clsid() == DeviceStateEnum.DEVICE_CONSO) {
                        // Each DEVICE_CONSO value is parsed as a float and added; for example
                        // "12.5" and "30" give 42.5, which refreshUI shows as 42.
                        temp += Float.parseFloat(stateElement.getValue(0).getValue());
                    }
                }
            }

            currentConso = temp;
        }
        else if (room != null) {

            float temp = 0;

            // Same room scan as stateActivationManagement, summing the first value of every
            // DEVICE_CONSO state of each matching device; a room with no such states gives 0.
            synchronized (DeviceData.getInstance().getDevices()) {
                for (Map.Entry<String, IDeviceDescriptor> element : DeviceData.getInstance().getDevices().entrySet()) {
                    if (element.getValue() == null || ((DeviceDescriptor) element.getValue()).getRoomKey() == null || element.getValue().getStates() == null) {
                        continue;
                    }

                    if (((DeviceDescriptor) element.getValue()).getRoomKey().equals(room.getRoomKey())) {
                        for (Map.Entry<String, ? extends IStateDescriptor> state : element.getValue().getStates().entrySet()) {
                            StateDescriptor stateElement = (StateDescriptor) state.getValue();
                            if (stateElement == null || stateElement.getState_clsid() == null || stateElement.getValue(0) == null) {
                                continue;
                            }

                            if (stateElement.getState_clsid() == DeviceStateEnum.DEVICE_CONSO) {
                                temp += Float.parseFloat(stateElement.getValue(0).getValue());
                            }
                        }
                    }
                }
            }

            currentConso = temp;
        }
        else {
            // Site mode copies the last fetched server value, which is 0 before any fetch
            // completes.
            currentConso = serveurConso;
        }
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }

    @Override
    protected void refreshUI() {
        // Always the generic consumption icon; a resource id of 0 or less would hide the icon
        // container instead.
        int stateIcon = DeviceTypeDisplayEnum.CONSUMPTION_UNIVERSEL.getResIdDeft();

        // Casting to int truncates toward zero, so 42.9 displays as "42" and -0.7 as "0".
        String str = ((int) currentConso) + "";

        // Activation du bouton
        if (hasError()) {
            // Leaves error mode if the widget is in it; this method itself never sets error mode.
            setNormalMode();
        }

        // Update icone
        if (stateIcon > 0) {
            ivWidgetState.setImageResource(stateIcon);
            rlStateIconContainer.setVisibility(View.VISIBLE);
        }
        else {
            rlStateIconContainer.setVisibility(View.GONE);
        }

        if (str != null) {
            rlStateLabelContainer.setVisibility(View.VISIBLE);
            tvWidgetMainStateLabel.setText(str);
            // Only the main label is used; the sub label is hidden.
            tvWidgetSubStateLabel.setVisibility(View.GONE);
        }
        else {
            rlStateLabelContainer.setVisibility(View.GONE);
        }

        // The base refresh runs last, after the icon and label are set.
        super.refreshUI();
    }

    @Override
    protected void refreshUIControls() {
        // Removes both click listeners and hides the foreground overlay, leaving the tile
        // display-only.
        setOnClickListener(null);
        setOnLongClickListener(null);

        if (vForeground != null) {
            vForeground.setVisibility(GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // clock state
        if (getDevice() == null && room == null && data == DeviceStateEnum.DEVICE_CONSO) {
            refreshGlobalConsoDelayed();
        }
    }

    /**
     * Create the various timers associated with the object
     */
    private void startClock() {
        // Cancels any earlier timer first so repeated attaches do not stack timers.
        stopClock();

        consoTimer = new Timer();
        consoTimerTask = new TimerTask() {
            public void run() {
                synchroServerConso();
            }
        };

        // A delay of 0 runs the first fetch at once, and the 600000 ms period repeats it every 10
        // minutes on the timer's own thread.
        consoTimer.scheduleAtFixedRate(consoTimerTask, 0, 600000);
    }

    /**
     * Stop and Clear the various timers associated with the object
     */
    private void stopClock() {
        // A cancelled Timer cannot be scheduled again, which is why startClock always builds a new
        // one.
        if (consoTimer != null) consoTimer.cancel();
        if (consoTimerTask != null) consoTimerTask.cancel();
    }

    /**
     * refreshGlobalConsoDelayed method
     */
    private void refreshGlobalConsoDelayed() {
        // Debounce: cancelling the pending one-shot first means a burst of notifications, for
        // example five within a second, yields a single fetch one second after the last.
        stopRefreshGlobalConsoDelayed();

        globalConsoTimer = new Timer();
        globalConsoTimerTask = new TimerTask() {
            public void run() {
                synchroServerConso();
            }
        };

        globalConsoTimer.schedule(globalConsoTimerTask, 1000);
    }

    /**
     * stopRefreshGlobalConsoDelayed method
     */
    private void stopRefreshGlobalConsoDelayed() {
        if (globalConsoTimer != null) globalConsoTimer.cancel();
        if (globalConsoTimerTask != null) globalConsoTimerTask.cancel();
    }

    /**
     * Fonction synchroServerConso
     * Demande au serveur d'envoyer la conso global de tous les dispos.
     */
    private synchronized void synchroServerConso() {
        // Condition d'exécution
        if (synchronizing || !((Project) context).getIsResumed() || getDevice() != null || room != null) {
            // Returns without fetching if a request is already running, the activity is not
            // resumed, or this is a device or room tile; the synchronized modifier makes this
            // check and the flag set below atomic between the timer threads and the UI thread.
            return;
        }

        // Lancement du thread
        synchronizing = true;

        // The request runs in doInBackground, off the UI thread; the result is stored and the flag
        // cleared there before the UI refresh is posted.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Demande la conso globale via le WebService
                WSGetGlobalConsoRequest webservice = new WSGetGlobalConsoRequest(
                        ((DesignStudioApplication) ((Project) context).getApplication())
                );
                webservice.execute();
                // The numeric result is converted with floatValue and kept for stateManagement to
                // copy into currentConso.
                serveurConso = webservice.getResults().floatValue();
                synchronizing = false;

                ((Project) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // View work is posted to the UI thread: recompute from serveurConso, then
                        // redraw.
                        stateManagement();
                        refreshUI();
                    }
                });

                return null;
            }
        }.execute();
    }

}
