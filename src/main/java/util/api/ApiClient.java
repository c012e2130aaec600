package util.api;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Chat API abstraction that keeps a current system prompt and model as mutable state.
 */
public interface ApiClient {
    /**
     * Sendet eine Chat-Anfrage an die API
     * @param systemPrompt Der Systemprompt
     * @param messages Die Nachrichten des Chatverlaufs
     * @return Die API-Antwort als JSONObject
     */
    JSONObject sendChatRequest(String systemPrompt, ArrayList<JSONObject> messages) throws IOException, Exception;

    /**
     * Erhält eine Chat-Completion von der API
     * @param systemPrompt Der Systemprompt
     * @param userMessage Die Benutzernachricht
     * @return Der Text der Antwort
     */
    String getChatCompletion(String systemPrompt, String userMessage) throws IOException, Exception;

    /**
     * Erhält den aktuellen Systemprompt
     * @return Der aktuelle Systemprompt
     */
    String getCurrentSystemPrompt();

    /**
     * Setzt den Systemprompt
     * @param systemPrompt Der neue Systemprompt
     */
    void setCurrentSystemPrompt(String systemPrompt);

    /**
     * Erhält das aktuelle Modell
     * @return Das aktuelle Modell
     */
    String getCurrentModel();

    /**
     * Setzt das Modell
     * @param model Das neue Modell
     */
    void setCurrentModel(String model);

    /**
     * Toggles between different models
     */
    default void toggleModel() {
        // Default implementation does nothing
    }
}
