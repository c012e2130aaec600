package controller;

import model.FileAction;
import model.Sheet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.TableToJson;

import view.centerTabs.HallOfFame;
import view.centerTabs.SessionStats;

/**
 * Diese Klasse ist für die automatische Wartung der Statistiken zuständig.
 * Sie läuft als eigener Thread im Hintergrund und speichert die Spielstände
 * in regelmäßigen Abständen automatisch in der Datenbank.
 */
public class StatsMaintenanceToDatabase implements Runnable {
    /**
     * Pause between maintenance rounds, in milliseconds: 10000 ms is 10 seconds.
     */
    private final Integer SLEEPTIME = 10000;
    private Thread thread;
    private Logger logger = LoggerFactory.getLogger(StatsMaintenanceToDatabase.class);

    /**
     * Konstruktor, der den Hintergrund-Thread startet.
     */
    public StatsMaintenanceToDatabase() {
        // The thread is started from the constructor, so run can begin before the object is fully
        // handed back to its caller.
        start();
    }

    /**
     * Setzt den Thread in Gang und übernimmt folgende Aufgaben:
     * in einer Endlosschleife
     * 1. Überprüft die Datenkonsistenz der Statistiken
     * 2. Schreibt Änderungen in die Datenbank (falls ein Dateiname existiert)
     * 3. Aktualisiert die Sitzungsstatistiken im Hintergrund
     * 4. Sorgt für Wartezeiten zwischen den Aktionen
     * 5. Beendet den Thread bei Unterbrechung
     */
    @Override
    public void run() {
        while (true) {
            // The return value is ignored; the call only makes sure the FileAction singleton
            // exists before its static getters are read.
            FileAction.getInstance();
            ensureSessionStatsDataConsistency();

            // Database writes happen only while a file name is set; without one, only the session
            // stats are refreshed.
            if (FileAction.getFileName() != null && !FileAction.getFileName().equals("")) {
                try {
                    writeToDatabase();
                    SessionStats.getInstance().aktualisiereSessionStats();
                    Thread.sleep(SLEEPTIME);
                } catch (InterruptedException e) {
                    // An interrupt while sleeping ends the loop, and the flag is set again for the
                    // thread's owner.
                    logger.error(getClass().toString() + "->" + e.getCause() + "->" + e.getMessage());
                    Thread.currentThread().interrupt();
                    break;
                }
            } else {
                SessionStats.getInstance().aktualisiereSessionStats();
                try {
                    Thread.sleep(SLEEPTIME);
                } catch (InterruptedException e) {
                    logger.error(getClass().toString() + "->" + e.getCause() + "->" + e.getMessage());
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }


    /**
     * Stellt sicher, dass die Daten für die Sitzungsstatistiken konsistent sind.
     * Aktualisiert die Summen im Sheet.
     * Erstellt eine Liste der Spieler mit ihren Ergebnissen.
     */
    private void ensureSessionStatsDataConsistency() {
        TableLogic.getInstance().aktualisiereSheet();
        // The result is thrown away; only the side effects of computing the sorted results are
        // wanted.
        Sheet.getInstance().getSortedSpielerResults();
    }


    /**
     * Gibt den Anfang der Tabelle als JSON auf der Konsole aus (höchstens 1500 Zeichen).
     */
    public void testAusgaben() {
        String json = TableToJson.convertTableToJson(Sheet.getInstance()).toString(2);
        // The output is cut to at most 1500 characters; Math.min keeps substring in bounds for
        // shorter JSON.
        String helper = json.substring(0, Math.min(1500, json.length()));
        System.out.println(helper);

    }


    /**
     * Gibt den aktuellen Hintergrund-Thread zurück.
     * @return Der Thread, in dem die Statistiken gewartet werden
     */
    public Thread getThread() {
        return thread;
    }

    /**
     * Startet den Hintergrund-Thread, falls er noch nicht läuft.
     */
    public void start() {
        // Calling start again does nothing once a thread exists, even if that thread has already
        // ended.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Leitet Schreibbefehle an den Menu-Logik Manager weiter und zeichnet die Hall of Fame neu.
     */
    public void writeToDatabase() {
        MenuLogic.getInstance().saveToDbActions();
        HallOfFame.getInstance().repaint();
    }
}
