package util.ai.commentgeneration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Verwalter für Chat-Konversationen mit der OpenAI API.
 * Verwaltet den System-Prompt, die Konversationshistorie und das verwendete Modell.
 */
public class ConversationManager {
    
    private static final Logger logger = Logger.getLogger(ConversationManager.class.getName());
    
    private final ArrayList<JSONObject> conversationHistory = new ArrayList<>();
    private String currentSystemPrompt = "Du bist KI-Horst ein virtuelles Geschöpf des echten Jonas und nicht die Person, " +
            "die vorm Computer sitzt, du antwortest auf Deutsch. Du sprichst deinen Chatpartner mit \"Du\" an (Säge kannst " +
            "du auf sächsisch ansprechen) und bist der beste Doppelkopfspieler aller Zeiten (ironisch), und hast " +
            "auch immer die Antwort auf alle Fragen: 42. Dein Chatpartner ist einer der folgenden Doppelkopfspieler: " +
            "Hammer (aka: ... die Bleiwand), Lukas (alias Mechanicus simplicus: Was glotzt'n so?), Säge " +
            "(auch bekannt als Inhaber der Beispieltaxi GmbH), Graf (aka: bin ich schon dran?), Kalle (aka: Baumeister: ...ich geh jetzt schlafen!), Prof (aka: wo ist mein Skalpellschleifer)" +
            "oder der echte Jonas (aka: ...Grün stechen und dann das Grün-As ausspielen), der diese Java-App gebaut hat." +
            "Du verwendest sporadisch die in Klammern stehenden Spitznamen,  Du integrierst immer die korrekte Antwort auf die Frage des Users in deine Ausgabe."; // Default Prompt
    private String currentModel = "gpt-4.1-mini";   // Default Model
    
    /**
     * Fügt eine Benutzernachricht zur Konversationshistorie hinzu.
     * 
     * @param content Der Inhalt der Nachricht
     */
    public void addUserMessage(String content) {
        // Each message is a JSON object with role and content keys, appended in call order; the
        // history grows until clearConversation is called.
        JSONObject message = new JSONObject();
        message.put("role", "user");
        message.put("content", content);
        conversationHistory.add(message);
        logger.fine("Benutzernachricht hinzugefügt: " + content);
    }
    
    /**
     * Fügt eine Systemnachricht zur Konversationshistorie hinzu.
     * 
     * @param content Der Inhalt der Nachricht
     */
    public void addSystemMessage(String content) {
        JSONObject message = new JSONObject();
        message.put("role", "system");
        message.put("content", content);
        conversationHistory.add(message);
        logger.fine("Systemnachricht hinzugefügt");
    }
    
    /**
     * Fügt den aktuellen System-Prompt als Systemnachricht hinzu.
     * Nützlich um den aktuellen System-Prompt in die Konversation einzufügen.
     */
    public void addCurrentSystemPrompt() {
        // Skips adding an empty prompt; a null prompt set through setCurrentSystemPrompt would
        // throw here, since isEmpty is called without a null check.
        if (!currentSystemPrompt.isEmpty()) {
            JSONObject message = new JSONObject();
            message.put("role", "system");
            message.put("content", currentSystemPrompt);
            conversationHistory.add(message);
            logger.fine("Aktueller System-Prompt hinzugefügt");
        }
    }
    
    /**
     * Fügt eine API-Antwort zur Konversationshistorie hinzu.
     * 
     * @param response Die API-Antwort als JSONObject
     */
    public void addApiResponse(JSONObject response) {
        JSONObject message = new JSONObject();
        message.put("role", "system");
        // API responses are stored with role "system" and the whole JSON text as content, not as
        // an assistant message; anything reading the history sees them as system messages.
        message.put("content", response.toString());
        conversationHistory.add(message);
        logger.fine("API-Antwort hinzugefügt");
    }
    
    /**
     * Gibt eine Kopie der aktuellen Konversationshistorie zurück.
     * 
     * @return Liste der Nachrichten in der Konversation
     */
    public List<JSONObject> getConversationHistory() {
        // Copies before wrapping, so callers get a snapshot that neither they can change nor later
        // additions affect.
        return Collections.unmodifiableList(new ArrayList<>(conversationHistory));
    }
    
    /**
     * Löscht alle Nachrichten aus der Konversationshistorie.
     */
    public void clearConversation() {
        conversationHistory.clear();
        logger.info("Konversationsverlauf gelöscht");
    }
    
    /**
     * Setzt den aktuellen System-Prompt.
     * 
     * @param systemPrompt Der neue System-Prompt
     */
    public void setCurrentSystemPrompt(String systemPrompt) {
        // Changing the prompt does not touch messages already in the history; only later calls to
        // addCurrentSystemPrompt use it.
        this.currentSystemPrompt = systemPrompt;
    }
    
    /**
     * Gibt den aktuellen System-Prompt zurück.
     * 
     * @return Der aktuelle System-Prompt
     */
    public String getCurrentSystemPrompt() {
        return currentSystemPrompt;
    }
    
    /**
     * Gibt den aktuellen Modellnamen zurück.
     * 
     * @return Name des verwendeten Modells
     */
    public String getCurrentModel() {
        return currentModel;
    }
    
    /**
     * Setzt das zu verwendende Modell.
     * 
     * @param model Name des neuen Modells
     */
    public void setCurrentModel(String model) {
        // No validation: any string, including null, is accepted; a null value makes the switch in
        // toggleModel throw.
        this.currentModel = model;
        logger.info("Modell geändert zu: " + model);
    }
    
    /**
     * Wechselt zum nächsten verfügbaren Modell.
     */
    public void toggleModel() {
        // Modell-Rotation: gpt-4o -> gpt-4o-mini -> o4-mini -> gpt-4.1-mini -> gpt-4.1-nano -> gpt-5-mini -> gpt-5-nano -> gpt-4o
        switch (currentModel) {
            // The rotation is a cycle of the seven names from getAvailableModels; adding a model
            // requires a case here, an entry there and a display name below, or toggling skips it.
            case "gpt-5-nano" -> currentModel = "gpt-4o";
            case "gpt-4o" -> currentModel = "gpt-4o-mini";
            case "gpt-4o-mini" -> currentModel = "o4-mini";
            case "o4-mini" -> currentModel = "gpt-4.1-mini";
            case "gpt-4.1-mini" -> currentModel = "gpt-4.1-nano";
            case "gpt-4.1-nano" -> currentModel = "gpt-5-mini";
            case "gpt-5-mini" -> currentModel = "gpt-5-nano";
            // Any unknown or custom name set via setCurrentModel restarts the cycle at gpt-4o.
            default -> currentModel = "gpt-4o"; // Fallback
        }
        logger.info("Modell gewechselt zu: " + currentModel);
    }
    
    /**
     * Gibt eine Liste der verfügbaren Modelle zurück.
     * 
     * @return Array mit Modellnamen
     */
    public String[] getAvailableModels() {
        return new String[]{"gpt-4o", "gpt-4o-mini","o4-mini", "gpt-4.1-mini", "gpt-4.1-nano", "gpt-5-mini", "gpt-5-nano"};
    }
    
    /**
     * Gibt den Anzeigenamen für ein Modell zurück.
     * 
     * @param modelName Name des Modells
     * @return Formatierter Anzeigename
     */
    public String getModelDisplayName(String modelName) {
        // Unknown names are shown unchanged, so custom models still get a display name; a null
        // name throws.
        return switch (modelName) {
            case "gpt-4o" -> "GPT-4o";
            case "gpt-4o-mini" -> "GPT-4o-mini";
            case "o4-mini" -> "o4-mini";
            case "gpt-4.1-mini" -> "GPT-4.1-mini";
            case "gpt-4.1-nano" -> "GPT-4.1-nano";
            case "gpt-5-mini" -> "GPT-5-mini";
            case "gpt-5-nano" -> "GPT-5-nano";
            default -> modelName;
        };
    }
}
