/*
 * Tracks a game score sheet over time: it reads the totals, the last filled game row, that row's
 * game type and bock count from the Sheet, and keeps per-player statistics across calls. The
 * constructor runs scanCurrentGameState(true) to take a baseline without adding point history.
 * updateAndGetCurrentState then compares the game number in column 0 of the last filled row with
 * lastGameNumber. Only when that number grows does it run the update helpers, and it overwrites
 * the stored snapshot afterwards, because the helpers compare against the old lastScores,
 * currentBockCount, currentGameType and lastGameNumber. Each result is a GameState built from
 * shallow copies, plus the next dealer and next bock count read from the sheet. Read failures
 * become -1, 0, empty strings or empty maps instead of exceptions.
 */
package util.ai.commentgeneration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Sheet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Responsible for tracking and updating the state of the game.
 * Monitors scores, streaks, player history, and other game statistics.
 * Also maintains player profiles and matchups over time.
 */
public class GameStateTracker {
    private static final Logger logger = LogManager.getLogger(GameStateTracker.class);
    /**
     * Column scanned by findLastGameRowIndex: any row with non-blank text here counts as a played
     * game row.
     */
    private static final int PLAYER_COLUMN_INDEX = 9;
    /**
     * Compared case-insensitively against column headers to locate the bock column; the first
     * match wins.
     */
    private static final String BOCK_COLUMN_HEADER = "Böcke";
    /**
     * Cap on bockHistory; once it is exceeded, the oldest entry at index 0 is dropped.
     */
    private static final int MAX_BOCK_HISTORY_SIZE = 20;
    /**
     * Cap on recentGameTypes, which keeps the newest entry at index 0 and trims from the end.
     */
    private static final int MAX_RECENT_GAME_TYPES = 10;

    /**
     * Totals from the last accepted update or scan; updateStreaks uses them as the baseline for
     * each player's change.
     */
    private Map<String, Integer> lastScores = new HashMap<>();
    private String currentLeader = "";
    private int currentBockCount = 0;
    private String currentGameType = "";
    /**
     * Stays -1 until a readable game number is seen; readGameNumberFromRow never returns below -1,
     * so an unreadable row (-1) is never treated as a new game.
     */
    private int lastGameNumber = -1;

    // Streak tracking
    private Map<String, Integer> winningStreaks = new HashMap<>();
    /**
     * Together with winningStreaks, counts consecutive accepted updates in which a player's total
     * rose or fell; an unchanged total leaves both counts as they are.
     */
    private Map<String, Integer> losingStreaks = new HashMap<>();

    // Player history
    private Map<String, List<Integer>> playerPointHistory = new HashMap<>();
    /**
     * 1-based rank per player as computed by findCurrentPosition, refreshed on every scan and
     * accepted update.
     */
    private Map<String, Integer> lastPosition = new HashMap<>();

    // Player tracking features
    private Map<String, Map<String, Integer>> playerMatchups = new HashMap<>();
    /**
     * Maps a winner to each loser and how many games that winner gained points while that loser
     * lost points.
     */
    private Map<String, PlayerProfile> playerProfiles = new HashMap<>();
    private List<Integer> bockHistory = new ArrayList<>();
    private List<String> recentGameTypes = new ArrayList<>();

    // Sheet reference
    private final Sheet sheet;

    /**
     * Konstruktor mit der Sheet-Singleton-Instanz.
     */
    public GameStateTracker() {
        this(Sheet.getInstance());
    }

    /**
     * Konstruktor mit übergebenem Sheet; bei null wird die Singleton-Instanz verwendet.
     */
    public GameStateTracker(Sheet sheet) {
        // The sheet is read immediately by initializeState, so the instance chosen here must
        // already be usable when the tracker is built.
        this.sheet = (sheet != null) ? sheet : Sheet.getInstance();
        initializeState();
    }

    private void initializeState() {
        logger.info("GameStateTracker initialized.");
        // Passing true records positions, profiles and the snapshot but adds no point-history
        // entries.
        scanCurrentGameState(true);
    }

    /**
     * Reads the current game state from the sheet, compares it to the last known state,
     * updates internal statistics if a new game has occurred, and returns a DTO.
     * @return The current GameState object.
     */
    public GameState updateAndGetCurrentState() {
        // All later reads use the same row index, so game number, type, bock count and changes
        // describe one game, while totals come from getSortedSpielerResults.
        Map<String, Integer> currentScores = readCurrentTotalScores();
        int latestGameRowIndex = findLastGameRowIndex();
        int currentGameNumber = readGameNumberFromRow(latestGameRowIndex);
        String currentGameType = readCurrentGameType(latestGameRowIndex);
        int currentBockCount = readBockCount(latestGameRowIndex);
        Map<String, Integer> currentLastGameChanges = readLastGameChanges(latestGameRowIndex);

        // An equal or smaller number means no new game, so repeated polling returns the stored
        // snapshot with empty changes and never inflates streaks or matchups twice.
        if (currentGameNumber <= lastGameNumber) {
            logger.debug("Kein neues Spiel erkannt (Letztes Spiel: {}, Aktuell ermittelt: {}). Keine Aktualisierung.", lastGameNumber, currentGameNumber);
            return buildGameStateDTO(lastScores, lastGameNumber, this.currentGameType, this.currentBockCount, new HashMap<>());
        }

        logger.info("Updating game state for game #{}", currentGameNumber);

        // Order matters: these helpers must run before the fields below are overwritten, since
        // they compare against the previous scores, bock count, game type and game number.
        updateStreaks(currentScores);
        updatePlayerHistories(currentScores);
        updateMatchups(currentScores, currentLastGameChanges);
        updatePlayerProfiles(currentScores, currentLastGameChanges);
        updateBockHistory(currentBockCount);
        updateGameTypeHistory(currentGameType);

        // Stored as a copy so later changes to the map passed in do not alter the baseline.
        this.lastScores = new HashMap<>(currentScores);
        this.currentLeader = findCurrentLeader(currentScores);
        this.currentBockCount = currentBockCount;
        this.currentGameType = currentGameType;
        // Example: lastGameNumber 4 and the sheet shows 5, so the update runs; a second call still
        // seeing 5 hits 5 <= 5 and returns early.
        this.lastGameNumber = currentGameNumber;

        return buildGameStateDTO(currentScores, currentGameNumber, currentGameType, currentBockCount, currentLastGameChanges);
    }

    /**
     * Creates a GameState object DTO with the current state.
     */
    private GameState buildGameStateDTO(Map<String, Integer> currentScores, int gameNumber, String gameType, int bockCount, Map<String, Integer> lastChanges) {
        GameState dto = new GameState();
        dto.setGameNumber(gameNumber);
        dto.setCurrentScores(new HashMap<>(currentScores));
        dto.setLastGameChanges(new HashMap<>(lastChanges));
        // The leader is recomputed from the given scores rather than taken from the currentLeader
        // field.
        dto.setCurrentLeader(findCurrentLeader(currentScores));
        dto.setCurrentGameType(gameType);
        dto.setCurrentBockCount(bockCount);
        dto.setWinningStreaks(new HashMap<>(this.winningStreaks));
        dto.setLosingStreaks(new HashMap<>(this.losingStreaks));
        // Only the outer map is copied; the per-player history lists are the tracker's own objects
        // and change with later updates.
        dto.setPlayerPointHistory(new HashMap<>(this.playerPointHistory));
        dto.setPlayerProfiles(new HashMap<>(this.playerProfiles));
        dto.setBockHistory(new ArrayList<>(this.bockHistory));
        dto.setRecentGameTypes(new ArrayList<>(this.recentGameTypes));
        dto.setPlayerMatchups(new HashMap<>(this.playerMatchups));

        // Derived from the sheet rather than from the tracked state
        dto.setNextDealer(determineNextDealer(gameNumber));
        dto.setNextBockCount(determineNextBockCount(gameNumber));

        return dto;
    }

    /**
     * Scans the current game state from the sheet.
     */
    public void scanCurrentGameState(boolean initializing) {
        Map<String, Integer> currentScores = readCurrentTotalScores();
        int latestGameRowIndex = findLastGameRowIndex();
        int latestGameNumber = readGameNumberFromRow(latestGameRowIndex);

        logger.debug("Scanning current game state (Initial: {}) - Game# {}", initializing, latestGameNumber);

        // Type and bock count are refreshed even during the initial scan.
        this.currentGameType = readCurrentGameType(latestGameRowIndex);
        this.currentBockCount = readBockCount(latestGameRowIndex);

        for (String player : currentScores.keySet()) {
            playerPointHistory.putIfAbsent(player, new ArrayList<>());
            // During initialization no point entry is added, so a player's first history value
            // comes from a later scan or update.
            if (!initializing) {
                List<Integer> history = playerPointHistory.get(player);
                int currentScore = currentScores.get(player);
                // A value is appended only when it differs from the last recorded total, so
                // rescanning an unchanged sheet adds nothing.
                if (history.isEmpty() || history.get(history.size() - 1) != currentScore) {
                    history.add(currentScore);
                }
            }
            playerProfiles.putIfAbsent(player, new PlayerProfile(player));
            lastPosition.put(player, findCurrentPosition(player, currentScores));
        }

        this.lastScores = new HashMap<>(currentScores);
        this.currentLeader = findCurrentLeader(currentScores);
        // Overwritten unconditionally, even with a lower number or -1; streaks, matchups and bock
        // or type histories are left untouched by a scan.
        this.lastGameNumber = latestGameNumber;
        logger.debug("Scan complete. Leader: {}, Bock: {}, Type: {}", currentLeader, currentBockCount, currentGameType);
    }

    // --- Private Helper Methods ---

    private Map<String, Integer> readCurrentTotalScores() {
        try {
            // Any exception yields an empty map, so the per-player loops do nothing and the leader
            // becomes an empty string.
            return sheet.getSortedSpielerResults();
        } catch (Exception e) {
            logger.error("Error reading current total scores from Sheet using getSortedSpielerResults()", e);
            return new HashMap<>();
        }
    }

    /**
     * Reads the score changes from a specific, given row index.
     */
    private Map<String, Integer> readLastGameChanges(int targetRowIndex) {
        Map<String, Integer> changes = new HashMap<>();
        // A negative index is what findLastGameRowIndex returns when no game row exists.
        if (targetRowIndex < 0) {
            logger.warn("Ungültige Zeilennummer ({}) für readLastGameChanges.", targetRowIndex);
            return changes;
        }
        try {
            int playerCount = sheet.getSpielerAnzahl();
            // Player columns are 1 through playerCount; the header text is used as the player
            // name, with "SP" plus the column index as a fallback.
            for (int colIndex = 1; colIndex <= playerCount; colIndex++) {
                Object headerValue = sheet.getColumnModel().getColumn(colIndex).getHeaderValue();
                String playerName = (headerValue != null) ? headerValue.toString() : "SP" + colIndex;

                Object valueAt = sheet.getValueAt(targetRowIndex, colIndex);
                // A blank cell counts as a change of 0; a non-numeric cell is left out of the map
                // entirely; a value such as "-20" parses to -20.
                if (valueAt != null && !valueAt.toString().trim().isEmpty()) {
                    try {
                        changes.put(playerName, Integer.parseInt(valueAt.toString().trim()));
                    } catch (NumberFormatException e) {
                        logger.warn("Konnte Punkteänderung für Spieler '{}' in Zeile {}, Spalte {} nicht lesen: '{}'", playerName, targetRowIndex, colIndex, valueAt);
                    }
                } else {
                    changes.put(playerName, 0);
                    logger.trace("Leere Zelle für Spieler '{}' in Zeile {}, Spalte {}. Annahme: 0 Punkte Änderung.", playerName, targetRowIndex, colIndex);
                }
            }
        } catch (Exception e) {
            // Any other failure discards the partially filled map and returns an empty one.
            logger.error("Fehler beim Lesen der Punkteänderungen für Zeile {}", targetRowIndex, e);
            return new HashMap<>();
        }
        logger.debug("Gelesene Punkteänderungen für Spielreihe {}: {}", targetRowIndex, changes);
        return changes;
    }

    private int findLastGameRowIndex() {
        int rowCount = sheet.getRowCount();
        int playerColumnIndex = PLAYER_COLUMN_INDEX;
        // Scans bottom-up so the last filled row wins; a row that throws is logged and the scan
        // moves on to the row above.
        for (int i = rowCount - 1; i >= 0; i--) {
            try {
                Object value = sheet.getValueAt(i, playerColumnIndex);
                if (value != null && !value.toString().trim().isEmpty()) {
                    return i;
                }
            } catch (Exception e) {
                logger.error("Fehler beim Lesen der Spielnummer in Zeile {}", i, e);
            }
        }
        logger.warn("Keine Zeile mit einem Wert in Spalte {} gefunden.", playerColumnIndex);
        // -1 makes every row-based reader return its default (-1, empty string, 0 or an empty
        // map).
        return -1;
    }

    /**
     * Liest die Spielnummer aus der Spalte 0 der übergebenen Zeile.
     */
    private int readGameNumberFromRow(int targetRowIndex) {
        if (targetRowIndex < 0) return -1;
        int gameNumberColumnIndex = 0;
        try {
            Object value = sheet.getValueAt(targetRowIndex, gameNumberColumnIndex);
            if (value != null) {
                String strValue = value.toString().trim();
                // Only plain digits pass, so "-3" or "12a" give -1; a digit string too large for
                // int throws inside parseInt and also ends as -1.
                if (strValue.matches("\\d+")) {
                    return Integer.parseInt(strValue);
                } else {
                    logger.warn("Ungültiger Wert für Spielnummer in Zeile {}, Spalte {}: '{}'", targetRowIndex, gameNumberColumnIndex, strValue);
                }
            } else {
                logger.warn("Spielnummern-Zelle (Zeile {}, Spalte {}) ist leer.", targetRowIndex, gameNumberColumnIndex);
            }
        } catch (Exception e) {
            logger.error("Fehler beim Lesen der Spielnummer aus Zeile {}, Spalte {}", targetRowIndex, gameNumberColumnIndex, e);
        }
        return -1;
    }

    /**
     * Liest den Spieltyp aus einer bestimmten Zeile.
     */
    private String readCurrentGameType(int targetRowIndex) {
        if (targetRowIndex < 0) return "";
        try {
            // Column index comes from the sheet's game-type column object rather than a constant.
            int gameTypeColumn = sheet.getGameTypeColumn().getIndex();
            int columnCount = sheet.getColumnCount();

            // An out-of-range index returns "Unbekannt", and an index exception returns "Fehler";
            // both are non-empty, so they can enter recentGameTypes like real types.
            if (gameTypeColumn >= columnCount) {
                logger.warn("Spieltyp-Spaltenindex ({}) ist außerhalb des gültigen Bereichs (0-{}). Verwende Standardwert.", gameTypeColumn, columnCount - 1);
                return "Unbekannt";
            }

            Object value = sheet.getValueAt(targetRowIndex, gameTypeColumn);
            // A null cell gives an empty string, which updateGameTypeHistory ignores.
            return value != null ? value.toString() : "";
        } catch (ArrayIndexOutOfBoundsException e) {
            logger.error("ArrayIndexOutOfBoundsException beim Lesen des Spieltyps für Zeile {}. Spaltenanzahl: {}, Spieltyp-Spaltenindex: {}", targetRowIndex, sheet.getColumnCount(), sheet.getGameTypeColumn().getIndex(), e);
            return "Fehler";
        } catch (Exception e) {
            logger.error("Fehler beim Lesen des Spieltyps für Zeile {}", targetRowIndex, e);
            return "";
        }
    }

    private int readBockCount(int targetRowIndex) {
        if (targetRowIndex < 0) return 0;
        try {
            // The bock column is looked up by header on every call rather than cached.
            int bockColumnIndex = findBockColumnIndex();
            if (bockColumnIndex == -1) return 0;

            Object value = sheet.getValueAt(targetRowIndex, bockColumnIndex);
            // Unlike the game-number read, the value is not trimmed, so a cell like " 2" fails to
            // parse and yields 0.
            if (value == null || value.toString().isEmpty()) return 0;

            try {
                return Integer.parseInt(value.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        } catch (Exception e) {
            logger.error("Error reading bock count for row {}", targetRowIndex, e);
            return 0;
        }
    }

    private int findBockColumnIndex() {
        for (int i = 0; i < sheet.getColumnCount(); i++) {
            Object header = sheet.getColumnModel().getColumn(i).getHeaderValue();
            if (header != null && header.toString().equalsIgnoreCase(BOCK_COLUMN_HEADER)) {
                return i;
            }
        }
        logger.warn("Bock column ('{}') not found in sheet headers.", BOCK_COLUMN_HEADER);
        return -1;
    }

    private void updateStreaks(Map<String, Integer> currentScores) {
        for (Map.Entry<String, Integer> entry : currentScores.entrySet()) {
            String player = entry.getKey();
            int currentScore = entry.getValue();
            // Players missing from lastScores get a baseline of 0. Example: last 30, now 45 gives
            // a change of +15, so the winning streak rises by one and the losing streak resets to
            // 0.
            int lastScore = lastScores.getOrDefault(player, 0);
            int change = currentScore - lastScore;

            if (change > 0) {
                winningStreaks.put(player, winningStreaks.getOrDefault(player, 0) + 1);
                losingStreaks.put(player, 0);
            } else if (change < 0) {
                losingStreaks.put(player, losingStreaks.getOrDefault(player, 0) + 1);
                winningStreaks.put(player, 0);
            }
        }
    }

    private void updatePlayerHistories(Map<String, Integer> currentScores) {
        for (String player : currentScores.keySet()) {
            playerPointHistory.putIfAbsent(player, new ArrayList<>());
            List<Integer> history = playerPointHistory.get(player);
            int currentScore = currentScores.get(player);
            // Integer.equals compares values, so a repeated total is not appended twice.
            if (history.isEmpty() || !history.get(history.size() - 1).equals(currentScore)) {
                history.add(currentScore);
            }
            lastPosition.put(player, findCurrentPosition(player, currentScores));
        }
    }

    private void updateMatchups(Map<String, Integer> currentScores, Map<String, Integer> lastGameChanges) {
        List<String> winners = new ArrayList<>();
        List<String> losers = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : lastGameChanges.entrySet()) {
            // A change of exactly 0 puts the player in neither list.
            if (entry.getValue() > 0) winners.add(entry.getKey());
            else if (entry.getValue() < 0) losers.add(entry.getKey());
        }
        // Matchups need at least one gainer and one loser; otherwise nothing is recorded.
        if (winners.isEmpty() || losers.isEmpty()) {
            logger.debug("Keine klaren Gewinner oder Verlierer für Matchup-Aktualisierung gefunden.");
            return;
        }
        // Example: changes {A:+20, B:+20, C:-40} give A and B one win against C each, and C's
        // profile records two encounters, one with each winner.
        for (String winner : winners) {
            playerMatchups.putIfAbsent(winner, new HashMap<>());
            Map<String, Integer> winnerMatchups = playerMatchups.get(winner);
            // computeIfAbsent creates profiles for players that appear in the change map but were
            // never scanned.
            PlayerProfile winnerProfile = playerProfiles.computeIfAbsent(winner, PlayerProfile::new);
            for (String loser : losers) {
                winnerMatchups.put(loser, winnerMatchups.getOrDefault(loser, 0) + 1);
                winnerProfile.recordOpponentEncounter(loser, false);
                PlayerProfile loserProfile = playerProfiles.computeIfAbsent(loser, PlayerProfile::new);
                loserProfile.recordOpponentEncounter(winner, true);
            }
        }
        logger.debug("Matchups aktualisiert: {} Gewinner gegen {} Verlierer", winners.size(), losers.size());
    }

    /**
     * Each player in the change map gets addGameResult with the change, and the win flag is true
     * only when the change is positive, so 0 counts as not a win.
     */
    private void updatePlayerProfiles(Map<String, Integer> currentScores, Map<String, Integer> lastGameChanges) {
        for(Map.Entry<String, Integer> entry : lastGameChanges.entrySet()) {
            String player = entry.getKey();
            int change = entry.getValue();
            playerProfiles.computeIfAbsent(player, PlayerProfile::new)
                    .addGameResult(change, change > 0);
        }
    }

    private void updateBockHistory(int latestBockCount) {
        // Only record a changed bock count when the sheet shows a new game
        if (readGameNumberFromRow(findLastGameRowIndex()) > lastGameNumber && latestBockCount != currentBockCount) {
            // Only a count that differs from the previous one is stored. Example: a baseline of 0
            // followed by games with 2, 2, 1 yields [2, 1].
            bockHistory.add(latestBockCount);
            if (bockHistory.size() > MAX_BOCK_HISTORY_SIZE) {
                // remove(0) drops the oldest entry, keeping at most MAX_BOCK_HISTORY_SIZE values.
                bockHistory.remove(0);
            }
        }
    }

    private void updateGameTypeHistory(String latestGameType) {
        // Re-reads the sheet and checks against lastGameNumber, which updateAndGetCurrentState has
        // not yet advanced; consecutive games of the same type are stored once.
        if (readGameNumberFromRow(findLastGameRowIndex()) > lastGameNumber && latestGameType != null && !latestGameType.isEmpty() &&
                !latestGameType.equals(currentGameType)) {
            // Newest first, so trimming from the end discards the oldest type.
            recentGameTypes.add(0, latestGameType);
            if (recentGameTypes.size() > MAX_RECENT_GAME_TYPES) {
                recentGameTypes.remove(recentGameTypes.size() - 1);
            }
        }
    }

    private String findCurrentLeader(Map<String, Integer> scores) {
        if (scores == null || scores.isEmpty()) return "";
        String leader = "";
        int highestScore = Integer.MIN_VALUE;
        for (Map.Entry<String, Integer> entry : scores.entrySet()) {
            // Strict greater-than means that in a tie the entry met first in the map's iteration
            // order stays leader.
            if (entry.getValue() > highestScore) {
                highestScore = entry.getValue();
                leader = entry.getKey();
            }
        }
        return leader;
    }

    private int findCurrentPosition(String player, Map<String, Integer> scores) {
        if (scores == null || scores.isEmpty() || !scores.containsKey(player)) return -1;
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(scores.entrySet());
        // Sorts descending by total; tied players keep their list order and get different ranks,
        // e.g. totals {A:50, B:50, C:10} rank A and B as 1 and 2 in iteration order.
        sorted.sort((e1, e2) -> e2.getValue().compareTo(e1.getValue()));
        for (int i = 0; i < sorted.size(); i++) {
            if (sorted.get(i).getKey().equals(player)) return i + 1;
        }
        return -1;
    }

    /**
     * Bestimmt den Kartengeber für das nächste Spiel.
     */
    public String determineNextDealer(int currentGameNumber) {
        // A negative game number means no game was read, so no dealer can be derived.
        if (currentGameNumber < 0) return "unbekannt";
        try {
            int nextGameNum = currentGameNumber + 1;
            int playerCount = sheet.getSpielerAnzahl();
            if (playerCount <= 0) return "unbekannt";

            // The dealer rotates through player columns 1..playerCount. Example: 4 players,
            // current game 5, next game 6, (6-1)%4 = 1, so the header of column 2 is returned.
            int nextDealerIndex = (nextGameNum - 1) % playerCount;
            Object headerValue = sheet.getColumnModel().getColumn(nextDealerIndex + 1).getHeaderValue();
            return (headerValue != null) ? headerValue.toString() : "SP" + (nextDealerIndex + 1);
        } catch (Exception e) {
            logger.error("Error determining next dealer for game number {}", currentGameNumber, e);
            return "unbekannt";
        }
    }

    /**
     * Bestimmt die Anzahl der Böcke für das nächste Spiel.
     */
    public int determineNextBockCount(int currentGameNumber) {
        if (currentGameNumber < 0) return 0;
        try {
            // The next bock count is read from the row whose index is the game number plus one.
            // Example: game 5 reads row 6, and a row past the end yields 0.
            int nextRowIndex = currentGameNumber + 1;
            if (nextRowIndex >= sheet.getRowCount()) {
                logger.debug("Next row {} is out of bounds ({} rows). Assuming 0 bocks.", nextRowIndex, sheet.getRowCount());
                return 0;
            }

            int bockColumnIndex = findBockColumnIndex();
            if (bockColumnIndex == -1) return 0;

            Object value = sheet.getValueAt(nextRowIndex, bockColumnIndex);
            // Same parsing rules as readBockCount: empty, untrimmed or non-numeric values give 0.
            if (value == null || value.toString().isEmpty()) return 0;
            try {
                return Integer.parseInt(value.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        } catch (Exception e) {
            logger.error("Error determining next bock count for game number {}", currentGameNumber, e);
            return 0;
        }
    }

    // --- Getters ---
    public Map<String, Integer> getLastScores() { return new HashMap<>(lastScores); }
    /**
     * The leader from the last scan or accepted update, not recomputed from the sheet.
     */
    public String getCurrentLeader() { return currentLeader; }
    public int getCurrentBockCount() { return currentBockCount; }
    public String getCurrentGameType() { return currentGameType; }
    /**
     * Returned as copies, so callers cannot change the tracker's streak counts.
     */
    public Map<String, Integer> getWinningStreaks() { return new HashMap<>(winningStreaks); }
    public Map<String, Integer> getLosingStreaks() { return new HashMap<>(losingStreaks); }

    // --- Public access to row-based reads ---
    public int getLastGameRowIndex() {
        // These public wrappers read the sheet directly and change none of the tracked state.
        return findLastGameRowIndex();
    }

    public Map<String, Integer> getLastGameChangesFromRow(int rowIndex) {
        return readLastGameChanges(rowIndex);
    }

    public String getGameTypeFromRow(int rowIndex) {
        return readCurrentGameType(rowIndex);
    }

    public int getGameNumberFromRow(int rowIndex) {
        return readGameNumberFromRow(rowIndex);
    }

    public Map<String, Integer> getCurrentTotalScores() {
        // Reads fresh totals from the sheet, which can differ from getLastScores until the next
        // scan or accepted update.
        return readCurrentTotalScores();
    }
}
