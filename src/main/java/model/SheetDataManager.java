package model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Utility class for managing sheet data operations and player result sorting.
 */
public class SheetDataManager {
    
    // Constants for column indices and dimensions
    private static final int ROWS = 101;
    /**
     * These must match Sheet's ROWS and COLS. Every cell is written by index, so a smaller table
     * would fail with an index error.
     */
    private static final int COLS = 24;
    private static final int GAME_TYPE_COLUMN_INDEX = 23;
    /**
     * The IP address and the user ID are stored in row 0 of the B11 and B12 columns, which the
     * Bock editor does not check there.
     */
    private static final int IP_COLUMN_INDEX = 21;
    private static final int USER_ID_COLUMN_INDEX = 22;
    /**
     * Column 9 of summary row 0 holds the player count. In later rows the same column holds game
     * results.
     */
    private static final int PLAYER_COUNT_COLUMN_INDEX = 9;
    
    // Private constructor to prevent instantiation
    private SheetDataManager() {
        throw new AssertionError("SheetDataManager ist eine Utility-Klasse und sollte nicht instanziiert werden.");
    }
    
    /**
     * Retrieves all player names with their current game result scores and sorts them descending.
     * 
     * @param sheet The sheet containing the game data
     * @return Map of player names mapped to their current scores, sorted by score in descending order
     */
    public static Map<String, Integer> getSortedSpielerResults(Sheet sheet) {
        Map<String, Integer> spielerResults = new HashMap<>();
        
        // Returns an empty, unsorted map when there is no header, rather than failing.
        if (sheet == null || sheet.getTableHeader() == null) {
            return spielerResults;
        }
        
        TableColumnModel columnModel = sheet.getTableHeader().getColumnModel();
        if (columnModel == null) {
            return spielerResults;
        }
        
        // Loop through player columns (SP1 to SP7)
        for (int i = 1; i <= 7; i++) {
            TableColumn column = columnModel.getColumn(i);
            if (column != null) {
                // Blank header names get the label "Spieler n". Duplicate header names share one
                // map key, so the later column's value wins.
                String spielerName = (String) column.getHeaderValue();
                if (spielerName == null || spielerName.trim().isEmpty()) {
                    spielerName = "Spieler " + i;
                }
                
                // Safe integer extraction from the summary row
                Integer wert = 0;
                // Row 0 holds the totals. Text that is not a number counts as 0.
                Object sheetValue = sheet.getValueAt(0, i);
                if (sheetValue != null) {
                    try {
                        wert = Integer.parseInt(sheetValue.toString());
                    } catch (NumberFormatException ignored) {
                        // Keep default value of 0
                    }
                }
                
                spielerResults.put(spielerName, wert);
            }
        }
        
        // Return sorted results
        return sortByValues(spielerResults);
    }
    
    /**
     * Sorts Map entries by values in descending order.
     * 
     * @param <K> Key type
     * @param <V> Value type (must be Comparable)
     * @param mapToSort The map to sort
     * @return A new map sorted by values in descending order
     */
    private static <K extends Comparable<? super K>, V extends Comparable<? super V>> 
        Map<K, V> sortByValues(final Map<K, V> mapToSort) {
        
        if (mapToSort == null || mapToSort.isEmpty()) {
            return new LinkedHashMap<>();
        }
        
        List<Map.Entry<K, V>> entries = new ArrayList<>(mapToSort.entrySet());
        
        // Descending order
        entries.sort((entry1, entry2) -> entry2.getValue().compareTo(entry1.getValue()));
        
        // Rebuild map maintaining sort order
        Map<K, V> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        
        return sortedMap;
    }
    
    /**
     * Initializes all rows of the sheet with empty strings and default values.
     * 
     * @param sheet The sheet to initialize
     * @param ipExt IP address for the system information column
     * @param userId User ID for the system information column
     */
    public static void initializeRowData(Sheet sheet, String ipExt, String userId) {
        if (sheet == null) {
            return;
        }
        
        // Set all cells to empty strings
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                // Every cell is cleared first, so no value from a previous sheet survives outside
                // the defaults set below.
                sheet.setValueAt("", row, col);
            }
        }
        
        // Set sequential numbers in the first column
        for (int row = 0; row < ROWS - 1; row++) {
            // Rows 1..100 get the Integer game numbers 1..100, e.g. row 5 holds 5.
            // getFirstEmptyRowForAddsFromEnd reads these numbers back.
            sheet.setValueAt(row + 1, row + 1, 0);
        }
        
        // Set default values for the first row (summary row)
        sheet.setValueAt("Ʃ", 0, 0);              // Sum symbol for row numbers
        sheet.setValueAt("Ʃ", 0, 10);             // Sum symbol for BOECKE column
        sheet.setValueAt("5", 0, PLAYER_COUNT_COLUMN_INDEX);  // Default player count
        sheet.setValueAt(ipExt, 0, IP_COLUMN_INDEX);    // IP address
        sheet.setValueAt(userId, 0, USER_ID_COLUMN_INDEX);    // User ID
        sheet.setValueAt("Doppelkopf", 0, GAME_TYPE_COLUMN_INDEX);  // Default game type
    }
}
