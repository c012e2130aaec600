package util.ai.commentgeneration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Analyzes game state changes to detect significant events for AI comment
 * generation.
 */
public class EventDetector {

    private static final Logger logger = LogManager.getLogger(EventDetector.class);

    /**
     * Analyzes changes between two GameState objects to detect significant game
     * events for AI commentary.
     *
     * @param previousState The game state at the start of the last turn (can be
     * null).
     * @param currentState The game state after the last turn completion; if
     * null, no events are detected.
     * @param config The AI configuration determining which events are enabled.
     * @return A list of detected GameEvent objects, sorted by natural order.
     */
    public List<GameEvent> analyzeGameChanges(GameState previousState, GameState currentState, AIConfig config) {
        // A set so a detector firing for several players, or two detectors firing the same event,
        // yields that event once in the result.
        Set<GameEvent> detectedEvents = new HashSet<>();

        if (config == null || !config.isEnabled()) {
            logger.debug("Event detection skipped: AI commenter is disabled in config.");
            return Collections.emptyList();
        }

        if (currentState == null) {
            logger.warn("Event detection skipped: currentState is null.");
            return Collections.emptyList();
        }

        // No usable previous state (missing or negative game number) counts as a score change
        boolean isInitialState = previousState == null || previousState.getGameNumber() < 0;
        // Short-circuits on the initial state, so previousState is never dereferenced when it is
        // null; a negative game number is treated like no previous state at all.
        boolean scoreChanged = isInitialState ||
                !currentState.getCurrentScores().equals(previousState.getCurrentScores());

        // Any score difference, including a player being added or removed from the map, counts as
        // a change; with equal scores no detector runs, not even EVERY_GAME.
        if (!scoreChanged) {
            logger.debug("Event detection skipped: No score change detected between game #{} and #{}.",
                    previousState.getGameNumber(), currentState.getGameNumber());
            return Collections.emptyList();
        }

        // Only reached when previousState is usable or isInitialState is true, so the "N/A" branch
        // keeps the null previousState from being dereferenced here.
        logger.info("Analyzing events between game #{} and #{}. Score changed: {}",
                isInitialState ? "N/A" : previousState.getGameNumber(),
                currentState.getGameNumber(),
                scoreChanged);

        // If simplified game report mode is enabled, only detect basic game events
        if (config.isSimpleGameReportMode()) {
            // Only detect essential game events, not advanced analysis events
            detectLeadChange(previousState, currentState, config, detectedEvents);
        } else {
            // Full analysis mode - run all standard event detectors

            // Run core event detection logic
            detectLeadChange(previousState, currentState, config, detectedEvents);
            // The detectors that take previousState still receive it when its game number is
            // negative; only a null previous state makes them return early.
            detectScoreEvents(previousState, currentState, config, detectedEvents); // Points lost/high score
            detectStreakEvents(currentState, config, detectedEvents);
            detectComebackFallEvents(previousState, currentState, config, detectedEvents);
            detectCloseGame(currentState, config, detectedEvents);
            detectSpecialGameType(currentState, config, detectedEvents);
            // Unlike the other delta checks, this fires every round while the Bock count is 2 or
            // more, even if it did not rise.
            detectBockImpact(previousState, currentState, config, detectedEvents);

            // Run advanced event detection
            detectPointTrendEvents(currentState, config, detectedEvents);
            detectExtremePoints(previousState, currentState, config, detectedEvents);
            detectRivalryEvents(currentState, config, detectedEvents);
            detectGameChangingRound(previousState, currentState, config, detectedEvents);
            detectGameRhythm(currentState, config, detectedEvents);
            detectPointDistribution(currentState, config, detectedEvents);
        }

        // Add EVERY_GAME if enabled and score changed (for both modes)
        if (config.isEventEnabled(GameEvent.EVERY_GAME) && scoreChanged) {
            // Added after the mode branch, so simple report mode still produces it; scoreChanged
            // is always true here because unchanged scores returned earlier.
            detectedEvents.add(GameEvent.EVERY_GAME);
            logger.debug("Detected Event: EVERY_GAME (score changed)");
        }

        // Convert to sorted list for consistent output
        List<GameEvent> resultList = detectedEvents.stream()
                .sorted()
                .collect(Collectors.toList());

        logger.info("Detected events: {}", resultList);
        return resultList;
    }

    // --- Event Detection Methods ---
    // These methods implement the specific logic for detecting different types of events

    private void detectLeadChange(GameState previousState, GameState currentState, AIConfig config, Set<GameEvent> events) {
        // No leader change can be detected if there's no previous state or LEAD_CHANGE is disabled
        if (previousState == null || !config.isEventEnabled(GameEvent.LEAD_CHANGE)) return;

        String previousLeader = previousState.getCurrentLeader();
        String currentLeader = currentState.getCurrentLeader();

        // Detect if leadership changed (and there was a previous leader)
        if (previousLeader != null && !previousLeader.isEmpty() &&
                currentLeader != null && !currentLeader.equals(previousLeader)) {
            // Needs a non-empty previous leader, so the first leader appearing is not a change; a
            // null current leader never counts, but an empty one after a named leader does.
            logger.debug("Detected Event: LEAD_CHANGE ({} -> {})", previousLeader, currentLeader);
            events.add(GameEvent.LEAD_CHANGE);
        }
    }

    private void detectScoreEvents(GameState previousState, GameState currentState, AIConfig config, Set<GameEvent> events) {
        // Cannot detect point changes without previous state
        if (previousState == null) return;

        Map<String, Integer> prevScores = previousState.getCurrentScores();
        Map<String, Integer> currentScores = currentState.getCurrentScores();

        for (String playerName : currentScores.keySet()) {
            int currentScore = currentScores.get(playerName);
            // A player new to the score map is compared against 0, so a new player with a negative
            // score counts as LOST_GAME and a large positive one as HIGH_SCORE.
            int previousScore = prevScores.getOrDefault(playerName, 0); // Default to 0 if player wasn't in previous state
            int scoreChange = currentScore - previousScore;

            // Detect lost game (score change is negative AND event is enabled)
            if (scoreChange < 0 && config.isEventEnabled(GameEvent.LOST_GAME)) {
                logger.debug("Detected Event: LOST_GAME (Player: {}, Change: {})", playerName, scoreChange);
                // LOST_GAME and HIGH_SCORE exclude each other per player, but across players both
                // can be added in one round.
                events.add(GameEvent.LOST_GAME);
            }
            // Detect high score (score change exceeds threshold AND event is enabled)
            else if (scoreChange > config.getHighScoreThreshold() && config.isEventEnabled(GameEvent.HIGH_SCORE)) {
                logger.debug("Detected Event: HIGH_SCORE (Player: {}, Change: {})", playerName, scoreChange);
                events.add(GameEvent.HIGH_SCORE);
            }
        }
    }

    private void detectStreakEvents(GameState currentState, AIConfig config, Set<GameEvent> events) {
        Map<String, Integer> winningStreaks = currentState.getWinningStreaks();
        Map<String, Integer> losingStreaks = currentState.getLosingStreaks();
        int streakThreshold = config.getStreakThreshold();

        // Check for winning streaks
        if (config.isEventEnabled(GameEvent.WINNING_STREAK)) {
            for (Map.Entry<String, Integer> entry : winningStreaks.entrySet()) {
                // Inclusive: a streak equal to the threshold already counts; winning and losing
                // use the same threshold.
                if (entry.getValue() >= streakThreshold) {
                    logger.debug("Detected Event: WINNING_STREAK (Player: {}, Streak: {})", entry.getKey(), entry.getValue());
                    events.add(GameEvent.WINNING_STREAK);
                }
            }
        }
        
        // Check for losing streaks
        if (config.isEventEnabled(GameEvent.LOSING_STREAK)) {
            for (Map.Entry<String, Integer> entry : losingStreaks.entrySet()) {
                if (entry.getValue() >= streakThreshold) {
                    logger.debug("Detected Event: LOSING_STREAK (Player: {}, Streak: {})", entry.getKey(), entry.getValue());
                    events.add(GameEvent.LOSING_STREAK);
                }
            }
        }
    }

    private void detectComebackFallEvents(GameState previousState, GameState currentState, AIConfig config, Set<GameEvent> events) {
        if (previousState == null) return; // Cannot compare ranks without previous state

        Map<String, Integer> prevScores = previousState.getCurrentScores();
        Map<String, Integer> currentScores = currentState.getCurrentScores();

        // Determine player ranks before and after
        Map<String, Integer> prevPositions = calculatePositions(prevScores);
        Map<String, Integer> currentPositions = calculatePositions(currentScores);

        for (String playerName : currentScores.keySet()) {
            // -1 marks a player missing from one ranking; positions from calculatePositions are
            // 1-based, so -1 never collides with a real rank.
            int prevPos = prevPositions.getOrDefault(playerName, -1);
            int currentPos = currentPositions.getOrDefault(playerName, -1);

            // Proceed only if player existed in both states
            if (prevPos == -1 || currentPos == -1) continue;

            // Example: rank 4 to rank 2 gives +2, a comeback when the minimum is 2; rank 1 to rank
            // 4 gives -3, a fall when its minimum is 3 or less.
            int rankImprovement = prevPos - currentPos; // Positive means improved rank (e.g., 4th -> 3rd = +1)

            // Detect comeback (sufficient rank improvement AND event enabled)
            if (rankImprovement >= config.getComebackMinRankDrop() && 
                config.isEventEnabled(GameEvent.COMEBACK)) {
                
                logger.debug("Detected Event: COMEBACK (Player: {}, Rank Change: {} -> {})",
                        playerName, prevPos, currentPos);
                events.add(GameEvent.COMEBACK);
            }
            // Detect dramatic fall (sufficient rank drop AND event enabled)
            else if ((-rankImprovement) >= config.getFallMinRankDrop() &&
                    config.isEventEnabled(GameEvent.DRAMATIC_FALL)) {
                    
                    logger.debug("Detected Event: DRAMATIC_FALL (Player: {}, Rank Change: {} -> {})",
                            playerName, prevPos, currentPos);
                events.add(GameEvent.DRAMATIC_FALL);
            }
        }
    }

    private void detectCloseGame(GameState currentState, AIConfig config, Set<GameEvent> events) {
        if (!config.isEventEnabled(GameEvent.CLOSE_GAME)) return;

        Map<String, Integer> currentScores = currentState.getCurrentScores();
        if (currentScores.size() < 2) return; // Need at least two players for a game

        // Sort scores descending to find winner and runner-up
        List<Integer> sortedScores = currentScores.values().stream()
                .sorted(Comparator.reverseOrder())
                .collect(Collectors.toList());

        // Check point difference between winner and runner-up
        int difference = sortedScores.get(0) - sortedScores.get(1);
        
        // Event if difference is below threshold (and non-negative logically)
        if (difference < config.getCloseGamePointDifference()) {
             logger.debug("Detected Event: CLOSE_GAME (Difference: {})", difference);
            events.add(GameEvent.CLOSE_GAME);
        }
    }

    private void detectSpecialGameType(GameState currentState, AIConfig config, Set<GameEvent> events) {
         if (!config.isEventEnabled(GameEvent.SPECIAL_GAME_TYPE)) return;
        
        String gameType = currentState.getCurrentGameType();
        
        // Define which game types are considered "special" or "reasonable"
        // Exclude common types and placeholders
        boolean isReasonableGameType = gameType != null && !gameType.isEmpty() &&
                                     !gameType.equalsIgnoreCase("Normal") && !gameType.equalsIgnoreCase("unbestimmt");
                                     
        if (isReasonableGameType) {
             logger.debug("Detected Event: SPECIAL_GAME_TYPE (Type: {})", gameType);
            events.add(GameEvent.SPECIAL_GAME_TYPE);
        }
    }

    private void detectBockImpact(GameState previousState, GameState currentState, AIConfig config, Set<GameEvent> events) {
        // Detect if a Bock is active or has just been activated
        if (previousState == null || !config.isEventEnabled(GameEvent.BOCK_IMPACT)) return;

        int currentBock = currentState.getCurrentBockCount();
        int previousBock = previousState.getCurrentBockCount();

        // Event if the Bock count just increased OR is at least 2
        if (currentBock > previousBock || currentBock >= 2) {
             logger.debug("Detected Event: BOCK_IMPACT (Change: {} -> {}, Current: {})", previousBock, currentBock, currentBock);
            events.add(GameEvent.BOCK_IMPACT);
        }
    }
    
    private void detectPointTrendEvents(GameState currentState, AIConfig config, Set<GameEvent> events) {
        if (!config.isEventEnabled(GameEvent.POINT_TREND)) return;
        
        Map<String, List<Integer>> playerPointHistory = currentState.getPlayerPointHistory();
        if (playerPointHistory == null) return;
        
        // Look at trends in the last 3 games for significant patterns
        for (Map.Entry<String, List<Integer>> entry : playerPointHistory.entrySet()) {
            String playerName = entry.getKey();
            List<Integer> history = entry.getValue();
            
            // Three values give two steps to compare; shorter histories are skipped.
            if (history == null || history.size() < 3) continue;
            
            // Get the last three point values
            int lastIndex = history.size() - 1;
            int trend = 0;
            
            // Count consecutive ascending or descending trends
            if (history.get(lastIndex) > history.get(lastIndex - 1)) trend++;
            else if (history.get(lastIndex) < history.get(lastIndex - 1)) trend--;
            
            // Each step adds +1 up, -1 down, 0 when equal, so an equal pair blocks a trend.
            // Example: 10, 20, 30 gives +2; 30, 20, 20 gives -1 and no event.
            if (history.get(lastIndex - 1) > history.get(lastIndex - 2)) trend++;
            else if (history.get(lastIndex - 1) < history.get(lastIndex - 2)) trend--;
            
            // Two consecutive increases or decreases
            if (trend >= 2) {
                logger.debug("Detected Event: POINT_TREND (Player: {}, Trend: aufsteigend)", playerName);
                events.add(GameEvent.POINT_TREND);
            } else if (trend <= -2) {
                logger.debug("Detected Event: POINT_TREND (Player: {}, Trend: absteigend)", playerName);
                events.add(GameEvent.POINT_TREND);
            }
        }
    }
    
    private void detectExtremePoints(GameState previousState, GameState currentState, AIConfig config, Set<GameEvent> events) {
        if (previousState == null || !config.isEventEnabled(GameEvent.EXTREME_POINTS)) return;
        
        Map<String, Integer> previousScores = previousState.getCurrentScores();
        Map<String, Integer> currentScores = currentState.getCurrentScores();
        int threshold = config.getExtremePointChangeThreshold();
        
        // Look for changes exceeding the extreme threshold
        for (String playerName : currentScores.keySet()) {
            int previousScore = previousScores.getOrDefault(playerName, 0);
            int currentScore = currentScores.get(playerName);
            int scoreChange = Math.abs(currentScore - previousScore);
            
            // Uses the absolute change, so large losses count as well as large gains; strictly
            // greater than the threshold.
            if (scoreChange > threshold) {
                logger.debug("Detected Event: EXTREME_POINTS (Player: {}, Change: {})", playerName, scoreChange);
                events.add(GameEvent.EXTREME_POINTS);
            }
        }
    }
    
    private void detectRivalryEvents(GameState currentState, AIConfig config, Set<GameEvent> events) {
        if (!config.isEventEnabled(GameEvent.PLAYER_RIVALRY) && !config.isEventEnabled(GameEvent.PLAYER_NEMESIS)) {
            return;
        }
        
        Map<String, PlayerProfile> profiles = currentState.getPlayerProfiles();
        if (profiles == null || profiles.isEmpty()) {
            logger.debug("Keine Spielerprofile f\u00fcr Rivalit\u00e4tserkennung verf\u00fcgbar");
            return;
        }
        
        // Detect rivalries based on frequent matchups 
        if (config.isEventEnabled(GameEvent.PLAYER_RIVALRY)) {
            for (Map.Entry<String, PlayerProfile> entry : profiles.entrySet()) {
                String playerName = entry.getKey();
                PlayerProfile profile = entry.getValue();
                
                Map<String, Integer> oppNames = profile.getFrequentOpponents();
                if (oppNames == null || oppNames.isEmpty()) continue;
                
                // Find strongest opponents (most games against one specific player)
                String strongestRival = null;
                // Starting at 0 means only positive counts can select a rival; on equal counts the
                // first one in map iteration order is kept.
                int maxGames = 0;
                
                for (Map.Entry<String, Integer> oppEntry : oppNames.entrySet()) {
                    int games = oppEntry.getValue();
                    if (games > maxGames) {
                        maxGames = games;
                        strongestRival = oppEntry.getKey();
                    }
                }
                
                // If we have at least 3 games against the same opponent, consider it a rivalry
                if (strongestRival != null && maxGames >= 3) {
                    logger.debug("Detected Event: PLAYER_RIVALRY (Player: {}, Rival: {}, Count: {})", 
                        playerName, strongestRival, maxGames);
                    events.add(GameEvent.PLAYER_RIVALRY);
                    // Only detect one rivalry for simplicity
                    break;
                }
            }
        }
        
        // Detect nemeses based on disproportionate loss record against specific opponents
        if (config.isEventEnabled(GameEvent.PLAYER_NEMESIS)) {
            for (Map.Entry<String, PlayerProfile> entry : profiles.entrySet()) {
                String playerName = entry.getKey();
                PlayerProfile profile = entry.getValue();
                
                Map<String, Integer> losses = profile.getLossesAgainstPlayers();
                if (losses == null || losses.isEmpty()) continue;
                
                // Find nemesis (most losses against a specific player)
                String nemesis = null;
                // Same selection as for rivals: strictly greater count wins, ties keep the earlier
                // entry.
                int maxLosses = 0;
                
                for (Map.Entry<String, Integer> oppEntry : losses.entrySet()) {
                    int lossCount = oppEntry.getValue();
                    if (lossCount > maxLosses) {
                        maxLosses = lossCount;
                        nemesis = oppEntry.getKey();
                    }
                }
                
                // If we have at least 3 losses against the same opponent, consider it a nemesis relationship
                if (nemesis != null && maxLosses >= 3) {
                    logger.debug("Detected Event: PLAYER_NEMESIS (Player: {}, Nemesis: {}, Losses: {})", 
                        playerName, nemesis, maxLosses);
                    events.add(GameEvent.PLAYER_NEMESIS);
                    // Only detect one nemesis for simplicity
                    break;
                }
            }
        }
    }
    
    private void detectGameChangingRound(GameState previousState, GameState currentState, AIConfig config, Set<GameEvent> events) {
        if (previousState == null || !config.isEventEnabled(GameEvent.GAME_CHANGING_ROUND)) return;
        
        // Look for situations where players' positions change significantly
        Map<String, Integer> prevPositions = calculatePositions(previousState.getCurrentScores());
        Map<String, Integer> currentPositions = calculatePositions(currentState.getCurrentScores());
        
        // Count how many players changed position, and how many moved by 2 or more
        int changedPositions = 0;
        int significantChanges = 0;
        
        // Players missing from the previous ranking are skipped and count as neither changed nor
        // significant.
        for (String playerName : currentPositions.keySet()) {
            if (prevPositions.containsKey(playerName)) {
                int prevPos = prevPositions.get(playerName);
                int currentPos = currentPositions.get(playerName);
                
                if (prevPos != currentPos) {
                    changedPositions++;
                    if (Math.abs(prevPos - currentPos) >= 2) {
                        significantChanges++;
                    }
                }
            }
        }
        
        // If at least half of the players changed position or someone moved by more than 1 position
        if (changedPositions >= currentPositions.size() / 2 || significantChanges > 0) {
            logger.debug("Detected Event: GAME_CHANGING_ROUND (Position Changes: {}, Significant: {})", 
                changedPositions, significantChanges);
            events.add(GameEvent.GAME_CHANGING_ROUND);
        }
    }
    
    private void detectGameRhythm(GameState currentState, AIConfig config, Set<GameEvent> events) {
        if (!config.isEventEnabled(GameEvent.GAME_RHYTHM)) return;
        
        Map<String, List<Integer>> playerPointHistory = currentState.getPlayerPointHistory();
        if (playerPointHistory == null || playerPointHistory.isEmpty()) return;
        
        // Check if any player shows a clear alternating pattern
        // of ascent and descent in their point history
        for (Map.Entry<String, List<Integer>> entry : playerPointHistory.entrySet()) {
            String playerName = entry.getKey();
            List<Integer> history = entry.getValue();
            
            // Five values give four steps; the loop compares the last step with the three before
            // it.
            if (history == null || history.size() < 5) continue;
            
            // Check for alternating pattern (increase, decrease, increase, decrease)
            boolean alternating = true;
            boolean lastWasIncrease = history.get(history.size() - 1) > history.get(history.size() - 2);
            
            // Walks i from size-2 down to size-4, comparing each step with the one after it.
            // Example: 10, 20, 15, 25, 5 has steps up, down, up, down and alternates.
            for (int i = history.size() - 2; i > history.size() - 5; i--) {
                // An equal pair counts as a decrease, so two equal steps in a row break the
                // pattern but a single one may keep it.
                boolean isIncrease = history.get(i) > history.get(i - 1);
                
                // If we have two increases or two decreases in a row, no alternating pattern
                if (isIncrease == lastWasIncrease) {
                    alternating = false;
                    break;
                }
                
                lastWasIncrease = isIncrease;
            }
            
            if (alternating) {
                logger.debug("Detected Event: GAME_RHYTHM (Player: {}, Alternating Pattern)", playerName);
                events.add(GameEvent.GAME_RHYTHM);
                // One alternating player is enough; later players are not checked.
                break;
            }
        }
    }
    
    private void detectPointDistribution(GameState currentState, AIConfig config, Set<GameEvent> events) {
        if (!config.isEventEnabled(GameEvent.POINT_DISTRIBUTION)) return;
        
        Map<String, Integer> currentScores = currentState.getCurrentScores();
        if (currentScores.size() < 3) return; // Need at least three players to measure distribution
        
        // Calculate statistics about point distribution
        List<Integer> scores = new ArrayList<>(currentScores.values());
        Collections.sort(scores);
        
        // Calculate average
        double avg = scores.stream().mapToInt(Integer::intValue).average().orElse(0);
        
        // Calculate standard deviation as a measure of distribution evenness
        double variance = scores.stream()
            .mapToDouble(score -> Math.pow(score - avg, 2))
            .average().orElse(0);
        double stdDev = Math.sqrt(variance);
        
        // Calculate range (difference between highest and lowest score)
        int range = scores.get(scores.size() - 1) - scores.get(0);
        
        // If standard deviation is low (even distribution) or very high (extreme distribution)
        // This creates a threshold-based event for distribution types
        if (stdDev < 10 && avg > 20) {
            // Even distribution (all players close in score)
            logger.debug("Detected Event: POINT_DISTRIBUTION (Even Distribution, StdDev: {})", stdDev);
            events.add(GameEvent.POINT_DISTRIBUTION);
        } else if (stdDev > 50 || range > 100) {
            // Extreme distribution (large gap between players)
            logger.debug("Detected Event: POINT_DISTRIBUTION (Uneven Distribution, StdDev: {}, Range: {})", stdDev, range);
            events.add(GameEvent.POINT_DISTRIBUTION);
        }
    }

    /**
     * Calculates player positions based on score map. Returns Map:
     * PlayerName -> Position (1-based).
     *
     * @param scores Map of player names to scores.
     * @return A map of player names to their positions (1-based).
     */
    private Map<String, Integer> calculatePositions(Map<String, Integer> scores) {
        // Handle empty or null input
        if (scores == null || scores.isEmpty()) return Collections.emptyMap();

        // Sort entries by score descending
        List<Map.Entry<String, Integer>> sortedEntries = scores.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .collect(Collectors.toList());

        // Assign positions based on the sorted order
        Map<String, Integer> positions = new HashMap<>();
        // Positions run 1..n with no gaps, so the best score is 1 and a larger number is a worse
        // rank.
        for (int i = 0; i < sortedEntries.size(); i++) {
            positions.put(sortedEntries.get(i).getKey(), i + 1); // Positions are 1-based
        }
        return positions;
    }
}
