/*
 * Keeps an in-memory list of generated comments and shows the newest of them as HTML in an
 * undecorated, rounded Swing window with a comments tab, a settings tab and a button bar. Callers
 * push text through addToHistory, which appends under a lock on the list and then queues a redraw
 * on the event dispatch thread. The settings tab writes each change straight to the
 * AIGameCommenter, and updateSettingsUI copies the commenter's state back into the controls.
 * Display updates do nothing until the window has been built through ensureUIInitialized, which
 * sets the flag that all display and settings refreshes check.
 */
package util.ai.commentgeneration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import model.Sheet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.ai.tts.TTSEngine;
import util.ui.RoundedButton;

public class CommentHistoryManager {
    private static final Logger logger = LogManager.getLogger(CommentHistoryManager.class);

    /**
     * Oldest entry first, newest last; every read and write synchronizes on this list, so entries
     * can be added from any thread while the UI reads them. Only addToHistory with applyLimit set
     * trims it to 100 entries.
     */
    private final List<CommentEntry> commentHistory = new ArrayList<>();
    private final AIGameCommenter commenter;
    private final GameStateTracker gameStateTracker;
    private final CommentGenerator commentGenerator;
    private final Sheet sheet;
    private final TTSEngine ttsEngine;

    private JFrame historyFrame;
    private JTextPane historyPane;
    private JComboBox<AIGameCommenter.CommentMode> modeCombo;
    private JSpinner lengthSpinner;
    /**
     * Filled once per build in initializeUI with one checkbox per GameEvent, and read by
     * updateSettingsUI to copy the commenter's active events back into the boxes.
     */
    private Map<GameEvent, JCheckBox> eventCheckBoxes = new HashMap<>();
    /**
     * Set to true inside initializeUI, and nothing here ever sets it back to false. Until then,
     * display and settings refreshes return at once, but entries still collect in the list and are
     * drawn when the window is first built.
     */
    private boolean historyFrameInitialized = false; // Flag to track if UI is ready

    public CommentHistoryManager(AIGameCommenter commenter, GameStateTracker gameStateTracker,
                                 CommentGenerator commentGenerator, Sheet sheet, TTSEngine ttsEngine) {
        // Each dependency is checked with requireNonNull, so a null argument fails here with a
        // NullPointerException carrying that message. No window is built yet.
        this.commenter = Objects.requireNonNull(commenter, "commenter cannot be null");
        this.gameStateTracker = Objects.requireNonNull(gameStateTracker, "gameStateTracker cannot be null");
        this.commentGenerator = Objects.requireNonNull(commentGenerator, "commentGenerator cannot be null");
        this.sheet = Objects.requireNonNull(sheet, "sheet cannot be null");
        this.ttsEngine = Objects.requireNonNull(ttsEngine, "ttsEngine cannot be null");

        // UI needs to be initialized explicitly, usually via showHistoryFrame or ensureUIInitialized
    }

    /**
     * Null or blank text is dropped with a warning. With applyLimit set the list is cut to the
     * newest 100 entries. The status messages from generateTestComment pass false, so they never
     * trim anything.
     */
    public void addToHistory(String comment, boolean applyLimit) {
        if (comment == null || comment.trim().isEmpty()) {
            logger.warn("Attempted to add null or empty comment to history.");
            return;
        }
        // The log preview always ends in "...", even when the text is shorter than 50 characters:
        // "Gut gespielt" is logged as "Gut gespielt...".
        String logComment = comment.substring(0, Math.min(50, comment.length())) + "...";
        logger.debug("Adding comment to history: {}", logComment);

        // Ensure UI is ready before adding entry if needed
        if (!historyFrameInitialized && commenter.isEnabled()) {
            // While the commenter is enabled, the first comment builds the window here on the
            // calling thread, and initializeUI also makes that window visible. A disabled
            // commenter only stores the entry.
            ensureUIInitialized(); // Initialize if comments start arriving before window is opened
        }


        CommentEntry entry = new CommentEntry(comment);
        synchronized (commentHistory) {
            commentHistory.add(entry);
            logger.info("Added comment to history: {}", entry);

            // Example: at 101 entries removeCount is 1 and index 0, the oldest entry, is removed.
            // At 100 or fewer entries nothing changes.
            if (applyLimit && commentHistory.size() > 100) { // Limit history to 100 entries
                int removeCount = commentHistory.size() - 100;
                if (removeCount > 0) {
                    logger.debug("Trimming history by removing {} oldest comments", removeCount);
                    // Clearing the front subList removes the oldest entries in place from the
                    // backing list.
                    commentHistory.subList(0, removeCount).clear();
                }
            }
            logger.debug("Current history size: {}", commentHistory.size());
        }

        // Update display on EDT if UI is initialized
        javax.swing.SwingUtilities.invokeLater(() -> {
            // Only update if UI has been initialized at least once
            if (this.historyFrameInitialized) {
                // The redraw runs later on the event dispatch thread, so it sees the list as it is
                // then. While the commenter stays enabled, each new comment shows the window again
                // even after the user has closed it.
                updateHistoryDisplay();
                // Show the frame again if it was closed but commenter is enabled
                if (!historyFrame.isVisible() && commenter.isEnabled()) {
                    showHistoryFrame();
                }
            }
        });
    }


    /**
     * Builds the whole HTML document under the list lock and then hands it to the event dispatch
     * thread, which sets the text and scrolls. Returns without doing anything before the UI
     * exists.
     */
    public void updateHistoryDisplay() {
        // Ensure this runs only if UI is initialized
        if (!historyFrameInitialized) return;

        logger.debug("Updating history display...");
        // When the list is empty, a single paragraph replaces the entries.
        StringBuilder html = new StringBuilder(1024);
        html.append("<html><body style='font-family: Arial; font-size: 12px; background-color: #f8f8f8;'>");

        synchronized (commentHistory) {
            if (commentHistory.isEmpty()) {
                html.append("<p><b>Keine Kommentare vorhanden.</b></p>");
            } else {
                int maxDisplay = 20; // Display only the last N comments
                // Example: with 35 entries startIndex is 15, so entries 15 to 34 are drawn and the
                // note above them reads 20 of 35. With 20 or fewer entries startIndex is 0 and no
                // note is added.
                int startIndex = Math.max(0, commentHistory.size() - maxDisplay);

                for (CommentEntry entry : commentHistory.subList(startIndex, commentHistory.size())) {
                    html.append("<div style='margin-bottom: 8px; border-bottom: 1px solid #ccc; padding-bottom: 4px;'>");
                    //append timestamp to each comment
                    String escapedText = escapeHtml(entry.getComment());
                    String timeStamp = formatTimestamp(entry.getTimestamp());
                    html.append("<b>[").append(timeStamp).append("]</b> ");

                    html.append(escapedText.replace("\n", "<br>")); // Basic newline handling
                    html.append("</div>");
                }

                // The note goes in front of the first "<div", which is the first drawn entry, so
                // it sits just after the opening body tag. The href is "#", and this class adds no
                // link listener to the pane.
                if (startIndex > 0) {
                    // Add a link/text to indicate more history exists
                    html.insert(html.indexOf("<div"),
                            "<div style='color: #666; font-style: italic; margin-bottom: 10px;'>Zeige die neuesten " + maxDisplay + " von " + commentHistory.size() + " Kommentaren. <a href='#'>Alle anzeigen</a></div>");
                }
            }
        }
        html.append("</body></html>");

        logger.debug("Setting HTML text (length: {})", html.length());
        javax.swing.SwingUtilities.invokeLater(() -> {
            // The lambda captures the finished builder, and nothing appends to it after this
            // point.
            historyPane.setText(html.toString());
            // Auto-scroll to bottom
            JScrollPane scrollPane = (JScrollPane) historyPane.getParent().getParent(); // Assuming structure: ScrollPane -> Viewport -> JTextPane
            if (scrollPane != null) {
                JScrollBar vertical = scrollPane.getVerticalScrollBar();
                if (vertical != null) {
                    // Setting the vertical bar to its maximum keeps the newest entry, drawn last,
                    // in view.
                    vertical.setValue(vertical.getMaximum());
                }
            }
            // Force repaint if needed
            historyPane.revalidate();
            historyPane.repaint();
        });
    }
    //method to format timestamp for display
    private String formatTimestamp(Date timestamp) {
        // A new SimpleDateFormat on each call, because instances of that class cannot be shared
        // between threads. Output looks like 05.03.2024 18:07:42 in day.month.year form.
        if (timestamp == null) return "No Timestamp";
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return sdf.format(timestamp);
    }
    /**
     * "&" has to be replaced first. If it came later, the "&" inside entities such as "&lt;" would
     * be turned into "&amp;lt;". Example: a<b & c becomes a&lt;b &amp; c.
     */
    private String escapeHtml(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }


    /**
     * silent suppresses all three dialogs, while the log lines are still written. The list is
     * copied under the lock and written after the lock is released, so slow disk I/O does not hold
     * back addToHistory.
     */
    public void saveHistoryToFile(boolean silent) {
        List<CommentEntry> historyToSave;
        synchronized (commentHistory) {
            if (commentHistory.isEmpty()) {
                if (!silent) {
                    JOptionPane.showMessageDialog(historyFrame,
                            "Keine Kommentare zum Speichern vorhanden.",
                            "Hinweis",
                            JOptionPane.INFORMATION_MESSAGE);
                }
                return;
            }
            historyToSave = new ArrayList<>(commentHistory); // Copy for use outside the lock
        }

        try {
            // Save to the user's home directory/gamestats/game_comments
            String userHome = System.getProperty("user.home");
            // The target is <user.home>/gamestats/game_comments. The result of mkdirs is ignored,
            // so if a folder cannot be made, opening the FileWriter below fails with an
            // IOException and the catch block handles it.
            File gamestatsDir = new File(userHome, "gamestats");
            if (!gamestatsDir.exists()) gamestatsDir.mkdirs();
            File commentsDir = new File(gamestatsDir, "game_comments");
            if (!commentsDir.exists()) commentsDir.mkdirs();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The name has one-second resolution, so two saves within the same second use the same
            // name. FileWriter then replaces the earlier file's contents.
            String fileName = "kommentare_" + dateFormat.format(new Date()) + ".txt";
            File file = new File(commentsDir, fileName);
            String filePath = file.getAbsolutePath();

            try (PrintWriter writer = new PrintWriter(new FileWriter(filePath))) {
                writer.println("KI-Spielkommentare - Gespeichert am " + new Date());
                writer.println("----------------------------------------------------");
                writer.println();

                for (CommentEntry entry : historyToSave) {
                    // Each entry is written in the form CommentEntry.toString gives, with a blank
                    // line after it.
                    writer.println(entry.toString());
                    writer.println();
                }
            }
            if (!silent) {
                JOptionPane.showMessageDialog(historyFrame,
                        "Kommentare wurden gespeichert in:\n" + filePath,
                        "Speichern erfolgreich",
                        JOptionPane.INFORMATION_MESSAGE);
            }
            logger.info("Kommentarverlauf gespeichert in: {}", filePath);

        } catch (IOException e) {
            logger.error("Fehler beim Speichern des Verlaufs", e);
            if (!silent) {
                JOptionPane.showMessageDialog(historyFrame,
                        "Fehler beim Speichern: " + e.getMessage(),
                        "Fehler",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void clearHistory() {
        // Builds the window first, and building also shows it, so clearing always leaves the
        // window created. The redraw below then shows the empty-list paragraph.
        ensureUIInitialized(); // Ensure UI is ready to update
        synchronized (commentHistory) {
            commentHistory.clear();
        }
        updateHistoryDisplay();
        logger.info("Kommentarverlauf geleert.");
    }

    /**
     * Takes the last entry under the lock but calls speak outside it, so a long speech does not
     * block new comments. Exceptions from the engine are logged and not passed on.
     */
    public void replayLastComment() {
        CommentEntry lastEntry = null;
        synchronized(commentHistory) {
            if (!commentHistory.isEmpty()) {
                lastEntry = commentHistory.get(commentHistory.size() - 1);
            }
        }

        if (lastEntry != null) {
            String text = lastEntry.getComment();
            if (text != null && !text.isEmpty()) {
                logger.info("Wiederhole letzten Kommentar: {}", text.substring(0, Math.min(50, text.length())) + "...");
                try {
                    // Use ttsEngine directly if it is available
                    if (ttsEngine != null && ttsEngine.isAvailable()) {
                        ttsEngine.speak(text);
                    } else {
                        logger.warn("TTS Engine not available for replay.");
                    }
                } catch (Exception e) {
                    logger.error("Fehler bei der TTS-Wiedergabe", e);
                }
            } else {
                logger.warn("Letzter Kommentar ist leer oder null, kann nicht wiederholt werden.");
            }
        } else {
            logger.warn("Kein Kommentar im Verlauf zum Wiederholen vorhanden.");
        }
    }

    /**
     * Rebuilds a GameState straight from the sheet's last filled row and the tracker's running
     * totals, and generates an EVERY_GAME comment with a copy of the current settings. Every
     * result or failure ends up as a history entry.
     */
    public void generateTestComment() {
        ensureUIInitialized(); // Ensure components are ready if needed later

        if (!commenter.isEnabled()) {
            // When disabled, a notice is added to history instead, without trimming.
            addToHistory("KI-Kommentare sind deaktiviert. Bitte erst aktivieren.", false);
            return;
        }

        logger.info("Test-Kommentar angefordert. Lese Daten direkt aus dem Sheet...");

        try {
            // Daten direkt aus dem Sheet holen

            // 1. Letzte Spielrunde bestimmen
            int lastGameRow = -1;
            // Scans from the bottom up for the first row with a non-blank cell in column 9.
            // Example: with 10 rows and column 9 filled only in rows 0 to 3, lastGameRow is 3. Any
            // cell that throws is skipped.
            int rowCount = sheet.getRowCount();
            int totalCol = 9; // Spalte, anhand der die letzte Spielzeile erkannt wird
            for (int i = rowCount - 1; i >= 0; i--) {
                try {
                    Object val = sheet.getValueAt(i, totalCol);
                    if (val != null && !val.toString().trim().isEmpty()) {
                        lastGameRow = i;
                        break;
                    }
                } catch (Exception e) { /* ignore */ }
            }
            logger.debug("[TestComment] Determined lastGameRow directly: {}", lastGameRow);

            if (lastGameRow < 0) {
                logger.error("Konnte keine gültige letzte Spielzeile für Test-Kommentar finden.");
                addToHistory("Fehler: Keine Spieldaten für Test-Kommentar gefunden.", false);
                return;
            }

            // 2. Punkteänderungen der letzten Runde auslesen
            Map<String, Integer> lastGameChanges = new HashMap<>();
            // Columns 1 to numPlayers are read as player scores, named by their header or by "SP"
            // plus the index when the header is null. A blank cell counts as 0, while a cell that
            // does not parse, such as "12a", leaves that player out. Two equal headers share one
            // map key, so the later column wins.
            try {
                int numPlayers = sheet.getSpielerAnzahl();
                for (int i = 1; i <= numPlayers; i++) {
                    Object headerValue = sheet.getColumnModel().getColumn(i).getHeaderValue();
                    String playerName = headerValue != null ? headerValue.toString() : "SP" + i;
                    Object pointsVal = sheet.getValueAt(lastGameRow, i);
                    if (pointsVal != null && !pointsVal.toString().trim().isEmpty()) {
                        try {
                            lastGameChanges.put(playerName, Integer.parseInt(pointsVal.toString().trim()));
                        } catch (NumberFormatException e) {
                            // Skip values that are not a number
                        }
                    } else {
                        lastGameChanges.put(playerName, 0); // Assume 0 change if empty
                    }
                }
            } catch (Exception e) {
                logger.error("Fehler beim direkten Lesen der Punkteänderungen für Zeile {}", lastGameRow, e);
                addToHistory("Fehler: Konnte Punkteänderungen nicht lesen.", false);
                return;
            }
            logger.debug("[TestComment] Fetched lastGameChanges directly: {}", lastGameChanges);

            // 3. Spieltyp der letzten Runde auslesen
            String gameType = "";
            // If the type column cannot be read, gameType stays "" and the comment is still
            // generated.
            try {
                int typeCol = sheet.getGameTypeColumn().getIndex();
                Object typeVal = sheet.getValueAt(lastGameRow, typeCol);
                gameType = (typeVal != null) ? typeVal.toString() : "";
            } catch (Exception e) {
                // Continue with empty gameType
            }
            logger.debug("[TestComment] Fetched gameType directly: {}", gameType);

            // 4. Spielnummer auslesen (Spalte 0)
            int gameNumber = -1;
            // Only plain digit strings are accepted: "12" gives 12, while "-3", "12." or a blank
            // leave gameNumber at -1. The -1 is then passed on to the tracker and appears as #-1
            // in the history text.
            try {
                Object numVal = sheet.getValueAt(lastGameRow, 0);
                if (numVal != null) {
                    String numStr = numVal.toString().trim();
                    if (numStr.matches("\\d+")) {
                        gameNumber = Integer.parseInt(numStr);
                    }
                }
            } catch (Exception e) { /* ignore */ }
            logger.debug("[TestComment] Fetched gameNumber directly: {}", gameNumber);


            // 5. Test-State erstellen
            GameState testState = new GameState();
            // Dealer and bock count are worked out by the tracker from gameNumber, while scores
            // and streaks are the tracker's current values. Only changes, type and number come
            // from the sheet row.
            testState.setGameNumber(gameNumber);
            testState.setLastGameChanges(lastGameChanges); // Direkt gesetzte Änderungen
            testState.setCurrentGameType(gameType);
            String nextDealer = gameStateTracker.determineNextDealer(gameNumber);    // Ermittelt aus GST
            int nextBockCount = gameStateTracker.determineNextBockCount(gameNumber); // Ermittelt aus GST
            testState.setNextDealer(nextDealer);
            testState.setNextBockCount(nextBockCount);
            Map<String, Integer> totalScores = gameStateTracker.getCurrentTotalScores(); // Aktuelle Gesamtpunkte vom GST
            testState.setCurrentScores(totalScores); // Setze sie im Test-State
            Map<String, Integer> currentWinningStreaks = gameStateTracker.getWinningStreaks();
            Map<String, Integer> currentLosingStreaks = gameStateTracker.getLosingStreaks();
            testState.setWinningStreaks(currentWinningStreaks);
            testState.setLosingStreaks(currentLosingStreaks);
            logger.debug("[TestComment] Determined nextDealer='{}', nextBockCount={}", nextDealer, nextBockCount);
            logger.debug("[TestComment] Fetched totalScores: {}", totalScores);
            logger.debug("[TestComment] Fetched winningStreaks: {}", currentWinningStreaks);
            logger.debug("[TestComment] Fetched losingStreaks: {}", currentLosingStreaks);

            logger.debug("[TestComment] Created testState with gameNumber={}, gameType='{}', lastGameChanges={}, nextDealer='{}', nextBockCount={}, currentScores={}, winningStreaks={}, losingStreaks={}",
                    testState.getGameNumber(),
                    testState.getCurrentGameType(),
                    testState.getLastGameChanges(),
                    testState.getNextDealer(),
                    testState.getNextBockCount(),
                    testState.getCurrentScores(), // Logge die Scores
                    testState.getWinningStreaks(), // Logge Streaks
                    testState.getLosingStreaks()); // Logge Streaks

            // Create a temporary AIConfig from the current commenter settings
            AIConfig testConfig = new AIConfig(
                    commenter.getCommentMode(),
                    commenter.getCommentLength(), // Use length from commenter
                    new HashSet<>(commenter.getActiveEventsSet()), // Copy of the active events
                    commenter.isEnabled()
            );
            // The active-event set was copied into a new HashSet for testConfig, so toggling a
            // checkbox while the generator runs does not change the set it is using.
            logger.debug("[TestComment] Using config: {}", testConfig);

            // Generate comment using this state for the 'EVERY_GAME' event
            List<GameEvent> testEvent = Collections.singletonList(GameEvent.EVERY_GAME);
            // Generation is called with the single EVERY_GAME event, whatever events are active.
            String testComment = commentGenerator.generateComment(testState, testEvent, testConfig);

            logger.debug("[TestComment] Received comment from generator: {}", testComment);

            if (testComment != null && !testComment.trim().isEmpty()) {
                // Only a successful result is added with trimming on. The empty-result and error
                // notices below are added without it.
                addToHistory("[Test für Spiel #" + gameNumber + "] " + testComment, true);
                logger.info("Test-Kommentar erfolgreich generiert und hinzugefügt für Spiel #{}", gameNumber);
            } else {
                logger.warn("CommentGenerator lieferte leeren Kommentar für Testanforderung (Spiel #{}).", gameNumber);
                addToHistory("Info: Für das letzte Spiel (#" + gameNumber + ") wurde kein spezifischer Kommentar generiert.", false);
            }

        } catch (Exception e) {
            logger.error("Unerwarteter Fehler beim Generieren des Test-Kommentars", e);
            addToHistory("Fehler beim Generieren des Test-Kommentars: " + e.getMessage(), false);
        }
    }

    public void showHistoryFrame() {
        logger.debug("Zeige Verlaufsfenster (Initialisiert: {})", historyFrameInitialized);
        // Initialization and display are queued as two separate event dispatch thread tasks. Tasks
        // run in the order they are queued, so the window exists before the second task looks at
        // historyFrame.
        if (!historyFrameInitialized) {
            // Ensure UI is initialized on the EDT before showing
            javax.swing.SwingUtilities.invokeLater(this::ensureUIInitialized);
        }
        // Now show the frame
        javax.swing.SwingUtilities.invokeLater(() -> {
            if (historyFrame != null) { // Check again after potential initialization
                // Position the frame at the right edge of the screen
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // Example: on a 1920x1080 screen with the 800x500 frame, x = 1920 - 800 - 20 =
                // 1100 and y = (1080 - 500) / 2 = 290. That is the right edge, centered
                // vertically.
                int x = screenSize.width - historyFrame.getWidth() - 20; // 20px vom rechten Rand
                int y = (screenSize.height - historyFrame.getHeight()) / 2; // Vertikal zentriert
                historyFrame.setLocation(x, y);
                historyFrame.setVisible(true);
                updateHistoryDisplay(); // Refresh content when shown
            }
        });
    }

    public void hideHistoryFrame() {
        logger.debug("Verstecke Verlaufsfenster");
        javax.swing.SwingUtilities.invokeLater(() -> {
            // Only hides the window. The frame, its controls and the history all stay, so a later
            // show brings them back unchanged.
            if (historyFrame != null) {
                historyFrame.setVisible(false);
            }
        });
    }

    // Method to ensure UI is initialized, should be called on EDT
    public void ensureUIInitialized() {
        // Builds at most once per flag state, because initializeUI sets historyFrameInitialized as
        // it runs. It runs on whatever thread calls it: addToHistory, clearHistory,
        // generateTestComment and bringToFront call it directly.
        if (!historyFrameInitialized) {
            logger.info("Initialisiere UI-Komponenten...");
            initializeUI();
        }
    }

    // Builds the history window, runs on EDT
    private void initializeUI() {
        // Builds the frame, comments tab, settings tab and button bar, then sizes, places and
        // shows the window. The settings controls are filled from the commenter before their
        // listeners are attached.
        logger.info("Initialisiere UI-Komponenten für Kommentarverlauf auf EDT");

        // Create the frame
        historyFrame = new JFrame("KI-Spielkommentare");
        historyFrame.setFocusable(true);            // Frame MUSS fokussierbar sein
        historyFrame.setFocusableWindowState(true); // Erlaube dem Fenster Fokus zu erhalten
        // setUndecorated must come before the frame becomes displayable, which pack does below.
        // setShape also needs an undecorated window, so this order cannot change.
        historyFrame.setUndecorated(true); // Remove OS window decorations
        historyFrame.setSize(800, 500);
        // The 20 by 20 arcs round the corners of the initial 800x500 outline, and the resize
        // listener recomputes the shape for any other size.
        historyFrame.setShape(new RoundRectangle2D.Double(0, 0, 800, 500, 20, 20)); // Rounded corners
        historyFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE); // Don't terminate app
        historyFrame.setAlwaysOnTop(false);
        historyFrame.setType(Window.Type.NORMAL);

        // History Pane (Top section)
        historyPane = new JTextPane();
        historyPane.setContentType("text/html");
        historyPane.setEditable(false);
        historyPane.setBackground(new Color(0xF5F5F5)); // Lighter background
        // The flag must be true before this call, because updateHistoryDisplay returns early
        // without it. Its setText and scroll run as a later task on the event dispatch thread,
        // after the pane has been wrapped in historyScrollPane below.
        historyFrameInitialized = true; // Set flag before first update
        updateHistoryDisplay(); // Populate with existing history
        JScrollPane historyScrollPane = new JScrollPane(historyPane);
        // Custom Title Panel
        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.setBackground(new Color(0x123456));
        titlePanel.setPreferredSize(new Dimension(800, 30));

        JLabel titleLabel = new JLabel("KI-Spielkommentare", SwingConstants.CENTER);
        titleLabel.setForeground(Color.WHITE);
        titleLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        titlePanel.add(titleLabel, BorderLayout.CENTER);

        // Minimize/Maximize/Close Buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.setOpaque(false);

        JButton minimizeButton = new RoundedButton("_"); // Using a simple underscore
        minimizeButton.setBackground(new Color(0x3A7CA5)); // Slightly different blue
        minimizeButton.setPreferredSize(new Dimension(20, 20));
        // There is no system title bar, so these buttons provide minimize, maximize and close. The
        // maximize button toggles between MAXIMIZED_BOTH and NORMAL and swaps its glyph to show
        // which state will come next.
        minimizeButton.addActionListener(e -> historyFrame.setState(Frame.ICONIFIED));
        buttonPanel.add(minimizeButton);

        JButton maximizeButton = new RoundedButton("□"); // Unicode maximize symbol
        maximizeButton.setBackground(new Color(0x2A5A85)); // Similar blue
        maximizeButton.setPreferredSize(new Dimension(20, 20));
        maximizeButton.addActionListener(e -> {
            // Simple maximize/restore toggle
            if (historyFrame.getExtendedState() == Frame.MAXIMIZED_BOTH) {
                historyFrame.setExtendedState(Frame.NORMAL);
                maximizeButton.setText("□");
            } else {
                historyFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
                maximizeButton.setText("❐");
            }
        });
        buttonPanel.add(maximizeButton);

        JButton closeButton = new RoundedButton("X");
        closeButton.setBackground(new Color(0xE81123)); // Red
        closeButton.setPreferredSize(new Dimension(20, 20));
        // Close calls hideHistoryFrame rather than disposing the frame, so everything built here
        // is kept and reused.
        closeButton.addActionListener(e -> hideHistoryFrame()); // Use hide method
        buttonPanel.add(closeButton);

        titlePanel.add(buttonPanel, BorderLayout.EAST);

        // Make the window draggable by the title panel
        MouseAdapter dragListener = createMoveWindowAdapter();
        titlePanel.addMouseListener(dragListener);
        titlePanel.addMouseMotionListener(dragListener);


        // --- Bottom Panel (Buttons: Clear, Save, Replay, Test) ---
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS)); // Horizontal layout
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10)); // Padding

        // Left aligned buttons (Clear, Save)
        JPanel leftButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        JButton clearButton = new JButton("Löschen");
        clearButton.setFont(new Font("SansSerif", Font.PLAIN, 11)); // Smaller font
        clearButton.setMargin(new Insets(2, 4, 2, 4)); // Reduced padding
        clearButton.addActionListener(e -> clearHistory());
        leftButtonPanel.add(clearButton);

        JButton saveButton = new JButton("Speichern");
        saveButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
        saveButton.setMargin(new Insets(2, 4, 2, 4));
        saveButton.addActionListener(e -> saveHistoryToFile(false)); // Show dialog
        leftButtonPanel.add(saveButton);

        // Right aligned buttons (Replay, Test)
        JPanel rightButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 0));
        JButton replayButton = new JButton("Wiederholen");
        replayButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
        replayButton.setMargin(new Insets(2, 4, 2, 4));
        replayButton.addActionListener(e -> replayLastComment());
        rightButtonPanel.add(replayButton);

        JButton testButton = new JButton("Test");
        testButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
        testButton.setMargin(new Insets(2, 4, 2, 4));
        testButton.addActionListener(e -> generateTestComment());
        rightButtonPanel.add(testButton);


        // Add panels to the main bottom panel
        bottomPanel.add(leftButtonPanel);
        // The glue takes up the spare width, which pushes the left group to the left edge and the
        // right group to the right edge.
        bottomPanel.add(Box.createHorizontalGlue()); // Push buttons apart
        bottomPanel.add(rightButtonPanel);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setFont(new Font("SansSerif", Font.PLAIN, 11));
        tabbedPane.addTab("Kommentare", historyScrollPane); // Reuse the existing history scroll pane

        // --- Settings Panel ---
        JPanel settingsPanel = new JPanel();
        settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Mode selection
        JPanel modePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
        JLabel modeLabel = new JLabel("Kommentar-Stil:");
        modeLabel.setFont(new Font("SansSerif", Font.BOLD, 11));
        modePanel.add(modeLabel);

        // Lists every CommentMode, and the renderer shows getDisplayName instead of the enum
        // constant's name.
        modeCombo = new JComboBox<>(AIGameCommenter.CommentMode.values());
        // Use a renderer to show display names
        modeCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof AIGameCommenter.CommentMode) {
                    setText(((AIGameCommenter.CommentMode)value).getDisplayName());
                }
                return this;
            }
        });
        // The initial selection is set before the listener is attached, so opening the window does
        // not write the mode back to the commenter.
        modeCombo.setSelectedItem(commenter.getCommentMode());
        modeCombo.addActionListener(e -> {
            commenter.setCommentMode((AIGameCommenter.CommentMode) modeCombo.getSelectedItem());
        });
        modePanel.add(modeCombo);
        settingsPanel.add(modePanel);

        // Comment length
        JPanel lengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
        JLabel lengthLabel = new JLabel("Anzahl Sätze:");
        lengthLabel.setFont(new Font("SansSerif", Font.BOLD, 11));
        lengthPanel.add(lengthLabel);

        // The range is 1 to 10 sentences in steps of 1. SpinnerNumberModel throws
        // IllegalArgumentException when its starting value is outside that range, so a commenter
        // length outside it stops the build at this point.
        lengthSpinner = new JSpinner(new SpinnerNumberModel(commenter.getCommentLength(), 1, 10, 1));
        lengthSpinner.addChangeListener(e -> {
            // Writes every value change straight through to the commenter. A setValue from
            // updateSettingsUI fires this too when the value actually changes.
            commenter.setCommentLength((Integer) lengthSpinner.getValue());
        });
        lengthPanel.add(lengthSpinner);
        settingsPanel.add(lengthPanel);

        // Events panel
        JPanel eventsPanel = new JPanel(new GridLayout(0, 3)); // 3 columns
        eventsPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), "Zu kommentierende Ereignisse",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                new Font("SansSerif", Font.BOLD, 11)));

        // Initialize checkboxes and store them
        eventCheckBoxes.clear(); // Clear previous if re-initializing
        // Each box starts ticked when its event is in the commenter's active set at build time.
        Set<GameEvent> activeEvents = commenter.getActiveEventsSet(); // Get current active set
        for (GameEvent event : GameEvent.values()) {
            JCheckBox checkBox = new JCheckBox(event.getDisplayName(), activeEvents.contains(event)); // Set initial state
            checkBox.setFont(new Font("SansSerif", Font.PLAIN, 11));
            final GameEvent finalEvent = event; // For lambda
            // The handler flips the commenter's state with toggleEvent instead of copying the
            // box's state, so box and commenter only stay matched while each click flips both.
            // setSelected from updateSettingsUI fires no ActionEvent, so a resync does not toggle
            // anything.
            checkBox.addActionListener(e -> {
                commenter.toggleEvent(finalEvent); // Commenter handles the logic
            });
            eventsPanel.add(checkBox);
            eventCheckBoxes.put(event, checkBox); // Store checkbox reference
        }

        settingsPanel.add(eventsPanel);
        JScrollPane settingsScrollPane = new JScrollPane(settingsPanel);
        settingsScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        tabbedPane.addTab("Einstellungen", settingsScrollPane);

        // Add components to frame's content pane
        historyFrame.getContentPane().setLayout(new BorderLayout());
        historyFrame.getContentPane().add(titlePanel, BorderLayout.NORTH); // Custom title bar
        historyFrame.getContentPane().add(tabbedPane, BorderLayout.CENTER);      // Comments + Settings tabs
        historyFrame.getContentPane().add(bottomPanel, BorderLayout.SOUTH);    // Button bar

        // pack lays out the children and makes the frame displayable, and the setSize call right
        // after puts the fixed 800x500 size back.
        historyFrame.pack(); // Adjust size based on components
        historyFrame.setSize(800, 500); // Keep the fixed size
        // Despite its name, centerFrameOnScreen places the frame at the right edge with the same
        // arithmetic as showHistoryFrame.
        centerFrameOnScreen(); // Position it at the right edge
        historyFrame.addComponentListener(createResizeListener()); // Handle resize for rounded corners
        historyFrame.setVisible(true);
        logger.info("UI-Initialisierung auf EDT abgeschlossen.");
    }

    // Updates the state of UI components based on the commenter's current settings
    public void updateSettingsUI() {
        // Ensure this runs only if UI is ready
        if (!historyFrameInitialized) return;

        // Copies the commenter's mode, length and active events into the controls, for use when
        // they were changed somewhere else. It does nothing before the window has been built.
        javax.swing.SwingUtilities.invokeLater(() -> {
            logger.debug("Aktualisiere Einstellungs-UI...");
            // Mode combo
            modeCombo.setSelectedItem(commenter.getCommentMode());

            // Length spinner
            lengthSpinner.setValue(commenter.getCommentLength());

            // Checkboxes
            Set<GameEvent> activeEvents = commenter.getActiveEventsSet();
            // Only events that got a checkbox in initializeUI are updated here.
            for (Map.Entry<GameEvent, JCheckBox> entry : eventCheckBoxes.entrySet()) {
                entry.getValue().setSelected(activeEvents.contains(entry.getKey()));
            }
            logger.debug("Einstellungs-UI aktualisiert.");
        });
    }

    // Positions the frame at the right edge of the screen, vertically centered
    public void centerFrameOnScreen() {
        // x puts the right edge 20 pixels in from the screen's right edge, and y centers the frame
        // vertically. Nothing happens while historyFrame is still null.
        if (historyFrame != null) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int x = screenSize.width - historyFrame.getWidth() - 20; // 20px from right edge
            int y = (screenSize.height - historyFrame.getHeight()) / 2; // Vertically centered
            historyFrame.setLocation(x, y);
        }
    }

    // Util MouseAdapter for moving the frame
    private MouseAdapter createMoveWindowAdapter() {
        // Produces the press-and-drag handler registered on the custom title panel.
        return new MouseAdapter() {
            private Point initialClick;

            @Override
            public void mousePressed(MouseEvent e) {
                initialClick = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (initialClick == null) return; // Avoid NullPointerException
                int frameX = historyFrame.getLocationOnScreen().x;
                int frameY = historyFrame.getLocationOnScreen().y;
                // The new location works out to mouse screen position minus grab point. Example:
                // grabbed at (100, 10), mouse now at screen (600, 300), the frame moves to (500,
                // 290).
                int xMoved = (e.getXOnScreen() - (frameX + initialClick.x));
                int yMoved = (e.getYOnScreen() - (frameY + initialClick.y));
                historyFrame.setLocation(frameX + xMoved, frameY + yMoved);
            }
        };
    }

    // Util ComponentAdapter for handling resize (rounded corners)
    private ComponentAdapter createResizeListener() {
        // Produces the resize handler that keeps the rounded outline in step with the frame's
        // size.
        return new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Recomputes the rounded outline at the new size, for example after maximize, so
                // the shape does not stay at 800x500. The isDisplayable check skips frames that
                // are not displayable.
                if (historyFrame != null && historyFrame.isDisplayable()) {
                    historyFrame.setShape(new RoundRectangle2D.Double(0, 0,
                            historyFrame.getWidth(),
                            historyFrame.getHeight(),
                            20, 20));
                }
            }
        };
    }

    /**
     * Creates the window if it does not exist yet, which also shows it. The queued task only acts
     * on a visible frame: it restores an iconified frame first, then raises it and asks for focus.
     */
    public void bringToFront() {
        ensureUIInitialized(); // Ensure it exists
        logger.debug("Bringe Verlaufsfenster nach vorne...");
        SwingUtilities.invokeLater(() -> {
            if (historyFrame != null && historyFrame.isVisible()) {
                if (historyFrame.getState() == Frame.ICONIFIED) {
                    historyFrame.setState(Frame.NORMAL); // De-minimize if needed
                }
                historyFrame.toFront();
                historyFrame.requestFocus();
            } else {
                logger.debug("Verlaufsfenster nicht sichtbar, wird nicht nach vorne gebracht.");
            }
        });
    }
}
