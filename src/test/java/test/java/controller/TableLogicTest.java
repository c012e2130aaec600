package test.java.controller;

import controller.TableLogic;

import model.Sheet;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

public class TableLogicTest {

    private TableLogic tableLogic;
    private Sheet sheet;

    @Before
    public void setUp() {
        // Mock TTSEngine and ApiClient for AIGameCommenter
        TTSEngine ttsEngine = Mockito.mock(TTSEngine.class);
        // Both collaborators are mocks, so no speech output or network call happens while the
        // tests run.
        ApiClient apiClient = Mockito.mock(ApiClient.class);

        // Initialize AIGameCommenter singleton
        AIGameCommenter.getInstance(ttsEngine, apiClient);

        // Get instances of Sheet and TableLogic
        this.sheet = Sheet.getInstance();
        // Sheet and TableLogic are singletons, so values written by one test remain visible to
        // later tests in the same JVM.
        this.tableLogic = TableLogic.getInstance();
    }

    @Test
    public void testAddiereBoecke_NoNullValues() {
        // Fill the columns from 11 onwards with non-zero values
        for (int row = 1; row < sheet.getRowCount(); row++) {
            // Only the columns from 11 up are filled; column 10 is left for addiereBoecke to write
            // into.
            for (int col = 11; col < sheet.getColumnCount(); col++) {
                sheet.setValueAt("1", row, col); // Set a non-zero value
            }
        }
        
        tableLogic.addiereBoecke();

        // Column 10 holds the summed result
        for (int row = 1; row < sheet.getRowCount(); row++) {
            // Row 0 is skipped in both loops, and the assertion checks only that a value exists,
            // not the sum itself.
            Assert.assertNotNull("Value should not be null", sheet.getValueAt(row, 10));
        }
    }
}
