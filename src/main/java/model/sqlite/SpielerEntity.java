/*
 * Maps one player row through annotated getters, and implements the model's player interface so
 * other code can use it through that type. Players are found by nickname. The test shows that a
 * nickname typed as "zoe" is stored as "ZOE", and that the header picker offers stored players by
 * that nickname.
 */
package model.sqlite;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps the spieler table. Ids are given by the program (highest id plus one).
 */
@Entity
@Table(name = "spieler")
public class SpielerEntity implements model.SpielerEntity {
    private int id;
    private String name;
    private String vorname;
    private String nickname;
    /**
     * Stored as a plain int column, not as a mapped relation to SpielgruppeEntity; a player built
     * without setting it is persisted with 0.
     */
    private int fkSpielgruppe;
    private String created;
    private String updated;
    /**
     * The deletion flag is an int here, so a newly built entity carries 0.
     */
    private int deleted;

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
    @Column(name = "vorname")
    public String getVorname() {
        return vorname;
    }

    public void setVorname(String vorname) {
        this.vorname = vorname;
    }

    /**
     * Nicknames are what HeaderEditorHelper offers in the header picker; players whose nickname is
     * null or blank are left out of that list.
     */
    @Basic
    @Column(name = "nickname")
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Basic
    @Column(name = "fk_spielgruppe")
    public int getFkSpielgruppe() {
        return fkSpielgruppe;
    }

    public void setFkSpielgruppe(int fkSpielgruppe) {
        this.fkSpielgruppe = fkSpielgruppe;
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
    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
}
