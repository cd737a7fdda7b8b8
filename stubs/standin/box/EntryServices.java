// Box stand-in: the web services of getting in and of the box itself (CoreServices, Account,
// Site, User): version checks, uuid, translations, sites, users, login with password and lock-out,
// languages, password change, keep-alive, date and time, and the one-action command.
package standin.box;

import java.time.ZonedDateTime;
import java.util.Map;

import static standin.box.Soap.obj;
import static standin.box.Soap.ret;

class EntryServices {

    /** The oldest app version (MMmmpp) the box accepts. */
    static final int MIN_APP_VERSION = 20000;

    static void register(BoxStandIn box) {
        Model m = box.model;

        BoxStandIn.Handler checkVersion = c -> {
            if (!"ANDROIDRST".equals(c.p("app_id"))) {
                throw new Soap.Fault("INCOMPATIBLE_APPLICATION");
            }
            return ret(c.i("version", 0) >= MIN_APP_VERSION ? 0 : -1);
        };
        box.on("CoreServices/CheckVersion", checkVersion);
        box.on("CoreServices/CheckIPhoneVersion", checkVersion);
        box.on("CoreServices/GetVersion", c -> ret(m.info().get("Version")));
        box.on("CoreServices/KeepAlive", c -> ret(true));
        box.on("CoreServices/CheckNewVersion", c -> {
            Map<String, String> info = m.info();
            boolean newer = Integer.parseInt(info.get("UpdateVersion")) > Integer.parseInt(info.get("Version"));
            return ret(newer ? info.get("UpdateVersion") : null);
        });
        box.on("CoreServices/GetDateTime", c -> obj(dateFields(ZonedDateTime.now().plus(m.clock))));
        box.on("CoreServices/ExecuteOneAction", c -> {
            String target = c.need("target_key");
            // an alarm's code, carried as the command's PASSWORD argument, stands for the password
            String code = Soap.arg(c.p("descriptor"), "password");
            if (m.devicePassword(target) != null && !m.devicePassword(target).equals(code)
                    && TyxalServices.level(m, target, code).equals("DENIED")) {
                throw new Soap.Fault("AUTHORIZATION_BY_PASS");
            }
            m.execute(target, c.p("prop_clsid"), c.need("action_clsid"), c.i("prop_numr", 0), c.p("descriptor"));
            return ret(true);
        });
        box.on("CoreServices/ExecuteOneActionPass", c -> {
            String target = c.need("target_key");
            String expected = m.devicePassword(target);
            if (expected != null && !expected.equals(c.p("password"))) {
                throw new Soap.Fault("ACCESS_DENIED");
            }
            m.execute(target, c.p("prop_clsid"), c.need("action_clsid"), c.i("prop_numr", 0), c.p("descriptor"));
            return ret(true);
        });

        box.on("Account/GetUUID", c -> ret(m.info().get("Uuid")));
        box.on("Account/ExportTranslationXML", c -> {
            String lang = c.p("lang_clsid", "en");
            // the language's texts, and English for the codes it leaves out
            Map<String, String> codes = new java.util.LinkedHashMap<>();
            for (String l : new String[]{"en", lang}) {
                for (Map<String, String> r : m.t.where("DEMOTranslation", "langClsid", l)) {
                    codes.put(r.get("translationId"), r.get("code"));
                }
            }
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<translations lang=\"" + lang + "\">\n");
            for (Map.Entry<String, String> r : codes.entrySet()) {
                xml.append("<code id=\"").append(r.getKey()).append("\">").append(r.getValue()).append("</code>\n");
            }
            return ret(xml.append("</translations>\n").toString());
        });

        box.on("Site/GetNameList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> s : m.t.all("DEMOSites")) {
                Map<String, String> user = m.t.first("DEMOUsers", "siteKey", s.get("key"));
                out.append(obj("currency", "EUR", "dateFormat", user == null ? null : user.get("dateFormat"),
                        "deft", "1".equals(s.get("isDefault")), "label", s.get("label"), "order_view", s.get("orderView"),
                        "picture_key", s.get("pictureKey"), "site_key", s.get("key"),
                        "timeFormat", user == null ? null : user.get("timeFormat")));
            }
            return out.toString();
        });

        box.on("User/GetNameList", c -> {
            String site = c.need("site_key");
            if (m.t.first("DEMOSites", "key", site) == null) {
                throw new Soap.Fault("SITE_DOESNT_EXIST");
            }
            StringBuilder out = new StringBuilder();
            for (Map<String, String> u : m.t.where("DEMOUsers", "siteKey", site)) {
                java.util.List<String> rights = new java.util.ArrayList<>();
                rights.add("NAVIGATION");
                if ("USER".equals(u.get("type"))) {
                    java.util.Collections.addAll(rights, "CAMERA", "TYCAM", "SCENARIO", "LIVING_SCENARIO_EDITION", "UPDATE");
                }
                out.append(obj("enbl_update", "1".equals(u.get("updateEnable")), "lang_clsid", u.get("languageClsid"),
                        "menuRights", rights, "nickname", u.get("nickname"), "order_view", u.get("orderView"),
                        "picture_key", u.get("pictureKey"),
                        "show_picto_alert_history", "1".equals(u.get("showPictoHistory")),
                        "show_picto_deco", "1".equals(u.get("showPictoDeco")),
                        "show_picto_mp3", "1".equals(u.get("showPictoMp3")),
                        "show_picto_navigation_page", "1".equals(u.get("showPictoNavigationPage")),
                        "show_picto_rights", "1".equals(u.get("showPictoRights")),
                        "show_picto_scheduling", "1".equals(u.get("showPictoScheduling")),
                        "show_picto_stats", "1".equals(u.get("showPictoStats")),
                        "show_picto_visio", "1".equals(u.get("showPictoVisio")),
                        "type", u.get("type"), "user_key", u.get("Key")));
            }
            return out.toString();
        });
        box.on("User/Login", c -> ret(m.login(c.need("site_key"), c.need("user_key"), c.params.getOrDefault("password", ""))));
        box.on("User/Logout", c -> {
            m.logout(c.session.key);
            return ret(true);
        });
        box.on("User/GetLanguageList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> l : m.t.all("DEMOLanguageDescriptor")) {
                out.append(obj("deft_format_date_clsid", "dd/MM/yyyy", "deft_format_time_clsid", "HH:mm",
                        "deft_keyboard_clsid", "CLSID-KEYBOARD-" + l.get("lang_Clsid").toUpperCase(),
                        "label", l.get("label"), "lang_clsid", l.get("lang_Clsid")));
            }
            return out.toString();
        });
        box.on("User/SetLanguage", c -> {
            String lang = c.need("lang_clsid");
            if (m.t.first("DEMOLanguageDescriptor", "lang_Clsid", lang) == null) {
                return ret(false);
            }
            c.session.lang = lang;
            Map<String, String> u = m.t.first("DEMOUsers", "Key", c.session.userKey);
            u.put("languageClsid", lang);
            return ret(true);
        });
        box.on("User/SetUserPassword", c -> {
            Map<String, String> u = m.t.first("DEMOUsers", "siteKey", c.need("site_key"), "nickname", c.need("nick_name"));
            if (u == null) {
                throw new Soap.Fault("USER_ERROR");
            }
            Map<String, String> pw = m.t.first("BoxUserPassword", "UserKey", u.get("Key"));
            String current = pw == null ? "" : pw.get("Password");
            if (!current.equals(c.params.getOrDefault("old_password", ""))) {
                return ret(false);
            }
            if (pw == null) {
                m.t.add("BoxUserPassword", Soap.map("UserKey", u.get("Key"), "Password", c.params.getOrDefault("new_password", "")));
            } else {
                pw.put("Password", c.params.getOrDefault("new_password", ""));
            }
            return ret(true);
        });
    }

    /** A date as the box's services give it: day, offset, hour, ms, minute, month name, second, year (in that order). */
    static Object[] dateFields(ZonedDateTime d) {
        return new Object[]{"dayInMonth", d.getDayOfMonth(), "GMTOffsetInMinute", d.getOffset().getTotalSeconds() / 60,
                "hour", d.getHour(), "milliSecond", d.getNano() / 1_000_000, "minute", d.getMinute(),
                "month", d.getMonth().name(), "second", d.getSecond(), "year", d.getYear()};
    }
}
