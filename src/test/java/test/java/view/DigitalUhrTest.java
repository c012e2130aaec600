package test.java.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import view.DigitalUhr;

public class DigitalUhrTest {
    private DigitalUhr digitalUhr;

    @BeforeEach
    public void setUp() {
        digitalUhr = new DigitalUhr();
    }

    @Test
    public void testConstructor() {
        JLabel label = (JLabel) digitalUhr.getComponent(0);
        assertNotNull(label);
        // Font equality needs the same name, style and size; if the NI7seg font is not installed,
        // the name still matches because Font keeps the requested name.
        assertEquals(new Font("NI7seg", Font.PLAIN, 60), label.getFont());
        assertEquals(new Color(73, 162, 255), label.getForeground());
    }

    @Test
    public void testStart() {
        digitalUhr.start();
        Thread uhrThread = digitalUhr.getThread();
        assertNotNull(uhrThread);
        // The clock thread is either updating the label or sleeping 500 ms between two ticks;
        // either way it has started and not ended.
        assertTrue(uhrThread.isAlive());
    }
}
