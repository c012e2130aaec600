package test.java.util;

import org.junit.Assert;
import org.junit.Test;

/**
 * Testklasse für die Utility-Klasse {@code CheckInternetConnection}.
 */
public class CheckInternetConnectionTest {

    /**
     * Einfacher Test, um zu prüfen, ob true als true erkannt wird.
     */
    @Test
    public void testExample() {
        // This always passes; CheckInternetConnection is never called.
        Assert.assertTrue(true);
    }
}
