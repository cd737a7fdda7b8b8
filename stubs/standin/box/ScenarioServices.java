// Box stand-in: the scenario web services (Scenario): the user's scenarios with their tasks, run,
// create, rename, show/hide, delete, and add, move, time and remove tasks. A scenario is a
// scenario-category device; running it runs its tasks' stored actions in order.
package standin.box;

import java.util.List;
import java.util.Map;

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
                        "user_key", c.session.userKey, "livingScenario", "1".equals(s.get("Living")),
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
            m.t.add("BoxScenario", Soap.map("ScenarioKey", key, "Visible", "1", "StartType", "MANUAL", "Living", "1"));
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
            String key = "TASK_" + (m.t.all("BoxScenarioTask").size() + 1);
            while (m.t.first("BoxScenarioTask", "TaskKey", key) != null) {
                key = key + "1";
            }
            m.t.add("BoxScenarioTask", Soap.map("TaskKey", key, "ScenarioKey", scenario, "OrderView",
                    String.valueOf(tasks(m, scenario).size() + 1), "ActionKey", c.need("action_key"), "Offset", c.p("offset", "0")));
            return ret(key);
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
            s = Soap.map("ScenarioKey", key, "Visible", "1", "StartType", "MANUAL", "Living", "0");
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
        Map<String, String> target = a == null ? null : m.device(a.get("TargetKey"));
        return fields("site_key", target == null ? null : target.get("SiteKey"), "scenario_key", task.get("ScenarioKey"),
                "task_key", task.get("TaskKey"), "offsetInSeconds", task.get("Offset"), "order_view", task.get("OrderView"),
                "action_key", task.get("ActionKey"), "action_label", a == null ? null : a.get("Label"), "target_type", "DEVICE",
                "target_label", target == null ? null : target.get("Label"), "target_picture_key", target == null ? null : target.get("PictureKey"));
    }
}
