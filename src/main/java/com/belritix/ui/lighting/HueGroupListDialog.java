/*
 * Shows the light groups of one Philips Hue device, picked by the key passed to newInstance, and
 * lets the user create, edit, delete and control them. It works as a dialog or, when there is no
 * dialog, as an embedded fragment. One screen holds three panes: the group list, an edit form
 * (label plus light selection) and a control panel (on/off, brightness, color). Animated
 * transitions switch between them, guarded by transitionInProgress and the isFormVisible,
 * isEditMode and isControlPanelVisible flags. Data comes from the PhilipsHueDataLoader singleton;
 * the fragment observes PhilipsHueData and reloads on DATA_CHANGED. Changes go out through request
 * tasks whose callbacks unload the cached group list to force a reload.
 */
package com.belritix.ui.lighting;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ColorPickerBarView;
import com.google.OnPickingColorListener;
import com.belritix.commonresourceslib.R;
import com.belritix.helpers.DimensionHelper;

import core.LocaleManager;

import data.lighting.philipshue.PhilipsHueData;
import data.lighting.philipshue.PhilipsHueDataLoader;
import data.lighting.philipshue.request.CreateHueGroupTask;
import data.lighting.philipshue.request.DeleteHueGroupTask;
import data.lighting.philipshue.request.SetGroupColorBrightnessTask;
import data.lighting.philipshue.request.SetGroupColorRGBTask;
import data.lighting.philipshue.request.TurnGroupLightsOffTask;
import data.lighting.philipshue.request.TurnGroupLightsOnTask;
import data.lighting.philipshue.request.UpdateHueGroupTask;

import holders.lighting.LightingStateHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import model.lighting.philipshue.HueGroupDescriptor;
import model.lighting.philipshue.HueLightDescriptor;
import model.state.DeviceStateEnum;

/**
 * The Observer role is what lets update() refresh the lists. Registration happens in onCreateView
 * and is undone in onDestroyView.
 */
public class HueGroupListDialog extends DialogFragment implements Observer {

    private ListView listView;
    private ListView lvLightItems;
    private ViewGroup svEditFormContainer;
    private ViewGroup svControlPanel;
    private ImageView ivEdit;
    private ImageView ivAdd;
    private ImageView ivBack;
    private ProgressBar loadingIcon;
    private TextView tvTitle;
    private TextView tvSubTitle1;
    private TextView tvSubTitle2;
    private TextView tvControlGroupLabel;
    private EditText etNewLabel;
    private Button bValid;
    private Button on = null;
    private Button off = null;
    private SeekBar sbValue;
    private RelativeLayout rlColorPicker;

    /**
     * Shared guard for every pane transition. Each show or hide method sets it before starting its
     * animations, and it is cleared only in the final animation callback, so taps during the 250
     * ms animation are ignored.
     */
    private Boolean transitionInProgress = false;
    /**
     * True while the group list shows remove icons. In that mode a group tap opens the edit form
     * instead of the control panel.
     */
    private boolean isEditMode;
    private boolean isFormVisible;
    private boolean isControlPanelVisible;
    private GroupAdapter adapter;
    private LightAdapter adapterLights;
    /**
     * Group being edited in the form, or null when the form creates a new group. createGroup
     * changes this object in place before sending it.
     */
    private HueGroupDescriptor editGroupDescriptor = null;
    /**
     * Group the control panel currently acts on. Every control handler returns early or sends
     * nothing while it is null.
     */
    private HueGroupDescriptor controlGroupDescriptor = null;
    /**
     * Device key read from the arguments. It is used on every loader call and every request task.
     */
    private String device_key;
    public static final int ITEM_COUNT_LOADED = 7;
    /**
     * Called when the fragment is dismissed as a dialog, or when back is pressed in embedded mode.
     */
    private OnDismissListener listener;
    /**
     * Time in milliseconds of the last brightness request. Zero means none has been sent yet, so
     * the first send is never throttled.
     */
    protected long lastSend = 0;

    public void setOnDismissListener(OnDismissListener l) {
        listener = l;
    }
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * The key is stored under "DEVICE_KEY" in the arguments so it survives fragment recreation.
     * onCreateView reads it back from there.
     */
    public static HueGroupListDialog newInstance(String _Key){
        HueGroupListDialog fInfo = new HueGroupListDialog();
        Bundle args = new Bundle();
        args.putString("DEVICE_KEY", _Key);
        fInfo.setArguments(args);
        return fInfo;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom no-title style is applied only on API levels that have it. Older devices keep
        // the default dialog style.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            setStyle(STYLE_NO_TITLE, R.style.Belritix_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be removed before the dialog gets its content. Doing it here, on
        // the fresh dialog, happens before the fragment's view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private Timer sendLaterTimer;
    private TimerTask sendLaterTimerTask;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().setTitle("");

            getDialog().setCanceledOnTouchOutside(true);
        }
        // The key must be read before the adapters, tasks or loadData run, since all of them pass
        // it on.
        device_key = getArguments().getString("DEVICE_KEY");

        View view = inflater.inflate(R.layout.philipshue_scene_dialog_fragment, container, false);
        // With no dialog the fragment is embedded and has no dialog window behind it, so the view
        // gets the dialog background itself.
        if (getDialog() == null)
            view.setBackgroundResource(R.color.belritix_dialog_background);

        tvTitle = view.findViewById(R.id.tvTitle);
        ivBack = view.findViewById(R.id.ivBack);
        ivEdit = view.findViewById(R.id.ivEdit);
        ivAdd = view.findViewById(R.id.ivAdd);
        bValid = view.findViewById(R.id.bValid);
        loadingIcon = view.findViewById(R.id.loadingIcon);
        listView = view.findViewById(R.id.lvItems);
        svEditFormContainer = view.findViewById(R.id.svEditFormContainer);
        etNewLabel = view.findViewById(R.id.etNewLabel);
        tvSubTitle1 = view.findViewById(R.id.tvSubTitle1);
        tvSubTitle2 = view.findViewById(R.id.tvSubTitle2);
        lvLightItems = view.findViewById(R.id.lvLightItems);
        svControlPanel = view.findViewById(R.id.svControlPanel);
        tvControlGroupLabel = view.findViewById(R.id.tvControlGroupLabel);

        adapter = new GroupAdapter();
        listView.setAdapter(adapter);
        // A tap on a group row goes to the dialog's onItemClick. That method opens the form or the
        // control panel depending on edit mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HueGroupDescriptor e = adapter.getItem(position);
                HueGroupListDialog.this.onItemClick(e);
            }
        });

        adapterLights = new LightAdapter();
        lvLightItems.setAdapter(adapterLights);
        lvLightItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles that row's selection. A second tap on the same light deselects it.
                adapterLights.selectItem(position);
            }
        });

        on = view.findViewById(R.id.led_powerOn);
        off = view.findViewById(R.id.led_powerOff);
        on.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}",inflater.getContext()).toUpperCase());
        off.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}",inflater.getContext()).toUpperCase());

        sbValue = view.findViewById(R.id.sbValue);
        rlColorPicker = view.findViewById(R.id.rlColorPicker);

        // Updates the local state holder's RGB as the user drags across the picker, without
        // sending anything to the bridge.
        final ColorPickerBarView.OnColorChangedListener onColorChangedListener = new ColorPickerBarView.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                stateHolder.blue = Color.blue(color);
                stateHolder.red = Color.red(color);
                stateHolder.green = Color.green(color);
                stateHolder.generateLEDColor();
            }
        };
        // Sends a color only when a pick is completed and a group is open in the control panel.
        final OnPickingColorListener onPickingColorListener = new OnPickingColorListener() {
            @Override
            public void colorPicked(int color) {
                if (controlGroupDescriptor == null)
                    return;

                // keep only the RRGGBB part of the ARGB hex string
                String sCol = Integer.toHexString(color);
                // Integer.toHexString drops leading zeros, so a fully opaque color gives 8 digits:
                // 0xFFFF8000 becomes "ffff8000", and the last six give "ff8000". Strings shorter
                // than six digits are not sent.
                if (sCol != null && sCol.length() > 5) {
                    sCol = sCol.substring(sCol.length() - 6, sCol.length());
                    new SetGroupColorRGBTask(device_key, controlGroupDescriptor.getId(), sCol).execute();
                }
            }
        };
        // The picker is built with the container's width and a value from
        // DimensionHelper.convertOneDpToPixel(140). It can only be built once that width is known.
        if (rlColorPicker.getWidth() > 0) {
            ColorPickerBarView colorPickerView = new ColorPickerBarView(inflater.getContext(), onColorChangedListener, onPickingColorListener, Color.RED, rlColorPicker.getWidth(), DimensionHelper.convertOneDpToPixel(140, inflater.getContext()));
            rlColorPicker.addView(colorPickerView);
        } else {
            // the picker needs the container width, so wait for the first layout pass
            ViewTreeObserver observer = rlColorPicker.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Layout passes can run before the container is measured. Returning keeps
                        // the listener registered until a pass reports a nonzero width.
                        if (rlColorPicker.getWidth() == 0)
                            return;

                        ViewTreeObserver obs = rlColorPicker.getViewTreeObserver();

                        // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older
                        // devices use the older removal method. The listener is removed so the
                        // picker is added only once.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            obs.removeOnGlobalLayoutListener(this);
                        } else {
                            obs.removeGlobalOnLayoutListener(this);
                        }
                        if (obs.isAlive()) {
                            ColorPickerBarView colorPickerView = new ColorPickerBarView(inflater.getContext(), onColorChangedListener, onPickingColorListener, Color.RED, rlColorPicker.getWidth(), DimensionHelper.convertOneDpToPixel(140, inflater.getContext()));

                            rlColorPicker.addView(colorPickerView);
                        }
                    }
                });
            }
        }

        tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-GROUPS}",inflater.getContext()));

        bValid.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OK}",inflater.getContext()).toUpperCase());
        tvSubTitle1.setText(LocaleManager.getLocalizedString("{CLSID-LBL-LABEL}",inflater.getContext()));
        tvSubTitle2.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SELECTION}",inflater.getContext()));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back undoes the innermost state first: it closes the form, then leaves edit
                // mode, then closes the control panel. Only when none of these applies does it
                // close the dialog or, when embedded, notify the listener and forward the back
                // press to the activity.
                if (isFormVisible)
                    hideForm();
                else
                if (isEditMode)
                    toggleEditMode();
                else {
                    if (isControlPanelVisible)
                        hideControlPanel();
                    else {
                        if (getDialog() != null)
                            dismiss();
                        else {
                            if (listener != null)
                                listener.onDismiss();
                            if (getActivity() != null)
                                getActivity().onBackPressed();
                        }
                    }
                }

            }
        });

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForm();
            }
        });
        // The edit icon starts untinted. toggleEditMode tints it green only while edit mode is on.
        ivEdit.clearColorFilter();

       ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });

        on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlGroupDescriptor == null || getActivity() == null)
                    return;

                // The local state is marked on right away and refreshUI is called without waiting
                // for the request. The off button does the same with false.
                stateHolder.isOn = true;
                new TurnGroupLightsOnTask(device_key, controlGroupDescriptor.getId()).execute();
                refreshUI();
            }
        });

        off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlGroupDescriptor == null || getActivity() == null)
                    return;

                stateHolder.isOn = false;
                new TurnGroupLightsOffTask(device_key, controlGroupDescriptor.getId()).execute();
                refreshUI();
            }
        });

        sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // refreshUI calls setProgress, which also triggers this callback with fromUser
                // false. Ignoring those calls keeps the UI from echoing its own updates back to
                // the bridge.
                if (fromUser == false)
                    return;

                // Any pending delayed send is cancelled, so only the latest value is scheduled.
                if (sendLaterTimer != null)
                    sendLaterTimer.cancel();
                if (sendLaterTimerTask != null)
                    sendLaterTimerTask.cancel();

                // Seek bar progress is zero-based, while brightness is sent one higher. Progress 0
                // sends brightness 1, and refreshUI subtracts the 1 again.
                final int finalProgress = progress + 1;
                // throttled: retry once the send interval has passed
                if (sendBrightness(finalProgress) == false) {
                    sendLaterTimer = new Timer();
                    sendLaterTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            sendBrightness(finalProgress);
                        }
                    };
                    // If the last send was 200 ms ago, the throttled call fails and this retry
                    // fires 510 ms later, when 710 ms have passed. That is past the 500 ms limit,
                    // so the retry goes through.
                    sendLaterTimer.schedule(sendLaterTimerTask, 510L);
                }

                stateHolder.isOn = true;
                stateHolder.brightness = finalProgress;
                stateHolder.generateLEDColor();
                refreshUI();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (sendLaterTimer != null)
                    sendLaterTimer.cancel();
                if (sendLaterTimerTask != null)
                    sendLaterTimerTask.cancel();

                // Releasing the bar drops any pending retry and forces the final value out past
                // the throttle, so the last position is always sent.
                sendBrightness(seekBar.getProgress() + 1, true);
            }
        });

            // The observer is registered before loadData, so a DATA_CHANGED caused by the load
            // reaches this fragment.
            PhilipsHueData.getInstance().addObserver(this);
            loadData();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getDialog() != null) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The 700 dp width, full height and centering apply only when shown as a dialog. Embedded,
        // the host layout sizes the view.
        if (getDialog() != null) {
            final Window dialogWindow = getDialog().getWindow();
            dialogWindow.setLayout(DimensionHelper.convertOneDpToPixel(700, getActivity()), WindowManager.LayoutParams.MATCH_PARENT);
            dialogWindow.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onDestroyView() {
        // The observer is removed and the cached group list unloaded when the view goes. A new
        // view therefore starts by loading the groups again.
        PhilipsHueData.getInstance().deleteObserver(this);
        PhilipsHueDataLoader.getInstance().unloadHueGroupList(device_key);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null)
            listener.onDismiss();
    }

    @Override
    public void update(Observable o, Object arg) {
        // A detached fragment ignores notifications, since loadData touches views and the loader.
        if (getActivity() == null)
            return;

        // A null argument carries nothing to act on. Only DATA_CHANGED triggers a reload.
        if (arg == null) {
        } else {
            if (arg.equals(PhilipsHueData.DATA_CHANGED)) {
                // Notifications may arrive on any thread, so the reload is posted to the view when
                // not on the main thread. With no view the notification is dropped.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    loadData();
                } else {
                    if (getView() != null) {
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Hides the spinner and copies each list that is loaded into its adapter. A list not yet
     * loaded keeps the adapter's previous items.
     */
    private void onDataUpdated() {
        loadingIcon.setVisibility(View.INVISIBLE);
        if (PhilipsHueDataLoader.getInstance().isHueGroupListLoaded(device_key)) {
            adapter.setItems(PhilipsHueDataLoader.getInstance().getHueGroupList(device_key));
        }
        if (PhilipsHueDataLoader.getInstance().isHueLightListLoaded(device_key)) {
            adapterLights.setItems(PhilipsHueDataLoader.getInstance().getHueLightList(device_key));
        }
    }

    private void loadData() {
        // If either list is missing, both loads are requested and the spinner stays visible until
        // a later call finds both loaded. The adapters are filled only when both lists are there.
        if (!PhilipsHueDataLoader.getInstance().isHueGroupListLoaded(device_key) ||
                !PhilipsHueDataLoader.getInstance().isHueLightListLoaded(device_key)) {
            loadingIcon.setVisibility(View.VISIBLE);
            PhilipsHueDataLoader.getInstance().loadHueGroupList(device_key);
            PhilipsHueDataLoader.getInstance().loadHueLightList(device_key);
        } else {
            onDataUpdated();
        }
    }

    private void onItemClick(HueGroupDescriptor e) {
        // Groups without an id can't be edited or controlled, so taps on them do nothing.
        if (e == null || e.getId() == null)
            return;

        if (isEditMode) {
            showForm(e);

        } else {
            showControlPanel(e);
        }
    }

    private void onItemRemoveClick(final HueGroupDescriptor e) {
        if (e == null || e.getId() == null)
            return;

        // Removal is honored only in edit mode, which is also the only mode where the remove icon
        // has a listener.
        if (isEditMode) {
            DeleteHueGroupTask task = new DeleteHueGroupTask(device_key, e.getId());
            task.setOnDeleteHueGroupTaskResponseListener(new DeleteHueGroupTask.OnDeleteHueGroupResponseListener() {
                @Override
                public void onResponse(String key) {
                    PhilipsHueDataLoader.getInstance().unloadHueGroupList(key);
                    update(null, PhilipsHueData.DATA_CHANGED);
                }

                @Override
                public void onCancelled(String key) {
                    PhilipsHueDataLoader.getInstance().unloadHueGroupList(key);
                    update(null, PhilipsHueData.DATA_CHANGED);
                }
            });
            task.execute();
        }
    }

    private void toggleEditMode() {
        // Edit mode can't flip during an animation or while the form is open. The form owns the
        // edit state until hideForm resets it.
        synchronized (transitionInProgress) {
            if (transitionInProgress)
                return;
            if (isFormVisible)
                return;

            isEditMode = !isEditMode;
        }

        // The add icon is hidden in edit mode. Adding is allowed only outside edit mode, which
        // showForm also checks.
        ivAdd.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);
        if (isEditMode)
            ivEdit.setColorFilter(getActivity().getResources().getColor(R.color.dd_2017_theme_green), PorterDuff.Mode.MULTIPLY);
        else
            ivEdit.clearColorFilter();
        // The adapter keeps its own copy of the flag and redraws rows with or without remove
        // icons.
        adapter.setEditMode(isEditMode);
    }

    /**
     * Opens an empty form for a new group. showForm rejects this call while in edit mode.
     */
    private void showForm() {
        showForm(null);
    }

    private void showForm(HueGroupDescriptor groupDescriptor) {
        synchronized (transitionInProgress) {
            if (transitionInProgress)
                return;

            if (isFormVisible)
                return;

            // new groups only outside edit mode, existing groups only in edit mode
            if (groupDescriptor == null && isEditMode)
                return;
            if (groupDescriptor != null && isEditMode == false)
                return;

            // The flag is set inside the guard, so a second call in the same moment sees a
            // transition already running and returns.
            transitionInProgress = true;
        }

        this.editGroupDescriptor = groupDescriptor;
        if (editGroupDescriptor != null) {
            etNewLabel.setText(editGroupDescriptor.getName());
            // Selection toggles, so it is cleared first. Each matching light is then toggled once
            // to end up selected.
            adapterLights.clearSelection();
            if (adapterLights.getItems() != null && editGroupDescriptor.getLights() != null) {
                for (int i = 0; i < adapterLights.getItems().size(); i++) {
                    // Each adapter light is checked against the group's lights by id. The break
                    // stops at the first match, so a light listed twice in the group isn't toggled
                    // back off.
                    for (int j = 0; j < editGroupDescriptor.getLights().size(); j++) {
                        if (editGroupDescriptor.getLights().get(j).getId() != null &&
                                editGroupDescriptor.getLights().get(j).getId().equals(adapterLights.getItems().get(i).getId())) {
                            adapterLights.selectItem(i);
                            break;
                        }
                    }
                }
            }

        }

        // The list fades out over 250 ms while the form fades in. setFillAfter keeps each view at
        // its end alpha after the animation stops.
        AlphaAnimation anim1 = new AlphaAnimation(1.0f, 0.0f);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivEdit.setVisibility(View.INVISIBLE);
                ivAdd.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim1.setDuration(250L);
        anim1.setFillAfter(true);
        listView.startAnimation(anim1);


        AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                svEditFormContainer.setVisibility(View.VISIBLE);
                bValid.setVisibility(View.VISIBLE);
                ivBack.setImageResource(R.drawable.ic_close_white_24dp);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                svEditFormContainer.bringToFront();
                // Only when the form is fully shown is it marked visible and the guard released.
                // Back and other transitions stay blocked until then.
                synchronized (transitionInProgress) {
                    isFormVisible = true;
                    transitionInProgress = false;
                }

                // The title tells whether an existing group is being edited or a new one created.
                if (editGroupDescriptor != null) {
                    tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-GROUP-EDIT}",getActivity()));
                } else {
                    tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-GROUP-NEW}",getActivity()));
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim2.setDuration(250L);
        anim2.setFillAfter(true);
        svEditFormContainer.startAnimation(anim2);

        // The OK listener is set again on every showForm. It saves first, then closes the form;
        // hideForm does nothing if the form is still fading in.
        bValid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
                hideForm();
            }
        });
    }

    private void hideForm() {
        synchronized (transitionInProgress) {
            if (transitionInProgress)
                return;

            if (!isFormVisible)
                return;

            transitionInProgress = true;
        }

        AlphaAnimation anim1 = new AlphaAnimation(0.0f, 1.0f);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listView.setVisibility(View.VISIBLE);
                // Closing the form always leaves edit mode. The flags are reset to match in the
                // end callback below.
                adapter.setEditMode(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listView.bringToFront();
                ivEdit.setVisibility(View.VISIBLE);
                ivAdd.setVisibility(View.VISIBLE);
                ivEdit.clearColorFilter();
                // All form state is reset together: not visible, not in edit mode, no edited
                // group, guard released.
                synchronized (transitionInProgress) {
                    isFormVisible = false;
                    isEditMode = false;
                    editGroupDescriptor = null;
                    transitionInProgress = false;
                }
                tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-GROUPS}",getActivity()));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim1.setDuration(250L);
        anim1.setFillAfter(true);

        listView.startAnimation(anim1);


        AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0.0f);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                svEditFormContainer.setVisibility(View.GONE);
                bValid.setVisibility(View.GONE);
                ivBack.setImageResource(R.drawable.ic_arrow_back_white_24dp);
                // The label and light selection are wiped only after the fade-out. The form stays
                // filled while it is still visible.
                clearForm();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim2.setDuration(250L);
        anim2.setFillAfter(true);
        svEditFormContainer.startAnimation(anim2);
    }

    private void clearForm() {
        etNewLabel.setText(null);
        adapterLights.clearSelection();
    }

    private void createGroup() {
        // Nothing is sent without a label, with no lights loaded, or with no light selected.
        if (TextUtils.isEmpty(etNewLabel.getText()))
            return;
        if (adapterLights.getItems() == null || adapterLights.getItems().size() == 0)
            return;

        List<HueLightDescriptor> items = new ArrayList<>();
        for (int i = 0; i < adapterLights.getItems().size(); i++) {
            // The selection is keyed by row position, and unset positions read as false. Row i is
            // therefore included only if it was toggled on an odd number of times.
            if (adapterLights.getSelection().get(i))
                items.add(adapterLights.getItems().get(i));
        }

        if (items.size() == 0)
            return;

        // When editing, the existing descriptor is reused and changed in place, so it keeps its
        // id. A new descriptor has no id yet.
        HueGroupDescriptor group = (editGroupDescriptor != null) ? editGroupDescriptor : new HueGroupDescriptor();
        group.setName(etNewLabel.getText().toString());
        group.setLights(items);

        // An id means the group exists and is updated; no id means a new group is created. Both
        // paths unload and reload the group list on response or cancellation.
        if (group.getId() != null) {
            UpdateHueGroupTask task = new UpdateHueGroupTask(device_key, group);
            task.setOnUpdateHueGroupTaskResponseListener(new UpdateHueGroupTask.OnUpdateHueGroupResponseListener() {
                @Override
                public void onResponse(String key) {
                    PhilipsHueDataLoader.getInstance().unloadHueGroupList(key);
                    update(null, PhilipsHueData.DATA_CHANGED);
                }

                @Override
                public void onCancelled(String key) {
                    PhilipsHueDataLoader.getInstance().unloadHueGroupList(key);
                    update(null, PhilipsHueData.DATA_CHANGED);
                }
            });
            task.execute();
        } else {
            CreateHueGroupTask task = new CreateHueGroupTask(device_key, group);
            task.setOnCreateHueGroupTaskResponseListener(new CreateHueGroupTask.OnCreateHueGroupResponseListener() {
                @Override
                public void onResponse(String key) {
                    PhilipsHueDataLoader.getInstance().unloadHueGroupList(key);
                    update(null, PhilipsHueData.DATA_CHANGED);
                }

                @Override
                public void onCancelled(String key) {
                    PhilipsHueDataLoader.getInstance().unloadHueGroupList(key);
                    update(null, PhilipsHueData.DATA_CHANGED);
                }
            });
            task.execute();
        }
    }


    private void showControlPanel(HueGroupDescriptor groupDescriptor) {
        synchronized (transitionInProgress) {
            if (transitionInProgress)
                return;

            if (isControlPanelVisible)
                return;

            if (groupDescriptor == null)
                return;

            transitionInProgress = true;
        }

        this.controlGroupDescriptor = groupDescriptor;

        // The list slides left by its own width while the panel slides in from the right edge,
        // both over 250 ms.
        TranslateAnimation anim1 = new TranslateAnimation(0, -listView.getWidth(), 0, 0);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivEdit.setVisibility(View.INVISIBLE);
                ivAdd.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listView.setVisibility(View.GONE);
                ivBack.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim1.setDuration(250L);
        anim1.setFillAfter(true);
        listView.startAnimation(anim1);


        TranslateAnimation anim2 = new TranslateAnimation(listView.getWidth(), 0, 0, 0);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                svControlPanel.setVisibility(View.VISIBLE);
                // The panel is reset before showing the new group's label, so no state from a
                // previously opened group remains.
                clearControlPanel();
                if (controlGroupDescriptor != null) {
                    tvControlGroupLabel.setText(controlGroupDescriptor.getName());
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                svControlPanel.bringToFront();
                // The panel is marked visible and the guard released only at the end of the
                // slide-in.
                synchronized (transitionInProgress) {
                    isControlPanelVisible = true;
                    transitionInProgress = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim2.setDuration(250L);
        anim2.setFillAfter(true);
        svControlPanel.startAnimation(anim2);
    }

    private void hideControlPanel() {
        synchronized (transitionInProgress) {
            if (transitionInProgress)
                return;

            if (!isControlPanelVisible)
                return;

            transitionInProgress = true;
        }

        // Reverse of showControlPanel: the list slides back in from the left while the panel
        // slides out to the right.
        TranslateAnimation anim1 = new TranslateAnimation(-listView.getWidth(), 0, 0, 0);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listView.setVisibility(View.VISIBLE);
                adapter.setEditMode(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listView.bringToFront();
                ivEdit.setVisibility(View.VISIBLE);
                ivAdd.setVisibility(View.VISIBLE);
                ivEdit.clearColorFilter();
                synchronized (transitionInProgress) {
                    isControlPanelVisible = false;
                    // The group is cleared here, so any control handler or delayed brightness send
                    // that runs afterwards finds no group and sends nothing.
                    controlGroupDescriptor = null;
                    transitionInProgress = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim1.setDuration(250L);
        anim1.setFillAfter(true);
        listView.startAnimation(anim1);


        TranslateAnimation anim2 = new TranslateAnimation(0, listView.getWidth(), 0, 0);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                svControlPanel.setVisibility(View.GONE);
                clearControlPanel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim2.setDuration(250L);
        anim2.setFillAfter(true);
        svControlPanel.startAnimation(anim2);

    }

    private void clearControlPanel() {
        tvControlGroupLabel.setText(null);

        // Resets the local state to unknown power, brightness 0xFE and white. refreshUI then moves
        // the seek bar to progress 0xFD (253).
        stateHolder.isOn = null;
        stateHolder.brightness = 0xFE;
        stateHolder.red = 0xFF;
        stateHolder.green = 0xFF;
        stateHolder.blue = 0xFF;
        stateHolder.generateLEDColor();
        refreshUI();

    }

    private void refreshUI() {
        if (getActivity() == null)
            return;

        // The bar isn't moved while the user is pressing it, so local updates don't fight the
        // drag.
        if (stateHolder.brightness != null && !sbValue.isPressed()) {
            sbValue.setProgress(stateHolder.brightness - 1);
        }
    }


    private boolean sendBrightness(int brightness) {
        return sendBrightness(brightness, false);
    }
    /**
     * Returns true only if a request was sent. The one-argument form reports a throttled call as
     * false, and the seek bar handler then schedules a retry.
     */
    private synchronized boolean sendBrightness(int brightness, boolean forceSend) {
        // unless forced, send at most once every 500 ms
        if (!forceSend && lastSend != 0 && System.currentTimeMillis() - lastSend < 500L)
            return false;

        // Without an open group there is nothing to send. lastSend is left unchanged, so the
        // throttle isn't restarted.
        if (controlGroupDescriptor == null)
            return false;

        // The time is recorded before the task starts, so calls within the next 500 ms are
        // throttled. Forced sends also update it.
        lastSend = System.currentTimeMillis();
        new SetGroupColorBrightnessTask(device_key, controlGroupDescriptor.getId(), brightness).execute();
        stateHolder.isOn = true;
        return true;
    }

    /**
     * Adapter for the light checklist in the edit form. Selection state lives here, keyed by row
     * position rather than by light id.
     */
    public class LightAdapter extends BaseAdapter {

        private final LayoutInflater inflater = LayoutInflater.from(getActivity());
        private List<HueLightDescriptor> items;
        private SparseBooleanArray selection = new SparseBooleanArray();

        public void setItems(List<HueLightDescriptor> items) {
            // Replacing the items leaves the selection as it is. Selected positions then refer to
            // whatever lights now sit at those rows.
            this.items = items;
            this.notifyDataSetChanged();
        }

        public List<HueLightDescriptor> getItems() {
            return items;
        }

        public SparseBooleanArray getSelection() {
            return selection;
        }

        public void selectItem(int position) {
            // Toggles the row: an unset position reads false and becomes true, and a second call
            // sets it back to false.
            selection.put(position, !selection.get(position));
            this.notifyDataSetChanged();
        }

        public void clearSelection() {
            selection.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public HueLightDescriptor getItem(int i) {
            // Positions past the end return null, and getView then leaves the recycled row's
            // contents unchanged.
            return items != null && i < items.size() ? items.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            LightItemHolder holder;
            // Rows are recycled. The holder caches the child views in the row's tag, and the
            // selection mark is tinted green once, when the row is inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.philipshue_light_dialog_listitem, viewGroup, false);
                holder = new LightItemHolder();
                holder.tvLabel = (TextView) view.findViewById(R.id.tvLabel);
                holder.ivSelected = (ImageView) view.findViewById(R.id.ivSelected);
                holder.ivSelected.setColorFilter(inflater.getContext().getResources().getColor(R.color.dd_2017_theme_green), PorterDuff.Mode.MULTIPLY);
                view.setTag(holder);
            } else {
                holder = (LightItemHolder) view.getTag();
            }
            HueLightDescriptor e = getItem(i);
            if (e != null) {
                holder.tvLabel.setText(LocaleManager.getLocalizedString(e.getName(),inflater.getContext()));
                holder.ivSelected.setVisibility(selection.get(i) ? View.VISIBLE : View.INVISIBLE);
            }
            return view;
        }
    }

    public static class LightItemHolder {
        public ImageView ivSelected;
        public TextView tvLabel;
    }

    /**
     * Adapter for the group list. In edit mode each row shows a red remove icon and a tappable
     * background.
     */
    public class GroupAdapter extends BaseAdapter {

        private final LayoutInflater inflater = LayoutInflater.from(getActivity());
        private List<HueGroupDescriptor> items;
        /**
         * The adapter's own copy of edit mode, set through setEditMode by toggleEditMode and by
         * both hide transitions.
         */
        private boolean isEditMode;

        public void setItems(List<HueGroupDescriptor> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        public void setEditMode(boolean isEdit) {
            this.isEditMode = isEdit;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public HueGroupDescriptor getItem(int i) {
            return items != null && i < items.size() ? items.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            GroupItemHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.philipshue_group_dialog_listitem, viewGroup, false);
                holder = new GroupItemHolder();
                holder.tvLabel = (TextView) view.findViewById(R.id.tvLabel);
                holder.ivRemove = (ImageView) view.findViewById(R.id.ivRemove);
                holder.vBackground = view.findViewById(R.id.vBackground);
                view.setTag(holder);
            } else {
                holder = (GroupItemHolder) view.getTag();
            }
            final HueGroupDescriptor e = getItem(i);
            if (e != null) {
                holder.tvLabel.setText(LocaleManager.getLocalizedString(e.getName(),inflater.getContext()));

                // In edit mode the remove icon deletes the group and the background routes taps to
                // onItemClick, which opens the edit form.
                if (isEditMode) {
                    holder.ivRemove.setVisibility(View.VISIBLE);
                    holder.ivRemove.setColorFilter(getActivity().getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
                    holder.ivRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemRemoveClick(e);
                        }
                    });
                    holder.vBackground.setVisibility(View.VISIBLE);
                    holder.vBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(e);
                        }
                    });
                } else {
                    // Listeners are cleared in normal mode, so a recycled row can't keep calling
                    // handlers for the group it showed before.
                    holder.ivRemove.setVisibility(View.GONE);
                    holder.ivRemove.setOnClickListener(null);
                    holder.vBackground.setVisibility(View.GONE);
                    holder.vBackground.setOnClickListener(null);
                }
            }
            return view;
        }
    }

    /**
     * Caches a group row's child views in the row's tag, so findViewById runs only when a row is
     * inflated.
     */
    public static class GroupItemHolder {
        public ImageView ivRemove;
        public TextView tvLabel;
        public View vBackground;
    }

    /**
     * Local model of the control panel's light state for power, color, color temperature, color
     * mode and brightness. The color listener, on/off buttons, seek bar and clearControlPanel
     * write it, and refreshUI reads its brightness.
     */
    LightingStateHolder stateHolder = new LightingStateHolder(
            new DeviceStateEnum[]{
                    DeviceStateEnum.LIGHT,
                    DeviceStateEnum.COLOR_RGB,
                    DeviceStateEnum.COLOR_TEMPERATURE,
                    DeviceStateEnum.COLOR_MODE,
                    DeviceStateEnum.BRIGHTNESS
            }
    );
}
