/*
 * Turns a scenario's task list into the flat row list of a RecyclerView and edits that scenario in
 * place. Rows are kept in mProvider as DataDescriptor objects: one top header for the scenario,
 * then the tasks grouped by offset, each group led by a section header row, or a footer row when
 * there are no tasks. The header row reads and writes the scenario held by the ScenarioDataLoader
 * singleton under scenarioKey. In edit mode, task rows can be dragged by ivAction2 and swiped left
 * to pin them open, and drags send offset and order requests to the server. Clicks on a holder go
 * to an internal listener that forwards them to the external one, and for the button behind a
 * swiped row it first removes the task.
 */
package com.belritix.ui.scenario;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.belritix.commonresourceslib.R;
import com.belritix.core.GlideCircleTransform;
import com.belritix.helpers.AndroidHelper;
import com.belritix.helpers.PictureHelper;

import core.LocaleManager;

import data.scenario.ScenarioDataLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model.action.ActionDescriptor;
import model.scenario.ScenarioDescriptor;
import model.scenario.ScenarioStartTypeEnum;
import model.scenario.ScenarioTaskDescriptor;

import net.gartania.scenario.request.RemoveTaskRequest;
import net.gartania.scenario.request.SetOffsetRequest;
import net.gartania.scenario.request.SetOrderRequest;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

public class ScenarioContentListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DraggableItemAdapter<ScenarioContentListAdapter.ViewHolder>,
        SwipeableItemAdapter<ScenarioContentListAdapter.ViewHolder> {

    /**
     * View type codes for the four row kinds. The main header's id is always ITEM_VIEW_TYPE_HEADER
     * (0), and the footer uses ITEM_VIEW_TYPE_SECTION_HEADER (1) as its id.
     */
    public static final int ITEM_VIEW_TYPE_HEADER = 0;
    public static final int ITEM_VIEW_TYPE_SECTION_HEADER = 1;
    public static final int ITEM_VIEW_TYPE_SECTION_ITEM = 2;
    public static final int ITEM_VIEW_TYPE_FOOTER = 3;

    /**
     * Key used to fetch the ScenarioDescriptor from ScenarioDataLoader each time the header row is
     * bound or one of its buttons is clicked.
     */
    private String scenarioKey;

    /**
     * Flat list of rows, rebuilt by setItems. The constructor calls setItems, so it is non-null
     * once the adapter exists, and the null checks only cover the time before that.
     */
    private List<DataDescriptor> mProvider = null;

    /**
     * Listener supplied by the caller, which may be null. Every forwarding call checks it first.
     */
    private EventListener mEventListener;
    /**
     * Listener handed to each task row holder at bind time. It forwards events to mEventListener
     * and adds the row removal for the under-swipe button.
     */
    private EventListener mInternalEventListener;
    /**
     * Switches the header between its editable and read-only layouts, shows or hides the two
     * action icons, and gates dragging and swiping.
     */
    private boolean editMode;

    /**
     * Callbacks for task rows. Positions come from getAdapterPosition at the moment of the click.
     */
    public interface EventListener {
        void onItemPinned(int position);

        void onItemViewClicked(View v, float tapX, float tapY, View thumb, View label, View description, int position);

        void onAction1ViewClicked(View v, int position);
        void onAction2ViewClicked(View v, int position);

        void onUnderSwipeableViewButtonClicked(View v, int position);
    }

    /**
     * Builds the rows without notifying, since nothing observes the adapter yet. setHasStableIds
     * must run before an observer registers, or RecyclerView throws.
     */
    public ScenarioContentListAdapter(String scenarioKey, List<ScenarioTaskDescriptor> items) {
        this.scenarioKey = scenarioKey;
        setItems(items, false);

        mInternalEventListener = new EventListener() {

            @Override
            public void onItemPinned(int position) {
                if (mEventListener != null) {
                    mEventListener.onItemPinned(position);
                }
            }

            @Override
            public void onItemViewClicked(View v, float tapX, float tapY, View thumb, View label, View description, int position) {
                if (mEventListener != null) {
                    mEventListener.onItemViewClicked(v, tapX, tapY, thumb, label, description, position);
                }
            }

            @Override
            public void onAction1ViewClicked(View v, int position) {
                if (mEventListener != null) {
                    mEventListener.onAction1ViewClicked(v, position);
                }
            }

            @Override
            public void onAction2ViewClicked(View v, int position) {
                if (mEventListener != null) {
                    mEventListener.onAction2ViewClicked(v, position);
                }
            }

            @Override
            public void onUnderSwipeableViewButtonClicked(View v, int position) {
                // Removes the row and sends the delete request before forwarding, so the external
                // listener sees a list that is already one row shorter.
                onRemoveItem(position);
                if (mEventListener != null) {
                    mEventListener.onUnderSwipeableViewButtonClicked(v, position);
                }
            }
        };

        setHasStableIds(true);
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Rebuilds the rows and redraws every visible row.
     */
    public void setItems(List<ScenarioTaskDescriptor> items) {
        setItems(items, true);
    }

    /**
     * Sorts the given list in place, then emits the header, and for each distinct offset a section
     * header followed by its tasks. Example: offsets/orders (0/1, 0/0, 30/0) give header(id 0),
     * section 0 (id 2), order 0, order 1, section 30 (id 3), task. A null or empty list gives the
     * header plus the footer. A non-empty list whose tasks all lack keys gives the header alone.
     */
    public void setItems(List<ScenarioTaskDescriptor> items, boolean notifyChange) {
        mProvider = new ArrayList<>();
        mProvider.add(getDataMainHeader(ITEM_VIEW_TYPE_HEADER));

        if (items != null && items.size() > 0) {
            // Section header ids start at 2 and rise by one per section, so they stay clear of the
            // main header id 0 and the footer id 1.
            int section_item_id = ITEM_VIEW_TYPE_SECTION_ITEM;
            // Starts at -1 so that the first task always opens a section, unless its own offset is
            // -1.
            int current_offset = -1;
            // Sorts ascending by offset, and within the same offset by order_view. This keeps each
            // offset's tasks together, so one pass can open a section whenever the offset changes.
            Collections.sort(items, new Comparator<ScenarioTaskDescriptor>(){
                @Override
                public int compare(ScenarioTaskDescriptor left, ScenarioTaskDescriptor right)
                {
                    if (left.getOffsetInSeconds() == right.getOffsetInSeconds()) {
                        return left.getOrder_view() - right.getOrder_view();
                    }
                    else {
                        return left.getOffsetInSeconds() - right.getOffsetInSeconds();
                    }
                }
            });
            for (ScenarioTaskDescriptor task : items) {
                // Tasks without a key get no row at all. getDataItem would return null for them.
                if (task.getTask_key() == null)
                    continue;

                // Because the list is sorted, each distinct offset triggers this block exactly
                // once.
                if (task.getOffsetInSeconds() != current_offset) {
                    current_offset = task.getOffsetInSeconds();
                    mProvider.add(getDataHeader(section_item_id, task.getOffsetInSeconds()));
                    section_item_id++;
                }

                mProvider.add(getDataItem(task));
            }
        }
        else {
            mProvider.add(getDataMainFooter(ITEM_VIEW_TYPE_SECTION_HEADER));
        }

        if (notifyChange)
            notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Forces every row to rebind, because the header layout, the action icons and the holder edit
     * flags all depend on editMode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public String getScenarioKey() {
        return scenarioKey;
    }

    /**
     * Does nothing when the same non-null key is set again. Any other change rebinds every row so
     * the header shows the new scenario.
     */
    public void setScenarioKey(String scenarioKey) {

        if (this.scenarioKey != null && this.scenarioKey.equals(scenarioKey))
            return;

        this.scenarioKey = scenarioKey;
        notifyDataSetChanged();
    }

    private DataDescriptor getDataMainHeader(int id) {
        DataDescriptor header = new DataDescriptor();
        header.setId(id);
        header.setViewType(ITEM_VIEW_TYPE_HEADER);
        return header;
    }

    /**
     * The footer takes the id passed in, which setItems gives as 1.
     */
    private DataDescriptor getDataMainFooter(int id) {
        DataDescriptor footer = new DataDescriptor();
        footer.setId(id);
        footer.setViewType(ITEM_VIEW_TYPE_FOOTER);
        return footer;
    }

    /**
     * Stores the offset on the descriptor itself, because a section header has no task to read it
     * from.
     */
    private DataDescriptor getDataHeader(int id, int offsetInSeconds) {
        DataDescriptor header = new DataDescriptor();
        header.setId(id);
        header.setViewType(ITEM_VIEW_TYPE_SECTION_HEADER);
        header.setOffsetInSeconds(offsetInSeconds);
        return header;
    }

    private DataDescriptor getDataItem(ScenarioTaskDescriptor task) {

        // Returns null for a missing task or task key. setItems skips such tasks before calling
        // this.
        if (task == null || task.getTask_key() == null)
            return null;

        DataDescriptor data = new DataDescriptor();
        // Uses the task key's hash as the stable id, so a task keeps the same id across rebuilds
        // while its key is unchanged.
        data.setId(task.getTask_key().hashCode());

        data.setViewType(ITEM_VIEW_TYPE_SECTION_ITEM);
        data.setTask(task);
        return data;
    }

    @Override
    public int getItemCount() {
        return mProvider == null ? 0 : mProvider.size();
    }

    @Override
    public long getItemId(int position) {
        // Indexes mProvider directly, so the position must be in range. RecyclerView only asks for
        // positions below getItemCount.
        return mProvider.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return mProvider.get(position).getViewType();
    }

    /**
     * Bounds-checked lookup that returns null for a null list or any position outside 0..size-1.
     */
    public DataDescriptor getItem(int position) {
        if ( mProvider == null || position < 0 || position >= mProvider.size())
            return null;

        return mProvider.get(position);
    }

    /**
     * Sets the pin flag and rebinds that row. An out-of-range position is ignored.
     */
    public void setPinned(int position, boolean pinned) {
        if (getItem(position) == null)
            return;

        getItem(position).setPinned(pinned);
        notifyItemChanged(position);
    }

    /**
     * Clears the pin on every row and rebinds only the rows that were actually pinned.
     */
    public void unPinAll() {
        int sz = getItemCount();

        for (int i=0; i< sz; i++) {
            if (getItem(i).isPinned()) {
                getItem(i).setPinned(false);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Calls isPinned on getItem's result, so the position must be valid.
     */
    public boolean isPinned(int position) {
        return getItem(position).isPinned();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Section headers and task items both use ViewHolder but inflate different layouts. Views
        // missing from the section header layout come back as null, which is why the ViewHolder
        // constructor checks each one for null.
        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:
                v = inflater.inflate(R.layout.scenario_task_header, parent, false);
                return new HeaderViewHolder(v);

            case ITEM_VIEW_TYPE_SECTION_HEADER:
                v = inflater.inflate(R.layout.scenario_task_header_line, parent, false);
                return new ViewHolder(v);

            case ITEM_VIEW_TYPE_SECTION_ITEM:
                v = inflater.inflate(R.layout.scenario_task_item, parent, false);
                return new ViewHolder(v);

            case ITEM_VIEW_TYPE_FOOTER:
                v = inflater.inflate(R.layout.scenario_task_footer, parent, false);
                return new FooterViewHolder(v);

            default:
                throw new IllegalStateException("Unexpected viewType (= " + viewType + ")");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any exception thrown while binding is printed and swallowed. The holder is left partly
        // bound rather than crashing the list.
        try {
            switch (holder.getItemViewType()) {
                case ITEM_VIEW_TYPE_HEADER:
                    onBindHeaderViewHolder((HeaderViewHolder) holder, position);
                    break;
                case ITEM_VIEW_TYPE_SECTION_HEADER:
                    onBindSectionHeaderViewHolder((ViewHolder) holder, position);
                    break;
                case ITEM_VIEW_TYPE_SECTION_ITEM:
                    onBindSectionItemViewHolder((ViewHolder) holder, position);
                    break;
                case ITEM_VIEW_TYPE_FOOTER:
                    onBindFooterViewHolder((FooterViewHolder) holder, position);
                    break;
                default:
                    break;
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    private void onBindHeaderViewHolder(final HeaderViewHolder holder, int position) {

        // The scenario is read once here for the display code. The click handlers below fetch it
        // again when clicked, so they act on the loader's current object.
        ScenarioDescriptor scenario = ScenarioDataLoader.getInstance().getScenario(scenarioKey);

        // The button's Context is used for every localized string lookup in this header.
        final Context ctx = holder.bExecModeRecommencer.getContext();
        holder.tvExecModeLabel.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-INTERRUPT}", ctx));
        holder.bExecModeNormal.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-NORMAL}", ctx));
        holder.bExecModeRecommencer.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-RESET}", ctx));

        // Sets the start type to NORMAL, then reads it back to pick the button selection and the
        // explanation text. The replace swaps the literal four-character text
        // backslash-r-backslash-n (not a real line break) for a space.
        holder.bExecModeNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until the loader reports the scenario list as loaded.
                if (!ScenarioDataLoader.getInstance().isScenarioListLoaded())
                    return;

                ScenarioDescriptor scn = ScenarioDataLoader.getInstance().getScenario(scenarioKey);
                if (scn != null) {
                    scn.setStart_type(ScenarioStartTypeEnum.NORMAL);

                    boolean normal = true;
                    if (scn.getStart_type() == ScenarioStartTypeEnum.RESET) {
                        normal = false;
                    }

                    holder.bExecModeNormal.setSelected(normal);
                    holder.bExecModeRecommencer.setSelected(!normal);

                    if (ctx != null) {
                        if (normal) {
                            holder.tvExecModeDescription.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-NORMAL-EXPLANATION}", ctx).replace("\\r\\n", " "));
                        } else {
                            holder.tvExecModeDescription.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-RESET-EXPLANATION}", ctx).replace("\\r\\n", " "));
                        }
                    }
                }
            }
        });

        // Same as the normal button, but stores RESET, which selects this button and shows the
        // reset explanation.
        holder.bExecModeRecommencer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ScenarioDataLoader.getInstance().isScenarioListLoaded())
                    return;

                ScenarioDescriptor scn = ScenarioDataLoader.getInstance().getScenario(scenarioKey);
                if (scn != null) {
                    scn.setStart_type(ScenarioStartTypeEnum.RESET);

                    boolean normal = true;
                    if (scn.getStart_type() == ScenarioStartTypeEnum.RESET) {
                        normal = false;
                    }

                    holder.bExecModeNormal.setSelected(normal);
                    holder.bExecModeRecommencer.setSelected(!normal);

                    if (ctx != null) {
                        if (normal) {
                            holder.tvExecModeDescription.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-NORMAL-EXPLANATION}", ctx).replace("\\r\\n", " "));
                        }
                        else {
                            holder.tvExecModeDescription.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-RESET-EXPLANATION}", ctx).replace("\\r\\n", " "));
                        }
                    }
                }
            }
        });

        // Copies every edit of the label field into the scenario's label, but only while edit mode
        // is on.
        holder.mTextInputEditTextItemLabel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (isEditMode()) {
                    ScenarioDescriptor scenario = ScenarioDataLoader.getInstance().getScenario(scenarioKey);
                    if (scenario != null)
                        scenario.setLabel(s.toString());

                }
            }
        });

        // Edit mode shows the editable label and the execution mode controls and hides the static
        // label and the date line. Read-only mode does the reverse.
        if ( isEditMode() ) {

            holder.mTextInputLayoutItemLabel.setVisibility(View.VISIBLE);
            holder.vExecModeContainer.setVisibility(View.VISIBLE);
            holder.tvItemLabel.setVisibility(View.GONE);
            holder.vItemSubLabelContainer.setVisibility(View.GONE);
        }
        else {
            holder.mTextInputLayoutItemLabel.setVisibility(View.GONE);
            holder.vExecModeContainer.setVisibility(View.GONE);
            holder.tvItemLabel.setVisibility(View.VISIBLE);

            // With no dates to show, the date line is made INVISIBLE, which keeps its space,
            // instead of GONE as in edit mode.
            if (scenario == null || (scenario.getNext_exe_date() == null && scenario.getLast_exec() == null )) {
                holder.vItemSubLabelContainer.setVisibility(View.INVISIBLE);

            }
            else {
                holder.vItemSubLabelContainer.setVisibility(View.VISIBLE);
            }
        }

        // The visibility above is set even before data is loaded. Texts and selection are filled
        // only once the scenario is available.
        if ( !ScenarioDataLoader.getInstance().isScenarioListLoaded() || scenario == null)  {
            return;
        }

        holder.tvItemLabel.setText(LocaleManager.getLocalizedString(scenario.getLabel(), ctx));
        holder.mTextInputEditTextItemLabel.setText(LocaleManager.getLocalizedString(scenario.getLabel(), ctx));

        // Picks one of three date texts: both last and next execution on two lines, only the next,
        // or only the last. Each is formatted as day, full month name, year and time on a 24-hour
        // clock.
        if ((ctx != null && scenario.getNext_exe_date() != null) || scenario.getLast_exec() != null) {
            if (scenario.getNext_exe_date() != null && scenario.getLast_exec() != null ) {
                String prefix_last_exec = LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-LAST-EXEC}", ctx);
                String prefix_next_exec = LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-NEXT-EXEC}", ctx);
                holder.tvItemSubLabel.setText(prefix_last_exec + " " + DateFormat.format("dd MMMM yyyy kk:mm:ss", scenario.getLast_exec().getCalendar().getTimeInMillis()) + "\n" +
                        prefix_next_exec + " " + DateFormat.format("dd MMMM yyyy kk:mm:ss", scenario.getNext_exe_date().getCalendar().getTimeInMillis()));
            }
            else if (scenario.getNext_exe_date() != null) {
                String prefix_next_exec = LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-NEXT-EXEC}", ctx);
                holder.tvItemSubLabel.setText(prefix_next_exec + " "+ DateFormat.format("dd MMMM yyyy kk:mm:ss", scenario.getNext_exe_date().getCalendar().getTimeInMillis()));
            }
            else {
                String prefix_last_exec = LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-LAST-EXEC}", ctx);
                holder.tvItemSubLabel.setText(prefix_last_exec + " "+ DateFormat.format("dd MMMM yyyy kk:mm:ss", scenario.getLast_exec().getCalendar().getTimeInMillis()));
            }
        }

        // Any start type other than RESET, including null, is shown as normal.
        boolean normal = true;
        if ( scenario.getStart_type() == ScenarioStartTypeEnum.RESET ) {
            normal = false;
        }

        holder.bExecModeNormal.setSelected(normal);
        holder.bExecModeRecommencer.setSelected(!normal);

        if ( ctx != null) {
            if (normal) {
                holder.tvExecModeDescription.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-NORMAL-EXPLANATION}", ctx).replace("\\r\\n", " "));
            }
            else {
                holder.tvExecModeDescription.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-RESET-EXPLANATION}", ctx).replace("\\r\\n", " "));
            }
        }
    }

    private void onBindSectionHeaderViewHolder(ViewHolder holder, int position) {
        getItem(position);
    }

    /**
     * The listener and the edit flag are pushed on every bind, because a holder may be reused for
     * a different row.
     */
    private void onBindSectionItemViewHolder(ViewHolder holder, int position) {
        holder.setHolderEventListener(mInternalEventListener);
        holder.setEditMode(editMode);
        final DataDescriptor item = getItem(position);

        ScenarioTaskDescriptor task = item.getTask();

        if (item != null) {
            String action_value = "";
            // Appends the action's first parameter only when its descriptor is already loaded and
            // the value is non-empty. For example, a label "Dim" with parameter "50" is shown as
            // "Dim = 50".
            if ( ScenarioDataLoader.getInstance().isActionItemDescriptorLoaded(task.getAction_key())) {
                ActionDescriptor action = ScenarioDataLoader.getInstance().GetActionItemDescriptor(task.getAction_key());
                if (action != null && !TextUtils.isEmpty(action.getFirstParameterValue())) {
                    action_value = " = " + action.getFirstParameterValue();
                }
            }
            holder.tvDescription.setText(LocaleManager.getLocalizedString(task.getAction_label(), holder.tvDescription.getContext()) + action_value);
            holder.tvItemLabel.setText(task.getTarget_label());

            // Loads the target's picture into the thumbnail with a circular crop, with the
            // scenario drawable as the fallback.
            PictureHelper.loadPictureFromServerByKey(holder.ivThumb.getContext(), holder.ivThumb, task.getTarget_picture_key(), "BASE", R.drawable.ic_ld_scenario_32dp, null, false,
                    new GlideCircleTransform(holder.ivThumb.getContext()));
        }

        if (editMode) {
            holder.ivAction1.setVisibility(View.VISIBLE);
            holder.ivAction2.setVisibility(View.VISIBLE);
        }
        else {
            holder.ivAction1.setVisibility(View.GONE);
            holder.ivAction2.setVisibility(View.GONE);
        }

        // Swipe state flags of this holder, used to keep the views behind the row visible while a
        // swipe is in progress.
        final int swipeState = holder.getSwipeStateFlags();

        // hide the views behind the item unless it is pinned or being swiped
        if (!isPinned(position) && (swipeState & SwipeableItemConstants.STATE_FLAG_SWIPING) == 0) {
            holder.mBehindViews.setVisibility(View.GONE);
        }

        // Screen density used to convert dp to pixels, since the swipe amounts are set in pixels.
        final float density = holder.itemView.getResources().getDisplayMetrics().density;

        // set swiping properties
        // swipe amounts are given in pixels
        holder.setProportionalSwipeAmountModeEnabled(false);

        // Left swipe is capped at 142 dp, for example -284 px at density 2.0. The right cap of 0
        // means a right swipe can't move the row even though the reaction type allows it.
        float maxLeftSwipeAmount = -(density * 142.0f);
        float maxRightSwipeAmount = 0;
        float horizontalSwipeOffset;

        // A pinned row is rebound already slid fully left, so the revealed views stay open after
        // notifyItemChanged.
        if (!isPinned(position)) {
            horizontalSwipeOffset = 0;
        } else {
            horizontalSwipeOffset = maxLeftSwipeAmount;
        }

        holder.setMaxLeftSwipeAmount(maxLeftSwipeAmount);
        holder.setMaxRightSwipeAmount(maxRightSwipeAmount);
        holder.setSwipeItemHorizontalSlideAmount(horizontalSwipeOffset);
    }

    private void onBindFooterViewHolder(FooterViewHolder holder, int position) {

    }

    /**
     * A drag starts only in edit mode, only on task rows, and only from ivAction2. The touch point
     * is relative to the item view, so the container's position plus its rounded translation is
     * subtracted first. Example: left 16 and translationX 10.6 give (int)11.1 = 11, an offset of
     * 27, so x = 40 becomes 13 in container coordinates.
     */
    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        if (editMode && holder.getItemViewType() == ITEM_VIEW_TYPE_SECTION_ITEM) {
            final int offsetX = holder.mContainer.getLeft() + (int) (ViewCompat.getTranslationX(holder.mContainer) + 0.5f);
            final int offsetY = holder.mContainer.getTop() + (int) (ViewCompat.getTranslationY(holder.mContainer) + 0.5f);

            return AndroidHelper.hitTest(holder.ivAction2, x - offsetX, y - offsetY);
        }
        return false;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // Allows dragging anywhere except row 0, the scenario header.
        return new ItemDraggableRange(1, getItemCount()-1);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {

        // Row 0 is the header and row 1 is always the first section header, so a task can't land
        // above the first section.
        if ( toPosition < 2 )
            toPosition = 2;

        DataDescriptor fromItem = getItem(fromPosition);
        DataDescriptor toItemOld = getItem(toPosition);
        // Example with rows [H, S0, A, B, S30, C]. Moving A from 2 to 4 (downward onto S30) keeps
        // S30, so A gets offset 30. Moving C from 5 to 4 (upward onto S30) uses row 3, B, so C
        // gets offset 0.
        if (toItemOld.isSectionHeader() && toPosition < fromPosition)
            toItemOld = getItem(toPosition - 1);

        // The moved task takes the offset of whatever row was at the target before the move, or
        // of the row above it when moving upward onto a section header. A
        // section header gives its own offset and a task row gives its task's offset, so the task
        // joins that section. The new offset is sent to the server before the order requests that
        // reorderProvider sends.
        fromItem.getTask().setOffsetInSeconds(toItemOld.isSectionHeader()? toItemOld.getOffsetInSeconds() : toItemOld.getTask().getOffsetInSeconds());
        SetOffsetRequest.executeAsync(new SetOffsetRequest.SetOffsetArgs(fromItem.getTask().getScenario_key(), fromItem.getTask().getTask_key(), fromItem.getTask().getOffsetInSeconds()));

        // Moves the row without adding or removing section headers. A section emptied by moves
        // keeps its header until setItems runs again.
        mProvider.remove(fromPosition);
        mProvider.add(toPosition, fromItem);
        reorderProvider();

        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Numbers the task rows 0, 1, 2 and so on in list order across all sections, and sends an
     * order request only for tasks whose order_view changed. Example: [H, S0, B, S30, A, C] gives
     * B 0, A 1, C 2.
     */
    private void reorderProvider() {

        int order = 0;
        for ( DataDescriptor data : mProvider ) {

            if ( data.getViewType() != ITEM_VIEW_TYPE_SECTION_ITEM)
                continue;

            if ( data.getTask() != null && data.getTask().getOrder_view() != order ) {
                data.getTask().setOrder_view(order);
                SetOrderRequest.executeAsync(new SetOrderRequest.SetOffSetArgs(data.getTask().getScenario_key(), data.getTask().getTask_key(), order));
            }
            order++;
        }
    }

    /**
     * Only rows holding a task can be removed. The header, section headers, the footer and
     * out-of-range positions are ignored. The row is removed locally at once. When the server
     * responds, the loader drops and reloads that scenario's task list.
     */
    public void onRemoveItem(int position) {

        final DataDescriptor item = getItem(position);
        if ( item == null || item.getTask() == null )
            return;

        final String senario_key = item.getTask().getScenario_key();

        RemoveTaskRequest.executeAsync(new RemoveTaskRequest.RemoveTaskArgs(senario_key, item.getTask().getTask_key()), new BaseRequest.Callback() {
            @Override
            public void onResponse(RequestArgs args, RequestResponse response) {
                ScenarioDataLoader.getInstance().unloadScenarioTaskList(senario_key);
                ScenarioDataLoader.getInstance().loadScenarioTaskList(senario_key);
            }
        });
        mProvider.remove(position);

        notifyItemRemoved(position);
    }

    /**
     * Swiping is allowed only in edit mode, only on task rows, and only when the touch falls
     * inside the swipeable container.
     */
    @Override
    public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
        if (editMode && holder.getItemViewType() == ITEM_VIEW_TYPE_SECTION_ITEM) {
            if (AndroidHelper.hitTest(holder.getSwipeableContainerView(), x, y)) {
                // can swipe left and right
                return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
            } else {
                return SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
            }
        }

        return SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop position past the header is accepted. onMoveItem then moves positions 0 and 1
        // to 2.
        return dropPosition > 0;
    }

    @Override
    public void onItemDragStarted(int position) {

    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {

    }


    /**
     * Shows the views behind the row only for a non-neutral background while the row is pinned or
     * being swiped, and hides them otherwise.
     */
    @Override
    public void onSetSwipeBackground(ViewHolder holder, int position, int type) {
        final int swipeState = holder.getSwipeStateFlags();

        if ( type != SwipeableItemConstants.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND && ( isPinned(position) || (swipeState & SwipeableItemConstants.STATE_FLAG_SWIPING) != 0) ) {
            holder.mBehindViews.setVisibility(View.VISIBLE);
        }
        else {
            holder.mBehindViews.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSwipeItemStarted(ViewHolder holder, int position) {

    }

    /**
     * A left swipe pins the row. Any other result, including a right swipe or a cancel, unpins it
     * when the position is valid. NO_POSITION yields null.
     */
    @Override
    public SwipeResultAction onSwipeItem(ViewHolder holder, int position, int result) {
        if (result == SwipeableItemConstants.RESULT_SWIPED_LEFT) {
            return new SwipeLeftResultAction(this, position);
        }

        if (position != RecyclerView.NO_POSITION) {
            return new UnpinResultAction(this, position);
        } else {
            return null;
        }
    }

    /**
     * Leaves the row slid out in the swipe direction. It pins the row when the action runs and
     * tells the external listener only after the slide animation ends, and only if this action did
     * the pinning.
     */
    private static class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {

        private ScenarioContentListAdapter mAdapter;
        private final int mPosition;
        private boolean mSetPinned;

        SwipeLeftResultAction(ScenarioContentListAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            if (!mAdapter.isPinned(mPosition)) {
                mAdapter.setPinned(mPosition, true);
                mAdapter.notifyItemChanged(mPosition);
                mSetPinned = true;
            }
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();

            if (mSetPinned && mAdapter.mEventListener != null) {
                mAdapter.mEventListener.onItemPinned(mPosition);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    /**
     * Snaps the row back and clears its pin if it was set.
     */
    private static class UnpinResultAction extends SwipeResultActionDefault {
        private ScenarioContentListAdapter mAdapter;
        private final int mPosition;

        UnpinResultAction(ScenarioContentListAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            if (mPosition == 4)
                System.out.println("LD_TAG: DS | SCENARIO CONTENT UnpinResultAction position="+mPosition);

            if (mAdapter.isPinned(mPosition)) {
                mAdapter.setPinned(mPosition, false);
                mAdapter.notifyItemChanged(mPosition);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    // WARNNING: this class will be reused on re loading content so we MUST MAKE NO ASSUMPTION on them
    public static class ViewHolder extends AbstractDraggableSwipeableItemViewHolder implements View.OnClickListener, View.OnTouchListener{


        /**
         * Row views looked up by id. Any of them may be null when the inflated layout lacks that
         * id, as with the section header layout.
         */
        public TextView tvItemLabel;
        public TextView tvDescription;
        public ImageView ivThumb;
        public ImageView ivAction1;
        public ImageView ivAction2;
        public Button bAction3;

        public FrameLayout mContainer;
        public RelativeLayout mBehindViews;
        public View vMainView;

        /**
         * Raw screen coordinates of the last ACTION_UP on the container. onTouch records them
         * before the click is delivered, so onClick passes the tap point of the same gesture.
         */
        private EventListener mHolderEventListener;
        private float tapPosX;
        private float tapPosY;

        private boolean editMode;

        public void setHolderEventListener(EventListener mHolderEventListener) {
            this.mHolderEventListener = mHolderEventListener;
        }

        /**
         * Registers this holder as the touch and click listener on each view that exists in the
         * layout.
         */
        public ViewHolder(View view) {
            super(view);

            vMainView = view.findViewById(R.id.vMainViewGroup);
            tvItemLabel = view.findViewById(R.id.tvItemLabel);
            tvDescription = view.findViewById(R.id.tvDescription);
            ivThumb = view.findViewById(R.id.ivThumb);
            ivAction1 = view.findViewById(R.id.ivAction1);
            ivAction2 = view.findViewById(R.id.ivAction2);
            bAction3 = view.findViewById(R.id.bAction3);

            mContainer = view.findViewById(R.id.container);
            mBehindViews = view.findViewById(R.id.behind_views);

            if ( mContainer != null ) {
                mContainer.setOnTouchListener(this);
                mContainer.setOnClickListener(this);
            }

            if ( ivAction1 != null )
                ivAction1.setOnClickListener(this);

            if (ivAction2 != null)
                ivAction2.setOnClickListener(this);

            if (bAction3 != null)
                bAction3.setOnClickListener(this);

        }

        public boolean isEditMode() {
            return editMode;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }

        /**
         * Dispatches by which view was clicked. Without a holder listener, for example when the
         * row has not been bound as a task item, the click is dropped.
         */
        @Override
        public void onClick(View v) {

            if ( v.equals(mContainer) ) {
                if (mHolderEventListener != null) {
                    mHolderEventListener.onItemViewClicked(v, tapPosX, tapPosY, ivThumb, tvItemLabel, tvDescription, getAdapterPosition());
                }
            }
            else if ( v.equals(ivAction1) ) {
                if ( mHolderEventListener != null ) {
                    mHolderEventListener.onAction1ViewClicked(v, getAdapterPosition());
                }
            }
            else if ( v.equals(ivAction2) ) {
                if ( mHolderEventListener != null ) {
                    mHolderEventListener.onAction2ViewClicked(v, getAdapterPosition());
                }
            }
            else if ( v.equals(bAction3) ) {
                if ( mHolderEventListener != null ) {
                    mHolderEventListener.onUnderSwipeableViewButtonClicked(v, getAdapterPosition());
                }
            }
        }

        /**
         * Returns false so the container's normal click handling and the swipe handling still
         * receive the event.
         */
        @Override
        public boolean onTouch(View v, MotionEvent e) {

            if ( v.equals(mContainer)) {
                switch (e.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_UP:
                        tapPosX = e.getRawX();
                        tapPosY = e.getRawY();
                        break;

                }
            }
            return false;
        }
    }

    /**
     * ButterKnife binds these package-private fields from the inflated header layout. Each bound
     * id must exist in that layout.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.bExecModeNormal)
        Button bExecModeNormal;

        @BindView(R.id.bExecModeRecommencer)
        Button bExecModeRecommencer;

        @BindView(R.id.tvItemSubLabel)
        TextView tvItemSubLabel;

        @BindView(R.id.vItemSubLabelContainer)
        View vItemSubLabelContainer;

        @BindView(R.id.tvExecModeLabel)
        TextView tvExecModeLabel;

        @BindView(R.id.tvExecModeDescription)
        TextView tvExecModeDescription;

        @BindView(R.id.tvItemLabel)
        TextView tvItemLabel;

        @BindView(R.id.mTextInputEditTextItemLabel)
        EditText mTextInputEditTextItemLabel;

        @BindView(R.id.mTextInputLayoutItemLabel)
        ViewGroup mTextInputLayoutItemLabel;

        @BindView(R.id.vExecModeContainer)
        ViewGroup vExecModeContainer;

        public HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Inner class, one per row. It is a task wrapper for items, or an id and offset holder for
     * headers and the footer.
     */
    public class DataDescriptor {

        private long id;
        private int viewType;
        private ScenarioTaskDescriptor task;
        private boolean pinned;

        private int offsetInSeconds;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public boolean isSectionHeader() {
            return viewType == ITEM_VIEW_TYPE_SECTION_HEADER;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        /**
         * Task rows report their task's current offset, so an offset changed by onMoveItem shows
         * up here. Other rows return the offset they stored.
         */
        public int getOffsetInSeconds() {

            if (task != null)
                return task.getOffsetInSeconds();

            return offsetInSeconds;
        }

        public void setOffsetInSeconds(int offsetInSeconds) {
            this.offsetInSeconds = offsetInSeconds;
        }

        /**
         * Task rows delegate to the task. Otherwise the offset is split into hours, minutes and
         * seconds, and the leading zero units are dropped: 45 gives "45s", 125 gives "2m05s", and
         * 3725 gives "1h02m05s".
         */
        public String getOffsetLabel() {
            if (task != null)
                return task.getOffsetLabel();

            int hour = (int)Math.floor(offsetInSeconds / 3600);
            int min = (int)Math.floor((offsetInSeconds - hour* 3600) / 60);
            int sec = offsetInSeconds - hour*3600 - min*60;

            if ( hour == 0 && min == 0 )
                return String.format("%d%s", sec, "s");
            else if ( hour == 0 )
                return String.format("%sm%ss", Integer.toString(min), sec > 9 ? Integer.toString(sec) : "0"+sec);

            return String.format("%sh%sm%ss",
                    Integer.toString(hour),
                    min > 9 ? Integer.toString(min) : "0"+min,
                            sec > 9 ? Integer.toString(sec) : "0"+sec);
        }

        public boolean isPinned() {
            return pinned;
        }

        public void setPinned(boolean pinned) {
            this.pinned = pinned;
        }

        public ScenarioTaskDescriptor getTask() {
            return task;
        }

        public void setTask(ScenarioTaskDescriptor task) {
            this.task = task;
        }

    }
}
