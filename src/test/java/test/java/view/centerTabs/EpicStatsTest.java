package test.java.view.centerTabs;

import java.awt.Color;

import javax.swing.JPanel;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import view.centerTabs.EpicStats;

/**
 * These tests check only inherited JPanel defaults on a fresh instance, not panel content.
 */
public class EpicStatsTest {

    private EpicStats epicStats;

    @Before
    public void setUp() {
        // A new panel for each test keeps state from carrying over between tests.
        epicStats = new EpicStats();
    }

    /**
     * Test that EpicStats panel can be instantiated
     */
    @Test
    public void testEpicStatsCreation() {
        Assert.assertTrue("EpicStats should be a JPanel", epicStats instanceof JPanel);
    }

    /**
     * Test that EpicStats has default layout
     */
    @Test
    public void testDefaultLayout() {
        Assert.assertNotNull("EpicStats should have a layout manager", epicStats.getLayout());
    }

    /**
     * Test that EpicStats has a background color
     */
    @Test
    public void testBackgroundColor() {
        Color background = epicStats.getBackground();
        Assert.assertNotNull("EpicStats background color should not be null", background);
    }

    /**
     * Test that EpicStats is visible by default
     */
    @Test
    public void testVisibilityDefault() {
        Assert.assertTrue("EpicStats should be visible by default", epicStats.isVisible());
    }

    /**
     * Test that EpicStats is opaque by default
     */
    @Test
    public void testOpacityDefault() {
        Assert.assertTrue("EpicStats should be opaque by default", epicStats.isOpaque());
    }
}
