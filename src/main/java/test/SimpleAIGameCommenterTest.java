package test;

import java.lang.reflect.Field;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.GameEvent;
import util.ai.tts.DummyTTSEngine;
import util.api.DokoApiClient;

/**
 * A simple console-based test for the AIGameCommenter.
 * This test avoids GUI components.
 */
public class SimpleAIGameCommenterTest {

	/**
	 * The singleton is reset before getInstance(), so the dummy TTS engine and API client are the
	 * ones the instance is built with.
	 */
	public static void main(String[] args) {
		try {
			System.out.println("Starting SimpleAIGameCommenterTest...");

			// Create dummy instances for testing (without GUI dependencies)
			System.out.println("Initializing AIGameCommenter instance...");

			// Create dummy TTS engine and API client for testing
			DummyTTSEngine dummyTTS = new DummyTTSEngine();
			DokoApiClient dummyApiClient = new DokoApiClient();

			// Reset singleton for testing
			resetSingletonInstance();

			// Get AIGameCommenter instance
			AIGameCommenter commenter = AIGameCommenter.getInstance(dummyTTS, dummyApiClient);
			System.out.println("AIGameCommenter instance obtained and initialized.");

			// Test initial state
			System.out.println("Initial state: " + (commenter.isEnabled() ? "enabled" : "disabled"));

			// Toggle enabled state
			commenter.toggleEnabled();
			// Toggling changes the state of the running instance. The check only shows that the
			// flag flips, not which value is the default.
			System.out.println("After toggle: " + (commenter.isEnabled() ? "enabled" : "disabled"));

			// Test comment mode cycling
			System.out.println("Initial mode: " + commenter.getCommentMode().getDisplayName());
			// The printed modes show how cycling steps from one mode to the next.
			commenter.cycleCommentMode();
			System.out.println("After cycle: " + commenter.getCommentMode().getDisplayName());

			// Test event toggling
			boolean verboseEnabled = commenter.getActiveEvents().contains(GameEvent.EVERY_GAME);
			System.out.println("'Every Game' event initially: " + (verboseEnabled ? "enabled" : "disabled"));

			// Each call flips EVERY_GAME's membership in the active events, so a second call would
			// restore the starting state.
			commenter.toggleEvent(GameEvent.EVERY_GAME);
			verboseEnabled = commenter.getActiveEvents().contains(GameEvent.EVERY_GAME);
			System.out.println("'Every Game' event after toggle: " + (verboseEnabled ? "enabled" : "disabled"));

			System.out.println("SimpleAIGameCommenterTest completed successfully.");
		} catch (Exception e) {
			System.err.println("Error in SimpleAIGameCommenterTest: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Reset singleton instance for testing purposes.
	 */
	private static void resetSingletonInstance() throws Exception {
		// This needs a static field named "instance". Any reflection error is thrown to main,
		// which prints it.
		Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
		instanceField.setAccessible(true);
		instanceField.set(null, null);
	}
}
