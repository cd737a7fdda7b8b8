/*
 * Holds one scenario's settings as plain mutable fields read and written through getter and setter
 * pairs, with no validation, derived values or parsing. Each setter stores its argument as given,
 * so null is accepted for every object field, and the boolean flags stay false until set. The
 * tasks are kept as a ScenarioTask array that the class neither creates nor copies.
 */
package com.belritix.designstudiolib.model;

public class Scenario
{
	// ---------- Private members

    private boolean activate;
    private boolean disableAuthentication;
    /**
     * Stored separately from disableAuthentication; nothing here keeps the two flags from both
     * being true or both being false.
     */
    private boolean enableAuthentication;
    private String label;
    private String pictureKey;
    private String resume;
    private String scenarioCLSID;
    private String scenarioKey;
    /**
     * Null until setScenarioTasks is called; no empty array is created by default.
     */
    private ScenarioTask[] scenarioTasks;
    private String triggerKey;
    private String userKey;






    // ---------- Public accessors

    public boolean isActivate()
    {
        return activate;
    }
    public void setActivate(boolean _activate)
    {
        this.activate = _activate;
    }

    public boolean isDisableAuthentication()
    {
        return disableAuthentication;
    }
    public void setDisableAuthentication(boolean _disableAuthentication)
    {
        this.disableAuthentication = _disableAuthentication;
    }

    public boolean isEnableAuthentication()
    {
        return enableAuthentication;
    }
    public void setEnableAuthentication(boolean _enableAuthentication)
    {
        this.enableAuthentication = _enableAuthentication;
    }

    public String getLabel()
    {
        return label;
    }
    public void setLabel(String _label)
    {
        this.label = _label;
    }

    public String getPictureKey()
    {
        return pictureKey;
    }
    public void setPictureKey(String _pictureKey)
    {
        this.pictureKey = _pictureKey;
    }

    public String getResume()
    {
        return resume;
    }
    public void setResume(String _resume)
    {
        this.resume = _resume;
    }

    public String getScenarioCLSID()
    {
        return scenarioCLSID;
    }
    public void setScenarioCLSID(String _scenarioCLSID)
    {
        this.scenarioCLSID = _scenarioCLSID;
    }

    public String getScenarioKey()
    {
        return scenarioKey;
    }
    public void setScenarioKey(String _scenarioKey)
    {
        this.scenarioKey = _scenarioKey;
    }

    public ScenarioTask[] getScenarioTasks()
    {
        return scenarioTasks;
    }
    /**
     * Keeps a reference to the caller's array rather than a copy, so later changes to its elements
     * show through getScenarioTasks.
     */
    public void setScenarioTasks(ScenarioTask[] _scenarioTasks)
    {
        this.scenarioTasks = _scenarioTasks;
    }

    public String getTriggerKey()
    {
        return triggerKey;
    }
    public void setTriggerKey(String _triggerKey)
    {
        this.triggerKey = _triggerKey;
    }

    public String getUserKey()
    {
        return userKey;
    }
    public void setUserKey(String _userKey)
    {
        this.userKey = _userKey;
    }

    
}
