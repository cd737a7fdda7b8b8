// Box stand-in: the Sonos web services (Sonos): browsing and search of the library (A: artists,
// albums, tracks; SQ: saved queues; FV:2 favourites; IN: line-ins), the coordinator's queue (add,
// play, move, remove, clear, save), favourites, line-in, groups, alarms and the sleep timer. A
// command sets the player's track states (title, track number, type, duration, position...), and
// each change is pushed; a queue change pushes the player's PLAYLISTUPDATE state.
package standin.box;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import static standin.box.Soap.obj;
import static standin.box.Soap.ret;

class SonosServices {

    static final String[] TRACK_STATES = {"CLSID-STATE-TITLE", "CLSID-STATE-ARTIST", "CLSID-STATE-ALBUM",
            "CLSID-STATE-CURRENTTRACKNUMBER", "CLSID-STATE-TRACKTYPE", "CLSID-STATE-TRACKDURATION",
            "CLSID-STATE-TRACKTIMEPOSITION", "CLSID-STATE-ISPLAYING", "CLSID-STATE-COORDINATORKEY"};
    static final Map<String, TimerTask> SLEEP = new ConcurrentHashMap<>();

    static void register(BoxStandIn box) {
        Model m = box.model;

        box.on("Sonos/Explore", c -> {
            String player = player(m, c);
            return tracks(m, explore(m, player, Soap.decode(c.need("path"))));
        });
        box.on("Sonos/GlobalSearch", c -> {
            player(m, c);
            String keyword = Soap.decode(c.p("keyword", "")).toLowerCase();
            String filter = c.p("filter", "TRACK");
            List<String[]> found = new ArrayList<>();
            Set<String> names = new LinkedHashSet<>();
            for (Map<String, String> md : m.t.where("BoxMedia", "Type", "SONG")) {
                String field = filter.equals("ARTIST") ? md.get("Artist") : filter.equals("ALBUM") ? md.get("Album") : md.get("Title");
                if (field != null && field.toLowerCase().contains(keyword)) {
                    if (filter.equals("TRACK")) {
                        found.add(song(md));
                    } else if (names.add(field)) {
                        found.add(container((filter.equals("ARTIST") ? "A:ALBUMARTIST/" : "A:ALBUM/") + field, field, null));
                    }
                }
            }
            return tracks(m, found);
        });
        box.on("Sonos/GetPlaylist", c -> {
            List<String> queue = MultiroomServices.queueKeys(m, player(m, c));
            List<String[]> items = new ArrayList<>();
            for (int i = 0; i < queue.size(); i++) {
                String[] t = song(m.t.first("BoxMedia", "MediaKey", queue.get(i)));
                t[5] = String.valueOf(i + 1);
                items.add(t);
            }
            return tracks(m, items);
        });
        box.on("Sonos/AddAndPlay", c -> {
            // plays the medium at once: a station as it is, songs inserted after the current track
            String player = player(m, c);
            String id = Soap.decode(c.need("id"));
            Map<String, String> station = station(m, id);
            if (station != null) {
                playStream(m, player, station.get("Title"), "RADIO");
                return ret(true);
            }
            int current = number(m, player);
            insert(m, player, resolve(m, player, id), current);
            play(m, player, current + 1);
            return ret(true);
        });
        box.on("Sonos/AddTrackInPlaylist", c -> {
            String player = player(m, c);
            List<String> keys = resolve(m, player, Soap.decode(c.need("id")));
            int size = MultiroomServices.queueKeys(m, player).size();
            int at = c.p("num") == null ? size : Math.max(0, Math.min(size, c.i("num", size + 1) - 1));
            insert(m, player, keys, at);
            return ret(true);
        });
        box.on("Sonos/DeleteList", c -> {
            String player = player(m, c);
            writeQueue(m, player, new ArrayList<>());
            m.setState(player, "CLSID-STATE-ISPLAYING", "0", "0");
            m.setState(player, "CLSID-STATE-CURRENTTRACKNUMBER", "0", "0");
            return ret(true);
        });
        box.on("Sonos/SaveList", c -> {
            String player = player(m, c);
            String key = "PL_" + (m.t.all("BoxPlaylist").size() + 1);
            while (m.t.first("BoxPlaylist", "PlaylistKey", key) != null) {
                key = key + "1";
            }
            m.t.add("BoxPlaylist", Soap.map("PlaylistKey", key, "DeviceKey", player, "Name", Soap.decode(c.need("filename")),
                    "MediaKeys", String.join(",", MultiroomServices.queueKeys(m, player))));
            return ret(key);
        });
        box.on("Sonos/RemoveTrackFromPlaylist", c -> {
            String player = player(m, c);
            List<String> queue = MultiroomServices.queueKeys(m, player);
            int i = c.i("value", 0) - 1;
            if (i < 0 || i >= queue.size()) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            int current = number(m, player);
            queue.remove(i);
            writeQueue(m, player, queue);
            if (i + 1 < current) {
                m.setState(player, "CLSID-STATE-CURRENTTRACKNUMBER", "0", String.valueOf(current - 1));
            }
            return ret(true);
        });
        box.on("Sonos/ReorderTrack", c -> {
            // numbers from 1: the track moved, and the track it goes before (one past the end for last)
            String player = player(m, c);
            List<String> queue = MultiroomServices.queueKeys(m, player);
            int from = c.i("src", 0) - 1;
            int before = c.i("dest", 0) - 1;
            if (from < 0 || from >= queue.size() || before < 0 || before > queue.size()) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            int to = before > from ? before - 1 : before;
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < queue.size(); i++) {
                order.add(i);
            }
            queue.add(to, queue.remove(from));
            order.add(to, order.remove(from));
            writeQueue(m, player, queue);
            int current = number(m, player);
            if (current > 0) {
                m.setState(player, "CLSID-STATE-CURRENTTRACKNUMBER", "0", String.valueOf(order.indexOf(current - 1) + 1));
            }
            return ret(true);
        });
        box.on("Sonos/SetCurrentTrackNumber", c -> {
            String player = player(m, c);
            if (!play(m, player, c.i("value", 0))) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            return ret(true);
        });
        box.on("Sonos/SetTrackTimePosition", c -> {
            String player = player(m, c);
            int duration = Integer.parseInt(m.value(player, "CLSID-STATE-TRACKDURATION", "0"));
            m.setState(player, "CLSID-STATE-TRACKTIMEPOSITION", "0", String.valueOf(Math.max(0, Math.min(duration, c.i("value", 0)))));
            return ret(true);
        });
        box.on("Sonos/CheckTracks", c -> {
            // drops queue entries whose medium is gone, then sends the player's track states again
            String player = player(m, c);
            List<String> queue = MultiroomServices.queueKeys(m, player);
            if (queue.removeIf(k -> m.t.first("BoxMedia", "MediaKey", k) == null)) {
                writeQueue(m, player, queue);
            }
            for (String state : TRACK_STATES) {
                m.setState(player, state, "0", m.value(player, state, "0"));
            }
            return ret(true);
        });
        box.on("Sonos/AddSonosFavorite", c -> {
            String player = player(m, c);
            String id = Soap.decode(c.need("path"));
            Map<String, String> md = m.t.first("BoxMedia", "MediaKey", id.replaceFirst("^(S:|FV:2/)", ""));
            if (md == null || "INPUT".equals(md.get("Type"))) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            if (m.t.first("BoxFavorite", "DeviceKey", player, "MediaKey", md.get("MediaKey")) == null) {
                m.t.add("BoxFavorite", Soap.map("DeviceKey", player, "MediaKey", md.get("MediaKey")));
            }
            return ret(true);
        });
        box.on("Sonos/DeleteSonosFavorite", c -> {
            String player = player(m, c);
            String key = Soap.decode(c.need("path")).replaceFirst("^(S:|FV:2/)", "");
            return ret(m.t.remove("BoxFavorite", m.t.first("BoxFavorite", "DeviceKey", player, "MediaKey", key)));
        });
        box.on("Sonos/ListenEntryStream", c -> {
            String player = player(m, c);
            String source = c.need("device_key_src");
            if (!isSonos(m, source)) {
                throw new Soap.Fault("DEVICE_DOESNT_EXIST");
            }
            playStream(m, player, m.value(source, "CLSID-STATE-SONOS-INPUTNAME", "0"), "LINEIN");
            return ret(true);
        });

        box.on("Sonos/GetAllSonosGroups", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> d : m.t.where("DEMODevice", "DevcClsid", "CLSID-DEVC-A-AV15")) {
                out.append(obj("coordinator_key", coordinator(m, d.get("Key")), "device_key", d.get("Key"), "sonos_label", d.get("Label")));
            }
            return out.toString();
        });
        box.on("Sonos/MakeNewGroup", c -> {
            // the listed players play together, the first one leading; players left out of their group play alone
            List<String> keys = new ArrayList<>();
            for (String k : c.blocks("devices_keys")) {
                if (!isSonos(m, k.trim())) {
                    throw new Soap.Fault("DEVICE_DOESNT_EXIST");
                }
                keys.add(k.trim());
            }
            if (keys.isEmpty()) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            for (Map<String, String> d : m.t.where("DEMODevice", "DevcClsid", "CLSID-DEVC-A-AV15")) {
                String key = d.get("Key");
                String was = coordinator(m, key);
                String now = keys.contains(key) ? keys.get(0) : keys.contains(was) ? key : was;
                Map<String, String> zone = m.t.first("BoxSonosZone", "DeviceKey", key);
                if (zone == null) {
                    m.t.add("BoxSonosZone", Soap.map("DeviceKey", key, "CoordinatorKey", now));
                } else {
                    zone.put("CoordinatorKey", now);
                }
                if (!now.equals(was)) {
                    m.setState(key, "CLSID-STATE-COORDINATORKEY", "0", now);
                }
            }
            return ret(true);
        });

        box.on("Sonos/GetAlarmsList", c -> {
            player(m, c);
            StringBuilder out = new StringBuilder();
            for (Map<String, String> a : m.t.all("BoxSonosAlarm")) {
                List<String> days = a.get("Days").isEmpty() ? new ArrayList<>() : Arrays.asList(a.get("Days").split(","));
                out.append(obj("days", days, "device_key", a.get("DeviceKey"), "duration", a.get("Duration"),
                        "enabled", "1".equals(a.get("Enabled")), "id", a.get("AlarmId"),
                        "include_linked_zones", "1".equals(a.get("IncludeLinkedZones")), "music_name", musicName(m, a.get("Path")),
                        "path", a.get("Path"), "programURI", a.get("Path"), "random", "1".equals(a.get("Random")),
                        "roomUUID", "RINCON_" + a.get("DeviceKey"), "start_time", a.get("StartTime"), "volume", a.get("Volume")));
            }
            return out.toString();
        });
        box.on("Sonos/AddAlarm", c -> {
            int id = 1;
            for (Map<String, String> a : m.t.all("BoxSonosAlarm")) {
                id = Math.max(id, Integer.parseInt(a.get("AlarmId")) + 1);
            }
            Map<String, String> alarm = Soap.map("AlarmId", String.valueOf(id));
            setAlarm(m, c, alarm);
            m.t.add("BoxSonosAlarm", alarm);
            return ret(id);
        });
        box.on("Sonos/UpdateAlarm", c -> {
            Map<String, String> alarm = m.t.first("BoxSonosAlarm", "AlarmId", c.need("alarm_id"));
            if (alarm == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            setAlarm(m, c, alarm);
            return ret(true);
        });
        box.on("Sonos/DeleteAlarm", c -> ret(m.t.remove("BoxSonosAlarm", m.t.first("BoxSonosAlarm", "AlarmId", c.need("alarm_id")))));
        box.on("Sonos/ConfigureSleepTimer", c -> {
            // the player stops when the time is up; 0 minutes cancels the timer
            String player = player(m, c);
            int minutes = Math.max(0, c.i("minutes", 0));
            TimerTask old = SLEEP.remove(player);
            if (old != null) {
                old.cancel();
            }
            m.setState(player, "CLSID-STATE-SLEEPTIMER", "0", minutes == 0 ? "" : String.format("%02d:%02d:00", minutes / 60, minutes % 60));
            if (minutes > 0) {
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        SLEEP.remove(player, this);
                        m.setState(player, "CLSID-STATE-ISPLAYING", "0", "0");
                        m.setState(player, "CLSID-STATE-SLEEPTIMER", "0", "");
                    }
                };
                SLEEP.put(player, task);
                DeviceServices.TIMER.schedule(task, minutes * 60_000L);
            }
            return ret(true);
        });
    }

    /** A Sonos or multiroom player's transport command (the AV action): play, pause or stop, next, previous, volume. */
    static void onAction(Model m, String player, String actionClsid, String propClsid, String value) {
        if (!actionClsid.equals("CLSID-ACTION-AV") || propClsid == null || !MultiroomServices.isPlayer(m, player)) {
            return;
        }
        switch (propClsid) {
            case "CLSID-DEVC-PROP-PLAY":
                m.setState(player, "CLSID-STATE-ISPLAYING", "0", "1");
                break;
            case "CLSID-DEVC-PROP-PAUSE":
            case "CLSID-DEVC-PROP-STOP":
                m.setState(player, "CLSID-STATE-ISPLAYING", "0", "0");
                break;
            case "CLSID-DEVC-PROP-NEXT":
                play(m, player, number(m, player) + 1);
                break;
            case "CLSID-DEVC-PROP-PREVIOUS":
                play(m, player, Math.max(1, number(m, player) - 1));
                break;
            case "CLSID-DEVC-PROP-VOLUME":
                if (value != null) {
                    m.setState(player, "CLSID-STATE-VOLUME", "0", value);
                }
                break;
            default:
                break;
        }
    }

    static boolean isSonos(Model m, String key) {
        Map<String, String> d = m.device(key);
        return d != null && "CLSID-DEVC-A-AV15".equals(d.get("DevcClsid"));
    }

    static String player(Model m, Soap.Call c) throws Soap.Fault {
        String key = c.need("device_key");
        if (!isSonos(m, key)) {
            throw new Soap.Fault("DEVICE_DOESNT_EXIST");
        }
        return key;
    }

    static String coordinator(Model m, String player) {
        Map<String, String> zone = m.t.first("BoxSonosZone", "DeviceKey", player);
        return zone == null ? player : zone.get("CoordinatorKey");
    }

    static int number(Model m, String player) {
        String v = m.value(player, "CLSID-STATE-CURRENTTRACKNUMBER", "0");
        return v == null ? 0 : (int) Double.parseDouble(v);
    }

    /** An entry: id, title, artist, album, container, number, track type. */
    static String[] song(Map<String, String> md) {
        return new String[]{"S:" + md.get("MediaKey"), md.get("Title"), md.get("Artist"), md.get("Album"), "false", null, "0"};
    }

    static String[] container(String id, String title, String artist) {
        return new String[]{id, title, artist, null, "true", null, null};
    }

    /** The entries as the app reads them; an entry without its own number is numbered by its place, from 1. */
    static String tracks(Model m, List<String[]> items) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            String[] t = items.get(i);
            out.append(obj("album", t[3], "artist", t[2], "container", t[4], "id", t[0], "number", t[5] != null ? t[5] : String.valueOf(i + 1), "title", t[1],
                    "track_type", t[6], "type_str", "true".equals(t[4]) ? "CONTAINER" : "TRACK"));
        }
        return out.toString();
    }

    /** The entries under a path; an album or artist's list starts with its "all" entry (number -1). */
    static List<String[]> explore(Model m, String player, String path) throws Soap.Fault {
        List<String[]> out = new ArrayList<>();
        if (path.equals("A:")) {
            out.add(container("A:ALBUMARTIST", "{CLSID-LBL-MUSIC-ARTISTS}", null));
            out.add(container("A:ALBUM", "{CLSID-LBL-MUSIC-ALBUMS}", null));
            out.add(container("A:TRACKS", "{CLSID-LBL-MUSIC-TRACKS}", null));
        } else if (path.equals("A:ALBUMARTIST") || path.equals("A:ALBUM")) {
            Set<String> names = new LinkedHashSet<>();
            for (Map<String, String> md : m.t.where("BoxMedia", "Type", "SONG")) {
                String name = path.equals("A:ALBUM") ? md.get("Album") : md.get("Artist");
                if (names.add(name)) {
                    out.add(container(path + "/" + name, name, path.equals("A:ALBUM") ? md.get("Artist") : null));
                }
            }
        } else if (path.startsWith("A:ALBUMARTIST/") && path.split("/").length == 2) {
            out.add(all(path));
            Set<String> albums = new LinkedHashSet<>();
            for (Map<String, String> md : m.t.where("BoxMedia", "Type", "SONG", "Artist", path.split("/")[1])) {
                if (albums.add(md.get("Album"))) {
                    out.add(container(path + "/" + md.get("Album"), md.get("Album"), md.get("Artist")));
                }
            }
        } else if (path.startsWith("A:")) {
            if (!path.equals("A:TRACKS")) {
                out.add(all(path));
            }
            for (String key : resolve(m, player, path)) {
                out.add(song(m.t.first("BoxMedia", "MediaKey", key)));
            }
        } else if (path.equals("SQ:")) {
            for (Map<String, String> pl : m.t.where("BoxPlaylist", "DeviceKey", player)) {
                out.add(container("SQ:" + pl.get("PlaylistKey"), pl.get("Name"), null));
            }
        } else if (path.startsWith("SQ:")) {
            for (String key : resolve(m, player, path)) {
                out.add(song(m.t.first("BoxMedia", "MediaKey", key)));
            }
        } else if (path.startsWith("FV:")) {
            for (Map<String, String> f : m.t.where("BoxFavorite", "DeviceKey", player)) {
                Map<String, String> md = m.t.first("BoxMedia", "MediaKey", f.get("MediaKey"));
                String[] t = song(md);
                t[0] = "FV:2/" + md.get("MediaKey");
                t[6] = "STATION".equals(md.get("Type")) ? "1" : "0";
                out.add(t);
            }
        } else if (path.startsWith("IN:")) {
            for (Map<String, String> d : m.t.where("DEMODevice", "DevcClsid", "CLSID-DEVC-A-AV15")) {
                String[] t = container("IN:" + d.get("Key"), m.value(d.get("Key"), "CLSID-STATE-SONOS-INPUTNAME", "0"), null);
                t[4] = "false";
                out.add(t);
            }
        } else {
            throw new Soap.Fault("INVALID_VALUE");
        }
        return out;
    }

    static String[] all(String path) {
        String[] t = container(path, "{CLSID-LBL-ALL}", null);
        t[5] = "-1";
        return t;
    }

    /** The songs an entry stands for: a song, a favourite, a saved queue, or an artist, album or all tracks. */
    static List<String> resolve(Model m, String player, String id) throws Soap.Fault {
        List<String> keys = new ArrayList<>();
        String[] parts = id.split("/");
        if (id.startsWith("S:") || id.startsWith("FV:2/")) {
            Map<String, String> md = m.t.first("BoxMedia", "MediaKey", id.replaceFirst("^(S:|FV:2/)", ""));
            if (md != null && "SONG".equals(md.get("Type"))) {
                keys.add(md.get("MediaKey"));
            }
        } else if (id.startsWith("SQ:")) {
            Map<String, String> pl = m.t.first("BoxPlaylist", "PlaylistKey", id.substring(3));
            if (pl != null && !pl.get("MediaKeys").isEmpty()) {
                keys.addAll(Arrays.asList(pl.get("MediaKeys").split(",")));
            }
        } else if (id.startsWith("A:")) {
            for (Map<String, String> md : m.t.where("BoxMedia", "Type", "SONG")) {
                boolean match = parts[0].equals("A:TRACKS")
                        || (parts[0].equals("A:ALBUM") && parts.length == 2 && parts[1].equals(md.get("Album")))
                        || (parts[0].equals("A:ALBUMARTIST") && parts.length >= 2 && parts[1].equals(md.get("Artist"))
                        && (parts.length == 2 || parts[2].equals(md.get("Album"))));
                if (match) {
                    keys.add(md.get("MediaKey"));
                }
            }
        }
        if (keys.isEmpty()) {
            throw new Soap.Fault("INVALID_VALUE");
        }
        return keys;
    }

    static Map<String, String> station(Model m, String id) {
        Map<String, String> md = m.t.first("BoxMedia", "MediaKey", id.replaceFirst("^(S:|FV:2/)", ""));
        return md != null && "STATION".equals(md.get("Type")) ? md : null;
    }

    static String musicName(Model m, String path) {
        if (path == null) {
            return null;
        }
        Map<String, String> md = m.t.first("BoxMedia", "MediaKey", path.replaceFirst("^(S:|FV:2/)", ""));
        Map<String, String> pl = path.startsWith("SQ:") ? m.t.first("BoxPlaylist", "PlaylistKey", path.substring(3)) : null;
        return md != null ? md.get("Title") : pl != null ? pl.get("Name") : null;
    }

    /** Inserts songs into the queue at an index from 0; the current track keeps its place. */
    static void insert(Model m, String player, List<String> keys, int at) {
        List<String> queue = MultiroomServices.queueKeys(m, player);
        at = Math.max(0, Math.min(queue.size(), at));
        queue.addAll(at, keys);
        writeQueue(m, player, queue);
        int current = number(m, player);
        if (current > at) {
            m.setState(player, "CLSID-STATE-CURRENTTRACKNUMBER", "0", String.valueOf(current + keys.size()));
        }
    }

    static void writeQueue(Model m, String player, List<String> keys) {
        for (Map<String, String> q : m.t.where("BoxQueue", "DeviceKey", player)) {
            m.t.remove("BoxQueue", q);
        }
        for (int i = 0; i < keys.size(); i++) {
            m.t.add("BoxQueue", Soap.map("DeviceKey", player, "Position", String.valueOf(i + 1), "MediaKey", keys.get(i)));
        }
        m.setState(player, "CLSID-STATE-PLAYLISTUPDATE", "0", String.valueOf(System.currentTimeMillis()));
    }

    /** Plays the queue's track at a number from 1; false when there is none. */
    static boolean play(Model m, String player, int number) {
        List<String> queue = MultiroomServices.queueKeys(m, player);
        if (number < 1 || number > queue.size()) {
            return false;
        }
        Map<String, String> md = m.t.first("BoxMedia", "MediaKey", queue.get(number - 1));
        m.setState(player, "CLSID-STATE-TITLE", "0", md.get("Title"));
        m.setState(player, "CLSID-STATE-ARTIST", "0", md.get("Artist") == null ? "" : md.get("Artist"));
        m.setState(player, "CLSID-STATE-ALBUM", "0", md.get("Album") == null ? "" : md.get("Album"));
        m.setState(player, "CLSID-STATE-TRACKTYPE", "0", "TRACK");
        m.setState(player, "CLSID-STATE-CURRENTTRACKNUMBER", "0", String.valueOf(number));
        m.setState(player, "CLSID-STATE-TRACKDURATION", "0", md.get("Duration"));
        m.setState(player, "CLSID-STATE-TRACKTIMEPOSITION", "0", "0");
        m.setState(player, "CLSID-STATE-ISPLAYING", "0", "1");
        return true;
    }

    /** Plays a stream outside the queue: a radio station or a line-in. */
    static void playStream(Model m, String player, String title, String trackType) {
        m.setState(player, "CLSID-STATE-TITLE", "0", title);
        m.setState(player, "CLSID-STATE-ARTIST", "0", "");
        m.setState(player, "CLSID-STATE-ALBUM", "0", "");
        m.setState(player, "CLSID-STATE-TRACKTYPE", "0", trackType);
        m.setState(player, "CLSID-STATE-TRACKDURATION", "0", "0");
        m.setState(player, "CLSID-STATE-TRACKTIMEPOSITION", "0", "0");
        m.setState(player, "CLSID-STATE-ISPLAYING", "0", "1");
    }

    /** Takes an alarm's fields from the posted body. */
    static void setAlarm(Model m, Soap.Call c, Map<String, String> alarm) throws Soap.Fault {
        String device = c.need("device_key");
        if (!isSonos(m, device)) {
            throw new Soap.Fault("DEVICE_DOESNT_EXIST");
        }
        List<String> days = new ArrayList<>();
        for (String d : c.blocks("days")) {
            days.add(d.trim());
        }
        alarm.put("DeviceKey", device);
        alarm.put("StartTime", c.need("start_time"));
        alarm.put("Duration", c.p("duration", "01:00:00"));
        alarm.put("Path", c.p("path"));
        alarm.put("Days", String.join(",", days));
        alarm.put("Volume", String.valueOf(Math.max(0, Math.min(100, c.i("volume", 20)))));
        alarm.put("IncludeLinkedZones", Boolean.parseBoolean(c.p("include_linked_zones")) ? "1" : "0");
        alarm.put("Random", Boolean.parseBoolean(c.p("random")) ? "1" : "0");
        alarm.put("Enabled", Boolean.parseBoolean(c.p("enabled")) ? "1" : "0");
    }
}
