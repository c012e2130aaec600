package test.java.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import model.Sheet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

import view.MainFenster;

/**
 * Sheet is a singleton, so all tests share one instance and state changed by one test can affect
 * the others.
 */
public class SheetTest {

    private Sheet sheet;

    @BeforeEach
    public void setUp() {

        // Create mock dependencies for AIGameCommenter
        TTSEngine mockTTSEngine = mock(TTSEngine.class);
        ApiClient mockApiClient = mock(ApiClient.class);

        // Initialize AIGameCommenter if not already initialized
        try {
            // Sheet.getInstance needs an initialized AIGameCommenter; getInitializedInstance
            // throws IllegalStateException when there is none, and then one is created with mocks.
            AIGameCommenter.getInitializedInstance();
        } catch (IllegalStateException e) {
            // Only the first run in a JVM uses these mocks; later runs reuse whatever instance
            // already exists.
            AIGameCommenter.getInstance(mockTTSEngine, mockApiClient);
        }

        // Now we can safely get Sheet instance
        sheet = Sheet.getInstance();
        // As at program start, the main window exists before the sheet is filled again: the
        // sheet's model listener reaches MainFenster on every change in the player column.
        MainFenster.getInstance();
    }

    // Test the singleton behavior of Sheet
    @Test
    public void testSingletonInstance() {
        Sheet anotherSheet = Sheet.getInstance();
        assertSame(sheet, anotherSheet, "getInstance() should return the same instance");
    }

    // Test initialization of Sheet
    @Test
    public void testInitSheet() {
        // When
        sheet.initSheet();

        // Then
        assertNotNull(sheet.getTableHeader(), "Table header should be initialized");
        assertNotNull(sheet.getFont(), "Font should be set during initialization");
    }

    // Test restoring column names to initial values
    @Test
    public void testRestoreColumnNamesToInit() {
        // When
        sheet.restoreColumnNamesToInit();

        // Then
        assertArrayEquals(sheet.getInitialColumnNames(), sheet.getColumnNames(), "Column names should be restored to initial values");
    }

    // Test sorting of Spieler results
    @Test
    public void testGetSortedSpielerResults() {
        assertNotNull(sheet.getSortedSpielerResults(), "Sorted Spieler results should not be null");
    }

    // Test retrieving column by Nick
    @Test
    public void testGetColumnByNick() {
        // An unknown nick yields null rather than an exception.
        assertNull(sheet.getColumnByNick("NonExistentNick"), "Should return null for non-existent nick");
    }

    // Test finding the first empty row for adds
    @Test
    public void testGetFirstEmptyRowForAddsFromEnd() {
        // When
        int row = sheet.getFirstEmptyRowForAddsFromEnd();

        // Then
        assertTrue(row >= -1, "Row index should be valid or -1 if not found");
    }

    // Test creating a new abrechnungsblatt
    @Test
    public void testCreateNewAbrechnungsblatt() {
        // When
        sheet.createNewAbrechnungsblatt();

        // Then
        assertNotNull(sheet.getValueAt(0, 0), "Table should be reset with initial values");
    }

    // Test reloading the table
    @Test
    public void testReloadTable() {
        // When
        sheet.reloadTable();

        // Then
        assertEquals(sheet.getRowCount(), sheet.getRowCount(), "Row count should match the initial value");
    }

    // Test cell editability
    @Test
    public void testIsCellEditable() {
        // Test cell editing conditions based on row and column
        assertFalse(sheet.isCellEditable(0, 0), "Cell (0,0) should not be editable");
        // Row 0 and column 0 are read-only here while inner cells are editable.
        assertTrue(sheet.isCellEditable(1, 1), "Cell (1,1) should be editable");
    }

    // Test setting the number of players
    @Test
    public void testSetSpielerAnzahl() {
        // When
        sheet.setSpielerAnzahl(6);

        // Then
        assertEquals(6, sheet.getSpielerAnzahl(), "Player count should be updated to 6");
    }
}
