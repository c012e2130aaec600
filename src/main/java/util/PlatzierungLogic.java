/*
 * Helpers for the placement view: one extracts a player name from HTML, the other chooses the icon
 * text for a player from game type, player count, leader and essenSpender.
 */
package util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import view.Platzierung;

/**
 * Verantwortlich für die Geschäftslogik des Platzierung-Prozesses.
 */
public final class PlatzierungLogic {

    /**
     * Returns the first non-empty body of a centred div, matching either quote style and any case,
     * or "" if there is none. For example, <div align="center"></div><div align='center'>P1</div>
     * gives P1. Because (.*?) is lazy, each match ends at the first </div>. Without DOTALL, a body
     * that spans several lines does not match.
     */
    public static String extractPlayername(String htmlString) {
        Pattern pattern = Pattern.compile("(?i)<div\\s+align=['\"]center['\"]>(.*?)</div>");
        Matcher matcher = pattern.matcher(htmlString);

        String playerName = "";
        while (matcher.find()) {
            playerName = matcher.group(1);
            if (!playerName.isEmpty()) {
                break;
            }
        }

        return playerName;
    }

    public static String findSuitableSpielerIcon(String playerLeader, String playerName, String tablePlayType,
            int[] checkArray, String[] arrGame, int emptyPlayers, int playerCount,
            String leaderIcon, String defaultIcon, String doubleIcon,
            String essenIcon, String essenSpender) {
        String result = "";
        tablePlayType = tablePlayType.trim();
        int personIndex = Platzierung.findIndex(arrGame, playerName);

        // The leader is excluded here, so a leader who is also the spender is handled only by
        // playerEqualsLeaderAndSpender, which appends essenIcon after a space.
        boolean playerEqualsSpender = playerName.equals(essenSpender) && !playerName.equals(playerLeader);
        boolean playerEqualsLeaderAndSpender = playerName.equals(playerLeader) && playerName.equals(essenSpender);

        // With 4 or 5 players in Doppelkopf, checkArray is not used: the leader gets leaderIcon
        // and everyone else gets defaultIcon, or essenIcon if they are the spender.
        if ((playerCount == 4 || playerCount == 5) && playerName.equals(playerLeader)
                && tablePlayType.equals("Doppelkopf")) {
            return playerEqualsLeaderAndSpender ? leaderIcon + " " + essenIcon : leaderIcon;
        } else if ((playerCount == 4 || playerCount == 5) && tablePlayType.equals("Doppelkopf")) {
            return playerEqualsSpender ? essenIcon : defaultIcon;
        } else {
            switch (tablePlayType) {
                case "Doppelkopf":
                    // For other player counts, a player whose index is past the active seats gets
                    // the default icon. Otherwise a checkArray entry of 0 means leader or default
                    // icon, and a non-zero entry means doubleIcon.
                    if (personIndex > playerCount - 1) {
                        return playerEqualsSpender ? essenIcon : defaultIcon;
                    }

                    if (checkArray[personIndex] == 0 && playerName.equals(playerLeader)) {
                        return playerEqualsLeaderAndSpender ? leaderIcon + " " + essenIcon : leaderIcon;
                    }

                    if (checkArray[personIndex] == 0) {
                        return playerEqualsSpender ? essenIcon : defaultIcon;
                    }

                    return playerEqualsSpender ? essenIcon : doubleIcon;
                // Every game type other than Doppelkopf gets only essenIcon or defaultIcon.
                default:
                    return playerEqualsSpender ? essenIcon : defaultIcon;
            }
        }
    }
}
