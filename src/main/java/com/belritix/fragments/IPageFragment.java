package com.belritix.fragments;

import com.belritix.model.page.Page;

/**
 * A fragment that shows one project page and loads its widgets: the room pages and the device
 * templates opened over them. The main screen drives the one shown through these calls.
 */
public interface IPageFragment {

    /**
     * The page shown, or null when the fragment has no page of its own.
     */
    Page getPage();

    void loadWidgetData();

    void populateWidgets();

    void pauseWidgets();

    void awakeWidgets();

    void stopWidgetLoading();

    /**
     * Lets the caller say whether the widgets are cleared as well.
     */
    void stopWidgetLoading(boolean clearWidgets);

    /**
     * Page also carries a widgetsLoaded flag of its own.
     */
    boolean isWidgetsLoaded();

    void setWidgetsLoaded(boolean widgetsLoaded);
}
