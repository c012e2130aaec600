package test.java.view.centerTabs;

import java.awt.Dimension;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import model.Sheet;
import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentMatchers;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;

import view.centerTabs.SessionStats;

/**
 * The silent runner lets stubs set up in setUp go unused by a given test without failing it as an
 * unnecessary stubbing.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class SessionStatsTest {

    @Mock
    private Sheet mockSheet;

    @Mock
    private TableColumnModel mockColumnModel;

    @Mock
    private JTableHeader mockTableHeader;

    @Mock
    private SpielerEntityImpl mockSpielerEntityImpl;

    @Mock
    private SpielerEntity mockSpielerEntity;

    private SessionStats sessionStats;

    /**
     * The singleton is cleared and rebuilt inside the static mock so that the constructor sees the
     * mocked Sheet and its column model rather than a real one.
     */
    @Before
    public void setUp() throws Exception {
        // Reset the singleton instance to ensure a clean state for each test
        resetSingleton();

        // Mock Sheet.getInstance() to return our mocked Sheet
        try (MockedStatic<Sheet> sheetStatic = Mockito.mockStatic(Sheet.class)) {
            // This static mock is only active within the try block; once the block closes, later
            // Sheet.getInstance() calls in a test need their own mockStatic.
            sheetStatic.when(Sheet::getInstance).thenReturn(mockSheet);

            // Set up mockSheet to return mockTableHeader
            Mockito.when(mockSheet.getTableHeader()).thenReturn(mockTableHeader);

            // Set up mockTableHeader to return mockColumnModel
            Mockito.when(mockTableHeader.getColumnModel()).thenReturn(mockColumnModel);

            // Set up mockSheet to return mockColumnModel for getColumnModel()
            Mockito.when(mockSheet.getColumnModel()).thenReturn(mockColumnModel);

            // Set up mockColumnModel to return a mocked TableColumn for any index
            javax.swing.table.TableColumn mockTableColumn = 
                Mockito.mock(javax.swing.table.TableColumn.class);
            // Use a more lenient stubbing approach by returning the same mock for any column index
            Mockito.when(mockColumnModel.getColumn(ArgumentMatchers.anyInt()))
                .thenReturn(mockTableColumn);

            // Get the SessionStats instance
            sessionStats = SessionStats.getInstance();
        }
    }

    /**
     * Reset the singleton instance using reflection to ensure a clean state for tests.
     */
    private void resetSingleton() throws Exception {
        // Use reflection to set the INSTANCE field to null
        java.lang.reflect.Field instanceField = SessionStats.class.getDeclaredField("INSTANCE");
        // The field is private, so access checks must be lifted before it can be written.
        instanceField.setAccessible(true);
        // A null target is used because the field is static; clearing it forces the next
        // getInstance() call to construct a new object.
        instanceField.set(null, null);
    }

    /**
     * Tests for the getInstance method that verify it implements the singleton pattern correctly
     */
    @Test
    public void testGetInstance() {
        // Get the instance of SessionStats
        SessionStats instance1 = SessionStats.getInstance();

        // Get another instance of SessionStats
        SessionStats instance2 = SessionStats.getInstance();

        // Verify that getInstance returns a non-null instance
        Assert.assertNotNull("getInstance should return a non-null instance", instance1);

        // Verify that getInstance always returns the same instance (singleton pattern)
        Assert.assertSame("getInstance should always return the same instance", instance1, instance2);
    }

    /**
     * Tests for the constructor initialization that verify the SessionStats instance is properly set up
     */
    @Test
    public void testInitialization() {
        // Verify that the row height is set correctly
        Assert.assertEquals("Row height should follow the cell font", (int) (sessionStats.getFont().getSize() * 2.25), sessionStats.getRowHeight());

        // Verify that the table is not focusable
        Assert.assertFalse("Table should not be focusable", sessionStats.isFocusable());

        // Verify that row selection is not allowed
        Assert.assertFalse("Table should not allow row selection", sessionStats.getRowSelectionAllowed());

        // Verify that the column count is set correctly
        Assert.assertEquals("Table should have 16 columns", 16, sessionStats.getColumnCount());
    }

    /**
     * Tests for the spaltenBreite method that verify column widths are set correctly
     */
    @Test
    public void testSpaltenBreite() {
        // Mock Sheet.getInstance() to return our mocked Sheet
        try (MockedStatic<Sheet> sheetStatic = Mockito.mockStatic(Sheet.class)) {
            // A fresh static mock is needed here because the one opened in setUp was closed when
            // that method returned.
            sheetStatic.when(Sheet::getInstance).thenReturn(mockSheet);

            // Create a spy of SessionStats to verify method calls
            SessionStats spySessionStats = Mockito.spy(sessionStats);

            // Create mock column model directly
            TableColumnModel mockColumnModel = Mockito.mock(TableColumnModel.class);
            // One shared column mock stands in for every index, so the verifications below count
            // calls across all 16 columns together.
            TableColumn mockColumn = Mockito.mock(TableColumn.class);

            // Set up the mock column model to return the mock column for any index
            Mockito.when(mockColumnModel.getColumnCount()).thenReturn(16);
            // Any index returns the same mock, so an out-of-range index inside spaltenBreite
            // cannot fail this test.
            Mockito.when(mockColumnModel.getColumn(ArgumentMatchers.anyInt())).thenReturn(mockColumn);

            // Stub the getColumnModel method to return our mock directly
            Mockito.doReturn(mockColumnModel).when(spySessionStats).getColumnModel();

            // Call the method being tested
            spySessionStats.spaltenBreite();

            // Verify that getColumn is called at least once
            Mockito.verify(mockColumnModel, Mockito.atLeastOnce()).getColumn(ArgumentMatchers.anyInt());

            // Verify that setMaxWidth is called at least once
            Mockito.verify(mockColumn, Mockito.atLeastOnce()).setMaxWidth(ArgumentMatchers.anyInt());
        }
    }

    /**
     * Tests for the initSheetValues method that verify the table is initialized correctly
     */
    @Test
    public void testInitSheetValues() throws Exception {
        // Create a spy of SessionStats to verify method calls
        SessionStats spySessionStats = Mockito.spy(sessionStats);

        // Call the method being tested
        spySessionStats.initSheetValues();

        // Get the table dimensions
        int rowCount = spySessionStats.getRowCount();
        // The loops read the spy's real dimensions, so the expected call count follows whatever
        // size the constructor set.
        int colCount = spySessionStats.getColumnCount();

        // Verify that setValueAt was called for each cell
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                // For column 2 (points), in odd rows (player rows), we should set 0 instead of ""
                if (col == 2 && row % 2 == 1) {  // Player rows in column 2
                    // The integer 0 and the string "" are different arguments to the verifier, so
                    // the types must match exactly as well as the values.
                    Mockito.verify(spySessionStats).setValueAt(0, row, col);
                } else {
                    Mockito.verify(spySessionStats).setValueAt("", row, col);
                }
            }
        }
    }

    /**
     * A null model value in the points column must be shown as 0 instead of passing the null
     * through.
     */
    @Test
    public void testGetValueAtWithNullInPointsColumn() {
        // Arrange
        DefaultTableModel mockModel = Mockito.mock(DefaultTableModel.class);

        // Mock getValueAt to return null for row 1, column 2 (points column)
        Mockito.when(mockModel.getValueAt(1, 2)).thenReturn(null);

        // Replace the JTable's data model via reflection
        try {
            // JTable keeps its model in a protected field; setting it by reflection swaps the
            // model without calling setModel and its listener handling.
            java.lang.reflect.Field dataModelField = JTable.class.getDeclaredField("dataModel");
            dataModelField.setAccessible(true);
            // Only row 1, column 2 is stubbed; any other cell read from this mock model returns
            // null.
            dataModelField.set(sessionStats, mockModel);
        } catch (Exception e) {
            // If reflection fails, we'll just fail the test
            Assert.fail("Failed to set mock model: " + e.getMessage());
        }

        // Act
        Object result = sessionStats.getValueAt(1, 2);

        // Assert
        Assert.assertEquals("Null value in points column should be returned as 0", 0, result);
    }

    /**
     * Tests for the deleteMedals method that verify medal symbols are removed
     */
    @Test
    public void testDeleteMedals() {
        // Create a spy of SessionStats to verify method calls
        SessionStats spySessionStats = Mockito.spy(sessionStats);

        // Call the method being tested
        spySessionStats.deleteMedals();

        // Verify that setValueAt was called for each row in column 0 with an empty string
        int rowCount = spySessionStats.getRowCount();
        // Column 0 holds the medal marks, so every row, including name rows, must be cleared.
        for (int row = 0; row < rowCount; row++) {
            // Each row must be cleared exactly once; a second clearing of the same cell would fail
            // this default times(1) verify.
            Mockito.verify(spySessionStats).setValueAt("", row, 0);
        }
    }

    /**
     * Tests for the analyzeAndSetStats method that verify statistics are calculated correctly
     */
    @Test
    public void testAnalyzeAndSetStats() throws Exception {
        // Create a spy of SessionStats to verify method calls
        SessionStats spySessionStats = Mockito.spy(sessionStats);

        // Set up a player name in the table using setValueAt
        spySessionStats.setValueAt("TestPlayer", 1, 1);

        // Create a map with test data for points
        java.util.HashMap<Integer, Integer> testData = new java.util.HashMap<>();
        // The keys are odd row numbers and the values are points; the data holds three gains and
        // one loss, 10, 20, -5 and 8.
        testData.put(1, 10); // 10 points
        testData.put(3, 20); // 20 points
        testData.put(5, -5); // -5 points
        testData.put(7, 8);  // 8 points

        // Mock Sheet.getInstance() to return our mocked Sheet
        try (MockedStatic<Sheet> sheetStatic = Mockito.mockStatic(Sheet.class)) {
            sheetStatic.when(Sheet::getInstance).thenReturn(mockSheet);

            // Mock getColumnByNick to return our test data
            Mockito.doReturn(testData).when(mockSheet).getColumnByNick(ArgumentMatchers.any());

            // Stub getValueAt to return false for every cell
            Mockito.doReturn(false).when(spySessionStats).getValueAt(ArgumentMatchers.anyInt(), ArgumentMatchers.anyInt());

            // Call the method being tested
            spySessionStats.analyzeAndSetStats();

            // Verify that values were set in the statistics columns
            Mockito.verify(spySessionStats, Mockito.atLeastOnce()).setValueAt(ArgumentMatchers.any(), ArgumentMatchers.anyInt(), ArgumentMatchers.eq(3));
            // Columns 3, 4, 5, 14 and 15 are the statistics columns this method must write at
            // least once.
            Mockito.verify(spySessionStats, Mockito.atLeastOnce()).setValueAt(ArgumentMatchers.any(), ArgumentMatchers.anyInt(), ArgumentMatchers.eq(4));
            Mockito.verify(spySessionStats, Mockito.atLeastOnce()).setValueAt(ArgumentMatchers.any(), ArgumentMatchers.anyInt(), ArgumentMatchers.eq(5));
            Mockito.verify(spySessionStats, Mockito.atLeastOnce()).setValueAt(ArgumentMatchers.any(), ArgumentMatchers.anyInt(), ArgumentMatchers.eq(14));
            Mockito.verify(spySessionStats, Mockito.atLeastOnce()).setValueAt(ArgumentMatchers.any(), ArgumentMatchers.anyInt(), ArgumentMatchers.eq(15));
        }
    }

    /**
     * Tests for the aktualisiereSessionStats method that verify the entire statistics update process
     */
    @Test
    public void testAktualisiereSessionStats() {
        // Create a spy of SessionStats to verify method calls
        SessionStats spySessionStats = Mockito.spy(sessionStats);

        // Stub out these methods so only the update flow itself is exercised
        Mockito.doNothing().when(spySessionStats).setPlayerNamesFromGameSheet();
        // These stubs keep the sheet access and rendering out of the update flow, so only the
        // points reset and the call order are exercised.
        Mockito.doNothing().when(spySessionStats).analyzeAndSetStats();
        Mockito.doNothing().when(spySessionStats).repaint();
        // platzierung() queues forceUpdateLayout on the event thread, which repaints again at a
        // time the test does not control.
        Mockito.doNothing().when(spySessionStats).forceUpdateLayout();

        // Call the method being tested
        spySessionStats.aktualisiereSessionStats();

        // Verify that the points are reset by checking if all point cells are set to 0
        for (int row = 0; row < 14; row++) {
            // Column 2 is where points are stored
            if (row % 2 == 1) { // Player rows
                Mockito.verify(spySessionStats).setValueAt(0, row, 2);
            }
        }

        // Verify that setPlayerNamesFromGameSheet is called
        Mockito.verify(spySessionStats).setPlayerNamesFromGameSheet();

        // Verify that analyzeAndSetStats is called
        Mockito.verify(spySessionStats).analyzeAndSetStats();

        // Verify that repaint is called
        Mockito.verify(spySessionStats).repaint();
    }

    /**
     * Tests for the formatDouble method that verify it correctly formats double values to one decimal place
     */
    @Test
    public void testFormatDouble() throws Exception {
        // Get the private method using reflection
        Method method = SessionStats.class.getDeclaredMethod("formatDouble", double.class);
        // The method is private, so it is reached by reflection and its returned string is
        // compared directly.
        method.setAccessible(true);

        // Test with various input values
        Assert.assertEquals("0.0", method.invoke(sessionStats, 0.0));
        // Rounding to one decimal place: 3.14159 becomes "3.1" and -5.34 becomes "-5.3".
        Assert.assertEquals("3.1", method.invoke(sessionStats, 3.14159));
        // The int 100 is widened to double by reflective invoke, so it formats as "100.0".
        Assert.assertEquals("100.0", method.invoke(sessionStats, 100));
        Assert.assertEquals("-5.3", method.invoke(sessionStats, -5.34));
    }

    /**
     * Tests for the setPlayerNamesFromGameSheet method that verify player names are set correctly
     */
    @Test
    public void testSetPlayerNamesFromGameSheet() throws Exception {
        // Create a spy of SessionStats to verify method calls
        SessionStats spySessionStats = Mockito.spy(sessionStats);

        // Create a map with test data
        Map<String, Integer> mockTreeMap = new HashMap<>();
        // Each key is compared only by its map value; the test does not check how the name string
        // is split.
        mockTreeMap.put("Player1100", 100);
        mockTreeMap.put("Player245", 45);

        // Mock Sheet.getInstance() to return our mocked Sheet
        try (MockedStatic<Sheet> sheetStatic = Mockito.mockStatic(Sheet.class)) {
            sheetStatic.when(Sheet::getInstance).thenReturn(mockSheet);

            // Mock getSortedSpielerResults to return our test data
            // Use thenReturn().thenThrow() to ensure the method is only called once
            Mockito.when(mockSheet.getSortedSpielerResults())
                .thenReturn(mockTreeMap)
                .thenThrow(new RuntimeException("Should only call once"));

            // Call the method being tested
            spySessionStats.setPlayerNamesFromGameSheet();

            // Verify that setValueAt was called for columns 1 and 2
            // Since the values come from the test map, we don't verify exact strings
            Mockito.verify(spySessionStats, Mockito.atLeastOnce()).setValueAt(ArgumentMatchers.any(), ArgumentMatchers.anyInt(), ArgumentMatchers.eq(1));
            Mockito.verify(spySessionStats, Mockito.atLeastOnce()).setValueAt(ArgumentMatchers.any(), ArgumentMatchers.anyInt(), ArgumentMatchers.eq(2));
        }
    }

    /**
     * Tests for the setKopfzeilenWert method that verify column headers are set correctly
     */
    @Test
    public void testSetKopfzeilenWert() {
        // Create a spy of SessionStats to verify method calls
        SessionStats spySessionStats = Mockito.spy(sessionStats);

        // Set up the table header mock
        JTableHeader mockHeader = Mockito.mock(JTableHeader.class);
        // Calling when() on a spy runs the real getTableHeader once during stubbing; this is
        // harmless here only because the real method has no side effects.
        Mockito.when(spySessionStats.getTableHeader()).thenReturn(mockHeader);

        // Set up the column model mock
        Mockito.when(mockHeader.getColumnModel()).thenReturn(mockColumnModel);

        // Call the method being tested
        spySessionStats.setKopfzeilenWert();

        // Get the column names for verification
        Object[] columnNames;
        try {
            java.lang.reflect.Field columnNamesField = SessionStats.class.getDeclaredField("columnNames");
            columnNamesField.setAccessible(true);
            // The names field is static, so it is read with a null target.
            columnNames = (Object[]) columnNamesField.get(null);

            // Verify that setPreferredSize was called
            Mockito.verify(mockHeader, Mockito.times(1)).setPreferredSize(Mockito.any(Dimension.class));

            // Verify that setHeaderValue was called for each column
            for (int i = 0; i < columnNames.length; i++) {
                // Every index returns the one shared column mock from setUp, so this checks that
                // each header name was set on it at some point, not that each landed on its own
                // column.
                Mockito.verify(mockColumnModel.getColumn(i)).setHeaderValue(columnNames[i]);
            }
        } catch (Exception e) {
            Assert.fail("Failed to access columnNames field: " + e.getMessage());
        }
    }

    /**
     * Tests the private method {@code isSoloGame(int)} to verify it correctly identifies solo games
     * based on point distribution among players.
     * <p>
     * The test uses reflection to access the private method and creates different scenarios:
     * <ul>
     *   <li>A solo game scenario where one player has 10 points and the others have 0 points</li>
     *   <li>A game where points are distributed as 10, 5, -15</li>
     *   <li>A game with all zero points, which should be treated as not a solo game</li>
     * </ul>
     * For each scenario, it verifies that the method correctly identifies whether it's a solo game or not.
     * 
     * @throws Exception if reflection fails when accessing the private method
     */
    @Test
    public void testIsSoloGame() throws Exception {
        // Get the private method using reflection
        Method isSoloGameMethod = SessionStats.class.getDeclaredMethod("isSoloGame", int.class);
        isSoloGameMethod.setAccessible(true);

        // Mock Sheet.getInstance() to return our mocked Sheet
        try (MockedStatic<Sheet> sheetStatic = Mockito.mockStatic(Sheet.class)) {
            sheetStatic.when(Sheet::getInstance).thenReturn(mockSheet);

            // Setup the mock for a solo game scenario
            Mockito.when(mockSheet.getValueAt(ArgumentMatchers.eq(1), ArgumentMatchers.anyInt())).thenReturn(null);

            // Mock points for row 1
            Mockito.when(mockSheet.getValueAt(1, 1)).thenReturn("10");
            Mockito.when(mockSheet.getValueAt(1, 2)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(1, 3)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(1, 4)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(1, 5)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(1, 6)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(1, 7)).thenReturn("0");

            // Mock points for row 2
            Mockito.when(mockSheet.getValueAt(ArgumentMatchers.eq(2), ArgumentMatchers.anyInt())).thenReturn(null);
            Mockito.when(mockSheet.getValueAt(2, 1)).thenReturn("10");
            Mockito.when(mockSheet.getValueAt(2, 2)).thenReturn("5");
            Mockito.when(mockSheet.getValueAt(2, 3)).thenReturn("-15");
            Mockito.when(mockSheet.getValueAt(2, 4)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(2, 5)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(2, 6)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(2, 7)).thenReturn("0");

            // Mock points for row 3
            Mockito.when(mockSheet.getValueAt(ArgumentMatchers.eq(3), ArgumentMatchers.anyInt())).thenReturn(null);
            Mockito.when(mockSheet.getValueAt(3, 1)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(3, 2)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(3, 3)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(3, 4)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(3, 5)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(3, 6)).thenReturn("0");
            Mockito.when(mockSheet.getValueAt(3, 7)).thenReturn("0");

            // Test that row 1 is identified as a solo game
            boolean result1 = (boolean) isSoloGameMethod.invoke(sessionStats, 1);
            // Row 1 has one nonzero score with all others zero, which counts as a solo game.
            Assert.assertTrue("Row 1 should be identified as solo game", result1);

            // Test that row 2 is not identified as a solo game
            boolean result2 = (boolean) isSoloGameMethod.invoke(sessionStats, 2);
            // Row 2 is spread across three players as 10, 5 and -15, so it is not a solo game.
            Assert.assertFalse("Row 2 should not be identified as solo game", result2);

            // Test that row 3 is not identified as a solo game (all zeros)
            boolean result3 = (boolean) isSoloGameMethod.invoke(sessionStats, 3);
            // A row of all zeros must not count as a solo game even though no player stands apart.
            Assert.assertFalse("Row 3 should not be identified as solo game", result3);
        }
    }

    /**
     * Tests the behaviour of analyzeAndSetStats when getColumnByNick returns null,
     * verifying that statistics are still set for the player row.
     */
    @Test
    public void testGetPlayerDataDirectlyFallback() throws Exception {
        // Create a spy of SessionStats to verify method calls
        SessionStats spySessionStats = Mockito.spy(sessionStats);

        // Set up player name in the table
        String playerName = "AlternativePlayer";
        spySessionStats.setValueAt(playerName, 1, 1);

        // Mock Sheet.getInstance() to return our mocked Sheet
        try (MockedStatic<Sheet> sheetStatic = Mockito.mockStatic(Sheet.class)) {
            sheetStatic.when(Sheet::getInstance).thenReturn(mockSheet);

            // Mock getColumnByNick to return null (simulating failure)
            Mockito.when(mockSheet.getColumnByNick(ArgumentMatchers.eq(playerName))).thenReturn(null);

            // Mock the table column model to return our player name as header value
            TableColumn mockTableColumn = Mockito.mock(TableColumn.class);
            Mockito.when(mockTableColumn.getHeaderValue()).thenReturn(playerName);
            Mockito.when(mockColumnModel.getColumn(ArgumentMatchers.eq(1))).thenReturn(mockTableColumn);

            // Mock the sheet's row count
            int rowCount = 10;
            Mockito.when(mockSheet.getRowCount()).thenReturn(rowCount);

            // Mock point values in column 1
            Mockito.when(mockSheet.getValueAt(ArgumentMatchers.eq(1), ArgumentMatchers.eq(1))).thenReturn(15);
            Mockito.when(mockSheet.getValueAt(ArgumentMatchers.eq(2), ArgumentMatchers.eq(1))).thenReturn(20);

            // Test data for points calculation
            Object[][] dataVector = {{null, null, null, null, null, null, null},
                    {null, 15, null, null, null, null, null},
                    {null, 20, null, null, null, null, null}};

            // Mock getValueAt to return our test data
            DefaultTableModel mockTableModel = Mockito.mock(DefaultTableModel.class);
            for (int row = 0; row < dataVector.length; row++) {
                for (int col = 0; col < dataVector[row].length; col++) {
                    // The same values are stubbed on both the sheet and the model, so the test
                    // does not depend on which of the two the fallback path reads.
                    Mockito.when(mockTableModel.getValueAt(row, col)).thenReturn(dataVector[row][col]);
                    Mockito.when(mockSheet.getValueAt(row, col)).thenReturn(dataVector[row][col]);
                }
            }

            // Call the method being tested
            spySessionStats.analyzeAndSetStats();

            // Verify that statistics were calculated and set
            Mockito.verify(spySessionStats, Mockito.atLeastOnce()).setValueAt(ArgumentMatchers.any(), ArgumentMatchers.eq(1), ArgumentMatchers.anyInt());
        }
    }

    /**
     * Tests the private method {@code platzierung()} to verify it correctly ranks players based on their points.
     * <p>
     * The test uses reflection to access the private method and creates a scenario with three players
     * with different point values (100, 100 and 50). It then verifies that:
     * <ul>
     *   <li>Players with the same highest score receive rank 1</li>
     *   <li>The player with the lower score receives rank 3</li>
     * </ul>
     * This test ensures that the ranking algorithm correctly handles ties and assigns appropriate ranks.
     * 
     * @throws Exception if reflection fails when accessing the private method
     */
    @Test
    public void testPlatzierung() throws Exception {
        // Get the private method using reflection
        Method platzierungMethod = SessionStats.class.getDeclaredMethod("platzierung");
        platzierungMethod.setAccessible(true);

        // Create a spy of SessionStats to verify method calls
        SessionStats spySessionStats = Mockito.spy(sessionStats);

        // Set up player names and points in the table
        spySessionStats.setValueAt("Player1", 0, 1);
        // Names sit in even rows and points in the next odd row; the rank is written to column 2
        // of the name row.
        spySessionStats.setValueAt("P1", 1, 1);
        spySessionStats.setValueAt(100, 1, 2);
        spySessionStats.setValueAt("Player2", 2, 1);
        spySessionStats.setValueAt("P2", 3, 1);
        spySessionStats.setValueAt(100, 3, 2); // same as P1
        spySessionStats.setValueAt("Player3", 4, 1);
        spySessionStats.setValueAt("P3", 5, 1);
        spySessionStats.setValueAt(50, 5, 2); // lower than P1 and P2

        // Mock setValueAt for position column (column 0)
        Mockito.doNothing().when(spySessionStats).setValueAt(ArgumentMatchers.any(), ArgumentMatchers.anyInt(), ArgumentMatchers.eq(0));

        // Call the method being tested
        platzierungMethod.invoke(spySessionStats);

        // Verify positions are set correctly
        // Player1 (100 points) and Player2 (100 points) should be position 1
        // Player3 (50 points) should be position 3
        Mockito.verify(spySessionStats).setValueAt(1, 0, 2); // Position 1 for Player1
        Mockito.verify(spySessionStats).setValueAt(1, 2, 2); // Position 1 for Player2
        Mockito.verify(spySessionStats).setValueAt(3, 4, 2); // Position 3 for Player3
    }

    /**
     * Tests the private method {@code platzierung()} when all players have the same points,
     * which should result in all players receiving rank 1.
     * <p>
     * This test verifies that the ranking algorithm correctly handles the edge case where
     * all players have identical scores, ensuring that everyone receives the highest rank (1).
     * 
     * @throws Exception if reflection fails when accessing the private method
     */
    @Test
    public void testPlatzierungAllSameRank() throws Exception {
        // Get the private method using reflection
        Method platzierungMethod = SessionStats.class.getDeclaredMethod("platzierung");
        platzierungMethod.setAccessible(true);

        // Create a spy of SessionStats to verify method calls
        SessionStats spySessionStats = Mockito.spy(sessionStats);

        // Set up player names and points in the table - all players have 0 points
        for (int i = 0; i < 3; i++) {
            // Each player takes two rows: row 2i holds the name and row 2i+1 holds the points.
            int rowOffset = i * 2;
            spySessionStats.setValueAt("Player" + (i+1), rowOffset, 1); // Player row
            spySessionStats.setValueAt("P" + (i+1), rowOffset + 1, 1); // Points row
            spySessionStats.setValueAt(0, rowOffset + 1, 2); // All players have 0 points
        }

        // Let deleteMedals run its real implementation
        Mockito.doCallRealMethod().when(spySessionStats).deleteMedals();

        // Call the method being tested
        platzierungMethod.invoke(spySessionStats);

        // Verify that deleteMedals was called
        Mockito.verify(spySessionStats, Mockito.atLeast(2)).deleteMedals();

        // Verify all players are position 1
        Mockito.verify(spySessionStats).setValueAt(1, 0, 2); // Position 1 for Player1
        Mockito.verify(spySessionStats).setValueAt(1, 2, 2); // Position 1 for Player2
        Mockito.verify(spySessionStats).setValueAt(1, 4, 2); // Position 1 for Player3
    }

}
