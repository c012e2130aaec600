/*
 * Drives the running main window the way a user would, with every Swing call made on the event
 * thread. openWindow runs once: it seeds five players and a picture for Anna, wires the placement
 * to a model and controller, and opens MainFenster. newSheet then clears the shared Sheet
 * singleton before each test. Tests type into cells through the table's cell editor and send mouse
 * events to the header and to placement labels. A background thread answers modal dialogs, so a
 * test calls answer before the edt call that opens the dialog, because that call blocks until the
 * dialog closes.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import com.formdev.flatlaf.FlatDarkLaf;

import controller.Controller;
import controller.MenuLogic;
import controller.TableLogic;
import model.DbGameStats;
import model.FileAction;
import model.GameModel;
import model.Sheet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.mockito.Mockito;
import util.FolderStructureAndDbFile;
import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;
import util.ui.GameStatsTheme;
import util.ui.SheetUIHelper;
import view.Center;
import view.Header;
import view.MainFenster;
import view.MenuBar;
import view.Platzierung;

/**
 * Die Aufgaben am Spielblatt, wie ein Nutzer sie im laufenden Fenster erledigt.
 */
@Timeout(120)
public class SheetJobsTest {

    /**
     * Stored as nicknames in the database; headerClickPicksPlayersFromDatabase expects all of them
     * among the items of the player selection dialog.
     */
    private static final String[] PLAYERS = {"Anna", "Bert", "Carl", "Dora", "Emil"};
    /**
     * Set once in openWindow after the window exists; every helper reads and edits this instance.
     */
    private static Sheet sheet;

    @BeforeAll
    public static void openWindow() throws Exception {
        // Ordner und Datenbank wie beim Start; Spieler für die Kopfauswahl, Anna mit eigenem Bild
        FolderStructureAndDbFile.initialize();
        // INSERT OR REPLACE lets repeated runs reuse the fixed ids 9101 to 9105 without key
        // conflicts; each row is in group 1 and not deleted.
        try (Connection c = DriverManager.getConnection(FolderStructureAndDbFile.getDriverPathToDb());
             PreparedStatement ps = c.prepareStatement(
                     "INSERT OR REPLACE INTO spieler (id, name, vorname, nickname, fk_spielgruppe, deleted) VALUES (?, ?, ?, ?, 1, 0)")) {
            // For i = 0 this writes id 9101, name "NAnna", first name "VAnna" and nickname "Anna".
            for (int i = 0; i < PLAYERS.length; i++) {
                ps.setInt(1, 9101 + i);
                ps.setString(2, "N" + PLAYERS[i]);
                ps.setString(3, "V" + PLAYERS[i]);
                ps.setString(4, PLAYERS[i]);
                ps.executeUpdate();
            }
        }
        // The same gamestats folder the application uses; anna.png is a blank 150x180 image whose
        // width the placement later scales to 225.
        File home = new File(System.getProperty("user.home"), FolderStructureAndDbFile.getGamestatsSaveDir());
        ImageIO.write(new BufferedImage(150, 180, BufferedImage.TYPE_INT_RGB), "png", new File(home, "anna.png"));

        // Wie in Start: Kommentator (ohne Netz), Modell und Controller für die Platzierung, dann das Fenster
        AIGameCommenter.getInstance(Mockito.mock(TTSEngine.class), Mockito.mock(ApiClient.class)).setEnabled(false);
        // The placement needs its model and controller before MainFenster builds it, as at program
        // start.
        GameModel model = new GameModel();
        Platzierung.getInstance().setModelAndController(model, new Controller(model));
        edt(MainFenster::getInstance);
        Thread.sleep(4000); // verzögertes UI-Reload nach dem Öffnen abwarten
        // Taken after the window has opened and its delayed reload has run, so this is the table
        // the window shows.
        sheet = Sheet.getInstance();
    }

    @AfterAll
    public static void unwirePlacement() {
        // Spätere Tests erwarten die Platzierung ohne Modell, wie vor dem Start
        Platzierung.getInstance().setModelAndController(null, null);
    }

    @BeforeEach
    public void newSheet() throws Exception {
        // resetSheet on the event thread gives each test an empty sheet with default headers such
        // as SP1 in column 1.
        edt(() -> MenuLogic.getInstance().resetSheet());
    }

    @Test
    public void enterGamesGivesTotalsPlayerCountAndPlacement() throws Exception {
        // Writes names straight into the column model and skips the selection dialog; column 0 is
        // left alone.
        edt(() -> setHeaders("Anna", "Bert", "Carl", "Dora"));
        // && stops at the first rejected cell, so one false shows that some edit in the chain
        // failed.
        assertTrue(type(1, 1, "1") && type(1, 3, "1") && type(1, 9, "2"));
        assertTrue(type(2, 2, "1") && type(2, 4, "1") && type(2, 9, "3") && type(2, 11, "1"));
        assertTrue(type(2, 23, "Solo-Herz"));
        // Ein Buchstabe in der Spiel(er)-Spalte wird abgewiesen und der Nutzer gewarnt
        edt(() -> hint().forEach(w -> w.setVisible(false)));
        // The rejected "x" opens a hint frame; because earlier hint frames were hidden just
        // before, exactly one visible frame is expected.
        assertFalse(type(3, 9, "x"));
        assertEquals(1, hint().size());
        assertTrue(type(0, 9, "4"));
        // An empty task on the event thread returns only after the events queued by the earlier
        // edits have run.
        edt(() -> { });

        // Row 0 from column 1 to 5, joined with ";": four player totals and the unused fifth
        // column.
        assertEquals("2;6;2;6;0", row0(1, 5));
        assertEquals("6", String.valueOf(sheet.getValueAt(2, 8)));   // 3 mit einem Bock
        assertEquals("1", String.valueOf(sheet.getValueAt(6, 11)));  // Bock auf 5 Spiele verteilt
        assertEquals("", String.valueOf(sheet.getValueAt(3, 9)));
        assertEquals("Solo-Herz", sheet.getValueAt(2, 23));
        // Four named headers give a player count of 4.
        assertEquals(4, sheet.getSpielerAnzahl());
        String anna = picture("Anna").getText();
        String bert = picture("Bert").getText();
        // The placement label holds HTML, so each player's total is found as the text of a div.
        assertTrue(bert.contains(">6</div>") && anna.contains(">2</div>"), bert + anna);
        assertTrue(anna.contains("geberhand3_40px.png"), anna);   // Anna gibt
        assertFalse(bert.contains("geberhand3_40px.png"), bert);
    }

    @Test
    public void headerClickPicksPlayersFromDatabase() throws Exception {
        List<Object> offered = new ArrayList<>();
        List<Object> offeredNext = new ArrayList<>();
        // All three answers are queued before the presses, because each press opens a modal dialog
        // that blocks its edt call until the answer thread closes it; the third dialog is
        // cancelled.
        answer(titled("Spieler Auswahl", d -> pick(d, offered, "Anna")),
                titled("Spieler Auswahl", d -> pick(d, offeredNext, "Bert")),
                titled("Spieler Auswahl", d -> click(d, UIManager.getString("OptionPane.cancelButtonText", d.getLocale()))));
        edt(() -> press(1));
        edt(() -> press(2));
        edt(() -> press(3));

        assertTrue(offered.containsAll(Arrays.asList(PLAYERS)), offered.toString());
        // Once Anna is in column 1, the second dialog no longer offers her.
        assertFalse(offeredNext.contains("Anna"), offeredNext.toString());
        TableColumnModel cm = sheet.getTableHeader().getColumnModel();
        assertEquals("Anna", cm.getColumn(1).getHeaderValue());
        assertEquals("Bert", cm.getColumn(2).getHeaderValue());
        // The cancelled third dialog leaves the default header.
        assertEquals("SP3", cm.getColumn(3).getHeaderValue());
        // Die Platzierung zeigt Namen und Bild (anna.png ist 150 px breit, x 1,5)
        edt(() -> TableLogic.getInstance().aktualisiereSheet());
        assertEquals(225, picture("Anna").getIcon().getIconWidth());
        // Called only for its assertNotNull: Bert must have a label in the placement.
        picture("Bert");

        // Nach einem neuen Blatt ist Anna wieder wählbar
        List<Object> offeredAfterNew = new ArrayList<>();
        // A new sheet frees the names again, so Anna can be chosen for a different column.
        edt(() -> MenuLogic.getInstance().resetSheet());
        answer(titled("Spieler Auswahl", d -> pick(d, offeredAfterNew, "Anna")));
        edt(() -> press(2));
        assertTrue(offeredAfterNew.contains("Anna"), offeredAfterNew.toString());
        assertEquals("Anna", cm.getColumn(2).getHeaderValue());
    }

    @Test
    public void headerTooltipFollowsColumnUnderMouse() throws Exception {
        edt(() -> {
            setHeaders("Anna");
            TableLogic.getInstance().aktualisiereSheet();
        });
        // tipAt moves the mouse to the centre of a column; the header answers with "Col" and the
        // column index.
        assertEquals("Col 1", tipAt(1));
        assertEquals("Col 9", tipAt(9));
        JTableHeader header = shownHeader();
        // An x coordinate 50 px past the total column width hits no column, so the header must
        // clear its tooltip.
        edt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0,
                header.getColumnModel().getTotalColumnWidth() + 50, 5, 0, false)));
        assertNull(header.getToolTipText());
    }

    @Test
    public void columnLayoutAndLoadedHeaderNames() throws Exception {
        // Created in the gamestats folder where the application saves; deleteOnExit removes it
        // when the JVM ends.
        File file = File.createTempFile("layout_", ".csv", new File(System.getProperty("user.home"), "gamestats"));
        file.deleteOnExit();
        // Save, reset and load run as one event-thread task, so nothing else runs between them.
        edt(() -> {
            setHeaders("Anna", "Bert", "Carl");
            sheet.setValueAt("1", 1, 2);
            FileAction.getInstance().saveTableToFile(file.getPath());
            MenuLogic.getInstance().resetSheet();
            FileAction.getInstance().loadTableFromSingleFile(file);
        });
        // Column setup runs again after the load, to check that it keeps the loaded header names.
        edt(() -> SheetUIHelper.configureColumns(sheet));

        TableColumnModel cm = sheet.getTableHeader().getColumnModel();
        assertEquals("Anna", cm.getColumn(1).getHeaderValue());
        assertEquals("Carl", cm.getColumn(3).getHeaderValue());
        // Only three names were saved, so column 4 keeps its default header.
        assertEquals("SP4", cm.getColumn(4).getHeaderValue());
        assertEquals("1", sheet.getValueAt(1, 2));
        // Player columns get a width between 60 and 400; column 7 must match column 1, column 11
        // stays at most 17 and column 23 at most 175.
        int player = cm.getColumn(1).getPreferredWidth();
        assertTrue(player >= 60 && player <= 400, "" + player);
        assertEquals(player, cm.getColumn(7).getPreferredWidth());
        assertTrue(cm.getColumn(11).getPreferredWidth() <= 17 && cm.getColumn(23).getPreferredWidth() <= 175);
        // Every column, including column 0, must have a renderer after configureColumns.
        for (int i = 0; i < cm.getColumnCount(); i++) {
            assertNotNull(cm.getColumn(i).getCellRenderer(), "Spalte " + i);
        }
    }

    @Test
    public void fileWithAShortLineIsNeitherShownNorSavedToDatabaseOrOverwritten() throws Exception {
        File file = File.createTempFile("kurz_", ".csv", new File(System.getProperty("user.home"), "gamestats"));
        file.deleteOnExit();
        edt(() -> {
            setHeaders("Anna", "Bert");
            sheet.setValueAt("1", 1, 2);
            FileAction.getInstance().saveTableToFile(file.getPath());
        });
        // Index 3 is the fourth line of the file; "2;5" makes it shorter than the other data
        // lines.
        List<String> lines = new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        lines.set(3, "2;5");
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);

        // Answered in order: first the "entscheiden" dialog with Ok, then the file chooser, which
        // gets the damaged file.
        answer(titled("entscheiden", d -> click(d, "Ok")), chooser(fc -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        }));
        edt(MenuBar.getInstance().getMenu1D()::doClick);
        // Waits for every thread named saveToDatabase-Thread so the database check sees its final
        // state; with no such thread the loop does nothing.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("saveToDatabase-Thread")) {
                t.join();
            }
        }

        // The value set before saving is gone, so the rejected file left the sheet empty.
        assertEquals("", sheet.getValueAt(1, 2));
        // Session keys are "0000001." plus the file name; the test expects 0 for that key, taken
        // as no stored rows.
        assertEquals(0, DbGameStats.getInstance().getSessiontableEntityDAO().getMinIdByGameSession("0000001." + file.getName()));
        // weiterspielen schreibt nicht in die Datei, die nicht gelesen werden konnte
        assertTrue(type(1, 1, "3"));
        // The short line is unchanged after the new entry, so the sheet no longer writes to the
        // file it could not read.
        assertEquals("2;5", Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).get(3));
    }

    @Test
    public void clickOnPictureSetsFoodPayer() throws Exception {
        edt(() -> {
            setHeaders("Anna", "Bert", "Carl");
            TableLogic.getInstance().aktualisiereSheet();
        });
        // Answering No leaves the food payer cell in row 0, column 8 empty.
        answer(titled("Bestätigung", d -> click(d, UIManager.getString("OptionPane.noButtonText", d.getLocale()))));
        edt(() -> clickPicture("Bert"));
        assertEquals("", sheet.getValueAt(0, 8));

        // Answering Yes writes a text starting with "Essen: " and the player's name into row 0,
        // column 8.
        answer(titled("Bestätigung", d -> click(d, UIManager.getString("OptionPane.yesButtonText", d.getLocale()))));
        edt(() -> clickPicture("Bert"));
        assertTrue(String.valueOf(sheet.getValueAt(0, 8)).startsWith("Essen: Bert"), "" + sheet.getValueAt(0, 8));
    }

    @Test
    public void newSaveAndLoadFromFileMenu() throws Exception {
        MenuBar bar = MenuBar.getInstance();
        File dir = new File(System.getProperty("user.home"), "gamestats");
        // Names present before saving, so the one new "doko_" file can be told apart from earlier
        // ones.
        Set<String> before = new HashSet<>(Arrays.asList(dir.list()));
        edt(() -> setHeaders("Anna", "Bert"));
        assertTrue(type(1, 1, "1") && type(1, 9, "5"));

        // Approving the chooser without selecting a file keeps its suggested name, which must look
        // like doko_yyyy-MM-dd_HH-mm-ss.csv.
        answer(chooser(JFileChooser::approveSelection));
        edt(bar.getMenu1B()::doClick);
        List<String> saved = new ArrayList<>(Arrays.asList(dir.list((d, n) -> n.startsWith("doko_"))));
        saved.removeAll(before);
        assertEquals(1, saved.size(), saved.toString());
        assertTrue(saved.get(0).matches("doko_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.csv"), saved.get(0));
        File file = new File(dir, saved.get(0));
        assertTrue(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).get(0).startsWith("Nr;Anna;Bert;SP3"));

        answer(titled("entscheiden", d -> click(d, "Ok")));
        // Menu1A starts a new sheet after Ok: the entered game is gone and column 1 shows SP1
        // again.
        edt(bar.getMenu1A()::doClick);
        assertEquals("", String.valueOf(sheet.getValueAt(1, 9)));
        assertEquals("SP1", sheet.getTableHeader().getColumnModel().getColumn(1).getHeaderValue());

        // Laden abgebrochen: das leere Blatt bleibt
        answer(titled("entscheiden", d -> click(d, "Abbruch")));
        edt(bar.getMenu1D()::doClick);
        // After a cancelled load the empty sheet shows 0 as Anna's total in row 0.
        assertEquals("0", String.valueOf(sheet.getValueAt(0, 1)));

        answer(titled("entscheiden", d -> click(d, "Ok")), chooser(fc -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        }));
        // Loading the file saved above shows Anna's 5 and Bert's 0 again, restores the header and
        // makes the file the current file path.
        edt(bar.getMenu1D()::doClick);
        edt(() -> { });
        assertEquals("5;0", row0(1, 2));
        assertEquals("Bert", sheet.getTableHeader().getColumnModel().getColumn(2).getHeaderValue());
        assertEquals(file.getPath(), FileAction.getFilePath());
    }

    @Test
    public void viewMenuTogglesSheetPlacementClockThemeAndReloadsUi() throws Exception {
        MenuBar bar = MenuBar.getInstance();
        // Each view item is clicked twice so the window returns to its first state for later
        // tests.
        edt(bar.getMenu4A()::doClick);
        assertFalse(Center.getInstance().isVisible());
        edt(bar.getMenu4A()::doClick);
        assertTrue(Center.getInstance().isVisible());
        edt(bar.getMenu4B()::doClick);
        assertFalse(Header.getInstance().isVisible());
        edt(bar.getMenu4B()::doClick);
        assertTrue(Header.getInstance().isVisible());
        edt(bar.getMenu5A()::doClick);
        assertTrue(Header.getInstance().isUhrVisible());
        edt(bar.getMenu5A()::doClick);
        assertFalse(Header.getInstance().isUhrVisible());

        // The theme item switches the look and feel and its own label; the table background must
        // follow UIManager's Table.background in both themes.
        edt(bar.getMenu4D()::doClick);
        assertTrue(GameStatsTheme.getInstance().isDarkTheme());
        assertTrue(UIManager.getLookAndFeel() instanceof FlatDarkLaf);
        assertEquals("Theme: Dunkel", bar.getMenu4D().getText());
        assertEquals(UIManager.getColor("Table.background"), sheet.getBackground());
        edt(bar.getMenu4D()::doClick);
        assertEquals("Theme: Hell", bar.getMenu4D().getText());
        assertEquals(UIManager.getColor("Table.background"), sheet.getBackground());

        // The reload should install a new UI delegate; the sleep covers the delayed reload as in
        // openWindow, and the empty task waits for what it queued.
        Object ui = sheet.getUI();
        edt(bar.getMenu6C()::doClick);
        Thread.sleep(4000);
        edt(() -> { });
        assertNotSame(ui, sheet.getUI());
        // auch bei einer UI-Skalierung unter 1 (Profile 1600x900 und 1920x1080) bleiben Rahmen sichtbar
        assertTrue(UIManager.getInt("Component.borderWidth") > 0);
    }

    // ---------- wie der Nutzer: tippen, klicken, Dialoge beantworten ----------

    private static void edt(Runnable r) throws Exception {
        // invokeAndWait blocks until r has run, including any modal dialog r opens, and rethrows a
        // failure in r as an InvocationTargetException that fails the test.
        SwingUtilities.invokeAndWait(r);
    }

    /** Tippt einen Wert in eine Zelle und bestätigt; false, wenn der Editor ihn abweist. */
    private static boolean type(int row, int col, String text) throws Exception {
        // Stays true unless the editor refuses to stop editing.
        AtomicBoolean ok = new AtomicBoolean(true);
        edt(() -> {
            sheet.editCellAt(row, col);
            Component c = sheet.getEditorComponent();
            // Some columns edit through a combo box, for example the game type "Solo-Herz" in
            // column 23; the others use a text field.
            if (c instanceof JComboBox) {
                ((JComboBox<?>) c).setSelectedItem(text);
            } else {
                ((JTextField) c).setText(text);
            }
            // stopCellEditing returns false when the editor rejects the value; cancelling then
            // ends editing and leaves the cell unchanged, so the next type call starts clean.
            if (sheet.isEditing() && !sheet.getCellEditor().stopCellEditing()) {
                ok.set(false);
                sheet.getCellEditor().cancelCellEditing();
            }
        });
        return ok.get();
    }

    /** Das Hinweisfenster von Center.userWarnung, falls es zu sehen ist. */
    private static List<Window> hint() {
        // Only showing JFrames titled "Hinweis!" count, so hidden ones from earlier edits are
        // ignored.
        return Arrays.stream(Window.getWindows())
                .filter(w -> w.isShowing() && w instanceof JFrame && "Hinweis!".equals(((JFrame) w).getTitle())).toList();
    }

    private static void setHeaders(String... names) {
        for (int i = 0; i < names.length; i++) {
            sheet.getTableHeader().getColumnModel().getColumn(i + 1).setHeaderValue(names[i]);
        }
    }

    /**
     * Both ends are inclusive, e.g. row0(1, 2) gives "5;0" for two players.
     */
    private static String row0(int from, int to) {
        return IntStream.rangeClosed(from, to).mapToObj(c -> String.valueOf(sheet.getValueAt(0, c)))
                .collect(Collectors.joining(";"));
    }

    /** Der Tabellenkopf, den das Fenster zeigt. */
    private static JTableHeader shownHeader() {
        // The header inside the window's scroll pane; mouse events sent here reach the listeners
        // of the displayed table header.
        return (JTableHeader) ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, sheet))
                .getColumnHeader().getView();
    }

    private static int middleOf(int col) {
        // Horizontal centre of the column's header cell; callers use y = 5, inside the header.
        return (int) sheet.getTableHeader().getHeaderRect(col).getCenterX();
    }

    private static void press(int col) {
        JTableHeader h = shownHeader();
        // A single left-button press, which is what opens the player selection for that column.
        h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK,
                middleOf(col), 5, 1, false, MouseEvent.BUTTON1));
    }

    private static String tipAt(int col) throws Exception {
        JTableHeader h = shownHeader();
        // The move goes through the event thread, so the tooltip is read after the header has
        // handled it.
        edt(() -> h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_MOVED, 0, 0, middleOf(col), 5, 0, false)));
        return h.getToolTipText();
    }

    /** Das Bild eines Spielers in der Platzierung. */
    private static JLabel picture(String name) {
        // The label text must contain ">" plus the name plus " <", so the name has to be followed
        // by a space and a tag.
        JLabel l = find(Platzierung.getInstance(), JLabel.class, x -> x.getText() != null && x.getText().contains(">" + name + " <"));
        assertNotNull(l, name);
        return l;
    }

    private static void clickPicture(String name) {
        JLabel l = picture(name);
        // A single left click at (5, 5), inside the label's bounds.
        l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    }

    /** Eine Antwort auf einen modalen Dialog, der zu {@code which} passt. */
    private record Reply(Predicate<JDialog> which, Consumer<JDialog> how) { }

    private static Reply titled(String part, Consumer<JDialog> how) {
        // Matches on part of the title; a dialog with no title never matches.
        return new Reply(d -> d.getTitle() != null && d.getTitle().contains(part), how);
    }

    private static Reply chooser(Consumer<JFileChooser> how) {
        // Matches any dialog that contains a file chooser and passes that chooser to the answer.
        return new Reply(d -> find(d, JFileChooser.class) != null, d -> how.accept(find(d, JFileChooser.class)));
    }

    /** Beantwortet die nächsten passenden modalen Dialoge der Reihe nach (auf dem EDT). */
    private static void answer(Reply... replies) {
        // Windows already open when answer is called are never answered, so a leftover dialog is
        // not mistaken for the one a test expects.
        Set<Window> done = new HashSet<>(Arrays.asList(Window.getWindows()));
        Thread t = new Thread(() -> {
            for (Reply reply : replies) {
                JDialog dialog = null;
                // Each reply waits up to 30 s for its dialog, checking every 100 ms.
                for (long end = System.currentTimeMillis() + 30000; dialog == null && System.currentTimeMillis() < end; sleep(100)) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && !done.contains(w)
                                && reply.which().test((JDialog) w)) {
                            dialog = (JDialog) w;
                        }
                    }
                }
                // If no dialog matches within 30 s, the thread ends and the remaining replies are
                // dropped.
                if (dialog == null) {
                    return;
                }
                // Marked at once so a dialog still showing until its dispose runs is not answered
                // twice.
                done.add(dialog);
                JDialog d = dialog;
                // The answer runs on the event thread; an open modal dialog keeps that thread
                // dispatching events, so this task runs while the dialog waits.
                SwingUtilities.invokeLater(() -> {
                    try {
                        reply.how().accept(d);
                    } finally {
                        d.dispose(); // nie hängen bleiben, auch wenn die Antwort scheitert
                    }
                });
            }
        });
        // Daemon, so a thread still waiting for a dialog does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the polling loop in answer still runs to its deadline.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Accepts the first component of the given type.
     */
    private static <T> T find(Container root, Class<T> type) {
        return find(root, type, t -> true);
    }

    /**
     * Depth first: a child's subtree is searched before its later siblings; root itself is not
     * tested, and null means no match.
     */
    private static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Container root, String text) {
        // Exact text match; with no such button find returns null and doClick throws, and the
        // finally in answer still disposes the dialog.
        find(root, AbstractButton.class, b -> text.equals(b.getText())).doClick();
    }

    /** Merkt sich die angebotenen Spieler, wählt einen und bestätigt mit OK. */
    private static void pick(JDialog d, List<Object> offered, String player) {
        // Every offered item is recorded before the selection changes, so the test sees the full
        // list.
        JComboBox<?> combo = find(d, JComboBox.class);
        for (int i = 0; i < combo.getItemCount(); i++) {
            offered.add(combo.getItemAt(i));
        }
        combo.setSelectedItem(player);
        // The OK text comes from the look and feel for the dialog's locale, so the click works in
        // any UI language.
        click(d, UIManager.getString("OptionPane.okButtonText", d.getLocale()));
    }
}
