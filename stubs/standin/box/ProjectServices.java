// Box stand-in: the web services of the design-studio project (Project, Page, Room, Widget,
// Picture, Mobile, Sound, Visio, Camera, Alert): projects, pages, rooms, placed widgets with their
// inputs and outputs, pictures, the door-phone and its calls, cameras and the alert log (with
// the alerts that the box raises).
package standin.box;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static standin.box.Soap.fields;
import static standin.box.Soap.obj;
import static standin.box.Soap.raw;
import static standin.box.Soap.ret;

class ProjectServices {

    static void register(BoxStandIn box) {
        Model m = box.model;

        BoxStandIn.Handler projects = c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> p : m.t.where("DEMOProject", "SiteKey", c.session.siteKey)) {
                out.append(project(p));
            }
            return out.toString();
        };
        box.on("Project/GetProjectObjectList", projects);
        box.on("Project/GetGotoProjectList", projects);
        box.on("Project/GetDefaultProject", c -> {
            Map<String, String> p = userProject(m, c.session);
            return p == null ? "" : project(p);
        });
        // how long ago (ms) the project last changed: an app that slept longer reloads it all
        box.on("Project/lastUpdate", c -> ret(System.currentTimeMillis() - m.lastUpdate));

        box.on("Page/GetPageObjectList", c -> {
            StringBuilder out = new StringBuilder();
            String only = c.p("page_key");
            for (Map<String, String> p : m.t.where("DEMOPage", "ProjectKey", c.need("project_key"))) {
                if (only == null || only.equals(p.get("Key"))) {
                    out.append(page(p));
                }
            }
            return out.toString();
        });
        BoxStandIn.Handler gotoPages = c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> p : m.t.all("DEMOPage")) {
                out.append(page(p));
            }
            return out.toString();
        };
        box.on("Page/GetGotoPageList", gotoPages);
        box.on("Page/GetDevicePage", c -> {
            // a device's remote page: the page of its room
            Map<String, String> d = m.device(c.need("device_key"));
            if (d == null) {
                throw new Soap.Fault("DEVICE_DOESNT_EXIST");
            }
            Map<String, String> p = m.t.first("DEMOPage", "RoomKey", d.get("RoomKey"));
            return ret(p == null ? null : p.get("Key"));
        });
        box.on("Page/GetTemplateDescriptor", c -> {
            Map<String, String> tpl = m.t.first("DEMOTemplate", "PageClsid", c.need("page_clsid"));
            if (tpl == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            return obj("deft", "1".equals(tpl.get("Deft")), "id_librairie", tpl.get("Id"), "label", tpl.get("Label"),
                    "order_view", tpl.get("Orderview"), "page_clsid", tpl.get("PageClsid"), "parameters", tpl.get("Parameters"),
                    "picture_key", tpl.get("PictureKey"), "type", tpl.get("Type"));
        });

        box.on("Room/GetRoomDescriptor", c -> {
            Map<String, String> r = m.t.first("DEMORoom", "Key", c.need("room_key"));
            if (r == null) {
                throw new Soap.Fault("ROOM_DOESNT_EXIST");
            }
            return obj("family", "ROOM", "label", r.get("Label"), "order", r.get("Orderview"),
                    "picture_key", r.get("PictureKey"), "room_key", r.get("Key"), "type", "ROOM");
        });
        box.on("Room/GetDevicesAccessList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> d : m.t.where("DEMODevice", "RoomKey", c.need("room_key"))) {
                out.append(ret(d.get("Key")));
            }
            return out.toString();
        });
        box.on("Room/GetScenarioObjectList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> d : m.t.where("DEMODevice", "CatgClsid", "CLSID-DEVC-E-SC")) {
                out.append(obj("label", d.get("Label"), "picture_key", d.get("PictureKey"), "scenario_key", d.get("Key")));
            }
            return out.toString();
        });

        BoxStandIn.Handler widgetTypes = c -> {
            StringBuilder out = new StringBuilder();
            boolean defaults = c.method.equals("GetWidgetTypesDeftObjectList");
            for (Map<String, String> w : m.t.all("DEMOWidgetType")) {
                if (defaults != "1".equals(w.get("IsDefault"))) {
                    continue;
                }
                List<String> deft = new ArrayList<>();
                for (String s : w.get("DeftDevcClsid").replaceAll("[\\[\\]\"]", "").split(",")) {
                    deft.add(s.trim());
                }
                out.append(obj("catg_clsid", w.get("CatgClsid"), "deft_devc_clsid", deft, "devc_clsid", w.get("DevcClsid"),
                        "label", w.get("Label"), "order_view", w.get("OrderView"), "parameters", w.get("Parameters"),
                        "picture_key", w.get("PictureKey"), "resume", "", "widget_clsid", w.get("WidgetClsid")));
            }
            return out.toString();
        };
        box.on("Widget/GetWidgetTypesDeftObjectList", widgetTypes);
        box.on("Widget/GetWidgetTypesObjectList", widgetTypes);
        box.on("Widget/GetWidgetObjectListOptimized", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> w : m.t.where("DEMOWidget", "PageKey", c.need("page_key"), "ProjectKey", c.need("project_key"))) {
                out.append("<return>").append(widget(m, w)).append("</return>");
            }
            return out.toString();
        });
        box.on("Widget/GetWidgetDescriptorOptimized", c -> {
            Map<String, String> w = m.t.first("DEMOWidget", "Key", c.need("widget_key"));
            if (w == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            return "<return>" + widget(m, w) + "</return>";
        });

        box.on("Picture/GetPicturesForRoomList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> p : m.t.all("DEMOPicture")) {
                out.append(ret(p.get("PictureKey")));
            }
            return out.toString();
        });
        box.on("Picture/UploadPicture", c -> {
            // the file part's bytes, kept so the picture is served back under its new key
            byte[] raw = c.body.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            String text = c.body;
            int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"Filedata\"")) + 4;
            int end = text.lastIndexOf("\r\n--");
            if (start < 4 || end < start) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            String key = "PIC_UP_" + (m.uploads.size() + 1);
            m.uploads.put(key, java.util.Arrays.copyOfRange(raw, start, end));
            String base = c.p("base_picture_key");
            m.t.add("DEMOPicture", Soap.map("Id", String.valueOf(m.t.all("DEMOPicture").size() + 1),
                    "PictureKey", base != null ? base : key, "HDPictureKey", key));
            return ret(key);
        });
        box.on("Mobile/CancelMobilePicture", c -> {
            Map<String, String> r = m.t.first("DEMORoom", "Key", c.need("room_key"));
            if (r == null) {
                throw new Soap.Fault("ROOM_DOESNT_EXIST");
            }
            String original = "PIC_" + r.get("Key");
            r.put("PictureKey", original);
            for (Map<String, String> p : m.t.where("DEMOPage", "RoomKey", r.get("Key"))) {
                p.put("PictureKey", original);
            }
            return ret(original);
        });
        box.on("Room/GetObjectAccessList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> r : m.t.where("DEMORoom", "SiteKey", c.session.siteKey)) {
                out.append(obj("family", "ROOM", "label", r.get("Label"), "picture_key", r.get("PictureKey"), "resume", "",
                        "room_key", r.get("Key"), "type", "ROOM", "type_label", "Room"));
            }
            return out.toString();
        });
        box.on("User/GetGotoUserList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> u : m.t.where("DEMOUsers", "siteKey", c.need("site_key"))) {
                out.append(ret(u.get("Key")));
            }
            return out.toString();
        });
        box.on("Alert/GetObjectList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> a : m.t.where("DEMOAlert", "SiteKey", c.session.siteKey)) {
                Map<String, String> log = m.t.first("DEMOAlertLog", "Label", a.get("Label"));
                out.append(obj("label", a.get("Label"), "alert_key", a.get("AlertKey"), "message", a.get("Message"),
                        "type", log == null ? "ALARM" : log.get("Type")));
            }
            return out.toString();
        });
        // kinds of object this box's model has none of: their lists are empty
        BoxStandIn.Handler none = c -> "";
        box.on("Logique/GetAutomateObjectList", none);
        box.on("Logique/GetVariableObjectList", none);
        box.on("Device/GetOPENAmbiancesObjectList", none);
        box.on("Alarme/GetAlarmePropertiesObjectList", c -> {
            // the alarm's zones (or group), by the index of their state
            StringBuilder out = new StringBuilder();
            for (Map<String, String> z : m.t.where("BoxAlarmZone", "DeviceKey", c.need("device_key"))) {
                out.append(obj("label", z.get("Label"), "prop_numr", z.get("PropNumr")));
            }
            return out.toString();
        });
        box.on("Mobile/ApplyMobilePicture", c -> {
            Map<String, String> r = m.t.first("DEMORoom", "Key", c.need("room_key"));
            if (r == null) {
                throw new Soap.Fault("ROOM_DOESNT_EXIST");
            }
            // to this project's pages of the room, or to the room and its pages in every project
            boolean all = "ALL_PROJECTS".equals(c.p("type"));
            if (all) {
                // which the user's password allows: a wrong one changes nothing
                Map<String, String> pw = m.t.first("BoxUserPassword", "UserKey", c.session.userKey);
                if (!(pw == null ? "" : pw.get("Password")).equals(c.params.getOrDefault("password", ""))) {
                    throw new Soap.Fault("ACCESS_DENIED");
                }
                r.put("PictureKey", c.need("picture_key"));
            }
            Map<String, String> own = userProject(m, c.session);
            for (Map<String, String> p : m.t.where("DEMOPage", "RoomKey", r.get("Key"))) {
                if (all || own != null && own.get("Key").equals(p.get("ProjectKey"))) {
                    p.put("PictureKey", c.need("picture_key"));
                }
            }
            m.changed("ROOM_CHANGED", r.get("Key"));
            return ret(true);
        });

        box.on("Sound/GetContent", c -> {
            Map<String, String> s = m.t.first("BoxSound", "SoundKey", c.need("sound_key"));
            if (s == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            return ret(Base64.getEncoder().encodeToString(tone(Integer.parseInt(s.get("Hertz")))));
        });

        BoxStandIn.Handler visios = c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> v : m.t.all("BoxVisiophone")) {
                out.append(obj("camera_key", v.get("CameraKey"), "catg_clsid", "CLSID-VISIO", "ip_visio", "127.0.0.1",
                        "label", v.get("Label"), "model_clsid", v.get("ModelClsid"), "ordr_view", 1,
                        "sipAddrDoorStation", v.get("SipAddress"), "showOpenDoorButton", true, "type", v.get("Type"),
                        "visio_key", v.get("VisioKey")));
            }
            return out.toString();
        };
        box.on("Visio/GetObjectListSIP", visios);
        box.on("Visio/GetObjectList", visios);
        box.on("Visio/GetConfiguration", c -> {
            Map<String, String> v = m.t.first("BoxVisiophone", "VisioKey", c.need("visio_key"));
            if (v == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            return ret("<configuration><label>" + Soap.esc(v.get("Label")) + "</label><sound_key>" + v.get("SoundKey") + "</sound_key></configuration>");
        });
        box.on("Visio/AnswerCall", c -> {
            // the ringing call is answered: every app is told that someone speaks at the door
            Map<String, String> call = m.t.first("BoxVisioCall", "VisioKey", c.need("visio_key"));
            if (call == null || !"RINGING".equals(call.get("State"))) {
                return ret(false);
            }
            call.put("State", "ANSWERED");
            m.push.send(visio(call.get("VisioKey"), "CLSID-VISIO-SPEAK"));
            return ret(true);
        });

        box.on("Camera/GetObjectAccessList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> cam : m.t.all("DEMOCamera")) {
                out.append(obj("label", cam.get("label"), "picture_key", cam.get("pictureKey"), "camera_key", cam.get("key"),
                        "camera_clsid", cam.get("cameraClsid"), "format_clsid", cam.get("formatClsid"),
                        "url", cam.get("url"), "url_ext", cam.get("urlExterne"),
                        "url_up", ptz(m, cam, "up"), "url_down", ptz(m, cam, "down"), "url_left", ptz(m, cam, "left"),
                        "url_right", ptz(m, cam, "right"), "url_preset1", preset(m, cam, 1), "url_preset2", preset(m, cam, 2),
                        "url_preset3", preset(m, cam, 3), "url_preset4", preset(m, cam, 4),
                        "login", cam.get("login"), "password", cam.get("password")));
            }
            return out.toString();
        });

        box.on("Alert/GetAlertLogObjectList", c -> {
            // newest first
            List<Map<String, String>> logs = new ArrayList<>(m.t.all("DEMOAlertLog"));
            logs.sort((a, b) -> b.get("Date").compareTo(a.get("Date")));
            int start = c.i("start_index", 0);
            int count = c.i("count", logs.size());
            StringBuilder out = new StringBuilder();
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            for (int i = start; i < logs.size() && i < start + count; i++) {
                Map<String, String> l = logs.get(i);
                LocalDateTime d = LocalDateTime.parse(l.get("Date"), f);
                out.append(obj("date", raw(fields(EntryServices.dateFields(d.atZone(ZoneId.systemDefault())))),
                        "devc_clsid", l.get("DevcClsid"), "device_label", l.get("DeviceLabel"), "label", l.get("Label"),
                        "log_key", l.get("Key"), "message", l.get("Message"), "room_label", l.get("RoomLabel"), "type", l.get("Type")));
            }
            return out.toString();
        });
    }

    /** A camera's PTZ command path (on the camera's own address), when the camera turns. */
    static String ptz(Model m, Map<String, String> cam, String move) {
        return m.t.first("BoxCameraPtz", "CameraKey", cam.get("key")) == null ? null : "/camera/" + cam.get("key") + "/ptz?move=" + move;
    }

    /** A camera's command that turns it to one of its presets, when it has that preset. */
    static String preset(Model m, Map<String, String> cam, int preset) {
        return m.t.first("BoxCameraPreset", "CameraKey", cam.get("key"), "Preset", String.valueOf(preset)) == null ? null
                : "/camera/" + cam.get("key") + "/ptz?preset=" + preset;
    }

    static String visio(String visioKey, String action) {
        return "<VISIO visio_key=\"" + Soap.esc(visioKey) + "\"><action>" + action + "</action></VISIO>";
    }

    /** Someone pressed the door-phone's bell: its call rings, and the apps are told. */
    static void ring(Model m, String visioKey) {
        Map<String, String> call = m.t.first("BoxVisioCall", "VisioKey", visioKey);
        if (call != null) {
            call.put("State", "RINGING");
            m.push.send(visio(visioKey, "CLSID-VISIO-EVENT-ACTION-CALL"));
        }
    }

    /** The box raises one of its alerts: it is logged, and pushed to the apps of its site. */
    static void alert(Model m, String alertKey) {
        Map<String, String> a = m.t.first("DEMOAlert", "AlertKey", alertKey);
        if (a == null) {
            return;
        }
        Map<String, String> known = m.t.first("DEMOAlertLog", "Label", a.get("Label"));
        String type = known == null ? "ALARM" : known.get("Type");
        m.t.add("DEMOAlertLog", Soap.map("Key", String.valueOf(m.t.all("DEMOAlertLog").size() + 1),
                "Date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "SiteKey", a.get("SiteKey"),
                "DevcClsid", known == null ? null : known.get("DevcClsid"), "Message", a.get("Message"),
                "DeviceLabel", known == null ? null : known.get("DeviceLabel"), "RoomLabel", known == null ? null : known.get("RoomLabel"),
                "Type", type, "Label", a.get("Label")));
        m.push.send("<Alert type=\"" + type + "\" site_key=\"" + Soap.esc(a.get("SiteKey")) + "\">" + Soap.esc(a.get("Message")) + "</Alert>");
    }

    /** The project the user's app shows: the user's own, else the site's default one. */
    static Map<String, String> userProject(Model m, Model.Session s) {
        Map<String, String> own = m.t.first("DEMOProject", "SiteKey", s.siteKey, "UserKey", s.userKey);
        return own != null ? own : m.t.first("DEMOProject", "SiteKey", s.siteKey, "IsDefault", "1");
    }

    static String project(Map<String, String> p) {
        return obj("default", "1".equals(p.get("IsDefault")), "default_page_key", p.get("DefaultPageKey"), "label", p.get("Label"),
                "order_view", p.get("OrderView"), "parameters", p.get("Parameters"), "project_key", p.get("Key"),
                "site_key", p.get("SiteKey"), "user_key", p.get("UserKey"));
    }

    static String page(Map<String, String> p) {
        return obj("coord_x", p.get("CoordX"), "coord_y", p.get("CoordY"), "default", "1".equals(p.get("IsDefault")),
                "devc_clsid", p.get("DevcClsid"), "device_key", p.get("Devicekey"), "dim_h", p.get("DimH"), "dim_w", p.get("DimW"),
                "dsbl", !"1".equals(p.get("Enable")), "hide_background", p.get("HideBackground"),
                "isStatic", "1".equals(p.get("IsStatic")), "label", p.get("Label"), "main", "1".equals(p.get("IsMain")),
                "order_view", p.get("OrderView"), "page_key", p.get("Key"), "parameters", p.get("Parameters"),
                "parent_key", p.get("ParentKey"), "picture_key", p.get("PictureKey"), "project_key", p.get("ProjectKey"),
                "remote_control", "1".equals(p.get("RemoteControl")), "room_key", p.get("RoomKey"), "site_key", p.get("SiteKey"),
                "vsbl", "1".equals(p.get("Visible")), "widget_panel_enbl", "1".equals(p.get("WidgetPanelEnabled")));
    }

    /** A placed widget's fields, with its inputs (states it shows) and outputs (actions it runs). */
    static String widget(Model m, Map<String, String> w) {
        StringBuilder io = new StringBuilder();
        for (Map<String, String> in : m.t.where("DEMOWidgetInput", "WidgetKey", w.get("Key"), "PageKey", w.get("PageKey"))) {
            io.append("<inputs>").append(fields("devc_clsid", in.get("DevcClsid"), "input_key", in.get("InputKey"),
                    "name", in.get("Name"), "page_key", in.get("PageKey"), "project_key", in.get("ProjectKey"),
                    "prop_numr", in.get("PropNumr"), "site_key", in.get("SiteKey"), "state_clsid", in.get("StateClsid"),
                    "state_label", in.get("StateLabel"), "target_key", in.get("DeviceKey"), "target_label", in.get("DeviceLabel"),
                    "target_type", "DEVICE", "widget_key", in.get("WidgetKey"))).append("</inputs>");
        }
        for (Map<String, String> out : m.t.where("DEMOWidgetOutput", "WidgetKey", w.get("Key"), "PageKey", w.get("PageKey"))) {
            Map<String, String> a = m.t.first("DEMOAction", "ActionKey", out.get("ActionKey"));
            io.append("<outputs>");
            if (a != null) {
                // with the parameters of the device's command it runs (a media choice, a value...)
                Map<String, String> da = m.t.first("DEMODeviceAction", "DeviceKey", a.get("TargetKey"), "ActionClsid", a.get("ActionClsid"),
                        "PropClsid", a.get("TargetPropClsid"));
                io.append("<action>").append(DeviceServices.action(a.get("TargetKey"), a.get("ActionClsid"), a.get("TargetPropClsid"),
                        a.get("Label"), da == null ? null : da.get("Descriptor"), a.get("Data"), a.get("TargetPropNumr"),
                        a.get("TargetType"))).append("</action>");
            }
            // the output's own parameters (an argument asked for when it runs)
            Map<String, String> op = m.t.first("BoxWidgetOutput", "OutputKey", out.get("OutputKey"));
            io.append(fields("action_key", out.get("ActionKey"), "delay", out.get("Delay"), "name", out.get("Name"),
                    "output_key", out.get("OutputKey"), "page_key", out.get("PageKey"), "parameters", op == null ? null : op.get("Parameters"),
                    "project_key", out.get("ProjectKey"),
                    "site_key", out.get("SiteKey"), "widget_key", out.get("WidgetKey"))).append("</outputs>");
        }
        return fields("anchored", w.get("Anchored"), "background_alpha", w.get("BackgroundAlpha"),
                "background_color", w.get("BackgroundColor"), "border_color", w.get("BorderColor"),
                "border_width", w.get("BorderWidth"), "coord_x", w.get("CoordX"), "coord_y", w.get("CoordY"),
                "dim_h", w.get("DimH"), "dim_w", w.get("DimW"), "effect", w.get("Effect"), "enbl", w.get("Enabled"),
                "font_family", w.get("FontFamily"), "font_size", w.get("FontSize"), "labl", w.get("Label"),
                "linked", w.get("Linked"), "order_view", w.get("OrderView"), "padding", w.get("Padding"),
                "page_key", w.get("PageKey"), "parameters", w.get("Parameters"), "project_key", w.get("ProjectKey"),
                "rotation", w.get("Rotation"), "scale_mode", w.get("ScaledMode"), "shadow", w.get("Shadow"),
                "shadow_distance", w.get("ShadowDistance"), "site_key", w.get("SiteKey"), "text_align", w.get("TextAlign"),
                "text_color", w.get("TextColor"), "vsbl", w.get("Hidden"), "widget_clsid", w.get("WidgetClsid"),
                "widget_key", w.get("Key")) + io;
    }

    /** A short sine tone as a WAV file (the door-phone ring). */
    static byte[] tone(int hertz) {
        int rate = 8000;
        int samples = rate / 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate)
                .putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hertz * i / rate) * 8000));
        }
        return b.array();
    }
}
