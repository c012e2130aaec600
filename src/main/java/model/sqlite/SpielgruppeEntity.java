/*
 * Maps one player-group row through annotated getters, with equals and hashCode defined by value.
 */
package model.sqlite;

import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps the spielgruppe table. Equality and hash use every column.
 */
@Entity
@Table(name = "spielgruppe")
public class SpielgruppeEntity {
    private int id;
    private String name;
    private String created;
    private String updated;
    /**
     * This deletion flag is a boolean, unlike the int flag of the player table. The getter is
     * named getDeleted, which property access still reads as the property "deleted".
     */
    private boolean deleted;

    @Id
    @Column(name = "id")
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Basic
    @Column(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Basic
    @Column(name = "created")
    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    @Basic
    @Column(name = "updated")
    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    @Basic
    @Column(name = "deleted")
    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses a getClass comparison rather than instanceof, so an instance of a subclass never
        // equals an instance of this class, and equality stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SpielgruppeEntity that = (SpielgruppeEntity) o;
        // Id and all mutable columns take part, so calling any setter changes both equality and
        // the hash; an instance held in a HashSet or used as a HashMap key must not be modified
        // while it is stored there.
        return id == that.id
            && Objects.equals(name, that.name)
            && Objects.equals(created, that.created)
            && Objects.equals(updated, that.updated)
            && deleted == that.deleted;
    }

    @Override
    public int hashCode() {
        // Combines the same five values that equals compares and accepts null strings, so objects
        // that are equal always give the same hash.
        return Objects.hash(id, name, created, updated, deleted);
    }
}
