/*
 * Checks with JUnit 5 that VoiceMessageOrder throws IllegalArgumentException from its constructor
 * or from run() in three cases: a null JSON object, an "approved" value of "no", and an "Action"
 * value of "invalid". Each test compares the exact exception message, so rewording those messages
 * in VoiceMessageOrder breaks these tests.
 */
package test.java.controller;

import controller.VoiceMessageOrder;

import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class VoiceMessageOrderTest {

    @Test
    public void testNullJson() {
        IllegalArgumentException thrown = Assertions.assertThrows(IllegalArgumentException.class, () -> new VoiceMessageOrder(null, 0).run());
        Assertions.assertEquals("VoiceMessageOrder: json must not be null", thrown.getMessage());
    }

    @Test
    public void testNotApproved() throws Exception {
        JSONObject json = new JSONObject();
        json.put("approved", "no");
        json.put("Action", "create");
        VoiceMessageOrder order = new VoiceMessageOrder(json, 0);
        IllegalArgumentException thrown = Assertions.assertThrows(IllegalArgumentException.class, () -> {
            order.run();
            // This runs only if run() returns normally. Waiting on an empty task lets work already
            // queued on the Swing event thread finish before the assertion ends.
            SwingUtilities.invokeAndWait(() -> {});
        });
        Assertions.assertEquals("json format or content error", thrown.getMessage());
    }

    @Test
    public void testInvalidAction() {
        JSONObject json = new JSONObject();
        json.put("approved", "yes");
        json.put("Action", "invalid");
        IllegalArgumentException thrown = Assertions.assertThrows(IllegalArgumentException.class, () -> new VoiceMessageOrder(json, 123).run());
        Assertions.assertEquals("json format or content error", thrown.getMessage());
    }
}
