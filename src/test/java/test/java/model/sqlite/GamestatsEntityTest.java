/*
 * Checks GamestatsEntity as a plain data holder using JUnit Jupiter. Each test builds entities
 * through the no-argument constructor and setters, then checks either that getters return the
 * stored values or that equals and hashCode keep their usual contract. Every test fills all nine
 * fields with the same values, so the tests differ only in what they compare. No state is shared
 * between tests, since each creates its own instances.
 */
package test.java.model.sqlite;

import model.sqlite.GamestatsEntity;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class GamestatsEntityTest {

    /**
     * Each getter must return exactly what its setter stored. Deleted and closed are set to 0 and
     * 1, so swapping these two int flags would fail here.
     */
    @Test
    public void testGettersAndSetters() {
        // Created and updated are passed as strings, so the date values are compared as text
        // rather than parsed.
        GamestatsEntity entity = new GamestatsEntity();
        entity.setId(1);
        entity.setGamesession("session1");
        entity.setFkSpielgruppe(2);
        entity.setFkSessiontable(3);
        entity.setSessionheader("header");
        entity.setCreated("2020-01-01");
        entity.setUpdated("2020-01-02");
        entity.setDeleted(0);
        entity.setClosed(1);

        Assertions.assertEquals(1, entity.getId());
        Assertions.assertEquals("session1", entity.getGamesession());
        Assertions.assertEquals(2, entity.getFkSpielgruppe());
        Assertions.assertEquals(3, entity.getFkSessiontable());
        Assertions.assertEquals("header", entity.getSessionheader());
        Assertions.assertEquals("2020-01-01", entity.getCreated());
        Assertions.assertEquals("2020-01-02", entity.getUpdated());
        Assertions.assertEquals(0, entity.getDeleted());
        Assertions.assertEquals(1, entity.getClosed());
    }

    @Test
    public void testEqualsSameObject() {
        GamestatsEntity entity = new GamestatsEntity();
        entity.setId(1);
        entity.setGamesession("session1");
        entity.setFkSpielgruppe(2);
        entity.setFkSessiontable(3);
        entity.setSessionheader("header");
        entity.setCreated("2020-01-01");
        entity.setUpdated("2020-01-02");
        entity.setDeleted(0);
        entity.setClosed(1);

        // Reflexivity: an entity must equal itself, which a reference-identity check alone would
        // already satisfy.
        Assertions.assertTrue(entity.equals(entity));
    }

    @Test
    public void testEqualsEqualObjects() {
        GamestatsEntity entity1 = new GamestatsEntity();
        entity1.setId(1);
        entity1.setGamesession("session1");
        entity1.setFkSpielgruppe(2);
        entity1.setFkSessiontable(3);
        entity1.setSessionheader("header");
        entity1.setCreated("2020-01-01");
        entity1.setUpdated("2020-01-02");
        entity1.setDeleted(0);
        entity1.setClosed(1);

        GamestatsEntity entity2 = new GamestatsEntity();
        entity2.setId(1);
        entity2.setGamesession("session1");
        entity2.setFkSpielgruppe(2);
        entity2.setFkSessiontable(3);
        entity2.setSessionheader("header");
        entity2.setCreated("2020-01-01");
        entity2.setUpdated("2020-01-02");
        entity2.setDeleted(0);
        entity2.setClosed(1);

        // Two separately built entities with identical field values must be equal and share a hash
        // code, so equals cannot rest on reference identity alone.
        Assertions.assertTrue(entity1.equals(entity2));
        Assertions.assertEquals(entity1.hashCode(), entity2.hashCode());
    }

    @Test
    public void testEqualsDifferentObjects() {
        GamestatsEntity entity1 = new GamestatsEntity();
        entity1.setId(1);
        entity1.setGamesession("session1");
        entity1.setFkSpielgruppe(2);
        entity1.setFkSessiontable(3);
        entity1.setSessionheader("header");
        entity1.setCreated("2020-01-01");
        entity1.setUpdated("2020-01-02");
        entity1.setDeleted(0);
        entity1.setClosed(1);

        GamestatsEntity entity2 = new GamestatsEntity();
        entity2.setId(2); // different id
        entity2.setGamesession("session1");
        entity2.setFkSpielgruppe(2);
        entity2.setFkSessiontable(3);
        entity2.setSessionheader("header");
        entity2.setCreated("2020-01-01");
        entity2.setUpdated("2020-01-02");
        entity2.setDeleted(0);
        entity2.setClosed(1);

        // Only id differs (1 versus 2), so this holds only if equals takes id into account.
        Assertions.assertFalse(entity1.equals(entity2));
    }

    @Test
    public void testEqualsNullAndDifferentType() {
        GamestatsEntity entity = new GamestatsEntity();
        entity.setId(1);
        entity.setGamesession("session1");
        entity.setFkSpielgruppe(2);
        entity.setFkSessiontable(3);
        entity.setSessionheader("header");
        entity.setCreated("2020-01-01");
        entity.setUpdated("2020-01-02");
        entity.setDeleted(0);
        entity.setClosed(1);

        // Equals must return false rather than throw, both for null and for an object of another
        // type such as a String.
        Assertions.assertFalse(entity.equals(null));
        Assertions.assertFalse(entity.equals("Not a GamestatsEntity"));
    }
}
