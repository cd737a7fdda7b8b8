/*
 * Hosts the camera pager as a dialog or as an embedded fragment, and acts as the observable with
 * which each grid cell holder subscribes and disposes. Observers are kept in a list guarded by
 * lock. While the fragment is resumed, a Handler reruns a refresh every REFRESH_DELAY ms that
 * resumes screenshots for holders on the selected page. The shared static
 * ViewHolderCameraItem.screenshotToken is incremented on pause, on page change and on a layout
 * change. Holders on the selected page copy the token's current value. Opening a camera's details
 * pauses this cycle, and dismissing the details resumes it.
 */
package com.belritix.ui.camera;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.viewpagerindicator.CirclePageIndicator;

import core.LocaleManager;

import data.Session;

import java.util.ArrayList;
import java.util.List;

import model.camera.CameraDescriptor;

import net.gartania.camera.CameraViewModel;

public class CameraPagerDialog extends DialogFragment implements CameraViewModel.Callback, OnItemCameraClickListener, MainControllerObservable, ViewPager.OnPageChangeListener {
    //region Constants
    public static final String FRAGMENT_FULLSCREEN_TAG = "FragmentCameraFullscreenTag";
    /**
     * Milliseconds between refresh runs, and also the delay before the first run after a resume.
     */
    public static final int REFRESH_DELAY = 800;
    //endregion

    //region Members
    private ViewGroup vgContentContainer;
    private TextView tvTitle;
    private ViewPager mViewPager;
    private CameraPagerAdapter mAdapter;
    private CirclePageIndicator mIndicator;
    private ImageView ivBack;
    private ImageView ivMore;
    private Handler refreshLvCamera;
    /**
     * Shared by the UI callbacks and the refresh runnable; every read or change of it happens
     * inside synchronized (lock).
     */
    private List<MainControllerObserver> mainControllerObserverList;
    private Object lock = new Object();

    /**
     * Starts at 0, which matches the ViewPager's first page.
     */
    private int currentPageSelected;

    private OnDismissListener listener;
    /**
     * Each run stamps the current token on holders of the selected page and asks them to resume
     * with the full camera list. The run reposts itself only while the fragment is resumed, so the
     * loop also ends after a pause even without removeCallbacks.
     */
    private Runnable updateLvCamera = new Runnable() {
        @Override
        public void run() {
            if (mViewPager != null && mAdapter != null) {
                synchronized (lock) {
                    if (mainControllerObserverList != null) {
                        for (MainControllerObserver mainControllerObserver : mainControllerObserverList) {
                            if (mainControllerObserver instanceof ViewHolderCameraItem) {
                                ViewHolderCameraItem subscription = (ViewHolderCameraItem) mainControllerObserver;
                                if (currentPageSelected == subscription.positionPager) {
                                    subscription.token = ViewHolderCameraItem.screenshotToken;
                                    mainControllerObserver.onResumeScreenshot(mAdapter.getCameras());
                                }
                            }
                        }
                    }
                }
            }
            if (isResumed()) {
                refreshLvCamera.postDelayed(this, REFRESH_DELAY);
            }
        }
    };
    //endregion

    //region Setters
    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void subscribe(@NonNull MainControllerObserver observer) {
        synchronized (lock) {
            if (mainControllerObserverList == null) {
                mainControllerObserverList = new ArrayList<>();
            }

            // A holder on the visible page gets the current token at once, without waiting for the
            // next refresh run.
            if (observer instanceof ViewHolderCameraItem) {
                ViewHolderCameraItem holder = (ViewHolderCameraItem) observer;
                if (currentPageSelected == holder.positionPager) {
                    holder.token = ViewHolderCameraItem.screenshotToken;
                }

                List<ViewHolderCameraItem> disposeItems = new ArrayList<>();
                ViewHolderCameraItem subscription;
                for (MainControllerObserver mainControllerObserver : mainControllerObserverList) {
                    if (mainControllerObserver instanceof ViewHolderCameraItem) {
                        subscription = (ViewHolderCameraItem) mainControllerObserver;
                        // Finds other holders registered for the same cell (same position, page
                        // and camera id), so each cell ends up with a single subscription. For
                        // example, a rebound cell for camera "12" at position 0 removes the older
                        // holder for it.
                        if (holder != subscription && holder.position == subscription.position && holder.positionPager == subscription.positionPager && holder.id != null && holder.id.equals(subscription.id)) {
                            disposeItems.add(subscription);
                        }
                    }
                }
                // Disposal happens after the scan, because dispose removes from the list being
                // iterated. Java locks are reentrant, so the nested synchronized call does not
                // block.
                for (ViewHolderCameraItem mainControllerObserver : disposeItems) {
                    dispose(mainControllerObserver);

                }
            }

            // Checking contains first keeps an observer that resubscribes from being listed twice.
            if (!mainControllerObserverList.contains(observer)) {
                mainControllerObserverList.add(observer);
            }
        }
        // onSubscribe runs outside the lock.
        observer.onSubscribe();
    }

    @Override
    public void dispose(@NonNull MainControllerObserver observer) {
        synchronized (lock) {
            if (mainControllerObserverList != null) {
                mainControllerObserverList.remove(observer);
            }
        }
        // onDispose is called even when the observer was not in the list.
        observer.onDispose();
    }

    //endregion

    //region Getters
    public static CameraPagerDialog newInstance() {
        CameraPagerDialog fragment = new CameraPagerDialog();
        return fragment;
    }
    //endregion

    //region Cycle
    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 11) {
            setStyle(STYLE_NO_TITLE, R.style.Belritix_Dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the dialog's content is set, so it is
        // requested here rather than after the view is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            this.getDialog().setTitle("");
            getDialog().setCanceledOnTouchOutside(true);
        }

        View v = inflater.inflate(R.layout.camera_pager_dialog_fragment, container, false);

        // When embedded rather than shown as a dialog, the view has no dialog window behind it, so
        // it gets an explicit background.
        if (this.getDialog() == null) {
            v.setBackgroundResource(R.color.belritix_dialog_background);
        }

        // Reads the value CameraPagerAdapter.setItemPerPage stores, under the same session and
        // user key, defaulting to 6 cells.
        int itemPerPage = getActivity().getSharedPreferences(CameraPagerAdapter.PARAMETERS, Context.MODE_PRIVATE)
                .getInt(Session.getInstance().getUuid() + Session.getInstance().getUserKey() + CameraPagerAdapter.ITEM_PER_PAGE, 6);

        vgContentContainer = (ViewGroup) v.findViewById(R.id.vgContentContainer);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        ivBack = (ImageView) v.findViewById(R.id.ivBack);
        ivMore = (ImageView) v.findViewById(R.id.ivMore);
        mIndicator = (CirclePageIndicator) v.findViewById(R.id.mIndicator);
        mViewPager = (ViewPager) v.findViewById(R.id.mViewPager);

        tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CAMERAS}", inflater.getContext()));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                } else if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), ivMore);
                popupMenu.getMenuInflater().inflate(R.menu.camera_pager_menu,
                        popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each layout choice increments the token first, so tokens stamped under
                        // the old layout no longer equal the current value. An unrecognised item
                        // also increments it and is reported as handled.
                        ViewHolderCameraItem.screenshotToken++;

                        if (item.getItemId() == R.id.x1) {
                            mAdapter.setItemPerPage(1);

                            return true;
                        }

                        if (item.getItemId() == R.id.x2) {
                            mAdapter.setItemPerPage(2);

                            return true;
                        }
                        if (item.getItemId() == R.id.x4) {
                            mAdapter.setItemPerPage(4);

                            return true;
                        }
                        if (item.getItemId() == R.id.x6) {
                            mAdapter.setItemPerPage(6);

                            return true;
                        }

                        return true;
                    }
                });
                popupMenu.show();

            }
        });

        // The freshly inflated container has not been laid out, so both values are 0 here and the
        // adapter shows no pages until the layout listener supplies a size.
        int containerHeightPx = vgContentContainer.getHeight();
        int containerWidthPx = vgContentContainer.getWidth();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Layout callbacks arrive only after this method has assigned mAdapter. The adapter
            // ignores repeated identical sizes.
            vgContentContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (getActivity() == null) {
                        return;
                    }
                    final int containerHeightPx = v.getHeight();
                    final int containerWidthPx = v.getWidth();
                    mAdapter.refreshAdapter(containerHeightPx, containerWidthPx);
                }
            });
        }

        mAdapter = new CameraPagerAdapter(inflater.getContext()
                , this
                , CameraViewModel.getInstance().getData()
                , itemPerPage
                , containerHeightPx
                , containerWidthPx);
        mAdapter.setOnItemCameraClickListener(this);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);

        // Page selection reaches this fragment through the indicator rather than through a
        // listener set on the ViewPager.
        mIndicator.setOnPageChangeListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentManager fm = getFragmentManager();
        // While the details fragment added by onItemCameraClick is present, this fragment stays
        // paused; the details dismiss listener calls resumeInternal instead.
        boolean isFragmentPaused = fm != null && (fm.findFragmentByTag(FRAGMENT_FULLSCREEN_TAG) != null);
        if (!isFragmentPaused) {
            resumeInternal();
        }
    }

    private void resumeInternal() {
        // Removing any pending run before creating the new Handler keeps two refresh loops from
        // running at once.
        if (refreshLvCamera != null) {
            refreshLvCamera.removeCallbacks(updateLvCamera);
        }

        refreshLvCamera = new Handler();
        refreshLvCamera.postDelayed(updateLvCamera, REFRESH_DELAY);
        CameraViewModel.getInstance().addCallback(this);

        synchronized (lock) {
            if (mainControllerObserverList != null) {
                for (MainControllerObserver mainControllerObserver : mainControllerObserverList) {
                    if (mainControllerObserver instanceof ViewHolderCameraItem) {
                        ViewHolderCameraItem subscription = (ViewHolderCameraItem) mainControllerObserver;

                        //check page and update
                        if (currentPageSelected == subscription.positionPager) {
                            subscription.token = ViewHolderCameraItem.screenshotToken;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing runs before super.onPause so the refresh loop and callbacks stop while the
        // fragment still counts as resumed.
        pauseInternal();

        super.onPause();
    }

    private void pauseInternal() {
        CameraViewModel.removeCallback(this);
        if (refreshLvCamera != null) {
            refreshLvCamera.removeCallbacks(updateLvCamera);
        }

        synchronized (lock) {
            if (mainControllerObserverList != null) {
                for (MainControllerObserver mainControllerObserver : mainControllerObserverList) {
                    mainControllerObserver.onPauseScreenshot();
                }
            }
        }
        // The token increments after observers are told to pause, so values stamped before the
        // pause no longer match the current token.
        ViewHolderCameraItem.screenshotToken++;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (listener != null) {
            listener.onDismiss();
        }

        synchronized (lock) {
            if (mainControllerObserverList != null) {
                // onDispose is called directly instead of dispose(), because dispose() would
                // remove from the list during this for-each loop; the list is then cleared in one
                // step.
                for (MainControllerObserver observer : mainControllerObserverList) {
                    observer.onDispose();
                }
                mainControllerObserverList.clear();
            }
        }
    }

    @Override
    public void onData(List<CameraDescriptor> list) {
        if (mAdapter != null) {
            // The adapter ignores a list equal to its current one, so repeated identical data does
            // not rebuild the pages.
            mAdapter.setCameras(list);
        }
    }
    //endregion

    //region OnItemCameraClickListener

    @Override
    public void onItemCameraClick(CameraDescriptor item) {
        CameraDetailsDialog fragment;
        // Chooses RTSP or MJPEG details with the same format test the adapter uses for its
        // players.
        if (item.getFormatCLSID() != null && item.getFormatCLSID().equals("CLSID-CAMERA-FORMAT-RTSP")) {
            fragment = CameraDetailsRtspDialog.newInstance(item);
        } else {
            fragment = CameraDetailsMjpegDialog.newInstance(item);
        }
        fragment.setOnDismissListener(new CameraDetailsDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                resumeInternal();
            }
        });

        // The grid stops refreshing before the details fragment appears, and the dismiss listener
        // above restarts it.
        pauseInternal();

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // This tag is what onResume looks up to decide whether to stay paused.
        ft.addToBackStack(FRAGMENT_FULLSCREEN_TAG);
        // The details fragment is added into the same container id this fragment occupies.
        ft.add(getId(), fragment, FRAGMENT_FULLSCREEN_TAG);
        ft.commit();
    }
    //endregion

    //region OnPageChangeListener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reselecting the current page changes nothing. A new page increments the token, then
        // stamps it on that page's holders and resumes them, while holders on other pages keep
        // stale values.
        if (currentPageSelected != position) {
            currentPageSelected = position;
            ViewHolderCameraItem.screenshotToken++;

            synchronized (lock) {
                if (mainControllerObserverList != null) {
                    for (MainControllerObserver mainControllerObserver : mainControllerObserverList) {
                        if (mainControllerObserver instanceof ViewHolderCameraItem) {
                            ViewHolderCameraItem subscription = (ViewHolderCameraItem) mainControllerObserver;

                            //check page and update
                            if (currentPageSelected == subscription.positionPager) {
                                subscription.token = ViewHolderCameraItem.screenshotToken;
                                mainControllerObserver.onResumeScreenshot(mAdapter.getCameras());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
    //endregion

    //region Interface
    public interface OnDismissListener {
        void onDismiss();
    }
    //endregion

    public final LargeImageLoader il = new LargeImageLoader();
}
