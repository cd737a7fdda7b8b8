/*
 * Shows the alarm faults of one device as a paged list, filtered by one of four categories that
 * the user picks with buttons. newInstance packs the device key, access code, category and
 * statistics into the arguments, and onCreateView reads them back, labels and enables the buttons
 * from the counts, registers with the TyxalPlusData singleton and asks for the first page.
 * loadData either starts a fetch through TyxalPlusDataLoader with the spinner shown, or refreshes
 * from what is already held. When TyxalPlusData notifies DATA_CHANGED, update moves to the main
 * thread and onDataUpdated copies the list and its completion flag into the adapter. The adapter
 * adds a trailing "load more" row until the list is complete, and that row asks for the next page.
 */
package com.belritix.designstudiolib.business.protection;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.helpers.DimensionHelper;

import core.LocaleManager;

import data.protection.tyxalplus.TyxalPlusData;
import data.protection.tyxalplus.TyxalPlusDataLoader;

import helpers.EnumHelper;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.protection.tyxalplus.XxdAlarmFaultCategoryEnum;
import model.protection.tyxalplus.XxdAlarmFaultDescriptor;
import model.protection.tyxalplus.XxdAlarmFaultsStatisticsDescriptor;

public class FaultTyxalListDialog extends DialogFragment implements Observer {
    /**
     * Page size handed to loadNextAlarmFaultList on each fetch.
     */
    public static final int ITEM_COUNT_LOADED = 7;

    /**
     * onCancelled receives adapter.getCount(), which includes the "load more" row while the list
     * is incomplete, so 7 loaded items of an unfinished list report 8.
     */
    public interface OnMyCancelListener {
        void onCancelled(int alarm_items_viewed);
    }
    private OnMyCancelListener listener;
    public void setOnMyCancelListener(OnMyCancelListener listener) {
        this.listener = listener;
    }

    /**
     * Notified on every loadData call that has a category and on every onDataUpdated.
     */
    public interface OnRefreshAlarmTimerListener {
        void onRefreshTimer();
    }
    private OnRefreshAlarmTimerListener timerListener;
    public void setOnRefreshAlarmTimerListener(OnRefreshAlarmTimerListener listener) {
        this.timerListener = listener;
    }

    /**
     * The category is stored only when non-null, and a missing entry later falls back to
     * OPEN_ENTRANCE. The stats are dereferenced without a null check in onCreateView, so callers
     * must pass a non-null descriptor.
     */
    public static FaultTyxalListDialog newInstance(String deviceKey, String accessCode, XxdAlarmFaultCategoryEnum cat, XxdAlarmFaultsStatisticsDescriptor stats) {
        FaultTyxalListDialog f = new FaultTyxalListDialog();

        Bundle args = new Bundle();
        args.putString("DEVICE_KEY", deviceKey);
        args.putString("ACCESS_CODE", accessCode);
        if (cat != null)
            args.putString("CATEGORY", cat.toString());
        args.putSerializable("STATS", stats);
        f.setArguments(args);

        return f;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all input travels
     * in the arguments bundle and not in constructor parameters.
     */
    public FaultTyxalListDialog() {
    }

    private Button bFaultEntrance;
    private Button bFaultSelf;
    private Button bFaultOthers;
    private Button bFaultInhibitions;
    private ProgressBar loadingIcon;
    private ListView listView;

    private String access_code;
    private String device_key;
    /**
     * Currently selected category, changed by the button handlers and read by loadData,
     * onDataUpdated and checkButtonStyle.
     */
    private XxdAlarmFaultCategoryEnum category;
    private XxdAlarmFaultsStatisticsDescriptor current_stats;
    private XxdAlarmFaultDescriptorAdapter adapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before onCreateDialog builds the dialog, for it to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Belritix_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before any content is set on the window, which the base dialog
        // has not done yet at this point.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-ALERT-HISTORY}"));
        getDialog().setCanceledOnTouchOutside(true);

        device_key = getArguments().getString("DEVICE_KEY");
        access_code = getArguments().getString("ACCESS_CODE");
        // When no CATEGORY was stored, the default string passed here is OPEN_ENTRANCE's own
        // toString, so the first list shown is open entrances.
        category = EnumHelper.getEnumFromString(XxdAlarmFaultCategoryEnum.class, getArguments().getString("CATEGORY", XxdAlarmFaultCategoryEnum.OPEN_ENTRANCE.toString()));
        current_stats = (XxdAlarmFaultsStatisticsDescriptor) getArguments().getSerializable("STATS");

        View v = inflater.inflate(R.layout.fragment_dialog_tyxal_fault, container, false);
        this.bFaultEntrance = (Button) v.findViewById(R.id.bFaultEntrance);
        this.bFaultSelf = (Button) v.findViewById(R.id.bFaultSelf);
        this.bFaultOthers = (Button) v.findViewById(R.id.bFaultOthers);
        this.bFaultInhibitions = (Button) v.findViewById(R.id.bFaultInhibitions);
        this.loadingIcon = (ProgressBar)v.findViewById(R.id.loadingIcon);
        this.listView = (ListView)v.findViewById(R.id.lvAlerts);

        // The adapter's inflater comes from getActivity(), so it is built only here, while the
        // fragment is attached.
        adapter = new XxdAlarmFaultDescriptorAdapter();
        listView.setAdapter(adapter);

        // Highlights the initial category's button before any data arrives.
        checkButtonStyle();

        // Set text of buttons
        String btnLabel = current_stats.getOpenEntrance()>0?"{CLSID-LBL-XXD-FAULTSTAT-OPEN-ENTRANCE}":"{CLSID-LBL-XXD-FAULTCATG-OPEN-ENTRANCE}";
        // The key with a count is used when the count is above zero, and the category-only key
        // otherwise. The bare "%1$" placeholder is turned into "%1$d" so that String.format
        // inserts the int, for example "(%1$)" with 3 open entrances becomes "(3)". A text with no
        // placeholder ignores the extra argument.
        this.bFaultEntrance.setText(String.format(LocaleManager.getLocalizedString(btnLabel).replace("%1$","%1$d"), current_stats.getOpenEntrance()));

        btnLabel = current_stats.getSelfProtection()>0?"{CLSID-LBL-XXD-FAULTSTAT-SELF-PROTECTIONS}":"{CLSID-LBL-XXD-FAULTCATG-SELF-PROTECTIONS}";
        this.bFaultSelf.setText(String.format(LocaleManager.getLocalizedString(btnLabel).replace("%1$","%1$d"), current_stats.getSelfProtection()));

        btnLabel = current_stats.getOthers()>0?"{CLSID-LBL-XXD-FAULTSTAT-OTHERS}":"{CLSID-LBL-XXD-FAULTCATG-OTHERS}";
        this.bFaultOthers.setText(String.format(LocaleManager.getLocalizedString(btnLabel).replace("%1$","%1$d"), current_stats.getOthers()));

        btnLabel = current_stats.getInhibitions()>0?"{CLSID-LBL-XXD-FAULTSTAT-INHIBITIONS}":"{CLSID-LBL-XXD-FAULTCATG-INHIBITIONS}";
        this.bFaultInhibitions.setText(String.format(LocaleManager.getLocalizedString(btnLabel).replace("%1$","%1$d"), current_stats.getInhibitions()));

        // Enable/Disable buttons
        if (current_stats.getOpenEntrance()>0) {
            this.bFaultEntrance.setEnabled(true);
            this.bFaultEntrance.setAlpha(1.0f);
        } else {
            this.bFaultEntrance.setEnabled(false);
            this.bFaultEntrance.setAlpha(0.5f);
        }
        if (current_stats.getSelfProtection()>0) {
            this.bFaultSelf.setEnabled(true);
            this.bFaultSelf.setAlpha(1.0f);
        } else {
            this.bFaultSelf.setEnabled(false);
            this.bFaultSelf.setAlpha(0.5f);
        }
        if (current_stats.getOthers()>0) {
            this.bFaultOthers.setEnabled(true);
            this.bFaultOthers.setAlpha(1.0f);
        } else {
            this.bFaultOthers.setEnabled(false);
            this.bFaultOthers.setAlpha(0.5f);
        }
        if (current_stats.getInhibitions()>0) {
            this.bFaultInhibitions.setEnabled(true);
            this.bFaultInhibitions.setAlpha(1.0f);
        } else {
            this.bFaultInhibitions.setEnabled(false);
            this.bFaultInhibitions.setAlpha(0.5f);
        }

        // Buttons handlers
        this.bFaultEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                category = XxdAlarmFaultCategoryEnum.OPEN_ENTRANCE;
                checkButtonStyle();
                loadData(0);
            }
        });
        this.bFaultSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                category = XxdAlarmFaultCategoryEnum.SELF_PROTECTIONS;
                checkButtonStyle();
                loadData(0);
            }
        });
        this.bFaultOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                category = XxdAlarmFaultCategoryEnum.OTHERS;
                checkButtonStyle();
                loadData(0);
            }
        });
        this.bFaultInhibitions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                category = XxdAlarmFaultCategoryEnum.INHIBITIONS;
                checkButtonStyle();
                loadData(0);
            }
        });

        // The observer is paired with deleteObserver in onDestroyView, so notifications reach this
        // dialog only while its views exist.
        TyxalPlusData.getInstance().addObserver(this);
        loadData(0);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        // Sets a fixed width of 700 dp, converted to pixels for the device, and full height, with
        // the window centred.
        window.setLayout(DimensionHelper.convertOneDpToPixel(700f, getActivity()), WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroyView() {
        // The observer is removed before the base class tears the view down, so no later update
        // touches released views.
        TyxalPlusData.getInstance().deleteObserver(this);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener is optional, and the count it receives may include the "load more" row.
        if (listener != null)
            listener.onCancelled(adapter.getCount());
    }

    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null)
            return;

        if (data != null && data.equals(TyxalPlusData.DATA_CHANGED)) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                onDataUpdated();
            } else {
                if (getView() != null)
                    getView().post(new Runnable() {
                        public void run() {
                            onDataUpdated();
                        }
                    });
            }
        }
    }

    /**
     * Must run on the main thread, since it touches views and the adapter. It hides the spinner
     * even when the list did not change.
     */
    private void onDataUpdated() {
        // Refresh the alarm timer
        if (timerListener != null)
            timerListener.onRefreshTimer();
        loadingIcon.setVisibility(View.INVISIBLE);

        // The adapter keeps the returned list reference as it is. setItems always redraws, while
        // setCompleted redraws only when the flag flips.
        adapter.setItems(TyxalPlusData.getInstance().getAlarmFaultList(device_key, access_code, category));
        adapter.setCompleted(TyxalPlusDataLoader.getInstance().isAlarmFaultListCompleted(device_key, access_code, category));
    }

    /**
     * Rows are the fault items in order, followed by one extra "load more" row while completed is
     * false.
     */
    public class XxdAlarmFaultDescriptorAdapter extends BaseAdapter {
        private List<XxdAlarmFaultDescriptor> items;
        private boolean completed;
        private final LayoutInflater inflater;

        public XxdAlarmFaultDescriptorAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        public void setItems(List<XxdAlarmFaultDescriptor> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setCompleted(boolean completed) {
            if (this.completed == completed)
                return;
            this.completed = completed;
            notifyDataSetChanged();
        }

        /**
         * With 7 items and the list incomplete this gives 8 rows: positions 0 to 6 are faults and
         * 7 is "load more". With no items yet it gives 0, so no "load more" row appears before the
         * first data arrives.
         */
        @Override
        public int getCount() {
            // Add "Load more" button
            if (completed || items == null)
                return items != null ? items.size() : 0;
            return 1+ (items != null ? items.size() : 0);
        }

        @Override
        public XxdAlarmFaultDescriptor getItem(int position) {
            // Any position past the list, which is the trailing row, yields null, and getView
            // treats null as the "load more" row.
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AlertHolder holder;
            // Recycled rows reuse the holder stored in their tag, so the view lookups happen only
            // once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_alarm_tyxal_histo, parent, false);
                holder = new AlertHolder();
                holder.lInfoContainer = (LinearLayout) convertView.findViewById(R.id.lInfoContainer);
                holder.tvAlertTitle = (TextView) convertView.findViewById(R.id.tvAlertTitle);
                holder.tvAlertMessage = (TextView) convertView.findViewById(R.id.tvAlertMessage);
                holder.tvAlertDate = (TextView) convertView.findViewById(R.id.tvAlertDate);
                holder.bLoad = (Button) convertView.findViewById(R.id.bLoad);
                convertView.setTag(holder);
            } else {
                holder = (AlertHolder) convertView.getTag();
            }

            XxdAlarmFaultDescriptor fi = getItem(position);
            if (fi != null) {
                holder.lInfoContainer.setVisibility(View.VISIBLE);
                holder.bLoad.setVisibility(View.GONE);

                holder.tvAlertTitle.setText(LocaleManager.getLocalizedString(fi.getLabel()));
                // The message uses the localized product name, or else the localized product id,
                // followed by a space, then the type in parentheses. A name with type "T1" gives
                // "Name (T1)", and with neither name nor id only "(T1)" remains.
                holder.tvAlertMessage.setText((fi.getProductName()!=null?LocaleManager.getLocalizedString(fi.getProductName())+" ":fi.getProductId()!=null?LocaleManager.getLocalizedString(fi.getProductId())+" ":"")+ (fi.getProductType()!=null?"("+fi.getProductType()+")":""));
                holder.tvAlertDate.setText(fi.getZone());
            } else {
                // INVISIBLE rather than GONE keeps the row's height, so the button row matches the
                // fault rows.
                holder.lInfoContainer.setVisibility(View.INVISIBLE);
                holder.bLoad.setVisibility(View.VISIBLE);
                holder.bLoad.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-LOAD-MORE}"));
                // The click handler is set on every bind because rows are recycled. items is
                // non-null here, since this row exists only when items is set, and its size is the
                // next offset: 7 items lead to loadData(7).
                holder.bLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData(items.size());
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Caches one row's child views so that getView does not look them up again.
     */
    public static class AlertHolder {
        public LinearLayout lInfoContainer;
        public TextView tvAlertTitle;
        public TextView tvAlertMessage;
        public TextView tvAlertDate;
        public Button bLoad;
    }

    /**
     * The offset is used only to ask whether that page is already held, and loadNextAlarmFaultList
     * itself receives no offset. A held page skips the spinner and refreshes straight from the
     * stored list.
     */
    private void loadData(int offset) {
        // With no category nothing loads and the timer listener is not notified.
        if (category == null)
            return;

        if (timerListener != null)
            timerListener.onRefreshTimer();

        if (category != null && !TyxalPlusDataLoader.getInstance().isAlarmFaultListLoaded(device_key, access_code, category, offset)) {
            loadingIcon.setVisibility(View.VISIBLE);
            TyxalPlusDataLoader.getInstance().loadNextAlarmFaultList(device_key, access_code, category, ITEM_COUNT_LOADED);
        } else {
            // Forcing refresh
            onDataUpdated();
        }
    }

    /**
     * Gives the button for the current category the selected background and text colour and all
     * others the unselected look. A null category leaves all four unselected.
     */
    private void checkButtonStyle() {
        if (category == XxdAlarmFaultCategoryEnum.OPEN_ENTRANCE) {
            this.bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            this.bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
            this.bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            this.bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            this.bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
        } else if (category == XxdAlarmFaultCategoryEnum.SELF_PROTECTIONS) {
            this.bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            this.bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            this.bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
            this.bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            this.bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
        } else if (category == XxdAlarmFaultCategoryEnum.OTHERS) {
            this.bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            this.bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            this.bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            this.bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
            this.bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
        } else if (category == XxdAlarmFaultCategoryEnum.INHIBITIONS) {
            this.bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            this.bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            this.bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            this.bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            this.bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
        } else {
            this.bFaultEntrance.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultEntrance.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            this.bFaultSelf.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultSelf.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            this.bFaultOthers.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultOthers.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
            this.bFaultInhibitions.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            this.bFaultInhibitions.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
        }
    }
}
