/*
 * Contains a single JUnit 4 placeholder test that asserts true.
 */
package test.java.model.sqlite;

import org.junit.Assert;
import org.junit.Test;

public class GamestatsEntityImplTest {

    @Test
    public void testExample() {
        Assert.assertTrue(true);
    }
}
