/*
 * Shows a device's alarm history in a dialog, loaded in pages of ITEM_COUNT_LOADED entries and
 * optionally filtered by three category buttons. newInstance packs the device key, access code and
 * category into the arguments, and onCreateView reads them back. onCreateView also builds the
 * adapter, registers the fragment as an observer of the TyxalPlusData singleton and calls
 * loadData(0). loadData either asks TyxalPlusDataLoader for more entries while showing a spinner,
 * or redraws at once. update() reacts to DATA_CHANGED by running onDataUpdated on the main thread,
 * which pulls the whole list for the current device, access code and category into the adapter.
 * The observer is removed in onDestroyView, and cancelling reports the row count and access code
 * to the cancel listener.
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

import com.telletor.itydom.application.utils.StringUtils;
import com.belritix.designstudiolib.R;
import com.belritix.helpers.DimensionHelper;

import core.LocaleManager;

import data.protection.tyxalplus.TyxalPlusData;
import data.protection.tyxalplus.TyxalPlusDataLoader;

import helpers.EnumHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.protection.tyxalplus.XxdAlarmHistoryCategoryEnum;
import model.protection.tyxalplus.XxdAlarmHistoryDescriptor;

/**
 * Dialog fragment displaying Tyxal+ device alert history
 */
public class AlarmTyxalListDialog extends DialogFragment implements Observer {


    /**
     * Number of history entries asked for per load request; each tap on the load-more row asks the
     * loader for this many more.
     */
    public static final int ITEM_COUNT_LOADED = 7;


    //Listener for the cancel event.
    private OnMyCancelListener listener;

    //Listener for the refresh "timer" event.
    private OnRefreshAlarmTimerListener timerListener;

    /**
     * These views are assigned in onCreateView, so checkButtonStyle, loadData and onDataUpdated
     * must not run before the view exists.
     */
    private LinearLayout llButtonContainer;
    private Button bHistoAll;
    private Button bHistoEvents;
    private Button bHistoOnOff;
    private ProgressBar loadingIcon;
    private ListView listView;
    private XxdAlarmHistoryDescriptorAdapter adapter;

    /*local parameters*/
    private String device_key;
    /**
     * Read back from the arguments in onCreateView. After that, category changes whenever a filter
     * button is tapped, so it holds the live filter rather than the one passed in.
     */
    private String access_code;
    private XxdAlarmHistoryCategoryEnum category;


    /**
     * Notified when the dialog is cancelled.
     */
    public interface OnMyCancelListener {
        /**
         * Notifies listener of cancel event along with the access code
         *
         * @param nb number of rows currently displayed in the list
         */
        void onCancelled(int nb, String accessCode);
    }


    /**
     * Notified in order to refresh the alert timer.
     */
    public interface OnRefreshAlarmTimerListener {
        /**
         * Notifies the listener of a data / display update in order to keep the alarm "timer" up to date
         */
        void onRefreshTimer();
    }


    /**
     * Set the cancel listener
     */
    public void setOnMyCancelListener(OnMyCancelListener listener) {
        // Only one cancel listener is kept: a later call replaces it, and null turns the callback
        // off.
        this.listener = listener;
    }


    /**
     * Set the timer refresh listener
     */
    public void setOnRefreshAlarmTimerListener(OnRefreshAlarmTimerListener listener) {
        // Only one timer listener is kept, and null turns the callback off; it is called on every
        // load request and every data update.
        this.timerListener = listener;
    }


    /**
     * Creates a new instance of this fragment initialized with the device unique identifier
     *
     * @param device_key
     */
    public static AlarmTyxalListDialog newInstance(String device_key, String access_code, XxdAlarmHistoryCategoryEnum category) {
        AlarmTyxalListDialog f = new AlarmTyxalListDialog();

        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreateView.
        args.putString("DEVICE_KEY", device_key);
        args.putString("ACCESS_CODE", access_code);
        // A null category is not stored. onCreateView then falls back to UNACKNOWLEDGED, which
        // keeps the filter buttons hidden.
        if (category != null) {
            args.putString("CATEGORY", category.toString());
        }
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when called before the dialog is built in onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Belritix_Dialog);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the window content is set, which is why it happens here
        // rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Set title
        getDialog().setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-ALERT-HISTORY}"));

        //Cancel if touch out
        getDialog().setCanceledOnTouchOutside(true);

        //retrieve device key
        device_key = getArguments().getString("DEVICE_KEY");
        access_code = getArguments().getString("ACCESS_CODE");
        // With no CATEGORY argument the default string is UNACKNOWLEDGED's, and EnumHelper turns
        // the stored string back into the enum value.
        category = EnumHelper.getEnumFromString(XxdAlarmHistoryCategoryEnum.class, getArguments().getString("CATEGORY", XxdAlarmHistoryCategoryEnum.UNACKNOWLEDGED.toString()));

        //Inflate layout
        View rootView = inflater.inflate(R.layout.fragment_dialog_tyxal, container, false);

        //retrieve dialog elements
        llButtonContainer = (LinearLayout) rootView.findViewById(R.id.llButtonContainer);
        bHistoAll = (Button) rootView.findViewById(R.id.bHistoAll);
        bHistoOnOff = (Button) rootView.findViewById(R.id.bHistoOnOff);
        bHistoEvents = (Button) rootView.findViewById(R.id.bHistoEvents);
        loadingIcon = (ProgressBar) rootView.findViewById(R.id.loadingIcon);
        listView = (ListView) rootView.findViewById(R.id.lvAlerts);

        //ListView Adapter
        adapter = new XxdAlarmHistoryDescriptorAdapter();
        // The adapter is built here because its constructor takes an inflater from getActivity(),
        // which must already be attached.
        listView.setAdapter(adapter);

        //Update category buttons
        //For unacknowledged alerts, don't display category buttons
        if (category != XxdAlarmHistoryCategoryEnum.UNACKNOWLEDGED) {
            llButtonContainer.setVisibility(View.VISIBLE);
            // Highlights the button matching the starting category before any tap.
            checkButtonStyle();

            bHistoAll.setText(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-HISTCATG-ALL}"));
            bHistoOnOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-HISTCATG-ON-OFF}"));
            bHistoEvents.setText(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-HISTCATG-WITHOUT-ON-OFF}"));

            //button listener
            bHistoAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Each filter button restarts at index 0. loadData then either shows what the
                    // loader already holds for the new category or requests its first page.
                    category = XxdAlarmHistoryCategoryEnum.ALL;
                    checkButtonStyle();
                    loadData(0);
                }
            });

            //button listener
            bHistoOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    category = XxdAlarmHistoryCategoryEnum.ON_OFF;
                    checkButtonStyle();
                    loadData(0);
                }
            });

            //button listener
            bHistoEvents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    category = XxdAlarmHistoryCategoryEnum.WITHOUT_ON_OFF;
                    checkButtonStyle();
                    loadData(0);
                }
            });
        }

        //refresh data listener
        TyxalPlusData.getInstance().addObserver(this);

        //update data
        loadData(0);

        // By this point the fragment is registered as an observer, which onDestroyView undoes. The
        // first loadData(0) has either drawn the rows already or shown the spinner until update()
        // fires.
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // The width is 700 dp converted to pixels for this activity's density, and the height
        // fills the parent. This is set in onResume, once the dialog window exists.
        window.setLayout(DimensionHelper.convertOneDpToPixel(700, getActivity()),
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
    }


    @Override
    public void onDestroyView() {
        // Unregistering before the view is destroyed keeps later DATA_CHANGED notifications from
        // reaching released views; this pairs with the addObserver call in onCreateView.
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
        if (listener != null) {
            // The count comes from the adapter, so it includes the load-more row while the list is
            // incomplete. For example, 7 loaded entries that are not completed report 8.
            listener.onCancelled(adapter.getCount(), access_code);
        }
    }


    // ============================================================
    // REFRESH DATA
    // ============================================================

    @Override
    public void update(Observable observable, Object data) {
        // No activity anymore
        if (getActivity() == null) {
            // Notifications arriving after the fragment is detached are dropped, since
            // onDataUpdated needs live views and resources.
            return;
        }

        // Handle
        if (data != null && data.equals(TyxalPlusData.DATA_CHANGED)) {
            // Notifications may arrive on any thread. On the main thread the views are updated
            // directly; otherwise the work is posted to the root view.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                onDataUpdated();

            } else if (getView() != null) {
                // Posting through the root view runs onDataUpdated on the main thread. When
                // getView() is null, the notification is dropped.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        onDataUpdated();
                    }
                });
            }
        }
    }


    /**
     * Update the data displayed in the listview for the current device
     */
    private void onDataUpdated() {

        //refresh the timer
        if (timerListener != null) {
            // Steps in order: refresh the timer, hide the spinner, replace the adapter items with
            // the full list for the current device, access code and category, then set the
            // completed flag, which decides whether the load-more row stays.
            timerListener.onRefreshTimer();
        }

        //hide Loading icon
        loadingIcon.setVisibility(View.INVISIBLE);

        //Update model
        adapter.setItems(TyxalPlusData.getInstance().getAlarmHistoryList(device_key, access_code, category));

        //Update loading "state"
        adapter.setCompleted(TyxalPlusDataLoader.getInstance().isAlarmHistoryListCompleted(device_key, access_code, category));
    }


    /**
     * Send a request in order to retrieve the next ITEM_COUNT_LOADED alarm history entries for the device,
     * or display the data if it is already loaded
     */
    private void loadData(int index) {
        // Example: after a first page of 7 entries, the load-more row calls loadData(7). If the
        // loader does not report index 7 as loaded, the spinner shows and 7 more entries are
        // requested, and the list is redrawn later through update(). The request itself takes only
        // the count, not the index. With a null category nothing happens.
        if (category == null) {
            return;
        }

        //refresh the timer
        if (timerListener != null) {
            timerListener.onRefreshTimer();
        }

        //Find out if the data is already loaded or not
        if (category != null && !TyxalPlusDataLoader.getInstance().isAlarmHistoryListLoaded(device_key, access_code, category, index)) {

            //Display Loading icon
            loadingIcon.setVisibility(View.VISIBLE);

            // Loading may take a while... Load alarm history
            TyxalPlusDataLoader.getInstance().loadNextAlarmHistoryList(device_key, access_code, category, ITEM_COUNT_LOADED);

        } else {
            // When the loader reports the range from index as loaded, no request is sent and the
            // list is redrawn at once.
            onDataUpdated();
        }
    }


    /**
     * Adapter over the full history list for one category. A trailing load-more row is added while
     * the loader reports the list as incomplete, and that row's position yields a null item.
     */
    public class XxdAlarmHistoryDescriptorAdapter extends BaseAdapter {
        /**
         * Formats as day name, day, month name, year and 24-hour time in the default locale. The
         * one instance is used only from getView.
         */
        private final SimpleDateFormat sdfParser = new SimpleDateFormat("EEEE d MMMM yyyy HH:mm");
        private final LayoutInflater inflater;

        private List<XxdAlarmHistoryDescriptor> items;
        private boolean completed;


        public XxdAlarmHistoryDescriptorAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }


        /**
         * The list is held by reference, not copied, and each call redraws every row.
         */
        public void setItems(List<XxdAlarmHistoryDescriptor> items) {
            this.items = items;
            notifyDataSetChanged();
        }


        public void setCompleted(boolean completed) {
            // Returning when nothing changed avoids a redraw on every refresh.
            if (this.completed == completed) {
                return;
            }

            this.completed = completed;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            //An extra "load more" row is shown while the list is not completed
            if (!completed && items != null) {
                // Example: 7 items not yet completed give 8 rows, the last being load-more. While
                // items is null the count is 0 whatever completed is, so no load-more row appears
                // before the first list arrives.
                return 1 + (items != null ? items.size() : 0);

            } else {
                return items != null ? items.size() : 0;
            }
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public XxdAlarmHistoryDescriptor getItem(int position) {
            // Positions at or past items.size() return null, which is how getView tells the
            // load-more row from real entries.
            return items != null && position < items.size() ? items.get(position) : null;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlertHolder holder;
            // A new row is inflated only when there is no recycled view, and its child views are
            // cached in an AlertHolder tag so later reuse skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_alarm_tyxal_histo, parent, false);
                holder = new AlertHolder();
                holder.lInfoContainer = (LinearLayout)  convertView.findViewById(R.id.lInfoContainer);
                holder.tvAlertTitle = (TextView) convertView.findViewById(R.id.tvAlertTitle);
                holder.tvAlertMessage = (TextView) convertView.findViewById(R.id.tvAlertMessage);
                holder.tvAlertDate = (TextView) convertView.findViewById(R.id.tvAlertDate);
                holder.bLoad = (Button) convertView.findViewById(R.id.bLoad);
                convertView.setTag(holder);
            } else {
                holder = (AlertHolder) convertView.getTag();
            }


            final XxdAlarmHistoryDescriptor item = getItem(position);

            if (item != null) {

                // Both branches set the visibility of the info block and the button, because a
                // recycled row may have shown the other kind before.
                holder.lInfoContainer.setVisibility(View.VISIBLE);
                holder.bLoad.setVisibility(View.GONE);

                //Display the alert
                String title = "";
                // Example: zones [1, 3] add the suffix " - Zone 1, 3" after the localized label;
                // no zones means no suffix.
                if (item.getZones() != null && item.getZones().size() > 0) {
                    title = " - Zone " + StringUtils.join(item.getZones(), ", ");
                }

                holder.tvAlertTitle.setText(LocaleManager.getLocalizedString(item.getLabel()) + title);
                // Falls back to the originator id when the name is null, and adds the type in
                // parentheses only when it is set.
                holder.tvAlertMessage.setText(LocaleManager.getLocalizedString(item.getOriginatorName() != null ? item.getOriginatorName() : item.getOriginatorId()) + (item.getOriginatorType() != null ? " (" + item.getOriginatorType() + ")" : ""));
                //Time
                holder.tvAlertDate.setText("");
                // The date is cleared first so a recycled row does not keep an older entry's time.
                // Timestamps of zero or less leave it blank, and a NullPointerException while
                // formatting is caught and printed.
                try {
                    if (item.getTimestamp() > 0) {
                        holder.tvAlertDate.setText(sdfParser.format(new Date(item.getTimestamp())));
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
            else {
                // INVISIBLE hides the info block but keeps its layout space.
                holder.lInfoContainer.setVisibility(View.INVISIBLE);
                holder.bLoad.setVisibility(View.VISIBLE);
                holder.bLoad.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-LOAD-MORE}"));
                // The next load starts at the current item count, so loadData checks whether
                // entries from that index on are already loaded.
                holder.bLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Load next device alerts
                        loadData(items.size());
                    }
                });
            }

            return convertView;
        }
    }


    /**
     * Used to hold reusable View items
     */
    public static class AlertHolder {
        /**
         * Filled once when a row is inflated and reused each time that row is recycled.
         */
        public LinearLayout lInfoContainer;
        public TextView tvAlertTitle;
        public TextView tvAlertMessage;
        public TextView tvAlertDate;
        public Button bLoad;
    }

    /**
     * Marks the current category's button as selected and the other two as unselected. Any other
     * category, such as UNACKNOWLEDGED or null, leaves all three unselected. It uses
     * getResources(), so the fragment must be attached.
     */
    private void checkButtonStyle() {
        if (category == XxdAlarmHistoryCategoryEnum.ALL) {
            bHistoAll.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            bHistoAll.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));

            bHistoOnOff.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoOnOff.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

            bHistoEvents.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoEvents.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
        }
        else if (category == XxdAlarmHistoryCategoryEnum.ON_OFF) {
            bHistoAll.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoAll.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

            bHistoOnOff.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            bHistoOnOff.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));

            bHistoEvents.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoEvents.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
        }
        else if (category == XxdAlarmHistoryCategoryEnum.WITHOUT_ON_OFF) {
            bHistoAll.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoAll.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

            bHistoOnOff.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoOnOff.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

            bHistoEvents.setBackgroundResource(R.drawable.button_x3d_selector_selected);
            bHistoEvents.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_selected));
        }
        else {//ALL others
            bHistoAll.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoAll.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

            bHistoOnOff.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoOnOff.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));

            bHistoEvents.setBackgroundResource(R.drawable.button_x3d_selector_unselected);
            bHistoEvents.setTextColor(getResources().getColor(R.color.button_x3d_text_selector_unselected));
        }

    }


}
