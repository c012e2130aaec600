package test.java.model;

import org.junit.Assert;
import org.junit.Test;

/**
 * Placeholder only; it checks nothing about the sheet data manager.
 */
public class SheetDataManagerTest {

    @Test
    public void testExample() {
        // Beispiel-Test: Überprüfe, ob true wahr ist
        Assert.assertTrue(true);
    }
}
