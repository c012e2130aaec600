package test.java.view.centerTabs;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests for the Regeln class.
 */
public class RegelnTest {

    /**
     * Placeholder that only proves the JUnit runner loads this class; it checks no behaviour.
     */
    @Test
    public void testExample() {
        // Simple test to verify the test environment works
        Assert.assertTrue(true);
    }

}
