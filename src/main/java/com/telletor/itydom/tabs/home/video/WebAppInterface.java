package com.telletor.itydom.tabs.home.video;

/**
 * Contract between the fragment and its web app. The setVisibility* methods and setPageTitle drive
 * the header buttons and title. In WebAppFragment they are posted to a handler rather than applied
 * at once, so the view changes happen after the call returns. The getters describe the app, the
 * OS, the locale and the device so the web app can adapt its content and choose its video player.
 */
public interface WebAppInterface {

    /**
     * @param visibility boolean Defined if button will be displayed or not.
     */
    void setVisibilityNextButton(boolean visibility);

    /**
     * @param visibility boolean Defined if button will be displayed or not.
     */
    void setVisibilityPreviousButton(boolean visibility);

    /**
     * @param visibility boolean Defined if button will be displayed or not.
     */
    void setVisibilityHelpButton(boolean visibility);

    /**
     * @param visibility boolean Defined if button will be displayed or not.
     */
    void setVisibilityConfirmButton(boolean visibility);

    /**
     * @param visibility boolean Defined if button will be displayed or not.
     */
    void setVisibilitySettingsButton(boolean visibility);

    /**
     * @param visibility boolean Defined if button will be displayed or not.
     */
    void setVisibilityProfilButton(boolean visibility);

    /**
     * @param title String Set web app fragment title.
     */
    void setPageTitle(String title);

    ///////////////////////////////////////////////////////
    /// APP
    ///////////////////////////////////////////////////////

    /**
     * Define how WebApp has to be used.
     * <ul>
     * <li> true if WebApp is embedded in the Application.</li>
     * <li> false if WebApp is used from network.</li>
     * </ul>
     *
     * @return boolean If WebApp is local or not.
     */
    boolean isLocal();

    /**
     * Return tydom id.
     *
     * @return String Current tydom id.
     */
    String getTydomId();

    /**
     * Return the current system.
     *
     * @return String Current system.
     */
    String getOS();

    /**
     * Return the current OS version.
     *
     * @return String Current OS version.
     */
    String getOSVersion();

    /**
     * Return the current country.
     *
     * @return String current country.
     */
    String getCountry();

    /**
     * Return the current timezone.
     *
     * @return String Current timezone.
     */
    String getTimeZone();

    ///////////////////////////////////////////////////////
    /// PLAYER
    ///////////////////////////////////////////////////////

    /**
     * Get used api version.
     *
     * @return String Used Api version.
     */
    String getOSApi();

    /**
     * Get the name of device.
     *
     * @return String Name of current device.
     */
    String getDevice();

    /**
     * Get if the native player can be used on the current device.
     *
     * @return if the native player can be used.
     */
    boolean isPlayerNatif();
}
