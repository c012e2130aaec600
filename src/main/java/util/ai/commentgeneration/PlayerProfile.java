/*
 * Tracks one player's game statistics in memory: counts of games, wins and losses, point sums
 * split by outcome, the best win and worst loss, a sliding window of the last twenty point
 * results, and per-opponent encounter and loss counts. addGameResult updates the game totals and
 * the window, while recordOpponentEncounter updates only the opponent maps. Nothing links the two,
 * so opponent counts match the game totals only if both are called for each game. Averages, win
 * rate, streak and rivalry checks are worked out on demand from these fields, and the collection
 * getters return new collections rather than the fields themselves.
 */
package util.ai.commentgeneration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerProfile {
    private String playerName;
    private int totalGames = 0;
    private int gamesWon = 0;
    private int gamesLost = 0;
    private int totalPoints = 0;
    private int pointsInWins = 0;
    private int pointsInLosses = 0;
    /**
     * Stays 0 until a win with positive points is recorded, since only larger values replace it.
     */
    private int maxWinPoints = 0;
    private int maxLossPoints = 0;
    /**
     * Point results in the order played, oldest first, capped at MAX_RECENT_RESULTS by
     * addGameResult; the streak checks read only the sign of each entry.
     */
    private List<Integer> recentResults = new ArrayList<>();
    private static final int MAX_RECENT_RESULTS = 20;
    /**
     * Maps opponent name to recorded encounters; the next map counts only encounters flagged as
     * lost, so each of its values is at most the matching value here.
     */
    private Map<String, Integer> opponentEncounters = new HashMap<>();
    private Map<String, Integer> lossesAgainstPlayers = new HashMap<>();

    public PlayerProfile(String playerName) {
        this.playerName = playerName;
    }

    /**
     * Counts and sums follow the won flag, regardless of the sign of points, while the streak
     * checks look only at the sign, so a win with 0 points counts as a win here but breaks a
     * winning streak.
     */
    public void addGameResult(int points, boolean won) {
        totalGames++;
        totalPoints += points;

        if (won) {
            gamesWon++;
            pointsInWins += points;
            if (points > maxWinPoints) {
                maxWinPoints = points;
            }
        } else {
            gamesLost++;
            pointsInLosses += points;
            // A loss with 0 or positive points leaves it unchanged, so it stays 0 if no loss is
            // negative.
            if (points < maxLossPoints) { // maxLossPoints hält den negativsten Wert
                maxLossPoints = points;
            }
        }

        // Fügt das aktuelle Ergebnis den letzten Spielergebnissen hinzu
        recentResults.add(points);
        // Keeps the window at 20 entries: the 21st result briefly makes it 21, then the oldest
        // entry is dropped.
        if (recentResults.size() > MAX_RECENT_RESULTS) {
            recentResults.remove(0); // Entfernt das älteste Ergebnis
        }
    }

    public void recordOpponentEncounter(String opponentName, boolean lost) {
        // getOrDefault starts an unseen opponent at 0, so the first encounter stores 1; a null
        // name becomes a key of its own in the HashMap.
        opponentEncounters.put(opponentName, opponentEncounters.getOrDefault(opponentName, 0) + 1);
        if (lost) {
            lossesAgainstPlayers.put(opponentName, lossesAgainstPlayers.getOrDefault(opponentName, 0) + 1);
        }
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getTotalGames() {
        return totalGames;
    }

    public int getGamesWon() {
        return gamesWon;
    }

    public int getGamesLost() {
        return gamesLost;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public int getPointsInWins() {
        return pointsInWins;
    }

    public int getPointsInLosses() {
        return pointsInLosses;
    }

    public int getMaxWinPoints() {
        return maxWinPoints;
    }

    public int getMaxLossPoints() {
        return maxLossPoints;
    }

    public List<Integer> getRecentResults() {
        return new ArrayList<>(recentResults); // Kopie zurückgeben
    }

    /**
     * Returns a percentage, not a fraction: 3 wins in 4 games gives 3 / 4 * 100 = 75.0; the double
     * cast avoids integer division, which would give 0.
     */
    public double getWinRate() {
        if (totalGames == 0) return 0.0;
        return (double) gamesWon / totalGames * 100.0;
    }

    /**
     * Each average guards its own divisor and returns 0.0 when no game of that kind exists,
     * instead of the NaN that 0 / 0.0 would give.
     */
    public double getAveragePointsPerGame() {
        if (totalGames == 0) return 0.0;
        return (double) totalPoints / totalGames;
    }

    public double getAveragePointsInWins() {
        if (gamesWon == 0) return 0.0;
        return (double) pointsInWins / gamesWon;
    }

    public double getAveragePointsInLosses() {
        if (gamesLost == 0) return 0.0;
        return (double) pointsInLosses / gamesLost;
    }

    /**
     * Looks only at the window, so any length above 20 yields false, and a length of 0 yields true
     * because the loop body never runs. Example: window [5, -2, 3, 4] with length 2 checks indexes
     * 3 and 2, values 4 and 3, both positive, so true.
     */
    public boolean isOnWinningStreak(int streakLength) {
        if (recentResults.size() < streakLength) {
            return false;
        }

        // Prüft, ob die letzten streakLength Spiele Gewinne waren
        for (int i = recentResults.size() - 1; i >= recentResults.size() - streakLength; i--) {
            if (recentResults.get(i) <= 0) {
                return false;
            }
        }

        return true;
    }

    public boolean isOnLosingStreak(int streakLength) {
        if (recentResults.size() < streakLength) {
            return false;
        }

        // Prüft, ob die letzten streakLength Spiele Verluste waren
        for (int i = recentResults.size() - 1; i >= recentResults.size() - streakLength; i--) {
            // Zero counts as neither win nor loss, so a 0-point result ends both kinds of streak.
            if (recentResults.get(i) >= 0) {
                return false;
            }
        }

        return true;
    }

    public Map<String, Integer> getFrequentOpponents() {
        return new HashMap<>(opponentEncounters);
    }

    public Map<String, Integer> getLossesAgainstPlayers() {
        return new HashMap<>(lossesAgainstPlayers);
    }

    /**
     * With a threshold of 0 or below this and hasRivalry return true even for an opponent never
     * met, since missing names count as 0.
     */
    public boolean hasNemesis(String opponentName, int minLosses) {
        return lossesAgainstPlayers.getOrDefault(opponentName, 0) >= minLosses;
    }

    public boolean hasRivalry(String opponentName, int minEncounters) {
        return opponentEncounters.getOrDefault(opponentName, 0) >= minEncounters;
    }
}
