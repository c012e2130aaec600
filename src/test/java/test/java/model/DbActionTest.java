/*
 * Checks with JUnit 5 only that DbAction can be built through its no-argument constructor without
 * throwing.
 */
package test.java.model;

import model.DbAction;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class DbActionTest {

    @Test
    public void testInstantiation() {
        DbAction dbAction = new DbAction();
        Assertions.assertNotNull(dbAction);
    }
}
