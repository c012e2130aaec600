package model;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the score sheet with 24 columns: row number, seven player columns, value, game,
 * Böcke, twelve B columns and game type.
 */
public class DokoTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    // Spaltenindizes
    public static final int COL_NUMBER = 0;
    public static final int COL_PLAYER1 = 1;
    public static final int COL_PLAYER7 = 7;
    public static final int COL_VALUE = 8;
    public static final int COL_GAME = 9;
    public static final int COL_BOECKE = 10;
    public static final int COL_B1 = 11;
    public static final int COL_B12 = 22;
    public static final int COL_GAMETYPE = 23;

    private Object[][] data;
    private String[] columnNames = {"Nr", "SP1", "SP2", "SP3", "SP4", "SP5", "SP6", "SP7", "Wert", "Spiel(er)", "Böcke", "B1", "B2", "B3", "B4", "B5", "B6", "B7", "B8", "B9","B10", "B11", "B12", "Spieltyp" };

    private int spielerAnzahl;

    // Konstruktor
    public DokoTableModel(int rowCount, int columnCount) {
        if (rowCount < 0 || columnCount < 0) {
            throw new IllegalArgumentException("Row and column counts must be non-negative");
        }

        // Initialisiere data basierend auf dem übergebenen rowCount
        this.data = new Object[rowCount][getColumnCount()];  // Angepasst an die Anzahl der Spalten aus columnNames
        // Every cell starts as an empty string rather than null, so callers can call toString() on
        // any cell.
        initializeData();
    }

    // Methode zum Initialisieren aller Zellen mit leeren Strings
    private void initializeData() {
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                data[i][j] = ""; // Initialisiere mit einem leeren String
            }
        }
    }

    // Methode um zu prüfen, ob eine Zelle bearbeitbar ist
    @Override
    public boolean isCellEditable(int row, int column) {
        // Spalte 0 (Nummer), Spalte 8 (Wert), 10 sind nicht editierbar
        // Zeile 0, Spalte 23 (Spieltyp) ist nicht editierbar
        return (column != COL_NUMBER && column != COL_VALUE && column != COL_BOECKE && !(row == 0 && column == COL_GAMETYPE));
    }

    // Überschreibe die Methode, um die Anzahl der Zeilen zu liefern
    @Override
    public int getRowCount() {
        return data != null ? data.length : 0; // Gib 0 zurück, wenn data null ist
    }

    // Überschreibe die Methode, um die Anzahl der Spalten zu liefern
    @Override
    public int getColumnCount() {
        return columnNames.length; // Angepasst an columnNames.length
    }

    // Methode, um den Wert einer bestimmten Zelle zurückzugeben
    @Override
    public Object getValueAt(int row, int column) {
        validateIndices(row, column);
        return data[row][column];
    }

    // Methode, um den Wert einer bestimmten Zelle zu setzen
    @Override
    public void setValueAt(Object aValue, int row, int column) {
        validateIndices(row, column);

        // Ist der eingegebene Wert in Spalte 8 eine Zahl, wird "Laufzeit " vorangestellt
        if (column == 8 && aValue instanceof String) {
            // Hier prüfen, ob der eingegebene Wert eine Zahl ist
            try {
                Integer.parseInt((String) aValue);
                aValue = "Laufzeit " + aValue;
            } catch (NumberFormatException e) {
                // Falls es keine Zahl ist, bleibt es, wie es ist
            }
        }

        data[row][column] = aValue;
        fireTableCellUpdated(row, column); // Benachrichtigt die Tabelle von der Änderung
    }


    /**
     * Throws IndexOutOfBoundsException with the valid range instead of letting the raw array
     * access fail; with 0 rows every row index is rejected.
     */
    private void validateIndices(int row, int column) {
        // Überprüfen, ob der Zeilenindex im gültigen Bereich liegt
        if (row < 0 || row >= getRowCount()) {
            throw new IndexOutOfBoundsException("Row index " + row + " is out of bounds. Valid range: 0 to " + (getRowCount() - 1));
        }

        // Überprüfen, ob der Spaltenindex im gültigen Bereich liegt
        if (column < 0 || column >= getColumnCount()) {
            throw new IndexOutOfBoundsException("Column index " + column + " is out of bounds. Valid range: 0 to " + (getColumnCount() - 1));
        }
    }

    // Überschreibe getColumnName, um Spaltenüberschriften zu liefern
    @Override
    public String getColumnName(int column) {
        // Unlike getValueAt, this index is not validated, so an out-of-range column fails directly
        // on the array.
        return columnNames[column];
    }

    // Methode, um das Update der Tabelle zu benachrichtigen
    @Override
    public void fireTableCellUpdated(int row, int column) {
        super.fireTableCellUpdated(row, column);
    }

    // Getter und Setter für spielerAnzahl
    public int getSpielerAnzahl() {
        return spielerAnzahl;
    }

    /**
     * The value is only stored; nothing in this class limits it to the seven player columns.
     */
    public void setSpielerAnzahl(int spielerAnzahl) {
        this.spielerAnzahl = spielerAnzahl;
    }
}
