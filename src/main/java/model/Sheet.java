package model;

import controller.TableLogic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.LoggerFactory;

import util.FTPSUpload;
import util.HeaderEditorHelper;
import util.ui.GameStatsTheme;
import util.ui.ResolutionManager;
import util.ui.SheetUIHelper;

import view.Center;
import view.MainFenster;
import view.SheetHeader.EditableHeader;

/**
 * Singleton JTable whose fixed 101x24 grid is addressed by the indices in SheetColumns. Row 0 is
 * the summary row and every other row is one game.
 */
public final class Sheet extends JTable {

    private static final long serialVersionUID = 4551L;
    /**
     * Set only while verteileBockwert runs. The model listener returns early while it is true, so
     * cells written during the distribution do not start another distribution.
     */
    private boolean isProcessingBockVerteilung = false;

    /** Der TableModelListener für Sheet-Aktualisierung und Bockverteilung (siehe addModelListener). */
    private TableModelListener modelListener;

    /**
     * The row and column counts must match ROWS and COLS in SheetDataManager, which writes every
     * cell of this grid by index.
     */
    private static final Integer ROWS = 101;
    private static final Integer COLS = 24;

    private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 15);
    private static final Font COMBO_FONT = new Font("SansSerif", Font.PLAIN, 11);
    private static final Font HEADER_FONT = new Font("SansSerif", Font.PLAIN, 18);

    /** Spaltenindizes für Spieler 1-7 */
    private static final int[] SPIELER_COLUMNS = {1, 2, 3, 4, 5, 6, 7};

    /** Verfügbare Spieltypen */
    @Getter
    private static final String[] GAME_TYPES = {
        "", "Normal", "Hochzeit-mit-Partner", "Solo-Schellen", "Solo-Herz", "Solo-Grün",
        "Solo-Kreuz", "Solo-Trumpf", "Solo-Fleischlos", "Solo-Damen", "Solo-Buben",
        "Solo-Damen-Buben", "3-Trumpf-abgeben", "Hochzeit-allein-gelassen", "Hochzeit-still",
        "-------------------------", "Doppelkopf", "Skat", "unbestimmt"
    };

    /** Helper für Spielerverwaltung in den Headern */
    @Getter @Setter
    private HeaderEditorHelper headerEditorHelper;

    /** Spaltenindex für Spieltyp */
    @Getter
    private final SheetColumns gameTypeColumn = SheetColumns.SPIELTYP;

    /** Anzahl der Spieler */
    @Getter
    private int spielerAnzahl = 5;

    @lombok.Getter @lombok.Setter
    private Font font = DEFAULT_FONT;
    @lombok.Getter
    private Font comboFont = COMBO_FONT;

    private String ipExt = FTPSUpload.getInstance().getIpExt();
    private String userID = FTPSUpload.getInstance().getUserID();

    @Getter @Setter
    private HeaderSelector headerSelector;

    @Getter @Setter
    private HeaderEditor headerEditor;

    @Getter @Setter
    private JComboBox<String> spielTyp = new JComboBox<>();

    private static final String[] initialColumnNames = {"Nr", "SP1", "SP2", "SP3", "SP4", "SP5", "SP6", "SP7",
            "Wert", "Spiel(er)", "Böcke", "B1", "B2", "B3", "B4", "B5", "B6", "B7", "B8", "B9",
            "B10", "B11", "B12", "Spieltyp"
    };

    /**
     * This array is the name source for getColumnByNick. Headers changed through the column model
     * do not update it; only restoreColumnNamesToInit resets it.
     */
    @Getter @Setter
    private Object[] columnNames = initialColumnNames.clone();

    /**
     * Holder-Klasse für Thread-sichere Singleton-Instanzierung
     * (Initialization-on-demand holder idiom).
     */
    private static class Holder {
        /**
         * Built on the first getInstance call. Building it runs initSheet, which loads the player
         * entries and reads the FTPSUpload values.
         */
        private static final Sheet INSTANCE = new Sheet();
    }

    private Sheet() {
        // The JTable(int, int) constructor creates a DefaultTableModel of 101 rows by 24 columns,
        // with the columns generated from it.
        super(ROWS, COLS);
        initSheet();
    }

    /**
     * Public Zugriffsmethode auf die Singleton-Instanz.
     * Verwendet die Holder-Klasse für Lazy Initialization und Thread-Sicherheit.
     *
     * @return Die einzige Instanz der Sheet-Klasse
     */
    public static Sheet getInstance() {
        return Holder.INSTANCE;
    }

    /** Erzeugt das Sheet mit dem vordefinierten/vorgegebenen Tabellenlayout. */
    public void initSheet() {
        // Eigener Tabellenheader für :klick:-Events
        setTableHeader(new EditableHeader(getColumnModel()));
        // Beim erneuten Aufruf (neues Blatt, Laden) den neuen Header auch in die ScrollPane setzen
        configureEnclosingScrollPane();
        // The header editor must be installed before this listener is attached, because the
        // listener is added to that header component.
        getTableHeader().addMouseListener(new HeaderSelector(this, new model.sqlite.SpielerEntityImpl().getAllEntries()));

        //-- Table Setup --//
        // Spaltenbreite anpassen
        setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        setAutoscrolls(true);
        // The row height scales with the display, e.g. a table scale of 1.5 gives 52 * 1.5 = 78
        // pixels.
        setRowHeight((int) (52 * ResolutionManager.getInstance().getTableScale()));
        // Schriftarten anpassen
        setFont(font);
        getTableHeader().setFont(HEADER_FONT);
        // einzelne Zellen sind auswählbar
        setCellSelectionEnabled(true);
        // Spalten können nicht umsortiert werden
        getTableHeader().setReorderingAllowed(false);
        // Spaltenbreite nicht automatisch an Fenster anpassen
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Konfiguriere alle Spalten - mit SheetUIHelper
        SheetUIHelper.configureColumns(this);

        // Initialisiere alle Zeilen mit leeren Strings und setze Standardwerte - mit SheetDataManager
        SheetDataManager.initializeRowData(this, ipExt, userID);

        // Header einrichten - mit SheetUIHelper
        SheetUIHelper.setupHeaders(this);

        // Zellen-Renderer initialisieren - mit SheetUIHelper
        SheetUIHelper.initializeCellRenderers(this);

        // Spaltenbreite für Spielnummer setzen
        try {
            // The guard skips the width setup when no columns exist. With the default scale of
            // 1.0, the number column is between 30 and 70 pixels wide.
            if (this.getColumnModel().getColumnCount() > 0) {
                this.getColumnModel().getColumn(0).setMinWidth(30);
                this.getColumnModel().getColumn(0).setMaxWidth((int) (70 * ResolutionManager.getInstance().getTableScale()));
                this.getColumnModel().getColumn(0).setPreferredWidth((int) (70 * ResolutionManager.getInstance().getTableScale()));
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("GAMESTATS").warn("Konnte Spielnummern-Spalte nicht explizit setzen", e);
        }

        // Setup für Spieltyp-Dropdown, Spielergebnis-Validierung und Bock-Validierung
        defineSpieltypCombo();
        // The editors are attached to columns of the current column model, so they must be set
        // after configureColumns has run.
        setupValidationGameResultsColumn();  // Validierung für die Spieler-Spalte (nur Ganzzahlen)
        // Füge TableModelListener hinzu für Bockverteilung
        addModelListener();
        setupIntegerValidationForBoecke();  // Validierung für Bock-Spalten (nur Zahlen 0-9)

        // Dropdowns aktivieren wenn HeaderEditorHelper gesetzt wurde
        if (headerEditorHelper != null) {
            // headerEditorHelper is still null during construction, because no setter can run
            // before the constructor returns, so the first build always takes the empty-array
            // branch.
            aktualisiereHeaderDropdowns(this, headerEditorHelper.getPlayerList().toArray(new String[0]));
        } else {
            // Fallback: Leere Arrays wenn kein HeaderEditorHelper gesetzt
            aktualisiereHeaderDropdowns(this, new String[0]);
        }
    }

    /**
     * Ersetzt das Tabellenmodell durch ein leeres Modell gleicher Größe
     * und behält das Spaltenmodell bei.
     */
    public void reloadTable() {
        TableColumnModel cm = this.getColumnModel();
        // setModel recreates columns from the new model. Putting the old column model back keeps
        // the existing widths, editors, renderers and header values.
        this.setModel(new DefaultTableModel(this.getRowCount(), this.getColumnCount()));
        this.setColumnModel(cm);

        this.repaint();
        // The header is a separate component and is not repainted together with the table body.
        this.getTableHeader().repaint(); // Table Header muss explizit neu gezeichnet werden
    }

    /**
     * Erstellt ein neues, leeres Abrechnungsblatt.
     */
    public void createNewAbrechnungsblatt() {
        // Initialisiere alle Zeilen mit leeren Strings und setze Standardwerte - mit SheetDataManager
        SheetDataManager.initializeRowData(this, this.ipExt, this.userID);

        // Spieler-Header auf Standardnamen zurücksetzen
        TableColumnModel cm = this.getTableHeader().getColumnModel();
        for (int i : SPIELER_COLUMNS) {
            // Resets SP1..SP7 to "SP1".."SP7". aktualisiereHeaderDropdowns treats these names as
            // "no player chosen".
            cm.getColumn(i).setHeaderValue("SP" + i);
        }

        // Dropdowns neu eintragen nachdem die Header gesetzt wurden
        if (headerEditorHelper != null) {
            aktualisiereHeaderDropdowns(this, headerEditorHelper.getPlayerList().toArray(new String[0]));
        }

        this.getTableHeader().repaint();
    }

    /**
     * Aktualisiert die Dropdown-Optionen in allen Spieler-Spalten-Headern der Tabelle
     * und entfernt bereits ausgewählte Spieler aus anderen Spalten.
     * <p>
     * Die Spieler-Spalten sind: 1, 2, 3, 4, 5, 6, 7 (SP1-SP7)
     * <p>
     * Funktionsweise:
     * 1. Erfasst die aktuell ausgewählten Spieler über Spalten-Header hinweg
     * 2. Entfernt ausgewählte Spieler aus Dropdowns anderer Spalten
     * 3. Beachtet "SP" als Spezialwert: Ignoriert bei Überprüfung, Option bleibt verfügbar
     * 4. Erstellt für jede Spieler-Spalte eine neue Combo-Box
     * 5. Setzt den aktuell ausgewählten Wert als Header-Wert
     * 6. Verwendet einen eigenen Renderer für die Spaltenheader
     */
    public void aktualisiereHeaderDropdowns(JTable table, String[] playerNames) {
        // Phase 1 must finish for all columns before phase 2 starts. Otherwise a column could
        // still offer a player that a later column already holds.
        TableColumnModel cm = table.getColumnModel();

        // Header-Werte je Spalte und Menge der bereits ausgewählten Spieler (aus allen Spalten)
        Map<Integer, String> selectedPlayers = new HashMap<>();
        List<String> ausgewählteSpieler = new ArrayList<>();

        // **Phase 1**: Erfasse alle aktuell ausgewählten Spieler über Spalten hinweg
        for (int col : SPIELER_COLUMNS) {
            TableColumn column = cm.getColumn(col);
            Object headerValue = column.getHeaderValue();
            String name = ""; // Standard: leerer String

            if (headerValue != null) {
                String headerString = headerValue.toString();
                selectedPlayers.put(col, headerString);
                // Nur nicht-leere und nicht-Standard-Namen zur Überprüfung hinzufügen
                if (!headerString.isEmpty() && !headerString.equals("SP" + col)) {
                    ausgewählteSpieler.add(headerString);
                }
            }
        }


        // **Phase 2**: Verarbeite alle Spieler-Spalten
        for (int col : SPIELER_COLUMNS) {
            TableColumn column = cm.getColumn(col);
            String currentPlayer = selectedPlayers.getOrDefault(col, "SP" + col);

            // Filtere bereits ausgewählte Spieler aus (außer dem aktuellen Spieler dieser Spalte)
            List<String> availablePlayers = new ArrayList<>();
            for (String spieler : playerNames) {
                // Each column keeps its own current player among its options, even though that
                // name is in the list of chosen players.
                if (!ausgewählteSpieler.contains(spieler) || spieler.equals(currentPlayer)) {
                    availablePlayers.add(spieler);
                }
            }

            // Erstelle neues Dropdown
            JComboBox<String> headerComboBox = new JComboBox<>(availablePlayers.toArray(new String[0]));
            headerComboBox.setFont(comboFont);

            // Setze Renderer und Standardwert
            column.setHeaderRenderer(new DropdownHeaderRenderer(currentPlayer));
            if (!currentPlayer.equals("SP" + col)) {
                column.setHeaderValue(currentPlayer);
            } else {
                column.setHeaderValue("SP" + col);
            }
        }

        table.getTableHeader().repaint();
    }

    public Map<String, Integer> getSortedSpielerResults() {
        return SheetDataManager.getSortedSpielerResults(this);
    }

    /**
     * Liefert die initialen Spaltennamen dieses Spielblattes.
     * <p>
     * Die Namen sind notwendig um Header zu Sichern/auszutauschen/wiederherzustellen.
     *
     * @return den Standardnamen
     */
    public String[] getInitialColumnNames() {
        // A copy is returned, so callers cannot change the template that restoreColumnNamesToInit
        // copies from.
        return initialColumnNames.clone();
    }

    /**
     * Determines if the cell at the given row and column is editable.
     *
     * @param row    index
     * @param column index
     * @return true if the cell is editable, false otherwise
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Column 0 (number), column 8 (WERT) and column 10 (BOECKE) are never editable. The game
        // type in summary row 0 is also locked, because it holds the sheet default.
        if ((column != 0) && (column != 8) && (column != 10)) {
            // Verhindere Bearbeitung des Spieltyps in der ersten Zeile
            if (row == 0 && column == gameTypeColumn.getIndex()) {
                return false;
            }
            return true;
        }
        return false;
    }

    // ==================== Header Management ====================

    /**
     * Stellt die ursprüngliche Spaltenheader-Beschriftung wieder her.
     */
    public void restoreColumnNamesToInit() {
        // A fresh clone, so later changes to columnNames never reach the template.
        this.columnNames = initialColumnNames.clone();
        setupHeaders();
    }

    /**
     * Richtet die Spaltenheader basierend auf dem aktuellen columnNames Array ein.
     */
    private void setupHeaders() {
        // Setze Header-Namen für jede Spalte
        JTableHeader header = this.getTableHeader();
        javax.swing.table.TableColumnModel cm = header.getColumnModel();

        // Assumes columnNames has no more entries than the column model has columns. There are 24
        // by default.
        for (int i = 0; i < columnNames.length; i++) {
            TableColumn tableColumn = cm.getColumn(i);
            tableColumn.setHeaderValue(columnNames[i]);
        }

        header.repaint();
    }

    /**
     * Erstellt aus dem Headermodel einen String, um ihn in die Tabelle eines CSV/TSV/TXT schreiben zu können.
     * 
     * @return CSV(;) String
     */
    public String getTableHeaderAsCsvString() {
        // Hole Headernamen
        StringBuilder tableHeader = new StringBuilder();
        javax.swing.table.TableColumnModel cm = this.getTableHeader().getColumnModel();
        int columns = cm.getColumnCount();
        // Header reordering is disabled in initSheet, so the model order here matches the
        // on-screen order.
        for (int ctr = 0; ctr < columns; ctr++) {
            TableColumn c = cm.getColumn(ctr);
            // Values are joined with ';' and only a line separator is added at the end. For
            // example, three headers produce "Nr;SP1;SP2" followed by a newline.
            tableHeader.append(ctr > 0 ? ";" : "").append(c.getHeaderValue());
        }
        tableHeader.append(System.getProperty("line.separator"));
        return tableHeader.toString();
    }

    // ==================== JTable Methoden ====================

    private void defineSpieltypCombo() {
        // Auswahl der Spieltypen für die Spalte Spieltyp (23)
        JComboBox<String> spieltypCombo = new JComboBox<>();
        for (String gameType : GAME_TYPES) {
            spieltypCombo.addItem(gameType);
        }
        spieltypCombo.setFont(comboFont);
        // The combo keeps GAME_TYPES order, including the empty first entry and the separator
        // line, which can both be selected like any other entry.
        this.getColumnModel().getColumn(SheetColumns.SPIELTYP.getIndex()).setCellEditor(new DefaultCellEditor(spieltypCombo));
    }

    /**
     * Setup Validierung für die Spieler-Spalte (9): nur ganze Zahlen.
     */
    private void setupValidationGameResultsColumn() {
        // Custom Cell Editor mit Validierung
        getColumnModel().getColumn(SheetColumns.SPIELER.getIndex()).setCellEditor(new NumericCellEditor());
    }

    /**
     * Setup Integer-Validierung für die B1-B12 Spalten.
     * Nur Ganzzahlen zwischen 0-9 sind erlaubt ab Zeilenindex 2.
     */
    private void setupIntegerValidationForBoecke() {
        int minIndex = SheetColumns.B1.getIndex();
        int maxIndex = SheetColumns.B12.getIndex();
        for (int spalte = minIndex; spalte <= maxIndex; spalte++) {
            TableColumn column = this.getColumnModel().getColumn(spalte);
            // Every Bock column gets its own editor instance. The check applies from row index 2
            // on, so rows 0 and 1 accept any text.
            column.setCellEditor(new IntegerRangeValidator(0, 9, 2));
        }
    }

    @Deprecated
    public void configureColumns() {
        LoggerFactory.getLogger("GAMESTATS")
                .warn("configureColumns() in Sheet.java ist veraltet. Verwende SheetUIHelper.configureColumns()");
        SheetUIHelper.configureColumns(this);
    }

    /**
     * Renderer für die Spieler-Spalten-Header mit Dropdown-Pfeil.
     */
    private class DropdownHeaderRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;
        /** Speichert den ursprünglichen Initialwert */
        private final String initialValue;

        /**
         * Konstruktor für den DropdownHeaderRenderer.
         *
         * @param initialValue Der Initialwert für diese Spalte
         */
        public DropdownHeaderRenderer(String initialValue) {
            this.initialValue = initialValue;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // A new panel and icon are built on every paint call. Nothing is cached between header
            // cells.
            JPanel panel = new JPanel(new BorderLayout(5, 0));
            panel.setOpaque(true);

            // Label für den Text verwenden und mittig ausrichten
            final JLabel label = new JLabel(value != null ? value.toString() : initialValue);
            label.setFont(HEADER_FONT);
            label.setHorizontalAlignment(JLabel.CENTER);

            // Verwende UIManager Farben für Header-Design
            Color headerBg = UIManager.getColor("TableHeader.background");
            Color headerFg = UIManager.getColor("TableHeader.foreground");

            // Falls UIManager keine Farben definiert, verwende Theme-basierte Standardwerte
            if (headerBg == null) {
                // Fallback colors are used only when the look and feel defines no TableHeader
                // colors. The choice follows the current theme each time a cell is painted.
                headerBg = GameStatsTheme.getInstance().isDarkTheme() ?
                    new Color(0x3c3f41) : new Color(0xe5e5e5);
            }
            if (headerFg == null) {
                headerFg = GameStatsTheme.getInstance().isDarkTheme() ?
                    new Color(0xf2f2f2) : new Color(0x333333);
            }

            // Setze Farben im Panel und Label
            panel.setBackground(headerBg);
            label.setBackground(headerBg);
            label.setForeground(headerFg);

            // Erstelle ein Dropdown-Icon mit Graphics2D (Dreieck nach unten)
            int iconSize = 8;
            BufferedImage triangleImage = new BufferedImage(iconSize, iconSize, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = triangleImage.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Zeichne Dreieck (nach unten zeigend)
            g2d.setColor(headerFg);
            // The corners (0,0), (8,0) and (4,8) form a triangle pointing down inside the 8x8
            // image.
            int[] xPoints = {0, iconSize, iconSize / 2};
            int[] yPoints = {0, 0, iconSize};
            g2d.fillPolygon(xPoints, yPoints, 3);
            g2d.dispose();

            ImageIcon dropdownIcon = new ImageIcon(triangleImage);
            final JLabel iconLabel = new JLabel(dropdownIcon);
            iconLabel.setPreferredSize(new Dimension(dropdownIcon.getIconWidth(), dropdownIcon.getIconHeight()));
            iconLabel.setBackground(headerBg);
            iconLabel.setForeground(headerFg);

            panel.add(label, BorderLayout.CENTER);
            panel.add(iconLabel, BorderLayout.EAST);

            return panel;
        }
    }

    /**
     * Retrieves all cell values from the specified column by its name.
     *
     * @param columnName The name of the column to retrieve values from.
     * @return A map of row index to cell value of the specified column,
     *         or null if the column name is not found.
     */
    public HashMap<Integer, Object> getColumnByNick(Object columnName) {
        HashMap<Integer, Object> columnValues = new HashMap<>();
        Map<String, Integer> columnIndexMap = new HashMap<>();
        int index = 0;
        // When names repeat, the later index overwrites the earlier one, so the last column with
        // that name wins.
        for (Object col : this.getColumnNames()) {
            columnIndexMap.put(col.toString(), index++);
        }
        Integer columnIndex = columnIndexMap.get(columnName.toString());
        if (columnIndex == null) {
            return null; // Column name not found
        }
        // All 101 rows are read, including summary row 0.
        for (int row = 0; row < ROWS; row++) {
            columnValues.put(row, this.getValueAt(row, columnIndex));
        }
        return columnValues;
    }

    /**
     * Ermittelt die Spielnummer der ersten leeren Zeile nach der letzten befüllten Zeile
     * der Spieler-Spalte (Spalte 9), gesucht von unten nach oben.
     *
     * @return die Spielnummer dieser Zeile, oder -1 wenn keine gefunden
     */
    public int getFirstEmptyRowForAddsFromEnd() {

        // Von unten nach oben bis zur letzten befüllten Zelle in Spalte 9 suchen
        int row;
        // Scans upward while column 9 is empty. Row 0 holds the player count "5" after
        // initialization, so the scan normally stops at row 0 at the latest.
        for (row = this.getRowCount() - 1; row >= 0 && isEmptyCell(row, SheetColumns.SPIELER.getIndex()); row--) {}

        if (row < 0) {
            return -1; // Alle Zellen in Spalte 9 sind leer
        }

        // Erste leere Zeile nach der letzten befüllten
        row++;
        if (row >= this.getRowCount()) {
            return -1; // Keine freie Zeile mehr vorhanden
        }

        Object spielnummerValue = this.getValueAt(row, 0);
        if (spielnummerValue == null) {
            return -1; // Keine Spielnummer gefunden
        }
        if (spielnummerValue instanceof Integer) {
            return (int) spielnummerValue;
        } else if (spielnummerValue instanceof String) {
            try {
                return Integer.parseInt((String) spielnummerValue);
            } catch (NumberFormatException e) {
                return -1; // Ungültige Spielnummer
            }
        } else {
            // Any cell type other than Integer, String or null ends the search with an exception
            // instead of returning -1.
            throw new IllegalArgumentException("Erwartete Integer oder String in Zeile " + row + ", Spalte 0");
        }
    }

    /**
     * Prüft, ob eine Zelle leer ist (null oder leerer String).
     * 
     * @param row Zeile
     * @param col Spalte
     * @return true wenn die Zelle leer ist, sonst false
     */
    private boolean isEmptyCell(int row, int col) {
        Object value = this.getValueAt(row, col);
        // Whitespace-only text counts as empty, just like null.
        return value == null || value.toString().trim().isEmpty();
    }

    public void setSpielerAnzahl(int spielerAnzahl) {
        this.spielerAnzahl = spielerAnzahl;
    }

    /**
     * Setzt den Essens- bzw. Getränkespender in der WERT-Spalte der ersten Zeile.
     * Formatiert das Ergebnis als "Essen: [Name]".
     *
     * @param spenderName der Name des Spielers, der Essen bzw. Getränke spendiert
     */
    public void setEssenSpender(String spenderName) {
        // Row 0 of WERT is not editable in the table, so this method is the way it gets a value.
        this.setValueAt("Essen: " + spenderName, 0, SheetColumns.WERT.getIndex());
    }

    // ==================== Custom Cell Editors ====================

    private class IntegerRangeValidator extends DefaultCellEditor {

        private final int minValue;
        private final int maxValue;
        private final int startRow;

        /**
         * Konstruktor für IntegerRangeValidator
         *
         * @param minValue    Minimum erlaubter Wert (inklusiv)
         * @param maxValue    Maximum erlaubter Wert (inklusiv)
         * @param startRow    erste Zeile ab der die Validierung greifen soll (0-basiert)
         */
        public IntegerRangeValidator(int minValue, int maxValue, int startRow) {
            super(new JTextField());
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.startRow = startRow;

            // Rechtsbündige Ausrichtung für Integer-Spalten im Editor
            ((JTextField) this.getComponent()).setHorizontalAlignment(JTextField.RIGHT);
        }

        @Override
        public boolean stopCellEditing() {
            // Returning false from stopCellEditing keeps the editor open with the text unchanged
            // until a valid value is entered.
            String value = ((JTextField) this.getComponent()).getText();

            // Zeilen vor startRow werden nicht geprüft
            int row = Sheet.this.getEditingRow();
            if (row < startRow) {
                return super.stopCellEditing();
            }

            // Leeres Feld ist erlaubt
            if (value == null || value.isEmpty()) {
                return super.stopCellEditing();
            }

            String trimmedValue = value.trim();

            // Whitespace-only text is rejected, unlike an empty field, and the untrimmed text is
            // kept in the editor.
            if (trimmedValue.isEmpty()) {
                // Nur Leerzeichen, kein Leerstring - zeige Fehlermeldung
                Center.getInstance().userWarnung("Ungültige Eingabe: Leerzeichen sind nicht erlaubt. "
                    + "Bitte geben Sie nur Zahlen zwischen " + minValue + " und " + maxValue + " ein.", "red");
                return false;
            }

            // Prüfe auf gültige Integer-Zahl im erlaubten Bereich
            try {
                int intValue = Integer.parseInt(trimmedValue);
                if (intValue < minValue || intValue > maxValue) {
                    // Zahl außerhalb des Bereichs
                    Center.getInstance().userWarnung("Ungültige Eingabe: '" + trimmedValue
                        + "'. Bitte geben Sie nur Zahlen zwischen " + minValue + " und " + maxValue + " ein.", "red");
                    return false;
                }
            } catch (NumberFormatException e) {
                // Keine gültige Zahl - zeige Fehlermeldung
                Center.getInstance().userWarnung("Ungültige Eingabe: '" + trimmedValue
                    + "'. Bitte geben Sie nur Zahlen zwischen " + minValue + " und " + maxValue + " ein.", "red");
                return false;
            }

            // Wenn alles korrekt ist, lass Eingaben zu
            return super.stopCellEditing();
        }
    }

    private class NumericCellEditor extends DefaultCellEditor {

        public NumericCellEditor() {
            super(new JTextField());

            // Rechtsbündige Ausrichtung für Integer-Spalten im Editor
            ((JTextField) this.getComponent()).setHorizontalAlignment(JTextField.RIGHT);
        }

        @Override
        public boolean stopCellEditing() {
            JTextField textField = (JTextField) this.getComponent();
            String value = textField.getText();

            int row = Sheet.this.getEditingRow();
            // Summary row 0 accepts any text, so it can hold non-numeric values such as the player
            // count.
            if (row == 0) {
                return super.stopCellEditing(); // erste Zeile wird nicht geprüft
            }

            // Entferne führende und nachfolgende Leerzeichen
            String trimmedValue = value.trim();

            // Setze den getrimmten Wert zurück in die JTextField
            if (!trimmedValue.equals(value)) {
                // The trimmed text is written back before the value is stored, so the model never
                // receives padded numbers.
                textField.setText(trimmedValue);
                value = trimmedValue;
            }

            // Bei leeren Werten nach Trim ist alles erlaubt
            if (value.isEmpty()) {
                return super.stopCellEditing();
            }

            // Prüfe auf gültige Integer-Zahl (positiv oder negativ)
            try {
                // Accepts only values within the int range and an optional sign. For example,
                // "-30" passes, while "3.5" or "1e3" fails.
                Integer.parseInt(value);
                // Gültige Zahl - lass Editieren stoppen
                return super.stopCellEditing();
            } catch (NumberFormatException e) {
                // Keine gültige Zahl - zeige Fehlermeldung
                Center.getInstance().userWarnung("Ungültige Eingabe: '" + value
                    + "'. Bitte geben Sie nur Zahlen ein (positiv oder negativ).", "red");
                return false; // Bearbeitung geht weiter, bis gültige Eingabe
            }
        }
    }

    /**
     * TableModelListener für Sheet-Aktualisierung und Bockverteilung.
     * Überwacht Änderungen in der Spieler-Spalte und in den B1-B12 Spalten.
     */
    private void addModelListener() {
        // Column-specific changes only. Events that cover all columns, with getColumn() ==
        // ALL_COLUMNS, match neither branch.
        // initSheet läuft bei jedem neuen oder geladenen Blatt erneut: den vorigen Listener abmelden
        this.getModel().removeTableModelListener(modelListener);
        modelListener = new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Mute during programmatic distribution
                if (isProcessingBockVerteilung) {
                    return;
                }
                int column = e.getColumn();
                int row = e.getFirstRow();

                // Bei Spielerergebnis-Änderungen (Spalte 9) und Zeile > 0 das Sheet aktualisieren
                if (column == SheetColumns.SPIELER.getIndex() && row > 0) {
                    // The recomputation is deferred until the current model event has been
                    // delivered to all listeners.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            TableLogic.getInstance().aktualisiereSheet();
                        }
                    });
                    // Any failure while checking the target file is swallowed, so the edit itself
                    // always takes effect.
                    try {
                        if (FileAction.getFilePath() == null || FileAction.getFilePath().trim().isEmpty()) {
                            // Warn user visually that no target file is selected
                            MainFenster.getInstance().setWarningBorderActive(true);
                        }
                    } catch (Throwable ignore) {}
                }

                // Bei Bock-Änderungen (B1-B12) der Spalten und Zeile > 0 Bockverteilung auslösen
                if (column >= SheetColumns.B1.getIndex() && column <= SheetColumns.B12.getIndex() && row > 0) {
                    // Only the first row of the event is read. Multi-row updates are distributed
                    // for that row only.
                    Object newValue = getValueAt(row, column);
                    String valueStr = (newValue != null) ? newValue.toString() : "";

                    try {
                        int bockWert = 0;
                        if (!valueStr.trim().isEmpty()) {
                            // The editor limits values to 0-9 from row 2 on. Row 1, or a value set
                            // programmatically, can bring any integer here, and text that is not a
                            // number is dropped silently.
                            bockWert = Integer.parseInt(valueStr.trim());
                        }
                        verteileBockwert(row, column, bockWert);
                        try {
                            if (FileAction.getFilePath() == null || FileAction.getFilePath().trim().isEmpty()) {
                                MainFenster.getInstance().setWarningBorderActive(true);
                            }
                        } catch (Throwable ignore) {}
                    } catch (NumberFormatException ex) {
                        // Ungültiger Bockwert - ignorieren
                    }
                }
            }
        };
        this.getModel().addTableModelListener(modelListener);
    }

    /**
     * Bockverteilung für einen Bockwert über TableLogic.
     * Während der Verteilung werden Modelländerungen vom Listener ignoriert.
     *
     * @param startRow Startzeile des Blocks
     * @param boeckeCol Spalte des Quell-Bockwerts
     * @param bockWert Wert des Bocks (0-9)
     */
    public void verteileBockwert(int startRow, int boeckeCol, int bockWert) {
        try {
            // The flag is reset in finally, so an exception in TableLogic cannot leave the
            // listener muted.
            isProcessingBockVerteilung = true;
            TableLogic.getInstance().verteileBockwert(startRow, boeckeCol, bockWert);
        } finally {
            isProcessingBockVerteilung = false;
        }
    }

    /**
     * Markiert eine bereits gewählte Auswahl in der Spielerliste als "schon gesetzt".
     *
     * @param spieler eine Spielerliste mit evtl. vorausgewählten Spieler(n).
     * @param choosenPlayer eines Spielers
     * @return die Spielerliste mit markierten, schon gewählten Spielern
     */
    public String[] removeChoosenPlayer(String[] spieler, String choosenPlayer) {
        // A null or empty chosen player returns the array untouched.
        if (spieler == null || choosenPlayer == null || choosenPlayer.isEmpty()) {
            return spieler;
        }
        for (int ctr = 0; ctr < spieler.length; ctr++) {
            if (spieler[ctr] == null || spieler[ctr].isEmpty()) {
                continue;
            }
            // Changes the passed array in place. Names under 3 characters never match, and the
            // rule is only a prefix test: "Anna" marks every entry starting with "Ann", for
            // example "Annette".
            if (choosenPlayer.length() >= 3 && spieler[ctr].startsWith(choosenPlayer.substring(0, Math.min(3, choosenPlayer.length())).trim())) {
                spieler[ctr] = "schon gesetzt";
            }
        }
        return spieler;
    }

    // ==================== Enums ====================

    /** Tabellenspaltenreihenfolge - dient als Parameterliste */
    public enum SheetColumns {
        NUMBER(0),
        SP1(1),
        SP2(2),
        SP3(3),
        SP4(4),
        SP5(5),
        SP6(6),
        SP7(7),
        WERT(8),
        SPIELER(9),
        BOECKE(10),
        B1(11),
        B2(12),
        B3(13),
        B4(14),
        B5(15),
        B6(16),
        B7(17),
        B8(18),
        B9(19),
        B10(20),
        B11(21),
        B12(22),
        SPIELTYP(23);

        private final int index;

        SheetColumns(int index) {
            this.index = index;
        }

        /**
         * @return den Spaltenindex (basierend 0)
         */
        public int getIndex() {
            return index;
        }
    }
}
