package test.java.util;

import javax.swing.table.TableColumnModel;

import model.Sheet;

import org.junit.Assert;
import org.junit.Test;

import util.ui.SheetUIHelper;

public class SheetUIHelperTest {

	/**
	 * Prüft, ob die Spaltenkonfiguration mit definierten Feldern im Model
	 * übereinstimmt.
	 */
	@Test
	public void testConfigureColumns() {
		// The sheet comes from getInstance, so all tests here share and change the same object.
		Sheet sheet = Sheet.getInstance();
		SheetUIHelper.configureColumns(sheet);
		// überprüfen einiger Spalten, um sicherzustellen, dass sie korrekt konfiguriert wurden

		Assert.assertEquals(35, sheet.getColumnModel().getColumn(0).getMaxWidth());
		// The widths are checked by column index, so reordering the model's columns breaks these
		// checks.
		Assert.assertEquals(70, sheet.getColumnModel().getColumn(9).getMaxWidth());
		Assert.assertEquals(72, sheet.getColumnModel().getColumn(10).getMaxWidth());
		Assert.assertEquals(17, sheet.getColumnModel().getColumn(11).getMaxWidth());
		Assert.assertEquals(175, sheet.getColumnModel().getColumn(23).getMaxWidth());

	}

	/**
	 * Prüft, ob die CellRenderer korrekt initialisiert werden.
	 */
	@Test
	public void testInitializeCellRenderers() {
		Sheet sheet = Sheet.getInstance();
		SheetUIHelper.initializeCellRenderers(sheet);
		// Vergewissern, dass für jede Spalte ein Renderer definiert ist
		for (int i = 0; i < sheet.getColumnCount(); i++) {
			Assert.assertNotNull(sheet.getColumnModel().getColumn(i).getCellRenderer());
		}
	}

	/**
	 * Prüft, ob die Überschriften für die Spalten im Sheet korrekt gesetzt sind.
	 */
	@Test
	public void testSetupHeaders() {
		Sheet sheet = Sheet.getInstance();
		SheetUIHelper.setupHeaders(sheet);
		// Sicherstellen, dass die Spaltenüberschriften korrekt gesetzt wurden
		TableColumnModel columnModel = sheet.getTableHeader().getColumnModel();
		for (int i = 0; i < sheet.getColumnCount(); i++) {
			// The header values must match getColumnNames by position.
			Assert.assertEquals(sheet.getColumnNames()[i], columnModel.getColumn(i).getHeaderValue());
		}
	}
}
