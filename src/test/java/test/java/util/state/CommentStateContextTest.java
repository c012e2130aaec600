package test.java.util.state;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.state.CommentStateContext;
import util.ai.commentgeneration.state.DisabledState;
import util.ai.commentgeneration.state.EnabledState;
import util.ai.tts.DummyTTSEngine;
import util.api.DokoApiClient;

/**
 * Each test gets a fresh commenter, because setUp clears the static singleton field before asking
 * for an instance.
 */
public class CommentStateContextTest {
    private AIGameCommenter commenter;
    
    @Before
    public void setUp() {
        // Create test dependencies
        DummyTTSEngine mockTTSEngine = new DummyTTSEngine();
        DokoApiClient mockApiClient = new DokoApiClient();
        
        // Reset singleton instance for testing
        try {
            resetSingletonInstance();
            
            // Create the instance with our test dependencies
            commenter = AIGameCommenter.getInstance(mockTTSEngine, mockApiClient);
        } catch (Exception e) {
            fail("Failed to set up AIGameCommenter instance: " + e.getMessage());
        }
    }
    
    /**
     * Clears the static "instance" field so that getInstance builds a new commenter with the
     * dependencies given here instead of returning one left by an earlier test.
     */
    private void resetSingletonInstance() throws Exception {
        Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
        instanceField.setAccessible(true);
        // The first argument is null because the field is static, and the second null empties it.
        instanceField.set(null, null);
    }
    
    @Test
    public void testInitialState() {
        // Context with EnabledState
        EnabledState enabledState = new EnabledState();
        // The context reports whatever state it was built with; the commenter is passed along for
        // the state transitions.
        CommentStateContext context = new CommentStateContext(enabledState, commenter);
        
        assertTrue("Context should be enabled with EnabledState", context.isEnabled());
        
        // Test with disabled state
        DisabledState disabledState = new DisabledState();
        context = new CommentStateContext(disabledState, commenter);
        
        assertFalse("Context should be disabled with DisabledState", context.isEnabled());
    }
    
    @Test
    public void testToggle() {
        // Start with enabled state
        EnabledState enabledState = new EnabledState();
        CommentStateContext context = new CommentStateContext(enabledState, commenter);
        
        // Toggle once - should go to disabled state
        context.toggle();
        
        // Should be disabled after toggle
        assertFalse("Context should be disabled after toggle from enabled", context.isEnabled());
        
        // Toggle again - should go back to enabled state
        context.toggle();
        
        // Should be enabled again
        assertTrue("Context should be enabled after toggle from disabled", context.isEnabled());
    }
    
    /**
     * ensureEnabled returns true only when it actually switches state, so a second call on an
     * enabled context returns false.
     */
    @Test
    public void testEnsureEnabled() {
        // Start with disabled state
        DisabledState disabledState = new DisabledState();
        CommentStateContext context = new CommentStateContext(disabledState, commenter);
        
        // EnsureEnabled should return true and change to enabled state
        boolean changed = context.ensureEnabled();
        
        assertTrue("ensureEnabled should return true when state changes", changed);
        assertTrue("Context should be enabled after ensureEnabled", context.isEnabled());
        
        // EnsureEnabled on already enabled context should return false
        changed = context.ensureEnabled();
        
        assertFalse("ensureEnabled should return false when already enabled", changed);
        assertTrue("Context should still be enabled", context.isEnabled());
    }
    
    /**
     * Passes when notifyGameChange completes without throwing in either state; nothing is asserted
     * about what gets commented.
     */
    @Test
    public void testNotifyGameChange() {
        // Create enabled context
        EnabledState enabledState = new EnabledState();
        CommentStateContext context = new CommentStateContext(enabledState, commenter);
        
        // Notify game change should work in enabled state
        try {
            context.notifyGameChange();
            // Just a placeholder; reaching this line already means no exception was thrown.
            assertTrue(true); // If no exception, test passes
        } catch (Exception e) {
            fail("notifyGameChange should not throw exceptions: " + e.getMessage());
        }
        
        // DisabledState should also handle notifyGameChange without errors
        DisabledState disabledState = new DisabledState();
        CommentStateContext disabledContext = new CommentStateContext(disabledState, commenter);
        
        try {
            disabledContext.notifyGameChange();
            assertTrue(true); // If no exception, test passes
        } catch (Exception e) {
            fail("notifyGameChange should not throw exceptions in disabled state: " + e.getMessage());
        }
    }
}
