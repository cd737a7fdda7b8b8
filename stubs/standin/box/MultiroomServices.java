// Box stand-in: the generic multiroom audio web services (MultiRoomCommun): sources, browsing and
// search of the library, the play queue, favorites, playlists and player groups. Playing a medium
// sets the player's title and playing states; queue and group changes are pushed as <MULTIROOM>.
package standin.box;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.box.Soap.obj;
import static standin.box.Soap.ret;

class MultiroomServices {

    /** The sources every player offers: id, name, type. */
    static final String[][] SOURCES = {
            {"SRC_LIBRARY", "Library", "FILE"}, {"SRC_RADIO", "Radio", "STREAMING"}, {"SRC_INPUT", "Inputs", "INPUT"},
            {"SRC_PLAYLIST", "Playlists", "PLAYLIST"}, {"SRC_FAVORITES", "Favorites", "FAVORITES"}};

    /** The ways every player adds a medium to its queue; a station or an input only plays now. */
    static final List<String> ADD_TYPES = Arrays.asList("PLAY_NOW", "PLAY_NEXT", "ADD_TO_END", "REPLACE_AND_PLAY");

    static void register(BoxStandIn box) {
        Model m = box.model;

        box.on("MultiRoomCommun/getMultiRoomCapabilities", c -> {
            player(m, c);
            return "<return>" + Soap.fields("authorizedAddTypes", ADD_TYPES,
                    "optionalActions", Arrays.asList("REORDER_QUEUE", "SAVE_QUEUE_AS_PLAYLIST", "RENAME_PLAYLIST", "DELETE_PLAYLIST")) + "</return>";
        });
        box.on("MultiRoomCommun/getSourceList", c -> {
            player(m, c);
            StringBuilder out = new StringBuilder();
            for (String[] s : SOURCES) {
                if (c.p("sourceType") == null || c.p("sourceType").equals(s[2])) {
                    out.append(obj("id", s[0], "name", s[1], "imageUrl", null, "type", s[2], "browsable", true));
                }
            }
            return out.toString();
        });
        box.on("MultiRoomCommun/browse", c -> {
            String player = player(m, c);
            return medias(m, player, browse(m, player, c.need("sourceId"), c.p("containerId")), c.i("startIndex", 0));
        });
        box.on("MultiRoomCommun/browseBack", c -> {
            String player = player(m, c);
            return medias(m, player, browse(m, player, c.need("sourceId"), null), 0);
        });
        box.on("MultiRoomCommun/getSearchCriteriaList", c -> {
            player(m, c);
            String[] criteria = c.need("sourceId").equals("SRC_RADIO") ? new String[]{"STATION"} : new String[]{"ARTIST", "ALBUM", "TRACK"};
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < criteria.length; i++) {
                out.append(obj("id", i + 1, "type", criteria[i]));
            }
            return out.toString();
        });
        box.on("MultiRoomCommun/search", c -> {
            String player = player(m, c);
            String keyword = c.p("keyword", "").toLowerCase();
            String[] criteria = c.need("sourceId").equals("SRC_RADIO") ? new String[]{"STATION"} : new String[]{"ARTIST", "ALBUM", "TRACK"};
            String type = criteria[Math.max(0, Math.min(criteria.length - 1, c.i("searchCriteriaId", 1) - 1))];
            List<String[]> found = new ArrayList<>();
            Set<String> albums = new LinkedHashSet<>();
            for (Map<String, String> md : m.t.all("BoxMedia")) {
                String field = type.equals("ARTIST") ? md.get("Artist") : type.equals("ALBUM") ? md.get("Album") : md.get("Title");
                boolean kind = type.equals("STATION") ? "STATION".equals(md.get("Type")) : "SONG".equals(md.get("Type"));
                if (kind && field != null && field.toLowerCase().contains(keyword)) {
                    if (type.equals("ALBUM")) {
                        albums.add(md.get("Album"));
                    } else {
                        found.add(media(md));
                    }
                }
            }
            for (String album : albums) {
                found.add(new String[]{"ALBUM:" + album, album, null, null, "CONTAINER", null});
            }
            return medias(m, player, found, c.i("startIndex", 0));
        });
        box.on("MultiRoomCommun/searchInContainer", c -> {
            String keyword = c.p("keyword", "").toLowerCase();
            String player = player(m, c);
            List<String[]> found = new ArrayList<>();
            for (String[] md : browse(m, player, c.need("sourceId"), c.p("containerId"))) {
                if (md[1] != null && md[1].toLowerCase().contains(keyword)) {
                    found.add(md);
                }
            }
            return medias(m, player, found, c.i("startIndex", 0));
        });

        box.on("MultiRoomCommun/getQueue", c -> {
            String player = player(m, c);
            List<String[]> items = new ArrayList<>();
            for (Map<String, String> q : queue(m, player)) {
                String[] md = media(m.t.first("BoxMedia", "MediaKey", q.get("MediaKey")));
                md[5] = q.get("Position");
                items.add(md);
            }
            return medias(m, player, items, c.i("startIndex", 0));
        });
        box.on("MultiRoomCommun/addMediaToQueue", c -> {
            String player = player(m, c);
            List<String> keys = resolve(m, player, c.need("sourceId"), c.p("containerId"), c.p("mediaId"));
            String addType = c.p("addType", "ADD_TO_END");
            List<String> queue = new ArrayList<>();
            for (Map<String, String> q : queue(m, player)) {
                queue.add(q.get("MediaKey"));
            }
            int at;
            if (addType.equals("REPLACE_AND_PLAY")) {
                queue.clear();
                at = 0;
            } else if (addType.equals("PLAY_NOW")) {
                at = 0;
            } else if (addType.equals("PLAY_NEXT")) {
                at = playing(m, player, queue) + 1;
            } else if (addType.equals("ADD_TO_POSITION")) {
                at = Math.max(0, Math.min(queue.size(), c.i("position", queue.size() + 1) - 1));
            } else {
                at = queue.size();
            }
            queue.addAll(at, keys);
            writeQueue(m, player, queue);
            if ((addType.equals("PLAY_NOW") || addType.equals("REPLACE_AND_PLAY")) && !keys.isEmpty()) {
                play(m, player, keys.get(0));
            }
            return ret(true);
        });
        box.on("MultiRoomCommun/playQueueMedia", c -> {
            String player = player(m, c);
            Map<String, String> q = m.t.first("BoxQueue", "DeviceKey", player, "Position", c.need("queueId"));
            if (q == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            play(m, player, q.get("MediaKey"));
            return ret(true);
        });
        box.on("MultiRoomCommun/removeMediaFromQueue", c -> {
            String player = player(m, c);
            List<String> queue = queueKeys(m, player);
            int i = c.i("queueId", 0) - 1;
            if (i < 0 || i >= queue.size()) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            queue.remove(i);
            writeQueue(m, player, queue);
            return ret(true);
        });
        box.on("MultiRoomCommun/changeQueueMediaPosition", c -> {
            String player = player(m, c);
            List<String> queue = queueKeys(m, player);
            // the queue id is the medium's position from 1; the destination its new place in the list, from 0
            int from = c.i("queueId", 0) - 1;
            int to = c.i("dest", -1);
            if (from < 0 || from >= queue.size() || to < 0 || to >= queue.size()) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            queue.add(to, queue.remove(from));
            writeQueue(m, player, queue);
            return ret(true);
        });
        box.on("MultiRoomCommun/clearQueue", c -> {
            writeQueue(m, player(m, c), new ArrayList<>());
            return ret(true);
        });
        box.on("MultiRoomCommun/playInput", c -> {
            String player = player(m, c);
            play(m, player, c.need("mediaId"));
            return ret(true);
        });
        box.on("MultiRoomCommun/playRadioStation", c -> {
            String player = player(m, c);
            play(m, player, c.need("mediaId"));
            return ret(true);
        });
        box.on("MultiRoomCommun/addMediaToFavorites", c -> {
            String player = player(m, c);
            String media = c.need("mediaId");
            if (m.t.first("BoxMedia", "MediaKey", media) == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            if (m.t.first("BoxFavorite", "DeviceKey", player, "MediaKey", media) == null) {
                m.t.add("BoxFavorite", Soap.map("DeviceKey", player, "MediaKey", media));
            }
            return ret(true);
        });
        box.on("MultiRoomCommun/removeMediaFromFavorites", c ->
                ret(m.t.remove("BoxFavorite", m.t.first("BoxFavorite", "DeviceKey", player(m, c), "MediaKey", c.need("mediaId")))));
        box.on("MultiRoomCommun/saveQueueAsPlaylist", c -> {
            String player = player(m, c);
            String keys = String.join(",", queueKeys(m, player));
            Map<String, String> existing = c.p("playlistId") == null ? null : m.t.first("BoxPlaylist", "PlaylistKey", c.p("playlistId"));
            if (existing != null) {
                existing.put("MediaKeys", keys);
                return ret(existing.get("PlaylistKey"));
            }
            String key = "PL_" + (m.t.all("BoxPlaylist").size() + 1);
            while (m.t.first("BoxPlaylist", "PlaylistKey", key) != null) {
                key = key + "1";
            }
            m.t.add("BoxPlaylist", Soap.map("PlaylistKey", key, "DeviceKey", player, "Name", c.p("name", key), "MediaKeys", keys));
            return ret(key);
        });
        box.on("MultiRoomCommun/renamePlaylist", c -> {
            Map<String, String> pl = m.t.first("BoxPlaylist", "PlaylistKey", c.need("containerId"));
            if (pl == null) {
                throw new Soap.Fault("INVALID_VALUE");
            }
            pl.put("Name", c.need("name"));
            return ret(true);
        });
        box.on("MultiRoomCommun/deletePlaylist", c -> ret(m.t.remove("BoxPlaylist", m.t.first("BoxPlaylist", "PlaylistKey", c.need("containerId")))));

        box.on("MultiRoomCommun/getGroupList", c -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> g : groups(m)) {
                String coordinator = g.get("CoordinatorKey");
                Map<String, String> d = m.device(coordinator);
                StringBuilder players = new StringBuilder();
                for (String member : g.get("Members").split(",")) {
                    Map<String, String> p = m.device(member);
                    players.append("<players>").append(Soap.fields("device_key", member, "groupId", g.get("GroupId"), "id", member,
                            "ip", "127.0.0.1", "name", p == null ? member : p.get("Label"))).append("</players>");
                }
                out.append("<return>").append(Soap.fields("coordinator_key", coordinator, "id", g.get("GroupId"), "name", d.get("Label"),
                        "playing", Boolean.parseBoolean(m.value(coordinator, "CLSID-STATE-ISPLAYING", "0")),
                        "title", m.value(coordinator, "CLSID-STATE-TITLE", "0"), "artist", m.value(coordinator, "CLSID-STATE-ARTIST", "0")))
                        .append(players).append("</return>");
            }
            return out.toString();
        });
        box.on("MultiRoomCommun/updateGroup", c -> {
            String coordinator = c.need("coordinator_key");
            if (!isPlayer(m, coordinator)) {
                throw new Soap.Fault("DEVICE_DOESNT_EXIST");
            }
            Map<String, String> group = null;
            for (Map<String, String> g : m.t.all("BoxGroup")) {
                if (g.get("CoordinatorKey").equals(coordinator)) {
                    group = g;
                }
            }
            Set<String> members = new LinkedHashSet<>();
            members.add(coordinator);
            if (group != null) {
                members.addAll(Arrays.asList(group.get("Members").split(",")));
            }
            for (String added : c.blocks("added_devices")) {
                if (isPlayer(m, added.trim())) {
                    // a player belongs to one group only
                    for (Map<String, String> g : m.t.all("BoxGroup")) {
                        List<String> others = new ArrayList<>(Arrays.asList(g.get("Members").split(",")));
                        if (!g.get("CoordinatorKey").equals(coordinator) && others.remove(added.trim())) {
                            g.put("Members", String.join(",", others));
                        }
                    }
                    members.add(added.trim());
                }
            }
            for (String removed : c.blocks("removed_devices")) {
                if (!removed.trim().equals(coordinator)) {
                    members.remove(removed.trim());
                }
            }
            if (group == null) {
                group = Soap.map("GroupId", "G_" + coordinator, "CoordinatorKey", coordinator, "Members", "");
                m.t.add("BoxGroup", group);
            }
            group.put("Members", String.join(",", members));
            for (String member : members) {
                box.notify("<MULTIROOM device_key=\"" + member + "\" type=\"GROUPS_CHANGED\"/>");
            }
            return ret(true);
        });
    }

    static boolean isPlayer(Model m, String key) {
        Map<String, String> d = m.device(key);
        return d != null && ("CLSID-DEVC-A-AV25".equals(d.get("DevcClsid")) || "CLSID-DEVC-A-AV15".equals(d.get("DevcClsid")));
    }

    static String player(Model m, Soap.Call c) throws Soap.Fault {
        String key = c.need("device_key");
        if (!isPlayer(m, key)) {
            throw new Soap.Fault("DEVICE_DOESNT_EXIST");
        }
        return key;
    }

    /** Groups as stored, plus a group of its own for every player in none. */
    static List<Map<String, String>> groups(Model m) {
        List<Map<String, String>> out = new ArrayList<>();
        Set<String> grouped = new LinkedHashSet<>();
        for (Map<String, String> g : m.t.all("BoxGroup")) {
            if (!g.get("Members").isEmpty()) {
                out.add(g);
                grouped.addAll(Arrays.asList(g.get("Members").split(",")));
            }
        }
        for (Map<String, String> d : m.t.where("DEMODevice", "CatgClsid", "CLSID-DEVC-A-AV")) {
            if (isPlayer(m, d.get("Key")) && !grouped.contains(d.get("Key"))) {
                out.add(Soap.map("GroupId", "G_" + d.get("Key"), "CoordinatorKey", d.get("Key"), "Members", d.get("Key")));
            }
        }
        return out;
    }

    /** A medium as id, name, artist, album, type, queue id. */
    static String[] media(Map<String, String> md) {
        return new String[]{md.get("MediaKey"), md.get("Title"), md.get("Artist"), md.get("Album"), md.get("Type"), null};
    }

    /** The content of a source, or of a container (album or playlist) in it. */
    static List<String[]> browse(Model m, String player, String source, String container) throws Soap.Fault {
        List<String[]> out = new ArrayList<>();
        switch (source) {
            case "SRC_LIBRARY":
                if (container == null || container.isEmpty()) {
                    Set<String> albums = new LinkedHashSet<>();
                    for (Map<String, String> md : m.t.where("BoxMedia", "Type", "SONG")) {
                        albums.add(md.get("Album"));
                    }
                    for (String album : albums) {
                        out.add(new String[]{"ALBUM:" + album, album, null, null, "CONTAINER", null});
                    }
                } else {
                    for (Map<String, String> md : m.t.where("BoxMedia", "Type", "SONG", "Album", container.replaceFirst("^ALBUM:", ""))) {
                        out.add(media(md));
                    }
                }
                break;
            case "SRC_RADIO":
                for (Map<String, String> md : m.t.where("BoxMedia", "Type", "STATION")) {
                    out.add(media(md));
                }
                break;
            case "SRC_INPUT":
                for (Map<String, String> md : m.t.where("BoxMedia", "Type", "INPUT")) {
                    out.add(media(md));
                }
                break;
            case "SRC_PLAYLIST":
                if (container == null || container.isEmpty()) {
                    for (Map<String, String> pl : m.t.where("BoxPlaylist", "DeviceKey", player)) {
                        out.add(new String[]{pl.get("PlaylistKey"), pl.get("Name"), null, null, "PLAYLIST", null});
                    }
                } else {
                    for (String key : resolve(m, player, source, container, null)) {
                        out.add(media(m.t.first("BoxMedia", "MediaKey", key)));
                    }
                }
                break;
            case "SRC_FAVORITES":
                for (Map<String, String> f : m.t.where("BoxFavorite", "DeviceKey", player)) {
                    out.add(media(m.t.first("BoxMedia", "MediaKey", f.get("MediaKey"))));
                }
                break;
            default:
                throw new Soap.Fault("INVALID_VALUE");
        }
        return out;
    }

    /** The media keys a medium, an album or a playlist stands for. */
    static List<String> resolve(Model m, String player, String source, String container, String media) throws Soap.Fault {
        List<String> keys = new ArrayList<>();
        String id = media != null ? media : container;
        if (id == null) {
            throw new Soap.Fault("INVALID_VALUE");
        }
        Map<String, String> pl = m.t.first("BoxPlaylist", "PlaylistKey", id);
        if (m.t.first("BoxMedia", "MediaKey", id) != null) {
            keys.add(id);
        } else if (pl != null) {
            keys.addAll(Arrays.asList(pl.get("MediaKeys").split(",")));
        } else if (id.startsWith("ALBUM:")) {
            for (String[] md : browse(m, player, "SRC_LIBRARY", id)) {
                keys.add(md[0]);
            }
        } else {
            throw new Soap.Fault("INVALID_VALUE");
        }
        return keys;
    }

    /** The media as the box lists them; one among the player's favourites can be removed from them, another added. */
    static String medias(Model m, String player, List<String[]> items, int startIndex) {
        StringBuilder out = new StringBuilder();
        for (int i = Math.max(0, startIndex); i < items.size(); i++) {
            String[] md = items.get(i);
            boolean container = md[4].equals("CONTAINER") || md[4].equals("PLAYLIST");
            boolean favorite = m.t.first("BoxFavorite", "DeviceKey", player, "MediaKey", md[0]) != null;
            out.append(obj("album", md[3], "artist", md[2], "id", md[0], "imageUrl", null, "name", md[1], "playable", true,
                    "browsable", container, "searchable", container, "queueId", md[5], "type", md[4],
                    "addableToFavorites", !container && !favorite, "deletableFromFavorites", favorite,
                    "authorizedAddTypes", md[4].equals("STATION") || md[4].equals("INPUT") ? ADD_TYPES.subList(0, 1) : ADD_TYPES));
        }
        return out.toString();
    }

    static List<Map<String, String>> queue(Model m, String player) {
        List<Map<String, String>> q = m.t.where("BoxQueue", "DeviceKey", player);
        q.sort((a, b) -> Integer.compare(Integer.parseInt(a.get("Position")), Integer.parseInt(b.get("Position"))));
        return q;
    }

    static List<String> queueKeys(Model m, String player) {
        List<String> keys = new ArrayList<>();
        for (Map<String, String> q : queue(m, player)) {
            keys.add(q.get("MediaKey"));
        }
        return keys;
    }

    static void writeQueue(Model m, String player, List<String> keys) {
        for (Map<String, String> q : m.t.where("BoxQueue", "DeviceKey", player)) {
            m.t.remove("BoxQueue", q);
        }
        for (int i = 0; i < keys.size(); i++) {
            m.t.add("BoxQueue", Soap.map("DeviceKey", player, "Position", String.valueOf(i + 1), "MediaKey", keys.get(i)));
        }
        m.push.send("<MULTIROOM device_key=\"" + player + "\" type=\"QUEUE_CHANGED\"/>");
    }

    /** The place in the queue of the medium the player plays (by its title), or -1. */
    static int playing(Model m, String player, List<String> queue) {
        for (int i = 0; i < queue.size(); i++) {
            if (m.t.first("BoxMedia", "MediaKey", queue.get(i)).get("Title").equals(m.value(player, "CLSID-STATE-TITLE", "0"))) {
                return i;
            }
        }
        return -1;
    }

    /** The player plays a medium: its title, artist and playing states follow. */
    static void play(Model m, String player, String mediaKey) throws Soap.Fault {
        Map<String, String> md = m.t.first("BoxMedia", "MediaKey", mediaKey);
        if (md == null) {
            throw new Soap.Fault("INVALID_VALUE");
        }
        m.setState(player, "CLSID-STATE-TITLE", "0", md.get("Title"));
        m.setState(player, "CLSID-STATE-ARTIST", "0", md.get("Artist") == null ? "" : md.get("Artist"));
        m.setState(player, "CLSID-STATE-ISPLAYING", "0", "1");
    }
}
