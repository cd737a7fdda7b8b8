// Box stand-in: the box's small model (site, users, project, rooms, pages, widgets, devices and
// their states), loaded from demo.sql and box.sql, plus the sessions and the command logic: a
// command changes the states it acts on and each change is pushed on the socket.
package standin.box;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Tables;

public class Model {

    public static class Session {
        public final String key;
        public final String siteKey;
        public final String userKey;
        public volatile String lang;

        Session(String key, String siteKey, String userKey, String lang) {
            this.key = key;
            this.siteKey = siteKey;
            this.userKey = userKey;
            this.lang = lang;
        }
    }

    /** Wrong passwords in a row before a user is locked out for a minute. */
    static final int MAX_TRIES = 5;

    public final Tables t = new Tables();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, Integer> failedLogins = new ConcurrentHashMap<>();
    final Map<String, Long> lockedUntil = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    /** When the project last changed (pages, rooms, devices, widgets), for Project/lastUpdate. */
    volatile long lastUpdate = System.currentTimeMillis();
    /** How far the box's clock is ahead of this machine's. */
    public volatile java.time.Duration clock = java.time.Duration.ZERO;
    /** Pictures the app uploaded, by their new key. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    PushServer push;

    public Model(File dir) throws IOException {
        t.load(new File(dir, "demo.sql"));
        t.load(new File(dir, "box.sql"));
    }

    public Map<String, String> info() {
        return t.all("BoxInfo").get(0);
    }

    // ---- sessions

    /**
     * Checks the password; returns a 40-character session key, or null for a wrong password. A user
     * who has not accepted the box's terms of use (EULA) gets EULA_ERROR.
     */
    synchronized String login(String siteKey, String userKey, String password) throws Soap.Fault {
        if (t.first("DEMOSites", "key", siteKey) == null) {
            throw new Soap.Fault("SITE_DOESNT_EXIST");
        }
        Map<String, String> user = t.first("DEMOUsers", "Key", userKey, "siteKey", siteKey);
        if (user == null) {
            throw new Soap.Fault("USER_ERROR");
        }
        Long until = lockedUntil.get(userKey);
        if (until != null && until > System.currentTimeMillis()) {
            throw new Soap.Fault("TOO_MANY_TRIES");
        }
        Map<String, String> pw = t.first("BoxUserPassword", "UserKey", userKey);
        String expected = pw == null ? "" : pw.get("Password");
        if (!expected.equals(password == null ? "" : password)) {
            int tries = failedLogins.merge(userKey, 1, Integer::sum);
            if (tries >= MAX_TRIES) {
                failedLogins.remove(userKey);
                lockedUntil.put(userKey, System.currentTimeMillis() + 60_000);
                throw new Soap.Fault("TOO_MANY_TRIES");
            }
            return null;
        }
        failedLogins.remove(userKey);
        lockedUntil.remove(userKey);
        Map<String, String> eula = t.first("BoxEula", "UserKey", userKey);
        if (eula != null && !"1".equals(eula.get("Accepted"))) {
            throw new Soap.Fault("EULA_ERROR");
        }
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) {
            key.append(String.format("%02x", b));
        }
        sessions.put(key.toString(), new Session(key.toString(), siteKey, userKey, user.get("languageClsid")));
        return key.toString();
    }

    Session session(String key) {
        return key == null ? null : sessions.get(key);
    }

    /** Ends a session: a user logging out, or a session the box dropped (it then answers INVALID_SESSION). */
    public void logout(String key) {
        if (key != null) {
            sessions.remove(key);
        }
    }

    // ---- states

    Map<String, String> device(String deviceKey) {
        return t.first("DEMODevice", "Key", deviceKey);
    }

    Map<String, String> stateDef(String deviceKey, String stateClsid) {
        return t.first("DEMOState", "DeviceKey", deviceKey, "StateCLsid", stateClsid);
    }

    Map<String, String> feedback(String deviceKey, String stateClsid, String propNumr) {
        Map<String, String> row = t.first("DEMOFeedback", "DeviceKey", deviceKey, "StateClsid", stateClsid, "PropNumr", propNumr);
        if (row == null && "0".equals(propNumr)) {
            row = t.first("DEMOFeedback", "DeviceKey", deviceKey, "StateClsid", stateClsid);
        }
        return row;
    }

    /** The value as the web services give it: booleans as true/false. */
    String value(String deviceKey, String stateClsid, String propNumr) {
        Map<String, String> fb = feedback(deviceKey, stateClsid, propNumr);
        if (fb == null) {
            return null;
        }
        Map<String, String> def = stateDef(deviceKey, stateClsid);
        String v = fb.get("Valeur");
        if (def != null && "BOOLEAN".equals(def.get("StateType"))) {
            return Boolean.toString("1".equals(v) || "true".equalsIgnoreCase(v));
        }
        return v;
    }

    /** Stores a state value and pushes its notification when it changed. */
    public void setState(String deviceKey, String stateClsid, String propNumr, String value) {
        Map<String, String> fb = feedback(deviceKey, stateClsid, propNumr);
        if (fb == null || value == null) {
            return;
        }
        if ("true".equalsIgnoreCase(value)) {
            value = "1";
        } else if ("false".equalsIgnoreCase(value)) {
            value = "0";
        }
        fb.put("Valeur", value);
        if (push != null) {
            push.send("<State clsid=\"" + Soap.esc(stateClsid) + "\" device_key=\"" + Soap.esc(deviceKey)
                    + "\" prop_numr=\"" + Soap.esc(fb.get("PropNumr")) + "\"/>");
        }
    }

    /**
     * The project changed on the box (its designer saved a page, a room, a device or a widget): the
     * apps of the target's site reload it (<Refresh>), and a waking app learns it from lastUpdate.
     * targetType is one of the refresh types: PAGE_CHANGED, DEVICE_ADDED, WIDGET_DELETED...
     */
    public void changed(String targetType, String targetKey) {
        lastUpdate = System.currentTimeMillis();
        for (String table : new String[]{"DEMOPage", "DEMORoom", "DEMODevice", "DEMOWidget", "DEMOProject"}) {
            Map<String, String> row = t.first(table, "Key", targetKey);
            if (row != null && push != null) {
                push.send("<Refresh site_key=\"" + Soap.esc(row.get("SiteKey")) + "\" target_type=\"" + Soap.esc(targetType)
                        + "\" target_key=\"" + Soap.esc(targetKey) + "\"/>");
                return;
            }
        }
    }

    /** A goto action: the apps show the page (<GOTO page_key>). */
    public void gotoPage(String pageKey) {
        if (push != null && t.first("DEMOPage", "Key", pageKey) != null) {
            push.send("<GOTO page_key=\"" + Soap.esc(pageKey) + "\"/>");
        }
    }

    /** A goto action on a device: the listed users' apps open its remote page (<GOTO device_key target_users>). */
    public void gotoDevice(String deviceKey, String userKeys) {
        if (push != null && device(deviceKey) != null) {
            push.send("<GOTO device_key=\"" + Soap.esc(deviceKey) + "\" target_users=\"" + Soap.esc(userKeys) + "\"/>");
        }
    }

    /**
     * Runs one action on a device: each action-to-state row for it sets a fixed value, toggles a
     * boolean, or takes the value carried by the descriptor. A scenario runs its tasks (its run
     * command, or the scene command of its small widget).
     */
    synchronized void execute(String deviceKey, String propClsid, String actionClsid, int propNumr, String descriptor) throws Soap.Fault {
        Map<String, String> device = device(deviceKey);
        if (device == null) {
            throw new Soap.Fault("DEVICE_DOESNT_EXIST");
        }
        List<Map<String, String>> feeds = new ArrayList<>();
        for (Map<String, String> f : t.where("DEMODeviceActionFeedback", "DeviceKey", deviceKey, "ActionClsid", actionClsid)) {
            if (propClsid == null || propClsid.equals(f.get("PropClsid"))) {
                feeds.add(f);
            }
        }
        if (feeds.isEmpty()) {
            // a property this box does not name: act on every row of the action
            feeds = t.where("DEMODeviceActionFeedback", "DeviceKey", deviceKey, "ActionClsid", actionClsid);
        }
        String carried = Soap.argValue(descriptor);
        if (carried != null && carried.contains("%")) {
            carried = Soap.decode(carried);
        }
        if (Soap.arg(descriptor, "red") != null && Soap.arg(descriptor, "green") != null && Soap.arg(descriptor, "blue") != null) {
            // a colour sent as its red, green and blue parts (0-255) is kept as its hex code
            carried = String.format("%02X%02X%02X", Integer.parseInt(Soap.arg(descriptor, "red").trim()),
                    Integer.parseInt(Soap.arg(descriptor, "green").trim()), Integer.parseInt(Soap.arg(descriptor, "blue").trim()));
        }
        for (Map<String, String> f : feeds) {
            String state = f.get("StateClsid");
            String prop = f.get("PropNumrState") != null ? f.get("PropNumrState") : String.valueOf(propNumr);
            String value;
            if ("1".equals(f.get("IsVal"))) {
                value = f.get("Valeur");
            } else if (actionClsid.equals("CLSID-ACTION-TOGGLE")) {
                value = Boolean.toString(!Boolean.parseBoolean(value(deviceKey, state, prop)));
            } else if (carried != null) {
                value = carried;
                if (state.equals("CLSID-STATE-LIGHT")) {
                    value = Boolean.toString(!isZero(carried));
                } else if (carried.matches("-?\\d+\\.0+") && "NUMERIC".equals(stateDef(deviceKey, state).get("StateType"))) {
                    // a whole number sent as "30.0" is kept as the box keeps it: 30
                    value = carried.substring(0, carried.indexOf('.'));
                }
            } else {
                continue;
            }
            setState(deviceKey, state, prop, value);
        }
        if (actionClsid.equals("CLSID-ACTION-RUN") || (actionClsid.equals("CLSID-ACTION-SCENE") && "CLSID-DEVC-E-SC".equals(device.get("CatgClsid")))) {
            for (Map<String, String> task : ScenarioServices.tasks(this, deviceKey)) {
                runAction(task.get("ActionKey"), null);
            }
        }
        if (actionClsid.equals("CLSID-ACTION-SCENE") && carried != null) {
            MediaServices.runScene(this, deviceKey, carried);
        }
        MediaServices.onAction(this, deviceKey, propClsid, actionClsid, carried);
        TyxalServices.onAction(this, deviceKey, actionClsid, descriptor);
        SonosServices.onAction(this, deviceKey, actionClsid, propClsid, carried);
    }

    /** Runs a stored action (DEMOAction) by its key, on a device or on each device of a group. */
    void runAction(String actionKey, String descriptor) throws Soap.Fault {
        Map<String, String> a = t.first("DEMOAction", "ActionKey", actionKey);
        if (a == null) {
            throw new Soap.Fault("INVALID_VALUE");
        }
        int prop = a.get("TargetPropNumr") == null ? 0 : Integer.parseInt(a.get("TargetPropNumr"));
        if ("GROUP".equals(a.get("TargetType"))) {
            // a group's action runs on each of its devices
            for (String member : ScenarioServices.members(this, a.get("TargetKey"))) {
                execute(member, null, a.get("ActionClsid"), prop, descriptor != null ? descriptor : a.get("Data"));
            }
            return;
        }
        execute(a.get("TargetKey"), a.get("TargetPropClsid"), a.get("ActionClsid"), prop, descriptor != null ? descriptor : a.get("Data"));
    }

    /** The password a device's commands need, or null. */
    String devicePassword(String deviceKey) {
        Map<String, String> row = t.first("BoxProtectedDevice", "DeviceKey", deviceKey);
        return row == null ? null : row.get("Password");
    }

    static boolean isZero(String v) {
        try {
            return Double.parseDouble(v) == 0;
        } catch (NumberFormatException e) {
            return v.equalsIgnoreCase("false");
        }
    }
}
