/*
 * Prepares local storage. initialize creates the save folder under the user's home and runs the
 * bundled SQL script over a plain JDBC connection. The JPA side in DbGameStats uses the same file
 * through getDriverPathToDb and is shut down by closeConnectionToDatabase. initialize has to run
 * before the database is used, as the test's setup does, and its failures are only logged, never
 * thrown.
 */
package util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.stream.Collectors;

import javax.persistence.EntityManagerFactory;

import model.DbGameStats;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Legt den Ordner ~/gamestats und die SQLite-Datenbank mit ihren Tabellen an und schließt die
 * Datenbank beim Beenden.
 */
public final class FolderStructureAndDbFile {

    private static final Logger logger = LoggerFactory.getLogger(FolderStructureAndDbFile.class);
    private static final String GAMESTATS_SAVE_DIR = "gamestats";
    private static final String DB_FILE = "gamestats.db";
    private static final String SCHEMA = "/gamestats_schema.sql";

    private FolderStructureAndDbFile() {
    }

    /**
     * Legt ~/gamestats an und erzeugt die Tabellen der Datenbank, soweit sie fehlen.
     */
    public static void initialize() {
        File dir = new File(System.getProperty("user.home"), GAMESTATS_SAVE_DIR);
        // An existing folder is accepted as it is. The method stops only when the folder is
        // missing and cannot be created, so no database file is attempted in a folder that does
        // not exist.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            logger.error("Ordner {} konnte nicht angelegt werden.", dir);
            return;
        }
        // The three resources close in reverse order when the block ends. SQLite creates the
        // database file on the first connection. If the schema resource is missing, in is null,
        // the reader construction throws, and the catch below only logs it.
        try (InputStream in = FolderStructureAndDbFile.class.getResourceAsStream(SCHEMA);
             Connection connection = DriverManager.getConnection(getDriverPathToDb());
             Statement statement = connection.createStatement()) {
            // Only whole lines starting with "--" are dropped, so a "--" comment placed after SQL
            // on the same line stays in the statement text.
            String schema = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
                    .filter(line -> !line.startsWith("--"))
                    .collect(Collectors.joining("\n"));
            // Every ";" ends a piece, so the schema must not contain semicolons except as
            // statement ends. Blank pieces, such as the text after the final ";", are skipped.
            for (String sql : schema.split(";")) {
                if (!sql.isBlank()) {
                    statement.execute(sql);
                }
            }
        } catch (Exception e) {
            logger.error("Datenbank {} konnte nicht angelegt werden: {}", getDbFile(), e.getMessage());
        }
    }

    /** @return die JDBC-URL der Datenbankdatei in ~/gamestats */
    public static String getDriverPathToDb() {
        // Uses the absolute path, so the URL names the same file whatever the working directory
        // is. The test builds its own JPA factory with this same URL.
        return "jdbc:sqlite:" + getDbFile().getAbsolutePath();
    }

    /** @return der Name des Speicherordners unterhalb von user.home */
    public static String getGamestatsSaveDir() {
        return GAMESTATS_SAVE_DIR;
    }

    /** Schließt die EntityManagerFactory der Datenbank, falls sie offen ist. */
    public static void closeConnectionToDatabase() {
        // The factory may be null or already closed; in both cases nothing happens, so a second
        // call does nothing.
        EntityManagerFactory emf = DbGameStats.getInstance().getEntityManagerFactory();
        if (emf != null && emf.isOpen()) {
            emf.close();
            logger.info("Datenbankverbindung geschlossen.");
        }
    }

    /**
     * Built from the same home-relative folder as initialize, so the folder and the file path
     * cannot drift apart.
     */
    private static File getDbFile() {
        return new File(new File(System.getProperty("user.home"), GAMESTATS_SAVE_DIR), DB_FILE);
    }
}
