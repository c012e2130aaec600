/*
 * Holds the current comment state and the commenter it acts on, forwards each call to that state,
 * and replaces it with whatever state toggle or ensureEnabled returns.
 */
package util.ai.commentgeneration.state;

import util.ai.commentgeneration.AIGameCommenter;

public class CommentStateContext {
    private CommentState currentState;
    private final AIGameCommenter commenter;
    
    public CommentStateContext(CommentState initialState, AIGameCommenter commenter) {
        this.currentState = initialState;
        this.commenter = commenter;
    }
    
    public void toggle() {
        currentState = currentState.toggle(commenter);
    }
    
    public void notifyGameChange() {
        currentState.notifyGameChange(commenter);
    }
    
    public boolean isEnabled() {
        return currentState.isEnabled();
    }
    
    /**
     * Returns true only when the state changed; this path leaves the commenter's initial-scan flag
     * alone, unlike DisabledState.toggle.
     */
    public boolean ensureEnabled() {
        if (!currentState.isEnabled()) {
            currentState = currentState.ensureEnabled(commenter);
            return true;
        }
        return false;
    }
}
