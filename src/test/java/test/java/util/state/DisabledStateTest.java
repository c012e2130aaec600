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

public class DisabledStateTest {
    private AIGameCommenter commenter;
    private DisabledState disabledState;
    
    /**
     * The instance fetched first is replaced after the singleton reset, so tests always run
     * against the commenter built from the dummy dependencies.
     */
    @Before
    public void setUp() {
        // Get the commenter instance; getInstance also works when no earlier test created one
        commenter = AIGameCommenter.getInstance(new DummyTTSEngine(), new DokoApiClient());
        
        // Create the disabled state
        disabledState = new DisabledState();
        
        // Create test dependencies
        DummyTTSEngine mockTTSEngine = new DummyTTSEngine();
        DokoApiClient mockApiClient = new DokoApiClient();
        
        // Reset singleton instance for clean test state
        try {
            resetSingletonInstance();
            
            // Create new instance with our test dependencies
            commenter = AIGameCommenter.getInstance(mockTTSEngine, mockApiClient);
        } catch (Exception e) {
            fail("Failed to set up AIGameCommenter instance: " + e.getMessage());
        }
        
        // Reset the disabled state
        disabledState = new DisabledState();
        
        // Make sure commenter is disabled at the start of tests
        commenter.setEnabled(false);
    }
    
    private void resetSingletonInstance() throws Exception {
        Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }
    
    @Test
    public void testIsEnabled() {
        // Disabled state should always return false for isEnabled
        assertFalse("DisabledState should report as disabled", disabledState.isEnabled());
    }
    
    @Test
    public void testToggle() {
        // Toggle should return an EnabledState
        CommentState newState = disabledState.toggle(commenter);
        
        assertNotNull("Toggle should return a non-null state", newState);
        assertTrue("Toggle should return an EnabledState", newState instanceof EnabledState);
        assertTrue("New state should be enabled", newState.isEnabled());
    }
    
    @Test
    public void testEnsureEnabled() {
        // Ensure enabled should switch to EnabledState
        CommentState newState = disabledState.ensureEnabled(commenter);
        
        assertNotNull("EnsureEnabled should return a non-null state", newState);
        assertTrue("EnsureEnabled should return an EnabledState", newState instanceof EnabledState);
        assertTrue("New state should be enabled", newState.isEnabled());
    }
    
    @Test
    public void testNotifyGameChange() {
        // Disabled state should handle notify game change without errors
        try {
            disabledState.notifyGameChange(commenter);
            assertTrue(true); // If no exception, test passes
        } catch (Exception e) {
            fail("notifyGameChange should not throw exceptions in disabled state: " + e.getMessage());
        }
    }
    
    /**
     * When initialScan is set, toggling from the disabled state must clear it as well as return an
     * enabled state.
     */
    @Test
    public void testInitialScanHandling() {
        // Set initialScan flag to true
        try {
            // initialScan is private, so reflection is used both to set it up front and to read it
            // back after the toggle.
            Field initialScanField = AIGameCommenter.class.getDeclaredField("initialScan");
            initialScanField.setAccessible(true);
            initialScanField.set(commenter, true);
            
            // Toggle should reset initialScan flag to false
            CommentState newState = disabledState.toggle(commenter);
            
            // Check if initialScan is now false
            boolean initialScan = (boolean) initialScanField.get(commenter);
            assertFalse("initialScan should be set to false after first toggle", initialScan);
            assertTrue("New state should be enabled", newState.isEnabled());
        } catch (Exception e) {
            fail("Exception during test: " + e.getMessage());
        }
    }
}
