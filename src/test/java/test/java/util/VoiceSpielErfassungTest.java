/*
 * Checks VoiceSpielErfassung in two ways: public calls to voiceSpielErfassung() must finish
 * without an exception, both once and twice on the same object, and reflection reads private state
 * to pin the values init() sets and the value Spielnummer holds on a fresh object. Each test
 * builds its own instance, so no state carries from one test to another. The reflective tests
 * depend on exact member names, so renaming init or any of the six fields makes getDeclaredMethod
 * or getDeclaredField throw, which the catch turns into a failure.
 */
package test.java.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Assert;
import org.junit.Test;

import util.VoiceSpielErfassung;

/**
 * Testklasse für VoiceSpielErfassung.
 */
public class VoiceSpielErfassungTest {

    @Test
    public void testVoiceSpielErfassungExecution() {
        // Prüfen, ob die Methode ohne Exception ausgeführt wird
        VoiceSpielErfassung erfassung = new VoiceSpielErfassung();
        // Only Exception is caught, so an Error thrown by the call still ends the test, just
        // without this message.
        try {
            erfassung.voiceSpielErfassung();
        } catch (Exception e) {
            Assert.fail("voiceSpielErfassung() threw an exception: " + e.getMessage());
        }
    }

    @Test
    public void testInitMethodSetsDefaults() {
        // Zugriff auf init() mittels Reflection
        VoiceSpielErfassung erfassung = new VoiceSpielErfassung();
        try {
            // Zugriff auf init()
            Method initMethod = VoiceSpielErfassung.class.getDeclaredMethod("init");
            // setAccessible lets invoke run init() whatever its access modifier; invoke wraps
            // anything init() throws in an InvocationTargetException, which the catch below
            // reports.
            initMethod.setAccessible(true);
            initMethod.invoke(erfassung);

            // Zugriff auf Felder
            Field spielnummerField = VoiceSpielErfassung.class.getDeclaredField("Spielnummer");
            Field spieltypField = VoiceSpielErfassung.class.getDeclaredField("Spieltyp");
            Field spieler1Field = VoiceSpielErfassung.class.getDeclaredField("Spieler1");
            Field spieler2Field = VoiceSpielErfassung.class.getDeclaredField("Spieler2");
            Field spielerwertField = VoiceSpielErfassung.class.getDeclaredField("Spielerwert");
            Field boeckeField = VoiceSpielErfassung.class.getDeclaredField("Boecke");

            spielnummerField.setAccessible(true);
            spieltypField.setAccessible(true);
            spieler1Field.setAccessible(true);
            spieler2Field.setAccessible(true);
            spielerwertField.setAccessible(true);
            boeckeField.setAccessible(true);

            // Prüfen, ob die Felder korrekt initialisiert wurden
            Assert.assertEquals("1", spielnummerField.get(erfassung));
            Assert.assertEquals("normal", spieltypField.get(erfassung));
            Assert.assertEquals("", spieler1Field.get(erfassung));
            Assert.assertEquals("", spieler2Field.get(erfassung));
            Assert.assertEquals("", spielerwertField.get(erfassung));
            Assert.assertEquals("", boeckeField.get(erfassung));
        } catch (Exception e) {
            Assert.fail("init() method test failed: " + e.getMessage());
        }
    }

    @Test
    public void testMultipleVoiceSpielErfassungCalls() {
        // Testet, ob mehrfaches Aufrufen von voiceSpielErfassung() keine Exceptions wirft
        VoiceSpielErfassung erfassung = new VoiceSpielErfassung();
        try {
            erfassung.voiceSpielErfassung();
            // The second call runs on the same object the first call used, so this covers repeated
            // use of one instance.
            erfassung.voiceSpielErfassung();  // Zweiter Aufruf
        } catch (Exception e) {
            Assert.fail("Multiple calls to voiceSpielErfassung() caused an exception: " + e.getMessage());
        }
    }

    @Test
    public void testDefaultStateWithoutInit() {
        // Testet, dass Standardwerte erwartet werden, wenn init() nie ausgeführt wurde
        VoiceSpielErfassung erfassung = new VoiceSpielErfassung();
        try {
            Field spielnummerField = VoiceSpielErfassung.class.getDeclaredField("Spielnummer");
            spielnummerField.setAccessible(true);

            // Ohne init() ist die Spielnummer noch nicht gesetzt
            Assert.assertEquals("", spielnummerField.get(erfassung)); // Statt "1" erwarten wir einen leeren String
        } catch (Exception e) {
            Assert.fail("Accessing fields without init() failed: " + e.getMessage());
        }
    }
}
