package com.belritix.designstudiolib.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.device.DeviceCategory;

import data.device.DeviceData;

import helpers.EnumHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import model.device.DeviceCategoryEnum;
import model.state.StateDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the device-control tests share: a fresh box, a user logged in and Project started, the
 * ways a user reaches a device (a widget of a page, the room's device panel, a long press that
 * opens its control), and the values on both sides (the box's model, the app's state).
 */
abstract class ControlTestBase extends BoxTest {

    protected Project project;
    /** The device's small widget that the test opened. */
    protected SmallWidgetDisp widget;

    /** Logs the user in and starts Project, which loads the project and shows its first page. */
    protected void startProject(String userKey, String password) throws Exception {
        AppTest.logIn(box, "SITE_1", userKey, password);
        controller = Robolectric.buildActivity(Project.class).setup();
        project = controller.get();
    }

    /**
     * Places a device's full widget (its widget class and parameters) beside the first page's
     * widgets, logs Alice in and starts Project, and returns the widget once the page shows it.
     */
    protected <T extends View> T placeOnFirstPage(String widgetClsid, String parameters, final Class<T> type) throws Exception {
        Map<String, String> full = new HashMap<>(box.model.t.first("DEMOWidget", "Key", "WIDG_4"));
        full.put("Key", "WIDG_FULL");
        full.put("WidgetClsid", widgetClsid);
        full.put("Parameters", parameters);
        full.put("CoordX", "440");
        box.model.t.add("DEMOWidget", full);
        startProject("USER_1", "1234");
        AppTest.waitFor(() -> find(project.findViewById(R.id.pager), v -> type.isInstance(v) && v.getWidth() > 0) != null);
        return type.cast(find(project.findViewById(R.id.pager), type::isInstance));
    }

    /** Goes to the page at this position (the project's pages in order), as a tap on its room does. */
    protected void showPage(final int position) {
        final ViewPager pager = (ViewPager) project.findViewById(R.id.pager);
        AppTest.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > position);
        pager.setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
    }

    /** The small widget of the device placed on the current page. */
    protected SmallWidgetDisp pageWidget(String deviceKey) {
        return widgetUnder(project.findViewById(R.id.pager), deviceKey);
    }

    /**
     * The device's small widget in the room's device strip, at the bottom of the page. A room with
     * many devices of several categories lists one category at a time: the category bar's button
     * of the device's category is tapped first.
     */
    protected SmallWidgetDisp stripWidget(final String deviceKey) {
        final View strip = project.findViewById(R.id.hsvEquipement);
        final int categoryPicture = DeviceCategory.create(EnumHelper.getEnumFromString(DeviceCategoryEnum.class,
                box.model.t.first("DEMODevice", "Key", deviceKey).get("CatgClsid"))).getImageResourceId();
        AppTest.waitFor(() -> {
            if (strip.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (widgetIn(strip, deviceKey) != null) {
                return true;
            }
            View category = find(project.findViewById(R.id.llLeftRoom), v -> v.getId() == R.id.ivCategory
                    && ((ImageView) v).getDrawable() != null
                    && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == categoryPicture);
            if (category != null && !category.isSelected()) {
                project.findViewById(R.id.ibLeftCategory).performClick();
                ((View) category.getParent()).performClick();
            }
            return false;
        });
        return widgetUnder(strip, deviceKey);
    }

    private static SmallWidgetDisp widgetIn(View root, final String deviceKey) {
        return (SmallWidgetDisp) find(root, v -> v instanceof SmallWidgetDisp && ((SmallWidgetDisp) v).getDevice() != null
                && deviceKey.equals(((SmallWidgetDisp) v).getDevice().getDevice_key()));
    }

    private SmallWidgetDisp widgetUnder(final View root, final String deviceKey) {
        AppTest.waitFor(() -> widgetIn(root, deviceKey) != null);
        ShadowLooper.idleMainLooper();
        return widgetIn(root, deviceKey);
    }

    /** The utility room's device, once its state has this value: the control its widget's long press opens. */
    protected View openInUtilityRoom(String deviceKey, Class<? extends SmallWidgetControl> family, String state, String value)
            throws Exception {
        startProject("USER_1", "1234");
        showPage(3);
        widget = stripWidget(deviceKey);
        waitForApp(widget, state, value);
        SmallWidgetControl control = openControl(widget);
        assertEquals(family, control.getClass());
        return control.customView;
    }

    /** A long press: the widget locks and its control opens, and stays open while locked. */
    protected SmallWidgetControl openControl(SmallWidgetDisp widget) {
        widget.performLongClick();
        ShadowLooper.idleMainLooper();
        SmallWidgetControl control = project.getCurrentFragment().getCurrentSmallWidgetControl();
        if (control == null || control.customView == null) {
            throw new AssertionError("no control opened for " + widget.getDevice().getDevice_key());
        }
        return control;
    }

    /** A finger pressed on the view and lifted. */
    protected static void press(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The state's value in the box's model. */
    protected String boxValue(String deviceKey, String stateClsid) {
        return box.model.t.first("DEMOFeedback", "DeviceKey", deviceKey, "StateClsid", stateClsid).get("Valeur");
    }

    protected void waitForBox(final String deviceKey, final String stateClsid, final String value) {
        AppTest.waitFor(() -> value.equals(boxValue(deviceKey, stateClsid)));
    }

    /** Waits until the app has read this value of the widget's device state (pushed by the box). */
    protected static void waitForApp(final SmallWidgetDisp widget, final String stateClsid, final String value) {
        AppTest.waitFor(() -> {
            StateDescriptor state = widget.getDevice().getState(stateClsid);
            return state != null && state.getValue(0) != null && value.equals(state.getValue(0).getValue());
        });
        ShadowLooper.idleMainLooper();
    }

    /** The device state's value as the app last read it (the state its widgets share), or null. */
    protected static String appValue(String deviceKey, String stateClsid) {
        StateDescriptor state = DeviceData.getInstance().getState("DEVICE", deviceKey, stateClsid, null);
        return state.getValue(0) == null ? null : state.getValue(0).getValue();
    }

    /** The first view under the root (depth first) that matches, or null. */
    protected static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
