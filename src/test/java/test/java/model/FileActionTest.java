/*
 * Contains one JUnit 4 test that asserts true and calls no program code.
 */
package test.java.model;

import org.junit.Assert;
import org.junit.Test;

public class FileActionTest {

    @Test
    public void testExample() {
        // Dummy test
        Assert.assertTrue(true);
    }
}
