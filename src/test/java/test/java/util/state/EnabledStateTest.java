package test.java.util.state;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.state.CommentState;
import util.ai.commentgeneration.state.DisabledState;
import util.ai.commentgeneration.state.EnabledState;
import util.ai.tts.DummyTTSEngine;
import util.api.DokoApiClient;

/**
 * Mirrors DisabledStateTest: same singleton reset, but the commenter starts enabled.
 */
public class EnabledStateTest {
    private AIGameCommenter commenter;
    private EnabledState enabledState;
    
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
        
        // Create the enabled state
        enabledState = new EnabledState();
        
        // Make sure commenter is enabled at the start of tests
        commenter.setEnabled(true);
    }
    
    private void resetSingletonInstance() throws Exception {
        Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }
    
    @Test
    public void testIsEnabled() {
        // Enabled state should always return true for isEnabled
        assertTrue("EnabledState should report as enabled", enabledState.isEnabled());
    }
    
    @Test
    public void testToggle() {
        // Toggle should return a DisabledState
        CommentState newState = enabledState.toggle(commenter);
        
        assertNotNull("Toggle should return a non-null state", newState);
        assertTrue("Toggle should return a DisabledState", newState instanceof DisabledState);
        assertFalse("New state should not be enabled", newState.isEnabled());
    }
    
    /**
     * ensureEnabled on an already enabled state must return the very same object, not just another
     * EnabledState.
     */
    @Test
    public void testEnsureEnabled() {
        // EnsureEnabled should keep the same state
        CommentState newState = enabledState.ensureEnabled(commenter);
        
        assertNotNull("EnsureEnabled should return a non-null state", newState);
        assertTrue("EnsureEnabled should return the same EnabledState", newState instanceof EnabledState);
        assertTrue("New state should still be enabled", newState.isEnabled());
        // assertSame checks object identity, so returning a new EnabledState here would fail.
        assertSame("EnsureEnabled should return the same instance when already enabled", 
                  this.enabledState, newState);
    }
    
    @Test
    public void testNotifyGameChange() {
        // Enabled state should handle notify game change without errors
        try {
            enabledState.notifyGameChange(commenter);
            assertTrue(true); // If no exception, test passes
        } catch (Exception e) {
            fail("notifyGameChange should not throw exceptions: " + e.getMessage());
        }
    }
}
