/*
 * Points user.home at an empty temporary folder and runs the start-up initialisation twice. The
 * first run must create the gamestats folder and its SQLite database with the expected tables, and
 * the second must keep rows already stored. It also checks that three resources are present on the
 * class path.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import util.FolderStructureAndDbFile;

/**
 * Start auf einem Rechner, dessen Home-Ordner das Programm noch nie gesehen hat.
 */
public class StartPathTest {

    @Test
    public void initializeOnEmptyHomeCreatesFolderDatabaseAndKeepsData(@TempDir Path home) throws Exception {
        String oldHome = System.getProperty("user.home");
        // Set before initialize, which builds its paths from user.home; it is restored in the
        // finally block even if an assertion fails.
        System.setProperty("user.home", home.toString());
        try {
            FolderStructureAndDbFile.initialize();

            // The folder and the database file are created under the temporary home.
            assertTrue(Files.isDirectory(home.resolve("gamestats")));
            assertTrue(Files.isRegularFile(home.resolve("gamestats/gamestats.db")));
            Set<String> tables = new HashSet<>();
            // The JDBC URL points at the database just created under the temporary home.
            try (Connection c = DriverManager.getConnection(FolderStructureAndDbFile.getDriverPathToDb());
                 ResultSet rs = c.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type = 'table'")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
                assertTrue(tables.containsAll(Set.of("sessiontable", "spieler", "spielgruppe", "gamestats")), tables.toString());
                // A row is inserted so that the second start can be shown not to recreate or empty
                // the table.
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO spieler (id, nickname) VALUES (?, ?)")) {
                    ps.setInt(1, 1);
                    ps.setString(2, "Anna");
                    ps.executeUpdate();
                }
            }

            // Der zweite Start legt nur an, was fehlt: vorhandene Spieler bleiben
            FolderStructureAndDbFile.initialize();
            // Read after the second start: the player inserted before must still be there.
            try (Connection c = DriverManager.getConnection(FolderStructureAndDbFile.getDriverPathToDb());
                 ResultSet rs = c.createStatement().executeQuery("SELECT nickname FROM spieler")) {
                assertTrue(rs.next());
                assertEquals("Anna", rs.getString(1));
            }
        } finally {
            System.setProperty("user.home", oldHome);
        }

        // Ressourcen, die statische Initialisierer des Fensters laden
        assertNotNull(getClass().getResource("/resources/regeln/spielregeln.txt"));
        // Checked outside the home override, because they are loaded from the class path, not from
        // user.home.
        assertNotNull(getClass().getResource("/resources/pics/unknown.png"));
        assertNotNull(getClass().getResource("/resources/html/gamestats_web_client.html"));
    }
}
