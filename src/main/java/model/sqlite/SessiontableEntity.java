/*
 * Maps one stored sheet row, keeping every cell as text. Each saved session is many such rows
 * sharing one gamesession value. Mapping annotations sit on the getters, so the provider reads and
 * writes state through these getter and setter pairs rather than the fields directly. The class
 * has no logic of its own: ids, row order and queries are handled by the code that persists and
 * loads it.
 */
package model.sqlite;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps the sessiontable table: one row per sheet row of a saved session (row 0 holds the header).
 */
@Entity
@Table(name = "sessiontable")
public class SessiontableEntity {
    /**
     * Primary key with no generated-value mapping, so the caller must set it before persisting.
     * Within one session the header row has the lowest id and the sheet's totals row comes next,
     * at that id plus one.
     */
    private int id;
    /**
     * Shared by every row of one saved sheet; lookups that count, or find the lowest id for, a
     * session filter on this value.
     */
    private String gamesession;
    /**
     * column0 to column23 follow the sheet's 24 columns by position; in a session's header row
     * they hold the column titles, so column0 reads "Nr" there.
     */
    private String column0;
    private String column1;
    private String column2;
    private String column3;
    private String column4;
    private String column5;
    private String column6;
    private String column7;
    private String column8;
    private String column9;
    private String column10;
    private String column11;
    private String column12;
    private String column13;
    private String column14;
    private String column15;
    private String column16;
    private String column17;
    private String column18;
    private String column19;
    private String column20;
    private String column21;
    private String column22;
    private String column23;
    /**
     * Kept as plain strings, so no date type or format is enforced by this mapping.
     */
    private String created;
    private String updated;

    @Id
    @Column(name = "id")
    public int getId() {
        return id;
    }

    /**
     * Property access makes the provider call this setter when loading a row, so it must stay
     * public or protected and only store the value.
     */
    public void setId(int id) {
        this.id = id;
    }

    @Basic
    @Column(name = "gamesession")
    public String getGamesession() {
        return gamesession;
    }

    public void setGamesession(String gamesession) {
        this.gamesession = gamesession;
    }

    /**
     * In data rows this is the sheet's first column as text; in the header row it is that column's
     * title.
     */
    @Basic
    @Column(name = "column0")
    public String getColumn0() {
        return column0;
    }

    public void setColumn0(String column0) {
        this.column0 = column0;
    }

    /**
     * The first player column; in the totals row it holds that player's sum as text, e.g. "7"
     * after a game worth 7 and "10" after a further game worth 3.
     */
    @Basic
    @Column(name = "column1")
    public String getColumn1() {
        return column1;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    @Basic
    @Column(name = "column2")
    public String getColumn2() {
        return column2;
    }

    public void setColumn2(String column2) {
        this.column2 = column2;
    }

    @Basic
    @Column(name = "column3")
    public String getColumn3() {
        return column3;
    }

    public void setColumn3(String column3) {
        this.column3 = column3;
    }

    @Basic
    @Column(name = "column4")
    public String getColumn4() {
        return column4;
    }

    public void setColumn4(String column4) {
        this.column4 = column4;
    }

    @Basic
    @Column(name = "column5")
    public String getColumn5() {
        return column5;
    }

    public void setColumn5(String column5) {
        this.column5 = column5;
    }

    @Basic
    @Column(name = "column6")
    public String getColumn6() {
        return column6;
    }

    public void setColumn6(String column6) {
        this.column6 = column6;
    }

    @Basic
    @Column(name = "column7")
    public String getColumn7() {
        return column7;
    }

    public void setColumn7(String column7) {
        this.column7 = column7;
    }

    /**
     * column8 follows the seven player columns (column1 to column7), in the position the sheet's
     * header calls "Wert".
     */
    @Basic
    @Column(name = "column8")
    public String getColumn8() {
        return column8;
    }

    public void setColumn8(String column8) {
        this.column8 = column8;
    }

    @Basic
    @Column(name = "column9")
    public String getColumn9() {
        return column9;
    }

    public void setColumn9(String column9) {
        this.column9 = column9;
    }

    @Basic
    @Column(name = "column10")
    public String getColumn10() {
        return column10;
    }

    public void setColumn10(String column10) {
        this.column10 = column10;
    }

    /**
     * column11 to column22 hold the twelve B1 to B12 sheet columns in order.
     */
    @Basic
    @Column(name = "column11")
    public String getColumn11() {
        return column11;
    }

    public void setColumn11(String column11) {
        this.column11 = column11;
    }

    @Basic
    @Column(name = "column12")
    public String getColumn12() {
        return column12;
    }

    public void setColumn12(String column12) {
        this.column12 = column12;
    }

    @Basic
    @Column(name = "column13")
    public String getColumn13() {
        return column13;
    }

    public void setColumn13(String column13) {
        this.column13 = column13;
    }

    @Basic
    @Column(name = "column14")
    public String getColumn14() {
        return column14;
    }

    public void setColumn14(String column14) {
        this.column14 = column14;
    }

    @Basic
    @Column(name = "column15")
    public String getColumn15() {
        return column15;
    }

    public void setColumn15(String column15) {
        this.column15 = column15;
    }

    @Basic
    @Column(name = "column16")
    public String getColumn16() {
        return column16;
    }

    public void setColumn16(String column16) {
        this.column16 = column16;
    }

    @Basic
    @Column(name = "column17")
    public String getColumn17() {
        return column17;
    }

    public void setColumn17(String column17) {
        this.column17 = column17;
    }

    @Basic
    @Column(name = "column18")
    public String getColumn18() {
        return column18;
    }

    public void setColumn18(String column18) {
        this.column18 = column18;
    }

    @Basic
    @Column(name = "column19")
    public String getColumn19() {
        return column19;
    }

    public void setColumn19(String column19) {
        this.column19 = column19;
    }

    @Basic
    @Column(name = "column20")
    public String getColumn20() {
        return column20;
    }

    public void setColumn20(String column20) {
        this.column20 = column20;
    }

    @Basic
    @Column(name = "column21")
    public String getColumn21() {
        return column21;
    }

    public void setColumn21(String column21) {
        this.column21 = column21;
    }

    @Basic
    @Column(name = "column22")
    public String getColumn22() {
        return column22;
    }

    public void setColumn22(String column22) {
        this.column22 = column22;
    }

    /**
     * The last of the 24 cells, in the position of the sheet's "Spieltyp" column.
     */
    @Basic
    @Column(name = "column23")
    public String getColumn23() {
        return column23;
    }

    public void setColumn23(String column23) {
        this.column23 = column23;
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
}
