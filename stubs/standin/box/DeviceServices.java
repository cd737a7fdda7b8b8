// Box stand-in: the web services of devices and their states and actions (Device, State, Action,
// Alarme, Varuna, History): device lists and descriptors, state values, stored and delayed
// actions, the alarm group, the door code and computed history.
package standin.box;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static standin.box.Soap.fields;
import static standin.box.Soap.obj;
import static standin.box.Soap.raw;
import static standin.box.Soap.ret;

class DeviceServices {

    static final Timer TIMER = new Timer("standin-delayed-actions", true);
    static final Map<String, TimerTask> ITERATIVE = new ConcurrentHashMap<>();
    static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    static void register(BoxStandIn box) {
        Model m = box.model;

        box.on("Device/GetCategoryLabel", c -> {
            Map<String, String> cat = m.t.first("DEMODeviceCategory", "CatgClsid", c.need("catg_clsid"));
            return ret(cat == null ? null : cat.get("Label"));
        });
        box.on("Device/GetCategoryDescriptor", c -> {
            Map<String, String> cat = m.t.first("DEMODeviceCategory", "CatgClsid", c.need("catg_clsid"));
            if (cat == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            return obj("catg_clsid", cat.get("CatgClsid"), "label", cat.get("Label"), "picture_key", cat.get("PictureKey"));
        });
        box.on("Device/GetDevicesListFromRoom", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> d : m.t.where("DEMODevice", "RoomKey", c.need("room_key"))) {
                out.append(obj("devc_clsid", d.get("DevcClsid"), "device_key", d.get("Key"), "has_alarm", "1".equals(d.get("Alarm"))));
            }
            return out.toString();
        });
        box.on("Device/GetDeviceDescriptorOptimized", c -> "<return>" + deviceFields(m, device(m, c)) + states(m, device(m, c))
                + actions(m, device(m, c), c.session.userKey) + "</return>");
        box.on("Device/GetDeviceDescriptor", c -> "<return>" + deviceFields(m, device(m, c)) + "</return>");
        box.on("Device/GetProtocol", c -> {
            // the device's connection when the box names it, else its network
            Map<String, String> conn = m.t.first("BoxDeviceProtocol", "DeviceKey", device(m, c).get("Key"));
            return ret(conn != null ? conn.get("ConnClsid") : device(m, c).get("DevcClsid").startsWith("CLSID-DEVC-A-AV") ? "IP" : "KNX");
        });
        // the keys of the devices (of a category) that have actions; the app reads each descriptor apart
        BoxStandIn.Handler deviceList = c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> d : m.t.all("DEMODevice")) {
                if ((c.p("catg_clsid") == null || c.p("catg_clsid").equals(d.get("CatgClsid")))
                        && !m.t.where("DEMODeviceAction", "DeviceKey", d.get("Key")).isEmpty()) {
                    out.append(ret(d.get("Key")));
                }
            }
            return out.toString();
        };
        box.on("Device/GetGotoDeviceList", deviceList);
        box.on("Device/GetDevicesWithActionAccessList", deviceList);
        box.on("Device/GetCategoriesWithActionAccessList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> cat : m.t.all("DEMODeviceCategory")) {
                if (!m.t.where("DEMODevice", "CatgClsid", cat.get("CatgClsid")).isEmpty()) {
                    out.append(ret(cat.get("CatgClsid")));
                }
            }
            return out.toString();
        });

        box.on("State/GetNewValue", c -> {
            String target = c.need("target_key");
            String state = c.need("state_clsid");
            return valueReturn(m, target, state, c.p("prop_numr", "0"), 0);
        });
        box.on("State/GetValue", c -> valueReturn(m, c.need("device_key"), c.need("state_clsid"), c.p("prop_numr", "0"), 0));
        box.on("State/GetNewValueList", c -> {
            StringBuilder out = new StringBuilder();
            for (String block : c.blocks("target_list")) {
                out.append(valueReturn(m, Soap.tag(block, "target_key"), Soap.tag(block, "state_clsid"),
                        Soap.tag(block, "prop_numr"), Integer.parseInt(Soap.tag(block, "index"))));
            }
            return out.toString();
        });
        box.on("State/GetSiteConso", c -> {
            double sum = 0;
            for (Map<String, String> fb : m.t.where("DEMOFeedback", "StateClsid", "CLSID-STATE-POWER")) {
                sum += Double.parseDouble(fb.get("Valeur"));
            }
            return ret(sum);
        });

        box.on("Action/ExecuteActionUser", c -> {
            // an action on a protected device asks for its password, which the app sends to ...Pass
            if (m.devicePassword(actionTarget(m, c)) != null) {
                throw new Soap.Fault("AUTHORIZATION_BY_PASS");
            }
            m.runAction(c.need("action_key"), null);
            return ret(true);
        });
        box.on("Action/ExecuteActionUserPass", c -> {
            String expected = m.devicePassword(actionTarget(m, c));
            if (expected != null && !expected.equals(c.p("password"))) {
                throw new Soap.Fault("ACCESS_DENIED");
            }
            m.runAction(c.need("action_key"), null);
            return ret(true);
        });
        box.on("Action/ExecuteActionUserList", c -> {
            for (String block : c.blocks("actions")) {
                m.runAction(block.contains("<") ? Soap.tag(block, "action_key") : block.trim(), null);
            }
            return ret(true);
        });
        box.on("Action/ExecuteActionDelayUserList", c -> {
            for (String block : c.blocks("actions")) {
                later(m, block, () -> m.runAction(Soap.tag(block, "action_key"), Soap.tag(block, "data")));
            }
            return ret(true);
        });
        box.on("CoreServices/ExecuteOneActionDelayUserList", c -> {
            for (String block : c.blocks("actions")) {
                later(m, block, () -> m.execute(Soap.tag(block, "target_key"), Soap.tag(block, "prop_clsid"), Soap.tag(block, "action_clsid"),
                        Integer.parseInt(Soap.tag(block, "prop_numr")), Soap.tag(block, "data")));
            }
            return ret(true);
        });
        box.on("Action/ExecuteActionIteratif", c -> {
            String key = c.need("action_key");
            m.runAction(key, null);
            String id = "IT" + NEXT_ID.getAndIncrement();
            long period = Math.max(200, c.i("delay", 500));
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        m.runAction(key, null);
                    } catch (Soap.Fault ignored) {
                        cancel();
                    }
                }
            };
            ITERATIVE.put(id, task);
            TIMER.schedule(task, period, period);
            int duration = c.i("duration", 0);
            if (duration > 0) {
                TIMER.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        task.cancel();
                        ITERATIVE.remove(id);
                    }
                }, duration);
            }
            return ret(id);
        });
        box.on("Action/EndIteratif", c -> {
            TimerTask task = ITERATIVE.remove(c.need("id"));
            if (task != null) {
                task.cancel();
            }
            return ret(task != null);
        });
        box.on("Action/GetActionsObjectList", c -> {
            StringBuilder out = new StringBuilder();
            if ("GROUP".equals(c.p("target_type"))) {
                // a group offers the actions that all its devices have
                List<String> members = ScenarioServices.members(m, c.need("target_key"));
                for (Map<String, String> a : m.t.where("DEMODeviceAction", "DeviceKey", members.isEmpty() ? null : members.get(0))) {
                    boolean common = true;
                    for (String member : members) {
                        common &= m.t.first("DEMODeviceAction", "DeviceKey", member, "ActionClsid", a.get("ActionClsid")) != null;
                    }
                    if (common) {
                        out.append("<return>").append(action(c.need("target_key"), a.get("ActionClsid"), null, a.get("Label"),
                                a.get("Descriptor"), a.get("Data"), "0", "GROUP")).append("</return>");
                    }
                }
                return out.toString();
            }
            for (Map<String, String> a : m.t.where("DEMODeviceAction", "DeviceKey", c.need("target_key"))) {
                out.append("<return>").append(action(a.get("DeviceKey"), a.get("ActionClsid"), a.get("PropClsid"), a.get("Label"),
                        a.get("Descriptor"), a.get("Data"), "0")).append("</return>");
            }
            return out.toString();
        });

        box.on("Alarme/ActivateGroup", c -> {
            String device = c.need("device_key");
            String expected = m.devicePassword(device);
            if (expected != null && !expected.equals(c.p("password"))) {
                return ret(false);
            }
            boolean on = Boolean.parseBoolean(c.p("activation", "true")) || "1".equals(c.p("activation"));
            m.execute(device, null, on ? "CLSID-ACTION-ON" : "CLSID-ACTION-OFF", 0, null);
            return ret(true);
        });
        box.on("Varuna/SendAccessCode", c -> {
            // the door code is the device's password; a right code opens the strike (gache), and
            // each code sent is logged
            Map<String, String> d = device(m, c);
            String expected = m.devicePassword(d.get("Key"));
            boolean opened = expected == null || expected.equals(c.p("code"));
            m.t.add("BoxDoorAccess", Soap.map("DeviceKey", d.get("Key"), "Gache", c.p("gache", "1"), "Opened", opened ? "1" : "0",
                    "Date", java.time.LocalDateTime.now().format(TyxalServices.DATE)));
            return ret(opened);
        });
    }

    /** Runs after the block's <delay> (milliseconds), or at once. */
    static void later(Model m, String block, Command command) throws Soap.Fault {
        String d = Soap.tag(block, "delay");
        long delay = d == null ? 0 : Long.parseLong(d.trim());
        if (delay <= 0) {
            command.run();
            return;
        }
        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    command.run();
                } catch (Soap.Fault ignored) {
                }
            }
        }, Math.min(delay, 60_000));
    }

    interface Command {
        void run() throws Soap.Fault;
    }

    /** The device (or group) key a stored action acts on. */
    static String actionTarget(Model m, Soap.Call c) throws Soap.Fault {
        Map<String, String> a = m.t.first("DEMOAction", "ActionKey", c.need("action_key"));
        return a == null ? null : a.get("TargetKey");
    }

    static Map<String, String> device(Model m, Soap.Call c) throws Soap.Fault {
        Map<String, String> d = m.device(c.need("device_key"));
        if (d == null) {
            throw new Soap.Fault("DEVICE_DOESNT_EXIST");
        }
        return d;
    }

    static String deviceFields(Model m, Map<String, String> d) {
        Map<String, String> room = m.t.first("DEMORoom", "Key", d.get("RoomKey"));
        return fields("device_key", d.get("Key"), "alarm", "1".equals(d.get("Alarm")), "catg_clsid", d.get("CatgClsid"),
                "devc_clsid", d.get("DevcClsid"), "domn_clsid", "CLSID-DOMN-" + d.get("CatgClsid").substring("CLSID-DEVC-".length()),
                "family", "DEVICE", "feedback_enbl", true, "label", d.get("Label"), "page_clsid", d.get("PageClsid"),
                "picture_key", d.get("PictureKey"), "power", 0, "room_key", d.get("RoomKey"),
                "room_label", room == null ? null : room.get("Label"));
    }

    static String states(Model m, Map<String, String> d) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> s : m.t.where("DEMOState", "DeviceKey", d.get("Key"))) {
            List<String> indexes = new ArrayList<>();
            for (String i : s.get("Indexe").replaceAll("[\\[\\]]", "").split(",")) {
                if (!i.trim().isEmpty()) {
                    indexes.add(i.trim());
                }
            }
            out.append("<states>").append(fields("indexes", indexes, "label", s.get("Label"), "state_clsid", s.get("StateCLsid"),
                    "state_type", s.get("StateType"), "type", s.get("Type"))).append("</states>");
        }
        return out.toString();
    }

    static String actions(Model m, Map<String, String> d) {
        return actions(m, d, null);
    }

    /** The device's actions; for a user, only those his rights allow (none of his denied ones). */
    static String actions(Model m, Map<String, String> d, String userKey) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> a : m.t.where("DEMODeviceAction", "DeviceKey", d.get("Key"))) {
            if (userKey != null && m.t.first("BoxDeniedAction", "UserKey", userKey, "DeviceKey", d.get("Key"), "ActionClsid", a.get("ActionClsid")) != null) {
                continue;
            }
            out.append("<actions>").append(action(a.get("DeviceKey"), a.get("ActionClsid"), a.get("PropClsid"), a.get("Label"),
                    a.get("Descriptor"), a.get("Data"), "0")).append("</actions>");
        }
        return out.toString();
    }

    /** An action's fields; type comes last, as the parsers close an action on it. */
    static String action(String target, String actionClsid, String propClsid, String label, String descriptor, String data, String propNumr) {
        return action(target, actionClsid, propClsid, label, descriptor, data, propNumr, "DEVICE");
    }

    static String action(String target, String actionClsid, String propClsid, String label, String descriptor, String data, String propNumr,
                         String targetType) {
        return fields("action_clsid", actionClsid, "data", data, "descriptor", descriptor, "ir", false, "label", label,
                "prop_clsid", propClsid, "target_key", target, "target_prop_numr", propNumr == null ? "0" : propNumr,
                "target_type", targetType, "type", "CURRENT");
    }

    /** One state value: index, type, unit, label, then the value. */
    static String valueReturn(Model m, String target, String state, String propNumr, int index) {
        Map<String, String> fb = m.feedback(target, state, propNumr == null ? "0" : propNumr);
        Map<String, String> def = m.stateDef(target, state);
        if (fb == null || def == null) {
            return obj("index", index);
        }
        // a list state (a playlist...) carries its items
        StringBuilder items = new StringBuilder();
        for (Map<String, String> item : m.t.where("BoxStateItem", "DeviceKey", target, "StateClsid", state)) {
            items.append(fields("id", item.get("ItemId"), "label", item.get("Label")));
        }
        return obj("index", index, "type", def.get("StateType"), "unit", fb.get("UnitLabel"), "label", def.get("Label"),
                "value", m.value(target, state, fb.get("PropNumr")), "items", items.length() == 0 ? null : raw(items.toString()));
    }

    static Object[] now() {
        return EntryServices.dateFields(ZonedDateTime.now());
    }

    static Soap.Raw dateRaw(ZonedDateTime d) {
        return raw(fields(EntryServices.dateFields(d)));
    }
}
