/*
 * Comment state in which each game change notification goes straight to the commenter's
 * processGameChange on the caller's thread; toggling returns a new DisabledState, and
 * ensureEnabled keeps this instance.
 */
package util.ai.commentgeneration.state;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.ai.commentgeneration.AIGameCommenter;

public class EnabledState implements CommentState {
    private static final Logger logger = LogManager.getLogger(EnabledState.class);
    
    @Override
    public CommentState toggle(AIGameCommenter commenter) {
        logger.debug("Toggling from EnabledState to DisabledState");
        return new DisabledState();
    }
    
    @Override
    public void notifyGameChange(AIGameCommenter commenter) {
        // Process the game change normally when enabled
        logger.debug("EnabledState: notifyGameChange called");
        // Nothing here catches exceptions, so any failure in processing reaches whoever sent the
        // notification.
        commenter.processGameChange();
    }
    
    @Override
    public boolean isEnabled() {
        return true;
    }
    
    @Override
    public CommentState ensureEnabled(AIGameCommenter commenter) {
        // Already enabled, return this state
        return this;
    }
}
