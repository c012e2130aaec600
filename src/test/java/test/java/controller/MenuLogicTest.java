/*
 * Declares five JUnit 5 test methods, each with an empty body, so every one passes without calling
 * other code.
 */
package test.java.controller;

import org.junit.jupiter.api.Test;

public class MenuLogicTest {

    @Test
    public void testSaveToDbActions() {
    }

    @Test
    public void testUhrAction() {
    }

    @Test
    public void testResetSheet() {
    }

    @Test
    public void testSicherheitsAbfrage() {
    }

    @Test
    public void testSetzeSpieleranzahl() {
    }
}
