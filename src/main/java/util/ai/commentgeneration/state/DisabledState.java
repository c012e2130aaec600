/*
 * Comment state in which game change notifications are only logged and dropped. It holds no
 * fields, so a fresh EnabledState is returned on each switch, and any instance behaves like any
 * other.
 */
package util.ai.commentgeneration.state;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.ai.commentgeneration.AIGameCommenter;

public class DisabledState implements CommentState {
    private static final Logger logger = LogManager.getLogger(DisabledState.class);
    
    @Override
    public CommentState toggle(AIGameCommenter commenter) {
        logger.debug("Toggling from DisabledState to EnabledState");
        
        // If this is the first time enabling, clear the initial scan flag
        if (commenter.isInitialScan()) {
            // Only toggle clears this flag; switching through ensureEnabled leaves it set.
            commenter.setInitialScan(false);
        }
        
        return new EnabledState();
    }
    
    @Override
    public void notifyGameChange(AIGameCommenter commenter) {
        // Do nothing when disabled
        logger.debug("DisabledState: notifyGameChange called (ignored)");
    }
    
    @Override
    public boolean isEnabled() {
        return false;
    }
    
    @Override
    public CommentState ensureEnabled(AIGameCommenter commenter) {
        logger.debug("DisabledState: ensureEnabled called, switching to EnabledState");
        return new EnabledState();
    }
}
