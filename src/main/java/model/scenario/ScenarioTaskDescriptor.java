/*
 * Holds one task of a scenario: the action and target it refers to, the owning scenario and site
 * keys, a display order and a time offset in seconds. getOffsetLabel turns that offset into a
 * compact hours, minutes and seconds text.
 */
package model.scenario;

import model.action.ActionTargetTypeEnum;

public class ScenarioTaskDescriptor {


    private String action_key;
    private String action_label;

    private String scenario_key;
    private String site_key;

    private int offsetInSeconds;

    /**
     * Display position only; nothing in this class sorts by it.
     */
    private int order_view;
    private ActionTargetTypeEnum target_type;
    private String target_label;
    private String target_picture_key;
    private String task_key;

    public String getSite_key() {
        return site_key;
    }

    public void setSite_key(String site_key) {
        this.site_key = site_key;
    }

    public String getScenario_key() {
        return scenario_key;
    }

    public void setScenario_key(String scenario_key) {
        this.scenario_key = scenario_key;
    }

    public String getTask_key() {
        return task_key;
    }

    public void setTask_key(String task_key) {
        this.task_key = task_key;
    }

    public int getOffsetInSeconds() {
        return offsetInSeconds;
    }

    /**
     * Splits the offset using integer division: hours from offset/3600, then minutes from the
     * remainder divided by 60, then the leftover seconds. Leading zero units are dropped, and
     * units after the first shown one are padded to two digits. For example, 65 gives "1m05s", and
     * 3725 gives 1 hour with 125 left, then 2 minutes and 5 seconds, so "1h02m05s".
     */
    public  String getOffsetLabel() {

        int offset = offsetInSeconds;
        int hours = (int) Math.floor(offset / 3600);
        offset -= hours * 3600;
        int minutes = (int) Math.floor(offset / 60);
        offset -= minutes * 60;
        int seconds = offset;

        // With no hours or minutes only the seconds appear, unpadded, so 7 gives "7s" and 42 gives
        // "42s".
        if (hours==0 && minutes==0) return String.format("%d%s", seconds , "s");
        // Seconds below 10 get a leading "0", so 60 gives "1m00s".
        if (hours==0) return String.format("%sm%ss", Integer.toString(minutes), seconds>9 ? Integer.toString(seconds) : "0"+seconds);

        // Hours are never padded, so 36000 gives "10h00m00s".
        return String.format("%sh%sm%ss", Integer.toString(hours), minutes>9 ? Integer.toString(minutes) : "0"+minutes, seconds>9 ? Integer.toString(seconds) : "0"+seconds);
    }

    public void setOffsetInSeconds(int offsetInSeconds) {
        this.offsetInSeconds = offsetInSeconds;
    }

    public int getOrder_view() {
        return order_view;
    }

    public void setOrder_view(int order_view) {
        this.order_view = order_view;
    }


    public String getAction_key() {
        return action_key;
    }

    public void setAction_key(String action_key) {
        this.action_key = action_key;
    }

    public String getAction_label() {
        return action_label;
    }

    public void setAction_label(String action_label) {
        this.action_label = action_label;
    }

    public ActionTargetTypeEnum getTarget_type() {
        return target_type;
    }

    public void setTarget_type(ActionTargetTypeEnum target_type) {
        this.target_type = target_type;
    }

    public String getTarget_label() {
        return target_label;
    }

    public void setTarget_label(String target_label) {
        this.target_label = target_label;
    }

    public String getTarget_picture_key() {
        return target_picture_key;
    }

    public void setTarget_picture_key(String target_picture_key) {
        this.target_picture_key = target_picture_key;
    }


}
