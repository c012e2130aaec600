package util.ai.commentgeneration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

import lombok.Generated;
import lombok.Getter;

import model.Sheet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.ai.commentgeneration.state.CommentStateContext;
import util.ai.commentgeneration.state.EnabledState;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

/**
 * Hauptklasse für den KI-Spielkommentator.
 * Diese Implementierung nutzt das State Pattern, um das Verhalten bei Aktivierung/Deaktivierung zu steuern.
 * Übernimmt die Koordination aller Komponenten des Kommentatorsystems unter Einhaltung des Single Responsibility Principle.
 */
public class AIGameCommenter {
    
    private static AIGameCommenter instance;
    private static final Logger logger = LogManager.getLogger(AIGameCommenter.class);
    private static final int DEFAULT_COMMENT_LENGTH = 2;
    
    // History-Management Konstanten
    /** Maximale Anzahl von Kommentaren im Verlauf */
    public static final int MAX_HISTORY_SIZE = 100;
    
    /** Automatisches Speichern aktiviert */
    public static final boolean AUTO_SAVE_HISTORY = true;
    
    // Konfigurationswerte
    private CommentMode commentMode = CommentMode.SIMPLE_GAME_REPORT;
    private int commentLength = DEFAULT_COMMENT_LENGTH;
    private final Set<GameEvent> activeEvents = new HashSet<>();
    
    // Komponenten
    private final GameStateTracker gameStateTracker;
    private final EventDetector eventDetector;
    private final CommentGenerator commentGenerator;
    private final CommentHistoryManager historyManager;
    private final TTSEngine ttsEngine;
    private final ApiClient apiClient;
    private final Sheet sheet;
    
    // State-Objekt für den aktuellen Zustand
    private final CommentStateContext stateContext;
    
    // Spielzustand
    private GameState previousGameState = null;
    private boolean initialScan = true;
    
    // Listeners für Status-Updates
    private final List<AIGameCommenterListener> listeners = new ArrayList<>();
    
    // Timer für verzögerte Analyse nach Spieländerungen
    private Timer changeTimer;
    private TimerTask pendingTask;
    private static final int CHANGE_DELAY = 8000; // 8 Sekunden Verzögerung
    
    /**
     * Enum für Kommentierungsmodi.
     */
    public enum CommentMode {
        SIMPLE_GAME_REPORT("Simple Game Report only"),
        FUNNY("lustig"),
        CRAZY("crazy"),
        SERIOUS("seriös"),
        SPORTREPORTER("sportreporter"),
        DRAMATISCH("dramatisch"),
        JODA("Joda"),
        ANNALEENA("Annalena");
        
        @Getter
        private final String displayName;
        
        CommentMode(String displayName) {
            this.displayName = displayName;
        }
    }
    
    /**
     * Singleton-Instanz abrufen oder erstellen.
     */
    public static synchronized AIGameCommenter getInstance(TTSEngine ttsEngine, ApiClient apiClient) {
        if (instance == null) {
            if (ttsEngine == null || apiClient == null) {
                throw new IllegalArgumentException("TTSEngine and ApiClient must be provided for initialization.");
            }
            instance = new AIGameCommenter(ttsEngine, apiClient);
        }
        return instance;
    }

    /**
     * Abrufen der bestehenden Instanz (ohne Parameter).
     * Wirft eine Exception, falls die Instanz nicht initialisiert wurde.
     */
    public static synchronized AIGameCommenter getInitializedInstance() {
        if (instance == null) {
            throw new IllegalStateException("AIGameCommenter has not been initialized. Call getInstance(TTSEngine, ApiClient) first.");
        }
        return instance;
    }

    /**
     * Privater Konstruktor für den Singleton.
     */
    private AIGameCommenter(TTSEngine ttsEngine, ApiClient apiClient) {
        logger.info("AIGameCommenter wird initialisiert...");

        // Kernkomponenten initialisieren
        this.ttsEngine = Objects.requireNonNull(ttsEngine, "ttsEngine cannot be null");
        this.apiClient = Objects.requireNonNull(apiClient, "apiClient cannot be null");
        this.sheet = Sheet.getInstance();
        this.gameStateTracker = new GameStateTracker(sheet);
        this.eventDetector = new EventDetector();
        this.commentGenerator = new CommentGenerator(apiClient, ttsEngine);
        // HistoryManager mit Referenz auf diese Instanz erstellen
        this.historyManager = new CommentHistoryManager(this, gameStateTracker, commentGenerator, sheet, ttsEngine);

        // Standardevents aktivieren
        initializeDefaultEvents();

        // Timer initialisieren
        this.changeTimer = new Timer("GameChangeTimer", true);

        // State-Kontext initialisieren - Startet im "Enabled" Zustand
        this.stateContext = new CommentStateContext(new EnabledState(), this);

        logger.info("AIGameCommenter Initialisierung abgeschlossen.");
        // Der initiale Scan wird im setEnabled/toggleEnabled Pfad durchgeführt
    }
    
    /**
     * Initialisiert die standardmäßig aktiven Ereignisse.
     */
    private void initializeDefaultEvents() {
        activeEvents.clear();
        
        // Aktiviere alle Events, die als standardmäßig aktiv markiert sind
        for (GameEvent event : GameEvent.values()) {
            if (event.isEnabledByDefault()) {
                activeEvents.add(event);
            }
        }
        
        logger.debug("Standardmäßig aktive Events initialisiert: {}", activeEvents);
    }
    
    /**
     * Prüft, ob ein bestimmtes Ereignis aktiviert ist.
     * 
     * @param event Das zu prüfende Ereignis
     * @return true, wenn das Ereignis aktiviert ist, sonst false
     */
    public boolean isEventActive(GameEvent event) {
        return event != null && activeEvents.contains(event);
    }
    
    /**
     * Setzt den Zustand eines Ereignisses.
     * 
     * @param event Das zu setzende Ereignis
     * @param active Der neue Zustand (aktiv/inaktiv)
     * @return Diese Instanz für Method-Chaining
     */
    public AIGameCommenter setEventActive(GameEvent event, boolean active) {
        if (event == null) {
            logger.warn("Versuch, ein null-Event zu setzen");
            return this;
        }
        
        if (active) {
            if (!activeEvents.contains(event)) {
                activeEvents.add(event);
                logger.debug("Event aktiviert: {}", event);
            }
        } else {
            if (activeEvents.contains(event)) {
                activeEvents.remove(event);
                logger.debug("Event deaktiviert: {}", event);
            }
        }
        
        return this;
    }
    
    /**
     * Aktiviert mehrere Events auf einmal.
     * 
     * @param events Die zu aktivierenden Events
     * @return Diese Instanz für Method-Chaining
     */
    public AIGameCommenter activateEvents(GameEvent... events) {
        if (events == null || events.length == 0) {
            return this;
        }
        
        Arrays.stream(events)
            .filter(Objects::nonNull)
            .forEach(event -> {
                activeEvents.add(event);
                logger.debug("Event aktiviert: {}", event);
            });
        
        return this;
    }
    
    /**
     * Deaktiviert mehrere Events auf einmal.
     * 
     * @param events Die zu deaktivierenden Events
     * @return Diese Instanz für Method-Chaining
     */
    public AIGameCommenter deactivateEvents(GameEvent... events) {
        if (events == null || events.length == 0) {
            return this;
        }
        
        Arrays.stream(events)
            .filter(Objects::nonNull)
            .forEach(event -> {
                activeEvents.remove(event);
                logger.debug("Event deaktiviert: {}", event);
            });
        
        return this;
    }
    
    /**
     * Schaltet den Zustand eines Events um (aktiv -> inaktiv oder umgekehrt).
     * 
     * @param event Das umzuschaltende Event
     * @return Der neue Zustand des Events (true = aktiv, false = inaktiv)
     */
    public boolean toggleEvent(GameEvent event) {
        if (event == null) {
            logger.warn("Versuch, ein null-Event umzuschalten");
            return false;
        }
        
        boolean nowActive;
        if (activeEvents.contains(event)) {
            activeEvents.remove(event);
            nowActive = false;
            logger.debug("Event deaktiviert: {}", event);
        } else {
            activeEvents.add(event);
            nowActive = true;
            logger.debug("Event aktiviert: {}", event);
        }
        
        return nowActive;
    }
    
    /**
     * Schaltet den Kommentator ein oder aus.
     * Delegiert an den State Context basierend auf dem aktuellen Zustand.
     */
    public void toggleEnabled() {
        logger.debug("toggleEnabled(): Delegiere an State Context");
        boolean wasEnabled = isEnabled(); // Zustand vor dem Umschalten merken
        
        stateContext.toggle();
        
        boolean isNowEnabled = isEnabled(); // Zustand nach dem Umschalten holen
        notifyStateChanged(isNowEnabled); // Listener über den NEUEN Zustand informieren
        
        // Führe initialen Scan nur durch, wenn der Commenter gerade aktiviert wurde UND der initiale Scan noch nicht gemacht wurde
        if (!wasEnabled && isNowEnabled && initialScan) {
            logger.info("Kommentator aktiviert, führe initialen Scan durch...");
            previousGameState = gameStateTracker.updateAndGetCurrentState();
            initialScan = false; // Nur einmal scannen beim allerersten Einschalten
            logger.info("Initialer Scan abgeschlossen. Vorheriger Zustand: {}", previousGameState);
        } else if (wasEnabled && !isNowEnabled) {
             logger.info("Kommentator deaktiviert.");
        } else if (!wasEnabled && isNowEnabled) {
            // Kommentator wurde gerade aktiviert (aber initialer Scan wurde schon gemacht)
            logger.info("Kommentator aktiviert.");
        }
    }
    
    /**
     * Explicitly sets the enabled state of the commenter.
     * 
     * @param enabled The desired enabled state
     */
    public void setEnabled(boolean enabled) {
        logger.debug("setEnabled({}) aufgerufen. Aktueller Zustand: {}", enabled, isEnabled());
        if (enabled != isEnabled()) {
            // Use toggleEnabled() so the state pattern handles transitions properly
            toggleEnabled();
        } else {
            // Notify listeners even if no change is needed
            notifyStateChanged(enabled);
        }
    }
    
    /**
     * Ensures the commenter is in enabled state and performs initial scan if needed.
     * 
     * @return true if state changed, false otherwise
     */
    public boolean ensureEnabled() {
        boolean stateChanged = stateContext.ensureEnabled();
        
        if (initialScan) {
            logger.info("ensureEnabled(): Performing initial scan as initialScan flag was true.");
            previousGameState = gameStateTracker.updateAndGetCurrentState();
            initialScan = false; // Set initialScan to false after one scan
            logger.info("Initialer Scan nach ensureEnabled() abgeschlossen. Vorheriger Zustand: {}", previousGameState);
        } else if (stateChanged) {
            logger.info("ensureEnabled(): Zustand wurde zu 'aktiviert' geändert (kein initialer Scan nötig).");
        }
        
        // Unconditionally notify listeners to ensure UI is updated
        notifyStateChanged(true);
        
        return stateChanged;
    }
    
    /**
     * Prüft, ob der Kommentator aktiviert ist.
     * 
     * @return true, wenn der Kommentator aktiviert ist, sonst false
     */
    public boolean isEnabled() {
        // Delegiere die Abfrage an den State Context
        return stateContext.isEnabled();
    }
    
    /**
     * Benachrichtigt den Kommentator über eine Spieländerung.
     * Delegiert an den State Context basierend auf dem aktuellen Zustand.
     */
    public void notifyGameChange() {
        logger.debug("notifyGameChange(): Delegiere an State Context");
        // Delegiere den Aufruf an den State Context
        stateContext.notifyGameChange();
    }
    
    /**
     * Plant die Analyse einer Spieländerung nach der konfigurierten Verzögerung.
     */
    public void processGameChange() {
        
        logger.debug("processGameChange(): Plane Analyse nach Verzögerung ({}ms)", CHANGE_DELAY);
        
        notifyTimerStateChanged(true);
        
        if (pendingTask != null) {
            pendingTask.cancel();
            changeTimer.purge(); // Timer aufräumen
        }
        
        // Neue Aufgabe mit Verzögerung planen
        pendingTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    analyzeAndComment(); // Direktaufruf auf Timer-Thread, Swing-Teile über invokeLater
                } catch (Exception e) {
                    logger.error("Fehler während der Analyse und Kommentierung", e);
                    // Fehler im Verlauf anzeigen
                    historyManager.addToHistory("Interner Fehler bei der Kommentarerstellung: " + e.getMessage(), false);
                } finally {
                    // Timer-Zustand im Swing EDT aktualisieren
                    SwingUtilities.invokeLater(() -> notifyTimerStateChanged(false));
                }
            }
        };
        
        // Aufgabe einplanen
        changeTimer.schedule(pendingTask, CHANGE_DELAY);
    }
    
    /**
     * Analysiert den aktuellen Spielzustand und erzeugt einen Kommentar.
     */
    private void analyzeAndComment() {
        if (!isEnabled()) {
            logger.warn("analyzeAndComment aufgerufen, obwohl Kommentator deaktiviert ist.");
            return;
        }
        
        if (initialScan) {
            logger.info("Führe initialen Scan durch...");
            previousGameState = gameStateTracker.updateAndGetCurrentState();
            initialScan = false;
            logger.info("Initialer Scan abgeschlossen.");
            return; // Initialer Scan, kein Kommentar nötig
        }
        
        logger.info("--- Starte Analyse und Kommentierung ---");

        try {
            // Aktuellen Spielzustand holen
            GameState currentGameState = gameStateTracker.updateAndGetCurrentState();
            if (currentGameState == null) {
                logger.error("Aktueller Spielzustand konnte nicht ermittelt werden.");
                return;
            }
            
            logger.debug("Aktueller Zustand: {}, Vorheriger Zustand: {}", 
                        currentGameState, previousGameState);
            
            // Falls Spiel gerade initialisiert wurde, keinen Kommentar erstellen
            if (currentGameState.getCurrentScores() != null && 
                currentGameState.getCurrentScores().values().stream().allMatch(score -> score == 0)) {
                logger.info("Neues Spiel erkannt (alle Punkte 0). Überspringe Kommentierung.");
                previousGameState = currentGameState;
                return;
            }

            // Konfiguration für diesen Durchlauf erstellen
            AIConfig config = new AIConfig(
                commentMode,
                commentLength,
                new HashSet<>(activeEvents), // Kopie erstellen
                isEnabled()
            );
            
            // Ereignisse erkennen
            List<GameEvent> detectedEvents = Collections.emptyList(); // Initialisieren mit leerer Liste
            if (previousGameState != null) {
                 detectedEvents = eventDetector.analyzeGameChanges(previousGameState, currentGameState, config);
                 logger.info("Erkannte Events: {}", detectedEvents);
            } else {
                 logger.warn("Kein vorheriger Zustand verfügbar für Eventvergleich.");
            }
            
            // Nur bei relevanten Ereignissen kommentieren, 
            // aber EVERY_GAME immer ausführen wenn diese Option gesetzt ist
            if (!detectedEvents.isEmpty() || config.isEventEnabled(GameEvent.EVERY_GAME)) {
                generateAndOutputComment(currentGameState, detectedEvents, config);
            } else {
                logger.info("Keine relevanten Events für Kommentierung erkannt.");
            }
            
            // Aktuellen Zustand für nächsten Vergleich speichern
            previousGameState = currentGameState;

        } catch (Exception e) {
            // Unerwartete Fehler fangen
            logger.error("Unerwarteter Fehler während der Spielanalyse", e);
            historyManager.addToHistory("Fehler bei der Spielanalyse: " + e.getMessage(), false);
        } finally {
            logger.info("--- Analyse und Kommentierung abgeschlossen ---");
        }
    }
    
    /**
     * Generiert einen Kommentar für die erkannten Ereignisse und gibt ihn aus.
     */
    private void generateAndOutputComment(GameState currentState, List<GameEvent> events, AIConfig config) {
        try {
            logger.info("Generiere Kommentar für Events: {}", events);
            
            String comment = commentGenerator.generateComment(
                currentState, events, config
            );
            
            // Prüfe auf gültigen Kommentar
            if (comment == null || comment.trim().isEmpty()) {
                logger.warn("Leerer Kommentar generiert für Events: {}", events);
                return;
            }
            
            // Kommentar im Log anzeigen
            logger.info("Generierter Kommentar: {}", 
                         comment.length() > 50 ? comment.substring(0, 50) + "..." : comment);
            
            // Kommentar zur History hinzufügen
            historyManager.addToHistory(comment, true);
            
            // TTS-Ausgabe, wenn verfügbar
            if (ttsEngine != null && ttsEngine.isAvailable()) {
                try {
                    ttsEngine.speak(comment);
                } catch (TTSEngine.TTSEngineException e) {
                    logger.error("TTS-Fehler bei der Sprachausgabe", e);
                    historyManager.addToHistory("TTS-Fehler: " + e.getMessage(), false);
                }
            } else {
                logger.warn("TTS Engine nicht verfügbar, überspringe Sprachausgabe.");
            }
        } catch (Exception e) {
            logger.error("Fehler bei der Kommentargenerierung", e);
            historyManager.addToHistory("Fehler bei der Kommentargenerierung: " + e.getMessage(), false);
        }
    }

    
    
    
    
    // =============== HISTORY MANAGEMENT DELEGATION ===============
    
    
    /**
     * Öffnet das History-Frame und bringt es in den Vordergrund.
     */
    public void showHistoryFrame() {
        historyManager.showHistoryFrame();
    }
    
    /**
     * Versteckt das History-Frame.
     */
    public void hideHistoryFrame() {
        historyManager.hideHistoryFrame();
    }
    
    /**
     * Bringt das History-Frame in den Vordergrund.
     */
    public void bringToFront() {
        historyManager.bringToFront();
    }
    
    
    
    
    
    
    
    /**
     * Setzt den Kommentierungs-Modus.
     */
    public void setCommentMode(CommentMode mode) {
        if (mode != null) {
            this.commentMode = mode;
            logger.info("Kommentar-Modus geändert zu: {}", mode);
            // Listeners benachrichtigen
            for (AIGameCommenterListener listener : new ArrayList<>(listeners)) {
                try {
                    listener.onCommentModeChanged(mode.getDisplayName());
                } catch (Exception e) {
                    logger.error("Fehler beim Benachrichtigen des Listeners über Kommentarmodus-Änderung", e);
                }
            }
        }
    }
    
    /**
     * Wechselt zum nächsten Kommentarmodus.
     */
    public void cycleCommentMode() {
        CommentMode[] modes = CommentMode.values();
        CommentMode previousMode = commentMode;
        // Finde Index des aktuellen Modus, wickle bei Bedarf um
        int next = (IntStream.range(0, modes.length)
                .filter(i -> modes[i] == commentMode)
                .findFirst()
                .orElse(0) + 1) % modes.length;
        
        CommentMode nextMode = modes[next];
        setCommentMode(nextMode); // Use the existing method to set the mode
        logger.debug("Kommentar-Modus gewechselt von {} zu {}", previousMode.getDisplayName(), nextMode.getDisplayName());
    }
    
    // =============== LISTENER MANAGEMENT ===============
    
    /**
     * Fügt einen Listener hinzu.
     */
    public void addListener(AIGameCommenterListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    /**
     * Entfernt einen Listener.
     */
    public void removeListener(AIGameCommenterListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Benachrichtigt Listener über Zustandsänderungen.
     */
    private void notifyStateChanged(boolean enabled) {
        // Direkte Benachrichtigung ohne invokeLater
        listeners.forEach(listener -> {
            try {
                listener.onCommenterStateChanged(enabled);
            } catch (Exception e) {
                logger.error("Fehler beim Benachrichtigen des Listeners über Zustandsänderung", e);
            }
        });
    }

    /**
     * Benachrichtigt Listener über Änderungen des Timer-Status.
     */
    private void notifyTimerStateChanged(boolean active) {
        // Direkte Benachrichtigung ohne invokeLater
        listeners.forEach(listener -> {
            try {
                listener.onCommenterTimerStateChanged(active);
            } catch (Exception e) {
                logger.error("Fehler beim Benachrichtigen des Listeners über Timer-Zustandsänderung", e);
            }
        });
    }
    
    // =============== GETTER & SETTER ===============
    
    
    /**
     * Gibt den aktuellen Kommentierungsmodus zurück.
     */
    @Generated
    public CommentMode getCommentMode() {
        return commentMode;
    }
    
    /**
     * Gibt die aktuelle Kommentarlength zurück.
     */
    @Generated
    public int getCommentLength() {
        return commentLength;
    }

    /**
     * Setzt die Kommentarlength.
     * 
     * @param length Die neue Kommentarlength
     */
    @Generated
    public void setCommentLength(int length) {
        this.commentLength = length;
    }
    
    /**
     * Gibt die aktiven Ereignisse als Set zurück.
     * 
     * @return Ein unveränderliches Set mit den aktiven GameEvents
     */
    public Set<GameEvent> getActiveEventsSet() {
        return Collections.unmodifiableSet(activeEvents);
    }
    
    /**
     * Gibt die aktuell aktiven Ereignisse zurück.
     *
     * @return Das Set mit den aktiven Events
     */
    @Generated
    public Set<GameEvent> getActiveEvents() {
        return activeEvents;
    }


    @Generated
    public boolean isInitialScan() {
        return initialScan;
    }


    @Generated
    public void setInitialScan(boolean initialScan) {
        this.initialScan = initialScan;
    }
}
