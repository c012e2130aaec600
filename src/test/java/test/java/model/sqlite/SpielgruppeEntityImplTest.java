/*
 * One JUnit 4 test that asserts true, so it always passes.
 */
package test.java.model.sqlite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpielgruppeEntityImplTest {
    @Test
    public void testExample() {
        assertTrue(true); // placeholder test
    }
}
