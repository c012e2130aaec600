/*
 * Checks that TableToJson.convertTableToJson turns a JTable into a JSONObject with a "header"
 * array of column names in column order and a "rows" array holding one object per table row, keyed
 * by column name. The tests cover array-backed and DefaultTableModel tables, an empty table, null
 * cells and a null table.
 */
package test.java.util;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;

import util.TableToJson;

public class TableToJsonTest {

    @Test
    public void testTypicalConversion() {
        // Daten für die Tabelle
        String[] column_names = {"Name", "Age", "Gender"};
        Object[][] data = {
            {"Alice", 30, "Female"},
            {"Bob", 25, "Male"}
        };

        // Tabelle erstellen
        JTable table = new JTable(data, column_names);
        // Cell values must keep their type: 30 goes in as an Integer and must come back equal to
        // that Integer, not as a string.
        JSONObject result = TableToJson.convertTableToJson(table);

        // Test der Kopfzeileninformationen
        JSONArray headerArray = result.getJSONArray("header");
        Assert.assertEquals(column_names.length, headerArray.length());
        for (int i = 0; i < column_names.length; i++) {
            Assert.assertEquals(column_names[i], headerArray.getString(i));
        }

        // Test der Datenzeilen
        JSONArray rowsArray = result.getJSONArray("rows");
        Assert.assertEquals(data.length, rowsArray.length());
        for (int i = 0; i < data.length; i++) {
            JSONObject rowObject = rowsArray.getJSONObject(i);
            for (int j = 0; j < column_names.length; j++) {
                // Each row object is read by column name, so the header strings double as the keys
                // of every row.
                Assert.assertEquals(data[i][j], rowObject.get(column_names[j]));
            }
        }
    }

    @Test
    public void testEmptyTable() {
        // Leere Tabelle erstellen
        String[] column_names = {"ID", "Description"};
        Object[][] data = {};

        JTable table = new JTable(data, column_names);
        JSONObject result = TableToJson.convertTableToJson(table);

        // Test der Kopfzeileninformationen
        JSONArray headerArray = result.getJSONArray("header");
        Assert.assertEquals(column_names.length, headerArray.length());
        for (int i = 0; i < column_names.length; i++) {
            Assert.assertEquals(column_names[i], headerArray.getString(i));
        }

        // Test der Datenzeilen
        JSONArray rowsArray = result.getJSONArray("rows");
        // With no data the header is still produced and rows is an empty array rather than
        // missing.
        Assert.assertEquals(0, rowsArray.length());
    }

    @Test
    public void testNullValues() {
        // Tabelle mit NULL-Werten
        String[] column_names = {"ID", "Value"};
        Object[][] data = {
            {1, "Available"},
            {2, null}
        };

        JTable table = new JTable(data, column_names);
        JSONObject result = TableToJson.convertTableToJson(table);

        // Test der Datenzeilen
        JSONArray rowsArray = result.getJSONArray("rows");
        JSONObject row1 = rowsArray.getJSONObject(0);
        JSONObject row2 = rowsArray.getJSONObject(1);

        // Integer.valueOf(1) selects the Object overload of assertEquals, which only passes if the
        // stored value is an Integer; a Long 1 would not be equal.
        Assert.assertEquals(Integer.valueOf(1), row1.get("ID"));
        Assert.assertEquals("Available", row1.get("Value"));
        // A null cell must be stored as JSONObject.NULL so the key stays present; get throws for
        // an absent key.
        Assert.assertEquals(JSONObject.NULL, row2.get("Value"));
    }

    /**
     * A null table is expected to fail with NullPointerException rather than return an empty
     * object.
     */
    @Test(expected = NullPointerException.class)
    public void testNullTable() {
        // Test mit NULL-Tabelle
        TableToJson.convertTableToJson(null);
    }

    @Test
    public void testCustomTableModel() {
        // Nutzerdefiniertes TableModel
        String[] column_names = {"Column1", "Column2"};
        DefaultTableModel model = new DefaultTableModel(column_names, 0);
        model.addRow(new Object[]{"Data1", 100});
        model.addRow(new Object[]{"Data2", 200});

        // The table is built from a DefaultTableModel filled by addRow; only the header length and
        // the row count are checked here.
        JTable table = new JTable(model);
        JSONObject result = TableToJson.convertTableToJson(table);

        // Überprüfen der Ergebnisse
        JSONArray headerArray = result.getJSONArray("header");
        Assert.assertEquals(column_names.length, headerArray.length());
        Assert.assertEquals(2, result.getJSONArray("rows").length());
    }
}
