package util.ai.commentgeneration.state;

import util.ai.commentgeneration.AIGameCommenter;

/**
 * Enabled/disabled state for comment generation. Transitions return the next state instead of
 * mutating this one, so callers must store the returned value.
 */
public interface CommentState {
    /**
     * Toggles the state between enabled and disabled
     * @param commenter The AIGameCommenter instance
     * @return The new state (either EnabledState or DisabledState)
     */
    CommentState toggle(AIGameCommenter commenter);

    /**
     * Notifies the state about a game change
     * @param commenter The AIGameCommenter instance
     */
    void notifyGameChange(AIGameCommenter commenter);

    /**
     * Checks if commenting is enabled in this state
     * @return true if commenting is enabled, false otherwise
     */
    boolean isEnabled();

    /**
     * Ensures commenting is enabled
     * @param commenter The AIGameCommenter instance
     * @return The new state (either the current state if already enabled, or EnabledState if it was disabled)
     */
    CommentState ensureEnabled(AIGameCommenter commenter);
}
