package controller;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import model.FileAction;
import model.Sheet;

import org.slf4j.LoggerFactory;

import util.ai.commentgeneration.AIGameCommenter;

import view.Center;
import view.Platzierung;
import view.SheetHeader.ColumnHeaderToolTips;
import view.centerTabs.SessionStats;

/**
 * Die TableLogic-Klasse ist der zentrale Controller für die Spielstand-Logik.
 * Sie verwaltet die Tabelle, speichert Ergebnisse und berechnet Summen.
 * Diese Klasse erledigt folgende Aufgaben:
 * <p>
 * 1. Liest Wert und Anzahl der Spieler aus der Tabelle aus
 * 2. Berechnet die Gesamtsummen für jeden Spieler
 * 3. Verteilt den Grundwert an alle Spieler
 * 4. Aktualisiert die Tabelle bei Änderungen
 * 5. Berechnet den aktuellen Spielwert für aktive Boecke
 * 6. Addiert alle Boecke einer Zeile zusammen
 * <p>
 * Die Klasse ist als Singleton implementiert.
 */
public final class TableLogic implements Serializable {
    static final long serialVersionUID = 124566435;
    private static TableLogic instance = null;
    private Sheet sheet = Sheet.getInstance();
    /**
     * Column and row counts are cached at construction; addiereBoecke and ermittleSpielwert
     * refresh them, while summiereErgebnisse and verteileBockwert use the last cached values.
     */
    private int countC = sheet.getColumnCount();

    private int countR = sheet.getRowCount();

    private static int keyEnter = KeyEvent.VK_ENTER;


    /**
     * Columns 11 to 22 hold the Bock entries, 10 holds their sum, 9 the base value, 8 the game
     * value and 23 the game type.
     */
    private static final int BOECK_COLUMN = 10;

    private static final int VALUE_COLUMN = 9;


    private static final int FIRST_BOCK_COLUMN = 11;
    private static final int SPIELTYP_COLUMN = 23;

    private static final int SUM_COLUMN = 8;

    private int lastSelectedRow = 1;

    /**
     * Erstellt eine neue Instanz und startet die Event-Listener für die Tabelle.
     */
    private TableLogic() {
        // init registers listeners on the sheet, so constructing a second TableLogic would
        // register them twice; getInstance prevents that.
        init();
        AIGameCommenter.getInitializedInstance();
    }

    /**
     * Gibt die einzige Instanz der TableLogic-Klasse zurück (Singleton Pattern).
     *
     * @return Die TableLogic-Instanz
     */
    public static synchronized TableLogic getInstance() {
        if (instance == null)
            instance = new TableLogic();
        return instance;
    }


    public int getLastSelectedRow() {
        return lastSelectedRow;
    }

    public void setLastSelectedRow(int lastSelectedRow) {
        // Row 0 holds the totals, so only rows from 1 on are remembered as the selected row.
        if (lastSelectedRow > 0)
            this.lastSelectedRow = lastSelectedRow;
    }


    /**
     * Richtet den Listener ein, der auf Änderungen in der Tabelle reagiert.
     * Diese Methode fügt einen PropertyChangeListener hinzu, der immer dann
     * ausgelöst wird, wenn sich die Tabelle ändert. Dann ruft der Listener
     * die entsprechenden Methoden auf, um alles entsprechend zu aktualisieren.
     */
    private void init() {
        sheet.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Every property change recalculates, refreshes the stats and autosaves to file
                // whenever a file path is set.
                aktualisiereSheet();//Berechnung
                SessionStats.getInstance().aktualisiereSessionStats();
                FileAction fileAction = FileAction.getInstance();
                String filePath = FileAction.getFilePath();
                if (filePath != null && !filePath.isEmpty()) {
                    fileAction.saveTableToFile(FileAction.getFileName());
                    LoggerFactory.getLogger("GAMESTATS").info("TableLogic.PropertyChangeListener --> Tabelle in File autogespeichert...");
                }
            }
        });
        addListeners();
    }


    private void addListeners() {
        // Listener für Tastaturereignisse
        sheet.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Nur bei relevanten Navigationstasten aktiv werden
                if (e.getKeyCode() == KeyEvent.VK_UP ||
                        e.getKeyCode() == KeyEvent.VK_DOWN ||
                        e.getKeyCode() == KeyEvent.VK_LEFT ||
                        e.getKeyCode() == KeyEvent.VK_RIGHT ||
                        e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // The handler runs later on the EDT so that it reads the selection after the
                    // key has moved it.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            int selectedRow = sheet.getSelectedRow();
                            int selectedColumn = sheet.getSelectedColumn();
                            if (selectedRow > 0) {
                                setLastSelectedRow(selectedRow);
                                Platzierung.getInstance().aktualisierePlatzierung(selectedRow, sheet.getSpielerAnzahl());
                            }
                            if (selectedColumn==VALUE_COLUMN){
                                spieltypTrigger(selectedColumn,selectedRow,e.getKeyCode());
                            }
                        }
                    });
                }
            }

        });

        // Listener für Mausklicks
        sheet.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Bestimmt die Zeile, die angeklickt wurde
                int row = sheet.rowAtPoint(e.getPoint());
                if (row > 0) {
                    setLastSelectedRow(row);
                    Platzierung.getInstance().aktualisierePlatzierung(row, sheet.getSpielerAnzahl());
                }
            }
        });
    }



    /**
     * Öffnet nach Enter in der Wert-Spalte den Editor der Spieltyp-Spalte der zuvor bearbeiteten Zeile.
     */
    public void spieltypTrigger(int column, int row, int keyCode) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (keyCode != keyEnter) return;
                // Enter has already moved the selection down one row, so the edited row is the one
                // above; row 0 is never targeted.
                int nextRow = row - 1;
                if (nextRow <= 0) return;
                sheet.editCellAt(nextRow, SPIELTYP_COLUMN);

                if (sheet.getEditorComponent() != null) {
                    String spieltypValue = (String) sheet.getValueAt(nextRow, SPIELTYP_COLUMN);
                    // The editor gets focus only while the game type is empty or shorter than 3
                    // characters, so a type already entered is left alone.
                    if (spieltypValue == null || spieltypValue.length() < 3) {
                        sheet.getEditorComponent().requestFocusInWindow();
                    }
                }
            }
        });
    }





    /**
     * Führt alle wichtigen Aktualisierungen der Tabelle durch.
     * Diese Methode wird nach jeder relevanten Änderung in der Tabelle aufgerufen
     * und stellt sicher, dass alle Daten konsistent bleiben.
     */
    public void aktualisiereSheet() {
        // The order matters: the Bock sum feeds the game value, the game value feeds the player
        // cells, and the player cells feed the totals.
        addiereBoecke();
        ermittleSpielwert();
        setzeWertAufSpieler();
        summiereErgebnisse();
        changeSpielerzahl();
        initToolTipEvent();
        Platzierung.getInstance().aktualisierePlatzierung(lastSelectedRow, sheet.getSpielerAnzahl());
        
        // AIGameCommenter benachrichtigen wenn Tabelle geändert wurde
        notifyAIGameCommenter();
    }
    
    /**
     * Benachrichtigt den AIGameCommenter über Tabellenänderungen
     */
    private void notifyAIGameCommenter() {
        try {
            AIGameCommenter commenter = AIGameCommenter.getInitializedInstance();
            if (commenter != null && commenter.isEnabled()) {
                commenter.notifyGameChange();
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(TableLogic.class).error("Fehler beim Benachrichtigen des AIGameCommenter: {}", e.getMessage(), e);
        }
    }

    /**
     * Ermittelt die Anzahl der aktuellen Spieler in der Tabelle.
     * Aktualisiert im Sheet die Spieleranzahl und bei ungültigen Werten warnt es den Nutzer.
     */
    public void changeSpielerzahl() {
        int spielerAnzahl;
        try {
            Object value = sheet.getValueAt(0, 9);
            // An empty cell counts as 5 players; text that is not a number, or a value outside 3
            // to 7, also becomes 5 and warns the user.
            spielerAnzahl = Integer.parseInt(value != null ? value.toString() : String.valueOf(5));
            if (spielerAnzahl < 3 || spielerAnzahl > 7) {
                throw new NumberFormatException("Ungültiger Bereich");
            }
        } catch (NumberFormatException e) {
            spielerAnzahl = 5;
            Center.getInstance().userWarnung("Spieleranzahl muss ganzzahlig zwischen 3 und 7 liegen!", "red");
        }
        // The corrected count is written back to cell (0, 9), so the next recalculation reads a
        // valid value.
        sheet.setValueAt(spielerAnzahl, 0, 9);
        sheet.setSpielerAnzahl(spielerAnzahl);
        sheet.repaint();

    }

    /**
     * Berechnet die Gesamtsummen für jede Spaltne in der Zeile 0.
     * Summiert die Werte der Spalten 1-7 von Zeile 1 bis zum Ende.
     */
    public void summiereErgebnisse() {
        int sum;
        int s;

        for (int c = 1; c <= 7; c++) {
            sum = 0;
            // Row 0 holds the totals, so summing starts at row 1.
            for (int r = 1; r < countR; r++) {
                s = getIntegerValueFromCell(r, c, 0);
                sum += s;
            }
            sheet.setValueAt(sum, 0, c);
        }
    }

    /**
     * Weist den Spielwert allen aktiven Spielern zu.
     * Verteilt den berechneten Spielwert auf alle Spieler mit einem Eintrag in der Zeile.
     * Boolean-Werte werden unverändert zurückgeschrieben, leere Zellen bleiben leer.
     */
    public void setzeWertAufSpieler() {
        int value;
        for (int r = 1; r < countR; r++) {
            value = getIntegerValueFromCell(r, SUM_COLUMN, 0);
            // Rows without a game value are left untouched; otherwise every non-empty player cell
            // is overwritten with that row's game value.
            if (value != 0) {
                for (int c = 1; c <= 7; c++) {
                    Object val = sheet.getValueAt(r, c);
                    if (val instanceof Boolean) {
                        // Boolean cells are written back unchanged, which keeps their type.
                        sheet.setValueAt(val, r, c);
                    } else {
                        String playerString = (val != null) ? val.toString() : "";
                        if (!playerString.isEmpty()) {
                            sheet.setValueAt(value, r, c);
                        } else
                            sheet.setValueAt("", r, c);
                    }
                }
            }
        }

    }

    /**
     * Berechnet den Spielwert für jede Zeile.
     * Der Spielwert ergibt sich aus dem Grundwert multipliziert mit 2^n,
     * wobei n die Summe der Boecke in der Zeile ist.
     */
    public void ermittleSpielwert() {
        countR = sheet.getRowCount();
        for (int row = 1; row < countR; row++) {
            try {
                int boecke = getIntegerValueFromCell(row, BOECK_COLUMN, 0);
                int wert = getIntegerValueFromCell(row, VALUE_COLUMN, 0);
                // For example, a value of 5 with 2 Boecke gives 5 * 2^2 = 20; a result of 0 is
                // shown as an empty cell.
                int spielwert = (int) (wert * Math.pow(2, boecke));
                sheet.setValueAt(spielwert != 0 ? spielwert : "", row, 8);
            } catch (Exception e) {
                LoggerFactory.getLogger("GAMESTATS").error("Fehler bei der Berechnung des Spielwerts in Zeile " + row + ": " + e.getMessage());
                sheet.setValueAt("", row, 8);
            }
        }
    }





    /**
     * Konvertiert einen String sicher in eine Ganzzahl.
     * Wenn der String nicht in eine Zahl umgewandelt werden kann, wird 0 zurückgegeben.
     * Diese Methode ist sicherer als die direkte Verwendung von Integer.parseInt()
     */
    private int parseInteger(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0; // Standardwert bei Parsefehler
        }
    }

    /**
     * Holt einen Wert aus einer Zelle, validiert ihn und gibt ihn als Integer zurück.
     * Diese Hilfsmethode vereinfacht den Zugriff auf Zellenwerte und wandelt sie
     * sicher in Integer um, wobei ungültige Werte durch einen Default-Wert ersetzt werden.
     *
     * @param rowIndex         Zeilenindex
     * @param columnIndex      Spaltenindex
     * @param defaultIfInvalid Default-Wert, falls Zelle keine gültige Ganzzahl enthält
     * @return Der Ganzzahlwert der Zelle oder der Default-Wert
     */
    private int getIntegerValueFromCell(int rowIndex, int columnIndex, int defaultIfInvalid) {
        Object value = sheet.getValueAt(rowIndex, columnIndex);
        if (value == null) {
            return defaultIfInvalid;
        }
        String valueStr = value.toString();
        if (valueStr.isEmpty()) {
            return defaultIfInvalid;
        }
        int intValue = parseInteger(valueStr);
        // Bei ungültiger Zahl oder 0 wird auch der Default-Wert zurückgegeben
        return (intValue != 0) ? intValue : defaultIfInvalid;
    }


    /**
     * Summiert die Werte der Bock-Spalten 11 bis 22 einer Zeile; die Summe ist ausschlaggebend für die Berechnung des Spielwertes.
     * Aktualisiert das Ergebnis im Sheet für jede Zeile.
     */
    public void addiereBoecke() {
        countC = sheet.getColumnCount();
        countR = sheet.getRowCount();

        for (int row = 1; row < countR; row++) {
            try {
                int sum = 0;
                // Durchsuche alle Bock-Spalten
                for (int col = FIRST_BOCK_COLUMN; col <= 22; col++) { // 11 = erste Bock-Spalte, 22 = letzte
                    // Bock columns beyond the table's width are skipped, so narrower tables still
                    // sum the columns they have.
                    if (col < countC) {
                        sum += getIntegerValueFromCell(row, col, 0);
                    }
                }
                // Aktualisiere die Summe (Spalte 10) in der aktuellen Zeile
                sheet.setValueAt(sum != 0 ? sum : "", row, BOECK_COLUMN);
            } catch (Exception e) {
                LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Addieren der Böcke in Zeile " + row + ": " + e.getMessage());
            }
        }
    }


    /**
     * Erstellt die Tooltips für die Spaltenüberschriften.
     * Für jede Spalte wird ein Tooltip hinterlegt, der angezeigt wird,
     * wenn der Benutzer mit der Maus über einen Header fährt.
     */
    public void initToolTipEvent() {
        try {
            JTableHeader header = sheet.getTableHeader();
            if (header == null) {
                LoggerFactory.getLogger("GAMESTATS").warn("TableHeader ist null in initToolTipEvent");
                return;
            }
            
            ColumnHeaderToolTips tips = ColumnHeaderToolTips.getInstance();
            
            // Spaltentitel und Tooltips setzen
            int columnCount = sheet.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                // Each tooltip text is the column index, for example "Col 3", keyed by the header
                // text.
                tips.setToolTip(header.getColumnModel().getColumn(i).getHeaderValue().toString(), "Col " + i);
            }
            
            // Listener nur hinzufügen, wenn noch keiner registriert ist
            boolean hasTooltipListener = false;
            // This method runs on every recalculation, so the listener check keeps it from being
            // added to the header more than once.
            for (MouseMotionListener listener : header.getMouseMotionListeners()) {
                if (listener instanceof ColumnHeaderToolTips) {
                    hasTooltipListener = true;
                    break;
                }
            }
            
            if (!hasTooltipListener) {
                header.addMouseMotionListener(tips);
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Initialisieren der Tooltips: " + e.getMessage(), e);
        }
    }

    public void verschiebeSpalte(int fromColumn, int toColumn) {
    }

    public void setEssenSpender(String string) {
        Sheet.getInstance().setEssenSpender(string);
    }

    /**
     * Verteilt einen Bock-Wert auf die Zeilen ab der angegebenen Zeile, eine pro Spieler.
     * Wenn Wert 0 ist, werden alle Boecke entfernt.
     * Ansonsten wird der Wert unverändert in die Bock-Spalte eingetragen.
     *
     * @param row         Die erste Zeile, die geändert wird
     * @param column      Die Bock-Spalte
     * @param boeckNumber Der einzutragende Bock-Wert
     */
    public void verteileBockwert(int row, int column, int boeckNumber) {
        // Only the Bock columns 11 to 22 are accepted; other columns are ignored.
        if (column < 11 || column >= 23) return;

        int spielerAnzahl = sheet.getSpielerAnzahl();
        if (spielerAnzahl <= 0) return;

        if (boeckNumber == 0) {
            // Boecke löschen für alle Spieler
            for (int i = 0; i < spielerAnzahl; i++) {
                int spielerRow = row + i;
                // Rows beyond the cached row count are skipped, so a start row near the end fills
                // fewer rows than there are players.
                if (spielerRow < countR) {
                    sheet.setValueAt("", spielerRow, column);
                }
            }
            return;
        }

        int[] bockwerte = berechneBockVerteilung(boeckNumber, spielerAnzahl);

        for (int i = 0; i < spielerAnzahl; i++) {
            int spielerRow = row + i;
            if (spielerRow < countR) { // Sicherheitsprüfung
                sheet.setValueAt(bockwerte[i], spielerRow, column);
            }
        }

        // Calculate values after changes
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                addiereBoecke();       // Summe Böcke
                ermittleSpielwert();   // Spielwert mit Böcken
                sheet.repaint();       // Tabelle neu zeichnen
            }
        });
    }

    /**
     * Erstellt ein Array, in dem jeder Spieler denselben Bock-Wert erhält.
     *
     * @param maxBoeckNumber Der Bock-Wert
     * @param spielerAnzahl  Anzahl der Spieler, die den Bockwert erhalten sollen
     * @return Array mit dem Bock-Wert für jeden Spieler
     */
    private int[] berechneBockVerteilung(int maxBoeckNumber, int spielerAnzahl) {
        int[] boecke = new int[spielerAnzahl];
        for (int i = 0; i < spielerAnzahl; i++) {
            boecke[i] = maxBoeckNumber;
        }
        return boecke;
    }
}
