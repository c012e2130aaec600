package test;

import util.ai.OpenAITTS;

/**
 * A simple test class to debug the streaming TTS functionality.
 * It checks that the OpenAITTS engine can initialize and process text.
 */
public class StreamingTTSDebugTest {

	public static void main(final String[] args) {
		try {
			System.out.println("Starting StreamingTTSDebugTest...");

			// Create a longer text that will generate a streaming request
			String testText = "Dies ist ein Test der verbesserten Streaming-Funktionalität. "
				+ "Die Sprachausgabe sollte jetzt flüssiger sein, ohne hörbare Pausen zwischen den Chunks. "
				+ "Mit der neuen Implementierung wird der gesamte Text in einem einzigen Stream verarbeitet, "
				+ "was zu einer natürlicheren Sprachausgabe führt.";

			System.out.println("Text length: " + testText.length() + " characters");

			// Create OpenAITTS instance
			System.out.println("Creating OpenAITTS instance...");
			// isAvailable() decides whether speak() is called at all, so a missing setup skips the
			// call without an error.
			final OpenAITTS tts = new OpenAITTS();

			if (tts.isAvailable()) {
				System.out.println("Calling tts.speak() asynchronously...");

				// speak() returns immediately; processing continues in the background
				tts.speak(testText);

				System.out.println("tts.speak() returned. Async processing should be running.");

				// Wait for a few seconds to allow the async processing to happen (like in StreamingTTSTest)
				final long sleepMs = 15000; // 15 seconds
				System.out.println("Waiting for a few seconds to allow async processing...");
				// main has no other way to wait for the background speech. The sleep has to be
				// longer than streaming and playback of the text, or the output may end early.
				Thread.sleep(sleepMs);
				System.out.println("Finished waiting.");

			} else {
				System.out.println("TTS Engine not available (e.g., missing API key). Skipping speak call.");
			}

			System.out.println("StreamingTTSDebugTest completed (call initiated).");
		} catch (final Exception e) {
			System.err.println("Error in StreamingTTSDebugTest: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
