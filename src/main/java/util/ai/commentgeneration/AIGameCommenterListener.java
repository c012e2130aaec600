package util.ai.commentgeneration;

/**
 * Schnittstelle für Komponenten, die über Statusänderungen des KI-Kommentators benachrichtigt werden möchten.
 */
public interface AIGameCommenterListener {
    
    /**
     * Wird aufgerufen, wenn der KI-Kommentator seinen Aktivierungsstatus ändert.
     * 
     * @param enabled true wenn der Kommentator jetzt aktiviert ist, false wenn deaktiviert
     */
    void onCommenterStateChanged(boolean enabled);
    
    /**
     * Wird aufgerufen, wenn sich der Timer-Status des KI-Kommentators ändert.
     * 
     * @param timerActive true wenn der Timer jetzt aktiv ist, false wenn er zurückgesetzt wurde
     */
    void onCommenterTimerStateChanged(boolean timerActive);
    
    /**
     * Wird aufgerufen, wenn sich der Kommentarmodus ändert.
     * 
     * @param mode Der neue Kommentarmodus
     */
    default void onCommentModeChanged(String mode) {
        // Standardimplementierung ist leer, da nicht alle Listeners dies implementieren müssen
    }
}
