// Box stand-in: the web services of colour bulbs, movies and history (Hue, Movies, History):
// bulb lists, groups and scenes that switch and colour the bulbs, the movie library, and history
// values and graph cards computed from each sensor's base value and swing, since its history
// starts (BoxHistorySince).
package standin.box;

import java.time.Instant;
import java.time.Month;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.box.Soap.fields;
import static standin.box.Soap.obj;
import static standin.box.Soap.ret;

class MediaServices {

    static final Pattern LIGHTS = Pattern.compile("<lights>(.*?)</lights>", Pattern.DOTALL);

    static void register(BoxStandIn box) {
        Model m = box.model;

        box.on("Hue/GetHueLightList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> l : m.t.where("BoxHueLight", "DeviceKey", c.need("device_key"))) {
                out.append(obj(light(l)));
            }
            return out.toString();
        });
        box.on("Hue/GetHueGroupList", c -> list(m, "BoxHueGroup", "GroupId", c.need("device_key"), false));
        box.on("Hue/GetHueSceneList", c -> list(m, "BoxHueScene", "SceneId", c.need("device_key"), true));
        box.on("Hue/CreateHueGroup", c -> {
            save(m, "BoxHueGroup", "GroupId", c.need("device_key"), Soap.tag(c.body, "group"), true);
            return ret(true);
        });
        box.on("Hue/UpdateHueGroup", c -> ret(save(m, "BoxHueGroup", "GroupId", c.need("device_key"), Soap.tag(c.body, "group"), false) != null));
        box.on("Hue/DeleteHueGroup", c -> ret(delete(m, "BoxHueGroup", "GroupId", c.need("device_key"), c.need("group_id"))));
        box.on("Hue/CreateHueScene", c -> ret(save(m, "BoxHueScene", "SceneId", c.need("device_key"), Soap.tag(c.body, "scene"), true)));
        box.on("Hue/UpdateHueScene", c -> ret(save(m, "BoxHueScene", "SceneId", c.need("device_key"), Soap.tag(c.body, "scene"), false) != null));
        box.on("Hue/DeleteHueScene", c -> ret(delete(m, "BoxHueScene", "SceneId", c.need("device_key"), c.need("scene_id"))));
        box.on("Hue/TurnGroupLightsOn", c -> ret(setLights(m, c, "IsOn", "1")));
        box.on("Hue/TurnGroupLightsOff", c -> ret(setLights(m, c, "IsOn", "0")));
        box.on("Hue/SetGroupColorRGB", c -> ret(setLights(m, c, "Rgb", c.need("color"))));
        box.on("Hue/SetGroupColorBrightness", c -> ret(setLights(m, c, "Brightness", c.need("brightness"))));
        box.on("Hue/ExecuteScene", c -> ret(runScene(m, c.need("device_key"), c.need("scene_id"))));
        // the list parameter of the bulbs' scene command (actionType HUESCENE): their scenes
        box.on("Action/ListHUESCENE", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> s : m.t.where("BoxHueScene", "DeviceKey", c.need("target_key"))) {
                out.append(obj("key", s.get("SceneId"), "label", s.get("Label")));
            }
            return out.toString();
        });

        BoxStandIn.Handler titles = c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> mv : m.t.all("DEMOMovies")) {
                out.append(obj("known", true, "movie_key", mv.get("Key"), "pictureKey", mv.get("selected_affiche"), "title", mv.get("Title")));
            }
            return out.toString();
        };
        box.on("Movies/GetAllMoviesTitles", titles);
        box.on("Movies/GetMoviesTitles", titles);
        box.on("Movies/GetAllMovies", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> mv : m.t.all("DEMOMovies")) {
                out.append(obj(movie(m, mv)));
            }
            return out.toString();
        });
        box.on("Movies/GetMovieDescriptor", c -> {
            Map<String, String> mv = m.t.first("DEMOMovies", "Key", c.need("movie_key"));
            if (mv == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            return obj(movie(m, mv));
        });
        // a scan of the movie folders runs for a few seconds
        final long[] scanUntil = {0};
        box.on("Movies/ScrapIsWorking", c -> ret(System.currentTimeMillis() < scanUntil[0]));
        box.on("Movies/ScrapMoviesAllPaths", c -> {
            scanUntil[0] = System.currentTimeMillis() + 3000;
            return ret(true);
        });

        box.on("History/GetCategoriesObjectList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> cat : m.t.all("DEMODeviceCategory")) {
                boolean has = false;
                for (Map<String, String> h : m.t.all("BoxHistory")) {
                    Map<String, String> d = m.device(h.get("DeviceKey"));
                    has |= d != null && cat.get("CatgClsid").equals(d.get("CatgClsid"));
                }
                if (has) {
                    out.append(obj("catg_clsid", cat.get("CatgClsid"), "label", cat.get("Label"), "picture_key", cat.get("PictureKey"), "resume", ""));
                }
            }
            return out.toString();
        });
        box.on("History/GetDevices", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> h : m.t.all("BoxHistory")) {
                Map<String, String> d = m.device(h.get("DeviceKey"));
                if (d != null && (c.p("catg_clsid") == null || c.p("catg_clsid").equals(d.get("CatgClsid")))) {
                    out.append(ret(d.get("Key")));
                }
            }
            return out.toString();
        });
        box.on("History/GetValue", c -> {
            // min / max / average of the series over the asked period (dates in ms, else the last day)
            Map<String, String> h = m.t.first("BoxHistory", "DeviceKey", c.need("device_key"));
            if (h == null) {
                return "";
            }
            // the posted window (dates in ms, or the box's date fields), else the last day; none before the history starts
            long end = Soap.tag(c.body, "end_date") != null && Soap.tag(Soap.tag(c.body, "end_date"), "year") != null
                    ? zonedDate(Soap.tag(c.body, "end_date"), null).toInstant().toEpochMilli() : parseLong(c.p("end_date"), System.currentTimeMillis());
            long start = Soap.tag(c.body, "start_date") != null && Soap.tag(Soap.tag(c.body, "start_date"), "year") != null
                    ? zonedDate(Soap.tag(c.body, "start_date"), null).toInstant().toEpochMilli() : parseLong(c.p("start_date"), end - 86_400_000L);
            start = Math.max(start, since(m, h));
            if (start > end) {
                return "";
            }
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            double sum = 0;
            int n = 0;
            for (long t = start; t <= end && n < 1000; t += Math.max(3_600_000L, (end - start) / 200), n++) {
                double v = sample(h, t);
                min = Math.min(min, v);
                max = Math.max(max, v);
                sum += v;
            }
            String method = c.p("method_clsid", "");
            double v = method.contains("MIN") ? min : method.contains("MAX") ? max : sum / Math.max(1, n);
            return obj("value", Math.round(v * 10) / 10.0);
        });
        box.on("History/GetDeviceCardByDate", c -> {
            // one graph line: the series' average over each period of the asked granularity
            Map<String, String> h = m.t.first("BoxHistory", "DeviceKey", c.need("device_key"));
            if (h == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            String granularity = c.p("granularity", "PER_HOUR");
            ZonedDateTime now = ZonedDateTime.now();
            ZonedDateTime end = zonedDate(Soap.tag(c.body, "end_date"), now);
            ZonedDateTime start = zonedDate(Soap.tag(c.body, "start_date"), end.minusDays(1));
            Map<String, String> state = m.stateDef(h.get("DeviceKey"), h.get("StateClsid"));
            StringBuilder values = new StringBuilder();
            int n = 0;
            for (ZonedDateTime t = start; t.isBefore(end) && !t.isAfter(now) && n < 1000; t = next(t, granularity), n++) {
                if (!next(t, granularity).toInstant().isAfter(Instant.ofEpochMilli(since(m, h)))) {
                    continue;
                }
                long from = Math.max(t.toInstant().toEpochMilli(), since(m, h));
                long to = Math.min(next(t, granularity).toInstant().toEpochMilli(), now.toInstant().toEpochMilli());
                double sum = 0;
                int samples = 0;
                for (long ms = from; ms <= to && samples < 200; ms += Math.max(60_000L, (to - from) / 48), samples++) {
                    sum += sample(h, ms);
                }
                values.append("<values>").append(fields("start_date", dateRaw(t), "duration", to - from,
                        "value", Math.round(sum / Math.max(1, samples) * 10) / 10.0)).append("</values>");
            }
            String element = fields("granularity", granularity, "label", state == null ? h.get("StateClsid") : state.get("Label"),
                    "method_clsid", "CLSID-STATS-METHOD-AVERAGE", "prop_clsid", state == null ? null : state.get("PropClsid"),
                    "prop_numr", 0, "type", "NUMERIC", "unit_clsid", unitClsid(h.get("Unit")), "unit_label", h.get("Unit"));
            Map<String, String> d = m.device(h.get("DeviceKey"));
            return "<return>" + fields("device_key", h.get("DeviceKey"), "start_date", dateRaw(start), "end_date", dateRaw(end),
                    "first_date", dateRaw(start), "last_date", dateRaw(end.isAfter(now) ? now : end))
                    + "<lines>" + fields("dtyp", "GRAPH", "label", d.get("Label")) + "<elements>" + element + values + "</elements></lines></return>";
        });
        BoxStandIn.Handler units = c -> {
            StringBuilder out = new StringBuilder();
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (Map<String, String> h : m.t.all("BoxHistory")) {
                String clsid = unitClsid(h.get("Unit"));
                if ((c.p("clsid") == null || c.p("clsid").equals(clsid)) && seen.add(clsid)) {
                    out.append(obj("clsid", clsid, "label", h.get("Unit")));
                }
            }
            return out.toString();
        };
        box.on("Device/GetAllUnitObjectList", units);
        box.on("Device/GetUnitObject", units);
    }

    /** A date posted as the box's date fields (dayInMonth, month name, year, hour...), or the fallback. */
    static ZonedDateTime zonedDate(String xml, ZonedDateTime fallback) {
        if (xml == null || Soap.tag(xml, "year") == null) {
            return fallback;
        }
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(Integer.parseInt(Soap.tag(xml, "GMTOffsetInMinute")) * 60);
        return ZonedDateTime.of(Integer.parseInt(Soap.tag(xml, "year")), Month.valueOf(Soap.tag(xml, "month")).getValue(),
                Integer.parseInt(Soap.tag(xml, "dayInMonth")), Integer.parseInt(Soap.tag(xml, "hour")),
                Integer.parseInt(Soap.tag(xml, "minute")), Integer.parseInt(Soap.tag(xml, "second")), 0, offset);
    }

    static Soap.Raw dateRaw(ZonedDateTime d) {
        return Soap.raw(fields(EntryServices.dateFields(d)));
    }

    /** The start of the period after the one starting at t. */
    static ZonedDateTime next(ZonedDateTime t, String granularity) {
        switch (granularity) {
            case "PER_MINUTE":
                return t.plusMinutes(1);
            case "PER_DAY":
                return t.plusDays(1);
            case "PER_WEEK":
                return t.plusWeeks(1);
            case "PER_MONTH":
                return t.plusMonths(1);
            case "QUARTERLY":
                return t.plusMonths(3);
            case "PER_SEMESTER":
                return t.plusMonths(6);
            case "PER_YEAR":
                return t.plusYears(1);
            default:
                return t.plusHours(1);
        }
    }

    static String unitClsid(String unit) {
        return "CLSID-UNIT-" + unit.replace("°", "DEG").replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    /** When the sensor's history starts (ms), from BoxHistorySince; 0 when it has no start. */
    static long since(Model m, Map<String, String> h) {
        Map<String, String> row = m.t.first("BoxHistorySince", "DeviceKey", h.get("DeviceKey"));
        return row == null ? 0 : java.time.LocalDateTime.parse(row.get("Since"), MeterServices.DATE).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The series value at a time: base plus a daily swing. */
    static double sample(Map<String, String> h, long millis) {
        double hours = millis / 3_600_000.0;
        return Double.parseDouble(h.get("Base")) + Double.parseDouble(h.get("Amplitude")) * Math.sin(2 * Math.PI * hours / 24);
    }

    static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            try {
                return Instant.parse(s).toEpochMilli();
            } catch (RuntimeException e2) {
                return fallback;
            }
        }
    }

    static Object[] light(Map<String, String> l) {
        return new Object[]{"id", l.get("LightId"), "device_key", l.get("DeviceKey"), "model", "colour bulb", "name", l.get("Label"),
                "supportsBrightness", true, "supportsColor", true, "supportsColorTemperature", false};
    }

    static String list(Model m, String table, String idColumn, String deviceKey, boolean scene) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> g : m.t.where(table, "DeviceKey", deviceKey)) {
            StringBuilder lights = new StringBuilder();
            for (String id : g.get("LightIds").split(",")) {
                Map<String, String> l = m.t.first("BoxHueLight", "DeviceKey", deviceKey, "LightId", id.trim());
                if (l != null) {
                    lights.append("<lights>").append(fields(light(l))).append("</lights>");
                }
            }
            out.append("<return>").append(fields("id", g.get(idColumn), "name", g.get("Label"))).append(lights)
                    .append(scene ? fields("transitionTime", 4) : "").append("</return>");
        }
        return out.toString();
    }

    /** Creates or updates a group / scene from the posted XML; returns its id, or null when there is none to update. */
    static String save(Model m, String table, String idColumn, String deviceKey, String xml, boolean create) throws Soap.Fault {
        if (xml == null) {
            throw new Soap.Fault("INVALID_VALUE");
        }
        List<String> ids = new ArrayList<>();
        Matcher lm = LIGHTS.matcher(xml);
        while (lm.find()) {
            ids.add(Soap.tag(lm.group(1), "id"));
        }
        String own = LIGHTS.matcher(xml).replaceAll("");
        String id = Soap.tag(own, "id");
        Map<String, String> row = id == null ? null : m.t.first(table, "DeviceKey", deviceKey, idColumn, id);
        if (row == null) {
            if (!create) {
                return null;
            }
            id = (table.equals("BoxHueScene") ? "S" : "") + (m.t.where(table, "DeviceKey", deviceKey).size() + 1);
            while (m.t.first(table, "DeviceKey", deviceKey, idColumn, id) != null) {
                id = id + "1";
            }
            row = Soap.map(idColumn, id, "DeviceKey", deviceKey, "Label", "", "LightIds", "");
            m.t.add(table, row);
        }
        if (Soap.tag(own, "name") != null) {
            row.put("Label", Soap.tag(own, "name"));
        }
        row.put("LightIds", String.join(",", ids));
        return id;
    }

    static boolean delete(Model m, String table, String idColumn, String deviceKey, String id) {
        Map<String, String> row = m.t.first(table, "DeviceKey", deviceKey, idColumn, id);
        return row != null && m.t.remove(table, row);
    }

    /** Switches on the bulbs of a scene; false when the device has no such scene. */
    static boolean runScene(Model m, String deviceKey, String sceneId) {
        Map<String, String> scene = m.t.first("BoxHueScene", "DeviceKey", deviceKey, "SceneId", sceneId);
        if (scene == null) {
            return false;
        }
        for (String id : scene.get("LightIds").split(",")) {
            Map<String, String> l = m.t.first("BoxHueLight", "DeviceKey", deviceKey, "LightId", id.trim());
            if (l != null) {
                l.put("IsOn", "1");
            }
        }
        bulbsToStates(m, deviceKey);
        return true;
    }

    /** Sets a column of every bulb of the posted group, then mirrors the bulbs on the device's states. */
    static boolean setLights(Model m, Soap.Call c, String column, String value) throws Soap.Fault {
        String deviceKey = c.need("device_key");
        Map<String, String> group = m.t.first("BoxHueGroup", "DeviceKey", deviceKey, "GroupId", c.need("group_id"));
        if (group == null) {
            return false;
        }
        for (String id : group.get("LightIds").split(",")) {
            Map<String, String> l = m.t.first("BoxHueLight", "DeviceKey", deviceKey, "LightId", id.trim());
            if (l != null) {
                l.put(column, value);
            }
        }
        bulbsToStates(m, deviceKey);
        return true;
    }

    /** A command of the bulbs' device acts on each of its bulbs: on / off, brightness (1-254) or colour (hex RGB). */
    static void onAction(Model m, String deviceKey, String propClsid, String actionClsid, String value) {
        List<Map<String, String>> bulbs = m.t.where("BoxHueLight", "DeviceKey", deviceKey);
        if (bulbs.isEmpty() || propClsid == null) {
            return;
        }
        for (Map<String, String> l : bulbs) {
            if (propClsid.equals("CLSID-DEVC-PROP-LEDHUE-SW") && (actionClsid.equals("CLSID-ACTION-ON") || actionClsid.equals("CLSID-ACTION-OFF"))) {
                l.put("IsOn", actionClsid.equals("CLSID-ACTION-ON") ? "1" : "0");
            } else if (propClsid.equals("CLSID-DEVC-PROP-LEDHUE-VA-BRIGHTNESS") && value != null) {
                l.put("Brightness", value.trim());
            } else if (propClsid.equals("CLSID-DEVC-PROP-LEDHUE-VA-RGB") && value != null) {
                l.put("Rgb", value.trim().toUpperCase());
            } else {
                return;
            }
        }
        bulbsToStates(m, deviceKey);
    }

    /** The device is on when a bulb is; its brightness (1-254) and colour are those of its first lit bulb. */
    static void bulbsToStates(Model m, String deviceKey) {
        Map<String, String> lit = null;
        for (Map<String, String> l : m.t.where("BoxHueLight", "DeviceKey", deviceKey)) {
            if ("1".equals(l.get("IsOn")) && lit == null) {
                lit = l;
            }
        }
        m.setState(deviceKey, "CLSID-STATE-LIGHT", "0", lit != null ? "1" : "0");
        if (lit != null) {
            m.setState(deviceKey, "CLSID-STATE-BRIGHTNESS", "0", lit.get("Brightness"));
            m.setState(deviceKey, "CLSID-STATE-COLOR-RGB", "0", lit.get("Rgb"));
        }
    }

    /** A movie's fields; its id is a number, its place in the library from 1. */
    static Object[] movie(Model m, Map<String, String> mv) {
        return new Object[]{"affiches", mv.get("selected_affiche"), "fanarts", mv.get("selected_fanart"), "id", m.t.all("DEMOMovies").indexOf(mv) + 1,
                "known", true, "movie_key", mv.get("Key"), "original_title", mv.get("OriginalTitle"), "overview", mv.get("Overview"),
                "path_key", mv.get("PathKey"), "release_date", mv.get("ReleaseDate"), "runtime", mv.get("Runtime"),
                "selected_affiche", mv.get("selected_affiche"), "selected_fanart", mv.get("selected_fanart"),
                "tagline", mv.get("Tagline"), "title", mv.get("Title"), "vote_average", mv.get("VoteAverage")};
    }
}
