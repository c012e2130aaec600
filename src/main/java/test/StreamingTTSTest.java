package test;

import util.ai.OpenAITTS;

/**
 * Test the improved streaming TTS functionality.
 */
public class StreamingTTSTest {

	public static void main(String[] args) {
		try {
			System.out.println("Starting StreamingTTSTest...");

			// Create a longer text that will generate a streaming request
			String testText = "Dies ist ein langer Text, um die neue Streaming-Funktionalität zu testen. "
				+ "Die Sprachausgabe sollte jetzt flüssiger sein, ohne hörbare Pausen zwischen den Chunks. "
				+ "Früher wurde der Text in separate Chunks aufgeteilt, was zu stockender Sprachausgabe führte. "
				+ "Mit der neuen Implementierung wird der gesamte Text in einem einzigen Stream verarbeitet, "
				+ "was zu einer natürlicheren Sprachausgabe führt. "
				+ "Dieser Test sollte zeigen, dass die Sprachausgabe jetzt kontinuierlich ist, "
				+ "selbst bei längeren Texten wie diesem. "
				+ "Die Verbesserung sollte besonders bei längeren Kommentaren des AIGameCommenter deutlich sein.";

			System.out.println("Creating OpenAITTS instance...");
			// The same pattern as in the debug test, but with a longer text, to exercise a longer
			// stream.
			final OpenAITTS tts = new OpenAITTS();

			if (tts.isAvailable()) {
				System.out.println("Calling tts.speak() asynchronously...");

				// speak() returns immediately; processing continues in the background
				tts.speak(testText);

				System.out.println("tts.speak() returned. Async processing should be running.");

				// Wait for a while to allow the async processing to happen
				final long sleepMs = 20000; // 20 seconds
				System.out.println("Waiting for a while to allow async processing...");
				// The 20 seconds must cover the full length of this longer text. If the text
				// grows, raise the wait as well.
				Thread.sleep(sleepMs);
				System.out.println("Finished waiting.");

			} else {
				System.out.println("TTS Engine not available (e.g., missing API key). Skipping speak call.");
			}

			System.out.println("StreamingTTSTest completed (call initiated).");
		} catch (Exception e) {
			System.err.println("Error in StreamingTTSTest: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
