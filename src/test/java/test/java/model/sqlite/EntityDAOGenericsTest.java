/*
 * Holds one JUnit 4 placeholder test whose assertion always passes.
 */
package test.java.model.sqlite;

import org.junit.Assert;
import org.junit.Test;

public class EntityDAOGenericsTest {

    @Test
    public void testExample() {
        Assert.assertTrue(true);
    }
}
