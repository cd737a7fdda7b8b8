package com.belritix.ui.custom.targetactionpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.ColorPickerBarView;
import com.google.OnPickingColorListener;
import com.belritix.commonresourceslib.R;
import com.belritix.core.GlideCircleTransform;
import com.belritix.helpers.DimensionHelper;
import com.belritix.helpers.PictureHelper;
import com.belritix.ui.custom.DurationPickerDialogFragment;

import core.LocaleManager;

import data.scenario.ScenarioData;
import data.scenario.ScenarioDataLoader;

import helpers.EnumHelper;
import helpers.StringHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import model.TargetDescriptor;
import model.action.ActionParameterData;
import model.action.ActionParameterDescriptor;
import model.action.ActionTargetTypeEnum;
import model.action.LivingActionDescriptor;
import model.core.DayEnum;
import model.core.ZonedDateDescriptor;
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;
import model.heatingcooling.bticino.ThermOffsetEnum;
import model.scenario.ScenarioDescriptor;
import model.state.CelluleTypeEnum;
import model.state.CentralStatusStateEnum;
import model.state.CumulusStateEnum;
import model.state.DerogationStateEnum;
import model.state.EnergieModeEnum;
import model.state.ForceStateEnum;
import model.state.ForcingStateEnum;
import model.state.FrequencyTypeEnum;
import model.state.GetterTypeEnum;
import model.state.HeatTypeEnum;
import model.state.ItemDescriptor;
import model.state.PosStateEnum;
import model.state.RegulationStateEnum;
import model.state.VentiloConvectorModeStateEnum;
import model.state.VentiloConvectorTypeEnum;

/**
 * Fragment that edits the parameters of one living action inside a scenario. It is an Observer of
 * ScenarioData only between onCreateView and onDestroyView, and it redraws itself whenever a
 * DATA_CHANGED notification arrives.
 */
public class TargetContentParamFragment extends Fragment implements Observer {
    /**
     * Header and list views bound by ButterKnife.bind in onCreateView. They are only valid between
     * that call and the destruction of the fragment's view, so nothing may touch them before
     * binding.
     */
    @BindView(R.id.tv_target_label_caption)
    TextView mTextViewTargetLabelCaption;
    @BindView(R.id.tv_action_label_caption)
    TextView mTextViewActionLabelCaption;
    @BindView(R.id.til_offset_label)
    TextInputLayout mTextInputLayoutOffsetLabel;
    @BindView(R.id.tiet_offset_label)
    EditText mTextInputEditTextOffsetLabel;

    @BindView(R.id.cl_container)
    View mCoordinatorLayout;

    @BindView(R.id.iv_target_thumb)
    ImageView mTargetThumbView;
    @BindView(R.id.fl_offset_label_container)
    View mOffsetLabelContainer;
    @BindView(R.id.tv_target_label)
    TextView mTextViewTargetLabel;
    @BindView(R.id.tv_action_label)
    TextView mTextViewActionLabel;
    @BindView(R.id.lv_param)
    ListView mListViewParams;

    /**
     * Copied from the arguments in onCreateView. scenarioKey selects the scenario in
     * ScenarioDataLoader, and targetKey selects the living action inside that scenario.
     */
    private String scenarioKey;
    private String targetKey;
    /**
     * Parsed back from its string form with EnumHelper, so the name stored by newInstance must
     * match an ActionTargetTypeEnum constant.
     */
    private ActionTargetTypeEnum targetType;
    /**
     * Serializable list of target descriptors passed through the arguments under the TARGETS key.
     */
    private ArrayList<TargetDescriptor> currentTargetSDescriptor;

    /**
     * Receives the offset and the generated action data. It stays null when neither the tagged
     * fragment nor the parent fragment implements the interface, and each use in this class checks
     * for null first.
     */
    private ITargetActionPickerFragmentManager mManagerListener;

    /**
     * Offset picked in the duration dialog, in seconds. It starts at 0 for a new fragment
     * instance, only the dialog's listener changes it, and getOffsetLabel formats it for display.
     */
    private int offsetInSeconds;
    /**
     * Adapter for the parameter rows. It is created once per view in onCreateView and given a new
     * action on every onDataUpdated.
     */
    private MyListAdapter mAdapterParams;

    /**
     * Packs the four inputs into the argument bundle under fixed keys that onCreateView reads
     * back. The enum travels as its toString name and the target list as a Serializable, so a
     * fragment recreated by the framework gets the same values from its arguments.
     */
    public static TargetContentParamFragment newInstance(String scenarioKey,
                                                         ActionTargetTypeEnum targetType,
                                                         String targetKey,
                                                         ArrayList<TargetDescriptor> currentTargetSDescriptor) {
        TargetContentParamFragment fragment = new TargetContentParamFragment();
        Bundle args = new Bundle(4);
        args.putString("SCENARIO_KEY", scenarioKey);
        args.putString("TARGET_TYPE", targetType.toString());
        args.putString("TARGET_KEY", targetKey);
        args.putSerializable("TARGETS", currentTargetSDescriptor);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forwards the back press to the hosting activity. Once the fragment is detached and
     * getActivity returns null, this does nothing.
     */
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Reads the arguments, finds the manager, binds the views, wires the offset field to the
     * duration dialog and creates the parameter adapter. It registers as an observer before the
     * first loadData, so a notification sent after the load has started still reaches update.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the keys stay null, and the loader lookups below then run with null
        // keys.
        if (getArguments() != null) {
            scenarioKey = getArguments().getString("SCENARIO_KEY");
            targetType = EnumHelper.getEnumFromString(ActionTargetTypeEnum.class, getArguments().getString("TARGET_TYPE"));
            targetKey = getArguments().getString("TARGET_KEY");
            currentTargetSDescriptor = (ArrayList<TargetDescriptor>) getArguments().getSerializable("TARGETS");
        }


        // The manager is looked up first as the fragment tagged
        // TARGET_ACTION_PICKER_DIALOG_FRAGMENT in this fragment's manager. Only if that lookup
        // gives no implementer is the parent fragment tried.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment ff = fragmentManager.findFragmentByTag("TARGET_ACTION_PICKER_DIALOG_FRAGMENT");
            if (ff instanceof ITargetActionPickerFragmentManager) {
                mManagerListener = (ITargetActionPickerFragmentManager) ff;
            }
        }
        if (mManagerListener == null) {

            Fragment fragment = getParentFragment();
            if (fragment instanceof ITargetActionPickerFragmentManager) {
                mManagerListener = (ITargetActionPickerFragmentManager) fragment;
            }
        }

        // The layout is inflated without attaching it to the container. ButterKnife.bind must
        // follow before any @BindView field is read.
        View view = inflater.inflate(R.layout.fragment_scenario_action_living, container, false);
        ButterKnife.bind(this, view);


        // Hint animation stays off until onDataUpdated has a living action to show. That method
        // turns it back on just before it writes the offset text.
        mTextInputLayoutOffsetLabel.setHintAnimationEnabled(false);
        mTextViewTargetLabelCaption.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO}", inflater.getContext()));
        mTextViewActionLabelCaption.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION}", inflater.getContext()));
        mTextInputLayoutOffsetLabel.setHint(LocaleManager.getLocalizedString("{CLSID-LBL-OFFSET}", inflater.getContext()));
        // Adds a drop-down arrow at the end of the offset field and makes the field clickable, so
        // it behaves like a selector instead of free text entry.
        mTextInputEditTextOffsetLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, VectorDrawableCompat.create(this.getResources(), R.drawable.ic_arrow_drop_down_white_24dp, null), null);
        mTextInputEditTextOffsetLabel.setClickable(true);
        // Opens a DurationPickerDialogFragment keyed by the scenario and the target. Its listener
        // stores the new offset and calls update with DATA_CHANGED. On the main thread that runs
        // loadData, which refreshes the label and pushes the offset to the manager through
        // onDataUpdated, but only once both lists are loaded.
        mTextInputEditTextOffsetLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DurationPickerDialogFragment ff = DurationPickerDialogFragment.newInstance(scenarioKey, targetKey);
                ff.setOnChangeListener(new DurationPickerDialogFragment.OnChangeListener() {
                    @Override
                    public void onOffsetChanged(int offsetInSeconds) {
                        TargetContentParamFragment.this.offsetInSeconds = offsetInSeconds;
                        update(null, ScenarioData.DATA_CHANGED);
                    }
                });
                // The dialog is shown with a null tag on this fragment's FragmentManager.
                ff.show(getFragmentManager(), null);
            }
        });


        // The adapter starts with no action and a count of 0. Rows appear once onDataUpdated calls
        // setAction.
        mAdapterParams = new MyListAdapter(inflater.getContext());
        mListViewParams.setAdapter(mAdapterParams);

        // This registration is paired with deleteObserver in onDestroyView. The loadData that
        // follows either starts the next loading stage or fills the screen at once.
        ScenarioData.getInstance().addObserver(this);
        loadData();
        return view;
    }

    /**
     * Unregisters before the view is torn down, so the shared ScenarioData stops calling update on
     * a fragment whose bound views are being destroyed.
     */
    @Override
    public void onDestroyView() {
        ScenarioData.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    /**
     * Reacts only to the DATA_CHANGED token; any other notification is ignored, and so is any call
     * made after the fragment has left its activity. Because loadData touches views, a call from a
     * background thread is posted to the fragment's view, and that post is skipped when the view
     * is already gone.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null) {
            return;
        }
        if (data != null && data.equals(ScenarioData.DATA_CHANGED)) {
            // Compares the main looper's thread with the current thread to decide between running
            // loadData directly and posting it.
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

    /**
     * Fills the screen from ScenarioDataLoader in two stages. The scenario label and picture need
     * only the scenario list. The action label, the offset, the manager data and the parameter
     * rows also need the living actions list for scenarioKey. When the scenario or the living
     * action is missing, the related views keep whatever they showed before.
     */
    private void onDataUpdated() {
        if (ScenarioDataLoader.getInstance().isScenarioListLoaded()) {

            ScenarioDescriptor escenario = ScenarioDataLoader.getInstance().getScenario(scenarioKey);
            if (escenario != null) {
                mTextViewTargetLabel.setText(LocaleManager.getLocalizedString(escenario.getLabel(), mTargetThumbView.getContext()));
                PictureHelper.loadPictureFromServerByKey(mTargetThumbView.getContext(), mTargetThumbView, escenario.getPicture_key(),
                        "BASE",
                        R.drawable.ic_ld_scenario_32dp, null, false,
                        new GlideCircleTransform(getActivity()));
            }


            if (ScenarioDataLoader.getInstance().isAvailableLivingActionsListLoaded(scenarioKey)) {

                // Finds the living action for targetKey among the scenario's actions. A null
                // result leaves the action section untouched.
                LivingActionDescriptor livingActionDescriptor = ScenarioDataLoader.getInstance().getLivingScenario(scenarioKey, targetKey);
                if (livingActionDescriptor != null) {
                    mTextViewActionLabel.setText(LocaleManager.getLocalizedString(livingActionDescriptor.getLabel(), mTextViewActionLabel.getContext()));
                    mTextInputLayoutOffsetLabel.setHintAnimationEnabled(true);
                    // Shows the offset through getOffsetLabel; for example 90 seconds is shown as
                    // "1m30s".
                    mTextInputEditTextOffsetLabel.setText(getOffsetLabel());

                    // The manager gets the current offset and the action's generated data on every
                    // refresh, before any parameter is edited, so it holds the action's data even
                    // if the user changes nothing.
                    if (mManagerListener != null) {
                        mManagerListener.setOffset(offsetInSeconds);
                        mManagerListener.setData(livingActionDescriptor.generateData_cdata());
                    }


                    // setAction replaces the rows and notifies the list. The view types read in
                    // the loop below therefore already reflect the new parameters.
                    mAdapterParams.setAction(livingActionDescriptor);
                    // The list's height is the sum of fixed dp amounts per row type, converted to
                    // pixels. For example, one TYPE_TEXT row (90) and one TYPE_ENUM row (220) give
                    // 310 dp. The switch covers every type that MyListAdapter returns; a new type
                    // needs its own case here, or its rows add no height.
                    int height = 0;
                    for (int i = 0; i < mAdapterParams.getCount(); i++) {
                        System.out.println("TATA position=" + i + ", type=" + mAdapterParams.getItemViewType(i));
                        switch (mAdapterParams.getItemViewType(i)) {
                            case MyListAdapter.TYPE_TEXT:
                                height += 90;
                                break;
                            case MyListAdapter.TYPE_SEEKBAR:
                                height += 120;
                                break;
                            case MyListAdapter.TYPE_BOOLEAN:
                                height += 80;
                                break;
                            case MyListAdapter.TYPE_COLOR:
                                height += 220;
                                break;
                            case MyListAdapter.TYPE_DATETIME:
                                height += 250;
                                break;
                            case MyListAdapter.TYPE_DATE:
                                height += 250;
                                break;
                            case MyListAdapter.TYPE_TIME:
                                height += 250;
                                break;
                            case MyListAdapter.TYPE_ENUM:
                                height += 220;
                                break;
                            case MyListAdapter.TYPE_LIST:
                                height += 290;
                                break;
                        }
                    }
                    // With no parameters the sum is 0, and the list keeps its current layout
                    // parameters instead of collapsing to zero height.
                    if (height > 0) {
                        mListViewParams.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionHelper.convertOneDpToPixel(height, getContext())));
                    }
                }
            }
        }
    }

    /**
     * Advances the load by one stage per call. Without the scenario list it requests that list.
     * With the scenario list but without this scenario's living actions, it requests those. Only
     * when both are present does it fill the screen. It does not wait for a request to finish:
     * onDataUpdated runs only on a later call, which comes from update on DATA_CHANGED or from the
     * offset dialog.
     */
    private void loadData() {
        if (!(ScenarioDataLoader.getInstance().isScenarioListLoaded() && ScenarioDataLoader.getInstance().isAvailableLivingActionsListLoaded(scenarioKey))) {
            if (ScenarioDataLoader.getInstance().isScenarioListLoaded()) {
                ScenarioDataLoader.getInstance().loadAvailableLivingActionsList(scenarioKey);
            } else {
                ScenarioDataLoader.getInstance().loadScenarioList();
            }
        } else {
            onDataUpdated();
        }
    }


    /**
     * Send a Snackbar in the fragment
     *
     * @param message  Message to show
     * @param Duration Snackbar.Duration
     */
    public void sendSnackbarMessage(@NonNull CharSequence message, int Duration) {
        Snackbar.make(mCoordinatorLayout, message, Duration).show();
    }

    /**
     * Formats offsetInSeconds as seconds only, as minutes and seconds, or as hours, minutes and
     * seconds, padding every field after the first to two digits. For 3725 s: hours 1, remaining
     * 125, minutes 2, seconds 5, giving "1h02m05s". 125 s gives "2m05s" and 45 s gives "45s". The
     * int divisions already truncate, so Math.floor changes nothing for non-negative offsets.
     */
    public String getOffsetLabel() {
        int hours = (int) Math.floor(offsetInSeconds / 3600);
        int remaining = offsetInSeconds - hours * 3600;
        int minutes = (int) Math.floor(remaining / 60);
        int seconds = remaining - minutes * 60;
        // With no hours and no minutes only the seconds are shown, unpadded, so 0 gives "0s".
        if (hours == 0 && minutes == 0) {
            return String.format("%d%s", seconds, "s");
        }
        // Under an hour, the minutes stay unpadded and the seconds get a leading zero below 10, so
        // 61 s gives "1m01s".
        if (hours == 0) {
            return String.format("%sm%ss", Integer.toString(minutes),
                    seconds > 9 ? Integer.toString(seconds) : "0" + seconds);
        }
        return String.format("%sh%sm%ss", Integer.toString(hours),
                minutes > 9 ? Integer.toString(minutes) : "0" + minutes,
                seconds > 9 ? Integer.toString(seconds) : "0" + seconds);
    }

    /**
     * Single-selection adapter over a list of ItemDescriptor. The row whose id equals selectedKey
     * shows a green check, and every other row keeps its check invisible. It keeps the caller's
     * list by reference, and a click is only forwarded: the listener must call setSelectedKey to
     * move the check.
     */
    public static class ListAdapter extends BaseAdapter {
        private final Context context;
        private final List<ItemDescriptor> items;
        private String selectedKey;
        /**
         * Optional click listener. While it is null, row taps do nothing.
         */
        private AdapterView.OnItemClickListener mOnItemClickListener;

        public ListAdapter(final Context context, final List<ItemDescriptor> items, String selectedKey) {

            this.context = context;
            this.items = items;
            this.selectedKey = selectedKey;
        }

        public AdapterView.OnItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        public String getSelectedKey() {
            return selectedKey;
        }

        public List<ItemDescriptor> getItems() {
            return items;
        }

        /**
         * Stores the key and redraws all rows so the check moves. A null key leaves every check
         * invisible.
         */
        public void setSelectedKey(String selectedKey) {
            this.selectedKey = selectedKey;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ItemDescriptor getItem(final int position) {
            return items.get(position);
        }

        /**
         * The id is the position, which matches the id that the row click passes to the listener.
         */
        @Override
        public long getItemId(final int position) {
            return position;
        }


        /**
         * Reuses the row and its ItemHolder through the view tag. Everything a previous item may
         * have changed is reset below before this item's values are applied.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemHolder itemHolder;

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.fragment_target_action_picker_list_item, null);
                itemHolder = new ItemHolder(convertView);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            // A recycled row may carry earlier state, so on every bind the thumbnail and
            // description are hidden and the check icon is made non-interactive. Taps then reach
            // mContainer instead of the icon.
            itemHolder.ivThumb.setVisibility(View.GONE);
            itemHolder.tvDescription.setVisibility(View.GONE);
            itemHolder.ivAction1.setEnabled(false);
            itemHolder.ivAction1.setFocusable(false);
            itemHolder.ivAction1.setClickable(false);

            ItemDescriptor itemDescriptor = getItem(position);
            itemHolder.tvItemLabel.setText(itemDescriptor.getLabel());

            // The green colour filter uses MULTIPLY with the white check drawable, which tints the
            // icon green.
            itemHolder.ivAction1.setImageResource(R.drawable.ic_check_white_24dp);
            itemHolder.ivAction1.setColorFilter(ContextCompat.getColor(itemHolder.ivAction1.getContext(),
                    R.color.dd_2017_theme_green), PorterDuff.Mode.MULTIPLY);
            // The selected row's check is VISIBLE and the others are INVISIBLE rather than GONE,
            // so the icon's space stays reserved and the label does not shift when the selection
            // moves.
            if (selectedKey != null && selectedKey.equals(getItem(position).getId())) {
                itemHolder.ivAction1.setVisibility(View.VISIBLE);
            } else {
                itemHolder.ivAction1.setVisibility(View.INVISIBLE);
            }

            // The listener is created again on every bind so that it captures this row's position.
            // It calls onItemClick with a null AdapterView and the position as both position and
            // id.
            itemHolder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(null, v, position, position);
                    }
                }
            });

            return convertView;
        }


        /**
         * Holds the views of one list row, bound once per inflated view. ivThumb and tvDescription
         * are hidden on each bind, and ivAction1 carries the check mark.
         */
        public class ItemHolder {
            @BindView(R.id.fl_container)
            FrameLayout mContainer;
            @BindView(R.id.iv_thumb)
            ImageView ivThumb;
            @BindView(R.id.v_main_view)
            View vMainView;
            @BindView(R.id.tv_item_label)
            TextView tvItemLabel;
            @BindView(R.id.tv_flag)
            TextView tvDescription;
            @BindView(R.id.iv_action_1)
            ImageView ivAction1;
            @BindView(R.id.iv_action_2)
            ImageView ivAction2;


            /**
             * ViewHolder constructor that binds butterknife annotations
             *
             * @param view The current View
             */
            private ItemHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }


    /**
     * Inner, non-static adapter that turns the parameters of one LivingActionDescriptor into rows.
     * Because it is an inner class, getView hands the fragment's current mManagerListener to each
     * holder at bind time. ListView recycles a row only into another row of the same view type, so
     * each TYPE_ constant must keep its own layout and holder class.
     */
    private class MyListAdapter extends BaseAdapter {
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_SEEKBAR = 1;
        public static final int TYPE_BOOLEAN = 2;
        public static final int TYPE_COLOR = 3;
        public static final int TYPE_DATETIME = 4;
        public static final int TYPE_DATE = 5;
        public static final int TYPE_TIME = 6;
        public static final int TYPE_ENUM = 7;
        public static final int TYPE_LIST = 8;
        /**
         * Must stay one more than the largest TYPE_ value, since ListView requires view types in
         * the range 0 to count-1.
         */
        private static final int TYPE_COUNT = 9;

        private final LayoutInflater inflater;
        /**
         * Null until setAction is called. Until then getCount returns 0 and getItem returns null.
         */
        private LivingActionDescriptor action;


        public MyListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setAction(LivingActionDescriptor action) {
            this.action = action;
            notifyDataSetChanged();
        }

        /**
         * Picks the row kind from the parameter's GetterTypeEnum type and its component string. A
         * missing descriptor, for example past the end of the list, falls back to TYPE_TEXT.
         */
        @Override
        public int getItemViewType(int position) {
            ActionParameterDescriptor descriptor = getItem(position);
            if (descriptor == null) {
                return TYPE_TEXT;
            }

            GetterTypeEnum type = descriptor.type;
            String component = descriptor.component;

            switch (type) {
                case INTEGER:
                    // PERCENTAGE always gets the seek bar, even without min and max; the holder
                    // then uses the range 0 to 100.
                    if (component != null && component.equals("PERCENTAGE")) {
                        return TYPE_SEEKBAR;
                    }
                    // Other integers get the seek bar only when both bounds are set (NaN marks an
                    // unset bound) and the span is at most 255. Example: min 5 and max 30 span 25
                    // and get a seek bar; min 0 and max 1000 span 1000 and get a text field.
                    if (!Float.isNaN(descriptor.max) && !Float.isNaN(descriptor.min) && descriptor.max - descriptor.min <= 255) {
                        return TYPE_SEEKBAR;
                    }

                    return TYPE_TEXT;

                case BOOLEAN:
                    return TYPE_BOOLEAN;

                case STRING:
                    // String parameters become a colour row for component LED, a list row for
                    // component LIST, and a text field for any other component.
                    if (component != null && component.equals("LED")) {
                        return TYPE_COLOR;
                    }
                    if (component != null && component.equals("LIST")) {
                        return TYPE_LIST;
                    }

                    return TYPE_TEXT;

                case ZONED_DATE:
                    return TYPE_DATETIME;

                case DATE:
                    return TYPE_DATE;

                case TIME:
                    return TYPE_TIME;

                // All of these enum-like types share the NumberPicker row. Each one needs matching
                // cases in both switches of MyItemHolderEnum; otherwise the picker's range and
                // labels are never set for it.
                case DAY_OF_WEEK:
                case DAY_OF_MONTH:
                case POSITION_STATE:
                case FORCE_STATE:
                case FORCING_STATE:
                case THERM_MODE:
                case VENTILO_CONVECTOR_MODE:
                case VENTILO_CONVECTOR_TYPE:
                case HEAT_TYPE:
                case HEAT_MODE:
                case CUMULUS_STATE:
                case ENERGIE_MODE:
                case REGULATION_STATE:
                case DEROGATION:
                case FREQUENCY_TYPE:
                case CELLULE_TYPE:
                case THERM_FUNCTION:
                case THERM_OFFSET:
                case CENTRAL_STATUS:
                    return TYPE_ENUM;

                // DOUBLE and any type not listed above are edited as text.
                case DOUBLE:
                default:
                    return TYPE_TEXT;
            }
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getCount() {
            // Zero rows when there is no action or the action has no parameter list.
            return (action == null || action.getParameters() == null) ? 0 : action.getParameters().size();
        }

        @Override
        public ActionParameterDescriptor getItem(final int position) {
            // Returns null for a position past the end instead of throwing. getItemViewType maps
            // that null to TYPE_TEXT, and getView then skips the bind.
            return (action == null || action.getParameters() == null || position >= action.getParameters().size()) ? null : action.getParameters().get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Finds the ActionParameterData whose name equals the parameter's name, scanning the
         * action's data list on every call; the first match wins. It returns null when the action
         * has no data list, the parameter has no name, or no entry matches. A row with null data
         * still shows the descriptor's value or default, but its sendUpdate returns without
         * writing anything.
         */
        public ActionParameterData getItemData(final int position) {
            if (action == null || action.getData() == null) {
                return null;
            }
            String key = getItem(position).name;
            if (key == null) {
                return null;
            }
            for (ActionParameterData item : action.getData()) {
                if (key.equals(item.name)) {
                    return item;
                }
            }
            return null;
        }


        /**
         * Creates a row for its type only when ListView offers no view to reuse. Since ListView
         * offers only views of the same type, the cast of the tag yields the holder that was made
         * for this type.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MyItemHolder itemHolder;

            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case TYPE_TEXT:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_edittext, parent, false);
                        itemHolder = new MyItemHolderEditText(convertView);
                        break;
                    case TYPE_SEEKBAR:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_seekbar, parent, false);
                        itemHolder = new MyItemHolderSeekbar(convertView);
                        break;
                    case TYPE_BOOLEAN:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_boolean, parent, false);
                        itemHolder = new MyItemHolderBoolean(convertView);
                        break;
                    case TYPE_COLOR:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_color, parent, false);
                        itemHolder = new MyItemHolderColor(convertView);
                        break;
                    case TYPE_DATETIME:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_datetime, parent, false);
                        itemHolder = new MyItemHolderDateTime(convertView);
                        break;
                    case TYPE_DATE:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_date, parent, false);
                        itemHolder = new MyItemHolderDateTime(convertView);
                        break;
                    case TYPE_TIME:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_time, parent, false);
                        itemHolder = new MyItemHolderDateTime(convertView);
                        break;
                    case TYPE_ENUM:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_enum, parent, false);
                        itemHolder = new MyItemHolderEnum(convertView);
                        break;
                    case TYPE_LIST:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_list, parent, false);
                        itemHolder = new MyItemHolderList(convertView);
                        break;
                    default:
                        itemHolder = null;
                        break;
                }
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (MyItemHolder) convertView.getTag();
            }

            ActionParameterDescriptor itemDescriptor = getItem(position);
            ActionParameterData itemData = getItemData(position);

            // The bind is skipped when there is no descriptor; the row's widgets then keep
            // whatever content they had.
            if (itemHolder != null && itemDescriptor != null) {
                itemHolder.onBindViewHolder(inflater.getContext(), mManagerListener, action, itemDescriptor, itemData);
            }

            return convertView;
        }
    }

    /**
     * Base row holder. It binds the optional caption and owns the debounce timer. Subclasses
     * override sendUpdate to copy the widget state into the item data and push the generated data,
     * and override onSendUpdateLater and onSendUpdate to show that a write is pending and then
     * done.
     */
    static class MyItemHolder {
        /**
         * Nullable, so that layouts without tv_caption still bind; the caption text is then
         * skipped.
         */
        @Nullable
        @BindView(R.id.tv_caption)
        AppCompatTextView tvCaption;
        /**
         * At most one pending write per holder: every new schedule and every new bind cancels the
         * previous timer and task.
         */
        private Timer sendTimer;
        private TimerTask sendTimerTask;


        /**
         * ViewHolder constructor that binds butterknife annotations
         *
         * @param view The current View
         */
        private MyItemHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Cancels a write pending from the previous bind first. That write would read the widgets
         * after they show this item and store the result in the previous item's data.
         */
        public void onBindViewHolder(final Context context, final ITargetActionPickerFragmentManager manager,
                                     final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            stopSendTimer();
            if (tvCaption != null) {
                tvCaption.setText(LocaleManager.getLocalizedString(itemDescriptor.label, context));
            }
        }

        /**
         * Cancelling the Timer ends its background thread, and cancelling the task stops a run
         * that has not started. Both references are kept, and calling this again is harmless.
         */
        protected void stopSendTimer() {
            if (sendTimer != null) {
                sendTimer.cancel();
            }
            if (sendTimerTask != null) {
                sendTimerTask.cancel();
            }
        }

        /**
         * onSendUpdateLater runs at once on the calling thread. After the delay, sendUpdate runs
         * on the Timer's own thread, and onSendUpdate is then posted to the main looper. Example:
         * taps at 0, 200 and 400 ms cancel the first two timers, so one write happens at about 900
         * ms.
         */
        protected void sendUpdateLater(final Context context, final ITargetActionPickerFragmentManager manager,
                                       final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            // delay of 500 ms; another update within that delay resets the timer.
            stopSendTimer();
            // Gives immediate visual feedback, such as dimmed text, before the delayed write.
            onSendUpdateLater(context, manager, action, itemDescriptor, itemData);
            // Each call creates a new Timer, and so a new thread; the previous one was cancelled
            // by stopSendTimer just above.
            sendTimer = new Timer();
            sendTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread rather than the main thread. The subclass reads its
                    // widgets here and writes the value into itemData.
                    sendUpdate(context, manager, action, itemDescriptor, itemData);
                    // The completion hook is posted to the main looper so that it may change view
                    // colours.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onSendUpdate(context, manager, action, itemDescriptor, itemData);
                        }
                    });
                }
            };
            sendTimer.schedule(sendTimerTask, 500);
        }

        /**
         * Does nothing in the base class. Each subclass overrides it to store its widget's value
         * and call setData on the manager.
         */
        protected void sendUpdate(final Context context, final ITargetActionPickerFragmentManager manager,
                                  final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
        }

        /**
         * No-op hook called before the delay starts. MyItemHolderColor does not override it or
         * onSendUpdate, so the colour row shows no pending state.
         */
        protected void onSendUpdateLater(final Context context, final ITargetActionPickerFragmentManager manager,
                                         final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {

        }

        protected void onSendUpdate(final Context context, final ITargetActionPickerFragmentManager manager,
                                    final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
        }
    }

    /**
     * Text field row used for free strings and for numbers that do not get a seek bar. Every text
     * change schedules a debounced write of the whole text.
     */
    static class MyItemHolderEditText extends MyItemHolder {
        @BindView(R.id.tiet_value)
        TextInputEditText mTextInputEditTextValue;
        @BindView(R.id.til_value)
        TextInputLayout mTextInputLayoutValue;
        /**
         * Kept so the next bind can remove it before loading new text.
         */
        private TextWatcher mTextWatcher;


        /**
         * ViewHolder constructor that binds butterknife annotations
         *
         * @param view The current View
         */
        private MyItemHolderEditText(View view) {
            super(view);
        }

        @Override
        public void onBindViewHolder(final Context context, final ITargetActionPickerFragmentManager manager,
                                     final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, manager, action, itemDescriptor, itemData);

            // The shown value is the data value if present, else the descriptor's value, else its
            // default, else null, which leaves the field empty.
            String value = (itemData != null && itemData.value != null) ? itemData.value : (itemDescriptor.value != null) ? itemDescriptor.value : (itemDescriptor.default_ != null) ? itemDescriptor.default_ : null;

            // Component PASSWORD selects the password variation, TEXT selects plain text, and any
            // other component selects the person-name variation of text input.
            boolean textOnly = (itemDescriptor.component != null && itemDescriptor.component.equals("TEXT")) ? true : false;
            boolean passwordMode = (itemDescriptor.component != null && itemDescriptor.component.equals("PASSWORD")) ? true : false;

            if (passwordMode) {
                mTextInputEditTextValue.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else if (!textOnly) {
                mTextInputEditTextValue.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT);
            } else {
                mTextInputEditTextValue.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // The hint is set with animation off and the animation is turned on only after
            // setText, so loading a value does not animate the hint.
            mTextInputLayoutValue.setHintAnimationEnabled(false);
            mTextInputLayoutValue.setHint(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION}", context));
            // The old watcher is removed before setText. Otherwise the programmatic setText would
            // fire afterTextChanged and schedule a write of the loaded text into the previous
            // item's data.
            if (mTextWatcher != null) {
                mTextInputEditTextValue.removeTextChangedListener(mTextWatcher);
            }
            mTextInputEditTextValue.setText(value);
            mTextInputLayoutValue.setHintAnimationEnabled(true);

            // The new watcher captures this bind's parameters. Each change restarts the 500 ms
            // delay, so typing a word produces a single write.
            mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    sendUpdateLater(context, manager, action, itemDescriptor, itemData);
                }
            };
            mTextInputEditTextValue.addTextChangedListener(mTextWatcher);
        }

        /**
         * Copies the full current text, including an empty string, into itemData.value, then gives
         * the manager the action's regenerated data.
         */
        @Override
        protected void sendUpdate(final Context context, final ITargetActionPickerFragmentManager manager,
                                  final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            if (action == null || itemData == null) {
                return;
            }
            itemData.value = mTextInputEditTextValue.getText().toString();
            if (manager != null) {
                manager.setData(action.generateData_cdata());
            }
        }

        /**
         * Dims the text while a write is pending; onSendUpdate sets it back to white once the
         * write is done.
         */
        @Override
        protected void onSendUpdateLater(final Context context, final ITargetActionPickerFragmentManager manager,
                                         final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            mTextInputEditTextValue.setTextColor(ContextCompat.getColor(context, R.color.belritix_white_54));
        }

        @Override
        protected void onSendUpdate(final Context context, final ITargetActionPickerFragmentManager manager,
                                    final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            mTextInputEditTextValue.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * Seek bar row for bounded integers, with minus and plus buttons and a label showing the
     * current value. Progress is stored relative to min, so the seek bar always starts at 0.
     */
    static class MyItemHolderSeekbar extends MyItemHolder {
        @BindView(R.id.ll_container_consigne)
        View llContainerConsigne;
        @BindView(R.id.ib_minus)
        AppCompatImageButton mButtonMinus;
        @BindView(R.id.sb_value)
        AppCompatSeekBar mSeekBar;
        @BindView(R.id.ib_plus)
        AppCompatImageButton mButtonPlus;
        @BindView(R.id.v_seekbar_container)
        View mSeekBarContainer;
        @BindView(R.id.tv_value)
        AppCompatTextView mTextViewValue;


        /**
         * ViewHolder constructor that binds butterknife annotations
         *
         * @param view The current View
         */
        private MyItemHolderSeekbar(View view) {
            super(view);
        }

        @Override
        public void onBindViewHolder(final Context context, final ITargetActionPickerFragmentManager manager,
                                     final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, manager, action, itemDescriptor, itemData);

            // An unset (NaN) bound becomes 0 for min and 100 for max; a set bound is truncated to
            // an int.
            int min = Float.isNaN(itemDescriptor.min) ? 0 : (int) itemDescriptor.min;
            int max = Float.isNaN(itemDescriptor.max) ? 100 : (int) itemDescriptor.max;

            // The value is parsed from the first non-null of data value, descriptor value and
            // default. An unparsable string gives 0 and the later sources are not tried, so a data
            // value "abc" gives 0 even when the default is "50".
            int value = 0;
            if (itemData != null && itemData.value != null) {
                try {
                    value = Integer.parseInt(itemData.value);
                } catch (NumberFormatException e) {
                    value = 0;
                }
            } else if (itemDescriptor.value != null) {
                try {
                    value = Integer.parseInt(itemDescriptor.value);
                } catch (NumberFormatException e) {
                    value = 0;
                }
            } else if (itemDescriptor.default_ != null) {
                try {
                    value = Integer.parseInt(itemDescriptor.default_);
                } catch (NumberFormatException e) {
                    value = 0;
                }
            }
            // An empty or reversed range falls back to 0 to 100. sendUpdate repeats the same
            // fallback for min.
            if (max <= min) {
                max = 100;
                min = 0;
            }
            // Progress counts from min: min 5 and max 30 give setMax(25), and a value of 12 is
            // shown as progress 7.
            mSeekBar.setMax(max - min);
            final int fMin = min;
            // Each button moves the progress by one step. incrementProgressBy fires
            // onProgressChanged, which updates the label, and the write is then scheduled.
            mButtonMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSeekBar.incrementProgressBy(-1);
                    sendUpdateLater(context, manager, action, itemDescriptor, itemData);
                }
            });
            mButtonPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSeekBar.incrementProgressBy(1);
                    sendUpdateLater(context, manager, action, itemDescriptor, itemData);
                }
            });
            // The label follows every change, but a write is scheduled only when a drag ends, so
            // one gesture produces one write and programmatic changes produce none.
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mTextViewValue.setText(String.format(Locale.FRANCE, "%d", progress + fMin));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    sendUpdateLater(context, manager, action, itemDescriptor, itemData);
                }
            });

            // The listener is attached before setProgress so the label follows. The label is then
            // set directly so that it shows the value even when setProgress leaves the progress
            // unchanged and reports nothing.
            mSeekBar.setProgress(value - min);
            mTextViewValue.setText(String.format(Locale.FRANCE, "%d", value));
        }

        /**
         * Rebuilds the value as progress plus min, using the same bounds as the bind. For example,
         * progress 7 with min 5 stores "12". A fixed locale makes the digits independent of the
         * device locale.
         */
        @Override
        protected void sendUpdate(final Context context, final ITargetActionPickerFragmentManager manager,
                                  final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            if (action == null || itemData == null) {
                return;
            }
            int min = Float.isNaN(itemDescriptor.min) ? 0 : (int) itemDescriptor.min;
            int max = Float.isNaN(itemDescriptor.max) ? 100 : (int) itemDescriptor.max;
            // Matches the bind's fallback for a range where max is not above min, where progress
            // counts from 0.
            if (max <= min) {
                min = 0;
            }
            itemData.value = String.format(Locale.FRANCE, "%d", mSeekBar.getProgress() + min);
            if (manager != null) {
                manager.setData(action.generateData_cdata());
            }
        }

        @Override
        protected void onSendUpdateLater(final Context context, final ITargetActionPickerFragmentManager manager,
                                         final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            mTextViewValue.setTextColor(ContextCompat.getColor(context, R.color.belritix_white_54));
        }

        @Override
        protected void onSendUpdate(final Context context, final ITargetActionPickerFragmentManager manager,
                                    final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            mTextViewValue.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * On/off row made of two buttons whose selected state holds the value. Exactly one of the two
     * is selected after every bind or click.
     */
    static class MyItemHolderBoolean extends MyItemHolder {
        @BindView(R.id.btn_off)
        AppCompatButton mButtonOff;
        @BindView(R.id.btn_on)
        AppCompatButton mButtonOn;


        /**
         * ViewHolder constructor that binds butterknife annotations
         *
         * @param view The current View
         */
        private MyItemHolderBoolean(View view) {
            super(view);
        }

        @Override
        public void onBindViewHolder(final Context context, final ITargetActionPickerFragmentManager manager,
                                     final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, manager, action, itemDescriptor, itemData);


            // Boolean.parseBoolean is true only for "true", ignoring case. Null or any other
            // string selects Off.
            String valStr = (itemData != null && itemData.value != null) ? itemData.value : (itemDescriptor.value != null) ? itemDescriptor.value : (itemDescriptor.default_ != null) ? itemDescriptor.default_ : null;
            boolean value = Boolean.parseBoolean(valStr);

            mButtonOn.setSelected(value);
            mButtonOff.setSelected(!value);

            // A click changes the selection at once; the write of the new state is debounced.
            mButtonOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mButtonOn.setSelected(true);
                    mButtonOff.setSelected(false);
                    sendUpdateLater(context, manager, action, itemDescriptor, itemData);
                }
            });
            mButtonOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mButtonOn.setSelected(false);
                    mButtonOff.setSelected(true);
                    sendUpdateLater(context, manager, action, itemDescriptor, itemData);
                }
            });

        }

        /**
         * Stores "true" or "false" according to the On button's selection and pushes the
         * regenerated data.
         */
        @Override
        protected void sendUpdate(final Context context, final ITargetActionPickerFragmentManager manager,
                                  final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            if (action == null || itemData == null) {
                return;
            }
            itemData.value = mButtonOn.isSelected() ? "true" : "false";
            if (manager != null) {
                manager.setData(action.generateData_cdata());
            }
        }

        /**
         * Dims both buttons while the write is pending; onSendUpdate sets both back to white.
         */
        @Override
        protected void onSendUpdateLater(final Context context, final ITargetActionPickerFragmentManager manager,
                                         final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            mButtonOn.setTextColor(ContextCompat.getColor(context, R.color.belritix_white_54));
            mButtonOff.setTextColor(ContextCompat.getColor(context, R.color.belritix_white_54));
        }

        @Override
        protected void onSendUpdate(final Context context, final ITargetActionPickerFragmentManager manager,
                                    final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            mButtonOn.setTextColor(ContextCompat.getColor(context, R.color.white));
            mButtonOff.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * Colour row with a generated colour bar and a swatch showing the current colour. The stored
     * value is six hex digits for red, green and blue, with no alpha.
     */
    static class MyItemHolderColor extends MyItemHolder {
        @BindView(R.id.rl_colorpicker)
        ViewGroup rlColorPicker;
        @BindView(R.id.v_current_color)
        View vCurrentColor;


        /**
         * ViewHolder constructor that binds butterknife annotations
         *
         * @param view The current View
         */
        private MyItemHolderColor(View view) {
            super(view);
        }

        @Override
        public void onBindViewHolder(final Context context, final ITargetActionPickerFragmentManager manager,
                                     final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, manager, action, itemDescriptor, itemData);

            // data
            String valStr = (itemData != null && itemData.value != null) ? itemData.value : (itemDescriptor.value != null) ? itemDescriptor.value : (itemDescriptor.default_ != null) ? itemDescriptor.default_ : null;
            // Only a value of exactly six characters is parsed; any other value leaves the swatch
            // as it is.
            if (valStr != null && valStr.length() == 6) {
                byte[] value = StringHelper.hexStringToByteArray(valStr);
                // Masking with 0xFF turns each signed byte into a 0 to 255 channel, so a byte of
                // -128 becomes 128.
                red = value[0] & 0xFF;
                green = value[1] & 0xFF;
                blue = value[2] & 0xFF;
                generateLEDColor();
                vCurrentColor.setBackgroundColor(colorRGB);
            }

            // interaction
            // need to wait for the parent to be sized to generate the picker image
            if (rlColorPicker.getWidth() > 0) {
                // A row that is already laid out, for example a recycled one, reports its size
                // now, so the call at the end of this method can build the bar without waiting for
                // a layout pass.
                colorPickerBarWidthRequested = rlColorPicker.getWidth();
                colorPickerBarHeightRequested = rlColorPicker.getHeight();
            }

            // The layout listener rebuilds the bar whenever the container gets a new size. It
            // ignores passes where the height is still 0, and generateColorPickerView returns
            // early when the size is unchanged.
            ViewTreeObserver vto = rlColorPicker.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (rlColorPicker.getHeight() == 0) {
                            return;
                        }

                        if (rlColorPicker.getViewTreeObserver().isAlive()) {
                            colorPickerBarWidthRequested = rlColorPicker.getWidth();
                            colorPickerBarHeightRequested = rlColorPicker.getHeight();
                            generateColorPickerView(context, manager, colorPickerBarWidthRequested, colorPickerBarHeightRequested, action, itemDescriptor, itemData);
                        }
                    }
                });
            }

            // On a first bind the requested size is still 0 and this call returns at once. The
            // layout listener builds the bar later.
            // The built size is cleared so that a recycled row rebuilds its bar for this item.
            this.colorPickerBarWidth = 0;
            this.colorPickerBarHeight = 0;
            generateColorPickerView(context, manager, colorPickerBarWidthRequested, colorPickerBarHeightRequested, action, itemDescriptor, itemData);
        }

        /**
         * Size of the bar that is currently built. It is compared with each new request so that
         * repeated layout passes do not rebuild the bar.
         */
        private int colorPickerBarWidth;
        private int colorPickerBarHeight;
        /**
         * Last measured size of the container, taken either in the bind or in the layout listener.
         */
        protected int colorPickerBarWidthRequested;
        protected int colorPickerBarHeightRequested;

        /**
         * Builds a new ColorPickerBarView sized to the container and replaces any earlier bar. It
         * returns early when both dimensions are non-positive or when the size equals the last one
         * built. synchronized makes calls on the same holder run one at a time.
         */
        protected synchronized void generateColorPickerView(final Context context, final ITargetActionPickerFragmentManager manager,
                                                            int colorPickerBarWidth, int colorPickerBarHeight,
                                                            final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            if (colorPickerBarWidth <= 0 && colorPickerBarHeight <= 0) {
                return;
            }
            if (this.colorPickerBarWidth == colorPickerBarWidth && this.colorPickerBarHeight == colorPickerBarHeight) {
                return;
            }
            this.colorPickerBarWidth = colorPickerBarWidth;
            this.colorPickerBarHeight = colorPickerBarHeight;

            // remove all views
            if (rlColorPicker.getChildCount() >= 0) {
                // Clears the container so that only the newly built bar remains inside it.
                rlColorPicker.removeAllViews();
            }

            // colorChanged only updates the channels and the swatch; a write is scheduled only
            // from colorPicked. The swatch update is posted to the main looper, so it works
            // whatever thread the bar calls from.
            ColorPickerBarView.OnColorChangedListener colorChangedListener = new ColorPickerBarView.OnColorChangedListener() {

                @Override
                public void colorChanged(int colors) {

                    red = Color.red(colors);
                    green = Color.green(colors);
                    blue = Color.blue(colors);
                    generateLEDColor();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (colorRGB != null) {
                                vCurrentColor.setBackgroundColor(colorRGB);
                            }
                        }
                    });
                }
            };
            // Schedules the debounced write. sendUpdate then reads colorRGB, which colorChanged
            // has already set.
            OnPickingColorListener pickingColorListener = new OnPickingColorListener() {

                @Override
                public void colorPicked(int color) {
                    sendUpdateLater(context, manager, action, itemDescriptor, itemData);
                }
            };

            int width = colorPickerBarWidth;
            int height = colorPickerBarHeight;
            ColorPickerBarView colorPickerBarView = new ColorPickerBarView(context, colorChangedListener, pickingColorListener, 0, width, height);
            rlColorPicker.addView(colorPickerBarView);
        }


        /**
         * Channels and packed colour stay null until a valid stored value or a colour from the bar
         * sets them.
         */
        public Integer blue = null;
        public Integer red = null;
        public Integer green = null;
        public Integer colorRGB = null;


        /**
         * Packs the channels into an opaque ARGB int: red 255, green 128 and blue 0 give
         * 0xFFFF8000. It does nothing unless all three channels are set.
         */
        public void generateLEDColor() {
            if (red != null && green != null && blue != null) {
                colorRGB = (0xff << 24) | (red << 16) | (green << 8) | blue;
            }
        }

        /**
         * Writes the low six hex digits of colorRGB. For example, 0xFFFF8000 becomes "ffff8000"
         * and "ff8000" is kept. Integer.toHexString gives lower case, and the 0xff alpha always
         * makes eight digits. Nothing is written while colorRGB is null.
         */
        @Override
        protected void sendUpdate(final Context context, final ITargetActionPickerFragmentManager manager,
                                  final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            if (action == null || itemData == null) {
                return;
            }
            int inputColor = colorRGB != null ? colorRGB : 0;
            String valueColor = Integer.toHexString(inputColor);
            if (valueColor != null && valueColor.length() > 5) {
                valueColor = valueColor.substring(valueColor.length() - 6, valueColor.length());
            }
            if (colorRGB != null && valueColor != null) {
                itemData.value = valueColor;
                if (manager != null) {
                    manager.setData(action.generateData_cdata());
                }
            }
        }
    }

    /**
     * Row for TYPE_DATETIME, TYPE_DATE and TYPE_TIME, each inflated from its own layout. Either
     * picker may be absent from the inflated layout, so each use checks for null and the written
     * format depends on which pickers exist.
     */
    static class MyItemHolderDateTime extends MyItemHolder {
        @Nullable
        @BindView(R.id.dp_value)
        DatePicker mDatePicker;
        @Nullable
        @BindView(R.id.tp_value)
        TimePicker mTimePicker;


        /**
         * ViewHolder constructor that binds butterknife annotations
         *
         * @param view The current View
         */
        private MyItemHolderDateTime(View view) {
            super(view);
        }

        @Override
        public void onBindViewHolder(final Context context, final ITargetActionPickerFragmentManager manager,
                                     final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, manager, action, itemDescriptor, itemData);


            // The first non-null of data value, descriptor value and default is parsed according
            // to the parameter's type.
            final String value = (itemData != null && itemData.value != null) ? itemData.value : (itemDescriptor.value != null) ? itemDescriptor.value : (itemDescriptor.default_ != null) ? itemDescriptor.default_ : null;
            GregorianCalendar calendar = null;
            if (mTimePicker != null) {
                // Forces the 24-hour view, matching the hour field read back in sendUpdate.
                mTimePicker.setIs24HourView(true);
            }
            if (value != null && itemDescriptor.type != null) {
                // TIME is parsed as "HH:mm:ss" and DATE as "yyyy/M/d", both with Locale.US, while
                // ZONED_DATE is parsed by ZonedDateDescriptor. A parse error prints a stack trace
                // and leaves the calendar null.
                if (itemDescriptor.type == GetterTypeEnum.TIME) {
                    try {
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
                        Date date = df.parse(value);
                        calendar = new GregorianCalendar();
                        calendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (itemDescriptor.type == GetterTypeEnum.DATE) {
                    try {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy/M/d", Locale.US);
                        Date date = df.parse(value);
                        calendar = new GregorianCalendar();
                        calendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (itemDescriptor.type == GetterTypeEnum.ZONED_DATE) {
                    ZonedDateDescriptor descriptor = new ZonedDateDescriptor(value);
                    // Requires getCalendar to return a GregorianCalendar, because of the cast.
                    calendar = (GregorianCalendar) descriptor.getCalendar();
                }
            }

            // Without a parsed calendar the pickers keep their current state and get no new
            // listener from this bind.
            if (calendar != null) {
                try {
                    if (mDatePicker != null) {
                        // init sets the date and the change listener in one call. Calendar's
                        // 0-based month matches DatePicker's month argument.
                        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                                new DatePicker.OnDateChangedListener() {
                                    @Override
                                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        sendUpdateLater(context, manager, action, itemDescriptor, itemData);
                                    }
                                });
                    }

                    if (mTimePicker != null) {
                        // The listener is cleared before hour and minute are set, so the
                        // programmatic change does not schedule a write. It is attached again
                        // afterwards.
                        mTimePicker.setOnTimeChangedListener(null);
                        // API 23 and later use setHour and setMinute; older versions use
                        // setCurrentHour and setCurrentMinute.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mTimePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                            mTimePicker.setMinute(calendar.get(Calendar.MINUTE));
                        } else {
                            mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                            mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                        }

                        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                            @Override
                            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                                sendUpdateLater(context, manager, action, itemDescriptor, itemData);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds the value from whichever pickers exist, without padding any field and always with
         * ":00" seconds. For example, month index 2, day 9 and time 7:05 give "Y/3/9 7:5:00",
         * where Y is the picker's year.
         */
        @Override
        protected void sendUpdate(final Context context, final ITargetActionPickerFragmentManager manager,
                                  final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            if (action == null || itemData == null) {
                return;
            }
            String value = null;

            if (mDatePicker != null && mTimePicker != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    value = mDatePicker.getYear() + "/" + (mDatePicker.getMonth() + 1) + "/" + mDatePicker.getDayOfMonth()
                            + " " + mTimePicker.getHour() + ":" + mTimePicker.getMinute() + ":00";
                } else {
                    value = mDatePicker.getYear() + "/" + (mDatePicker.getMonth() + 1) + "/" + mDatePicker.getDayOfMonth()
                            + " " + mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute() + ":00";
                }
            } else if (mDatePicker != null) {
                // DatePicker months are 0-based, the "yyyy/M/d" format is 1-based
                value = mDatePicker.getYear() + "/" + (mDatePicker.getMonth() + 1) + "/" + mDatePicker.getDayOfMonth();
            } else if (mTimePicker != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    value = mTimePicker.getHour() + ":" + mTimePicker.getMinute() + ":00";
                } else {
                    value = mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute() + ":00";
                }
            }
            // The value is null only when neither picker exists, and nothing is written in that
            // case.
            if (value != null) {
                itemData.value = value;
                if (manager != null) {
                    manager.setData(action.generateData_cdata());
                }
            }
        }
    }

    /**
     * NumberPicker row for enum-like parameters. The bind maps the stored string to a picker
     * index, and sendUpdate maps the index back. For each type, the order of the labels array and
     * both index switches must agree, or the wrong constant gets stored.
     */
    static class MyItemHolderEnum extends MyItemHolder {
        @BindView(R.id.npb_control)
        NumberPicker npControl;


        /**
         * ViewHolder constructor that binds butterknife annotations
         *
         * @param view The current View
         */
        private MyItemHolderEnum(View view) {
            super(view);
        }

        @Override
        public void onBindViewHolder(final Context context, final ITargetActionPickerFragmentManager manager,
                                     final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, manager, action, itemDescriptor, itemData);


            String value = (itemData != null && itemData.value != null) ? itemData.value : (itemDescriptor.value != null) ? itemDescriptor.value : (itemDescriptor.default_ != null) ? itemDescriptor.default_ : null;
            // -1 means no stored value matched; the picker then keeps its current value.
            int valueInt = -1;

            // Blocks focus on the picker's inner text field, so the value can only change by
            // scrolling and no keyboard opens.
            npControl.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            switch (itemDescriptor.type) {
                // Day of week: indices 0 to 6 with Sunday first, while the stored value counts
                // from 1. So "1" becomes index 0 (Sunday) and "7" becomes index 6 (Saturday);
                // sendUpdate adds the 1 back.
                case DAY_OF_WEEK:

                    npControl.setMinValue(0);
                    npControl.setMaxValue(6);
                    String[] valuesDOW = new String[]{LocaleManager.getLocalizedString(DayEnum.SUNDAY.getLabelClsid()),
                            LocaleManager.getLocalizedString(DayEnum.MONDAY.getLabelClsid()),
                            LocaleManager.getLocalizedString(DayEnum.TUESDAY.getLabelClsid()),
                            LocaleManager.getLocalizedString(DayEnum.WEDNESDAY.getLabelClsid()),
                            LocaleManager.getLocalizedString(DayEnum.THURSDAY.getLabelClsid()),
                            LocaleManager.getLocalizedString(DayEnum.FRIDAY.getLabelClsid()),
                            LocaleManager.getLocalizedString(DayEnum.SATURDAY.getLabelClsid())};
                    npControl.setDisplayedValues(valuesDOW);
                    if (value != null) {
                        valueInt = Integer.parseInt(value) - 1;
                    }
                    break;

                // Day of month uses the picker's numbers 1 to 31 directly, with no labels, so the
                // stored number is the picker value.
                case DAY_OF_MONTH:
                    npControl.setMinValue(1);
                    npControl.setMaxValue(31);
                    if (value != null) {
                        valueInt = Integer.parseInt(value);
                    }
                    break;

                // Three positions at indices 0 to 2 in the order high, intermediate, low;
                // sendUpdate's POSITION_STATE case uses the same order.
                case POSITION_STATE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(2);
                    String[] valuesPS = new String[]{LocaleManager.getLocalizedString(PosStateEnum.POSSTATE_HIGH.getClsid_lbl()),
                            LocaleManager.getLocalizedString(PosStateEnum.POSSTATE_INTERMEDIATE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(PosStateEnum.POSSTATE_LOW.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesPS);
                    if (value != null) {
                        // A string that EnumHelper cannot map returns null here, which leaves
                        // valueInt at -1.
                        PosStateEnum item = EnumHelper.getEnumFromString(PosStateEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case POSSTATE_HIGH:
                                    valueInt = 0;
                                    break;
                                case POSSTATE_INTERMEDIATE:
                                    valueInt = 1;
                                    break;
                                case POSSTATE_LOW:
                                    valueInt = 2;
                                    break;
                            }
                        }
                    }
                    break;
                // Three force states at indices 0 to 2: end, beginning, comfort.
                case FORCE_STATE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(2);
                    String[] valuesFS = new String[]{LocaleManager.getLocalizedString(ForceStateEnum.FORCE_END.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ForceStateEnum.FORCE_BEGINNING.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ForceStateEnum.FORCE_CONFORT.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesFS);
                    if (value != null) {
                        ForceStateEnum item = EnumHelper.getEnumFromString(ForceStateEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case FORCE_END:
                                    valueInt = 0;
                                    break;
                                case FORCE_BEGINNING:
                                    valueInt = 1;
                                    break;
                                case FORCE_CONFORT:
                                    valueInt = 2;
                                    break;
                            }
                        }
                    }
                    break;

                // Three forcing states at indices 0 to 2: unforced, forced off, forced on.
                case FORCING_STATE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(2);
                    String[] valuesFS2 = new String[]{LocaleManager.getLocalizedString(ForcingStateEnum.UNFORCE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ForcingStateEnum.FORCING_OFF.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ForcingStateEnum.FORCING_ON.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesFS2);
                    if (value != null) {
                        ForcingStateEnum item = EnumHelper.getEnumFromString(ForcingStateEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case UNFORCE:
                                    valueInt = 0;
                                    break;
                                case FORCING_OFF:
                                    valueInt = 1;
                                    break;
                                case FORCING_ON:
                                    valueInt = 2;
                                    break;
                            }
                        }
                    }
                    break;

                // Two thermostat modes, warm at 0 and cool at 1.
                case THERM_MODE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(1);
                    String[] valuesTERMMODE = new String[]{LocaleManager.getLocalizedString(ThermModeEnum.TERMMODE_WARM.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermModeEnum.TERMMODE_COOL.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesTERMMODE);
                    if (value != null) {
                        ThermModeEnum item = EnumHelper.getEnumFromString(ThermModeEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case TERMMODE_WARM:
                                    valueInt = 0;
                                    break;
                                case TERMMODE_COOL:
                                    valueInt = 1;
                                    break;
                            }
                        }
                    }
                    break;

                // Four convector modes at indices 0 to 3, with cold protection last.
                case VENTILO_CONVECTOR_MODE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(3);
                    String[] valuesVCM = new String[]{LocaleManager.getLocalizedString(VentiloConvectorModeStateEnum.MODE_COMFORT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(VentiloConvectorModeStateEnum.MODE_WAIT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(VentiloConvectorModeStateEnum.MODE_NIGHT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(VentiloConvectorModeStateEnum.MODE_COLDPROTECTION.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesVCM);
                    if (value != null) {
                        VentiloConvectorModeStateEnum item = EnumHelper.getEnumFromString(VentiloConvectorModeStateEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case MODE_COMFORT:
                                    valueInt = 0;
                                    break;
                                case MODE_WAIT:
                                    valueInt = 1;
                                    break;
                                case MODE_NIGHT:
                                    valueInt = 2;
                                    break;
                                case MODE_COLDPROTECTION:
                                    valueInt = 3;
                                    break;
                            }
                        }
                    }
                    break;

                // Two convector types, heat at 0 and cooler at 1.
                case VENTILO_CONVECTOR_TYPE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(1);
                    String[] valuesVCT = new String[]{LocaleManager.getLocalizedString(VentiloConvectorTypeEnum.TYPE_HEAT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(VentiloConvectorTypeEnum.TYPE_COOLER.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesVCT);
                    if (value != null) {
                        VentiloConvectorTypeEnum item = EnumHelper.getEnumFromString(VentiloConvectorTypeEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case TYPE_HEAT:
                                    valueInt = 0;
                                    break;
                                case TYPE_COOLER:
                                    valueInt = 1;
                                    break;
                            }
                        }
                    }
                    break;

                // Two heat types, water at 0 and electric at 1.
                case HEAT_TYPE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(1);
                    String[] valuesHT = new String[]{LocaleManager.getLocalizedString(HeatTypeEnum.HEAT_WATER.getClsid_lbl()),
                            LocaleManager.getLocalizedString(HeatTypeEnum.HEAT_ELECTRIC.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesHT);
                    if (value != null) {
                        HeatTypeEnum item = EnumHelper.getEnumFromString(HeatTypeEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case HEAT_WATER:
                                    valueInt = 0;
                                    break;
                                case HEAT_ELECTRIC:
                                    valueInt = 1;
                                    break;
                            }
                        }
                    }
                    break;

                // Four heat modes at indices 0 to 3 in the order confort, eco, reduced, freezeout.
                case HEAT_MODE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(3);
                    String[] valuesHM = new String[]{LocaleManager.getLocalizedString(HeatModeEnum.CONFORT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(HeatModeEnum.ECO.getClsid_lbl()),
                            LocaleManager.getLocalizedString(HeatModeEnum.REDUCED.getClsid_lbl()),
                            LocaleManager.getLocalizedString(HeatModeEnum.FREEZEOUT.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesHM);
                    if (value != null) {
                        HeatModeEnum item = EnumHelper.getEnumFromString(HeatModeEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case CONFORT:
                                    valueInt = 0;
                                    break;
                                case ECO:
                                    valueInt = 1;
                                    break;
                                case REDUCED:
                                    valueInt = 2;
                                    break;
                                case FREEZEOUT:
                                    valueInt = 3;
                                    break;
                            }
                        }
                    }
                    break;

                // Four cumulus states at indices 0 to 3, in the same order as the CUMULUS_STATE
                // case of sendUpdate.
                case CUMULUS_STATE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(3);
                    String[] valuesCS = new String[]{LocaleManager.getLocalizedString(CumulusStateEnum.ARRETE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CumulusStateEnum.EN_MARCHE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CumulusStateEnum.DELESTE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CumulusStateEnum.DEROGE.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesCS);
                    if (value != null) {
                        CumulusStateEnum item = EnumHelper.getEnumFromString(CumulusStateEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case ARRETE:
                                    valueInt = 0;
                                    break;
                                case EN_MARCHE:
                                    valueInt = 1;
                                    break;
                                case DELESTE:
                                    valueInt = 2;
                                    break;
                                case DEROGE:
                                    valueInt = 3;
                                    break;
                            }
                        }
                    }
                    break;

                // Three energy modes at indices 0 to 2.
                case ENERGIE_MODE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(2);
                    String[] valuesEM = new String[]{LocaleManager.getLocalizedString(EnergieModeEnum.HIVER.getClsid_lbl()),
                            LocaleManager.getLocalizedString(EnergieModeEnum.ETE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(EnergieModeEnum.HORS_GEL.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesEM);
                    if (value != null) {
                        EnergieModeEnum item = EnumHelper.getEnumFromString(EnergieModeEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case HIVER:
                                    valueInt = 0;
                                    break;
                                case ETE:
                                    valueInt = 1;
                                    break;
                                case HORS_GEL:
                                    valueInt = 2;
                                    break;
                            }
                        }
                    }
                    break;

                // Three regulation states at indices 0 to 2: absence, presence, confort.
                case REGULATION_STATE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(2);
                    String[] valuesRS = new String[]{LocaleManager.getLocalizedString(RegulationStateEnum.ABSENCE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(RegulationStateEnum.PRESENCE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(RegulationStateEnum.CONFORT.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesRS);
                    if (value != null) {
                        RegulationStateEnum item = EnumHelper.getEnumFromString(RegulationStateEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case ABSENCE:
                                    valueInt = 0;
                                    break;
                                case PRESENCE:
                                    valueInt = 1;
                                    break;
                                case CONFORT:
                                    valueInt = 2;
                                    break;
                            }
                        }
                    }
                    break;

                // Twelve derogation states at indices 0 to 11: the non-derogated state, three
                // set-point states, then daily cycles 1 to 8 at indices 4 to 11.
                case DEROGATION:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(11);
                    String[] valuesDEROGATION = new String[]{LocaleManager.getLocalizedString(DerogationStateEnum.NON_DEROGEE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_SA_CONSIGNE_D_ABSCENCE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_SA_CONSIGNE_DE_PRESENCE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_SA_CONSIGNE_DE_CONFORT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_1.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_2.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_3.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_4.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_5.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_6.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_7.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_8.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesDEROGATION);
                    if (value != null) {
                        DerogationStateEnum item = EnumHelper.getEnumFromString(DerogationStateEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case NON_DEROGEE:
                                    valueInt = 0;
                                    break;
                                case DEROGEE_SUR_SA_CONSIGNE_D_ABSCENCE:
                                    valueInt = 1;
                                    break;
                                case DEROGEE_SUR_SA_CONSIGNE_DE_PRESENCE:
                                    valueInt = 2;
                                    break;
                                case DEROGEE_SUR_SA_CONSIGNE_DE_CONFORT:
                                    valueInt = 3;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_1:
                                    valueInt = 4;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_2:
                                    valueInt = 5;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_3:
                                    valueInt = 6;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_4:
                                    valueInt = 7;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_5:
                                    valueInt = 8;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_6:
                                    valueInt = 9;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_7:
                                    valueInt = 10;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_8:
                                    valueInt = 11;
                                    break;
                            }
                        }
                    }
                    break;

                // Five frequency types at indices 0 to 4, with the invalid type first at index 0.
                case FREQUENCY_TYPE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(4);
                    String[] valuesFREQUENCY_TYPE = new String[]{LocaleManager.getLocalizedString(FrequencyTypeEnum.FREQUENCY_TYPE_INVALID.getClsid_lbl()),
                            LocaleManager.getLocalizedString(FrequencyTypeEnum.FREQUENCY_TYPE_AM.getClsid_lbl()),
                            LocaleManager.getLocalizedString(FrequencyTypeEnum.FREQUENCY_TYPE_FM.getClsid_lbl()),
                            LocaleManager.getLocalizedString(FrequencyTypeEnum.FREQUENCY_TYPE_WX.getClsid_lbl()),
                            LocaleManager.getLocalizedString(FrequencyTypeEnum.FREQUENCY_TYPE_AUX.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesFREQUENCY_TYPE);
                    if (value != null) {
                        FrequencyTypeEnum item = EnumHelper.getEnumFromString(FrequencyTypeEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case FREQUENCY_TYPE_INVALID:
                                    valueInt = 0;
                                    break;
                                case FREQUENCY_TYPE_AM:
                                    valueInt = 1;
                                    break;
                                case FREQUENCY_TYPE_FM:
                                    valueInt = 2;
                                    break;
                                case FREQUENCY_TYPE_WX:
                                    valueInt = 3;
                                    break;
                                case FREQUENCY_TYPE_AUX:
                                    valueInt = 4;
                                    break;
                            }
                        }
                    }
                    break;

                // Four cell types at indices 0 to 3, with none first.
                case CELLULE_TYPE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(3);
                    String[] valuesCELLULE_TYPE = new String[]{LocaleManager.getLocalizedString(CelluleTypeEnum.CELLULE_TYPE_AUCUN.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CelluleTypeEnum.CELLULE_TYPE_SEUIL1.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CelluleTypeEnum.CELLULE_TYPE_SEUIL2.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CelluleTypeEnum.CELLULE_TYPE_SEUILS.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesCELLULE_TYPE);
                    if (value != null) {
                        CelluleTypeEnum item = EnumHelper.getEnumFromString(CelluleTypeEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case CELLULE_TYPE_AUCUN:
                                    valueInt = 0;
                                    break;
                                case CELLULE_TYPE_SEUIL1:
                                    valueInt = 1;
                                    break;
                                case CELLULE_TYPE_SEUIL2:
                                    valueInt = 2;
                                    break;
                                case CELLULE_TYPE_SEUILS:
                                    valueInt = 3;
                                    break;
                            }
                        }
                    }
                    break;

                // Six thermostat functions at indices 0 to 5, from off to ambiance.
                case THERM_FUNCTION:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(5);
                    String[] valuesTERM_FUNCTION = new String[]{LocaleManager.getLocalizedString(ThermFunctionEnum.TERMFUNC_OFF.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermFunctionEnum.TERMFUNC_MANUAL.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermFunctionEnum.TERMFUNC_ANTIFREEZE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermFunctionEnum.TERMFUNC_THERMPROTECT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermFunctionEnum.TERMFUNC_AUTO.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermFunctionEnum.TERMFUNC_AMBIANCE.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesTERM_FUNCTION);
                    if (value != null) {
                        ThermFunctionEnum item = EnumHelper.getEnumFromString(ThermFunctionEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case TERMFUNC_OFF:
                                    valueInt = 0;
                                    break;
                                case TERMFUNC_MANUAL:
                                    valueInt = 1;
                                    break;
                                case TERMFUNC_ANTIFREEZE:
                                    valueInt = 2;
                                    break;
                                case TERMFUNC_THERMPROTECT:
                                    valueInt = 3;
                                    break;
                                case TERMFUNC_AUTO:
                                    valueInt = 4;
                                    break;
                                case TERMFUNC_AMBIANCE:
                                    valueInt = 5;
                                    break;
                            }
                        }
                    }
                    break;

                // Nine offsets at indices 0 to 8: zero, 1 to 3, off, protect, then N1 to N3 at
                // indices 6 to 8.
                case THERM_OFFSET:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(8);
                    String[] valuesTERM_OFFSET = new String[]{LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_ZERO.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_1.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_2.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_3.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_OFF.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_PROTECT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_N1.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_N2.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_N3.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesTERM_OFFSET);
                    if (value != null) {
                        ThermOffsetEnum item = EnumHelper.getEnumFromString(ThermOffsetEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case TERMOFFSET_ZERO:
                                    valueInt = 0;
                                    break;
                                case TERMOFFSET_1:
                                    valueInt = 1;
                                    break;
                                case TERMOFFSET_2:
                                    valueInt = 2;
                                    break;
                                case TERMOFFSET_3:
                                    valueInt = 3;
                                    break;
                                case TERMOFFSET_OFF:
                                    valueInt = 4;
                                    break;
                                case TERMOFFSET_PROTECT:
                                    valueInt = 5;
                                    break;
                                case TERMOFFSET_N1:
                                    valueInt = 6;
                                    break;
                                case TERMOFFSET_N2:
                                    valueInt = 7;
                                    break;
                                case TERMOFFSET_N3:
                                    valueInt = 8;
                                    break;
                            }
                        }
                    }
                    break;

                // Three central statuses at indices 0 to 2: deactivated, activated, maintenance.
                case CENTRAL_STATUS:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(2);
                    String[] valuesCENTRAL_STATUS = new String[]{LocaleManager.getLocalizedString(CentralStatusStateEnum.CENTRAL_DESACTIVED.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CentralStatusStateEnum.CENTRAL_ACTIVED.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CentralStatusStateEnum.CENTRAL_MAINTENANCE.getClsid_lbl())};
                    npControl.setDisplayedValues(valuesCENTRAL_STATUS);
                    if (value != null) {
                        CentralStatusStateEnum item = EnumHelper.getEnumFromString(CentralStatusStateEnum.class, value);
                        if (item != null) {
                            switch (item) {
                                case CENTRAL_DESACTIVED:
                                    valueInt = 0;
                                    break;
                                case CENTRAL_ACTIVED:
                                    valueInt = 1;
                                    break;
                                case CENTRAL_MAINTENANCE:
                                    valueInt = 2;
                                    break;
                            }
                        }
                    }
                    break;
            }

            // The value is set only when a match was found; the picker's range set above must
            // include it.
            if (valueInt >= 0) {
                npControl.setValue(valueInt);
            }

            // The listener is replaced on every bind so that it captures this item's data. Each
            // step of the picker restarts the 500 ms delay.
            npControl.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    sendUpdateLater(context, manager, action, itemDescriptor, itemData);
                }
            });

        }

        /**
         * Maps the picker index back to the stored string. Enum types store the constant's
         * toString, day of week stores index plus one (index 3 gives "4"), and day of month stores
         * the number itself. An index without a case leaves newValue null, and nothing is written.
         */
        @Override
        protected void sendUpdate(final Context context, final ITargetActionPickerFragmentManager manager,
                                  final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            if (action == null || itemDescriptor == null || itemData == null) {
                return;
            }

            int newIntValue = npControl.getValue();
            String newValue = null;
            switch (itemDescriptor.type) {

                case DAY_OF_WEEK:
                    newIntValue++;
                    newValue = "" + newIntValue;
                    break;

                case DAY_OF_MONTH:
                    newValue = "" + newIntValue;
                    break;

                case POSITION_STATE:
                    switch (newIntValue) {
                        case 0:
                            newValue = PosStateEnum.POSSTATE_HIGH.toString();
                            break;
                        case 1:
                            newValue = PosStateEnum.POSSTATE_INTERMEDIATE.toString();
                            break;
                        case 2:
                            newValue = PosStateEnum.POSSTATE_LOW.toString();
                            break;
                    }
                    break;
                case FORCE_STATE:
                    switch (newIntValue) {
                        case 0:
                            newValue = ForceStateEnum.FORCE_END.toString();
                            break;
                        case 1:
                            newValue = ForceStateEnum.FORCE_BEGINNING.toString();
                            break;
                        case 2:
                            newValue = ForceStateEnum.FORCE_CONFORT.toString();
                            break;
                    }
                    break;

                case FORCING_STATE:
                    switch (newIntValue) {
                        case 0:
                            newValue = ForcingStateEnum.UNFORCE.toString();
                            break;
                        case 1:
                            newValue = ForcingStateEnum.FORCING_OFF.toString();
                            break;
                        case 2:
                            newValue = ForcingStateEnum.FORCING_ON.toString();
                            break;
                    }
                    break;

                case THERM_MODE:
                    switch (newIntValue) {
                        case 0:
                            newValue = ThermModeEnum.TERMMODE_WARM.toString();
                            break;
                        case 1:
                            newValue = ThermModeEnum.TERMMODE_COOL.toString();
                            break;
                    }
                    break;

                case VENTILO_CONVECTOR_MODE:
                    switch (newIntValue) {
                        case 0:
                            newValue = VentiloConvectorModeStateEnum.MODE_COMFORT.toString();
                            break;
                        case 1:
                            newValue = VentiloConvectorModeStateEnum.MODE_WAIT.toString();
                            break;
                        case 2:
                            newValue = VentiloConvectorModeStateEnum.MODE_NIGHT.toString();
                            break;
                        case 3:
                            newValue = VentiloConvectorModeStateEnum.MODE_COLDPROTECTION.toString();
                            break;
                    }
                    break;

                case VENTILO_CONVECTOR_TYPE:
                    switch (newIntValue) {
                        case 0:
                            newValue = VentiloConvectorTypeEnum.TYPE_HEAT.toString();
                            break;
                        case 1:
                            newValue = VentiloConvectorTypeEnum.TYPE_COOLER.toString();
                            break;
                    }
                    break;

                case HEAT_TYPE:
                    switch (newIntValue) {
                        case 0:
                            newValue = HeatTypeEnum.HEAT_WATER.toString();
                            break;
                        case 1:
                            newValue = HeatTypeEnum.HEAT_ELECTRIC.toString();
                            break;
                    }
                    break;

                case HEAT_MODE:
                    switch (newIntValue) {
                        case 0:
                            newValue = HeatModeEnum.CONFORT.toString();
                            break;
                        case 1:
                            newValue = HeatModeEnum.ECO.toString();
                            break;
                        case 2:
                            newValue = HeatModeEnum.REDUCED.toString();
                            break;
                        case 3:
                            newValue = HeatModeEnum.FREEZEOUT.toString();
                            break;
                    }
                    break;

                case CUMULUS_STATE:
                    switch (newIntValue) {
                        case 0:
                            newValue = CumulusStateEnum.ARRETE.toString();
                            break;
                        case 1:
                            newValue = CumulusStateEnum.EN_MARCHE.toString();
                            break;
                        case 2:
                            newValue = CumulusStateEnum.DELESTE.toString();
                            break;
                        case 3:
                            newValue = CumulusStateEnum.DEROGE.toString();
                            break;
                    }
                    break;

                case ENERGIE_MODE:
                    switch (newIntValue) {
                        case 0:
                            newValue = EnergieModeEnum.HIVER.toString();
                            break;
                        case 1:
                            newValue = EnergieModeEnum.ETE.toString();
                            break;
                        case 2:
                            newValue = EnergieModeEnum.HORS_GEL.toString();
                            break;
                    }
                    break;

                case REGULATION_STATE:
                    switch (newIntValue) {
                        case 0:
                            newValue = RegulationStateEnum.ABSENCE.toString();
                            break;
                        case 1:
                            newValue = RegulationStateEnum.PRESENCE.toString();
                            break;
                        case 2:
                            newValue = RegulationStateEnum.CONFORT.toString();
                            break;
                    }
                    break;

                case DEROGATION:
                    switch (newIntValue) {
                        case 0:
                            newValue = DerogationStateEnum.NON_DEROGEE.toString();
                            break;
                        case 1:
                            newValue = DerogationStateEnum.DEROGEE_SUR_SA_CONSIGNE_D_ABSCENCE.toString();
                            break;
                        case 2:
                            newValue = DerogationStateEnum.DEROGEE_SUR_SA_CONSIGNE_DE_PRESENCE.toString();
                            break;
                        case 3:
                            newValue = DerogationStateEnum.DEROGEE_SUR_SA_CONSIGNE_DE_CONFORT.toString();
                            break;
                        case 4:
                            newValue = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_1.toString();
                            break;
                        case 5:
                            newValue = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_2.toString();
                            break;
                        case 6:
                            newValue = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_3.toString();
                            break;
                        case 7:
                            newValue = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_4.toString();
                            break;
                        case 8:
                            newValue = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_5.toString();
                            break;
                        case 9:
                            newValue = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_6.toString();
                            break;
                        case 10:
                            newValue = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_7.toString();
                            break;
                        case 11:
                            newValue = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_8.toString();
                            break;
                    }
                    break;

                case FREQUENCY_TYPE:
                    switch (newIntValue) {
                        case 0:
                            newValue = FrequencyTypeEnum.FREQUENCY_TYPE_INVALID.toString();
                            break;
                        case 1:
                            newValue = FrequencyTypeEnum.FREQUENCY_TYPE_AM.toString();
                            break;
                        case 2:
                            newValue = FrequencyTypeEnum.FREQUENCY_TYPE_FM.toString();
                            break;
                        case 3:
                            newValue = FrequencyTypeEnum.FREQUENCY_TYPE_WX.toString();
                            break;
                        case 4:
                            newValue = FrequencyTypeEnum.FREQUENCY_TYPE_AUX.toString();
                            break;
                    }
                    break;

                case CELLULE_TYPE:
                    switch (newIntValue) {
                        case 0:
                            newValue = CelluleTypeEnum.CELLULE_TYPE_AUCUN.toString();
                            break;
                        case 1:
                            newValue = CelluleTypeEnum.CELLULE_TYPE_SEUIL1.toString();
                            break;
                        case 2:
                            newValue = CelluleTypeEnum.CELLULE_TYPE_SEUIL2.toString();
                            break;
                        case 3:
                            newValue = CelluleTypeEnum.CELLULE_TYPE_SEUILS.toString();
                            break;
                    }
                    break;

                case THERM_FUNCTION:
                    switch (newIntValue) {
                        case 0:
                            newValue = ThermFunctionEnum.TERMFUNC_OFF.toString();
                            break;
                        case 1:
                            newValue = ThermFunctionEnum.TERMFUNC_MANUAL.toString();
                            break;
                        case 2:
                            newValue = ThermFunctionEnum.TERMFUNC_ANTIFREEZE.toString();
                            break;
                        case 3:
                            newValue = ThermFunctionEnum.TERMFUNC_THERMPROTECT.toString();
                            break;
                        case 4:
                            newValue = ThermFunctionEnum.TERMFUNC_AUTO.toString();
                            break;
                        case 5:
                            newValue = ThermFunctionEnum.TERMFUNC_AMBIANCE.toString();
                            break;
                    }
                    break;

                case THERM_OFFSET:
                    switch (newIntValue) {
                        case 0:
                            newValue = ThermOffsetEnum.TERMOFFSET_ZERO.toString();
                            break;
                        case 1:
                            newValue = ThermOffsetEnum.TERMOFFSET_1.toString();
                            break;
                        case 2:
                            newValue = ThermOffsetEnum.TERMOFFSET_2.toString();
                            break;
                        case 3:
                            newValue = ThermOffsetEnum.TERMOFFSET_3.toString();
                            break;
                        case 4:
                            newValue = ThermOffsetEnum.TERMOFFSET_OFF.toString();
                            break;
                        case 5:
                            newValue = ThermOffsetEnum.TERMOFFSET_PROTECT.toString();
                            break;
                        case 6:
                            newValue = ThermOffsetEnum.TERMOFFSET_N1.toString();
                            break;
                        case 7:
                            newValue = ThermOffsetEnum.TERMOFFSET_N2.toString();
                            break;
                        case 8:
                            newValue = ThermOffsetEnum.TERMOFFSET_N3.toString();
                            break;
                    }
                    break;

                case CENTRAL_STATUS:
                    switch (newIntValue) {
                        case 0:
                            newValue = CentralStatusStateEnum.CENTRAL_DESACTIVED.toString();
                            break;
                        case 1:
                            newValue = CentralStatusStateEnum.CENTRAL_ACTIVED.toString();
                            break;
                        case 2:
                            newValue = CentralStatusStateEnum.CENTRAL_MAINTENANCE.toString();
                            break;
                    }
                    break;
            }

            // Only a mapped value is stored and pushed to the manager.
            if (newValue != null) {
                itemData.value = newValue;
                if (manager != null) {
                    manager.setData(action.generateData_cdata());
                }
            }
        }
    }

    /**
     * Row that shows a nested ListView of choices. sendUpdate stores the selected key of mAdapter
     * as the parameter value.
     */
    static class MyItemHolderList extends MyItemHolder {
        @BindView(R.id.lv_list)
        ListView mListView;
        /**
         * ListAdapter whose getSelectedKey supplies the value that sendUpdate writes.
         */
        private ListAdapter mAdapter;


        /**
         * ViewHolder constructor that binds butterknife annotations
         *
         * @param view The current View
         */
        private MyItemHolderList(View view) {
            super(view);
        }

        @Override
        public void onBindViewHolder(final Context context, final ITargetActionPickerFragmentManager manager,
                                     final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, manager, action, itemDescriptor, itemData);


            String value = (itemData != null && itemData.value != null) ? itemData.value : (itemDescriptor.value != null) ? itemDescriptor.value : (itemDescriptor.default_ != null) ? itemDescriptor.default_ : null;
        }

        /**
         * Stores the adapter's selected key and pushes the regenerated data. With no selection,
         * nothing is written.
         */
        @Override
        protected void sendUpdate(final Context context, final ITargetActionPickerFragmentManager manager,
                                  final LivingActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            if (action == null || itemData == null) {
                return;
            }

            String key = mAdapter.getSelectedKey();
            if (key != null) {

                itemData.value = key;
                if (manager != null) {
                    manager.setData(action.generateData_cdata());
                }
            }
        }
    }
}
