// Box stand-in: the Tyxal alarm's web services (TelleTorXxd, alarm part): the access level of a
// code, the event history by category, the faults by category and their counts. Arming, stopping
// and maintenance are logged as on/off events, acknowledging marks every event as seen, and a zone
// switched off is an inhibition; the alarm's warning states follow and are pushed. Arming or
// stopping sets every zone, a zone command one of them, and the operating mode follows the zones.
package standin.box;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.box.Soap.obj;
import static standin.box.Soap.ret;

class TyxalServices {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] FAULT_FIELDS = {"OPEN_ENTRANCE", "openEntrance", "SELF_PROTECTIONS", "selfProtection",
            "OTHERS", "others", "INHIBITIONS", "inhibitions"};

    static void register(BoxStandIn box) {
        Model m = box.model;

        box.on("TelleTorXxd/GetAlarmeAccessLevel", c -> ret(level(m, alarm(m, c), c.p("access_code"))));
        box.on("TelleTorXxd/GetAlarmHistoryObjectList", c -> {
            String device = alarm(m, c);
            if (level(m, device, c.p("access_code")).equals("DENIED")) {
                return "";
            }
            String category = c.p("category", "ALL");
            List<Map<String, String>> events = new ArrayList<>();
            for (Map<String, String> e : m.t.where("BoxAlarmEvent", "DeviceKey", device)) {
                boolean onOff = "1".equals(e.get("OnOff"));
                if (category.equals("ALL") || (category.equals("ON_OFF") && onOff) || (category.equals("WITHOUT_ON_OFF") && !onOff)
                        || (category.equals("UNACKNOWLEDGED") && !"1".equals(e.get("Acknowledged")))) {
                    events.add(e);
                }
            }
            events.sort((a, b) -> b.get("Date").compareTo(a.get("Date")));
            StringBuilder out = new StringBuilder();
            for (Map<String, String> e : page(events, c)) {
                List<String> zones = new ArrayList<>();
                for (String z : e.get("Zones").split(",")) {
                    zones.add(z.trim());
                }
                long ms = LocalDateTime.parse(e.get("Date"), DATE).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                out.append(obj("label", e.get("Label"), "originatorId", e.get("OriginatorId"), "originatorName", e.get("OriginatorName"),
                        "originatorType", e.get("OriginatorType"), "timestamp", ms, "zones", zones));
            }
            return out.toString();
        });
        box.on("TelleTorXxd/GetAlarmFaultObjectList", c -> {
            String device = alarm(m, c);
            if (level(m, device, c.p("access_code")).equals("DENIED")) {
                return "";
            }
            List<Map<String, String>> faults = new ArrayList<>();
            for (Map<String, String> f : m.t.where("BoxAlarmFault", "DeviceKey", device)) {
                if (c.p("category") == null || c.p("category").equals(f.get("Category"))) {
                    faults.add(f);
                }
            }
            StringBuilder out = new StringBuilder();
            for (Map<String, String> f : page(faults, c)) {
                out.append(obj("label", f.get("Label"), "productId", f.get("ProductId"), "productName", f.get("ProductName"),
                        "productType", f.get("ProductType"), "zone", f.get("Zone")));
            }
            return out.toString();
        });
        box.on("TelleTorXxd/GetAlarmFaultsStatistics", c -> {
            String device = alarm(m, c);
            boolean denied = level(m, device, c.p("access_code")).equals("DENIED");
            Object[] counts = new Object[FAULT_FIELDS.length + 2];
            for (int i = 0; i < FAULT_FIELDS.length; i += 2) {
                counts[i] = FAULT_FIELDS[i + 1];
                counts[i + 1] = denied ? 0 : m.t.where("BoxAlarmFault", "DeviceKey", device, "Category", FAULT_FIELDS[i]).size();
            }
            counts[FAULT_FIELDS.length] = "unacknowledgedEvents";
            counts[FAULT_FIELDS.length + 1] = denied ? 0 : m.t.where("BoxAlarmEvent", "DeviceKey", device, "Acknowledged", "0").size();
            return obj(counts);
        });
    }

    static String alarm(Model m, Soap.Call c) throws Soap.Fault {
        Map<String, String> d = m.device(c.need("device_key"));
        if (d == null || !"CLSID-DEVC-S-PR08".equals(d.get("DevcClsid"))) {
            throw new Soap.Fault("DEVICE_DOESNT_EXIST");
        }
        return d.get("Key");
    }

    /** MASTER, USER or LIMITED for a known code, else DENIED. */
    static String level(Model m, String device, String code) {
        Map<String, String> row = code == null ? null : m.t.first("BoxAlarmCode", "DeviceKey", device, "Code", code);
        return row == null ? "DENIED" : row.get("Level");
    }

    /** The rows from rowIndex, count of them. */
    static List<Map<String, String>> page(List<Map<String, String>> rows, Soap.Call c) {
        int from = Math.max(0, Math.min(rows.size(), c.i("rowIndex", 0)));
        int to = Math.min(rows.size(), from + Math.max(0, c.i("count", rows.size())));
        return rows.subList(from, to);
    }

    /** After a command on a Tyxal alarm: logs it, or applies it to the events and zones. */
    static void onAction(Model m, String device, String actionClsid, String descriptor) {
        Map<String, String> d = m.device(device);
        if (d == null || !"CLSID-DEVC-S-PR08".equals(d.get("DevcClsid"))) {
            return;
        }
        String code = Soap.arg(descriptor, "password");
        switch (actionClsid) {
            case "CLSID-ACTION-ALARM-FULL-ARMING":
                log(m, device, "Full arming", code);
                setZones(m, device, null, true);
                break;
            case "CLSID-ACTION-ALARM-STOP":
                log(m, device, "Stop", code);
                setZones(m, device, null, false);
                break;
            case "CLSID-ACTION-ALARM-MAINTENANCE":
                log(m, device, "Maintenance", code);
                break;
            case "CLSID-ACTION-ALARM-ACKNOWLEDGE-EVENTS":
                for (Map<String, String> e : m.t.where("BoxAlarmEvent", "DeviceKey", device)) {
                    e.put("Acknowledged", "1");
                }
                break;
            case "CLSID-ACTION-ALARM-ZONE-DISABLE":
            case "CLSID-ACTION-ALARM-ZONE-ENABLE":
                String zone = Soap.arg(descriptor, "index");
                Map<String, String> inhibition = m.t.first("BoxAlarmFault", "DeviceKey", device, "Category", "INHIBITIONS", "Zone", zone);
                if (actionClsid.endsWith("DISABLE") && inhibition == null && zone != null) {
                    m.t.add("BoxAlarmFault", Soap.map("DeviceKey", device, "Category", "INHIBITIONS", "Label", "Inhibited",
                            "ProductId", "ZONE_" + zone, "ProductName", "Zone " + zone, "ProductType", "ZONE", "Zone", zone));
                } else if (actionClsid.endsWith("ENABLE") && inhibition != null) {
                    m.t.remove("BoxAlarmFault", inhibition);
                }
                setZones(m, device, zone, actionClsid.endsWith("-ENABLE"));
                break;
            default:
                return;
        }
        m.setState(device, "CLSID-STATE-ALARM-WARN-UNACKNOWLEDGED-EVENTS", "0",
                Boolean.toString(!m.t.where("BoxAlarmEvent", "DeviceKey", device, "Acknowledged", "0").isEmpty()));
        m.setState(device, "CLSID-STATE-ALARM-WARN-OPEN-ENTRANCES", "0",
                Boolean.toString(!m.t.where("BoxAlarmFault", "DeviceKey", device, "Category", "OPEN_ENTRANCE").isEmpty()));
        m.setState(device, "CLSID-STATE-ALARM-WARN-INHIBITED-PRODUCTS", "0",
                Boolean.toString(!m.t.where("BoxAlarmFault", "DeviceKey", device, "Category", "INHIBITIONS").isEmpty()));
    }

    /**
     * Arms or disarms one zone (or all of them for a null zone); the operating mode then follows
     * the zones: all armed is full arming, some of them partial arming, none stop.
     */
    static void setZones(Model m, String device, String zone, boolean armed) {
        List<Map<String, String>> zones = m.t.where("DEMOFeedback", "DeviceKey", device, "StateClsid", "CLSID-STATE-ALARM-ZONESTATUS");
        if (zones.isEmpty()) {
            return;
        }
        int on = 0;
        for (Map<String, String> z : zones) {
            if (zone == null || zone.equals(z.get("PropNumr"))) {
                m.setState(device, "CLSID-STATE-ALARM-ZONESTATUS", z.get("PropNumr"), Boolean.toString(armed));
            }
            on += "1".equals(z.get("Valeur")) ? 1 : 0;
        }
        m.setState(device, "CLSID-STATE-OPERATING-MODE", "0", on == zones.size() ? "FULL_ARMING" : on > 0 ? "PARTIAL_ARMING" : "STOP");
    }

    /** An on/off event, by the user of the code (acknowledged, as the user did it). */
    static void log(Model m, String device, String label, String code) {
        m.t.add("BoxAlarmEvent", Soap.map("EventId", "EV_" + (m.t.all("BoxAlarmEvent").size() + 1), "DeviceKey", device,
                "Date", LocalDateTime.now().format(DATE), "Label", label, "OriginatorId", code == null ? "APP" : "CODE_" + level(m, device, code),
                "OriginatorName", "Application", "OriginatorType", "APPLICATION", "Zones", "1,2", "OnOff", "1", "Acknowledged", "1"));
    }
}
