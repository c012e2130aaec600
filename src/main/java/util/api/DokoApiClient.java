/*
 * Runs a chat session against a chat-completion API and relays the results to the UI and to speech
 * output. sendUserRequest appends the user text to the ConversationManager history on the calling
 * thread, then a background thread sends that history through OpenAIApiService. processApiResponse
 * stores the reply, shows it to every registered ApiClientUIListener, speaks it and checks it for
 * a game-approval marker. getChatCompletion and sendChatRequest are one-shot calls that bypass the
 * stored history and the listeners. Model changes go through the ConversationManager first and are
 * then announced to the ModelChangeListeners.
 */
package util.api;

import controller.VoiceMessageOrder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import util.ai.OpenAITTS;
import util.ai.commentgeneration.ConversationManager;
import util.ai.commentgeneration.JsonHelper;
import util.ai.tts.TTSEngine;

public class DokoApiClient implements ApiClient {

    private static final Logger logger = Logger.getLogger(DokoApiClient.class.getName());

    /**
     * Every request, from the session path and from the one-shot methods, goes through this
     * service, which holds the bearer token.
     */
    private final OpenAIApiService apiService;
    private final ConversationManager conversationManager;
    /**
     * Receives the welcome text, replies, errors and the waiting and input-reset signals;
     * addUIListener keeps it free of duplicates and nulls.
     */
    private final List<ApiClientUIListener> listeners = new ArrayList<>();
    private final List<ModelChangeListener> modelChangeListeners = new ArrayList<>();
    /**
     * Used only by sprachAusgabe, which checks it for null and isAvailable before each call.
     */
    private TTSEngine ttsEngine;

    public DokoApiClient() {
        // The token is read from the OPENAI_TOKEN environment variable once, at construction, so
        // later changes to the environment do not reach this instance.
        this.apiService = new OpenAIApiService(System.getenv("OPENAI_TOKEN")); // Token from environment
        this.conversationManager = new ConversationManager();
        this.ttsEngine = new OpenAITTS();
        logger.info("DokoApiClient logic initialized.");
    }

    // Uses the given TTS engine, falling back to OpenAITTS if it is null
    public DokoApiClient(TTSEngine ttsEngineInstance) {
        this.apiService = new OpenAIApiService(System.getenv("OPENAI_TOKEN"));
        this.conversationManager = new ConversationManager();
        this.ttsEngine = ttsEngineInstance != null ? ttsEngineInstance : new OpenAITTS();
        logger.info("DokoApiClient logic initialized (with injected TTS).");
    }

    public void addUIListener(ApiClientUIListener listener) {
        // Null and already-registered listeners are ignored, so a listener receives the welcome
        // once per registration.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            // The welcome is also spoken through TTS each time a new listener is added.
            sendWelcomeMessageToListeners(listener); // Send to the new listener
        }
    }

    public void removeUIListener(ApiClientUIListener listener) {
        listeners.remove(listener);
    }

    public void addModelChangeListener(ModelChangeListener listener) {
        if (listener != null && !modelChangeListeners.contains(listener)) {
            modelChangeListeners.add(listener);
        }
    }

    public void removeModelChangeListener(ModelChangeListener listener) {
        modelChangeListeners.remove(listener);
    }

    /**
     * Each listener's exception is logged and swallowed, so one failing listener does not stop the
     * rest from being notified.
     */
    private void notifyModelChanged(String modelName) {
        // Iterate over a copy to handle concurrent modifications safely
        for (ModelChangeListener listener : new ArrayList<>(modelChangeListeners)) {
            try {
                listener.onModelChanged(modelName);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error notifying model change listener", e);
            }
        }
    }

    /**
     * Called from both the calling thread and the background worker in sendUserRequest, so
     * listeners can receive updates on a thread other than the one that registered them.
     */
    private void notifyDisplayUpdate(String userMessage, String apiResponse, int totalTokens, boolean isError) {
        // Iterate over a copy to handle concurrent modifications safely
        for (ApiClientUIListener listener : new ArrayList<>(listeners)) {
            try {
                listener.displayUpdate(userMessage, apiResponse, totalTokens, isError);
            } catch (Exception e) {
                // Log error but continue notifying other listeners
                logger.log(Level.SEVERE, "Error notifying listener for display update", e);
            }
        }
    }

    private void notifyResetInputField() {
        for (ApiClientUIListener listener : new ArrayList<>(listeners)) {
            try {
                listener.resetInputField();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error notifying listener for input field reset", e);
            }
        }
    }

    /**
     * This runs on the calling thread before the worker starts, and notifyHideWaitingState runs in
     * the worker's finally block, so every shown waiting state is hidden again.
     */
    private void notifyShowWaitingState() {
        for (ApiClientUIListener listener : new ArrayList<>(listeners)) {
            try {
                listener.showWaitingState();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error notifying listener to show waiting state", e);
            }
        }
    }

    private void notifyHideWaitingState() {
        for (ApiClientUIListener listener : new ArrayList<>(listeners)) {
            try {
                listener.hideWaitingState();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error notifying listener to hide waiting state", e);
            }
        }
    }

    public void sendUserRequest(String userMessage) {
        // Null, blank and the fixed hint text are rejected with an error display, before the
        // history changes and before any waiting state is shown.
        if (userMessage == null || userMessage.trim().isEmpty() ||
                userMessage.equals("Hey, du hast nichts eingegeben. Stell mir bitte eine Frage unten im Chatfenster ;-)")) {
            notifyDisplayUpdate(userMessage, "Bitte gib eine Nachricht ein.", 0, true);
            return;
        }

        notifyShowWaitingState();

        // Both history changes happen before the worker thread starts, so the history that the
        // worker reads already contains this message.
        conversationManager.addUserMessage(userMessage);
        conversationManager.addCurrentSystemPrompt(); // Ensures system prompt is handled by manager

        // Perform API call in a separate thread to keep UI responsive
        new Thread(() -> {
            // Kept so that the error path can show which message the failure belongs to.
            final String capturedUserMessage = userMessage;
            try {
                JSONObject response = apiService.sendChatRequest(
                        conversationManager.getCurrentModel(),
                        conversationManager.getConversationHistory()
                );
                // Runs on the worker thread, so the reply display, the speech output and the game
                // confirmation all happen off the calling thread.
                processApiResponse(capturedUserMessage, response);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Fehler bei der API-Anfrage", e);
                // Pass the capturedUserMessage to maintain context for the error display
                notifyDisplayUpdate(capturedUserMessage, "Fehler bei der API-Anfrage: " + e.getMessage(), 0, true);
            } finally {
                // The finally block hides the waiting state and then resets the input field after
                // success and after failure alike.
                notifyHideWaitingState();
                notifyResetInputField();
            }
        }).start();
    }

    public void clearConversation() {
        // After the history is cleared, every listener gets the welcome through the null argument,
        // and the welcome is spoken once.
        conversationManager.clearConversation();
        logger.info("Conversation history cleared.");
        sendWelcomeMessageToListeners(null); // Send to all
    }

    // Sends the welcome message to the given listener, or to all listeners if null
    private void sendWelcomeMessageToListeners(ApiClientUIListener specificListener) {
        String welcomeText = "Hallo mein Freund, ich bin KI-Uwe. Was kann ich heute für dich tun?";

        // A non-null listener gets the welcome alone; with null, every registered listener is
        // notified.
        if (specificListener != null) {
            try {
                specificListener.displayUpdate("System", welcomeText, 0, false);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error notifying specific listener for welcome message", e);
            }
        } else {
            notifyDisplayUpdate("System", welcomeText, 0, false);
        }

        // The welcome is spoken once per call, whatever the number of listeners, even when none
        // are registered.
        sprachAusgabe(welcomeText);
    }


    private void processApiResponse(String userMessage, JSONObject response) {
        // The raw response is added to the history before parsing, so it is stored even when its
        // content cannot be read.
        conversationManager.addApiResponse(response);
        logger.info("API Response: " + response); // Log full response for debugging

        String apiResponseContent;
        int totalTokens = 0;
        boolean isError = false;

        try {
            // The reply text is read from choices[0].message.content; any missing key or wrong
            // type throws and is handled in the catch block below.
            apiResponseContent = response.getJSONArray("choices")
                    .getJSONObject(0)
                    .getJSONObject("message")
                    .getString("content");

            // The usage block is optional; without it, totalTokens stays 0.
            if (response.has("usage") && response.getJSONObject("usage").has("total_tokens")) {
                totalTokens = response.getJSONObject("usage").getInt("total_tokens");
            }
        } catch (Exception e) { // Catch broader exceptions from JSONObject access
            logger.log(Level.WARNING, "Could not parse API response JSON fully.", e);
            apiResponseContent = "[Fehler beim Parsen der API-Antwort]";
            isError = true;
            // This retries the content alone, so that a failure in the usage block does not count
            // as an error. For example, if total_tokens is not an integer, the content is still
            // shown with isError false and totalTokens 0.
            if (response.has("choices")) { // Try to get message if error happened mid-parsing usage
                try {
                    apiResponseContent = response.getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content");
                    isError = false; // If we could get the content, it's not a full parsing error
                } catch (Exception innerEx) {
                    apiResponseContent = "[Fehler beim Parsen des Antwort-Inhalts]";
                    isError = true;
                }
            }
        }

        notifyDisplayUpdate(userMessage, apiResponseContent, totalTokens, isError);
        // Error results are displayed but neither spoken nor checked for a game confirmation.
        if (!isError) {
            // Speech uses the helper-cleaned text, while the display and the game check use the
            // raw content, from which processGameConfirmation extracts the JSON.
            String cleanedSpeechText = JsonHelper.cleanJsonFromApiResponse(apiResponseContent);
            sprachAusgabe(cleanedSpeechText);
            processGameConfirmation(apiResponseContent); // Pass original content for game confirmation logic
        }
    }

    private void processGameConfirmation(String apiResponseContent) {
        // The response content may contain a JSON structure for game confirmation.
        if (apiResponseContent.contains("\"approved\": \"yes\"") || apiResponseContent.contains("Spiel wurde eingetragen")) {
            // The history is cleared before the extraction, so it is gone even if the JSON parse
            // below fails.
            conversationManager.clearConversation();
            try {
                String jsonString = JsonHelper.extractJsonString(apiResponseContent);
                JSONObject requestData = new JSONObject(jsonString);
                // run() is called directly, so it executes synchronously on the worker thread
                // before the success message is shown.
                new VoiceMessageOrder(requestData, 0).run();
                logger.info("Game confirmation processed and VMO executed.");
                // Notify UI that game was confirmed/processed
                notifyDisplayUpdate(null, "Spiel erfolgreich eingetragen!", 0, false); // null user message for system info
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error processing game confirmation JSON or running VMO", ex);
                notifyDisplayUpdate(null, "Fehler beim Eintragen des Spiels: " + ex.getMessage(), 0, true);
            }
        } else if (apiResponseContent.contains("\"approved\": \"no\"")) {
            String jsonValues = JsonHelper.extractJsonValues(apiResponseContent);
            notifyDisplayUpdate(null, "Spiel nicht bestätigt: " + jsonValues, 0, true);
        }
    }

    private void sprachAusgabe(String textToSpeak) {
        // Only null and empty text are skipped; whitespace-only text still goes to the engine.
        if (textToSpeak == null || textToSpeak.isEmpty()) {
            logger.warning("TTS Content ist null oder leer for sprachAusgabe");
            return;
        }
        try {
            // Engine exceptions are logged rather than propagated, so a speech failure does not
            // stop processGameConfirmation, which runs after it.
            if (ttsEngine != null && ttsEngine.isAvailable()) {
                ttsEngine.speak(textToSpeak);
            } else {
                logger.warning("TTS Engine not available or not initialized for sprachAusgabe.");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Fehler bei der Sprachausgabe", e);
        }
    }

    @Override
    public JSONObject sendChatRequest(String model, ArrayList<JSONObject> messages) throws IOException, Exception {
        // This passes the call straight to the service, without recording history or notifying
        // listeners.
        return apiService.sendChatRequest(model, messages);
    }

    @Override
    public String getChatCompletion(String userPrompt, String temporarySystemPrompt) throws IOException, Exception {
        // Only whether a temporary prompt was supplied is logged, not the prompt text.
        logger.info("getChatCompletion called with temporarySystemPrompt: " + (temporarySystemPrompt != null));

        ArrayList<JSONObject> messages = new ArrayList<>();

        // System prompt (temporary or current)
        JSONObject systemMessage = new JSONObject();
        systemMessage.put("role", "system");
        // A temporary prompt replaces the current system prompt for this request only; the stored
        // prompt and history stay unchanged.
        systemMessage.put("content", (temporarySystemPrompt != null) ? temporarySystemPrompt : conversationManager.getCurrentSystemPrompt());
        messages.add(systemMessage);

        // User message
        JSONObject userMessageJson = new JSONObject();
        userMessageJson.put("role", "user");
        userMessageJson.put("content", userPrompt);
        messages.add(userMessageJson);

        try {
            JSONObject response = apiService.sendChatRequest(conversationManager.getCurrentModel(), messages);
            // The reply is read from the same path as in processApiResponse, but without the
            // fallback, so any parse failure goes to the catch below.
            return response.getJSONArray("choices")
                    .getJSONObject(0)
                    .getJSONObject("message")
                    .getString("content");
        } catch (IOException e) {
            logger.log(Level.SEVERE, "API communication error in getChatCompletion", e);
            // IOException reaches the caller unchanged, while every other failure is wrapped in a
            // plain Exception that keeps the original as its cause.
            throw e; // Re-throw to be handled by the caller
        } catch (Exception e) { // Broader catch for JSON parsing issues
            logger.log(Level.SEVERE, "Error during getChatCompletion", e);
            throw new Exception("Error getting chat completion: " + e.getMessage(), e);
        }
    }

    // Methods to delegate to ConversationManager, to fulfill ApiClient interface
    @Override
    public String getCurrentSystemPrompt() {
        return conversationManager.getCurrentSystemPrompt();
    }

    @Override
    public void setCurrentSystemPrompt(String systemPrompt) {
        conversationManager.setCurrentSystemPrompt(systemPrompt);
    }

    @Override
    public String getCurrentModel() {
        return conversationManager.getCurrentModel();
    }

    @Override
    public void setCurrentModel(String currentModel) {
        conversationManager.setCurrentModel(currentModel);
        // Listeners are notified after the manager is updated and receive the name as passed in.
        notifyModelChanged(currentModel);
    }

    @Override
    public void toggleModel() {
        conversationManager.toggleModel();
        // The model is read after toggling, so listeners receive the new value.
        notifyModelChanged(getCurrentModel()); // Use getter to get the new model
    }
}
