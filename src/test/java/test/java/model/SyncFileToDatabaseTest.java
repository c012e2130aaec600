package test.java.model;

import org.junit.Assert;
import org.junit.Test;

/**
 * Placeholder only; it checks nothing about file-to-database syncing.
 */
public class SyncFileToDatabaseTest {

    @Test
    public void testExample() {
        // Beispiel-Test: Überprüfe, ob true wahr ist
        Assert.assertTrue(true);
    }
}
