package model;

/**
 * Interface für Spieler-Nickname und Vorname-Operationen.
 * Gemeinsame Methoden für alle Spieler-Entity-Implementierungen.
 */
public interface SpielerEntity {

    /**
     * Gibt den Nickname des Spielers zurück.
     *
     * @return Nickname als String
     */
    String getNickname();

    /**
     * Gibt den Vornamen des Spielers zurück.
     *
     * @return Vorname als String
     */
    String getVorname();

    /**
     * Setzt den Nickname des Spielers.
     *
     * @param nickname Der neue Nickname
     */
    void setNickname(String nickname);

    /**
     * Setzt den Vornamen des Spielers.
     *
     * @param vorname Der neue Vorname
     */
    void setVorname(String vorname);
}
