/*
 * Shows the scenes stored for one Philips Hue device, either as a dialog or as embedded content.
 * Touching a scene runs it and closes the view; in edit mode, touching a scene opens a form to
 * rename it and change its lights, and a remove button deletes it. The form can also create a new
 * scene from a name and a set of selected lights. It registers with the shared PhilipsHueData
 * observable and reads cached scene and light lists from PhilipsHueDataLoader. Each create, update
 * or delete request discards the cached scene list and triggers a reload. The flags isEditMode,
 * isFormVisible and transitionInProgress decide what the back button does and block a second
 * list/form swap while a fade is still running.
 */
package com.belritix.ui.lighting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.helpers.DimensionHelper;

import core.LocaleManager;

import data.lighting.philipshue.PhilipsHueData;
import data.lighting.philipshue.PhilipsHueDataLoader;
import data.lighting.philipshue.request.CreateHueSceneTask;
import data.lighting.philipshue.request.DeleteHueSceneTask;
import data.lighting.philipshue.request.ExecuteSceneTask;
import data.lighting.philipshue.request.UpdateHueSceneTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.lighting.philipshue.HueLightDescriptor;
import model.lighting.philipshue.HueSceneDescriptor;

public class HueSceneListDialog extends DialogFragment implements Observer {
    public static final int ITEM_COUNT_LOADED = 7;

    public static interface OnDismissListener {
        void onDismiss();
    }

    // Class datas
    private String device_key;
    /**
     * Id returned by a scene creation request. It is cleared on the next data pass, which checks
     * whether the reloaded list already contains this scene.
     */
    private String new_scene_id;
    /**
     * Set while the list/form fade animations run. toggleEditMode, showForm and hideForm all
     * return early while it is true, so only one transition happens at a time.
     */
    private Boolean transitionInProgress = false;
    /**
     * In edit mode, rows show a remove button and a touch overlay, and a touched scene opens the
     * form instead of running.
     */
    private boolean isEditMode;
    /**
     * Set only once the form fade-in has finished, and cleared once the list fade-in has finished.
     * It is not set when the animation starts.
     */
    private boolean isFormVisible;

    // Views
    private TextView tvTitle, tvSubTitle1, tvSubTitle2;
    private ImageView ivBack, ivEdit, ivAdd;
    private Button bValid;
    private ProgressBar loadingIcon;
    private ListView listView, lvLightItems;

    // Form views
    private ViewGroup svEditFormContainer;
    private EditText etNewLabel;

    // Adapters
    private SceneAdapter adapter;
    private LightAdapter adapterLights;

    // Listener
    private OnDismissListener listener;
    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    // Hue data
    private HueSceneDescriptor editSceneDescriptor = null;

    /**
     * Passes the device key through the fragment arguments, so it is read again in onCreateView
     * and is still there after the fragment is recreated.
     */
    public static HueSceneListDialog newInstance(String deviceKey) {
        HueSceneListDialog dialog = new HueSceneListDialog();

        Bundle args = new Bundle();
        args.putString("DEVICE_KEY", deviceKey);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Belritix_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog() is null when the fragment is embedded rather than shown as a dialog. The
        // layout then needs its own background, and closing goes through the listener and the
        // activity's back handling.
        if(getDialog() != null) {
            getDialog().setTitle("");
            getDialog().setCanceledOnTouchOutside(true);
        }

        device_key = getArguments().getString("DEVICE_KEY");

        View view = inflater.inflate(R.layout.philipshue_scene_dialog_fragment, container, false);
        if(getDialog() == null)
            view.setBackgroundResource(R.color.belritix_dialog_background);

        // Get views
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        ivEdit = (ImageView) view.findViewById(R.id.ivEdit);
        ivAdd = (ImageView) view.findViewById(R.id.ivAdd);
        bValid = (Button) view.findViewById(R.id.bValid);
        loadingIcon = (ProgressBar) view.findViewById(R.id.loadingIcon);
        listView = (ListView) view.findViewById(R.id.lvItems);

        // Get form views
        svEditFormContainer = (ViewGroup) view.findViewById(R.id.svEditFormContainer);
        etNewLabel = (EditText) view.findViewById(R.id.etNewLabel);
        tvSubTitle1 = (TextView) view.findViewById(R.id.tvSubTitle1);
        tvSubTitle2 = (TextView) view.findViewById(R.id.tvSubTitle2);
        lvLightItems = (ListView) view.findViewById(R.id.lvLightItems);

        // Instanciate adapter
        adapter = new SceneAdapter();
        listView.setAdapter(adapter);

        // Item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HueSceneDescriptor selectedItem = adapter.getItem(position);
                HueSceneListDialog.this.onItemClick(selectedItem);
            }
        });

        // Instanciate light adapter
        adapterLights = new LightAdapter();
        lvLightItems.setAdapter(adapterLights);
        lvLightItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapterLights.selectItem(position);
            }
        });

        // Set views fields
        tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENES}", inflater.getContext()));
        bValid.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", inflater.getContext()).toUpperCase());
        tvSubTitle1.setText(LocaleManager.getLocalizedString("{CLSID-LBL-LABEL}", inflater.getContext()));
        tvSubTitle2.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SELECTION}", inflater.getContext()));

        // Bind
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFormVisible)
                    hideForm();
                else if (isEditMode)
                    toggleEditMode();
                else {
                    if(getDialog() != null)
                        dismiss();
                    else {
                        if (listener != null)
                            listener.onDismiss();
                        if(getActivity() != null)
                            getActivity().onBackPressed();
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

        ivEdit.clearColorFilter();
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });

        // Manage observer
        PhilipsHueData.getInstance().addObserver(this);

        // Load datas
        loadData();

        // return
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Return if not dialog
        if(getDialog() == null)
            return;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Return if not dialog
        if(getDialog() == null)
            return;

        Window window = getDialog().getWindow();
        // The dialog window is 700 dp wide and fills the height. This only applies in dialog mode,
        // because the early return above skips embedded use.
        window.setLayout(DimensionHelper.convertOneDpToPixel(700f, getActivity()), WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroyView() {
        PhilipsHueData.getInstance().deleteObserver(this);
        // Discarding the cached scene list makes the next opening fetch fresh scenes instead of
        // showing stale ones.
        PhilipsHueDataLoader.getInstance().unloadHueSceneList(device_key);

        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(listener != null)
            listener.onDismiss();
    }

    @Override
    public void update(Observable observable, Object data) {

        if(getActivity() == null)
            return;

        if(data != null && data.equals(PhilipsHueData.DATA_CHANGED)) {
            if(Looper.getMainLooper().getThread() == Thread.currentThread())
                loadData();
            else if(getView() != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }
        }
    }

    /**
     * Hides the spinner, then fills each adapter whose list the loader reports as loaded. The
     * scene and light lists are handled independently.
     */
    private void onDataUpdated() {
        loadingIcon.setVisibility(View.INVISIBLE);

        if(PhilipsHueDataLoader.getInstance().isHueSceneListLoaded(device_key)) {
            // After a creation request, the reloaded list may not contain the new scene yet.
            // Example: creation returns id "s1" but the list comes back without it. new_scene_id
            // is cleared, the adapter is left unchanged, and after 3000 ms the list is discarded
            // and reloaded. Because the id is already null by then, that second pass shows
            // whatever list arrives.
            if(new_scene_id != null) {
                List<HueSceneDescriptor> datas = PhilipsHueDataLoader.getInstance().getHueSceneList(device_key);

                boolean isCreated = false;
                for (HueSceneDescriptor item : datas) {
                    if (new_scene_id.equals(item.getId())) {
                        isCreated = true;
                        break;
                    }
                }

                new_scene_id = null;
                if (isCreated)
                    adapter.setItems(datas);
                else {
                    // Try to load data again in three seconds
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Unloading first makes loadData miss the cache, so it requests a
                            // fresh list instead of showing the same one again.
                            PhilipsHueDataLoader.getInstance().unloadHueSceneList(device_key);
                            HueSceneListDialog.this.update(null, PhilipsHueData.DATA_CHANGED);
                        }
                    }, 3000);
                }
            }
            else
                adapter.setItems(PhilipsHueDataLoader.getInstance().getHueSceneList(device_key));
        }

        if(PhilipsHueDataLoader.getInstance().isHueLightListLoaded(device_key))
            adapterLights.setItems(PhilipsHueDataLoader.getInstance().getHueLightList(device_key));
    }

    /**
     * Only renders when both lists are cached. If either one is missing, both loads are requested
     * and the spinner stays up until a later DATA_CHANGED notification calls this again.
     */
    private void loadData() {
        if(PhilipsHueDataLoader.getInstance().isHueSceneListLoaded(device_key) &&
                PhilipsHueDataLoader.getInstance().isHueLightListLoaded(device_key))
            onDataUpdated();
        else {
            loadingIcon.setVisibility(View.VISIBLE);
            PhilipsHueDataLoader.getInstance().loadHueSceneList(device_key);
            PhilipsHueDataLoader.getInstance().loadHueLightList(device_key);
        }
    }

    private void onItemClick(HueSceneDescriptor item) {
        if(item == null || item.getId() == null)
            return;

        // In normal mode, touching a scene starts an ExecuteSceneTask and closes the view without
        // waiting for the result.
        if(!isEditMode) {
            ExecuteSceneTask task = new ExecuteSceneTask(device_key, item.getId());
            task.execute();

            if(getDialog() != null)
                dismiss();
            else {
                if (listener != null)
                    listener.onDismiss();
                if(getActivity() != null)
                    getActivity().onBackPressed();
            }
            return;
        }

        if(item == null || item.getId() == null)
            return;

        // Open form
        if(isEditMode) {
            showForm(item);
        }
    }

    /**
     * Deletes the scene only in edit mode. Both the response and the cancel path discard the
     * cached list and refresh, so the list is reloaded after the request ends either way.
     */
    private void onItemRemoveClick(HueSceneDescriptor item) {
        if(item == null || item.getId() == null)
            return;

        if(isEditMode) {
            DeleteHueSceneTask task = new DeleteHueSceneTask(device_key, item.getId());
            task.setOnDeleteHueSceneTaskResponseListener(new DeleteHueSceneTask.OnDeleteHueSceneResponseListener() {
                @Override
                public void onResponse(String device_key) {
                    PhilipsHueDataLoader.getInstance().unloadHueSceneList(device_key);
                    HueSceneListDialog.this.update(null, PhilipsHueData.DATA_CHANGED);
                }

                @Override
                public void onCancelled(String device_key) {
                    PhilipsHueDataLoader.getInstance().unloadHueSceneList(device_key);
                    HueSceneListDialog.this.update(null, PhilipsHueData.DATA_CHANGED);
                }
            });
            task.execute();
        }
    }

    private void toggleEditMode() {

        // The mode cannot change while the form is open or a fade is running. Leaving the form
        // resets edit mode in hideForm instead.
        synchronized (transitionInProgress) {
            if(transitionInProgress)
                return;

            if(isFormVisible)
                return;

            isEditMode = !isEditMode;
        }

        ivAdd.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);

        // The edit icon is tinted green while edit mode is on, which marks the mode visually.
        if(isEditMode)
            ivEdit.setColorFilter(getActivity().getResources().getColor(R.color.dd_2017_theme_green), PorterDuff.Mode.MULTIPLY);
        else
            ivEdit.clearColorFilter();

        adapter.setEditMode(isEditMode);
    }

    private void showForm() {
        showForm(null);
    }

    /**
     * With a null item, this opens an empty form for a new scene, which is only allowed outside
     * edit mode. With an item, it opens that scene for editing, which is only allowed in edit
     * mode. Any other combination, or an already visible form, is ignored.
     */
    private void showForm(HueSceneDescriptor item) {

        synchronized (transitionInProgress) {
            if(transitionInProgress)
                return;

            if(isFormVisible
                    || (item == null && isEditMode)
                    || (item != null && !isEditMode)
                    )
                return;

            transitionInProgress = true;
        }

        // copy data
        editSceneDescriptor = item;

        // Copy data
        if(editSceneDescriptor != null) {
            etNewLabel.setText(item.getName());
            // selectItem toggles, so the selection is cleared first. The inner loop breaks after
            // the first id match, so each light row is toggled at most once. Example: adapter
            // lights [a, b, c] and scene lights [c, a] select rows 0 and 2.
            adapterLights.clearSelection();
            if(adapterLights.getItems() != null && editSceneDescriptor.getLights() != null) {
                for(int i = 0 ; i < adapterLights.getItems().size() ; ++i) {
                    for(int j = 0 ; j < editSceneDescriptor.getLights().size() ; ++j) {
                        if(editSceneDescriptor.getLights().get(j).getId() != null &&
                                editSceneDescriptor.getLights().get(j).getId().equals(adapterLights.getItems().get(i).getId())) {
                            adapterLights.selectItem(i);
                            break;
                        }
                    }
                }
            }
        }

        // The list fades out while the form fades in, each over 250 ms. fillAfter keeps the final
        // alpha, and the visibility changes in the listeners take effect at the start and end of
        // each fade.
        AlphaAnimation listFadeOutAnim = new AlphaAnimation(1f, 0f);
        listFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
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
            public void onAnimationRepeat(Animation animation) {}
        });
        listFadeOutAnim.setDuration(250);
        listFadeOutAnim.setFillAfter(true);
        listView.startAnimation(listFadeOutAnim);

        AlphaAnimation formFadeInAnim = new AlphaAnimation(0f, 1f);
        formFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                svEditFormContainer.setVisibility(View.VISIBLE);
                bValid.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Only now is the form marked visible and the transition released. Until this
                // point, back presses and other transitions are ignored.
                svEditFormContainer.bringToFront();

                synchronized (transitionInProgress) {
                    isFormVisible = true;
                    transitionInProgress = false;
                }

                if(editSceneDescriptor != null)
                    tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENE-EDIT}", getActivity()));
                else
                    tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENE-NEW}", getActivity()));
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        formFadeInAnim.setDuration(250);
        formFadeInAnim.setFillAfter(true);
        svEditFormContainer.startAnimation(formFadeInAnim);

        // Bind valid button
        bValid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createScene();
                hideForm();
            }
        });
    }

    /**
     * Reverses showForm. When the fade-in finishes, it also leaves edit mode and forgets the
     * edited scene, so the user always comes back to the normal, runnable list.
     */
    private void hideForm() {

        synchronized (transitionInProgress) {
            if(transitionInProgress)
                return;

            if(!isFormVisible)
                return;

            transitionInProgress = true;
        }

        AlphaAnimation listFadeInAnim = new AlphaAnimation(0f, 1f);
        listFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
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
                    isFormVisible = false;
                    isEditMode = false;
                    editSceneDescriptor = null;
                    transitionInProgress = false;
                }

                tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENES}", getActivity()));
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        listFadeInAnim.setDuration(250);
        listFadeInAnim.setFillAfter(true);
        listView.startAnimation(listFadeInAnim);

        AlphaAnimation formFadeOutAnim = new AlphaAnimation(1f, 0f);
        formFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // The form is cleared only after it has faded out, so the text and selection do
                // not visibly vanish while it is still on screen.
                svEditFormContainer.setVisibility(View.GONE);
                bValid.setVisibility(View.GONE);

                // Clear form
                clearForm();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        formFadeOutAnim.setDuration(250);
        formFadeOutAnim.setFillAfter(true);
        svEditFormContainer.startAnimation(formFadeOutAnim);
    }

    private void clearForm() {
        etNewLabel.setText(null);
        adapterLights.clearSelection();
    }

    /**
     * Sends nothing unless there is a non-empty label, a loaded light list and at least one
     * selected light. Example: 3 lights with rows 0 and 2 selected gives a scene with lights [0,
     * 2].
     */
    private void createScene() {
        if(TextUtils.isEmpty(etNewLabel.getText()))
            return;

        if(adapterLights.getItems() == null || adapterLights.getItems().size() == 0)
            return;

        List<HueLightDescriptor> lights = new ArrayList<>();
        for(int i = 0 ; i < adapterLights.getItems().size() ; ++i) {
            // SparseBooleanArray.get returns false for positions that were never toggled, so every
            // row is checked safely.
            if(adapterLights.getSelection().get(i))
                lights.add(adapterLights.getItems().get(i));
        }

        if(lights.size() == 0)
            return;

        // When editing, the existing descriptor is changed in place and keeps its id. That id is
        // what sends it down the update path instead of the create path.
        HueSceneDescriptor newItem = editSceneDescriptor != null ? editSceneDescriptor : new HueSceneDescriptor();
        newItem.setName(etNewLabel.getText().toString());
        newItem.setLights(lights);

        if(newItem.getId() != null) {
            // Update scene
            UpdateHueSceneTask creationTask = new UpdateHueSceneTask(device_key, newItem);
            creationTask.setOnUpdateHueSceneTaskResponseListener(new UpdateHueSceneTask.OnUpdateHueSceneResponseListener() {
                @Override
                public void onResponse(String device_key) {
                    PhilipsHueDataLoader.getInstance().unloadHueSceneList(device_key);
                    HueSceneListDialog.this.update(null, PhilipsHueData.DATA_CHANGED);
                }

                @Override
                public void onCancelled(String device_key) {
                    PhilipsHueDataLoader.getInstance().unloadHueSceneList(device_key);
                    HueSceneListDialog.this.update(null, PhilipsHueData.DATA_CHANGED);
                }
            });
            creationTask.execute();
        }
        else {
            // Create scene
            CreateHueSceneTask creationTask = new CreateHueSceneTask(device_key, newItem);
            creationTask.setOnCreateHueSceneTaskResponseListener(new CreateHueSceneTask.OnCreateHueSceneResponseListener() {
                @Override
                public void onResponse(String device_key, String scene_id) {
                    PhilipsHueDataLoader.getInstance().unloadHueSceneList(device_key);
                    // The new id is stored before refreshing, so that onDataUpdated can check
                    // whether the reloaded list already includes the new scene.
                    HueSceneListDialog.this.new_scene_id = scene_id;
                    HueSceneListDialog.this.update(null, PhilipsHueData.DATA_CHANGED);
                }

                @Override
                public void onCancelled(String device_key) {
                    PhilipsHueDataLoader.getInstance().unloadHueSceneList(device_key);
                    HueSceneListDialog.this.update(null, PhilipsHueData.DATA_CHANGED);
                }
            });
            creationTask.execute();
        }
    }

    public static class SceneItemHolder {
        public TextView tvLabel;
        public ImageView ivRemove;
        public View vBackground;
    }

    public class SceneAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private List<HueSceneDescriptor> items;

        /**
         * Copy of the dialog's edit mode, used to draw the rows. toggleEditMode and hideForm keep
         * it in step.
         */
        private boolean isEditMode;

        public SceneAdapter() {
            inflater = LayoutInflater.from(HueSceneListDialog.this.getActivity());
        }

        public void setItems(List<HueSceneDescriptor> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setEditMode(boolean isEditMode) {
            this.isEditMode = isEditMode;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public HueSceneDescriptor getItem(int position) {
            // Positions outside the list, or no list at all, return null. Callers such as
            // onItemClick treat null as "ignore".
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the holder pattern: a recycled row keeps its looked-up child views in its tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SceneItemHolder holder;
            if (convertView == null) {
                // Inflate
                convertView = inflater.inflate(R.layout.philipshue_group_dialog_listitem, parent, false);

                // Create a holder
                holder = new SceneItemHolder();
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
                holder.ivRemove = (ImageView) convertView.findViewById(R.id.ivRemove);
                holder.vBackground = convertView.findViewById(R.id.vBackground);

                // Set holder
                convertView.setTag(holder);
            } else {
                holder = (SceneItemHolder) convertView.getTag();
            }

            final HueSceneDescriptor item = getItem(position);
            if (item != null) {

                // Scene names go through LocaleManager.getLocalizedString, the same call used for
                // the fixed titles.
                holder.tvLabel.setText(LocaleManager.getLocalizedString(item.getName(), inflater.getContext()));

                // In edit mode, the visible background overlay takes the row touch and opens the
                // form. Outside edit mode it is hidden, so the ListView's own item click runs the
                // scene instead.
                if (isEditMode) {
                    holder.ivRemove.setVisibility(View.VISIBLE);
                    holder.ivRemove.setColorFilter(getActivity().getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
                    holder.ivRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HueSceneListDialog.this.onItemRemoveClick(item);
                        }
                    });

                    holder.vBackground.setVisibility(View.VISIBLE);
                    holder.vBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HueSceneListDialog.this.onItemClick(item);
                        }
                    });
                }
                else {
                    holder.ivRemove.setVisibility(View.GONE);
                    // Listeners are removed as well as hidden, so a recycled row does not keep a
                    // handler bound to a scene it no longer shows.
                    holder.ivRemove.setOnClickListener(null);

                    holder.vBackground.setVisibility(View.GONE);
                    holder.vBackground.setOnClickListener(null);
                }
            }

            return convertView;
        }
    }

    public static class LightItemHolder {
        public TextView tvLabel;
        public ImageView ivSelected;
    }

    public class LightAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private List<HueLightDescriptor> items;
        /**
         * Selected state keyed by row position, not by light id. A missing key counts as not
         * selected.
         */
        private SparseBooleanArray selection;

        public LightAdapter() {
            inflater = LayoutInflater.from(HueSceneListDialog.this.getActivity());
            selection = new SparseBooleanArray();
        }

        public void setItems(List<HueLightDescriptor> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public List<HueLightDescriptor> getItems() {
            return items;
        }

        public SparseBooleanArray getSelection() {
            return selection;
        }

        /**
         * Toggles rather than sets, so the same call both selects and deselects a row.
         */
        public void selectItem(int position) {
            selection.put(position, !selection.get(position));
            notifyDataSetChanged();
        }

        public void clearSelection() {
            selection.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public HueLightDescriptor getItem(int position) {
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LightItemHolder holder;
            if (convertView == null) {
                // Inflate
                convertView = inflater.inflate(R.layout.philipshue_light_dialog_listitem, parent, false);

                // Create a holder
                holder = new LightItemHolder();
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
                holder.ivSelected = (ImageView) convertView.findViewById(R.id.ivSelected);
                // The green tint is applied once, when the row is inflated. Recycled rows keep it,
                // and only the icon's visibility changes per position.
                holder.ivSelected.setColorFilter(inflater.getContext().getResources().getColor(R.color.dd_2017_theme_green), PorterDuff.Mode.MULTIPLY);

                // Set holder
                convertView.setTag(holder);
            } else {
                holder = (LightItemHolder) convertView.getTag();
            }

            final HueLightDescriptor item = getItem(position);
            if (item != null) {
                holder.tvLabel.setText(LocaleManager.getLocalizedString(item.getName(), inflater.getContext()));
                // INVISIBLE rather than GONE keeps the label aligned whether or not the light is
                // selected.
                holder.ivSelected.setVisibility(selection.get(position) ? View.VISIBLE : View.INVISIBLE);
            }

            return convertView;
        }
    }
}
