package test.java.util;

import org.junit.Assert;
import org.junit.Test;

// Beispielhafte Testklasse für bestehende TestLoad Klasse
public class TestLoadTest {
    /**
     * Placeholder test; it always passes.
     */
    @Test
    public void testExample() {
        // Füge hier deine Beispieltests hinzu
        Assert.assertTrue(true);
    }
}
