package test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.GameEvent;
import util.ai.tts.DummyTTSEngine;
import util.api.DokoApiClient;

/**
 * Test für den AIGameCommenter mit TTS-Integration.
 * Dieser Test verwendet eine Dummy-TTS-Engine, um zu testen, dass die TTS-Funktionalität
 * zusammen mit der showHistoryFrame-Methode ordnungsgemäß funktioniert.
 */
public class AIGameCommenterTTSTest {
    
    public static void main(String[] args) {
        try {
            System.out.println("Starting AIGameCommenterTTSTest...");
            
            // Dummy TTS-Engine & API-Client erstellen
            System.out.println("Initializing AIGameCommenter instance...");
            DummyTTSEngine dummyTTS = new DummyTTSEngine();
            DokoApiClient apiClient = new DokoApiClient();
            
            // Reset singleton instance to ensure we're not using an old instance
            resetSingletonInstance();
            
            // Get the actual AIGameCommenter instance
            AIGameCommenter commenter = AIGameCommenter.getInstance(dummyTTS, apiClient);
            System.out.println("AIGameCommenter instance obtained and initialized.");
            
            // Enable the commenter
            if (!commenter.isEnabled()) {
                System.out.println("Enabling AIGameCommenter...");
                commenter.setEnabled(true);
            }
            
            // Make sure EVERY_GAME event is enabled
            if (!commenter.getActiveEvents().contains(GameEvent.EVERY_GAME)) {
                System.out.println("Enabling EVERY_GAME event...");
                commenter.toggleEvent(GameEvent.EVERY_GAME);
            }
            
            // Show the history frame
            System.out.println("Showing history frame...");
            commenter.showHistoryFrame();
            
            // Wait a moment for UI to initialize
            Thread.sleep(1000);
            
            // Test the generateTestComment method directly with reflection
            System.out.println("Generating test comment...");
            // generateTestComment belongs to the commenter's CommentHistoryManager, which is reached
            // through the private historyManager field; renaming either makes this throw.
            Field historyField = AIGameCommenter.class.getDeclaredField("historyManager");
            historyField.setAccessible(true);
            Object historyManager = historyField.get(commenter);
            Method testCommentMethod = historyManager.getClass().getDeclaredMethod("generateTestComment");
            testCommentMethod.setAccessible(true);
            testCommentMethod.invoke(historyManager);
            
            // Wait to ensure TTS playback completes
            System.out.println("Waiting for TTS playback to complete...");
            // Fixed 15 seconds of waiting; longer TTS output would still be playing when the frame
            // is hidden.
            Thread.sleep(15000); // Wait 15 seconds for TTS to complete
            
            // Hide the history frame
            System.out.println("Hiding history frame...");
            commenter.hideHistoryFrame();
            
            System.out.println("AIGameCommenterTTSTest completed successfully.");
            
        } catch (Exception e) {
            System.err.println("Error in AIGameCommenterTTSTest: " + e.getMessage());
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
