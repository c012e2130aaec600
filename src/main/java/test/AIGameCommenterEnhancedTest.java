package test;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.CommentHistoryManager;
import util.ai.commentgeneration.GameEvent;
import util.ai.commentgeneration.PlayerProfile;
import util.ai.tts.DummyTTSEngine;
import util.api.DokoApiClient;

/**
 * Test der erweiterten AIGameCommenter-Klasse mit neuen Funktionen.
 */
public class AIGameCommenterEnhancedTest {
    
	public static void main(String[] args) {
        try {
            System.out.println("Starting AIGameCommenterEnhancedTest...");
            
            // Dummy TTS-Engine und API-Client erstellen
            System.out.println("Initializing AIGameCommenter instance...");
            DummyTTSEngine dummyTTS = new DummyTTSEngine();
            DokoApiClient apiClient = new DokoApiClient();
            
            // Instanz zurücksetzen, um sicherzustellen, dass keine alte Reflection-Instanz verwendet wird
            resetSingletonInstance();
            
            // Singleton-Instanz holen
            AIGameCommenter commenter = AIGameCommenter.getInstance(dummyTTS, apiClient);
            System.out.println("AIGameCommenter instance obtained and initialized.");
            
            // Überprüfe, ob der Kommentator aktiviert ist
            if (!commenter.isEnabled()) {
                commenter.toggleEnabled();
                System.out.println("Commenter enabled: " + commenter.isEnabled());
            }
            
            // Teste neue Kommentarmodi
            System.out.println("\nTesting new comment modes...");
            System.out.println("Initial mode: " + commenter.getCommentMode().getDisplayName());
            
            // Wechsle durch alle Modi
            for (int i = 0; i < 7; i++) { // 7 Modi zum Testen
                commenter.cycleCommentMode();
                System.out.println("Cycled to mode: " + commenter.getCommentMode().getDisplayName());
            }
            
            // Teste neue Spielereignisse
            System.out.println("\nTesting new game events...");
            // Prints the enabled flag kept on each GameEvent constant, which is shared state
            // across the whole JVM.
            for (GameEvent event : GameEvent.values()) {
                System.out.println("Event: " + event.getDisplayName() + " - Enabled: " + event.isEnabled());
            }
            
            // Spielerprofil-Test wird übersprungen
            System.out.println("\nTesting player profiles...");
            System.out.println("Skipping player profile test section - needs refactoring for GameStateTracker.");
            
            // Bockrunden-Test wird übersprungen
            System.out.println("\nTesting bock information...");
            System.out.println("Skipping bock test section - needs refactoring for GameStateTracker.");
            
            // Zeige die erweiterte Benutzeroberfläche mit Einstellungen-Tab
            System.out.println("\nShowing enhanced UI with settings tab...");
            commenter.showHistoryFrame();
            
            // One-element array so the lambda can assign the frame despite the effectively-final
            // rule.
            final JFrame[] testFrame = new JFrame[1];
            // Swing components are created on the event dispatch thread; main continues without
            // waiting for it.
            SwingUtilities.invokeLater(() -> {
                // Erstelle ein Test-Fenster
                testFrame[0] = new JFrame("Test Control");
                testFrame[0].setSize(300, 100);
                // EXIT_ON_CLOSE already ends the JVM when this frame closes, after windowClosing
                // listeners run.
                testFrame[0].setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                testFrame[0].setVisible(true);
                
                // Füge einen Window Listener hinzu, um zu beenden, wenn das Test-Fenster geschlossen wird
                testFrame[0].addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.out.println("Test completed.");
                        System.exit(0); // Explizit beenden, um sicherzustellen, dass alle Threads gestoppt werden
                    }
                });
            });
            
            // Führe einen Test für den Kommentar mit der neuen Prompt-Generierung durch
            System.out.println("\nGenerating test comment with enhanced prompt...");
            // Verwende Reflection, um direkt auf die historyManager-Instanz zuzugreifen
            Field historyManagerField = AIGameCommenter.class.getDeclaredField("historyManager");
            historyManagerField.setAccessible(true);
            CommentHistoryManager historyManager = (CommentHistoryManager) historyManagerField.get(commenter);
            // Testkommentar zur Historie hinzufügen
            historyManager.addToHistory("Test der erweiterten Kommentarfunktionen mit Spielerprofilen und Kontextinformationen.", false);
            
            // Der Hauptthread wird durch das UI offen gehalten - kein Sleep notwendig
            
        } catch (Exception e) {
            System.err.println("Error in AIGameCommenterEnhancedTest: " + e.getMessage());
            e.printStackTrace();
        }
        // Kein System.exit() - die Anwendung bleibt für den Test offen
    }
    
    /**
     * Setzt die statische Singleton-Instanz von AIGameCommenter zurück, um sicherzustellen,
     * dass eine neue Instanz verwendet wird.
     */
    private static void resetSingletonInstance() throws Exception {
        // Verwende Reflection, um auf das statische Feld instance zuzugreifen
        Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
        instanceField.setAccessible(true);
        instanceField.set(null, null); // Setze die statische Instanz auf null
    }
    
    /**
     * Erstellt einige Beispiel-Spielerprofile für Testzwecke auf der gegebenen Instanz.
     * ACHTUNG: Diese Methode muss angepasst werden, um mit dem neuen GameStateTracker zu arbeiten.
     */
    private static void createSamplePlayerProfiles(AIGameCommenter commenter) {
         System.out.println("WARNING: createSamplePlayerProfiles needs refactoring for GameStateTracker.");
         // Diese Funktion muss umgeschrieben werden,
         // um Daten an den GameStateTracker über die AIGameCommenter-Instanz zu senden.
         String[] playerNames = {"Thomas", "Anna", "Michael", "Sarah"};
         
         // Profiles are built only locally and discarded; nothing reaches the commenter.
         for (String name : playerNames) {
             // Erstelle ein Profil-Objekt (nur lokal für diesen Test)
             PlayerProfile profile = new PlayerProfile(name);
             // Setze einige Spielstatistiken (nur lokal)
             for (int i = 0; i < 10; i++) {
                 boolean won = i % 2 == 0; // Jedes zweite Spiel wird gewonnen
                 // Wins score 20 to 49 points, losses -10 to -29, since Math.random() is in [0,
                 // 1).
                 int points = won ? 20 + (int)(Math.random() * 30) : -10 - (int)(Math.random() * 20);
                 profile.addGameResult(points, won);
             }
             // Simuliere einen ELO-Rating-Verlauf (nur lokal)
             int rating = 100;
             for (int i = 0; i < 5; i++) {
                 // Math.random()*40 lies in [0, 40), so the cast gives 0..39 and the change is
                 // -20..19.
                 int change = (int)(Math.random() * 40) - 20; // -20 bis +19
                 rating += change;
             }
             // TODO: Methode im GameStateTracker aufrufen, um Spielerstatistik hinzuzufügen/zu aktualisieren.
         }
     }
    
    /**
     * Fügt einige Beispiele für Bock-Rundeninfos hinzu auf der gegebenen Instanz.
     * ACHTUNG: Diese Methode muss angepasst werden, um mit dem neuen GameStateTracker zu arbeiten.
     */
    private static void addSampleBockHistory(AIGameCommenter commenter) {
         System.out.println("WARNING: addSampleBockHistory needs refactoring for GameStateTracker.");
         // TODO: An GameStateTracker senden, wie der Bockzustand geändert wurde (activateBock, advanceBockRound, resetBockState)
    }
    
    /**
     * Analyse von Bock-Trends kann hier aufgerufen werden, um die Funktionalität zu testen.
     * ACHTUNG: Diese Methode muss angepasst werden, um mit dem neuen GameStateTracker zu arbeiten.
     */
    private static String detectBockTrends(AIGameCommenter commenter) {
         System.out.println("WARNING: detectBockTrends needs refactoring for GameStateTracker.");
         // Diese Funktion muss im GameStateTracker implementiert werden.
         return "Skipped (needs refactoring)";
     }
 }
