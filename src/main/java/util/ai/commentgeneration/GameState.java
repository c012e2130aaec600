/*
 * Mutable snapshot of one point in a game, which the event detector compares against an earlier
 * snapshot to decide which comment events fire. Every collection field starts as an empty map or
 * list, so a fresh instance can be iterated without setup. Getters return the stored collection
 * itself and setters keep the passed reference, so callers share the same objects with the
 * snapshot.
 */
package util.ai.commentgeneration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the relevant state information of a game at a specific point in time,
 * typically used for comparing states to detect events.
 */
public class GameState {
    // Basic game setup and progress
    private int gameNumber;
    /**
     * Player name to total score; the detector reports no events at all when this map equals the
     * earlier snapshot's, and derives rankings by sorting its values in descending order.
     */
    private Map<String, Integer> currentScores = new HashMap<>();
    private Map<String, Integer> lastGameChanges = new HashMap<>();
    /**
     * A lead change is only reported when the earlier leader is non-null and non-empty and this
     * value is non-null and different.
     */
    private String currentLeader;
    private String currentGameType;
    /**
     * Bock impact fires when this rises above the earlier snapshot's count or is at least 2: for
     * example 0 to 1 fires, 1 to 1 does not, and 2 to 2 fires.
     */
    private int currentBockCount;
    
    // Enhanced tracking fields for advanced event detection
    private Map<String, Integer> winningStreaks = new HashMap<>();
    /**
     * Streak lengths per player, in this map and in winningStreaks; any value at or above the
     * configured streak threshold triggers the matching streak event.
     */
    private Map<String, Integer> losingStreaks = new HashMap<>();
    
    // Point history per player through the game
    private Map<String, List<Integer>> playerPointHistory = new HashMap<>();
    
    // Player profiles for deeper insights
    private Map<String, PlayerProfile> playerProfiles = new HashMap<>();
    
    // Track Bock rounds
    private List<Integer> bockHistory = new ArrayList<>();
    
    // Track game types for patterns
    private List<String> recentGameTypes = new ArrayList<>();
    
    // Track matchups between specific players
    private Map<String, Map<String, Integer>> playerMatchups = new HashMap<>();
    private String nextDealer;
    private int nextBockCount;

    // --- Standard Getters and Setters ---
    public int getGameNumber() { return gameNumber; }
    /**
     * A negative number on the earlier snapshot lets the detector bypass the score-equality check
     * and treat the turn as changed.
     */
    public void setGameNumber(int gameNumber) { this.gameNumber = gameNumber; }
    
    public Map<String, Integer> getCurrentScores() { return currentScores; }
    /**
     * The map is kept, not copied; if two snapshots share one map, their scores always compare
     * equal and no events are detected.
     */
    public void setCurrentScores(Map<String, Integer> currentScores) { this.currentScores = currentScores; }
    
    public Map<String, Integer> getLastGameChanges() { return lastGameChanges; }
    public void setLastGameChanges(Map<String, Integer> lastGameChanges) { this.lastGameChanges = lastGameChanges; }
    
    public String getCurrentLeader() { return currentLeader; }
    public void setCurrentLeader(String currentLeader) { this.currentLeader = currentLeader; }
    
    public String getCurrentGameType() { return currentGameType; }
    public void setCurrentGameType(String currentGameType) { this.currentGameType = currentGameType; }
    
    public int getCurrentBockCount() { return currentBockCount; }
    public void setCurrentBockCount(int currentBockCount) { this.currentBockCount = currentBockCount; }
    
    // --- Getters and Setters for Advanced Tracking Fields ---
    
    public Map<String, Integer> getWinningStreaks() { return winningStreaks; }
    public void setWinningStreaks(Map<String, Integer> winningStreaks) { this.winningStreaks = winningStreaks; }
    
    public Map<String, Integer> getLosingStreaks() { return losingStreaks; }
    public void setLosingStreaks(Map<String, Integer> losingStreaks) { this.losingStreaks = losingStreaks; }
    
    /**
     * The detector reads only the tail of each list: the last three values for a trend and the
     * last five for an alternating rhythm, so 10, 20, 30 counts as rising.
     */
    public Map<String, List<Integer>> getPlayerPointHistory() { return playerPointHistory; }
    public void setPlayerPointHistory(Map<String, List<Integer>> playerPointHistory) { 
        this.playerPointHistory = playerPointHistory; 
    }
    
    /**
     * Rivalry and nemesis detection stops early when this map is null or empty.
     */
    public Map<String, PlayerProfile> getPlayerProfiles() { return playerProfiles; }
    public void setPlayerProfiles(Map<String, PlayerProfile> playerProfiles) { 
        this.playerProfiles = playerProfiles; 
    }
    
    public List<Integer> getBockHistory() { return bockHistory; }
    public void setBockHistory(List<Integer> bockHistory) { this.bockHistory = bockHistory; }
    
    public List<String> getRecentGameTypes() { return recentGameTypes; }
    public void setRecentGameTypes(List<String> recentGameTypes) { this.recentGameTypes = recentGameTypes; }
    
    public Map<String, Map<String, Integer>> getPlayerMatchups() { return playerMatchups; }
    public void setPlayerMatchups(Map<String, Map<String, Integer>> playerMatchups) { 
        this.playerMatchups = playerMatchups; 
    }
    public String getNextDealer() { return nextDealer; }
    public void setNextDealer(String nextDealer) { this.nextDealer = nextDealer; }
    public int getNextBockCount() { return nextBockCount; }
    public void setNextBockCount(int nextBockCount) { this.nextBockCount = nextBockCount; }

    @Override
    public String toString() {
        // Only the five basic fields are printed; streaks, histories and profiles are left out.
        return "GameState{" +
               "gameNumber=" + gameNumber +
               ", currentScores=" + currentScores +
               ", currentLeader='" + currentLeader + '\'' +
               ", currentGameType='" + currentGameType + '\'' +
               ", currentBockCount=" + currentBockCount +
               '}';
    }
}
