/*
 * Runs one speech-recognition pass with the Azure Speech SDK, using a key and region taken from
 * the SPEECH_KEY and SPEECH_REGION environment variables. It prints the recognized text, a
 * no-match note, or the cancellation reason with error details.
 */
package util;

import com.microsoft.cognitiveservices.speech.CancellationDetails;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionResult;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class SpeechToText {
    /**
     * Read once when the class loads; later changes to the environment are not seen.
     */
    private static final String subscriptionKey = System.getenv("SPEECH_KEY");
    private static final String serviceRegion = System.getenv("SPEECH_REGION");

    public static void main(String[] args) {
        try {
            speechToText();
        } catch (InterruptedException | ExecutionException e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    public static void speechToText() throws InterruptedException, ExecutionException {
        SpeechConfig speechConfig = SpeechConfig.fromSubscription(subscriptionKey, serviceRegion);
        
        // try-with-resources closes the recognizer even if waiting for the result throws.
        try (SpeechRecognizer recognizer = new SpeechRecognizer(speechConfig)) {
            System.out.println("Say something...");
            
            Future<SpeechRecognitionResult> task = recognizer.recognizeOnceAsync();
            // Blocks until the single recognition attempt finishes.
            SpeechRecognitionResult result = task.get();

            if (result.getReason() == ResultReason.RecognizedSpeech) {
                System.out.println("Recognized: " + result.getText());
            }
            else if (result.getReason() == ResultReason.NoMatch) {
                System.out.println("No speech could be recognized.");
            }
            else if (result.getReason() == ResultReason.Canceled) {
                CancellationDetails cancellation = CancellationDetails.fromResult(result);
                System.out.println("Canceled: Reason=" + cancellation.getReason());

                // Error code and details are printed only for cancellations caused by an error;
                // any other result reason prints nothing.
                if (cancellation.getReason() == CancellationReason.Error) {
                    System.out.println("ErrorCode=" + cancellation.getErrorCode());
                    System.out.println("ErrorDetails=" + cancellation.getErrorDetails());
                }
            }
        }
    }
}
