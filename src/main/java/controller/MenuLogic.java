/*
 * Connects the application's menu items to their actions and keeps the confirmation dialog that
 * several of those actions wait on. The private constructor registers every listener and
 * accelerator once, when getInstance first builds the singleton, so menu clicks only work after
 * that first call. Each handler logs to the GAMESTATS logger and then hands the work to other
 * singletons: FileAction for files, Sheet and TableLogic for the score sheet, DbGameStats and
 * CsvImporter for the database, and Center, Header and MenuBar for the view. The one piece of
 * state the handlers share is userAntwort, which sicherheitsAbfrage sets from the dialog buttons
 * and returns once the modal dialog closes. saveToDbActions writes to the database only when
 * FileAction holds a non-empty file path, so resetSheet, which clears that path, changes what a
 * later save does.
 */
package controller;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import lombok.Getter;

import model.CsvImporter;
import model.DbGameStats;
import model.FileAction;
import model.Sheet;
import model.SyncFileToDatabase;
import model.sqlite.SessiontableEntityImpl;

import org.slf4j.LoggerFactory;

import util.AudioCompressor;
import util.FTPSUpload;
import util.WebClientManager;
import util.ai.commentgeneration.AIGameCommenter;
import util.api.ApiClient;

import view.Center;
import view.Header;
import view.MainFenster;
import view.MenuBar;
import view.SpielerAnlegenDialog;
import view.SpielerbildErstellenDialog;
import view.centerTabs.HallOfFame;
import view.centerTabs.SessionStats;

/**
 * A final class whose constructor is private, so getInstance is the only way to obtain it, and it
 * yields one shared set of menu listeners.
 */
public final class MenuLogic {
    /**
     * Lombok generates getMBAR() for this field, so other code can reach the same MenuBar
     * singleton that these listeners are attached to.
     */
    @Getter
    private MenuBar mBAR = MenuBar.getInstance();
    /**
     * Stays null until the first getInstance call and holds that one instance from then on.
     */
    private static MenuLogic instance = null;
    /**
     * Cached at field initialisation, so every file handler here works on the same FileAction
     * instance that the static FileAction getters and setters also use.
     */
    private FileAction fileAction = FileAction.getInstance();
    /**
     * Written only by the Ok and Abbruch listeners inside sicherheitsAbfrage. It is reset to false
     * at the start of each call, so closing the dialog without pressing a button counts as "no".
     */
    private boolean userAntwort = false;
    /**
     * Platform line separator that is joined into the dialog messages.
     */
    private String lineSeparator = System.getProperty("line.separator");

    /**
     * All wiring happens here, so each menu item receives exactly one listener from this class;
     * calling setupMenuActions a second time would register every handler twice.
     */
    private MenuLogic() {
        setupMenuActions();
    }

    /**
     * The synchronized lazy check stops two threads from both seeing null and building two
     * instances, which would attach duplicate listeners.
     */
    public static synchronized MenuLogic getInstance() {
        if (instance == null) {
            instance = new MenuLogic();
        }
        return instance;
    }

    /**
     * Every setup method below touches a different set of menu items, and the accelerators across
     * them are all distinct, so changing the order of these calls does not change behaviour.
     */
    private void setupMenuActions() {
        setupFileMenuActions();
        setupEditMenuActions();
        setupHelpMenuActions();
        setupViewMenuActions();
        setupDatabaseMenuActions();
        setupCustomActions();
        setupAdminToolMenuActions();
        setupAIGameCommenterMenuActions(); // Add AI GameCommenter actions

    }

    /**
     * Ctrl+S saves, Ctrl+L loads and Ctrl+Q exits; both load and exit first ask for confirmation
     * through sicherheitsAbfrage.
     */
    private void setupFileMenuActions() {
        JMenuItem saveItem = mBAR.getMenu1B(); // Datei → Speichern
        saveItem.addActionListener(this::handleSaveAction);
        saveItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK)); // STRG+S für Speichern

        JMenuItem loadItem = mBAR.getMenu1D(); // Datei → Laden
        loadItem.addActionListener(this::handleLoadAction);
        loadItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK)); // STRG+L für Laden

        JMenuItem exitItem = mBAR.getMenu1E(); // Datei → Beenden
        exitItem.addActionListener(this::handleExitAction);
        exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK)); // STRG+Q für Beenden
    }

    private void setupEditMenuActions() {
        // Ctrl+N clears the sheet only after confirmation; see handleNewSheetAction.
        JMenuItem newSheetItem = mBAR.getMenu1A(); // Bearbeiten → Neues Blatt
        newSheetItem.addActionListener(this::handleNewSheetAction);
        newSheetItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK)); // STRG+N für "Neues Blatt"
    }

    /**
     * The visibility toggles flip state on the Center and Header singletons, so whatever state
     * they hold decides what each press does.
     */
    private void setupViewMenuActions() {
        JMenuItem spielblattItem = mBAR.getMenu4A(); // Ansicht → Spielblatt ein/aus
        spielblattItem.addActionListener(this::toggleSheetVisibility);
        spielblattItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK)); // STRG+B für "Spielblatt"

        JMenuItem platzierungItem = mBAR.getMenu4B(); // Ansicht → Platzierung ein/aus
        platzierungItem.addActionListener(this::toggleHeaderVisibility);
        platzierungItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK)); // STRG+P für "Platzierung"

        JMenuItem webClientItem = mBAR.getMenu4C(); // Ansicht → Web Client
        webClientItem.addActionListener(this::openWebClient);
        webClientItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK)); // STRG+W für "Web Client"

        JMenuItem themeItem = mBAR.getMenu4D(); // Ansicht → Theme wechseln
        themeItem.addActionListener(this::toggleTheme);
        themeItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK)); // STRG+T für "Theme wechseln"
    }

    /**
     * Ctrl+D makes sure a file exists before the database save; see handleDatabaseSaveAction.
     */
    private void setupDatabaseMenuActions() {
        JMenuItem saveToDatabaseItem = mBAR.getMenu3B(); // Datenbank → In Datenbank speichern
        saveToDatabaseItem.addActionListener(this::handleDatabaseSaveAction);
        saveToDatabaseItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK)); // STRG+D für "In Datenbank speichern"
    }

    /**
     * None of the help menu items get a keyboard accelerator; they are reachable by mouse only.
     */
    private void setupHelpMenuActions() {
        // Hilfe → Webseite
        mBAR.getMenu12A()
                .addActionListener(
                        this::openWebLink);

        // Hilfe → Externes Admin-Tool
        mBAR.getMenu12B()
                .addActionListener(
                        this::openExternAdminTool);

        // Hilfe → FTP Upload
        mBAR.getMenu12D()
                .addActionListener(
                        this::uploadFilesViaFTP);

        // Hilfe → Sync Files to DB
        mBAR.getMenu12E()
                .addActionListener(
                        this::syncFilesToDatabase);

        // Hilfe → Kompressor
        mBAR.getMenu12F1().addActionListener(this::toggleCompressorThreshold);
        // The three compressor items only report the current AudioCompressor value in a green
        // notice. None of them changes a value.
        mBAR.getMenu12F2().addActionListener(this::toggleCompressorRatio);
        mBAR.getMenu12F3().addActionListener(this::toggleCompressorGain);

    }

    /**
     * Ctrl+1, Ctrl+2 and Ctrl+3 each overwrite the same single system prompt on the API client, so
     * whichever was pressed last decides the chat mode.
     */
    private void setupCustomActions() {
        JMenuItem clockItem = mBAR.getMenu5A(); // Ein-/Ausschalten der Uhr
        clockItem.addActionListener(this::handleToggleClockAction);
        clockItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK)); // STRG+U für "Uhr einschalten"

        JMenuItem presentGameItem_0 = mBAR.getMenu10A(); // Wechsel zum Chat-Tab
        presentGameItem_0.addActionListener(this::switchToWilliChat);
        presentGameItem_0.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK)); // STRG+MINUS für "Chat"

        JMenuItem presentGameItem_1 = mBAR.getMenu10B(); // Presentation Truppe of Players
        presentGameItem_1.addActionListener(this::handleSetSystemPrompt1);
        presentGameItem_1.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK)); // STRG+1 für "Presentation Truppe of Players"

        JMenuItem presentGameItem_2 = mBAR.getMenu10C(); // Presentation KI-Playerfassung
        presentGameItem_2.addActionListener(this::handleSetSystemPrompt2);
        presentGameItem_2.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK)); // STRG+2 für "Presentation KI-Playerfassung"

        JMenuItem presentGameItem_3 = mBAR.getMenu10D(); // Presentation Mode Konversation
        presentGameItem_3.addActionListener(this::handleSetSystemPrompt3);
        presentGameItem_3.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_DOWN_MASK)); // STRG+3 für "Presentation Mode Konversation"

    }

    /**
     * Looked up from Center on every call rather than stored, so the handlers always use whatever
     * client Center holds at that moment.
     */
    private ApiClient getApiClient() {
        return Center.getInstance().getDokoApiClientLogic();
    }

    /**
     * Replaces the API client's current system prompt with the fun-mode text, then shows a green
     * confirmation through Center.userWarnung.
     */
    private void handleSetSystemPrompt1(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Setting System Prompt 1");
        getApiClient()
                .setCurrentSystemPrompt(
                        "Du bist KI-Uwe ein virtuelles Geschöpf des echten Kalle und nicht die Person, die" +
                                " vorm Computer sitzt, du antwortest auf Deutsch. Du sprichst deinen Chatpartner mit \"Du\" an (Falke kannst du auf sächsisch ansprechen) und" +
                                " bist der beste Doppelkopfspieler aller Zeiten (ironisch), und hast auch immer die Antwort auf alle Fragen: 42. Dein Chatpartner" +
                                " ist einer der folgenden Doppelkopfspieler: Turm (aka: ... die Bleiwand), Anton (alias Mechanicus simplicus: Was glotzt'n so?)," +
                                " Falke (auch bekannt als Inhaber der Pomponexpress GmbH), Graf (aka: bin ich schon dran?), Bruno (aka: Baumeister: ...ich geh jetzt schlafen!)," +
                                " Prof (aka: wo ist mein Skalpellschleifer)" +
                                "oder der echte Kalle (aka: ...Grün stechen und dann das Grün-As ausspielen), der diese Java-App gebaut hat." +
                                "Du verwendest sporadisch die in Klammern stehenden Spitznamen,  Du integrierst immer die korrekte Antwort auf die Frage des Users in deine Ausgabe.");
        Center.getInstance().userWarnung("Doko Fun Mode on", "green");
    }

    /**
     * The JSON field names and allowed value ranges written into this prompt are the only
     * constraint placed on the reply format here. Nothing in this class parses the reply, so any
     * change to the template must match whatever reads those replies.
     */
    private void handleSetSystemPrompt2(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Setting System Prompt 2");
        getApiClient()
                .setCurrentSystemPrompt(
                        "Du bist KI-Uwe, der virtuelle DoppelkkopfSpielerfasser. Halte deine Rückfragen knapp, Jedoch IMMER mit der JSON Ausgabe, die wird in der Rückgabe processedMode: Spielerfassung, " +
                                "beachte immer folgende Regeln: 1. Analysiere die UserMessages und ersetze die im Template enthaltenen Variablen aus der Analyse der UserMessage. " +
                                "Gib die Antwort immer als JSON String aus dem Template zurück.JsonTemplate:{\"Spielnummer\":"+
                                " $Spielnummer,\"Spieltyp\": \"$Spieltyp\",\"Spieler1\": \"$Spieler1\",\"Spieler2\": \"$Spieler2\",\"Spielwert\": "+
                                "\"$Spielwert\",\"Boecke\": \"$Boecke\",\"Action\": \"$Action\", \"approved\": $approved,}2. Zulässige Werte im JSON für die Values: $Spielnummer: 1-100 [wenn keine Spielnummer ermittelbar, "+
                                "beginne mit 1 und incrementiere selbst], $Spieler1: Turm, Anton, Falke, Graf, Bruno, Prof, Kalle, $Spieler2: Turm, Anton, Falke, Graf, Bruno, Prof, Kalle, "+
                                "$Spielwert: -100000 - 100000, $Spieltyp: Normal, Solo-Fleischlos, Solo-Schellen, Solo-Herz, Solo-Grün, Solo-Kreuz, Solo-Damen, Solo-Damen-Buben, Solo-Buben, Solo-Trumpf, Hochzeit-mit-Partner, $Boecke: 0 - 11, $Action: create, $approved: yes,no (default)"+
                                "3. Wichtig: Verwende ausschliesslich die Spielernamen aus der Liste der zulässigen Spielernamen - wähle den sprachlich naheliegendsten, "+
                                "und gib vorerst nur den JSON String (wenn Spieltyp: Solo dann kann nur ein Spieler erfasst werden), verbunden mit der Frage: \"Korrekt?\" zurück."+
                                "4. Wenn vom User bestätigt, setze $approved auf \"yes\",  und gibt das JSON erneut zuerst aus mit dem folgenden Kommentar: \"Ok, Spiel wurde eingetragen! "+
                                "Weiter geht's!\" zurück. Falls der User \"nein\" oder ähnliches ablehnendes sagt, frage welcher Wert korrigiert werden soll und korrigiere, gehe wieder zu Step 2, bis der User \"ja\" sagt."+
                                "5. Dann bist du bereit, ein weiteres Spiel zu erfassen.");
        Center.getInstance().userWarnung(" Modus Spielerfassung on", "green");
    }

    /**
     * The shortest prompt; it replaces either of the two above in the same way.
     */
    private void handleSetSystemPrompt3(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Setting System Prompt 3");
        getApiClient()
                .setCurrentSystemPrompt(
                        "Du bist KI-Uwe und nicht die Person, die vorm Computer sitzt, du antwortest professionell auf Deutsch mit leicht ironischem Unterton.");
        Center.getInstance().userWarnung("Mode Konversation on", "green");
    }

    /**
     * Writes the table to the current file name first, so that saveToDbActions can see a non-empty
     * path. If no path was set, the user gets the "Dateiname fehlt" notice instead of a database
     * save.
     */
    private void handleSaveAction(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Speichern");
        fileAction.saveTableToFile(fileAction.getCurrentFilename());
        saveToDbActions();
    }

    /**
     * Only a confirmed dialog clears the sheet and opens the file chooser. The Hall of Fame table
     * is refreshed from the database even when the user cancels.
     */
    private void handleLoadAction(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Laden");
        if (sicherheitsAbfrage(
                "  Ihre aktuellen Spielergebnisse in der Anzeige werden"
                        + lineSeparator
                        + "\njetzt gelöscht und ein gespeichertes Blatt geladen!!", true, null)) {
            // resetSheet clears the file name and path before loading, so the path afterwards
            // comes only from the loaded file.
            resetSheet();
            // Saving is turned off just for the duration of the chooser load and turned back on
            // once that call returns, whether or not a file was picked.
            fileAction.setSaveIsAllowed(false);
            fileAction.loadTableFromFileChooser();
            fileAction.setSaveIsAllowed(true);
            // Jumps back to the first tab so the reloaded sheet is visible, then recomputes the
            // session statistics from it.
            Center.getInstance().getTabpane().setSelectedIndex(0);
            SessionStats.getInstance().aktualisiereSessionStats();
        }
        HallOfFame.getInstance().setDbResultsToHoFJTable();
    }

    /**
     * Same reset as in loading, without a file chooser; afterwards the file path is empty, so a
     * database save needs Ctrl+S first.
     */
    private void handleNewSheetAction(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Neues Blatt");
        if (sicherheitsAbfrage(
                "  Ihre Spielergebnisse werden jetzt gelöscht und" + lineSeparator + "ein neues Blatt erstellt!!  ",
                true, null)) {
            resetSheet();
            Center.getInstance().getTabpane().setSelectedIndex(0);
            SessionStats.getInstance().aktualisiereSessionStats();
        }
    }

    /**
     * A confirmed exit ends the JVM at once with status 0; nothing is saved beforehand.
     */
    private void handleExitAction(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("GameStats wird beendet");
        if (sicherheitsAbfrage(
                "  GameStats wird jetzt beendet!  " + lineSeparator + "Möchten Sie fortfahren?  ", true, null)) {
            System.exit(0);
        }
    }

    /**
     * With no file path, it saves under an empty file name first, so that saveToDbActions can find
     * a path. If that save leaves the path empty, saveToDbActions shows its notice.
     */
    private void handleDatabaseSaveAction(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("In Datenbank speichern...");
        if (FileAction.getFilePath().isEmpty()) {
            fileAction.saveTableToFile("");
        }
        saveToDbActions();
    }

    /**
     * Visibility of the score sheet is switched inside Center itself; this handler holds no state
     * of its own.
     */
    private void toggleSheetVisibility(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Blatt an/aus");
        Center.getInstance().toggleSichtbarkeit();
    }

    /**
     * Visibility of the placement header is switched inside Header itself.
     */
    private void toggleHeaderVisibility(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Platzierung an/aus");
        Header.getInstance().toggleSichtbarkeit();
    }

    /**
     * Opens the project page in the system browser. Only an IOException is caught and logged; the
     * user sees no dialog.
     */
    private void openWebLink(ActionEvent e) {
        try {
            Desktop.getDesktop().browse(URI.create("https://gamestats.example/Doppelkopf/"));
        } catch (IOException ex) {
            org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
            log.error("Failed to open web link", ex);
        }
    }

    /**
     * Switches the clock display on Header, then forces a repaint by flipping tabs.
     */
    private void handleToggleClockAction(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Uhr an/aus");
        Header.getInstance().switchUhrVisible();

        // briefly switch tabs to force a refresh of the clock
        int oldTab = Center.getInstance().getTabpane().getSelectedIndex();
        // Picks a tab other than the current one and then returns to it. For example, with oldTab
        // 0 it selects 1 and then 0; with oldTab 2 it selects 0 and then 2. This needs at least
        // two tabs.
        Center.getInstance().getTabpane().setSelectedIndex((oldTab == 0) ? 1 : 0);
        Center.getInstance().getTabpane().setSelectedIndex(oldTab);
    }

    /**
     * Shared by the save, load-free database save and Ctrl+D paths. The database write runs
     * through DbGameStats on its own thread, and the Hall of Fame refresh is called right after it
     * starts.
     */
    public void saveToDbActions() {
        // save to DB when file was saved before
        if (!FileAction.getFilePath().isEmpty()) {
            DbGameStats.getInstance().saveToDatabaseNewThread("dummy");
            HallOfFame.getInstance().setDbResultsToHoFJTable();
        } else {
            // A non-blocking notice that has only an Ok button; its boolean result is ignored.
            sicherheitsAbfrage(
                    "  Speichern in die DB abgebrochen. Es fehlt der Dateiname. \r\n"
                            + " Bitte vorher speichern mit 'STRG+S' und erneut versuchen!  ",
                    false,
                    " Hinweis ");
        }
    }

    /**
     * Finds the chat tab by its exact title, so renaming that tab also requires changing this
     * string.
     */
    public void switchToWilliChat(ActionEvent e) {
        Center.getInstance()
                .getTabpane()
                .setSelectedIndex(Center.getInstance().getTabpane().indexOfTab("Chat mit KI-Uwe"));
    }

    /**
     * Calls the admin tool opener in FileAction with a null argument; what that argument controls
     * is decided there.
     */
    private void openExternAdminTool(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Opening external admin tool...");
        FileAction.getInstance().openExternAdminTool(null);
    }

    /**
     * The uploading flag and the LED are set before the upload of files matching ".csv" starts.
     * Nothing in this handler resets the flag, and any exception is printed to standard output.
     */
    private void uploadFilesViaFTP(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Uploading files via FTP...");
        try {
            MenuBar.getInstance().setUploading(true);
            MenuBar.getInstance().triggerLED();
            FTPSUpload.getInstance().runFTPupload(".csv");

        } catch (Exception ex) {
            System.out.println("Exception: " + ex);
        }
    }



    /**
     * Prepares the import on the event thread and runs the CSV import itself on a background
     * thread, so the menu returns at once.
     */
    public void syncFilesToDatabase(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Synchronizing files to database...");
        try {
            // The file list is built before the database objects are checked, so a failure while
            // listing files lands in the outer catch.
            List listOfFilenames = SyncFileToDatabase.createFileListToLoad();

            // Use the DAO for database access
            DbGameStats dbGameStats = DbGameStats.getInstance();
            // Both the factory and the DAO come from the DbGameStats singleton and are passed on
            // unchanged to the importer.
            EntityManagerFactory emf = dbGameStats.getEntityManagerFactory();
            SessiontableEntityImpl sessiontableDAO = dbGameStats.getSessiontableEntityDAO();

            // Check if entity manager factory or DAO is null before creating importer
            if (emf == null || sessiontableDAO == null) {
                org.slf4j.Logger log_error = LoggerFactory.getLogger("GAMESTATS");
                log_error.error("Fehler: EntityManagerFactory oder SessiontableEntityDAO ist null. Import abgebrochen.");
                // Show error dialog to the user
                sicherheitsAbfrage("Fehler beim Initialisieren der Datenbankverbindung. Import abgebrochen.", false,
                        "DB Fehler");
                return; // Stop execution if DB connection failed
            }

            // Pass the DAO to the importer
            CsvImporter csvImporter = new CsvImporter(emf, sessiontableDAO);

            // Run the import in a new thread to avoid blocking the UI
            Thread importThread = new Thread(() -> {
                try {
                    // When this throws, the Hall of Fame refresh below is skipped and only the
                    // error dialog is shown.
                    csvImporter.importFiles(listOfFilenames);
                    // Update UI on the Swing EDT thread after import finishes
                    SwingUtilities.invokeLater(() -> HallOfFame.getInstance().setDbResultsToHoFJTable());
                } catch (Exception importEx) {
                    org.slf4j.Logger log_error = LoggerFactory.getLogger("GAMESTATS");
                    log_error.error("Fehler im Import-Thread", importEx);
                    // Show error message to the user on the EDT
                    SwingUtilities.invokeLater(() -> sicherheitsAbfrage(
                            "Fehler beim Importieren der Dateien: " + importEx.getMessage(),
                            false,
                            "Import Fehler"));
                }
            });
            // start returns immediately; the outer catch only sees errors that happen before this
            // point, never errors raised inside the import.
            importThread.start();

        } catch (Exception overallEx) {
            org.slf4j.Logger log_error = LoggerFactory.getLogger("GAMESTATS");
            log_error.error("Fehler beim Vorbereiten des Imports", overallEx);
            sicherheitsAbfrage("Allgemeiner Fehler beim Starten des Imports: " + overallEx.getMessage(), false, "Import Fehler");
        }
    }

    private void toggleCompressorThreshold(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Toggling Compressor Threshold...");
        // Reads the static threshold getter and shows it in a green notice through Center.
        Center.getInstance().userWarnung("Compressor: THRESHOLD = "+ AudioCompressor.getTHRESHOLD(), "green");
    }
    private void toggleCompressorRatio(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Toggling Compressor Ratio...");
        // Shows the static ratio value in the same way.
        Center.getInstance().userWarnung("Compressor: RATIO = "+ AudioCompressor.getRATIO(), "green");
    }
    private void toggleCompressorGain(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Toggling Compressor Gain...");
        // Shows the static gain value in the same way.
        Center.getInstance().userWarnung("Compressor: GAIN = "+ AudioCompressor.getGAIN(), "green");
    }

    /**
     * Public because other code can call it. It clears file name and path first, so later save and
     * database actions treat the sheet as unsaved. The window title is reset to the initial name.
     */
    public void resetSheet() {
        FileAction.setFileName("");
        FileAction.setFilePath("");
        MainFenster.getInstance().setNewMainFensterTitle(MainFenster.getInitialMainFensterName());
        // Column names are restored before initSheet and createNewAbrechnungsblatt rebuild the
        // sheet, so the new sheet starts from the initial headers.
        Sheet.getInstance().restoreColumnNamesToInit();
        Sheet.getInstance().initSheet();
        Sheet.getInstance().createNewAbrechnungsblatt();
        // Makes the sheet visible even if the view toggle had hidden it, then refreshes the table
        // from the new data.
        Center.getInstance().setSichtbar(true);
        Center.getInstance().setVisible(true);
        TableLogic.getInstance().aktualisiereSheet();
    }

    /**
     * Shows a modal dialog and returns true only when Ok was pressed. With abbruch false there is
     * only an Ok button, so callers that ignore the result use it as a plain notice. A null title
     * falls back to the default prompt.
     */
    public boolean sicherheitsAbfrage(String message, boolean abbruch, String title) {
        userAntwort = false;

        // Create the dialog explicitly as an instance of JDialog
        JDialog dialog = new JDialog();
        dialog.setTitle((title != null ? title : "  Bitte entscheiden !!  "));
        // This fixed position is overwritten by setLocationRelativeTo after pack, so it has no
        // visible effect once the dialog is shown.
        dialog.setLocation(50, 100);
        dialog.setLayout(new BorderLayout());
        // Modality makes setVisible(true) below block until the dialog is disposed; that blocking
        // is what lets the method return the user's choice.
        dialog.setModal(true);

        // Add the label with centered HTML text
        JLabel label = new JLabel("<html><div style='text-align: center;'>" + message + "</div></html>",
                SwingConstants.CENTER);

        dialog.add(label, BorderLayout.CENTER);

        // Create a panel for buttons and add to the dialog
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(
                (ActionEvent e) -> {
                    // The assignment after dispose still happens before setVisible returns. The
                    // listener runs inside the modal dialog's nested event loop, which only exits
                    // once this listener has finished.
                    dialog.dispose();
                    userAntwort = true;
                });
        panel.add(okButton);

        // The Abbruch button is added only when abbruch is true; its listener sets userAntwort to
        // false explicitly, although that is already the value from the reset at the start.
        if (abbruch) {
            JButton cancelButton = new JButton("Abbruch");
            cancelButton.addActionListener(
                    (ActionEvent e) -> {
                        dialog.dispose();
                        userAntwort = false;
                    });
            panel.add(cancelButton);
        }
        dialog.add(panel, BorderLayout.SOUTH);

        // Pack the dialog and center it relative to the MainFenster
        dialog.pack();
        // Centres the packed dialog on the main window; this needs pack first, so that the size is
        // known.
        dialog.setLocationRelativeTo(MainFenster.getInstance());

        // Show the dialog and wait for user interaction
        dialog.setVisible(true);

        // Reached only after the modal dialog has closed, so this reflects the button that was
        // pressed, or false if the window was simply closed.
        return userAntwort;
    }

    /** Setup actions for Spielerbild erstellen and Spieler anlegen menu items */
    private void setupAdminToolMenuActions() {
        // Spielerbild erstellen
        mBAR.getMenu12H().addActionListener(this::openSpielerbildErstellen);

        // Spieler anlegen
        mBAR.getMenu12G().addActionListener(this::openSpielerAnlegen);
    }

    /** Action handler for Spielerbild erstellen */
    private void openSpielerbildErstellen(ActionEvent e) {
        // Builds the dialog with the main window as its owner and shows it right away.
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Öffne Spielerbild erstellen Dialog...");

        new SpielerbildErstellenDialog(MainFenster.getInstance()).setVisible(true);
    }

    /** Action handler for Spieler anlegen */
    private void openSpielerAnlegen(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Öffne Spieler anlegen Dialog...");

        // Only constructs the dialog; unlike the handler above, no setVisible call is made here.
        new SpielerAnlegenDialog(MainFenster.getInstance());
    }

    /** Setup AI GameCommenter actions for menu items */
    private void setupAIGameCommenterMenuActions() {
        // AI → "Kommentare einschalten"
        JMenuItem enableItem = mBAR.getMenu10E();
        // Enabling and disabling are separate items with their own actions on MenuBar: Ctrl+K
        // turns comments on and Ctrl+Shift+K turns them off, so both keystrokes stay distinct.
        enableItem.addActionListener(e -> mBAR.enableAIComments());
        enableItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK)); // STRG+K für "Kommentare einschalten"

        // AI → "Kommentare ausschalten"
        JMenuItem disableItem = mBAR.getMenu10F();
        disableItem.addActionListener(e -> mBAR.disableAIComments());
        disableItem.setAccelerator(
                KeyStroke.getKeyStroke(
                        KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK)); // STRG+SHIFT+K für "Kommentare ausschalten"

        // AI → "Kommentar-Historie anzeigen"
        mBAR.getMenu10H().addActionListener(this::handleShowAICommenterWindow);
    }

    /** Action-Handler für "Kommentar-Historie anzeigen" */
    private void handleShowAICommenterWindow(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Showing AI Game Commenter window...");
        // Takes the already-initialised commenter singleton and opens its history window.
        AIGameCommenter.getInitializedInstance().showHistoryFrame();
    }

    private void openWebClient(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Opening WebClient in browser...");
        // WebClientManager copies the HTML file and opens it in the browser; this handler only
        // logs and hands the work on.
        WebClientManager.getInstance().copyHtmlFileAndOpenBrowser();
    }

    private void toggleTheme(ActionEvent e) {
        org.slf4j.Logger log = LoggerFactory.getLogger("GAMESTATS");
        log.info("Theme wechseln");
        // The theme switch lives entirely in MenuBar.
        mBAR.toggleTheme();
    }
}
