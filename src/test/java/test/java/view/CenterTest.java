/*
 * Exercises the shared Center view through getInstance(): its tab pane and seven scroll panes
 * exist, visibility can be set and toggled, the tabs appear in a fixed order, and getPanelWidth
 * follows the component's size. Every test gets the same object, so the tests that change
 * visibility end with it visible again, which keeps the default-visible check valid in any run
 * order.
 */
package test.java.view;

import static org.junit.Assert.*;

import java.awt.Dimension;

import javax.swing.JTabbedPane;

import org.junit.Test;

import view.Center;

public class CenterTest {
    @Test
    public void testCenterInitialization() {
        Center center = Center.getInstance();
        assertNotNull(center.getTabpane());
        
        // Test access to the scroll panes
        assertNotNull(center.scrollPaneSpielblatt);
        assertNotNull(center.scrollPaneHallOfFame);
        assertNotNull(center.scrollPaneSessionStats);
        assertNotNull(center.scrollPaneRules);
        assertNotNull(center.scrollPaneKiTerminal);
        assertNotNull(center.scrollPanePointsHistory);
        assertNotNull(center.scrollPaneApiClient);
        assertTrue(center.isSichtbar()); // Center is visible by default
    }
    
    @Test
    public void testSingletonInstance() {
        Center instance1 = Center.getInstance();
        Center instance2 = Center.getInstance();
        assertSame(instance1, instance2);
    }
    
    @Test
    public void testToggleSichtbarkeit() {
        Center center = Center.getInstance();
        boolean initialState = center.isSichtbar();
        
        center.toggleSichtbarkeit();
        assertEquals(!initialState, center.isSichtbar());
        
        // Two toggles must return to the starting value, so the check holds whether the center
        // began visible or hidden.
        center.toggleSichtbarkeit();
        assertEquals(initialState, center.isSichtbar());
    }
    
    @Test
    public void testSetSichtbar() {
        Center center = Center.getInstance();
        center.setSichtbar(false);
        assertFalse(center.isSichtbar());
        
        center.setSichtbar(true);
        assertTrue(center.isSichtbar());
    }

    @Test
    public void testTabpaneContents() {
        JTabbedPane tabpane = Center.getInstance().getTabpane();
        // Count and titles are checked by index, so adding, removing or reordering a tab means
        // updating these values; index 6 is the last valid tab at a count of 7.
        assertEquals(7, tabpane.getTabCount());
        
        // Check tab titles
        assertEquals("Spielblatt", tabpane.getTitleAt(0));
        assertEquals("SessionStats", tabpane.getTitleAt(1));
        assertEquals("Punkteverlauf", tabpane.getTitleAt(2));
        assertEquals("Hall Of Fame", tabpane.getTitleAt(3));
        assertEquals("Regeln", tabpane.getTitleAt(4));
        assertEquals("KI-Bilder/Statistiken", tabpane.getTitleAt(5));
        assertEquals("Chat mit KI-Uwe", tabpane.getTitleAt(6));
    }
    
    @Test
    public void testGetPanelWidth() {
        Center center = Center.getInstance();
        
        // Set a specific size for testing
        int testWidth = 800;
        Dimension testSize = new Dimension(testWidth, 600);
        // setSize fixes the bounds to 800 by 600; getPanelWidth must return the width part, 800,
        // not the height.
        center.setSize(testSize);
        
        // Verify getPanelWidth returns the current width
        assertEquals(testWidth, center.getPanelWidth());
    }
}
