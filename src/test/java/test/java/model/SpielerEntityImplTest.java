/*
 * Checks SpielerEntityImpl's two constructors, its setters and its static getAllEntries lookup.
 * Each test builds its own object, with no shared setup or mocks. The SpielerEntity type here
 * comes from the model package, not from model.sqlite as in the header editor tests.
 */
package test.java.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import model.SpielerEntity;
import model.SpielerEntityImpl;

import org.junit.jupiter.api.Test;

public class SpielerEntityImplTest {

    // Test default constructor
    @Test
    public void testDefaultConstructor() {
        // Without arguments both fields stay null, so callers must handle a missing nickname or
        // first name.
        SpielerEntityImpl spieler = new SpielerEntityImpl();
        assertNull(spieler.getNickname(), "Nickname should be null by default");
        assertNull(spieler.getVorname(), "Vorname should be null by default");
    }

    // Test parameterized constructor
    @Test
    public void testParameterizedConstructor() {
        String nickname = "TestNick";
        String vorname = "TestVorname";
        // The argument order is nickname first, then first name; swapping them would fail both
        // assertions.
        SpielerEntityImpl spieler = new SpielerEntityImpl(nickname, vorname);
        assertEquals(nickname, spieler.getNickname(), "Nickname should be set by constructor");
        assertEquals(vorname, spieler.getVorname(), "Vorname should be set by constructor");
    }

    // Test setter methods
    @Test
    public void testSetters() {
        SpielerEntityImpl spieler = new SpielerEntityImpl();
        String newNickname = "NewNick";
        String newVorname = "NewVorname";

        spieler.setNickname(newNickname);
        spieler.setVorname(newVorname);

        assertEquals(newNickname, spieler.getNickname());
        assertEquals(newVorname, spieler.getVorname());
    }

    // Test getAllEntries method
    @Test
    public void testGetAllEntries() {
        // No mocks are set up, so the result depends entirely on what getAllEntries itself
        // supplies.
        List<SpielerEntity> spielerList = SpielerEntityImpl.getAllEntries();

        assertNotNull(spielerList, "List of players should not be null");
        assertFalse(spielerList.isEmpty(), "List of players should not be empty");

        // Passes only if the first entry holds Nickname1 and Vorname1, so both the content and the
        // order of the returned list matter here.
        SpielerEntity firstSpieler = spielerList.get(0);
        assertEquals("Nickname1", firstSpieler.getNickname(), "First player's nickname should be 'Nickname1'");
        assertEquals("Vorname1", firstSpieler.getVorname(), "First player's vorname should be 'Vorname1'");
    }
}
