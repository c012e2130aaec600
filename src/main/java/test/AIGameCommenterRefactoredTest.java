package test;

import java.lang.reflect.Field;
import java.util.List;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.CommentHistoryManager;
import util.ai.commentgeneration.GameEvent;
import util.ai.tts.DummyTTSEngine;
import util.api.DokoApiClient;

/**
 * Test class for the refactored AIGameCommenter.
 * This test class verifies that the refactored AIGameCommenter works correctly.
 */
public class AIGameCommenterRefactoredTest {

    /**
     * Main method to run the test.
     */
    public static void main(String[] args) {
        try {
            System.out.println("Starting AIGameCommenterRefactoredTest...");

            // Initialize the AIGameCommenter instance
            System.out.println("Initializing AIGameCommenter instance...");
            DummyTTSEngine dummyTTS = new DummyTTSEngine();
            DokoApiClient apiClient = new DokoApiClient();

            // Reset singleton instance to ensure we're not using an old instance
            resetSingletonInstance();

            // Get the AIGameCommenter instance
            AIGameCommenter commenter = AIGameCommenter.getInstance(dummyTTS, apiClient);
            System.out.println("AIGameCommenter instance obtained and initialized: " + commenter);

            // Test basic properties
            System.out.println("\nTesting basic properties...");
            System.out.println("Enabled: " + commenter.isEnabled());
            System.out.println("Comment mode: " + commenter.getCommentMode());
            System.out.println("Comment length: " + commenter.getCommentLength());
            // Reports whether EVERY_GAME is among the commenter's active events, not the enum's
            // own flag.
            System.out.println("Comment every game: " + commenter.getActiveEventsSet().contains(GameEvent.EVERY_GAME));

            // Test toggling enabled state
            System.out.println("\nTesting toggling enabled state...");
            boolean initialEnabled = commenter.isEnabled();
            commenter.toggleEnabled();
            System.out.println("After toggle, enabled: " + commenter.isEnabled() + " (should be " + !initialEnabled + ")");
            commenter.toggleEnabled();
            System.out.println("After second toggle, enabled: " + commenter.isEnabled() + " (should be " + initialEnabled + ")");

            // Test cycling comment modes
            System.out.println("\nTesting cycling comment modes...");
            AIGameCommenter.CommentMode initialMode = commenter.getCommentMode();
            System.out.println("Initial mode: " + initialMode);
            commenter.cycleCommentMode();
            System.out.println("After cycle, mode: " + commenter.getCommentMode() + " (should be different from " + initialMode + ")");

            // Test toggling events
            System.out.println("\nTesting toggling events...");
            GameEvent testEvent = GameEvent.EVERY_GAME;
            boolean initialEventState = testEvent.isEnabled();
            System.out.println("Initial state of " + testEvent + ": " + initialEventState);
            commenter.toggleEvent(testEvent);
            // The state is read back from the enum constant, so toggleEvent must change the
            // GameEvent flag for this expectation to hold.
            System.out.println("After toggle, state of " + testEvent + ": " + testEvent.isEnabled() + " (should be " + !initialEventState + ")");
            commenter.toggleEvent(testEvent);
            System.out.println("After second toggle, state of " + testEvent + ": " + testEvent.isEnabled() + " (should be " + initialEventState + ")");

            // Test adding to history
            System.out.println("\nTesting adding to history...");
            // Use reflection to access the private historyManager field
            Field historyManagerField = AIGameCommenter.class.getDeclaredField("historyManager");
            historyManagerField.setAccessible(true);
            CommentHistoryManager historyManager = (CommentHistoryManager) historyManagerField.get(commenter);

            // Get the initial comment history size
            Field commentHistoryField = CommentHistoryManager.class.getDeclaredField("commentHistory");
            commentHistoryField.setAccessible(true);
            List<?> commentHistory = (List<?>) commentHistoryField.get(historyManager);
            int initialHistorySize = commentHistory.size();
            System.out.println("Initial history size: " + initialHistorySize);

            // Add a test comment directly to the history manager
            historyManager.addToHistory("Test comment from refactored test", false);

            // Expected size is initial + 1 only if addToHistory appends exactly one entry to this
            // same list.
            System.out.println("After adding comment, history size: " + commentHistory.size() + " (should be " + (initialHistorySize + 1) + ")");

            // Show the history frame
            System.out.println("\nShowing history frame...");
            commenter.showHistoryFrame();
            System.out.println("History frame should now be visible");

            // Keep the test running while the history frame is shown
            System.out.println("\nTest completed. Please check if the comment history window is displayed correctly.");
            System.out.println("The window should show the test comment we added.");
            System.out.println("You can close the window when you're done.");


        } catch (Exception e) {
            System.err.println("Error in AIGameCommenterRefactoredTest: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Resets the singleton instance of AIGameCommenter to ensure we're not using an old instance.
     * This uses reflection to access the private static field.
     */
    private static void resetSingletonInstance() throws Exception {
        // Use reflection to access the private static field
        Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }
}
