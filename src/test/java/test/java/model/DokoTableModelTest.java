/*
 * Tests DokoTableModel, a table model built from a row and a column count whose cells start as
 * empty strings. A new 5-row, 24-column model is created before each test. The tests check size
 * reporting and bounds checks on reads and writes. They also cover a special rule for column 8,
 * which cells are editable, and fixed column headers.
 */
package test.java.model;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import model.DokoTableModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DokoTableModelTest {

    private DokoTableModel tableModel;
    private final int testRows = 5;
    /**
     * 24 matches the number of column headers: getColumnName throws for index 24.
     */
    private final int expectedCols = 24;

    @BeforeEach
    void setUp() {
        tableModel = new DokoTableModel(testRows, expectedCols);
    }

    @Test
    void testConstructor_InitializesData() {
        assertNotNull(tableModel);
        assertEquals(testRows, tableModel.getRowCount(), "Zeilenanzahl sollte übereinstimmen.");
        assertEquals(expectedCols, tableModel.getColumnCount(), "Spaltenanzahl sollte fest sein.");
        for (int i = 0; i < testRows; i++) {
            for (int j = 0; j < expectedCols; j++) {
                // Cells start as "" rather than null.
                assertEquals("", tableModel.getValueAt(i, j), "Zelle [" + i + "," + j + "] sollte initial leer sein.");
            }
        }
    }

    @Test
    void testConstructor_InvalidArgs() {
        // Negative sizes are rejected in the constructor with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new DokoTableModel(-1, 10), "Negative Zeilen sollten Exception werfen.");
        assertThrows(IllegalArgumentException.class, () -> new DokoTableModel(10, -1), "Negative Spalten sollten Exception werfen.");
    }

    @Test
    void testGetRowCount() {
        assertEquals(testRows, tableModel.getRowCount());
        // Zero rows is accepted and gives an empty model.
        assertEquals(0, new DokoTableModel(0, 10).getRowCount());
    }

    @Test
    void testGetColumnCount() {
        assertEquals(expectedCols, tableModel.getColumnCount());
    }

    @Test
    void testGetValueAt_ValidIndices() {
        tableModel.setValueAt("TestValue", 1, 1);
        assertEquals("TestValue", tableModel.getValueAt(1, 1));
    }

    @Test
    void testGetValueAt_InvalidIndices() {
        // Both row and column are bounds-checked on read. ArrayIndexOutOfBoundsException is a
        // subclass, so either exception type passes.
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.getValueAt(-1, 0), "Negative Zeile sollte Exception werfen.");
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.getValueAt(testRows, 0), "Zeile außerhalb des Bereichs sollte Exception werfen.");
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.getValueAt(0, -1), "Negative Spalte sollte Exception werfen.");
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.getValueAt(0, expectedCols), "Spalte außerhalb des Bereichs sollte Exception werfen.");
    }

    @Test
    void testSetValueAt_ValidIndices() {
        String newValue = "Neuer Wert";
        tableModel.setValueAt(newValue, 2, 3);
        assertEquals(newValue, tableModel.getValueAt(2, 3));
    }

    @Test
    void testSetValueAt_SpecialColumn8_Number() {
        tableModel.setValueAt("123", 3, 8);
        // A numeric string written to column 8 is stored with the prefix "Laufzeit ", so "123"
        // becomes "Laufzeit 123".
        assertEquals("Laufzeit 123", tableModel.getValueAt(3, 8));
    }

    @Test
    void testSetValueAt_SpecialColumn8_NotNumber() {
        String testValue = "Keine Zahl";
        tableModel.setValueAt(testValue, 3, 8);
        // A non-numeric value in column 8 is stored unchanged.
        assertEquals(testValue, tableModel.getValueAt(3, 8));
    }

    @Test
    void testSetValueAt_InvalidIndices() {
        // Writes are bounds-checked the same way as reads.
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.setValueAt("Wert", -1, 0), "Negative Zeile sollte Exception werfen.");
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.setValueAt("Wert", testRows, 0), "Zeile außerhalb des Bereichs sollte Exception werfen.");
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.setValueAt("Wert", 0, -1), "Negative Spalte sollte Exception werfen.");
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.setValueAt("Wert", 0, expectedCols), "Spalte außerhalb des Bereichs sollte Exception werfen.");
    }

    // --- Tests für isCellEditable ---
    @Test
    void testIsCellEditable() {
        // Nicht editierbare Spalten
        assertFalse(tableModel.isCellEditable(0, 0), "Spalte 0 sollte nicht editierbar sein.");
        assertFalse(tableModel.isCellEditable(testRows - 1, 0), "Spalte 0 sollte nicht editierbar sein.");
        // Columns 0, 8 and 10 are read-only in every row tested.
        assertFalse(tableModel.isCellEditable(0, 8), "Spalte 8 sollte nicht editierbar sein.");
        assertFalse(tableModel.isCellEditable(0, 10), "Spalte 10 sollte nicht editierbar sein.");

        // Spaltenspezifische Logik: Spalte 23
        assertFalse(tableModel.isCellEditable(0, 23), "Zelle [0, 23] sollte nicht editierbar sein."); // Nicht editierbar in Zeile 0
        // Column 23 depends on the row: read-only in row 0, editable from row 1.
        assertTrue(tableModel.isCellEditable(1, 23), "Zelle [1, 23] sollte editierbar sein."); // Editierbar ab Zeile 1

        // Editierbare Spalte (an einem anderen Index als 0, 8, 10, 23)
        assertTrue(tableModel.isCellEditable(1, 1), "Zelle [1, 1] sollte editierbar sein."); // Z.B. Spalte 1
        assertTrue(tableModel.isCellEditable(testRows - 1, 22), "Andere Zelle sollte editierbar sein.");
    }

    // --- Tests für getColumnName ---
    @Test
    void testGetColumnName() {
        // Headers are fixed by index, independent of the cell contents.
        assertEquals("Nr", tableModel.getColumnName(0));
        assertEquals("SP1", tableModel.getColumnName(1));
        assertEquals("Wert", tableModel.getColumnName(8));
        assertEquals("Spieltyp", tableModel.getColumnName(23));
    }

    @Test
    void testGetColumnName_InvalidIndex() {
        // The more specific ArrayIndexOutOfBoundsException is expected here: header lookup indexes
        // an array directly.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> tableModel.getColumnName(-1));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> tableModel.getColumnName(expectedCols));
    }

    // --- Test für fireTableCellUpdated ---
    @Test
    void testFireTableCellUpdated() {
        // Firing a cell-update event with no listeners must not throw.
        assertDoesNotThrow(() -> tableModel.fireTableCellUpdated(0, 0));
    }
}
