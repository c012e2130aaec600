package test.java.util;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import util.DataAnalysisClient;

/**
 * Unit-Test für die Klasse {@link DataAnalysisClient}.
 *
 * <p>Diese Testklasse überprüft verschiedene Aspekte der Funktionalität des DataAnalysisClient,
 * einschließlich:</p>
 * <ul>
 *     <li>Korrekte Initialisierung des Clients</li>
 *     <li>Funktionalität des Ziphens von Datenbankdateien</li>
 *     <li>Darstellung von Analyseergebnissen</li>
 *     <li>Existenz der UI-Komponenten</li>
 * </ul>
 */
public class DataAnalysisClientTest {

    private DataAnalysisClient client;
    private JTextArea resultArea;
    private File tempZipFile;
    private File tempDBFile;
    
    /**
     * Initialisiert die Testumgebung vor jedem Test.
     *
     * <p>Erstellt eine neue Instanz von {@link DataAnalysisClient}, greift auf dessen
     * Ergebnis-Bereich zu und erstellt temporäre Testdateien.</p>
     *
     * @throws Exception Wenn ein Fehler bei der Initialisierung auftritt
     */
    @Before
    public void setUp() throws Exception {
        // Create the DataAnalysisClient instance
        client = new DataAnalysisClient();
        
        // Access the result area via reflection for testing
        Field resultAreaField = DataAnalysisClient.class.getDeclaredField("resultArea");
        // Holds the frame's private text area so the results can be read without going through the
        // UI.
        resultAreaField.setAccessible(true);
        resultArea = (JTextArea) resultAreaField.get(client);
        
        // Create temporary files for testing
        tempDBFile = File.createTempFile("test_db", ".db");
        tempZipFile = File.createTempFile("test_zip", ".zip");
    }
    
    /**
     * Räumt die Testumgebung nach Ausführung jedes Tests auf.
     */
    @After
    public void tearDown() {
        // Clean up
        client.dispose();
        
        // Delete temporary files
        if (tempDBFile != null && tempDBFile.exists()) {
            tempDBFile.delete();
        }
        if (tempZipFile != null && tempZipFile.exists()) {
            tempZipFile.delete();
        }
    }
    
    /**
     * Testet, ob der DataAnalysisClient korrekt initialisiert wurde.
     */
    @Test
    public void testClientInitialization() {
        // Check if client was created
        Assert.assertNotNull("DataAnalysisClient should not be null", client);
        
        // Check if the result area was created
        Assert.assertNotNull("Result area should not be null", resultArea);
        
        // Check if result area is initially empty
        Assert.assertEquals("Initial result area should be empty", "", resultArea.getText());
        
        // Check if client has correct title
        Assert.assertEquals("Frame title should be set correctly", "Data Analysis Client", client.getTitle());
        
        // Check close operation of the frame
        Assert.assertEquals("Frame should have correct close operation", 
            JFrame.EXIT_ON_CLOSE, client.getDefaultCloseOperation());
    }
    
    /**
     * Testet, ob die Funktion zum Ziphen einer Datenbankdatei korrekt funktioniert.
     *
     * @throws Exception Wenn ein Fehler beim Ziphen auftritt
     */
    @Test
    public void testZipDatabaseFile() throws Exception {
        // Write some test data to the temp DB file
        java.io.FileOutputStream fos = new java.io.FileOutputStream(tempDBFile);
        // The file must be non-empty so that a zip of it has measurable content. Because
        // createTempFile already made the zip file, the exists check alone proves nothing; the
        // length check carries the assertion.
        fos.write("Test database content".getBytes());
        fos.close();
        
        // Use reflection to access and test the private zipDatabaseFile method
        Method zipMethod = DataAnalysisClient.class.getDeclaredMethod(
            "zipDatabaseFile", File.class, File.class);
        zipMethod.setAccessible(true);
        
        // Invoke the method
        zipMethod.invoke(client, tempDBFile, tempZipFile);
        
        // Check if zip file was created
        Assert.assertTrue("Zip file should exist after zipping", tempZipFile.exists());
        Assert.assertTrue("Zip file should have content after zipping", tempZipFile.length() > 0);
    }
    
    /**
     * Testet, ob die Methode zum Anzeigen der Analyseergebnisse korrekt funktioniert.
     *
     * @throws Exception Wenn ein Fehler beim Anzeigen der Ergebnisse auftritt
     */
    @Test
    public void testDisplayResults() throws Exception {
        // Use reflection to access the private displayResults method
        Method displayMethod = DataAnalysisClient.class.getDeclaredMethod("displayResults", String.class);
        displayMethod.setAccessible(true);
        
        // Test with a simple string
        String testResults = "Test analysis results";
        // The comparison expects an exact match, so displayResults must replace the text rather
        // than append to it.
        displayMethod.invoke(client, testResults);
        
        // Verify the content was added to resultArea
        Assert.assertEquals("Result area should display the analysis results", testResults, resultArea.getText());
    }
    
    /**
     * Testet, ob die UI-Komponenten korrekt erstellt wurden.
     */
    @Test
    public void testUIComponentsExist() {
        // Check if the main panel and its components exist
        Component[] components = client.getContentPane().getComponents();
        boolean hasScrollPane = false;
        boolean hasUploadButton = false;
        
        // Only direct children of the content pane are checked; a button nested inside a sub-panel
        // would not be found.
        for (Component component : components) {
            if (component instanceof JScrollPane) {
                hasScrollPane = true;
            } else if (component instanceof JButton) {
                JButton button = (JButton) component;
                if ("Upload and Analyze Data".equals(button.getText())) {
                    hasUploadButton = true;
                }
            }
        }
        
        Assert.assertTrue("Frame should have a scroll pane", hasScrollPane);
        Assert.assertTrue("Frame should have an upload button", hasUploadButton);
    }
}
