// Box stand-in: the scenario web services (Scenario): the user's scenarios with their tasks, run,
// create, rename, show/hide, delete, and add, move, time and remove tasks. A scenario is a
// scenario-category device; running it runs its tasks' stored actions in order. A living
// scenario belongs to the site (no owner), the others to the user who lists them. For the editor:
// living actions and their targets, stored actions (Action) and device groups (Group).
package standin.box;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.box.Soap.fields;
import static standin.box.Soap.obj;
import static standin.box.Soap.ret;

class ScenarioServices {

    static void register(BoxStandIn box) {
        Model m = box.model;

        box.on("Scenario/GetObjectAccessList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> d : m.t.where("DEMODevice", "CatgClsid", "CLSID-DEVC-E-SC")) {
                Map<String, String> s = scenario(m, d.get("Key"));
                StringBuilder tasks = new StringBuilder();
                for (Map<String, String> task : tasks(m, d.get("Key"))) {
                    tasks.append("<tasks>").append(task(m, task)).append("</tasks>");
                }
                out.append("<return>").append(tasks).append(fields("activate", true, "disable_auth", false, "enable_auth", true,
                        "label", d.get("Label"), "picture_key", d.get("PictureKey"), "resume", "", "scenario_clsid", d.get("DevcClsid"),
                        "scenario_key", d.get("Key"), "start_type", s.get("StartType"), "trigger_key", d.get("Key"),
                        "user_key", "1".equals(s.get("Living")) ? null : c.session.userKey, "livingScenario", "1".equals(s.get("Living")),
                        "visible", "1".equals(s.get("Visible")))).append("</return>");
            }
            return out.toString();
        });
        box.on("Scenario/GetTaskObjectList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> task : tasks(m, c.need("scenario_key"))) {
                out.append("<return>").append(task(m, task)).append("</return>");
            }
            return out.toString();
        });
        box.on("Scenario/ExecuteScenario", c -> {
            m.execute(c.need("scenario_key"), null, "CLSID-ACTION-RUN", 0, null);
            return ret(true);
        });
        box.on("Scenario/AddScenario", c -> {
            String key = "DEVC_" + (m.t.all("DEMODevice").size() + 1);
            while (m.device(key) != null) {
                key = key + "1";
            }
            m.t.add("DEMODevice", Soap.map("Key", key, "RoomKey", null, "SiteKey", c.session.siteKey, "PictureKey", "PIC_" + key,
                    "Orderview", "99", "DevcClsid", "CLSID-DEVC-E-SC01", "PageClsid", null, "CatgClsid", "CLSID-DEVC-E-SC",
                    "Alarm", "0", "Label", c.p("label", "")));
            m.t.add("BoxScenario", Soap.map("ScenarioKey", key, "Visible", "1", "StartType", "NORMAL", "Living", "0"));
            m.t.add("DEMODeviceAction", Soap.map("Id", key, "DeviceKey", key, "Dtyp", "DEVICE", "ActionClsid", "CLSID-ACTION-RUN",
                    "PropClsid", "CLSID-DEVC-PROP-SCENE-SC", "Orderview", "1", "SiteKey", c.session.siteKey, "Label", "Run"));
            return ret(key);
        });
        box.on("Scenario/SetLabel", c -> {
            device(m, c).put("Label", c.p("label", ""));
            return ret(true);
        });
        box.on("Scenario/SetVisibility", c -> {
            scenario(m, device(m, c).get("Key")).put("Visible", Boolean.parseBoolean(c.p("visible")) ? "1" : "0");
            return ret(true);
        });
        box.on("Scenario/SetStartType", c -> {
            scenario(m, device(m, c).get("Key")).put("StartType", c.need("start_type"));
            return ret(true);
        });
        box.on("Scenario/DeleteScenario", c -> {
            Map<String, String> d = device(m, c);
            for (Map<String, String> task : tasks(m, d.get("Key"))) {
                m.t.remove("BoxScenarioTask", task);
            }
            m.t.remove("BoxScenario", scenario(m, d.get("Key")));
            return ret(m.t.remove("DEMODevice", d));
        });
        box.on("Scenario/AddTask", c -> {
            String scenario = device(m, c).get("Key");
            if (m.t.first("DEMOAction", "ActionKey", c.need("action_key")) == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            return ret(addTask(m, scenario, c.need("action_key"), c.p("offset", "0")));
        });
        box.on("Scenario/RemoveTask", c -> ret(m.t.remove("BoxScenarioTask", task(m, c))));
        box.on("Scenario/SetOrder", c -> {
            task(m, c).put("OrderView", c.need("order_view"));
            return ret(true);
        });
        box.on("Scenario/SetOffSet", c -> {
            task(m, c).put("Offset", c.need("offset"));
            return ret(true);
        });
        box.on("Scenario/SetAction", c -> {
            if (m.t.first("DEMOAction", "ActionKey", c.need("action_key")) == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            task(m, c).put("ActionKey", c.need("action_key"));
            return ret(true);
        });
    }

    /** Living actions, device groups and stored actions, for the scenario editor. */
    static void registerEditor(BoxStandIn box) {
        Model m = box.model;

        box.on("Scenario/GetAvailableLivingActions", c -> {
            device(m, c);
            StringBuilder out = new StringBuilder();
            for (Map<String, String> la : m.t.all("BoxLivingAction")) {
                if (!targets(m, la, "DEVICE").isEmpty()) {
                    out.append(obj("clsid", la.get("Clsid"), "data", la.get("Data"), "label", la.get("Label"),
                            "parameters", la.get("Parameters"), "target_types", Arrays.asList(la.get("TargetTypes").split(","))));
                }
            }
            return out.toString();
        });
        box.on("Scenario/GetLivingActionTargets", c -> {
            StringBuilder out = new StringBuilder();
            for (String key : targets(m, livingAction(m, c.need("living_action_clsid")), c.need("target_type"))) {
                Map<String, String> d = m.device(key);
                Map<String, String> g = m.t.first("BoxDeviceGroup", "GroupKey", key);
                Map<String, String> room = d == null ? null : m.t.first("DEMORoom", "Key", d.get("RoomKey"));
                out.append(obj("label", d != null ? d.get("Label") : g.get("Label"), "picture_key", d != null ? d.get("PictureKey") : g.get("PictureKey"),
                        "room_label", room == null ? null : room.get("Label"), "target_key", key));
            }
            return out.toString();
        });
        box.on("Scenario/AddScenarioLivingAction", c -> {
            // one stored action and one task per chosen target
            String scenario = device(m, c).get("Key");
            Map<String, String> la = livingAction(m, c.need("living_action_clsid"));
            List<String> keys = new ArrayList<>();
            for (String target : c.blocks("target_keys")) {
                String type = m.device(target.trim()) != null ? "DEVICE" : "GROUP";
                if (!targets(m, la, type).contains(target.trim())) {
                    throw new Soap.Fault("INVALID_VALUE");
                }
                Map<String, String> da = m.t.first("DEMODeviceAction", "DeviceKey", target.trim(), "ActionClsid", la.get("ActionClsid"));
                String action = addAction(m, c.session.siteKey, la.get("Label"), la.get("ActionClsid"), target.trim(),
                        da == null ? null : da.get("PropClsid"), type, c.p("data"));
                keys.add(addTask(m, scenario, action, c.p("offset", "0")));
            }
            if (keys.isEmpty()) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            return ret(String.join(",", keys));
        });

        box.on("Action/AddAction", c -> {
            String target = c.need("target_key");
            String type = c.p("target_type", "DEVICE");
            if (type.equals("GROUP") ? m.t.first("BoxDeviceGroup", "GroupKey", target) == null : m.device(target) == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            // the action's parameters at their default values, as its item descriptor describes them
            Map<String, String> da = m.t.first("DEMODeviceAction", "DeviceKey", type.equals("GROUP") ? members(m, target).get(0) : target,
                    "ActionClsid", c.need("action_clsid"));
            return ret(addAction(m, c.session.siteKey, c.p("label", ""), c.need("action_clsid"), target, c.p("prop_clsid"), type,
                    da == null ? null : defaults(da.get("Descriptor"))));
        });
        box.on("Action/SetDeviceActionData", c -> {
            Map<String, String> a = m.t.first("DEMOAction", "ActionKey", c.need("action_key"));
            if (a == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            a.put("Data", c.p("data"));
            return ret(true);
        });
        box.on("Action/GetItemDescriptor", c -> {
            Map<String, String> a = m.t.first("DEMOAction", "ActionKey", c.need("action_key"));
            if (a == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            boolean group = "GROUP".equals(a.get("TargetType"));
            List<String> members = group ? members(m, a.get("TargetKey")) : Arrays.asList(a.get("TargetKey"));
            Map<String, String> da = members.isEmpty() ? null : m.t.first("DEMODeviceAction", "DeviceKey", members.get(0), "ActionClsid", a.get("ActionClsid"));
            Map<String, String> d = group ? null : m.device(a.get("TargetKey"));
            return obj("action_clsid", a.get("ActionClsid"), "data", a.get("Data"), "descriptor", da == null ? null : da.get("Descriptor"),
                    "enabled", true, "ir", false, "label", a.get("Label"), "prop_clsid", a.get("TargetPropClsid"),
                    "target_clsid", d == null ? null : d.get("DevcClsid"), "target_key", a.get("TargetKey"),
                    "target_prop_numr", a.get("TargetPropNumr") == null ? "0" : a.get("TargetPropNumr"),
                    "target_type", a.get("TargetType"), "type", "CURRENT");
        });

        box.on("Group/GetGroupWithActionList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> g : m.t.all("BoxDeviceGroup")) {
                out.append(ret(g.get("GroupKey")));
            }
            return out.toString();
        });
        box.on("Group/GetGroupDescriptor", c -> {
            Map<String, String> g = m.t.first("BoxDeviceGroup", "GroupKey", c.need("group_key"));
            if (g == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            return obj("family", "GROUP", "group_key", g.get("GroupKey"), "label", g.get("Label"), "order", g.get("OrderView"),
                    "picture_key", g.get("PictureKey"), "resume", members(m, g.get("GroupKey")).size() + " devices");
        });
    }

    static Map<String, String> livingAction(Model m, String clsid) throws Soap.Fault {
        Map<String, String> la = m.t.first("BoxLivingAction", "Clsid", clsid);
        if (la == null) {
            throw new Soap.Fault("INVALID_VALUE");
        }
        return la;
    }

    /** The devices (or groups of such devices) of the living action's category that have its action. */
    static List<String> targets(Model m, Map<String, String> la, String targetType) {
        List<String> devices = new ArrayList<>();
        for (Map<String, String> d : m.t.where("DEMODevice", "CatgClsid", la.get("CatgClsid"))) {
            if (m.t.first("DEMODeviceAction", "DeviceKey", d.get("Key"), "ActionClsid", la.get("ActionClsid")) != null) {
                devices.add(d.get("Key"));
            }
        }
        if (!Arrays.asList(la.get("TargetTypes").split(",")).contains(targetType)) {
            return new ArrayList<>();
        }
        if (!targetType.equals("GROUP")) {
            return devices;
        }
        List<String> groups = new ArrayList<>();
        for (Map<String, String> g : m.t.all("BoxDeviceGroup")) {
            if (devices.containsAll(members(m, g.get("GroupKey")))) {
                groups.add(g.get("GroupKey"));
            }
        }
        return groups;
    }

    /** The devices of a group. */
    static List<String> members(Model m, String groupKey) {
        Map<String, String> g = m.t.first("BoxDeviceGroup", "GroupKey", groupKey);
        return g == null ? new ArrayList<>() : Arrays.asList(g.get("Members").split(","));
    }

    /** The data of a descriptor's parameters, each at its default value (empty without one). */
    static String defaults(String descriptor) {
        if (descriptor == null) {
            return null;
        }
        StringBuilder out = new StringBuilder("<Args>");
        Matcher p = Pattern.compile("<parameter\\b[^>]*>").matcher(descriptor);
        while (p.find()) {
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(p.group());
            Matcher value = Pattern.compile("\\bdefault=\"([^\"]*)\"").matcher(p.group());
            out.append("<Arg name=\"").append(name.find() ? name.group(1) : "").append("\" value=\"")
                    .append(value.find() ? value.group(1) : "").append("\"/>");
        }
        return out.append("</Args>").toString();
    }

    static String addAction(Model m, String site, String label, String actionClsid, String target, String propClsid, String type, String data) {
        String key = "ACTION_" + (m.t.all("DEMOAction").size() + 1);
        while (m.t.first("DEMOAction", "ActionKey", key) != null) {
            key = key + "1";
        }
        m.t.add("DEMOAction", Soap.map("ActionKey", key, "TargetKey", target, "TargetPropNumr", "0", "SiteKey", site, "Data", data,
                "Label", label, "ActionClsid", actionClsid, "TargetType", type, "TargetPropClsid", propClsid));
        return key;
    }

    static String addTask(Model m, String scenario, String actionKey, String offset) {
        String key = "TASK_" + (m.t.all("BoxScenarioTask").size() + 1);
        while (m.t.first("BoxScenarioTask", "TaskKey", key) != null) {
            key = key + "1";
        }
        m.t.add("BoxScenarioTask", Soap.map("TaskKey", key, "ScenarioKey", scenario, "OrderView",
                String.valueOf(tasks(m, scenario).size() + 1), "ActionKey", actionKey, "Offset", offset));
        return key;
    }

    static Map<String, String> device(Model m, Soap.Call c) throws Soap.Fault {
        Map<String, String> d = m.device(c.need("scenario_key"));
        if (d == null || !"CLSID-DEVC-E-SC".equals(d.get("CatgClsid"))) {
            throw new Soap.Fault("INVALID_VALUE");
        }
        return d;
    }

    static Map<String, String> scenario(Model m, String key) {
        Map<String, String> s = m.t.first("BoxScenario", "ScenarioKey", key);
        if (s == null) {
            s = Soap.map("ScenarioKey", key, "Visible", "1", "StartType", "NORMAL", "Living", "0");
            m.t.add("BoxScenario", s);
        }
        return s;
    }

    static List<Map<String, String>> tasks(Model m, String scenario) {
        List<Map<String, String>> tasks = m.t.where("BoxScenarioTask", "ScenarioKey", scenario);
        tasks.sort((a, b) -> Integer.compare(Integer.parseInt(a.get("OrderView")), Integer.parseInt(b.get("OrderView"))));
        return tasks;
    }

    static Map<String, String> task(Model m, Soap.Call c) throws Soap.Fault {
        Map<String, String> t = m.t.first("BoxScenarioTask", "TaskKey", c.need("task_key"), "ScenarioKey", c.need("scenario_key"));
        if (t == null) {
            throw new Soap.Fault("INVALID_VALUE");
        }
        return t;
    }

    static String task(Model m, Map<String, String> task) {
        Map<String, String> a = m.t.first("DEMOAction", "ActionKey", task.get("ActionKey"));
        boolean group = a != null && "GROUP".equals(a.get("TargetType"));
        Map<String, String> target = a == null ? null : group ? m.t.first("BoxDeviceGroup", "GroupKey", a.get("TargetKey")) : m.device(a.get("TargetKey"));
        return fields("site_key", a == null ? null : a.get("SiteKey"), "scenario_key", task.get("ScenarioKey"),
                "task_key", task.get("TaskKey"), "offsetInSeconds", task.get("Offset"), "order_view", task.get("OrderView"),
                "action_key", task.get("ActionKey"), "action_label", a == null ? null : a.get("Label"), "target_type", group ? "GROUP" : "DEVICE",
                "target_label", target == null ? null : target.get("Label"), "target_picture_key", target == null ? null : target.get("PictureKey"));
    }
}
