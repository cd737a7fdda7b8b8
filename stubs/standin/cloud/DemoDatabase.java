// Cloud stand-in: builds the demo database (SQLite file) that demo mode downloads, from the plain
// SQL file demo.sql, through JDBC. The SQLite JDBC driver (org.xerial:sqlite-jdbc) must be on the
// class path when the stand-in runs (test scope in the pom); this code uses only java.sql.
package standin.cloud;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.zip.CRC32;

import standin.Tables;

public class DemoDatabase {

    /** The demo's version: computed from demo.sql, so it changes whenever the data does. */
    public static int version(File sql) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(sql.toPath()));
        return (int) (crc.getValue() % 1_000_000) + 1;
    }

    /** Writes a new SQLite file holding demo.sql's tables and rows, and returns its bytes. */
    public static byte[] build(File sql) throws Exception {
        File db = File.createTempFile("standin-demo", ".sqlite");
        db.delete();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath())) {
            c.setAutoCommit(false);
            try (Statement s = c.createStatement()) {
                for (String statement : Tables.statements(sql)) {
                    s.executeUpdate(statement);
                }
            }
            c.commit();
        }
        byte[] bytes = Files.readAllBytes(db.toPath());
        db.delete();
        return bytes;
    }
}
