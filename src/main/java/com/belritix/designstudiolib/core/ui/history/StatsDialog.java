/*
 * Lets the user pick a device category and then a device within it, and hands the chosen device to
 * the current page of the hosting activity. When the view is created, a background task fetches
 * the categories. Tapping a category starts a second task for that category's devices. When that
 * task answers, the device list is filled and slides in over the category list. Shared flags stop
 * overlapping loads and overlapping slide transitions, and cancelling the dialog cancels any task
 * that has not finished.
 */
package com.belritix.designstudiolib.core.ui.history;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.core.data.history.request.GetCategoriesObjectListTask;
import com.belritix.designstudiolib.core.data.history.request.GetDevicesObjectListTask;
import com.belritix.designstudiolib.core.model.device.DeviceCategoryDescriptor;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.fragments.Page;
import com.belritix.helpers.PictureHelper;

import core.LocaleManager;

import java.util.ArrayList;

public class StatsDialog extends DialogFragment {
    /**
     * View references are bound in onCreateView and read by the animation listeners and the
     * loading helpers.
     */
    private ProgressBar loadingIcon;
    private TextView tvTitle;
    private ImageView ivBack;
    private ListView lvCategories;
    private ListView lvDevices;

    /**
     * True while a device-list request is pending. startLoading and endLoading check and set it so
     * that only one category tap at a time starts a request.
     */
    private Boolean loading = false;
    /**
     * True while the two slide animations of showSubList or hideSubList run; either method returns
     * at once while it is set.
     */
    private Boolean transitionInProgress = false;
    /**
     * Set only when a slide animation finishes, so it reflects the finished position and not the
     * one being animated towards.
     */
    private boolean isSubListVisible;

    /**
     * Each running task is kept so that onCancel and a later category tap can cancel it; the
     * adapters stay null until onCreateView.
     */
    private GetCategoriesObjectListTask categories_task;
    private StatsCategoriesAdapter categories_adapter;
    private GetDevicesObjectListTask devices_task;
    private StatsDevicesAdapter devices_adapter;

    /**
     * Takes no arguments; all data is loaded after the view is created.
     */
    public static StatsDialog newInstance() {
        return new StatsDialog();
    }

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title style with the library theme is applied only from API 11 up; older versions
        // keep the default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Belritix_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requests the no-title window feature on every API level, unlike the style set in
        // onCreate.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example by a touch outside once that is enabled
        // in onCreateView. Each task that has not reached FINISHED is cancelled before the
        // superclass handles the cancel.
        if (categories_task != null && categories_task.getStatus() != AsyncTask.Status.FINISHED) {
            categories_task.cancel(true);
        }
        if (devices_task != null && devices_task.getStatus() != AsyncTask.Status.FINISHED) {
            devices_task.cancel(true);
        }
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A touch outside the dialog cancels it, and that goes through onCancel, which stops
        // pending tasks.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-CONFIGURATEUR-HISTORIC}"));
        View view = inflater.inflate(R.layout.history_category_list_dialog_fragment, container, false);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        loadingIcon = (ProgressBar) view.findViewById(R.id.loadingIcon);
        lvCategories = (ListView) view.findViewById(R.id.lvCategories);
        lvDevices = (ListView) view.findViewById(R.id.lvDevices);

        // tvTitle starts with the history label. showSubList replaces it with the category label
        // and hideSubList restores it.
        tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CONFIGURATEUR-HISTORIC}", inflater.getContext()));

        // Items without a category id are ignored. Taps made while a device request is pending are
        // also ignored, because startLoading returns false then.
        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                final DeviceCategoryDescriptor item = categories_adapter.getItem(position);
                if (item != null && item.getCategoryCLSID_cdata() != null) {
                    if (startLoading()) {
                        // A device task that is still running is cancelled before the field is
                        // overwritten, since onCancel can reach only the task held in the field.
                        if (devices_task != null && devices_task.getStatus() != AsyncTask.Status.FINISHED) {
                            devices_task.cancel(true);
                        }
                        // The label is captured now because it is used as the title key only once
                        // the asynchronous response has been shown.
                        final String catg_label = item.getLabel();

                        devices_task = new GetDevicesObjectListTask(item.getCategoryCLSID_cdata());
                        devices_task.setOnGetDevicesObjectListResponseListener(new GetDevicesObjectListTask.OnGetDevicesObjectListResponseListener() {
                            @Override
                            public void onResponse(final ArrayList<DeviceDescriptor> result) {
                                // The work is posted to lvDevices so that the refresh, the end of
                                // loading and the slide run on the UI thread. The list is filled
                                // before the slide, so it already has rows when it becomes
                                // visible.
                                if (devices_adapter != null && lvDevices != null) {
                                    lvDevices.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            devices_adapter.refreshAdapter(result);
                                            endLoading();
                                            showSubList(catg_label);
                                        }
                                    });
                                }

                            }

                            @Override
                            public void onCancelled() {
                                // On cancellation only the loading state is reset; the visible
                                // list and the title stay as they were.
                                if (lvDevices != null) {
                                    lvDevices.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            endLoading();
                                        }
                                    });
                                }
                            }
                        });
                        devices_task.execute();
                    }
                }
            }
        });
        // Both adapters start with no list, so getCount returns 0 and the lists are empty until a
        // task answers.
        categories_adapter = new StatsCategoriesAdapter(inflater.getContext());
        lvCategories.setAdapter(categories_adapter);

        devices_adapter = new StatsDevicesAdapter(inflater.getContext());
        lvDevices.setAdapter(devices_adapter);

        // The device is passed to the activity's current page and the dialog is closed. The cast
        // assumes the host is a Project, and a null current page leaves the dialog open.
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                final DeviceDescriptor item = devices_adapter.getItem(position);
                if (item != null && getActivity() != null) {
                    Page currentFragment = ((Project) getActivity()).getCurrentFragment();
                    if (currentFragment == null)
                        return;
                    currentFragment.addStatsView(item);
                    getDialog().dismiss();
                }
            }
        });

        // The categories load runs each time the view is created and does not use the loading
        // flag, so no spinner shows. Its result replaces the adapter's list on the UI thread, and
        // its cancellation is ignored.
        categories_task = new GetCategoriesObjectListTask();
        categories_task.setOnGetCategoriesObjectListResponseListener(new GetCategoriesObjectListTask.OnGetCategoriesObjectListResponseListener() {
            @Override
            public void onResponse(final ArrayList<DeviceCategoryDescriptor> result) {
                if (categories_adapter != null && lvCategories != null) {
                    lvCategories.post(new Runnable() {
                        @Override
                        public void run() {
                            categories_adapter.refreshAdapter(result);
                        }
                    });
                }
            }

            @Override
            public void onCancelled() {

            }
        });
        categories_task.execute();

        // The back arrow returns to the categories; hideSubList does nothing while a slide runs or
        // when the device list is already hidden.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSubList();
            }
        });

        return view;
    }

    /**
     * Shows the spinner and returns true only when no load is pending. For example, with two quick
     * taps the first sets loading and starts a task, and the second gets false and does nothing.
     */
    private boolean startLoading() {
        synchronized (this.loading) {
            if (this.loading)
                return false;
            loadingIcon.setVisibility(View.VISIBLE);
            this.loading = true;
            return true;
        }
    }

    /**
     * Clears the flag and hides the spinner with INVISIBLE, which keeps its layout space. Called
     * from both the response and the cancellation runnables.
     */
    private void endLoading() {
        synchronized (this.loading) {
            this.loading = false;
            loadingIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Slides the category list out to the left while the device list slides in from the right,
     * both over 250 ms. With a list width of 600 px, the categories move from 0 to -600 and the
     * devices from 600 to 0.
     */
    private void showSubList(final String catg_label) {
        synchronized (transitionInProgress) {
            if (transitionInProgress)
                return;
            if (isSubListVisible)
                return;
            transitionInProgress = true;
        }

        // Both animations use the category list's width, measured now, as the slide distance.
        TranslateAnimation categoriesAnimation = new TranslateAnimation(
                0,
                (float) -lvCategories.getWidth(),
                0, 0f);
        categoriesAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the categories slide out, they are removed from layout, the back arrow
                // appears and the title shows the localized category label. The activity check
                // skips the title when the fragment is no longer attached.
                lvCategories.setVisibility(View.GONE);
                ivBack.setVisibility(View.VISIBLE);
                if (getActivity() != null)
                    tvTitle.setText(LocaleManager.getLocalizedString(catg_label, getActivity()));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        categoriesAnimation.setDuration(250);
        // fillAfter keeps each list at its end offset once the animation stops.
        categoriesAnimation.setFillAfter(true);
        lvCategories.startAnimation(categoriesAnimation);

        TranslateAnimation devicesAnimation = new TranslateAnimation(
                (float) lvCategories.getWidth(),
                0,
                0, 0f);
        devicesAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The device list becomes visible as its slide starts, so it is drawn while moving
                // in.
                lvDevices.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Raising the device list above the categories in their parent comes before the
                // flags are updated. The visible flag is set only here, at the end of the device
                // animation.
                lvDevices.bringToFront();
                synchronized (transitionInProgress) {
                    isSubListVisible = true;
                    transitionInProgress = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        devicesAnimation.setDuration(250);
        devicesAnimation.setFillAfter(true);
        lvDevices.startAnimation(devicesAnimation);
    }

    /**
     * Mirrors showSubList. The categories return from -width to 0 while the devices move from 0
     * out to +width, both over 250 ms.
     */
    private void hideSubList() {
        synchronized (transitionInProgress) {
            if (transitionInProgress)
                return;
            if (!isSubListVisible)
                return;
            transitionInProgress = true;
        }

        TranslateAnimation categoriesAnimation = new TranslateAnimation(
                (float) -lvCategories.getWidth(),
                0,
                0, 0f);
        categoriesAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The category list must be visible again before it is drawn sliding back in.
                lvCategories.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The categories are brought back on top and the arrow is hidden. The title
                // returns to the history label, and both flags are reset only at the end of this
                // animation.
                lvCategories.bringToFront();
                ivBack.setVisibility(View.GONE);
                if (getActivity() != null)
                    tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CONFIGURATEUR-HISTORIC}", getActivity()));
                synchronized (transitionInProgress) {
                    isSubListVisible = false;
                    transitionInProgress = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        categoriesAnimation.setDuration(250);
        categoriesAnimation.setFillAfter(true);
        lvCategories.startAnimation(categoriesAnimation);

        TranslateAnimation devicesAnimation = new TranslateAnimation(
                0,
                (float) lvCategories.getWidth(),
                0, 0f);
        devicesAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The device list leaves layout only after it has slid fully out.
                lvDevices.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        devicesAnimation.setDuration(250);
        devicesAnimation.setFillAfter(true);
        lvDevices.startAnimation(devicesAnimation);
    }

    /**
     * Caches one row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private static class StatsViewHolder {
        public ImageView ivPicture;
        public TextView tvLabel;
        public TextView tvSubLabel;
        public ImageView ivArrow;
    }

    /**
     * Holds the category list, which refreshAdapter replaces in one step. A null list counts as
     * empty, and getItem expects a position below getCount.
     */
    private class StatsCategoriesAdapter extends BaseAdapter {
        private ArrayList<DeviceCategoryDescriptor> categories;
        private final LayoutInflater inflater;

        public StatsCategoriesAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void refreshAdapter(ArrayList<DeviceCategoryDescriptor> categories) {
            this.categories = categories;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.categories != null ? this.categories.size() : 0;
        }

        @Override
        public DeviceCategoryDescriptor getItem(int position) {
            return this.categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceCategoryDescriptor item = this.getItem(position);
            StatsViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_device_category, null);
                holder = new StatsViewHolder();
                holder.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
                holder.tvSubLabel = (TextView) convertView.findViewById(R.id.tvSubLabel);
                holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
                // Only category rows show the arrow; device rows leave it as the layout defines
                // it.
                holder.ivArrow.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (StatsViewHolder) convertView.getTag();
            }
            // The picture is fetched by key with the fixed argument "BASE", and the label key is
            // localized. tvSubLabel is never filled.
            PictureHelper.loadPictureFromServerByKey(getActivity(), holder.ivPicture, item.getPictureKey(), "BASE");
            holder.tvLabel.setText(LocaleManager.getLocalizedString(item.getLabel()));
            return convertView;
        }
    }

    /**
     * Same row layout and holder as the categories, but a row's tap leads to selection rather than
     * to a deeper list.
     */
    private class StatsDevicesAdapter extends BaseAdapter {
        private ArrayList<DeviceDescriptor> devices;
        private final LayoutInflater inflater;

        public StatsDevicesAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void refreshAdapter(ArrayList<DeviceDescriptor> devices) {
            this.devices = devices;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.devices != null ? this.devices.size() : 0;
        }

        @Override
        public DeviceDescriptor getItem(int position) {
            return this.devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceDescriptor item = this.getItem(position);
            StatsViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_device_category, null);
                holder = new StatsViewHolder();
                holder.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
                holder.tvSubLabel = (TextView) convertView.findViewById(R.id.tvSubLabel);
                holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
                convertView.setTag(holder);
            } else {
                holder = (StatsViewHolder) convertView.getTag();
            }
            // A null entry clears the picture background and the label, so a recycled row does not
            // keep the previous device's picture or text.
            if (item != null) {
                PictureHelper.loadPictureFromServerByKey(getActivity(), holder.ivPicture, item.getPicture_key(), "BASE");
                holder.tvLabel.setText(LocaleManager.getLocalizedString(item.getLabel()));
            } else {
                holder.ivPicture.setBackground(null);
                holder.tvLabel.setText(null);
            }
            return convertView;
        }
    }
}
