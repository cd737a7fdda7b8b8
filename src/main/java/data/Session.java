/*
 * Keeps the state of the current connection to a box in one shared object: host, ports, access
 * type, box version, session key, site, user, project and granted rights. The static checks call
 * exist before getInstance, so they answer false when no session exists instead of creating one.
 * Version checks compare the integer that setBoxVersion parses from the version string. Right
 * checks ask the UserDescriptor when one is set and otherwise fall back to the session's own
 * string list of rights. After reset, the next getInstance starts again from the default ports and
 * LOCAL access.
 */
package data;

import android.os.Build;

import java.util.List;

import model.BoxDescriptor;
import model.site.SiteDescriptor;
import model.user.UserDescriptor;
import model.user.UserMenuRightEnum;

public class Session {

    /**
     * Filled lazily by getInstance and cleared by reset; read it through exist when a check must
     * not create a session.
     */
    public static Session instance;

    private String hostname;
    private String uuid;
    /**
     * Both ports keep their BoxDescriptor defaults until a setter changes them; reset followed by
     * getInstance brings the defaults back.
     */
    private int portWS = BoxDescriptor.LOCAL_PORT_WEB_SERVICE;
    private int portSocket = BoxDescriptor.LOCAL_PORT_SOCKET;

    /**
     * Starts as LOCAL. If it is later set to null, isLocalAccess still answers true, while isDemo
     * and isRemoteAccess answer false.
     */
    private NetworkAccessType networkAccessType = NetworkAccessType.LOCAL;

    private String boxVersion;
    /**
     * Only setBoxVersion writes this value, from boxVersion. 0 stands for a missing or unparsable
     * version, and 0 fails every version threshold below.
     */
    private int boxVersionInt;
    private String sessionKey;

    private String siteKey;
    private SiteDescriptor site;

    private String userKey;
    private String password;
    private UserDescriptor user;

    private String projectKey;

    private String lang_clsid_deft;

    /**
     * Right names as strings, matched against UserMenuRightEnum.toString() in isAuthorized; the
     * picture checks use it only when no UserDescriptor is set.
     */
    private List<String> rights;



    private String friendlyName;



    public static boolean exist() {
        return instance != null;
    }

    /**
     * Creates the shared object on the first call, with default ports, LOCAL access and every
     * other field null or 0.
     */
    public static Session getInstance() {
        if (instance == null)
            instance = new Session();
        return instance;
    }

    /**
     * Also clears user and site on the old object, so code still holding that reference no longer
     * sees them.
     */
    public static void reset() {
        if (instance != null) {
            instance.user = null;
            instance.site = null;
            instance = null;
        }
    }


    /*
     * Statics for specific version test on the Server
     */

    /**
     * test if the GetCategoriesList Web Service is available
     * depends on Momo version
     * @return <code>true</code> if available; <code>false</code> otherwise
     */
    public static boolean isCategoriesListWSAvailable() {
        // A parsed version of 120 passes the 112 and 115 checks below but fails this 126 check and
        // the 133 one; version 0 fails them all.
        return exist() && getInstance().getBoxVersionInt() >= 126;
    }

    /**
     * test if Mobotix is available
     * depends on Momo version
     * @return <code>true</code> if available; <code>false</code> otherwise
     */
    public static boolean isMobotixAvailable() {
        return exist() && getInstance().getBoxVersionInt() >= 112;
    }

    /**
     * test if the GetLivingStateValueList Web Service is available
     * depends on Momo version
     * @return <code>true</code> if available; <code>false</code> otherwise
     */
    public static boolean isStateValueListWSAvailable() {
        return exist() && getInstance().getBoxVersionInt() >= 115;
    }

    /**
     * test if the GetMoviesTitles Web Service is available
     * depends on Momo version
     * @return <code>true</code> if available; <code>false</code> otherwise
     */
    public static boolean isGetMoviesTitlesWSAvailable() {
        return exist() && getInstance().getBoxVersionInt() >= 133;
    }


    /*
     * Statics for user rights
     */

    /**
     * test if the [Deco] picture is authorized for the current user
     * depends on the current user (interne, container or user rights)
     * @return <code>true</code> if authorized; <code>false</code> otherwise
     */
    public static boolean isShowPictureDeco() {
        boolean result = false;

        // Every picture check follows this order. With a user descriptor, its rights decide alone
        // and the session rights list is ignored. With no user, the session rights list decides.
        // With no session, the answer is false.
        if (exist() && getInstance().getUser() != null) {
            return getInstance().getUser().isAuthorized(UserMenuRightEnum.LOGOUT);
        }
        else if (exist()) {
            return getInstance().isAuthorized(UserMenuRightEnum.LOGOUT);
        }

        return result;
    }

    public static boolean isShowPictureNavigationPage() {
        boolean result = false;

        if (exist() && getInstance().getUser() != null) {
            return getInstance().getUser().isAuthorized(UserMenuRightEnum.NAVIGATION);
        }
        else if (exist()) {
            return getInstance().isAuthorized(UserMenuRightEnum.NAVIGATION);
        }

        return result;
    }

    public static boolean isShowPictureScenario() {
        boolean result = false;

        if (exist() && getInstance().getUser() != null) {
            return getInstance().getUser().isAuthorized(UserMenuRightEnum.SCENARIO);
        }
        else if (exist()) {
            return getInstance().isAuthorized(UserMenuRightEnum.SCENARIO);
        }

        return result;
    }

    public static boolean isShowPictureVisio() {
        boolean result = false;

        if (exist() && getInstance().getUser() != null) {
            return getInstance().getUser().isAuthorized(UserMenuRightEnum.VISIO);
        }
        else if (exist()) {
            return getInstance().isAuthorized(UserMenuRightEnum.VISIO);
        }

        return result;
    }

    public static boolean isShowPictureAlertHistory() {
        boolean result = false;

        if (exist() && getInstance().getUser() != null) {
            return getInstance().getUser().isAuthorized(UserMenuRightEnum.ALERT_HISTORY);
        }
        else if (exist()) {
            return getInstance().isAuthorized(UserMenuRightEnum.ALERT_HISTORY);
        }

        return result;
    }

    public static boolean isShowPictureStats() {
        boolean result = false;

        // Statistics also need the categories list service, so below box version 126 they stay
        // hidden whatever the rights say.
        if (!isCategoriesListWSAvailable()) {
            return result;
        }

        if (exist() && getInstance().getUser() != null) {
            return getInstance().getUser().isAuthorized(UserMenuRightEnum.STATS);
        }
        else if (exist()) {
            return getInstance().isAuthorized(UserMenuRightEnum.STATS);
        }

        return result;
    }


    public static boolean isShowPictureCamera() {
        boolean result = false;

        if (exist() && getInstance().getUser() != null) {
            return getInstance().getUser().isAuthorized(UserMenuRightEnum.CAMERA);
        }
        else if (exist()) {
            return getInstance().isAuthorized(UserMenuRightEnum.CAMERA);
        }

        return result;
    }

    public static boolean isShowPictureTycam() {
        boolean result = false;

        // requires API 16 or above
        if (exist() && getInstance().getUser() != null && Build.VERSION.SDK_INT >= 16) {
            return getInstance().getUser().isAuthorized(UserMenuRightEnum.TYCAM);
        }
        else if (exist() && Build.VERSION.SDK_INT >= 16) {
            return getInstance().isAuthorized(UserMenuRightEnum.TYCAM);
        }

        return result;
    }


    public static boolean isLivingScenarioEditable() {
        boolean result = false;

        // Needs box version 141 or above as well as the right; on an older box both branches are
        // skipped and the result is false.
        if (exist() && getInstance().getUser() != null && getInstance().getBoxVersionInt() >= 141) {
            return getInstance().getUser().isAuthorized(UserMenuRightEnum.LIVING_SCENARIO_EDITION);
        }
        else if (exist() && getInstance().getBoxVersionInt() >= 141) {
            return getInstance().isAuthorized(UserMenuRightEnum.LIVING_SCENARIO_EDITION);
        }

        return result;
    }


    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getUuid() {return uuid;}

    public void setUuid (String uuid) {this.uuid = uuid;}

    public int getPortWS() {
        return portWS;
    }

    public void setPortWS(int portWS) {
        this.portWS = portWS;
    }

    public int getPortSocket() {
        return portSocket;
    }

    public void setPortSocket(int portSocket) {
        this.portSocket = portSocket;
    }

    public String getBoxVersion() {
        return boxVersion;
    }

    public void setBoxVersion(String boxVersion) {
        this.boxVersion = boxVersion;

        // A null version sets the parsed number back to 0, so every version check fails from then
        // on.
        if (boxVersion == null) {
            boxVersionInt = 0;

        } else {
            // keep only the part before the first "-" as the numeric version
            try {
                // Example: "141-2" keeps "141" and stores 141, while "141" is parsed whole. Text
                // such as "v141", or a string starting with "-" (which leaves an empty part),
                // throws NumberFormatException, and 0 is stored instead.
                if (boxVersion.indexOf("-") != -1) {
                    boxVersionInt = Integer.parseInt(boxVersion.substring(0, boxVersion.indexOf("-")));

                } else {
                    boxVersionInt = Integer.parseInt(boxVersion);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                boxVersionInt = 0;
            }
        }
    }

    public int getBoxVersionInt() {
        return boxVersionInt;
    }

    public String getSessionKey() {
        return sessionKey;
    }


    /**
     * Get the session key or a dash "-" if null
     *
     * Note:
     * It is to be used when a parameter session_key is
     * required for a request, that has to fill it with
     * a non-empty string to avoid the server return session_key
     * is not defined
     *
     * @return the current session key or "-" if null
     */
    public String getSessionKeyNotEmpty() {
        return sessionKey == null ? "-" : sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        // Only writes to standard output. The logout URL uses the shared instance's hostname and
        // web-service port, not this object's fields.
        if (sessionKey != null) {
            System.out.println("NEW SESSION");
            System.out.println("Logout at https://" + getInstance().hostname + ":" + getInstance().portWS + "/DomoBox/User/Logout");

        } else {
            System.out.println("SESSION ENDED");
        }

        this.sessionKey = sessionKey;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserDescriptor getUser() {
        return user;
    }

    public void setUser(UserDescriptor user) {
        this.user = user;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public String getLang_clsid_deft() {
        return lang_clsid_deft;
    }

    public void setLang_clsid_deft(String lang_clsid_deft) {
        this.lang_clsid_deft = lang_clsid_deft;
    }


    public boolean isDemo() {
        return networkAccessType != null && networkAccessType.equals(NetworkAccessType.DEMO);
    }

    public boolean isLocalAccess() {
        return networkAccessType == null || networkAccessType.equals(NetworkAccessType.LOCAL);
    }

    public boolean isRemoteAccess() {
        return networkAccessType != null && networkAccessType.equals(NetworkAccessType.REMOTE);
    }

    public NetworkAccessType getNetworkAccessType() {
        return networkAccessType;
    }

    public void setNetworkAccessType(NetworkAccessType networkAccessType) {
        this.networkAccessType = networkAccessType;
    }

    public String getSiteKey() {
        return siteKey;
    }

    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }

    public SiteDescriptor getSite() {
        return site;
    }

    public void setSite(SiteDescriptor site) {
        this.site = site;
    }


    public List<String> getRights() {
        return rights;
    }

    public void setRights(List<String> rights) {
        this.rights = rights;
    }


    /**
     * Test if an action (represented by a right) is authorized
     * @param right the action to test
     * @return <code>true</code> if the action is authorized; <code>false</code> otherwise
     */
    public boolean isAuthorized(UserMenuRightEnum right) {
        // No rights list means nothing is granted; an empty list gives the same false through
        // contains.
        if (rights == null) {
            return false;
        }

        // Locks on the list object itself, so changes made to the list under the same lock cannot
        // interleave with contains.
        synchronized (rights) {
            return rights.contains(right.toString());
        }
    }


    /**
     * Enumeration of network access type
     *
     *
     */
    public enum NetworkAccessType {
        LOCAL,
        REMOTE,
        DEMO
    }
}
