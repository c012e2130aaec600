/*
 * Drives the database jobs end to end against a real SQLite file: saving a sheet, the hall-of-fame
 * table, importing a CSV file, the player dialog, session statistics, the maintenance thread and
 * closing the factory at exit. Class setup puts a real factory and DAOs into DbGameStats. Each
 * test starts from empty tables and ends by resetting the sheet cells, header and file it touched.
 * Asynchronous work and Swing dialogs are awaited by polling through waitUntil for up to 20
 * seconds, never by fixed sleeps.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import controller.MenuLogic;
import controller.StatsMaintenanceToDatabase;
import controller.TableLogic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import model.DbGameStats;
import model.FileAction;
import model.Sheet;
import model.SheetDataManager;
import model.SyncFileToDatabase;
import model.sqlite.SessiontableEntityImpl;
import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

import org.eclipse.persistence.jpa.JpaEntityManagerFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import util.FolderStructureAndDbFile;
import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

import view.SpielerAnlegenDialog;
import view.centerTabs.HallOfFame;
import view.centerTabs.SessionStats;

/**
 * The database jobs against the real SQLite file in the test home (target/test-home/gamestats).
 */
public class DatabaseJobsTest {

    /**
     * The same home-relative folder that FolderStructureAndDbFile creates, so CSV files written
     * here are where the sync job looks.
     */
    private static final File DIR = new File(System.getProperty("user.home"), "gamestats");

    @BeforeAll
    static void realDatabase() {
        // Creates the tables; DbGameStats may already have been built before, its factory then
        // connects on first use.
        FolderStructureAndDbFile.initialize();
        // DbGameStatsTest leaves mocks in the singleton: put a real factory and DAOs back.
        DbGameStats db = DbGameStats.getInstance();
        // A factory that is not EclipseLink's, or one that is closed, is replaced by a fresh one
        // built on the home-folder URL. An open real factory is kept for everyone sharing it.
        EntityManagerFactory emf = db.getEntityManagerFactory();
        if (!(emf instanceof JpaEntityManagerFactory) || !emf.isOpen()) {
            emf = newFactory();
            db.setEntityManagerFactory(emf);
        }
        // DAOs are rebuilt on the chosen factory every time, since mocked DAOs could remain even
        // when the factory itself is real.
        db.setSessiontableEntityDAO(new SessiontableEntityImpl(emf));
        db.setSpielerEntityDAO(new SpielerEntityImpl(emf));
        emptyTables();
        // start from an empty sheet, whatever earlier test classes left in it
        SheetDataManager.initializeRowData(Sheet.getInstance(), "", "");
        // If getInitializedInstance throws IllegalStateException, an instance is created from a
        // mocked TTS engine and API client, so jobs that reach the commenter find one without
        // contacting any real service.
        try {
            AIGameCommenter.getInitializedInstance();
        } catch (IllegalStateException e) {
            AIGameCommenter.getInstance(mock(TTSEngine.class), mock(ApiClient.class));
        }
    }

    @AfterAll
    static void leaveNoTraces() {
        emptyTables();
    }

    @BeforeEach
    void empty() {
        emptyTables();
    }

    /**
     * Bulk JPQL deletes bypass the persistence context, so the factory's shared cache is evicted
     * afterwards. Otherwise later finds could still return the deleted rows from cache.
     */
    private static void emptyTables() {
        EntityManager em = DbGameStats.getInstance().getEntityManager();
        em.getTransaction().begin();
        // The JPQL uses the entity names, which default to the class names, so renaming either
        // entity class breaks this cleanup.
        em.createQuery("DELETE FROM SessiontableEntity").executeUpdate();
        em.createQuery("DELETE FROM SpielerEntity").executeUpdate();
        em.getTransaction().commit();
        em.close();
        DbGameStats.getInstance().getEntityManagerFactory().getCache().evictAll();
    }

    @AfterEach
    void clearSheet() {
        // Undoes exactly what the tests write: the two game cells in column 1, the header that the
        // stats test renames, and the file name. It then recomputes the totals so row 0 keeps
        // nothing from this test.
        Sheet.getInstance().setValueAt("", 1, 1);
        Sheet.getInstance().setValueAt("", 2, 1);
        Sheet.getInstance().getColumnModel().getColumn(1).setHeaderValue("SP1");
        TableLogic.getInstance().aktualisiereSheet();
        FileAction.setFilePath("");
        FileAction.setFileName(null);
    }

    @Test
    void saveToDatabaseStoresTheSheetAndUpdatesItWhenSavedAgain() {
        enterGame(1, 7);
        String session = setFile("doko_2026-01-02_20-00-00.csv");
        DbGameStats.getInstance().saveToDatabase("");
        SessiontableEntityImpl dao = DbGameStats.getInstance().getSessiontableEntityDAO();
        // The session's lowest id is its header row, so firstId + 1 is sheet row 0, the totals.
        int firstId = dao.getMinIdByGameSession(session);
        assertEquals(102L, dao.getEntryByGameSession(session)); // header row and 101 sheet rows
        assertEquals("Nr", dao.getEntryByIDOrNull(firstId).getColumn0());
        assertEquals("7", dao.getEntryByIDOrNull(firstId + 1).getColumn1()); // row 0: the totals

        enterGame(2, 3);
        DbGameStats.getInstance().saveToDatabase("");

        // A second save replaces the rows instead of adding another set: the count stays at 102,
        // the first id is unchanged, and the highest id in the emptied table is still 102, so ids
        // run 1 to 102.
        assertEquals(102L, dao.getEntryByGameSession(session));
        assertEquals(firstId, dao.getMinIdByGameSession(session));
        assertEquals(102, (int) dao.getMaxId());
        // Sum after the second game: 7 + 3 = 10.
        assertEquals("10", dao.getEntryByIDOrNull(firstId + 1).getColumn1());
    }

    @Test
    void hallOfFameShowsSavedSessionsWithTotalsNewestFirst() {
        enterGame(1, 7);
        setFile("doko_2026-01-02_20-00-00.csv");
        DbGameStats.getInstance().saveToDatabase("");
        enterGame(1, 5);
        setFile("doko_2026-01-03_18-30-00.csv");
        DbGameStats.getInstance().saveToDatabase("");

        HallOfFame hallOfFame = HallOfFame.getInstance();
        hallOfFame.setDbResultsToHoFJTable();

        // Rows come in pairs per session, newest first: a date row, then a time row that carries
        // the total in column 2. The later session fills rows 0 and 1 with a total of 5, and the
        // earlier session fills rows 2 and 3 with a total of 7.
        assertEquals("2026-01-03", hallOfFame.getModel().getValueAt(0, 1));
        assertEquals("18:30:00", hallOfFame.getModel().getValueAt(1, 1));
        assertEquals("5", hallOfFame.getModel().getValueAt(1, 2));
        assertEquals("2026-01-02", hallOfFame.getModel().getValueAt(2, 1));
        assertEquals("7", hallOfFame.getModel().getValueAt(3, 2));
    }

    @Test
    void syncImportsALocalFileOnceAndRefreshesTheHallOfFame() throws Exception {
        // as FileAction writes a sheet
        File csv = new File(DIR, "doko_2026-02-01_19-00-00.csv");
        // A header line, a totals line and one game line, so the import is expected to store three
        // rows for this session.
        Files.write(csv.toPath(), List.of(
                "Nr;SP1;SP2;SP3;SP4;SP5;SP6;SP7;Wert;Spiel(er);Böcke;B1;B2;B3;B4;B5;B6;B7;B8;B9;B10;B11;B12;Spieltyp",
                "Ʃ;4;-4;0;0;0;0;0; ;5;Ʃ; ; ; ; ; ; ; ; ; ; ;127.0.0.1; ;Doppelkopf ",
                "1;4;-4; ; ; ; ; ; ; ; ; ; ; ; ; ; ; ; ; ; ; ; ; "), StandardCharsets.UTF_8);
        try {
            // The results are polled for rather than checked at once, so the test passes whether
            // the import and the hall-of-fame refresh finish inside this call or later.
            MenuLogic.getInstance().syncFilesToDatabase(null);
            SessiontableEntityImpl dao = DbGameStats.getInstance().getSessiontableEntityDAO();
            // The session key is the file name with the same prefix that setFile returns, and one
            // row is expected per CSV line.
            waitUntil(() -> dao.getEntryByGameSession("0000001." + csv.getName()) == 3L);
            waitUntil(() -> hallOfFameColumn1().contains("2026-02-01"));

            // a second run finds nothing left to import
            assertFalse(SyncFileToDatabase.createFileListToLoad().contains(csv));
        } finally {
            csv.delete();
        }
    }

    @Test
    void createdPlayerGetsTheNextIdAndIsOfferedByTheHeaderPicker() throws Exception {
        // The highest stored id is 4, so the dialog should give the new player id 5. The picker
        // must not list ZOE before the save.
        storePlayer(4, "Bea", "Berg", "BEA");
        assertFalse(Sheet.getInstance().getHeaderEditorHelper().getPlayerList().contains("ZOE"));

        // The nickname is typed in lower case; the lookup by "ZOE" below shows that it is stored
        // upper-cased.
        assertEquals("Spieler erfolgreich angelegt!", saveInDialog("Zoe", "Zett", "zoe"));

        SpielerEntity zoe = new SpielerEntityImpl().getEntryByNick("ZOE");
        assertEquals(5, zoe.getId());
        assertEquals("Zoe", zoe.getVorname());
        assertEquals("Zett", zoe.getName());
        assertTrue(Sheet.getInstance().getHeaderEditorHelper().getPlayerList().contains("ZOE"));
        // what /api/db/players lists
        assertTrue(new SpielerEntityImpl().getAllEntries().stream().anyMatch(s -> "ZOE".equals(s.getNickname())));
    }

    @Test
    void duplicateNicknameIsRefused() throws Exception {
        storePlayer(1, "Anna", "Muster", "ANN");

        // The check ignores case: "ann" is refused because "ANN" exists, and the count staying at
        // 1 shows that nothing was written.
        assertEquals("Ein Spieler mit dem Nickname 'ANN' existiert bereits!", saveInDialog("Anton", "Meier", "ann"));
        assertEquals(1, new SpielerEntityImpl().getAllEntries().size());
    }

    @Test
    void emptyNicknameIsRefused() throws Exception {
        // An empty nickname gets the length message and the table stays empty.
        assertEquals("Nickname muss genau 3 Buchstaben enthalten!", saveInDialog("Anna", "Muster", ""));
        assertTrue(new SpielerEntityImpl().getAllEntries().isEmpty());
    }

    @Test
    void sessionStatsShowTheCurrentSheetWithNamesFromTheDatabase() {
        storePlayer(1, "Anna", "Muster", "ANN");
        // Renames the SP1 header to the stored nickname, so the statistics can match column 1 to
        // the player in the database.
        Sheet.getInstance().getColumnModel().getColumn(1).setHeaderValue("ANN");
        enterGame(1, 7);

        SessionStats stats = SessionStats.getInstance();
        stats.aktualisiereSessionStats();

        assertEquals("Anna Muster", stats.getValueAt(0, 1)); // first place
        assertEquals("ANN", stats.getValueAt(1, 1));
        assertEquals("7", stats.getValueAt(1, 2));
        assertEquals(1, stats.getValueAt(1, 4)); // Siege
        assertEquals("7.0", stats.getValueAt(1, 5)); // Schnitt in Siegen
    }

    @Test
    void maintenanceSavesASheetThatHasAFileName() throws Exception {
        enterGame(1, 9);
        String session = setFile("doko_2026-01-04_21-00-00.csv");
        SessiontableEntityImpl dao = DbGameStats.getInstance().getSessiontableEntityDAO();

        // The thread behind this object is interrupted and joined for at most 20 s in finally, so
        // a failing wait does not leave it writing into later tests.
        StatsMaintenanceToDatabase maintenance = new StatsMaintenanceToDatabase();
        try {
            waitUntil(() -> dao.getEntryByGameSession(session) == 102L);
        } finally {
            maintenance.getThread().interrupt();
            maintenance.getThread().join(20000);
        }
        // Sheet row 0 sits one id after the header row and holds the 9 points entered.
        assertEquals("9", dao.getEntryByIDOrNull(dao.getMinIdByGameSession(session) + 1).getColumn1());
    }

    @Test
    void closingAtExitClosesTheFactory() throws Exception {
        // a factory of its own, so the one the other classes hold stays open
        Field field = DbGameStats.class.getDeclaredField("managerFactory");
        // The private field is swapped by reflection and restored in finally, even when the
        // assertion fails.
        field.setAccessible(true);
        Object shared = field.get(DbGameStats.getInstance());
        EntityManagerFactory own = newFactory();
        field.set(DbGameStats.getInstance(), own);
        try {
            FolderStructureAndDbFile.closeConnectionToDatabase();
            assertFalse(own.isOpen());
        } finally {
            field.set(DbGameStats.getInstance(), shared);
        }
    }

    /**
     * Builds the GameStatsUnit persistence unit with its JDBC URL overridden, so the factory opens
     * the home-folder database file.
     */
    private static EntityManagerFactory newFactory() {
        return Persistence.createEntityManagerFactory("GameStatsUnit",
                java.util.Map.of("javax.persistence.jdbc.url", FolderStructureAndDbFile.getDriverPathToDb()));
    }

    /** A game won by SP1, as the sheet holds it once entered; TableLogic adds up the totals. */
    private static void enterGame(int row, int points) {
        // Writes an Integer into SP1's cell; aktualisiereSheet then recomputes row 0, which the
        // assertions read as text.
        Sheet.getInstance().setValueAt(points, row, 1);
        TableLogic.getInstance().aktualisiereSheet();
    }

    /** The file name the sheet has after Ctrl+S. */
    private static String setFile(String fileName) {
        // Path and name are both set to the full path. The returned session key uses only the file
        // name, with the prefix seen in every session lookup here.
        String path = new File(DIR, fileName).getPath();
        FileAction.setFilePath(path);
        FileAction.setFileName(path);
        return "0000001." + fileName;
    }

    private static void storePlayer(int id, String vorname, String name, String nickname) {
        SpielerEntity spieler = new SpielerEntity();
        spieler.setId(id);
        spieler.setVorname(vorname);
        spieler.setName(name);
        spieler.setNickname(nickname);
        new SpielerEntityImpl().persist(spieler);
    }

    /** Fills the dialog, presses "Speichern" and returns the message it shows. */
    private static String saveInDialog(String vorname, String nachname, String nickname) throws Exception {
        // Built on the event thread without waiting, so the test thread stays free to poll for the
        // window.
        SwingUtilities.invokeLater(() -> new SpielerAnlegenDialog(null));
        Window dialog = waitForWindow(w -> w instanceof SpielerAnlegenDialog);
        // Assumes the text fields come in the order vorname, nachname, nickname, as found by the
        // depth-first walk in components.
        List<JTextField> fields = components(dialog, JTextField.class);
        JButton speichern = components(dialog, JButton.class).stream()
                .filter(b -> b.getText().contains("Speichern")).findFirst().orElseThrow();
        // invokeAndWait makes sure all three texts are in place before the click is queued.
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText(vorname);
            fields.get(1).setText(nachname);
            fields.get(2).setText(nickname);
        });
        // Queued with invokeLater so that the test thread is not held while the click's handler
        // shows a modal message.
        SwingUtilities.invokeLater(speichern::doClick);
        // The message is recognized as a showing JDialog whose first content component is a
        // JOptionPane; its message text is what this method returns.
        Window message = waitForWindow(w -> w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
                && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane);
        String text = ((JOptionPane) ((JDialog) message).getContentPane().getComponent(0)).getMessage().toString();
        // Both windows are disposed on the event thread, the message first, so no dialog stays
        // open into the next test.
        SwingUtilities.invokeAndWait(message::dispose);
        SwingUtilities.invokeAndWait(dialog::dispose);
        return text;
    }

    private static Window waitForWindow(java.util.function.Predicate<Window> match) throws InterruptedException {
        // A one-element array lets the lambda hand the found window out, since a lambda cannot
        // assign a local variable.
        Window[] found = new Window[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && match.test(w)) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Collects matches depth first through all nested containers in component order, and the
     * fields are later picked from the list by that order.
     */
    private static <T> List<T> components(Container container, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                result.add(type.cast(c));
            }
            if (c instanceof Container) {
                result.addAll(components((Container) c, type));
            }
        }
        return result;
    }

    private static List<Object> hallOfFameColumn1() {
        List<Object> values = new ArrayList<>();
        for (int row = 0; row < HallOfFame.getInstance().getModel().getRowCount(); row++) {
            values.add(HallOfFame.getInstance().getModel().getValueAt(row, 1));
        }
        return values;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A 20 s deadline polled every 100 ms; on timeout the assertion fails with
        // "Zeitüberschreitung" instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "Zeitüberschreitung");
            Thread.sleep(100);
        }
    }
}
