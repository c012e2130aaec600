/*
 * Tests the shared Header from getInstance(): singleton identity, initial visibility, the clock
 * panel setter and getter, the clock visibility flag and the visibility toggle. setUp first
 * registers an AIGameCommenter built from Mockito mocks of TTSEngine and ApiClient and creates the
 * main window, so the commenter and the main window exist before any test asks for the header.
 */
package test.java.view;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

import view.Header;
import view.MainFenster;

public class HeaderTest {
    @Before
    public void setUp() throws Exception {
        // Initialize AIGameCommenter singleton with mocks
        TTSEngine mockTTSEngine = mock(TTSEngine.class);
        ApiClient mockApiClient = mock(ApiClient.class);
        AIGameCommenter.getInstance(mockTTSEngine, mockApiClient);
        // As at program start, the main window exists and has finished the UI refresh it queues
        // on the event thread before the header resizes it from this thread.
        MainFenster.getInstance();
        // An empty task passed to invokeAndWait returns only after the event thread has run
        // everything queued before it; called from the event thread itself it would throw.
        SwingUtilities.invokeAndWait(() -> { });
    }
    
    @Test
    public void testSingletonInstance() {
        Header instance1 = Header.getInstance();
        Header instance2 = Header.getInstance();
        assertNotNull(instance1);
        assertSame(instance1, instance2);
    }
    
    @Test
    public void testInitialVisibility() {
        Header header = Header.getInstance();
        assertTrue(header.isVisible());
        assertTrue(header.isSichtbar());
        // The clock starts hidden even though the header itself is visible.
        assertFalse(header.isUhrVisible());
    }
    
    @Test
    public void testSetAndGetUhr() {
        Header header = Header.getInstance();
        
        // Test with non-null panel
        JPanel mockUhr = new JPanel();
        header.setUhr(mockUhr);
        assertSame(mockUhr, header.getUhr());
    }
    
    @Test
    public void testSetUhrVisibleFlag() {
        Header header = Header.getInstance();
        
        // Test setting flag without Component
        header.setUhrVisible(true);
        assertTrue(header.isUhrVisible());
        
        header.setUhrVisible(false);
        assertFalse(header.isUhrVisible());
    }
    
    @Test
    public void testSwitchUhrVisibleToggle() {
        Header header = Header.getInstance();
        // Forcing the flag to false first gives a known starting value, so the two switches trace
        // false to true and back to false.
        header.setUhrVisible(false);
        
        boolean initialState = header.isUhrVisible();
        header.switchUhrVisible();
        
        // The flag should be toggled
        assertNotEquals(initialState, header.isUhrVisible());
        
        // Toggle back
        header.switchUhrVisible();
        assertEquals(initialState, header.isUhrVisible());
    }
    
    @Test
    public void testToggleSichtbarkeit() {
        Header header = Header.getInstance();
        boolean initialState = header.isSichtbar();
        
        header.toggleSichtbarkeit();
        assertNotEquals(initialState, header.isSichtbar());
        
        header.toggleSichtbarkeit();
        assertEquals(initialState, header.isSichtbar());
    }
    
    @Test
    public void testSetUhrWithNull() {
        Header header = Header.getInstance();
        // setUhr accepts null and getUhr hands it back unchanged.
        header.setUhr(null);
        assertNull(header.getUhr());
    }
    
    @Test
    public void testMultipleToggleSichtbarkeit() {
        Header header = Header.getInstance();
        boolean initialState = header.isSichtbar();
        
        // Five toggles are an odd count: starting from true the value runs false, true, false,
        // true, false, so it ends inverted.
        for (int i = 0; i < 5; i++) {
            header.toggleSichtbarkeit();
        }
        
        assertEquals(!initialState, header.isSichtbar());
    }
}
