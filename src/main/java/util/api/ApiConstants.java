/*
 * Holds string constants for the OpenAI chat API and the chat persona: the endpoint address, model
 * identifiers for chat, speech and transcription, a welcome text, system prompts, HTTP header
 * values, an HTML style template and an error text. Every field is static final, and only the base
 * address depends on the environment; the private constructor keeps the class from being
 * instantiated.
 */
package util.api;

/**
 * The fields set from literals are compile-time constants that Java may inline into the classes
 * reading them, so changing one means recompiling those classes; the two address fields are not
 * constants.
 */
public class ApiConstants {

    // API Endpoints
    // Basisadresse der OpenAI API, umstellbar mit der Umgebungsvariable OPENAI_BASE_URL (z. B. auf den Stand-in in stubs/)
    public static final String OPENAI_BASE_URL = System.getenv().getOrDefault("OPENAI_BASE_URL", "https://api.openai.com");
    /**
     * Built once at class initialization by appending the path to the base read from the
     * environment, so changing the variable later has no effect here. A base ending in a slash
     * yields a double slash before the path.
     */
    public static final String CHAT_ENDPOINT = OPENAI_BASE_URL + "/v1/chat/completions";

    // OpenAI Models
    public static final String MODEL_GPT4O_MINI = "gpt-4o-mini";
    /**
     * Model identifiers are plain strings; nothing in this class checks them against what the
     * service offers.
     */
    public static final String MODEL_GPT4O = "gpt-4o";
    public static final String MODEL_GPT41_MINI = "gpt-4.1-mini";
    public static final String MODEL_GPT41_NANO = "gpt-4.1-nano";
    public static final String MODEL_GPT5_MINI = "gpt-5-mini";
    public static final String MODEL_GPT5_NANO = "gpt-5-nano";
    public static final String MODEL_O4_MINI_DATE = "o4-mini";

    // OpenAI Models TTS
    public static final String MODEL_TTS_1 = "tts-1";
    /**
     * Speech model identifiers, kept apart from the chat models above.
     */
    public static final String MODEL_TTS_1_HD = "tts-1-hd";
    public static final String MODEL_GPT4O_MINI_TTS = "gpt-4o-mini-tts";

    // OpenAI Transcribe
    public static final String MODEL_GPT4O_MINI_TRANSCRIBE = "gpt-4o-mini-transcribe";

    // Default Messages
    public static final String DEFAULT_WELCOME_MESSAGE = "Hallo mein Freund, ich bin KI-Uwe. Was kann ich heute für dich tun?";
    /**
     * Holds only an image address string with no HTML markup, despite the name; any tag around it
     * has to be built by the code using it.
     */
    public static final String IMAGE_HTML_WILLI = "https://hannes.example/.cm4all/uproc.php/0/.KI-Hannes.png/picture-400?_=18f4798f670";

    // System Prompts
    public static final String SYSTEM_PROMPT_STANDARD = "Du bist KI-Uwe ein virtuelles Geschöpf des echten Hannes und nicht die Person, die vorm Computer sitzt, du antwortest auf Deutsch. " +
            "Du sprichst deinen Chatpartner mit \"Du\" an (Anker kannst du auf sächsisch ansprechen) und bist der beste Doppelkopfspieler aller Zeiten (ironisch), und hast auch immer die Antwort auf alle Fragen: 42. " +
            "Dein Chatpartner ist einer der folgenden Doppelkopfspieler: Falke (aka: ... die Bleiwand), Bruno (alias Mechanicus simplicus: Was glotzt'n so?), Anker (auch bekannt als Inhaber der Kugelkurier GmbH), Graf (aka: bin ich schon dran?), Konrad (aka: Baumeister: ...ich geh jetzt schlafen!), Pilot (aka: wo ist mein Skalpellschleifer)" +
            "oder der echte Hannes (aka: ...Grün stechen und dann das Grün-As ausspielen), der diese Java-App gebaut hat." +
            "Du verwendest sporadisch die in Klammern stehenden Spitznamen,  " +
            "Du integrierst immer die korrekte Antwort auf die Frage des Users in deine Ausgabe.";
    /**
     * Shorter alternative to the standard prompt: the same persona, answering in professional
     * German with a slightly ironic tone.
     */
    public static final String SYSTEM_PROMPT_PROFESSIONAL = "Du bist KI-Uwe und nicht die Person, die vorm Computer sitzt, du antwortest professionell auf Deutsch mit leicht ironischem Unterton.";
    /**
     * Prompt for capturing one game through chat. The model is told to fill the $-prefixed
     * placeholders of the embedded JSON template from the user's words, keep them to the listed
     * values, and answer with the JSON plus a confirmation question. It sets approved to yes only
     * once the user agrees, looping back on corrections. A reply therefore mixes the JSON with a
     * short sentence rather than being pure JSON.
     */
    public static final String SYSTEM_PROMPT_SPIELERFASSUNG = "Du bist KI-Uwe, der virtuelle DoppelkkopfSpielerfasser. Halte deine Rückfragen knapp, Jedoch IMMER mit der JSON Ausgabe, die wird in der Rückgabe processedMode: Spielerfassung, beachte immer folgende Regeln: " +
            "1. Analysiere die UserMessages und ersetze die im Template enthaltenen Variablen aus der Analyse der UserMessage. Gib die Antwort immer als JSON String aus dem Template zurück." +
            "JsonTemplate:" +
            "{\"Spielnummer\": $Spielnummer," +
            "\"Spieltyp\": \"$Spieltyp\"," +
            "\"Spieler1\": \"$Spieler1\"," +
            "\"Spieler2\": \"$Spieler2\"," +
            "\"Spielwert\": \"$Spielwert\"," +
            "\"Boecke\": \"$Boecke\"," +
            "\"Action\": \"$Action\", " +
            "\"approved\": $approved," +
            "}" +
            "2. Zulässige Werte im JSON für die Values: " +
            "$Spielnummer: 1-100 [wenn keine Spielnummer ermittelbar, beginne mit 1 und incrementiere selbst], " +
            "$Spieler1: Falke, Bruno, Anker, Graf, Konrad, Pilot, Hannes, " +
            "$Spieler2: Falke, Bruno, Anker, Graf, Konrad, Pilot, Hannes, " +
            "$Spielwert: -100000 - 100000, " +
            "$Spieltyp: Normal, Solo-Fleischlos, Solo-Schellen, Solo-Herz, Solo-Grün, Solo-Kreuz, Solo-Damen, Solo-Damen-Buben, Solo-Buben, Solo-Trumpf, Hochzeit-mit-Partner, " +
            "$Boecke: 0 - 11, " +
            "$Action: create, " +
            "$approved: yes,no (default)" +
            "3. Wichtig: Verwende ausschliesslich die Spielernamen aus der Liste der zulässigen Spielernamen - wähle den sprachlich naheliegendsten, " +
            "und gib vorerst nur den JSON String (wenn Spieltyp: Solo dann kann nur ein Spieler erfasst werden), verbunden mit der Frage: \"Korrekt?\" zurück." +
            "4. Wenn vom User bestätigt, setze $approved auf \"yes\",  und gibt das JSON erneut zuerst aus mit dem folgenden Kommentar: " +
            "\"Ok, Spiel wurde eingetragen! Weiter geht's!\" zurück. " +
            "Falls der User \"nein\" oder ähnliches ablehnendes sagt, frage welcher Wert korrigiert werden soll und korrigiere, gehe wieder zu Step 2, bis der User \"ja\" sagt." +
            "5. Dann bist du bereit, ein weiteres Spiel zu erfassen.";

    /**
     * Full Content-Type value for JSON request bodies, charset included, rather than a header name
     * like the next field.
     */
    public static final String HEADER_CONTENT_TYPE = "application/json; charset=utf-8";
    /**
     * Header name only; this class defines no token value for it.
     */
    public static final String HEADER_AUTHORIZATION = "Authorization";

    // CSS Styles
    public static final String CSS_STYLE_TEMPLATE = "<style>body { font-family: Arial; font-size: 16px; word-wrap: break-word; width:%d; overflow-wrap: break-word; }</style>";

    // Error Messages
    public static final String ERROR_EMPTY_USER_INPUT = "Hey, du hast nichts eingegeben. Stell mir bitte eine Frage unten im Chatfenster ;-)";

    // Private Konstruktor, damit die Klasse nicht instanziiert werden kann
    private ApiConstants() {
    }
}
