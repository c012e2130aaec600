package util.ai.commentgeneration;

import lombok.Getter;
import lombok.Setter;

/**
 * Represents significant events that can occur during a game. These events form
 * the basis for context-aware AI comment triggering.
 */
@Getter
public enum GameEvent {

    // --- Core Events ---
    /**
     * Triggered when the leading player changes. This indicates a shift in
     * dominance.
     */
    LEAD_CHANGE("F\u00fchrungswechsel", true), // Trigger comment on leader change

    /**
     * Triggered when a player's score decreases (lost game).
     */
    LOST_GAME("Verlorene Spiele", true),

    /**
     * Triggered when a player achieves a score change exceeding a predefined
     * threshold.
     */
    HIGH_SCORE("Hohe Punktzahlen", true),

    /**
     * Triggered when a player achieves a winning streak (e.g., won 3+ games in
     * a row)
     */
    WINNING_STREAK("Gewinnstreak (3+ Spiele)", true),

    /**
     * Special event that triggers a comment to be generated for every game,
     * regardless of significant events. Useful for more frequent commentary and
     * always-on mode.
     */
    EVERY_GAME("Jedes Spiel kommentieren", true), // Default: Always trigger every game

    // --- Advanced Events ---
    /**
     * Triggered when a player makes a significant comeback (e.g., jumps 2+
     * positions in the ranking)
     */
    COMEBACK("Starke Aufholjagd", true),

    /**
     * Triggered when a player drops multiple positions in the ranking
     */
    DRAMATIC_FALL("Dramatischer Absturz", true),

    /**
     * Triggered when two specific players appear to be consistently competing
     * against each other
     */
    PLAYER_RIVALRY("Spieler-Rivalit\u00e4t", true),

    /**
     * Triggered when a player consistently loses against a specific other
     * player
     */
    PLAYER_NEMESIS("Spieler-Nemesis", true),

    /**
     * Triggered when the point difference between first and second place is
     * small
     */
    CLOSE_GAME("Knappes Spiel", true),

    /**
     * Triggered when a special game type (not "Normal" or "unbestimmt") is played
     */
    SPECIAL_GAME_TYPE("Besondere Spieltypen", true),

    /**
     * Triggered when a player's score changes by an unusually large amount
     */
    EXTREME_POINTS("Extreme Punktbewegung", true),

    /**
     * Triggered when a single round changes the game dynamic significantly
     */
    GAME_CHANGING_ROUND("Spielentscheidende Runde", true),

    /**
     * Triggered when a player shows an upward or downward trend in points
     * across multiple games
     */
    POINT_TREND("Punktetrend", true),

    /**
     * Triggered when the player score distribution creates a distinct "rhythm"
     * in the game
     */
    GAME_RHYTHM("Spielrhythmus", true),

    /**
     * Triggered when a Bock round significantly influences the game outcome
     */
    BOCK_IMPACT("Bock-Einfluss", true),
    
    // --- Game Report Events ---
    /**
     * Triggered when a player achieves a losing streak (e.g., lost 3+ games in a row)
     */
    LOSING_STREAK("Pechstr\u00e4hne", true),
    
    /**
     * Triggered when points are unevenly distributed among players, showing either a very close game or big differences
     */
    POINT_DISTRIBUTION("Punkteverteilung", true);

    /**
     * Lombok generates getters for all three fields and a setter only for the non-final enabled
     * field.
     */
    private final String displayName;
    /**
     * Enum constants are single shared instances, so setting enabled changes it for the whole JVM,
     * not just for one configuration.
     */
    @Setter
    private boolean enabled; // Current enabled state of the event type
    private final boolean enabledByDefault;

    /**
     * Every constant currently passes true, so all events start enabled.
     */
    GameEvent(String displayName, boolean enabledByDefault) {
        this.displayName = displayName;
        this.enabledByDefault = enabledByDefault;
        // Copied once when the constant is created; later setEnabled calls do not change
        // enabledByDefault, which allows resetting to it.
        this.enabled = enabledByDefault; // Initial state matches default setting
    }

    /**
     * Returns the default enabled status for this event type.
     *
     * @return true if the event is enabled by default, false otherwise.
     */
    public boolean isEnabledByDefault() {
        // Fixed at construction and independent of the current enabled value.
        return enabledByDefault;
    }
}
