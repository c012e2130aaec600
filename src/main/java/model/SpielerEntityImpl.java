/*
 * Holds a mutable nickname and vorname pair for the SpielerEntity contract, and offers a static
 * helper that builds a sample list of players.
 */
package model;

import java.util.ArrayList;
import java.util.List;

public class SpielerEntityImpl implements SpielerEntity{

    private String nickname;
    private String vorname;

    /**
     * Leaves both fields null until the setters are called.
     */
    public SpielerEntityImpl() {

    }

    public SpielerEntityImpl (String nickname, String vorname){
        this.nickname = nickname;
        this.vorname = vorname;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public String getVorname() {
        return vorname;
    }

    @Override
    public void setNickname(String nickname){
        this.nickname = nickname;
    }

    @Override
    public void setVorname(String vorname) {
        this.vorname = vorname;
    }


    /**
     * Each call builds a new ArrayList holding one hard-coded entry, so a caller may change its
     * list without affecting later calls.
     */
    public static List<SpielerEntity> getAllEntries() {
        List<SpielerEntity> allEntries = new ArrayList<>();
        allEntries.add(new SpielerEntityImpl("Nickname1", "Vorname1"));
        return allEntries;
    }



}
