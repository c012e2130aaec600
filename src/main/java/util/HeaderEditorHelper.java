package util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.JTableHeader;

import model.sqlite.SpielerEntity;

/**
 * Hält die Nicknames der Spieler, die im Tabellenkopf noch gewählt werden können, und zeigt den
 * Auswahldialog für eine Spielerspalte.
 */
public class HeaderEditorHelper {

    /**
     * allPlayers stays fixed after construction. playerList is the pick list that shrinks as
     * players are taken.
     */
    private final List<String> allPlayers = new ArrayList<>();
    private final List<String> playerList = new ArrayList<>();

    public HeaderEditorHelper(List<SpielerEntity> spielerListe) {
        if (spielerListe != null) {
            for (SpielerEntity spieler : spielerListe) {
                // Null and blank nicknames are skipped; duplicate nicknames are kept.
                if (spieler != null && spieler.getNickname() != null && !spieler.getNickname().trim().isEmpty()) {
                    allPlayers.add(spieler.getNickname());
                }
            }
        }
        playerList.addAll(allPlayers);
    }

    /** @return die noch wählbaren Spieler */
    public List<String> getPlayerList() {
        // Returns a copy, so callers cannot change the pick list.
        return new ArrayList<>(playerList);
    }

    public void addPlayer(String player) {
        // A player is never listed twice. A returned player is added at the end, not at its
        // original place.
        if (player != null && !playerList.contains(player)) {
            playerList.add(player);
        }
    }

    public void removePlayer(String player) {
        // Removes only the first occurrence.
        playerList.remove(player);
    }

    /** Macht alle Spieler wieder wählbar. */
    public void resetPlayerList() {
        playerList.clear();
        playerList.addAll(allPlayers);
    }

    /**
     * Zeigt die wählbaren Spieler für eine Spalte; der aktuelle Spieler der Spalte steht vorn.
     *
     * @return der gewählte Spieler oder null bei Abbruch
     */
    public String showPlayerSelectionDialog(JTableHeader header, String current, int column) {
        List<String> items = new ArrayList<>(playerList);
        // The column's current player goes first so the dialog can preselect it. A blank value and
        // the placeholder "SP" + column, such as "SP3" for column 3, are not offered.
        if (current != null && !current.trim().isEmpty() && !current.equals("SP" + column) && !items.contains(current)) {
            items.add(0, current);
        }
        if (items.isEmpty()) {
            JOptionPane.showMessageDialog(header, "Keine Spieler in der Datenbank.", "Spieler Auswahl",
                    JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        // Returns null when the dialog is cancelled.
        return (String) JOptionPane.showInputDialog(header, "Wähle Spieler " + column + ":", "Spieler Auswahl",
                JOptionPane.INFORMATION_MESSAGE, null, items.toArray(new String[0]), current);
    }
}
