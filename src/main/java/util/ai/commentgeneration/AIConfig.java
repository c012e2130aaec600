package util.ai.commentgeneration;

import java.util.Set;

/**
 * Konfigurationsklasse fÃ¼r die KI-Kommentierung.
 * Kapselt alle einstellbaren Parameter fÃ¼r den KI-Kommentator in einem unverÃ¤nderlichen Objekt.
 */
public class AIConfig {
    
    // Schwellenwerte konstant definiert
    /** Hoher Score-Schwellenwert */
    private final int highScoreThreshold = 50;
    
    /** Trickstrecken-Schwellenwert */
    private final int streakThreshold = 3;
    
    /** Maximale Punktedifferenz fÃ¼r knappes Spiel */
    private final int closeGamePointDifference = 30;
    
    /** Schwellenwert fÃ¼r extreme PunkterÃ¤nderungen */
    private final int extremePointChangeThreshold = 100;
    
    /** Minimaler Rangverlust fÃ¼r Comeback */
    private final int comebackMinRankDrop = 2;
    
    /** Minimaler Rangverlust fÃ¼r Fall */
    private final int fallMinRankDrop = 2;
    
    /** Minimum Spiele fÃ¼r Rivalry */
    private final int rivalryMatchThreshold = 3;
    
    /** Kommentierungsmodus fÃ¼r den KI-Kommentator */
    private final AIGameCommenter.CommentMode commentMode;
    
    /** LÃ¤nge der Kommentare */
    private final int commentLength;
    
    /** Aktive Ereignisse */
    private final Set<GameEvent> activeEvents;
    
    /** Status ob der Kommentator aktiv ist */
    private final boolean isEnabled;
    
    /**
     * Konstruktor fÃ¼r die AIConfig.
     * 
     * @param mode Kommentierungsmodus
     * @param length Kommentarlength
     * @param events Aktive Events
     * @param enabled Ob KI-Kommentator aktiv ist
     */
    public AIConfig(AIGameCommenter.CommentMode mode, int length, Set<GameEvent> events, boolean enabled) {
        // The set is stored as passed, not copied; callers must not mutate it afterwards if the
        // config is meant to stay fixed. The caller in AIGameCommenter passes a fresh HashSet for
        // this reason.
        this.commentMode = mode;
        this.commentLength = length;
        this.activeEvents = events;
        this.isEnabled = enabled;
    }
    
    public AIGameCommenter.CommentMode getCommentMode() {
        return commentMode;
    }
    
    public int getCommentLength() {
        return commentLength;
    }
    
    public Set<GameEvent> getActiveEvents() {
        // Returns the stored set itself, which may be null and is mutable.
        return activeEvents;
    }
    
    public boolean isEnabled() {
        return isEnabled;
    }
    
    public boolean isEventEnabled(GameEvent event) {
        // A null event set means no event is enabled, so a config built with null events never
        // reports any event as active.
        return activeEvents != null && activeEvents.contains(event);
    }
    
    public boolean isSimpleGameReportMode() {
        // Only SIMPLE_GAME_REPORT counts; a null mode yields false.
        return commentMode == AIGameCommenter.CommentMode.SIMPLE_GAME_REPORT;
    }
    
    
    
    /**
     * Schwellenwert für hohen Score
     * 
     * @return Schwellenwert für hohen Score
     */
    public int getHighScoreThreshold() {
        // The thresholds are fixed per instance and cannot be changed by the constructor.
        return highScoreThreshold; // Standardwert
    }
    
    /**
     * Schwellenwert für Trickstrecken
     */
    public int getStreakThreshold() {
        return streakThreshold; // Standardwert
    }
    
    /**
     * Getter für closeGamePointDifference
     */
    public int getCloseGamePointDifference() {
        return closeGamePointDifference;
    }
    
    /**
     * Getter für extremePointChangeThreshold
     */
    public int getExtremePointChangeThreshold() {
        return extremePointChangeThreshold;
    }
    
    /**
     * Getter für comebackMinRankDrop
     */
    public int getComebackMinRankDrop() {
        // Comeback and fall both require a drop of at least two ranks; changing one does not
        // change the other.
        return comebackMinRankDrop;
    }
    
    /**
     * Getter für fallMinRankDrop
     */
    public int getFallMinRankDrop() {
        return fallMinRankDrop;
    }
    
    /**
     * Getter für rivalryMatchThreshold
     */
    public int getRivalryMatchThreshold() {
        return rivalryMatchThreshold;
    }
}
