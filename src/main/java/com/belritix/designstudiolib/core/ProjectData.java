/*
 * Holds the app's in-memory project state: the loaded project, three page lists, rooms, widget
 * descriptors, default widget types, alert logs, device categories and two counters/flags. The
 * constructor stores the object in a static field, and getInstance returns that object to the rest
 * of the app. Getters hand out the live collections, so callers fill and read them directly and
 * the shared lists change for everyone. As an Observable, it reports consumption updates through
 * notifyGlobalConso to registered observers.
 */
package com.belritix.designstudiolib.core;

import com.belritix.designstudiolib.model.AlertLog;
import com.belritix.designstudiolib.model.Project;
import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetType;
import com.belritix.model.page.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import model.state.DeviceStateEnum;

public class ProjectData extends Observable{

    //singleton attributes
    private static ProjectData instance;

    //project
    private Project project;
    //list of pages
    private final ArrayList<Page> pages = new ArrayList<Page>();
    /**
     * Returned by getPagesInvisiblesNRemotes; like the other page lists it is final, so its
     * identity never changes and only its contents do.
     */
    private final ArrayList<Page> pagesInvisibles = new ArrayList<Page>();
    private final ArrayList<Page> pagesStatiques = new ArrayList<Page>();
    //list of rooms
    private final ArrayList<Room> rooms = new ArrayList<Room>();

    //list of all project's widgets
    private ArrayList<WidgetDescriptor> widgets = new ArrayList<WidgetDescriptor>();
    //list of default widgets
    private List<WidgetType> widgetTypesDefault;

    //list of all occurred alerts
    private ArrayList<AlertLog> alertLogs = new ArrayList<AlertLog>();
    //map of all device categories
    private final HashMap<String, String> deviceCategories = new HashMap<String, String>(20);

    //project updated
    private boolean isMAJ = false;
    //number of new alerts
    private int newAlerts = 0;

    //control the pages swiping gesture
    private boolean swipingEnabled = true;

    /**
     * Each construction overwrites the static instance, so getInstance returns the most recently
     * created object.
     */
    public ProjectData() {
        instance = this;
    }

    /**
     * Nothing is created lazily here: this returns null until a ProjectData has been constructed.
     */
    public static ProjectData getInstance() {
        return instance;
    }

    /**
     * setChanged is required first, because Observable.notifyObservers does nothing unless the
     * object is marked changed; observers receive DEVICE_CONSO as the argument.
     */
    public void notifyGlobalConso(){
        setChanged();
        notifyObservers(DeviceStateEnum.DEVICE_CONSO);
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Returns the final list itself, not a copy, so additions by callers are visible to every
     * other holder of it.
     */
    public List<Page> getPages() {
        return pages;
    }

    public List<Page> getPagesInvisiblesNRemotes() {
        return pagesInvisibles;
    }

    public List<Page> getPagesStatiques() {
        return pagesStatiques;
    }

    public ArrayList<AlertLog> getAlertLogs() {
        return alertLogs;
    }

    /**
     * Replaces the list object, so a list obtained earlier from getAlertLogs no longer reflects
     * later reads.
     */
    public void setAlertLogs(ArrayList<AlertLog> alertLogs) {
        this.alertLogs = alertLogs;
    }

    public HashMap<String, String> getDeviceCategories() {
        return deviceCategories;
    }

    public List<WidgetDescriptor> getWidgets() {
        return widgets;
    }

    /**
     * Like setAlertLogs, this swaps the list object rather than its contents.
     */
    public void setWidgets(ArrayList<WidgetDescriptor> widgets) {
        this.widgets = widgets;
    }

    /**
     * Null until setWidgetTypesDefault is called, since the field has no initializer.
     */
    public List<WidgetType> getWidgetTypesDefault() {
        return widgetTypesDefault;
    }

    public void setWidgetTypesDefault(List<WidgetType> widgetTypesDefault) {
        this.widgetTypesDefault = widgetTypesDefault;
    }

    public ArrayList<Room> getRooms() {
        return rooms;
    }

    public boolean isMAJ() {
        return isMAJ;
    }

    public void setMAJ(boolean MAJ) {
        isMAJ = MAJ;
    }

    public int getNewAlerts() {
        return newAlerts;
    }

    /**
     * Sets the count outright; callers that add alerts must pass the new total.
     */
    public void setNewAlert(int newAlerts) {
        this.newAlerts = newAlerts;
    }
}
