/*
 * Shows a design template for one device as a full-screen fragment, placing each of the template's
 * widgets at scaled coordinates. newInstance stores the device and template in the arguments, and
 * onCreateView reads them back and computes a uniform scale and centering offsets. It then calls
 * loadWidgetData, which runs populateWidgets on a background task. populateWidgets inflates the
 * widgets off the UI thread, then posts one Runnable that positions them and adds them to the
 * inflated container. onStart and onStop hide and restore the host activity's widget panels, and
 * the pause/awake methods forward to children that implement IWidget.
 */
package com.belritix.designstudiolib.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.IWidget;
import com.belritix.designstudiolib.business.factory.WidgetComplexNPainterInflater;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Template;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.fragments.IPageFragment;
import com.belritix.model.page.Page;

import data.Session;

import java.util.LinkedList;

import model.state.StateDescriptor;

public class DeviceTemplate extends Fragment implements IPageFragment {
    private Template template;
    private DeviceDescriptor device;

    // Map screen size overflow
    private int xAdjustementOverflow = 0;
    /**
     * Half the spare space left on each axis after scaling, so the scaled template is centered;
     * both offsets stay 0 when the template has no positive width and height.
     */
    private int yAdjustementOverflow = 0;

    /**
     * Factor applied to every widget's position and size; it stays 1.0 when the template size is
     * not positive.
     */
    private float currentPageRatio = 1.0f;

    private ViewGroup container;

    public static final String TEMPLATE_INVISIBLE_FRAGMENT_TAG = "TemplateInvisiblePageFragment";
    public static final String TEMPLATE_REMOTE_FRAGMENT_TAG = "TemplateRemotePageFragment";

    /**
     * Set at the end of populateWidgets and cleared by stopWidgetLoading(true); loadWidgetData
     * starts a new population only while it is false.
     */
    private boolean widgetsPopulated = false;
    private ViewGroup parentView;

    private View svLeftRoom;
    private View hsvEquipement;

    @Override
    public Page getPage() {
        return null;
    }

    /**
     * onCreateView reads the DEVICE and TEMPLATE entries back from these arguments, so the
     * fragment is meant to be created through this factory.
     */
    public static DeviceTemplate newInstance(DeviceDescriptor device, Template template) {
        DeviceTemplate f = new DeviceTemplate();
        Bundle args = new Bundle(2);
        args.putSerializable("DEVICE", device);
        args.putParcelable("TEMPLATE", template);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both panels are looked up in the host activity's layout on each start and hidden when
        // the template disables the widget panel; onStop shows them again under the same
        // condition.
        svLeftRoom = getActivity().findViewById(R.id.svLeftRoom);
        hsvEquipement = getActivity().findViewById(R.id.hsvEquipement);

        if (!template.getWidgetPanelEnabled()) {
            if (svLeftRoom != null) {
                svLeftRoom.setVisibility(View.GONE);
            }
            hsvEquipement.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        device = (DeviceDescriptor) getArguments().getSerializable("DEVICE");
        template = getArguments().getParcelable("TEMPLATE");

        this.container = (ViewGroup) inflater.inflate(R.layout.control_device_template, container, false);
        this.container.setClickable(true);
        this.container.setBackgroundResource(R.color.dd_2017_theme_window_background);

        // The smaller ratio keeps the template's aspect. Note that the sizes come from the parent
        // container passed in, not the inflated view. Example: a 1000x600 container and a 500x500
        // template give ratioW 2.0 and ratioH 1.2, so the ratio is 1.2. The offsets are then
        // (1000-600)/2 = 200 horizontally and 0 vertically.
        if (template.getWidth() > 0 && template.getHeight() > 0) {
            float ratioW = (float) container.getWidth() / (float) template.getWidth();
            float ratioH = (float) container.getHeight() / (float) template.getHeight();

            currentPageRatio = Math.min(ratioW, ratioH);

            xAdjustementOverflow = (int) ((container.getWidth() - (template.getWidth() * currentPageRatio)) / 2.0f);
            yAdjustementOverflow = (int) ((container.getHeight() - (template.getHeight() * currentPageRatio)) / 2.0f);
        }

        // Widgets are placed asynchronously, so the view is returned before any widget has been
        // added to it.
        loadWidgetData();

        return this.container;
    }

    @Override
    public void onStop() {
        if (!template.getWidgetPanelEnabled()) {
            if (svLeftRoom != null) {
                svLeftRoom.setVisibility(View.VISIBLE);
            }
            hsvEquipement.setVisibility(View.VISIBLE);
        }
        super.onStop();
    }

    public boolean isWidgetsPopulated() {
        return widgetsPopulated;
    }

    @Override
    public void loadWidgetData() {
        if (!isWidgetsPopulated()) {
            // Inflation runs in doInBackground; placing the views is handed back to the UI thread
            // inside populateWidgets.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    populateWidgets();

                    return null;
                }
            }.execute();
        }
    }

    @Override
    public boolean isWidgetsLoaded() {
        return true;
    }

    @Override
    public void setWidgetsLoaded(boolean widgetsLoaded) {

    }

    @Override
    public void stopWidgetLoading() {
        stopWidgetLoading(false);
    }

    /**
     * With clearView, this removes every child after the first one from the fragment's view and
     * resets widgetsPopulated, so a later loadWidgetData populates again; without it, only log
     * lines are printed.
     */
    @Override
    public void stopWidgetLoading(boolean clearView) {
        System.out.println("LD_TAG DESIGN STUDIO APP PageTemplate stopWidgetLoading");
        if (clearView && getView() != null) {
            ViewGroup view = (ViewGroup) getView();
            System.out.println("LD_TAG DESIGN STUDIO APP PageTemplate stopWidgetLoading " + view.getChildCount());
            if (view.getChildCount() > 1) view.removeViews(1, view.getChildCount() - 1);

            widgetsPopulated = false;
        }

        System.out.println("LD_TAG DESIGN STUDIO APP PageTemplate stopWidgetLoading OK");
    }

    @Override
    @SuppressWarnings("deprecation")
    public void populateWidgets() {

        // With a null template nothing is inflated, yet widgetsPopulated is still set to true at
        // the end.
        if (template != null) {
            // Value requests are stacked around the inflation loop when Session reports the state
            // value list service as available; the same test guards the stop call, so the two stay
            // paired.
            if (Session.isStateValueListWSAvailable()) {
                StateDescriptor.stackValueRequest();
            }

            final LinkedList<WidgetDescriptor> widgetDescriptorList = new LinkedList<>();
            final LinkedList<View> widgetList = new LinkedList<>();

            for (int i = 0; i < template.getWidgetDescriptors().size(); i++) {
                // Each descriptor is inflated inside its own try, so a widget that fails is logged
                // and skipped without stopping the rest.
                try {

                    WidgetDescriptor widgetDescriptor = template.getWidgetDescriptors().get(i);

                    if (widgetDescriptor != null) {

                        // Inflate widget depending of the pane
                        View widgetView = WidgetComplexNPainterInflater.inflate(widgetDescriptor, (Project)getActivity(), null, device, null, false, true, currentPageRatio);

                        // Descriptors and views are added together, so their positions stay
                        // aligned for the UI-thread loop that polls both lists.
                        if (widgetView != null) {
                            widgetDescriptorList.add(widgetDescriptor);
                            widgetList.add(widgetView);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            if (Session.isStateValueListWSAvailable()) {
                StateDescriptor.stopStackValueRequest(false);
            }

            // The fragment can be detached while this runs; without an activity nothing is placed.
            if (getActivity() == null) {
                return;
            }

            ((Project) getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WidgetDescriptor widgetDescriptor = widgetDescriptorList.poll();
                        View widgetView = widgetList.poll();

                        // The loop ends as soon as either list is empty. With ratio 1.2 and
                        // horizontal offset 200, a widget at x = 100 with width 50 is placed at
                        // 200 + 120 = 320 and laid out 60 pixels wide.
                        while (widgetDescriptor != null && widgetView != null) {
                            widgetView.setX(xAdjustementOverflow + (currentPageRatio * widgetDescriptor.getX()));
                            widgetView.setY(yAdjustementOverflow + (currentPageRatio * widgetDescriptor.getY()));

                            container.addView(widgetView, new RelativeLayout.LayoutParams((int) (currentPageRatio * (float) widgetDescriptor.getWidth()), (int) (currentPageRatio * (float) widgetDescriptor.getHeight())));

                            // A zero-duration animation applies the rotation at once.
                            if (widgetDescriptor.getRotation() != 0) {
                                widgetView.animate().setDuration(0).rotation(widgetDescriptor.getRotation()).start();
                            }

                            widgetDescriptor = widgetDescriptorList.poll();
                            widgetView = widgetList.poll();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        widgetsPopulated = true;
    }

    @Override
    public void pauseWidgets() {
        // There is nothing to pause before onCreateView has created the container.
        if (container == null) {
            return;
        }

        int l = container.getChildCount();

        for (int i = 0; i < l; i++) {
            // Only children implementing IWidget are paused; other views in the container are left
            // untouched.
            if (container.getChildAt(i) instanceof IWidget) {
                ((IWidget) container.getChildAt(i)).pause();
            }
        }
    }

    @Override
    public void awakeWidgets() {
        if (container == null) {
            return;
        }

        int l = container.getChildCount();

        for (int i = 0; i < l; i++) {
            // Mirrors pauseWidgets: only IWidget children are awakened.
            if (container.getChildAt(i) instanceof IWidget) {
                ((IWidget) container.getChildAt(i)).awake();
            }
        }
    }
}
