/*
 * Maps one row of the gamestats table as a JPA entity. Because the mapping annotations sit on the
 * getters, JPA reads and writes each column through the getter and setter pairs rather than
 * through the fields directly. equals and hashCode both use all nine columns, id included, so two
 * instances count as equal only when every column value matches.
 */
package model.sqlite;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "gamestats", schema = "", catalog = "")
public class GamestatsEntity {
    private int id;
    private String gamesession;
    private int fkSpielgruppe;
    /**
     * This is an Integer rather than an int because its column is nullable, so a missing value
     * stays null instead of becoming 0.
     */
    private Integer fkSessiontable;
    private String sessionheader;
    /**
     * created and updated are plain strings that may be null; no date parsing happens in this
     * class.
     */
    private String created;
    private String updated;
    /**
     * deleted and closed are non-nullable int columns, so a new instance starts at 0 until the
     * setters change them.
     */
    private int deleted;
    private int closed;

    @Id
    @Column(name = "id", nullable = false, insertable = true, updatable = true, length = 2000000000, precision = 10)
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Basic
    @Column(name = "gamesession", nullable = false, insertable = true, updatable = true, length = 2000000000, precision = 10)
    public String getGamesession() {
        return gamesession;
    }

    public void setGamesession(String gamesession) {
        this.gamesession = gamesession;
    }

    @Basic
    @Column(name = "fk_spielgruppe", nullable = false, insertable = true, updatable = true, length = 2000000000, precision = 10)
    public int getFkSpielgruppe() {
        return fkSpielgruppe;
    }

    public void setFkSpielgruppe(int fkSpielgruppe) {
        this.fkSpielgruppe = fkSpielgruppe;
    }

    @Basic
    @Column(name = "fk_sessiontable", nullable = true, insertable = true, updatable = true, length = 2000000000, precision = 10)
    public Integer getFkSessiontable() {
        return fkSessiontable;
    }

    public void setFkSessiontable(Integer fkSessiontable) {
        this.fkSessiontable = fkSessiontable;
    }

    @Basic
    @Column(name = "sessionheader", nullable = false, insertable = true, updatable = true, length = 2000000000, precision = 10)
    public String getSessionheader() {
        return sessionheader;
    }

    public void setSessionheader(String sessionheader) {
        this.sessionheader = sessionheader;
    }

    @Basic
    @Column(name = "created", nullable = true, insertable = true, updatable = true, length = 2000000000, precision = 10)
    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    @Basic
    @Column(name = "updated", nullable = true, insertable = true, updatable = true, length = 2000000000, precision = 10)
    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    @Basic
    @Column(name = "deleted", nullable = false, insertable = true, updatable = true, length = 2000000000, precision = 10)
    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    @Basic
    @Column(name = "closed", nullable = false, insertable = true, updatable = true, length = 2000000000, precision = 10)
    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    @Override
    public boolean equals(Object o) {
        // The getClass comparison makes equality fail between this class and any subclass, which
        // keeps the relation symmetric.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GamestatsEntity that = (GamestatsEntity) o;

        // Primitive columns are compared first with !=, and the reference columns after that with
        // null-safe equals checks.
        if (closed != that.closed) return false;
        if (deleted != that.deleted) return false;
        if (fkSpielgruppe != that.fkSpielgruppe) return false;
        if (id != that.id) return false;
        // Two null values count as equal, while null against a non-null value does not.
        if (created != null ? !created.equals(that.created) : that.created != null) return false;
        if (fkSessiontable != null ? !fkSessiontable.equals(that.fkSessiontable) : that.fkSessiontable != null)
            return false;
        if (gamesession != null ? !gamesession.equals(that.gamesession) : that.gamesession != null) return false;
        if (sessionheader != null ? !sessionheader.equals(that.sessionheader) : that.sessionheader != null)
            return false;
        if (updated != null ? !updated.equals(that.updated) : that.updated != null) return false;

        return true;
    }

    /**
     * Folds the same nine columns as equals into the hash with factor 31, so objects that are
     * equal always get the same hash. Changing any column, id included, changes the hash, so an
     * instance must not be modified while it sits in a hash-based collection. For example, with id
     * 1 and every other column null or 0, the result is 31 to the eighth power, wrapped to int by
     * overflow.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (gamesession != null ? gamesession.hashCode() : 0);
        result = 31 * result + fkSpielgruppe;
        result = 31 * result + (fkSessiontable != null ? fkSessiontable.hashCode() : 0);
        result = 31 * result + (sessionheader != null ? sessionheader.hashCode() : 0);
        result = 31 * result + (created != null ? created.hashCode() : 0);
        result = 31 * result + (updated != null ? updated.hashCode() : 0);
        result = 31 * result + deleted;
        result = 31 * result + closed;
        return result;
    }
}
