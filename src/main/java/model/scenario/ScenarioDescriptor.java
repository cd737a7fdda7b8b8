/*
 * Holds a scenario's flags, its last and next execution dates, its start mode and its list of
 * ScenarioTaskDescriptor tasks, and presents it as a SCENARIO action target. getKey returns
 * scenario_key and getLabel returns label, while getPictureKey and getSubLabel return null and
 * haveContent returns true. The tasks list and the date objects are stored and returned by
 * reference. Changes made through the caller's reference therefore show up here too.
 */
package model.scenario;

import java.util.List;

import model.TargetDescriptor;
import model.action.ActionTargetTypeEnum;
import model.core.ZonedDateDescriptor;

public class ScenarioDescriptor extends TargetDescriptor {

    /**
     * These flags are stored separately, so setting one never changes the others; all three start
     * false.
     */
    private boolean activate;
    private boolean disable_auth;
    private boolean enable_auth;

    private boolean favorite;
    private String label;
    /**
     * Both dates stay null until set, and each setter keeps the caller's ZonedDateDescriptor
     * instance rather than a copy.
     */
    private ZonedDateDescriptor last_exec;
    private ZonedDateDescriptor next_exe_date;

    /**
     * Reached only through getPicture_key; the getPictureKey override ignores it.
     */
    private String picture_key;

    private String resume;
    private String scenario_clsid;
    private String scenario_key;
    /**
     * Either NORMAL or RESET, or null if setStart_type was never called.
     */
    private ScenarioStartTypeEnum start_type;
    /**
     * Null until setTasks is called. The list passed in is kept as is, so adding to it afterwards
     * also changes this scenario's tasks.
     */
    private List<ScenarioTaskDescriptor> tasks;
    private String trigger_key;
    private String user_key;

    /**
     * Package-private, so classes in model.scenario can read or write it directly, bypassing
     * isLivingScenario and setLivingScenario.
     */
    boolean livingScenario;

    /**
     * The explicit false means a new scenario reports not visible until setVisible(true) is
     * called.
     */
    boolean visible = false;

    public boolean isActivate() {
        return activate;
    }

    public void setActivate(boolean activate) {
        this.activate = activate;
    }

    public boolean isDisable_auth() {
        return disable_auth;
    }

    public void setDisable_auth(boolean disable_auth) {
        this.disable_auth = disable_auth;
    }

    public boolean isEnable_auth() {
        return enable_auth;
    }

    public void setEnable_auth(boolean enable_auth) {
        this.enable_auth = enable_auth;
    }

    @Override
    public ActionTargetTypeEnum  getTargetType() { return ActionTargetTypeEnum.SCENARIO; }

    @Override
    public String getKey() {
        return getScenario_key();
    }

    /**
     * Returns null regardless of picture_key.
     */
    @Override
    public String getPictureKey() {
        return null;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getSubLabel() {
        return null;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ZonedDateDescriptor getLast_exec() {
        return last_exec;
    }

    public void setLast_exec(ZonedDateDescriptor last_exec) {
        this.last_exec = last_exec;
    }

    public ZonedDateDescriptor getNext_exe_date() {
        return next_exe_date;
    }

    public void setNext_exe_date(ZonedDateDescriptor next_exe_date) {
        this.next_exe_date = next_exe_date;
    }

    public String getPicture_key() {
        return picture_key;
    }

    public void setPicture_key(String picture_key) {
        this.picture_key = picture_key;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public String getScenario_clsid() {
        return scenario_clsid;
    }

    public void setScenario_clsid(String scenario_clsid) {
        this.scenario_clsid = scenario_clsid;
    }

    public String getScenario_key() {
        return scenario_key;
    }

    public void setScenario_key(String scenario_key) {
        this.scenario_key = scenario_key;
    }

    public ScenarioStartTypeEnum getStart_type() {
        return start_type;
    }

    public void setStart_type(ScenarioStartTypeEnum start_type) {
        this.start_type = start_type;
    }

    public List<ScenarioTaskDescriptor> getTasks() {
        return tasks;
    }

    public void setTasks(List<ScenarioTaskDescriptor> tasks) {
        this.tasks = tasks;
    }

    public String getTrigger_key() {
        return trigger_key;
    }

    public void setTrigger_key(String trigger_key) {
        this.trigger_key = trigger_key;
    }

    public String getUser_key() {
        return user_key;
    }

    public void setUser_key(String user_key) {
        this.user_key = user_key;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isLivingScenario() {
        return livingScenario;
    }

    public void setLivingScenario(boolean livingScenario) {
        this.livingScenario = livingScenario;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Reports content unconditionally, even when tasks is null.
     */
    @Override
    public boolean haveContent() {
        return true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
