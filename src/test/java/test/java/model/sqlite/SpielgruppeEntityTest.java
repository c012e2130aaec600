/*
 * Checks the SpielgruppeEntity value object with JUnit Jupiter. One test stores each of its five
 * properties through a setter and reads it back. One checks that two instances given identical
 * values are equal and share a hash code. Two more check that changing only the id, or only the
 * name, makes equals return false. Each test builds fresh entities, so no state passes between
 * tests.
 */
package test.java.model.sqlite;

import model.sqlite.SpielgruppeEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class SpielgruppeEntityTest {

    @Test
    public void testGettersAndSetters() {
        SpielgruppeEntity entity = new SpielgruppeEntity();

        entity.setId(1);
        entity.setName("TestGroup");
        entity.setCreated("2025-01-01");
        entity.setUpdated("2025-01-02");
        // true is used here so that the assertTrue below can only pass if the setter actually
        // stored the flag.
        entity.setDeleted(true);

        assertEquals(1, entity.getId());
        assertEquals("TestGroup", entity.getName());
        assertEquals("2025-01-01", entity.getCreated());
        assertEquals("2025-01-02", entity.getUpdated());
        assertTrue(entity.getDeleted());
    }

    @Test
    public void testEqualsAndHashCodeEquality() {
        SpielgruppeEntity e1 = new SpielgruppeEntity();
        e1.setId(1);
        e1.setName("Group1");
        e1.setCreated("2025-01-01");
        e1.setUpdated("2025-01-02");
        e1.setDeleted(false);

        SpielgruppeEntity e2 = new SpielgruppeEntity();
        e2.setId(1);
        e2.setName("Group1");
        e2.setCreated("2025-01-01");
        e2.setUpdated("2025-01-02");
        e2.setDeleted(false);

        assertTrue(e1.equals(e2));
        // Equal objects must report equal hash codes; if they did not, hash-based collections
        // could fail to find an equal entity.
        assertEquals(e1.hashCode(), e2.hashCode());
    }

    @Test
    public void testNotEqualsDifferentId() {
        SpielgruppeEntity e1 = new SpielgruppeEntity();
        e1.setId(1);
        e1.setName("Group1");
        e1.setCreated("2025-01-01");
        e1.setUpdated("2025-01-02");
        e1.setDeleted(false);

        SpielgruppeEntity e2 = new SpielgruppeEntity();
        e2.setId(2); // different
        e2.setName("Group1");
        e2.setCreated("2025-01-01");
        e2.setUpdated("2025-01-02");
        e2.setDeleted(false);

        // Only the id differs from e1, so this failure of equals can only come from the id.
        assertFalse(e1.equals(e2));
    }

    @Test
    public void testNotEqualsDifferentName() {
        SpielgruppeEntity e1 = new SpielgruppeEntity();
        e1.setId(1);
        e1.setName("Group1");
        e1.setCreated("2025-01-01");
        e1.setUpdated("2025-01-02");
        e1.setDeleted(false);

        SpielgruppeEntity e2 = new SpielgruppeEntity();
        e2.setId(1);
        e2.setName("Group2"); // different
        e2.setCreated("2025-01-01");
        e2.setUpdated("2025-01-02");
        e2.setDeleted(false);

        // Only the name differs here, which shows that name takes part in equality alongside id.
        assertFalse(e1.equals(e2));
    }
}
