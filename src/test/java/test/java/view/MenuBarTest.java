/*
 * Tests the shared MenuBar from getInstance(): the menus it holds and their labels, its preferred
 * size and alignment, and the LED item that triggerLED adds and removeFtpLed takes away. setUp
 * registers an AIGameCommenter with Mockito mocks first. Every test works on the same bar, so two
 * of the LED tests call removeFtpLed before counting or searching to start from a bar without the
 * LED, and the uploading and recording flags set by one test remain in place for the next.
 */
package test.java.view;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Before;
import org.junit.Test;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;
import util.ui.ResolutionManager;

import view.MenuBar;

public class MenuBarTest {
    @Before
    public void setUp() {
        // Initialize the AIGameCommenter instance with mocks
        TTSEngine mockTTSEngine = mock(TTSEngine.class);
        ApiClient mockApiClient = mock(ApiClient.class);
        AIGameCommenter.getInstance(mockTTSEngine, mockApiClient);
    }
    
    @Test
    public void testSingletonInstance() {
        MenuBar instance1 = MenuBar.getInstance();
        MenuBar instance2 = MenuBar.getInstance();
        assertNotNull(instance1);
        assertSame(instance1, instance2);
    }
    
    @Test
    public void testMenuStructure() {
        MenuBar menuBar = MenuBar.getInstance();
        boolean foundDatei = false;
        boolean foundDatabase = false;
        boolean foundAnsicht = false;
        
        // Only JMenu children count, and labels are compared with equals including the trailing
        // space, so "Datei" without it would not match.
        for (int i = 0; i < menuBar.getComponentCount(); i++) {
            if (menuBar.getComponent(i) instanceof JMenu) {
                JMenu menu = (JMenu) menuBar.getComponent(i);
                if ("Datei ".equals(menu.getText())) foundDatei = true;
                if ("Database ".equals(menu.getText())) foundDatabase = true;
                if ("Ansicht ".equals(menu.getText())) foundAnsicht = true;
            }
        }
        
        assertTrue(foundDatei);
        assertTrue(foundDatabase);
        assertTrue(foundAnsicht);
    }
    
    @Test
    public void testTriggerLEDAndRemoveLED() throws Exception {
        MenuBar menuBar = MenuBar.getInstance();
        menuBar.removeFtpLed();
        // The baseline is taken after removing any LED, so a higher count afterwards points to the
        // LED triggered below.
        int initialCount = menuBar.getComponentCount();
        
        // Test LED activation
        menuBar.setUploading(true);
        menuBar.triggerLED();
        // The wait gives the LED time to appear before the component count is read.
        Thread.sleep(600);  // Wait for blink cycle
        
        assertTrue(menuBar.getComponentCount() > initialCount);
        
        // Test LED removal
        menuBar.removeFtpLed();
        Thread.sleep(200);  // Wait for removal
        // After removal, any count up to the baseline is accepted, not only an equal one.
        assertTrue(menuBar.getComponentCount() <= initialCount);
    }
    
    @Test
    public void testCreateLedIcon() {
        MenuBar menuBar = MenuBar.getInstance();
        menuBar.triggerLED();
        
        boolean foundLEDItem = false;
        // The loop stops at the first JMenuItem child that carries an icon; any such item counts
        // as the LED.
        for (int i = 0; i < menuBar.getComponentCount(); i++) {
            if (menuBar.getComponent(i) instanceof JMenuItem) {
                JMenuItem item = (JMenuItem) menuBar.getComponent(i);
                if (item.getIcon() != null) {
                    foundLEDItem = true;
                    break;
                }
            }
        }
        
        assertTrue(foundLEDItem);
        menuBar.removeFtpLed(); // Cleanup
    }
    
    @Test
    public void testTriggerLEDNoBlinkConditions() throws Exception {
        MenuBar menuBar = MenuBar.getInstance();
        menuBar.removeFtpLed();  // Stelle sicher, dass keine LED aktiv ist
        
        // Test with falsey uploading and recording
        menuBar.setUploading(false);
        menuBar.setRecording(false);
        menuBar.triggerLED();
        // One second is longer than the 600 ms wait used above, long enough for an LED to have
        // shown had blinking started.
        Thread.sleep(1000);  // Wait to ensure no blinking occurs
        
        boolean ledPresent = false;
        for (Component comp : menuBar.getComponents()) {
            // The LED item is identified here by a preferred size of 10 by 10 pixels, so a change
            // to the LED's size must be mirrored here.
            if (comp instanceof JMenuItem && ((JMenuItem) comp).getPreferredSize().equals(new Dimension(10,10))) {
                ledPresent = true;
            }
        }
        assertFalse("LED should not be present when uploading and recording are false", ledPresent);
    }
    
    @Test
    public void testMenuItemAction() {
        MenuBar menuBar = MenuBar.getInstance();
        // Direct testing of action listeners is complex, but we can verify menu items exist
        assertNotNull(menuBar.getMenu12());
    }

        @Test
        public void testJMenuBarProperties() {
            MenuBar menuBar = MenuBar.getInstance();
            Dimension preferredSize = menuBar.getPreferredSize();
            // The preferred size follows the screen: the optimal window width, 20 px tall on
            // compact resolutions and 25 px otherwise; the bar is left aligned (alignment X of 0).
            ResolutionManager rm = ResolutionManager.getInstance();
            assertEquals(new Dimension(rm.getOptimalWindowSize().width, rm.isCompactResolution() ? 20 : 25), preferredSize);
            // Alignment is a float, so it is compared with a tolerance of 0.0001 rather than
            // exactly.
            assertEquals(0.0, menuBar.getAlignmentX(), 0.0001);
        }

        @Test
        public void testMenuItemsText() {
            MenuBar menuBar = MenuBar.getInstance();
            // The getters map to menus 1, 3, 4 and 12; the Admintools menu is checked only here,
            // not by the structure scan.
            assertEquals("Datei ", menuBar.getMenu1().getText());
            assertEquals("Database ", menuBar.getMenu3().getText());
            assertEquals("Ansicht ", menuBar.getMenu4().getText());
            assertEquals("Admintools ", menuBar.getMenu12().getText());
        }

        @Test
        public void testExample() {
            // Always passes; it asserts nothing about MenuBar.
            assertTrue(true);
        }
}
