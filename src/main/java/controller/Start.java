package controller;

import com.formdev.flatlaf.FlatLightLaf;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import model.GameModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.FTPSUpload;
import util.FolderStructureAndDbFile;
import util.WebClientManager;
import util.ai.OpenAITTS;
import util.ai.commentgeneration.AIGameCommenter;
import util.api.DokoApiClient;
import util.ui.GameStatsTheme;
import util.ui.ResolutionManager;

import view.MainFenster;
import view.Platzierung;

/**
 * Hauptklasse zum Starten der Anwendung.
 * Diese Klasse initialisiert die Anwendung, richtet das Look-and-Feel ein
 * und steuert den Start sowie das Beenden der Anwendung.
 */
public final class Start {
    private static final Logger logger = LoggerFactory.getLogger("GAMESTATS");
    private static final String DEBUG_ARG = "--debug";
    private static Boolean isDebug = false;
    private static CountDownLatch uploadLatch = new CountDownLatch(1); // Initial auf 1 setzen
    private static Process bleServerProcess;

    /**
     * Hauptmethode, die beim Start der Anwendung ausgeführt wird.
     * Liest die Kommandozeilenparameter ein und startet dann die Anwendung.
     *
     * @param args Kommandozeilenargumente
     */
    public static void main(String[] args) {
        // KRITISCH WICHTIG: UI-Scaling so früh wie möglich einstellen
        // Diese Properties MÜSSEN VOR der Initialisierung von FlatLaf oder Swing gesetzt werden
        System.setProperty("flatlaf.uiScale", "0.45");
        // The same 0.45 factor is set under several property names because each toolkit layer
        // reads its own key, and all of them are read once when that layer first loads.
        System.setProperty("sun.java2d.uiScale", "0.45");
        System.setProperty("glass.win.uiScale", "0.45");
        System.setProperty("flatlaf.systemScale", "false");
        System.setProperty("flatlaf.uiScale.enabled", "true");
        System.setProperty("sun.java2d.dpiaware", "true");
        System.setProperty("awt.useSystemAAFontSettings", "on");
        System.setProperty("swing.aatext", "true");
        System.setProperty("prism.allowhidpi", "false");
        logger.info("FRÜHE Skalierungseinstellungen gesetzt: UI-Scale=0.45");
        
        // Debug-Modus prüfen
        if (args != null && args.length > 0 && DEBUG_ARG.equalsIgnoreCase(args[0])) {
            // Only the first argument is checked, case-insensitively, so "--DEBUG" works but
            // "--debug" in any later position is ignored.
            isDebug = true;
            logger.info("Debug-Modus aktiviert.");
        }

        // Nochmals prüfen, ob FlatLaf verfügbar ist (Classpath-Problem erkennen)
        try {
            // This check only warns on standard error; startup continues, and setupFlatLaf checks
            // the classes again and chooses a fallback look and feel.
            Class.forName("com.formdev.flatlaf.FlatLightLaf");
        } catch (ClassNotFoundException e) {
            System.err.println("WARNUNG: FlatLaf Bibliotheken konnten nicht gefunden werden!");
            System.err.println("Überprüfen Sie, ob die formdev-flatlaf-*.jar Dateien im lib-Verzeichnis liegen.");
            System.err.println("Der Classpath sollte diese Bibliotheken enthalten.");
            System.err.println("Aktueller Java-Classpath: " + System.getProperty("java.class.path"));
        }

        // ResolutionManager früh initialisieren, um Skalierungswerte zu setzen
        try {
            // A NoClassDefFoundError raised anywhere in this block skips both the scale setup and
            // setupFlatLaf, so Swing keeps its default look and feel.
            ResolutionManager resolutionManager = ResolutionManager.getInstance();
            logger.info("ResolutionManager initialisiert - Skalierungseinstellungen angewendet");
            
            // Look and Feel einrichten
            // WICHTIG: FlatLaf UIScale direkt setzen BEVOR irgendetwas anderes geschieht
            try {
                // UIScale is reached by reflection so that either a float or a double signature of
                // setUserScaleFactor can be used, and so that an absent method only logs instead
                // of failing to link.
                Class<?> uiScaleClass = Class.forName("com.formdev.flatlaf.util.UIScale");
                try {
                    uiScaleClass.getMethod("setUserScaleFactor", float.class)
                        .invoke(null, (float)resolutionManager.getUIScale());
                    logger.info("FlatLaf UIScale VOR Initialisierung gesetzt (float): {}", resolutionManager.getUIScale());
                } catch (NoSuchMethodException e1) {
                    try {
                        uiScaleClass.getMethod("setUserScaleFactor", double.class)
                            .invoke(null, resolutionManager.getUIScale());
                        logger.info("FlatLaf UIScale VOR Initialisierung gesetzt (double): {}", resolutionManager.getUIScale());
                    } catch (NoSuchMethodException e2) {
                        // Debug: Liste alle verfügbaren Methoden auf
                        for (Method method : uiScaleClass.getMethods()) {
                            // When neither signature exists, the scale-related method names are
                            // logged to show which API the FlatLaf jar on the classpath offers.
                            if (method.getName().contains("Scale") || method.getName().contains("Factor")) {
                                logger.info("Verfügbare UIScale Methode: {}", method.getName());
                            }
                        }
                        logger.warn("Keine passende setUserScaleFactor Methode gefunden");
                    }
                }
            } catch (Exception e) {
                logger.warn("Konnte FlatLaf UIScale nicht vor Initialisierung setzen: {}", e.getMessage());
            }
            
            // This runs after the user scale factor is set, so the theme is built with the chosen
            // scale.
            setupFlatLaf();
        } catch (NoClassDefFoundError e) {
            System.err.println("FEHLER: FlatLaf-Klassen nicht gefunden: " + e.getMessage());
            System.err.println("Die Anwendung wird ohne angepasstes Look and Feel fortgesetzt.");
        }

        // Initialisierung
        try {
            // Errors from init are logged and startup continues, so the model, controller and
            // shutdown hook below are still set up even when init failed.
            init();
        } catch (Exception e) {
            logger.error("Fehler bei der Initialisierung: ", e);
        }

        // Controller für das Spielmodell erstellen
        Platzierung aktuellePlatzierung = Platzierung.getInstance();
        // The Platzierung view gets the same model and controller instances created here.
        GameModel model = new GameModel();
        Controller controller = new Controller(model);

        // Verbinden des Modells und Controllers mit der Platzierung-View
        aktuellePlatzierung.setModelAndController(model, controller);

        // Shutdown-Hook für sauberes Beenden
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // The hook runs on JVM exit, including exit by signal, so shutdown must finish within
            // the time the JVM allows.
            System.out.println(LocalDateTime.now() + " Shutdown hook läuft ...");
            shutdown();
        }));
    }

    /**
     * Initialisiert die Anwendung.
     * Erstellt Verzeichnisse, lädt die Datenbank, startet das Hauptfenster und führt
     * FTP-Upload und Synchronisation durch (es sei denn, Debug-Modus ist aktiviert).
     */
    private static void init() {
        try {
            // Ordnerstruktur und Datenbankdatei vorbereiten
            FolderStructureAndDbFile.initialize();

            WebClientManager.getInstance().copyHtmlFileAndOpenBrowser();

            // Start BLE GATT server (Node.js)
            try {
                // The relative script path is resolved against the current working directory, so
                // the program must be started from the folder that contains ble-gatt-server.
                bleServerProcess = new ProcessBuilder("node", "ble-gatt-server/index.js")
                    .directory(new File("."))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                    .start();
                logger.info("BLE GATT server gestartet.");
            } catch (IOException e) {
                // A missing Node.js only disables BLE; bleServerProcess stays null and shutdown
                // skips stopping it.
                logger.warn("BLE GATT server konnte nicht gestartet werden (Node.js nicht gefunden oder fehlerhaft). BLE-Funktionalität deaktiviert.");
            }

            // Initialize core logic components (including AI Commenter) *before* Swing UI
            logger.info("Initialisiere Kernkomponenten (Logik, TTS, AI Commenter)...");
            DokoApiClient apiClient = new DokoApiClient(); // Instantiate API client
            // The commenter singleton is set up here, before the window is built, so that
            // TableLogic's getInitializedInstance calls find it ready.
            AIGameCommenter.getInstance(new OpenAITTS(), apiClient); // Set TTS and API client
            logger.info("AIGameCommenter Singleton initialisiert."); // Log confirmation

            // Load main window on Event Dispatch Thread
            SwingUtilities.invokeLater(() -> {
                try {
                    // MainFenster is created on the Event Dispatch Thread, so the FTP sync below
                    // can start before the window exists.
                    MainFenster.getInstance();
                } catch (Exception e) {
                    logger.error("Fehler beim Starten des Hauptfensters: ", e);
                }
            });

            if (!isDebug) {
                performFTPAndSync(); // Perform upload/sync only if not in debug mode
            } else {
                logger.info("FTP-Upload deaktiviert (Debug-Modus).");
            }
        } catch (RuntimeException e) {
            logger.error("Kritischer Fehler: ", e);
            // RuntimeExceptions are logged and rethrown; main catches them, so the success message
            // below is not logged.
            throw e;
        }

        logger.info("Anwendung erfolgreich gestartet.");
    }

    /**
     * Beendet die Anwendung sauber.
     * Wenn nicht im Debug-Modus, wird ein letzter FTP-Upload und eine letzte
     * Synchronisation durchgeführt und auf deren Abschluss gewartet (max. 20 Sek.).
     * Schließt danach die Datenbankverbindung.
     */
    private static void shutdown() {
        if (!isDebug) {
            // Reset Latch für jeden erneuten Upload
            uploadLatch = new CountDownLatch(1);
            performFTPAndSync(); // Perform upload/sync only if not in debug mode
            try {
                // Shutdown waits at most 20 seconds; after a timeout the database is closed while
                // the upload thread may still be running.
                if (!uploadLatch.await(20, TimeUnit.SECONDS)) {
                    logger.warn("FTP-Upload konnte nicht innerhalb von 20 Sekunden abgeschlossen werden.");
                }
            } catch (InterruptedException e) {
                logger.error("Warten auf FTP-Upload unterbrochen: ", e);
                // The interrupt flag is restored and shutdown goes on to close the database
                // anyway.
                Thread.currentThread().interrupt(); // Set interrupt flag
            }
        }
        try {
            FolderStructureAndDbFile.closeConnectionToDatabase();
        } catch (Exception e) {
            logger.error("Fehler beim Herunterfahren: ", e);
        }

        System.out.println(LocalDateTime.now() + " GameStats ist beendet.");
        if (bleServerProcess != null && bleServerProcess.isAlive()) {
            // The Node process is destroyed only after the database is closed; a process that has
            // already exited is skipped.
            bleServerProcess.destroy();
            logger.info("BLE GATT server gestoppt.");
        }
    }

    /**
     * Richtet FlatLaf (Look and Feel für die Swing-Oberfläche) mit direkter Theme-Initialisierung ein.
     */
    private static void setupFlatLaf() {
        boolean flatLafAvailable = true;
        try {
            // First check if the FlatLaf classes are available
            Class.forName("com.formdev.flatlaf.FlatLightLaf");
            // Both light and dark classes must be present; if either one is missing, the system
            // look and feel is used instead of any FlatLaf theme.
            Class.forName("com.formdev.flatlaf.FlatDarkLaf");
        } catch (ClassNotFoundException e) {
            flatLafAvailable = false;
            System.err.println("FlatLaf Bibliotheken nicht im Classpath gefunden!");
            logger.error("FlatLaf Bibliotheken fehlen: {}", e.getMessage());
        }
        
        if (flatLafAvailable) {
            try {
                // Any failure here, including missing classes, falls back to plain FlatLightLaf
                // and then to the system look and feel.
                GameStatsTheme.getInstance().initialize();
                
                logger.info("GameStatsTheme und FlatLaf Look and Feel erfolgreich initialisiert.");
            } catch (NoClassDefFoundError e) {
                logger.error("Fehler bei der Initialisierung von GameStatsTheme (fehlende Klassen): {}", e.getMessage());
                // Als Fallback versuchen, nur FlatLightLaf zu verwenden
                trySimpleFlatLafSetup();
            } catch (Exception e) {
                logger.error("Fehler bei der Initialisierung von GameStatsTheme: {}", e.getMessage());
                // Als Fallback versuchen, nur FlatLightLaf zu verwenden
                trySimpleFlatLafSetup();
            }
        } else {
            try {
                // Standard Java Look and Feel als Fallback
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                logger.info("Fallback auf Standard-System Look and Feel.");
            } catch (Exception e) {
                logger.error("Konnte kein Look and Feel setzen: {}", e.getMessage());
            }
        }
    }
    
    /**
     * Versucht ein einfaches FlatLaf-Setup zu konfigurieren, wenn die erweiterte Initialisierung fehlschlägt.
     */
    private static void trySimpleFlatLafSetup() {
        try {
            FlatLightLaf.setup();
            logger.info("Fallback auf Standard FlatLightLaf erfolgreich.");
        } catch (NoClassDefFoundError e) {
            logger.error("FlatLightLaf Klassen nicht gefunden: {}", e.getMessage());
            useSystemLookAndFeel();
        } catch (Exception e) {
            logger.error("Fehler beim Fallback auf Standard FlatLightLaf: {}", e.getMessage());
            useSystemLookAndFeel();
        }
    }
    
    /**
     * Verwendet das System Look and Feel als Fallback.
     */
    private static void useSystemLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            logger.info("Fallback auf System Look and Feel erfolgreich.");
        } catch (Exception e) {
            logger.error("Konnte kein Look and Feel setzen: {}", e.getMessage());
        }
    }

    /**
     * Führt den FTP-Upload und anschließende Datenbanksynchronisation in einem eigenen Thread durch.
     * Verwendet einen CountDownLatch, um das Beenden von shutdown() zu signalisieren.
     */
    public static void performFTPAndSync() {
        // Each call starts a new thread, so a call made while an earlier upload is still running
        // leads to two uploads at the same time.
        new Thread(() -> {
            FTPSUpload ftpUpload = FTPSUpload.getInstance();
            MenuLogic menuLogic = MenuLogic.getInstance();
            boolean uploadSuccessful = false;
            try {
                logger.info("Starte FTP-Upload: {}", Thread.currentThread().getName());
                // Prüfen, ob Thread unterbrochen wurde, bevor der lange Vorgang startet
                if (Thread.currentThread().isInterrupted()) {
                    logger.warn("Upload-Thread wurde unterbrochen.");
                    return;
                }
                // The PNG upload runs only if the CSV upload succeeded, and both must succeed
                // before the database is synced.
                uploadSuccessful = ftpUpload.runFTPupload(".csv") && ftpUpload.runFTPupload(".png");

                if (uploadSuccessful) {
                    // The null argument is passed to syncFilesToDatabase unchanged, as it stands.
                    menuLogic.syncFilesToDatabase(null);
                    logger.info("Datenbanksynchronisation erfolgreich nach Upload / Download.");
                } else {
                    logger.error("FTP-Upload fehlgeschlagen. Datenbanksynchronisation wird übersprungen.");
                }
            } catch (Exception e) {
                logger.error("Fehler während des Uploads oder der Synchronisation: ", e);
            } finally {
                // Counting down in finally means shutdown stops waiting on failure or early return
                // as well as on success.
                uploadLatch.countDown(); // Latch signalisieren, egal ob erfolgreich oder Fehler
            }
        }).start();
    }

}
