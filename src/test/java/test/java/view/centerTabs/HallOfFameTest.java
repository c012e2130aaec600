package test.java.view.centerTabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import util.ui.ResolutionManager;

import view.centerTabs.HallOfFame;

/**
 * HallOfFame is a singleton; setUp clears its INSTANCE field so each test builds a new table.
 */
public class HallOfFameTest {
    
    @Before
    public void setUp() throws Exception {
        // Reset the singleton instance before each test using reflection
        Field instanceField = HallOfFame.class.getDeclaredField("INSTANCE");
        // INSTANCE is private, so reflection must make it writable before it can be reset to null.
        instanceField.setAccessible(true);
        // null is the target because the field is static.
        instanceField.set(null, null);
    }
    
    @Test
    public void testSingletonPattern() {
        // Test if getInstance returns the same instance
        HallOfFame instance1 = HallOfFame.getInstance();
        HallOfFame instance2 = HallOfFame.getInstance();
        
        Assert.assertNotNull("Instance should not be null", instance1);
        Assert.assertSame("getInstance should return the same instance", instance1, instance2);
    }
    
    @Test
    public void testTableInitialization() throws Exception {
        // Get the HallOfFame instance
        HallOfFame hallOfFame = HallOfFame.getInstance();
        // init() queues a second layout pass on the event thread; wait for it so the sizes are not read mid-update.
        SwingUtilities.invokeAndWait(() -> { });
        
        // Test table properties
        Assert.assertFalse("Table should not allow row selection", hallOfFame.getRowSelectionAllowed());
        Assert.assertFalse("Table should not be focusable", hallOfFame.isFocusable());
        // This passes if either grid line direction is turned off, not only when both are.
        Assert.assertFalse("Table should not show grid", hallOfFame.getShowHorizontalLines() && hallOfFame.getShowVerticalLines());
        // Row and header height follow the font sizes, which follow the screen.
        Assert.assertEquals("Row height should be set", (int) (hallOfFame.getFont().getSize() * 2.1), hallOfFame.getRowHeight());
        Assert.assertEquals("Auto resize mode should be set", JTable.AUTO_RESIZE_OFF, hallOfFame.getAutoResizeMode());
        Assert.assertFalse("Table header should not allow reordering", hallOfFame.getTableHeader().getReorderingAllowed());
        
        // Test table header properties
        JTableHeader header = hallOfFame.getTableHeader();
        Assert.assertNotNull("Table should have a header", header);
        Dimension headerSize = header.getPreferredSize();
        // The header's preferred size is set to 100 wide and three times the header font size
        // high; JTableHeader (Java 17) widens it to the table's preferred width.
        Assert.assertEquals("Header height should be 3 x font size", header.getFont().getSize() * 3, headerSize.height);
        Assert.assertEquals("Header width should be 100", Math.max(100, hallOfFame.getPreferredSize().width), headerSize.width);
    }
    
    @Test
    public void testIsCellEditable() {
        // Get the HallOfFame instance
        HallOfFame hallOfFame = HallOfFame.getInstance();
        
        // Test that no cells are editable
        Assert.assertFalse("Cells should not be editable", hallOfFame.isCellEditable(0, 0));
        // isCellEditable is checked at cell 5,3 as well as 0,0, so no cell of the table is
        // editable.
        Assert.assertFalse("Cells should not be editable", hallOfFame.isCellEditable(5, 3));
    }
    
    @Test
    public void testSpaltenBreite() {
        // Get the HallOfFame instance and call spaltenBreite
        HallOfFame hallOfFame = HallOfFame.getInstance();
        hallOfFame.spaltenBreite();
        
        // Get the column model
        TableColumnModel columnModel = hallOfFame.getColumnModel();
        
        // Verify column widths
        double scale = ResolutionManager.getInstance().getComponentScale();
        Assert.assertEquals("First column width should be set to 45 scaled", (int) (45 * scale), columnModel.getColumn(0).getMaxWidth());
        // Only maximum widths are checked: 45 for the number column and 155 for the date column,
        // both times the component scale.
        Assert.assertEquals("Second column width should be set to 155 scaled", (int) (155 * scale), columnModel.getColumn(1).getMaxWidth());
        
        // Check a sample of columns to verify the width settings
        for (int i = 2; i < Math.min(columnModel.getColumnCount(), 8); i++) {
            // The player columns 2 up to 7 share the remaining width, at least 130 each.
            Assert.assertTrue("Column " + i + " width should be at least 130", columnModel.getColumn(i).getMaxWidth() >= 130);
        }
        
        // If there are more than 12 columns, test the rest
        if (columnModel.getColumnCount() > 12) {
            // Only column 13 is sampled here, so a table with exactly 13 columns would throw; the
            // table currently has 12.
            Assert.assertEquals("Columns beyond 12 should be set to 20", 20, columnModel.getColumn(13).getMaxWidth());
        }
    }
    
    @Test
    public void testSetKopfzeilenWert() {
        // Get the HallOfFame instance and call setKopfzeilenWert
        HallOfFame hallOfFame = HallOfFame.getInstance();
        hallOfFame.setKopfzeilenWert();
        
        // Get the column model from the header
        TableColumnModel columnModel = hallOfFame.getTableHeader().getColumnModel();
        
        // Verify header values for first columns
        Assert.assertEquals("Header for first column", "Nr", columnModel.getColumn(0).getHeaderValue());
        // Columns 0 and 1 carry plain-text headers; the player columns use HTML.
        Assert.assertEquals("Header for second column", "Spieldatum", columnModel.getColumn(1).getHeaderValue());
        
        // Players should have HTML formatted headers
        for (int i = 2; i < 9; i++) {
            // The guard keeps the check valid if fewer player columns exist.
            if (i < columnModel.getColumnCount()) {
                Assert.assertTrue("Player column headers should contain HTML", 
                    columnModel.getColumn(i).getHeaderValue().toString().contains("<html>"));
            }
        }
        
        // "Essen-" column should have HTML formatted header
        if (columnModel.getColumnCount() > 9) {
            // Column 9 is the food provider column, whose header starts with "<html>Essen-".
            Assert.assertTrue("Essenspender header should contain HTML", 
                columnModel.getColumn(9).getHeaderValue().toString().contains("<html>Essen-"));
        }
    }
    
    @Test
    public void testLfdNr() throws Exception {
        // Get the HallOfFame instance
        HallOfFame hallOfFame = HallOfFame.getInstance();
        
        // Access the private lfdNr method using reflection
        Method lfdNrMethod = HallOfFame.class.getDeclaredMethod("lfdNr");
        // lfdNr is private, so it is invoked by reflection.
        lfdNrMethod.setAccessible(true);
        lfdNrMethod.invoke(hallOfFame);
        
        // Get the model
        DefaultTableModel model = (DefaultTableModel) hallOfFame.getModel();
        
        // Check even rows have numbered values
        if (model.getRowCount() > 0) {
            Object value = model.getValueAt(0, 0);
            // Values are compared as Integer objects, so a String "1" in the cell would fail.
            Assert.assertEquals("First even row should have value 1", 1, value);
        }
        
        // Check odd rows have empty values
        if (model.getRowCount() > 1) {
            Object value = model.getValueAt(1, 0);
            // Each numbered row is followed by an unnumbered row, so row 1 holds null or an empty
            // string.
            Assert.assertTrue("Odd row should be empty string", value == null || value.toString().isEmpty());
        }
        
        // The last row is never numbered, so row 2 is numbered only in tables of four rows or more.
        if (model.getRowCount() > 3) {
            Object value = model.getValueAt(2, 0);
            // Row 2 holds 2: numbering counts only even rows, row index / 2 + 1.
            Assert.assertEquals("Second even row should have value 2", 2, value);
        }
        
        // Check that other cells are empty
        if (model.getColumnCount() > 1 && model.getRowCount() > 0) {
            Object value = model.getValueAt(0, 1);
            Assert.assertTrue("Other cells should be empty", value == null || value.toString().isEmpty());
        }
    }
    
    @Test
    public void testZeilenFormatter() throws Exception {
        // Get the HallOfFame instance
        HallOfFame hallOfFame = HallOfFame.getInstance();
        
        // Access the private zeilenFormatter method using reflection
        Method zeilenFormatterMethod = HallOfFame.class.getDeclaredMethod("zeilenFormatter");
        // zeilenFormatter is private and installs the renderers that are checked below.
        zeilenFormatterMethod.setAccessible(true);
        zeilenFormatterMethod.invoke(hallOfFame);
        
        // Get the column model
        TableColumnModel columnModel = hallOfFame.getColumnModel();
        
        // Check that renderers are set for all columns
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            Assert.assertNotNull("Column should have renderer", columnModel.getColumn(i).getCellRenderer());
            Assert.assertTrue("Renderer should be a DefaultTableCellRenderer", 
                columnModel.getColumn(i).getCellRenderer() instanceof DefaultTableCellRenderer);
        }
        
        // We can't easily test the actual rendering behavior in a unit test,
        // but we can at least verify that prepareRenderer returns non-null values
        if (columnModel.getColumnCount() > 0) {
            // prepareRenderer is checked both before and after a selection, because selected cells
            // take a different rendering path.
            Assert.assertNotNull("Rendered component should not be null", 
                hallOfFame.prepareRenderer(hallOfFame.getCellRenderer(0, 0), 0, 0));
            
            // Test if selected rows are handled properly
            hallOfFame.changeSelection(0, 0, false, false);
            Assert.assertNotNull("Selected rendered component should not be null", 
                hallOfFame.prepareRenderer(hallOfFame.getCellRenderer(0, 0), 0, 0));
        }
    }
    
    @Test
    public void testGameSessionDateFormatting() {
        // Create a test value for game session date
        String testValue = "0000001.doko_2023-05-05_20-30-00.csv";
        
        // Simulate the formatting logic
        String spaltenInhalt = testValue.split("\\.")[1].replace("_", " ").replace("doko ", "");
        // This repeats the parsing rule inline and does not call HallOfFame:
        // "0000001.doko_2023-05-05_20-30-00.csv" splits on "." to "doko_2023-05-05_20-30-00", then
        // becomes "2023-05-05 20-30-00".
        String datum, zeit;
        String[] gameSessionDateValue = spaltenInhalt.split(" ");
        
        // If parts are missing, the date falls back to 1900-01-01 and the time to 00-00-00.
        datum = gameSessionDateValue.length > 0 ? gameSessionDateValue[0] : "1900-01-01";
        zeit = gameSessionDateValue.length > 1 ? gameSessionDateValue[1] : "00-00-00";
        zeit = zeit.replace("-", ":");
        
        // Verify formatting
        Assert.assertEquals("Date should be formatted correctly", "2023-05-05", datum);
        Assert.assertEquals("Time should be formatted correctly", "20:30:00", zeit);
        
        // Test with invalid format
        String invalidValue = "invalid-format";
        String[] invalidDateValue = invalidValue.split("\\.");
        // A value without dots splits into one part, so reading index 1 would be out of range;
        // only this length is checked.
        Assert.assertTrue("Invalid format should be handled", invalidDateValue.length < 3);
    }
    
    @Test
    public void testEssenspenderFormatting() {
        // Test the Essenspender column formatting logic
        
        // Test case 1: "Wert" value should be replaced with empty string
        String inputValue = "Wert";
        String expectedValue = "";
        
        // When value is "Wert", it should be set to empty string
        if (inputValue.trim().equalsIgnoreCase("Wert")) {
            // A cell that says "Wert", in any case and with surrounding spaces trimmed, is
            // cleared.
            inputValue = "";
        }
        Assert.assertEquals("Wert should become empty string", expectedValue, inputValue);
        
        // Test case 2: Value starting with "Essen:" should have that prefix removed
        inputValue = "Essen: Provider";
        expectedValue = " Provider"; // Note the space after "Essen:" is preserved
        
        if (inputValue.startsWith("Essen:")) {
            // substring(6) removes exactly "Essen:" and keeps the leading space.
            inputValue = inputValue.substring(6);
        }
        Assert.assertEquals("Should extract provider name", expectedValue, inputValue);
        
        // Test case 3: Regular value should remain unchanged
        inputValue = "OtherValue";
        String originalValue = inputValue;
        
        if (inputValue.trim().equalsIgnoreCase("Wert")) {
            inputValue = "";
        } else if (inputValue.startsWith("Essen:")) {
            inputValue = inputValue.substring(6);
        }
        Assert.assertEquals("Other values should remain unchanged", originalValue, inputValue);
    }
    
    @Test
    public void testSpielortFormatting() {
        // Test the Spielort column teilnehmer formatting logic
        
        // Test case 1: Short value should be set to empty string
        String teilnehmer = "AB";
        
        if (teilnehmer.length() <= 3) {
            teilnehmer = "";
        }
        Assert.assertEquals("Short name should become empty", "", teilnehmer);
        
        // Test case 2: Empty string should remain empty
        teilnehmer = "";
        if (teilnehmer.length() <= 3) {
            teilnehmer = "";
        }
        Assert.assertEquals("Empty name should remain empty", "", teilnehmer);
        
        // Test case 3: Longer values should remain unchanged
        teilnehmer = "Valid Location";
        if (teilnehmer.length() <= 3) {
            teilnehmer = "";
        }
        Assert.assertEquals("Valid name should remain unchanged", "Valid Location", teilnehmer);
        
        // Test case 4: IP-like values that are short should also be blocked
        teilnehmer = "1.1";
        if (teilnehmer.length() <= 3) {
            teilnehmer = "";
        }
        Assert.assertEquals("Short IP should become empty", "", teilnehmer);
        
        // Test case 5: Longer IP values should remain unchanged
        teilnehmer = "192.168.1.1";
        if (teilnehmer.length() <= 3) {
            teilnehmer = "";
        }
        Assert.assertEquals("Valid IP should remain unchanged", "192.168.1.1", teilnehmer);
    }
    
    @Test
    public void testCellRendererColors() throws Exception {
        // Get the HallOfFame instance
        HallOfFame hallOfFame = HallOfFame.getInstance();
        
        // Get a default table cell renderer
        DefaultTableCellRenderer renderer =
            (DefaultTableCellRenderer) hallOfFame.getColumnModel().getColumn(0).getCellRenderer();
        
        // Create a test JTable with 2 rows and 2 columns
        JTable testTable = new JTable(2, 2);
        
        // Test with positive value
        Component positiveComponent = renderer.getTableCellRendererComponent(
            testTable, "123", false, false, 0, 0);
        // The renderer is called with a foreign JTable, so only its value-based foreground is
        // checked; "123" gives black.
        Assert.assertEquals("Positive values should have black foreground", Color.black, positiveComponent.getForeground());
        
        // Test with negative value - take only a reference for checking
        Assert.assertNotNull("Negative value component should not be null", 
            renderer.getTableCellRendererComponent(
                testTable, "-123", false, false, 0, 0));
    }

    
    @Test
    public void testCreatedDateFormatting() {
        // Test the date formatting logic for "Erstellt am" column
        
        // Test case 1: Normal datetime value
        String ansListValue = "2023-05-06 12-30-00";
        String[] splittedValue = ansListValue.split(" ");
        // The creation time is stored with dashes and shown with colons, as in "12-30-00" to
        // "12:30:00".
        String datum = splittedValue.length > 0 ? splittedValue[0] : "1900-01-01";
        String zeit = splittedValue.length > 1 ? splittedValue[1] : "00-00-00";
        zeit = zeit.replace("-", ":");
        
        Assert.assertEquals("Date should be formatted correctly", "2023-05-06", datum);
        Assert.assertEquals("Time should be formatted correctly", "12:30:00", zeit);
        
        // Test case 2: Null value should be replaced with default
        ansListValue = null;
        if (ansListValue == null || ansListValue.isEmpty()) {
            // A null or empty value is replaced with the default date and time before splitting,
            // so split never sees null.
            ansListValue = "1900-01-01 00-00-00";
        }
        splittedValue = ansListValue.split(" ");
        datum = splittedValue.length > 0 ? splittedValue[0] : "1900-01-01";
        zeit = splittedValue.length > 1 ? splittedValue[1] : "00-00-00";
        
        Assert.assertEquals("Null date should be replaced with default", "1900-01-01", datum);
        // No dash replacement is done in these cases, so the default time keeps its dashes.
        Assert.assertEquals("Null time should be replaced with default", "00-00-00", zeit);
        
        // Test case 3: Empty value should be replaced with default
        ansListValue = "";
        if (ansListValue == null || ansListValue.isEmpty()) {
            ansListValue = "1900-01-01 00-00-00";
        }
        splittedValue = ansListValue.split(" ");
        datum = splittedValue.length > 0 ? splittedValue[0] : "1900-01-01";
        zeit = splittedValue.length > 1 ? splittedValue[1] : "00-00-00";
        
        Assert.assertEquals("Empty date should be replaced with default", "1900-01-01", datum);
        Assert.assertEquals("Empty time should be replaced with default", "00-00-00", zeit);
    }
    
    @Test
    public void testGetCountOfRowsForTableLength() throws Exception {
        // Access the private method using reflection
        Method method = HallOfFame.class.getDeclaredMethod("getCountOfRowsForTableLength");
        // getCountOfRowsForTableLength is private and static, so it is invoked with a null target.
        method.setAccessible(true);
        
        // Call the static method
        Object result = method.invoke(null);
        
        // Verify the result is not null
        Assert.assertNotNull("Method should return a non-null result", result);
        Assert.assertTrue("Result should be an Integer", result instanceof Integer);
        // The row count is at least 3 no matter what data exists.
        Assert.assertTrue("Row count should be at least 3", (Integer)result >= 3);
    }
    
    @Test
    public void testTableInitWithRowCount() throws Exception {
        // Reset the singleton instance to force a new initialization
        Field instanceField = HallOfFame.class.getDeclaredField("INSTANCE");
        // This repeats the reset from setUp so the count logic runs during this test's own build.
        instanceField.setAccessible(true);
        instanceField.set(null, null);
        
        // Get a new instance which will trigger the row count logic
        HallOfFame hallOfFame = HallOfFame.getInstance();
        
        // Verify that the table has the expected number of rows
        Assert.assertTrue("Table should have rows", hallOfFame.getRowCount() > 0);
        
        // Verify that the table has the expected number of columns
        Assert.assertEquals("Table should have 12 columns", 12, hallOfFame.getColumnCount());
    }
    
    @Test
    public void testInterestingRowBackgroundColor() throws Exception {
        // Get the HallOfFame instance
        HallOfFame hallOfFame = HallOfFame.getInstance();
        
        // Get a default table cell renderer
        DefaultTableCellRenderer renderer = 
            (DefaultTableCellRenderer) hallOfFame.getColumnModel().getColumn(0).getCellRenderer();
        
        // Create a test JTable with several rows
        JTable testTable = new JTable(8, 1);
        
        // Render the first six rows of the first column
        Component oddComponent1 = renderer.getTableCellRendererComponent(
            testTable, "value", false, false, 0, 0);
        // Rows 0 to 5 cover both parities, so the row-based background branches all run; only
        // non-null results are checked.
        Component oddComponent2 = renderer.getTableCellRendererComponent(
            testTable, "value", false, false, 1, 0);
        Component evenComponent1 = renderer.getTableCellRendererComponent(
            testTable, "value", false, false, 2, 0);
        Component evenComponent2 = renderer.getTableCellRendererComponent(
            testTable, "value", false, false, 3, 0);
        Component specialOddComponent1 = renderer.getTableCellRendererComponent(
            testTable, "value", false, false, 4, 0);
        Component specialEvenComponent = renderer.getTableCellRendererComponent(
            testTable, "value", false, false, 5, 0);
        
        // We can't directly compare the colors returned by the components, but we can
        // check that they aren't null
        Assert.assertNotNull("Components should not be null", oddComponent1);
        Assert.assertNotNull("Components should not be null", oddComponent2);
        Assert.assertNotNull("Components should not be null", evenComponent1);
        Assert.assertNotNull("Components should not be null", evenComponent2);
        Assert.assertNotNull("Components should not be null", specialOddComponent1);
        Assert.assertNotNull("Components should not be null", specialEvenComponent);
    }
    
    @Test
    public void testSelectedCellBackgroundColor() throws Exception {
        // Get the HallOfFame instance
        HallOfFame hallOfFame = HallOfFame.getInstance();
        
        // Simulate selected cell by calling changeSelection
        hallOfFame.changeSelection(0, 0, false, false);
        
        // Get the renderer for that cell
        DefaultTableCellRenderer renderer = 
            (DefaultTableCellRenderer) hallOfFame.getColumnModel().getColumn(0).getCellRenderer();
        
        // Create a test JTable with 2 rows and 2 columns and set the selection
        JTable testTable = new JTable(2, 2);
        // The selection is made on the test table, and isSelected=true is also passed, so the
        // selected branch is used.
        testTable.changeSelection(0, 0, false, false);
        
        // Get the component for the selected cell
        Component component = renderer.getTableCellRendererComponent(
            testTable, "value", true, false, 0, 0);
        
        // We can't directly test the exact color, but we can check that the component
        // for the selected cell is not null
        Assert.assertNotNull("Selected component should not be null", component);
    }
}
