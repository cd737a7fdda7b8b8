// Stand-in data: reads the stand-in's plain SQL files (CREATE TABLE and INSERT ... VALUES, one
// statement per line) into in-memory tables, so the box stand-in serves the same rows that the
// demo database is built from.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tables {

    public static final String DIR_PROPERTY = "standin.dir";

    private final Map<String, List<String>> columns = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> rows = new ConcurrentHashMap<>();

    /** The folder of the stand-in's data files: -Dstandin.dir, else stubs/standin under the working directory. */
    public static File dir() {
        return new File(System.getProperty(DIR_PROPERTY, "stubs/standin"));
    }

    public static List<String> statements(File file) throws IOException {
        List<String> out = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            // Only a line that starts with -- is skipped: unlike SQL, a -- comment after code
            // stays in the statement, and a statement ends only at a line ending in a semicolon.
            if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                continue;
            }
            current.append(trimmed).append(' ');
            if (trimmed.endsWith(";")) {
                out.add(current.toString().trim());
                current.setLength(0);
            }
        }
        return out;
    }

    public void load(File file) throws IOException {
        for (String statement : statements(file)) {
            String upper = statement.toUpperCase();
            if (upper.startsWith("CREATE TABLE")) {
                int open = statement.indexOf('(');
                String table = statement.substring("CREATE TABLE".length(), open).trim();
                List<String> cols = new ArrayList<>();
                String inner = statement.substring(open + 1, statement.lastIndexOf(')'));
                for (String def : inner.split(",")) {
                    cols.add(def.trim().split("\\s+")[0]);
                }
                columns.put(table, cols);
                rows.put(table, new CopyOnWriteArrayList<>());
            } else if (upper.startsWith("INSERT INTO")) {
                String table = statement.substring("INSERT INTO".length(), upper.indexOf("VALUES")).trim();
                String inner = statement.substring(statement.indexOf('(', upper.indexOf("VALUES")) + 1, statement.lastIndexOf(')'));
                List<String> values = values(inner);
                // Table names are looked up exactly as written, unlike SQL, where unquoted names
                // match in any letter case.
                List<String> cols = columns.get(table);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cols.size() && i < values.size(); i++) {
                    row.put(cols.get(i), values.get(i));
                }
                rows.get(table).add(row);
            }
        }
    }

    /** Splits a VALUES list: 'text' ('' is a quote), numbers and NULL (read as null). */
    static List<String> values(String inner) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < inner.length()) {
            char c = inner.charAt(i);
            if (c == ' ' || c == ',') {
                i++;
            } else if (c == '\'') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (i < inner.length()) {
                    char d = inner.charAt(i);
                    if (d == '\'' && i + 1 < inner.length() && inner.charAt(i + 1) == '\'') {
                        sb.append('\'');
                        i += 2;
                    } else if (d == '\'') {
                        i++;
                        break;
                    } else {
                        sb.append(d);
                        i++;
                    }
                }
                out.add(sb.toString());
            } else {
                int end = inner.indexOf(',', i);
                if (end < 0) {
                    end = inner.length();
                }
                String token = inner.substring(i, end).trim();
                // Numbers stay as their text and NULL becomes Java null, so every value is a
                // string, unlike a SQL table's typed columns.
                out.add(token.equalsIgnoreCase("NULL") ? null : token);
                i = end;
            }
        }
        return out;
    }

    public List<Map<String, String>> all(String table) {
        List<Map<String, String>> list = rows.get(table);
        return list == null ? new ArrayList<>() : list;
    }

    /** Rows whose columns equal the given values: where("DEMODevice", "RoomKey", "ROOM_1"). */
    public List<Map<String, String>> where(String table, String... columnValuePairs) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : all(table)) {
            boolean match = true;
            for (int i = 0; i + 1 < columnValuePairs.length; i += 2) {
                String value = row.get(columnValuePairs[i]);
                // A null asked for matches a missing or NULL column, unlike SQL, where a
                // comparison with NULL never matches.
                if (value == null ? columnValuePairs[i + 1] != null : !value.equals(columnValuePairs[i + 1])) {
                    match = false;
                    break;
                }
            }
            if (match) {
                out.add(row);
            }
        }
        return out;
    }

    public Map<String, String> first(String table, String... columnValuePairs) {
        List<Map<String, String>> list = where(table, columnValuePairs);
        return list.isEmpty() ? null : list.get(0);
    }

    public void add(String table, Map<String, String> row) {
        rows.computeIfAbsent(table, t -> new CopyOnWriteArrayList<>()).add(row);
    }

    public boolean remove(String table, Map<String, String> row) {
        return all(table).remove(row);
    }
}
