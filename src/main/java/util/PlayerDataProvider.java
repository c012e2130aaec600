/*
 * Reads player names, sorted results, game type and player count from the Sheet singleton,
 * replacing null or malformed values with empty strings, empty maps or 0. It also passes the
 * spender's name to TableLogic.
 */
package util;

import controller.TableLogic;

import java.util.Map;
import java.util.TreeMap;

import model.Sheet;

/**
 * Verantwortlich für die Extraktion von Daten aus dem Modell (Sheet).
 */
public final class PlayerDataProvider {

    private PlayerDataProvider() {
        // Private Konstruktor verhindert Instanziierung
    }

    public static String[] getPlayerNames() {
        String[] playerNames = new String[7];
        // Header columns 1 to 7 fill slots 0 to 6; column 0 is skipped and a null header becomes
        // "".
        for (int i = 1; i < 8; i++) {
            Object headerValue = Sheet.getInstance().getTableHeader().getColumnModel().getColumn(i).getHeaderValue();
            playerNames[i - 1] = (headerValue != null) ? headerValue.toString() : "";
        }
        return playerNames;
    }

    public static Map<String, Integer> getSortedResults() {
        Map<String, Integer> rv = Sheet.getInstance().getSortedSpielerResults();
        // A null map is replaced by an empty TreeMap, so callers can iterate without checking for
        // null.
        return (rv != null) ? rv : new TreeMap<>();
    }

    public static String getGameType() {
        Object gameTypeObj = Sheet.getInstance().getValueAt(0, 23);
        return (gameTypeObj != null) ? gameTypeObj.toString().trim() : "";
    }

    public static int getPlayerCount() {
        Object playerCountObj = Sheet.getInstance().getValueAt(0, 9);
        if (playerCountObj != null) {
            try {
                // The value is not trimmed, so " 4" fails to parse and, like null, yields 0.
                return Integer.parseInt(playerCountObj.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static void setEssenSpender(String name) {
        TableLogic.getInstance().setEssenSpender(name);
    }
}
