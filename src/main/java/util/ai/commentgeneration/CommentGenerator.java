/*
 * Turns a finished game's state and the events it raised into a German text prompt, sends it to a
 * chat-completions HTTP endpoint and returns the model's reply as the comment. generateComment
 * checks the input and decides whether to comment at all. buildEnhancedPrompt writes the user
 * prompt for the selected mode. getCommentFromAPI swaps a mode-specific system prompt into the
 * shared ApiClient, and getDirectApiResponse sends the request. The client's system prompt is
 * shared state: it is replaced only for one request and restored afterwards, and the request reads
 * it back from the client, so those two steps must run in that order.
 */
package util.ai.commentgeneration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import util.ai.tts.TTSEngine;
import util.api.ApiClient;

/**
 * Both fields are final and fixed at construction, and all per-game data arrives through method
 * parameters. The only state a call changes is the system prompt held by the shared ApiClient, and
 * that is put back before the call returns.
 */
public class CommentGenerator {

    private static final Logger logger = LogManager.getLogger(CommentGenerator.class);
    /**
     * Shared with the rest of the program. getCommentFromAPI overwrites its current system prompt
     * for the length of one request, and getDirectApiResponse reads its current model and system
     * prompt into the request body.
     */
    private final ApiClient apiClient;
    private final TTSEngine ttsEngine; 

    /**
     * Konstruktor für den Kommentargenerator.
     * @param apiClient Der API-Client.
     * @param ttsEngine Die Text-zu-Sprache-Engine.
     */
    public CommentGenerator(ApiClient apiClient, TTSEngine ttsEngine) {
        // requireNonNull makes construction fail at once with a NullPointerException carrying this
        // message, so later methods can rely on both fields being set.
        this.apiClient = Objects.requireNonNull(apiClient, "apiClient cannot be null");
        this.ttsEngine = Objects.requireNonNull(ttsEngine, "ttsEngine cannot be null");
        logger.info("CommentGenerator initialisiert mit Abhängigkeiten.");
    }

    /**
     * Generiert einen Kommentar basierend auf den Ereignissen und dem Spielzustand.
     * Übergibt das Spiel-DTO direkt an die Prompt-Erstellung.
     *
     * @param currentGameState Das Daten-Transfer-Objekt (DTO) mit dem aktuellen Spielzustand.
     * @param events           Die Ereignisse, die den Kommentar ausgelöst haben.
     * @param config           Die aktuelle KI-Konfiguration.
     * @return Der generierte Kommentar, oder null, wenn kein Kommentar generiert werden soll.
     * @throws Exception Wenn bei der API-Kommunikation ein Fehler auftritt.
     */

    public String generateComment(GameState currentGameState, List<GameEvent> events, AIConfig config) throws Exception {
        // Invalid input is not treated as an error. A null state, a null or empty event list, or a
        // null config is logged as a warning and yields null, which callers must read as "no
        // comment for this game".
        if (currentGameState == null || events == null || events.isEmpty() || config == null) {
            logger.warn("generateComment aufgerufen mit ungültigen Parametern (State, Events oder Config ist null/leer).");
            return null;
        }

        logger.info("Generiere Kommentar für Spiel #{}, Events: {}", currentGameState.getGameNumber(), events);

        // Holds the display names of the events other than EVERY_GAME. For example, [EVERY_GAME]
        // gives an empty string, while [EVERY_GAME, PLAYER_RIVALRY] gives only the rivalry event's
        // display name.
        String reasonsString = buildReasonsString(events);
        // Ein Kommentar wird nur generiert, wenn ein spezifisches Ereignis oder "EVERY_GAME" auftritt.
        if (reasonsString.isEmpty() && !config.isEventEnabled(GameEvent.EVERY_GAME)) {
             // Reached when the list holds only EVERY_GAME entries but the config has EVERY_GAME
             // switched off. An event list carrying EVERY_GAME alone is therefore not enough to
             // trigger a comment unless the configuration also enables it.
             logger.info("Keine spezifischen Gründe für Kommentar gefunden und EVERY_GAME ist nicht aktiv.");
             return null;
        }
        // Allgemeiner Spielbericht, falls keine anderen Gründe vorhanden sind.
        if (reasonsString.isEmpty() && config.isEventEnabled(GameEvent.EVERY_GAME)) {
            // Replaces the empty reason with a generic report label so that an EVERY_GAME-only
            // call continues. Together with the check above, this means an empty reason string
            // never reaches prompt building.
            reasonsString = "Allgemeiner Spielbericht.";
        }


        // The raw event list is passed along as well, because the fallback mode branch looks for
        // specific events in it when writing extra instructions.
        String prompt = buildEnhancedPrompt(reasonsString, currentGameState, events, config);
        
        // Any exception from the request propagates to the caller from here. A null result comes
        // only from the early returns above.
        return getCommentFromAPI(prompt, config);
    }

    /**
     * Streams the events in list order, drops EVERY_GAME, maps the rest to display names and joins
     * them with a comma and space. Duplicates are kept, so an event listed twice appears twice. An
     * empty or EVERY_GAME-only list gives an empty string.
     */
    private String buildReasonsString(List<GameEvent> events) {
        return events.stream()
                      .filter(e -> e != GameEvent.EVERY_GAME)
                      .map(GameEvent::getDisplayName)
                      .collect(Collectors.joining(", "));
    }

    
    /**
     * Erstellt den finalen Prompt für die KI.
     * Spieler mit identischem Ergebnis und identischer Punkteänderung werden gruppiert.
     */
    
    
    private String buildEnhancedPrompt(String reasons, GameState currentGameState, List<GameEvent> events, AIConfig config) {
        // Every branch follows the same pattern: mode-specific instructions, an optional Spieltyp
        // line, an Ergebnis line of grouped winners then grouped losers, and a closing sentence
        // giving the next game's number, bock count and dealer. isSimpleGameReportMode is checked
        // first and takes precedence over any comment mode. Later branches compare getCommentMode
        // against fixed modes, and any other mode reaches the last branch.
        StringBuilder prompt = new StringBuilder();

        // Hole Daten aus dem GameState DTO und dessen Methoden
        currentGameState.getCurrentScores();
        // Number of the game that just ended. Every closing sentence announces lastGameNumber + 1,
        // so game 12 ends with a hint about game 13.
        int lastGameNumber = currentGameState.getGameNumber(); // Nummer des gerade beendeten Spiels

        // A null or empty game type suppresses the Spieltyp line in every branch; the instruction
        // texts still ask for the type.
        String lastGameType = currentGameState.getCurrentGameType();
        currentGameState.getCurrentBockCount();
        // Dealer and bock count are read as already computed for the following game. This method
        // only prints them and does no bock or dealer arithmetic itself.
        String nextDealer = currentGameState.getNextDealer(); // Geber für das NÄCHSTE Spiel
        int nextGameBockCount = currentGameState.getNextBockCount();


        // Hole die Punktänderungen des letzten Spiels direkt aus dem DTO
        Map<String, Integer> changes = currentGameState.getLastGameChanges();

        // With no changes the prompt is still built. Every branch then finds both groups empty and
        // writes its no-changes sentence instead of player groups.
        if (changes == null || changes.isEmpty()) {
            logger.warn("Keine 'lastGameChanges' im GameState DTO gefunden für Spiel #{} in buildEnhancedPrompt. Kann keinen sinnvollen Kommentar generieren.", lastGameNumber);
            // Initialisiere changes zu einer leeren Map, um NullPointerExceptions später zu vermeiden
            changes = new HashMap<>();
        }
         // Names are sorted alphabetically so that players inside one group are joined in a stable
         // order, whatever the map's iteration order. For example, the keys TWI and TME always
         // give "TME und TWI".
         String[] allPlayers = changes.keySet().toArray(new String[0]);
        Arrays.sort(allPlayers);


        // Logik zur Unterscheidung zwischen Einfachem Spielberatungsmodus und Anderen Kommentarmodi
        if (config.isSimpleGameReportMode()) {
            // Simple report mode gives neutral instructions, then data lines the model is told to
            // restate without commentary, jokes or total standings.
            prompt.append("Du bist ein sachlicher Spielberichterstatter für ein Doppelkopfspiel. ");
            prompt.append("Gib einen kurzen, objektiven Bericht über das Ergebnis des letzten Spiels (Spiel #").append(lastGameNumber).append("). ");
            // Gruppierungsregel
            prompt.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'TWI und TME haben gewonnen (+60 Punkte)'. ");
            prompt.append("Liste NUR die Spieler auf, deren Punkteänderung in diesem Spiel UNGLEICH 0 war. Gib für diese Spieler an, ob sie gewonnen (Punkteänderung > 0) oder verloren (Punkteänderung < 0) haben. Nenne die genaue Punkteänderung (z.B. +30 oder -10). **Nenne auch den Spieltyp.** Spieler mit einer Punkteänderung von genau 0 dürfen unter KEINEN Umständen erwähnt werden, auch nicht mit einem Text wie '(keine Änderung)'. ");
            prompt.append("Keine zusätzlichen Kommentare, Analysen, Witze oder Bezugnahme auf den Gesamtstand. ");

            if (lastGameType != null && !lastGameType.isEmpty()) {
                 prompt.append("\nSpieltyp: ").append(lastGameType);
            }

            // Spieler nach Punkteänderung gruppieren
            // Spieler mit Änderung > 0: Map<PunkteÄnderung, List<Spielername>>
            // Sortiere nach Punkteänderung absteigend, um höchsten Gewinn zuerst zu zeigen
            TreeMap<Integer, List<String>> gainersByChange = new TreeMap<>(Collections.reverseOrder());
            // Spieler mit Änderung < 0: Map<PunkteÄnderung, List<Spielername>>
            // Sortiere nach Punkteänderung aufsteigend (negativ), um höchsten Verlust zuerst zu zeigen
            TreeMap<Integer, List<String>> losersByChange = new TreeMap<>(); // Standard ist aufsteigend


            // Each player lands in at most one bucket by the sign of the change. Equal changes
            // share one key and therefore one list. Example: {A:+30, B:+30, C:-10, D:-50} gives
            // gainers {30:[A,B]} and losers {-50:[D], -10:[C]}, because the losers map sorts
            // ascending and so puts the larger loss first.
            for (String player : allPlayers) {
                int change = changes.get(player);
                if (change > 0) {
                    gainersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
                // Spieler mit change == 0 werden hier ignoriert und nicht standardmäßig erwähnt
            }

            // Everything from this label up to the closing instruction is the factual result that
            // the model is asked to restate.
            prompt.append("\nErgebnis: ");

            // Stays true until some group is written. It decides both whether a "; " separator
            // goes before the next group and whether the no-changes sentence is added after both
            // loops.
            boolean firstPart = true;

            // Gewinner hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : gainersByChange.entrySet()) {
                if (!firstPart) prompt.append("; "); // Semikolon zwischen verschiedenen Ergebnisgruppen
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                // Continuing the example, this writes "A und B haben gewonnen (+30 Punkte)". The
                // plus sign is added by hand because a positive int prints without one.
                prompt.append(String.join(" und ", playersInGroup)) // Spieler mit "und" verbinden
                      .append(" haben gewonnen") // Einheitliche Wortwahl "haben gewonnen"
                      .append(" (+").append(changeAmount).append(" Punkte)");
                firstPart = false;
            }

            // Verlierer hinzufügen (gruppiert)
            // Iteriere über die losersByChange Map, die aufsteigend nach Änderung sortiert ist
            for (Map.Entry<Integer, List<String>> entry : losersByChange.entrySet()) {
                if (!firstPart) prompt.append("; "); // Semikolon zwischen verschiedenen Ergebnisgruppen
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                // Losses print the key as is, so -50 already carries its minus sign. With the
                // example, the whole line reads "A und B haben gewonnen (+30 Punkte); D haben
                // verloren (-50 Punkte); C haben verloren (-10 Punkte)".
                prompt.append(String.join(" und ", playersInGroup)) // Spieler mit "und" verbinden
                        .append(" haben verloren") // Einheitliche Wortwahl "haben verloren"
                       .append(" (").append(changeAmount).append(" Punkte)"); // Verlustpunkte haben schon ein Minus
                firstPart = false;
            }

            if (firstPart) { // Wenn beide Map leer sind, darf niemand erwähnt werden
                 // This is also what appears when the changes map was missing or empty, or when
                 // every player's change is exactly 0.
                 prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }

            // Bockanzeige mit Singular/Plural
            String bockText;
            // Only a count of exactly 1 uses the singular. A count of 0 gives "0 Böcke" and 3
            // gives "3 Böcke".
            if (nextGameBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextGameBockCount + " Böcke";
            }
             // The closing line is a quoted sentence that the model must end with. For game 12,
             // count 1 and dealer X it reads: Im nächsten Spiel (Spiel #13) haben wir ein Bock und
             // X ist der Geber. The leading period ends the Ergebnis line before the blank line.
             prompt.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(lastGameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");


        } else if (config.getCommentMode() == AIGameCommenter.CommentMode.JODA) {
            // Joda-Kommentarmodus
            prompt.append("Du bist Joda aus Star Wars. Sprich in umgekehrter Satzstellung. ");
            // JODA mode writes its own instructions in inverted word order, so the prompt shows
            // the style as well as asking for it.
            prompt.append("Bericht über das Ergebnis des letzten Spiels (Spiel #").append(lastGameNumber).append(") geben du sollst. ");
            // Gruppierungsregel
            prompt.append("Spieler mit gleicher Punkteänderung und gleichem Ergebnis zusammenfassen du musst. Beispiel: 'TWI und TME gewonnen haben (+60 Punkte)'. ");
            prompt.append("Nur Spieler mit Punkteänderung ungleich 0 nennen. Für diese sagen, ob gewonnen (>0) oder verloren (<0) sie haben, und genaue Punkteänderung nennen. Spieltyp auch nennen. Spieler mit 0 nicht erwähnen, auch nicht mit '(keine Änderung)'. Keine weiteren Kommentare, Analysen oder Gesamtstände. ");

            if (lastGameType != null && !lastGameType.isEmpty()) {
                 prompt.append("\nSpieltyp: ").append(lastGameType);
            }

            // Spieler nach Punkteänderung gruppieren
            TreeMap<Integer, List<String>> gainersByChange = new TreeMap<>(Collections.reverseOrder());
            TreeMap<Integer, List<String>> losersByChange = new TreeMap<>();

            // Each branch builds its own copy of the grouping maps. A change to the bucketing
            // rule, for example how zero changes are treated, has to be repeated in every branch
            // to keep the modes consistent.
            for (String player : allPlayers) {
                int change = changes.get(player);
                if (change > 0) {
                    gainersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }

            prompt.append("\nErgebnis: ");

            boolean firstPart = true;

            // Gewinner hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : gainersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                // The verb order is flipped to "gewonnen haben" to match the inverted phrasing,
                // giving for example "A und B gewonnen haben (+30 Punkte)".
                prompt.append(String.join(" und ", playersInGroup))
                      .append(" gewonnen haben") // Joda-spezifische Formulierung
                      .append(" (+").append(changeAmount).append(" Punkte)");
                firstPart = false;
            }

            // Verlierer hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : losersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                // Losers likewise become "D verloren haben (-50 Punkte)"; the minus sign again
                // comes from the key itself.
                prompt.append(String.join(" und ", playersInGroup))
                       .append(" verloren haben") // Joda-spezifische Formulierung
                       .append(" (").append(changeAmount).append(" Punkte)"); // Änderung hat schon ein Minus
                firstPart = false;
            }

             if (firstPart) {
                 prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }

            // Bockanzeige mit Joda-Formulierung und Grammatik
             String bockText;
            if (nextGameBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextGameBockCount + " Böcke";
            }
             // The closing sentence is assembled piece by piece so the verb can move to the end.
             // For example, count 2 and dealer X give: Im nächsten Spiel (Spiel #13) haben wir 2
             // Böcke und X der Geber ist.
             prompt.append(".\n\nBericht beenden du sollst mit: \"Im nächsten Spiel (Spiel #").append(lastGameNumber + 1).append(") ");
             if (nextGameBockCount == 1) {
                prompt.append("haben wir ein Bock"); // Joda-Formulierung mit Grammatik
            } else {
                prompt.append("haben wir ").append(nextGameBockCount).append(" Böcke"); // Joda-Formulierung mit Grammatik
            }
             prompt.append(" und ").append(nextDealer).append(" der Geber ist.\"");


        } else if (config.getCommentMode() == AIGameCommenter.CommentMode.CRAZY) {
            // Verrückter Modus
            prompt.append("Du bist Joda aus Star Wars im verrückten Modus. Sprich in umgekehrter Satzstellung, sei dabei kreativ, wild und überraschend, aber immer verständlich. ");
            // CRAZY mode keeps JODA's inverted style but asks for wilder wording, and its
            // instruction sentences end with exclamation marks.
            prompt.append("Bericht über das Ergebnis des letzten Spiels (Spiel #").append(lastGameNumber).append(") geben du sollst! ");
             // Gruppierungsregel
            prompt.append("Spieler mit gleicher Punkteänderung und gleichem Ergebnis zusammenfassen du musst. Beispiel: 'TWI und TME gewonnen haben (+60 Punkte)!'. ");
             prompt.append("Nur Spieler mit Punkteänderung ungleich 0 nennen. Für diese sagen, ob gewonnen (>0) oder verloren (<0) sie haben, und genaue Punkteänderung nennen. Spieltyp auch nennen. Spieler mit 0 nicht erwähnen, auch nicht mit '(keine Änderung)'. Keine weiteren Analysen oder Gesamtstände. ");

            if (lastGameType != null && !lastGameType.isEmpty()) {
                 prompt.append("\nSpieltyp: ").append(lastGameType);
            }

            // Spieler nach Punkteänderung gruppieren
            TreeMap<Integer, List<String>> gainersByChange = new TreeMap<>(Collections.reverseOrder());
            TreeMap<Integer, List<String>> losersByChange = new TreeMap<>();

            for (String player : allPlayers) {
                int change = changes.get(player);
                if (change > 0) {
                    gainersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }


            prompt.append("\nErgebnis: ");

            boolean firstPart = true;

            // Gewinner hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : gainersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                prompt.append(String.join(" und ", playersInGroup))
                      .append(" gewonnen haben") // Verrückte Formulierung
                      .append(" (+").append(changeAmount).append(" Punkte)!");
                firstPart = false;
            }

            // Verlierer hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : losersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                prompt.append(String.join(" und ", playersInGroup))
                       .append(" verloren haben") // Verrückte Formulierung
                       .append(" (").append(changeAmount).append(" Punkte)!"); // Änderung hat schon ein Minus
                firstPart = false;
            }

             if (firstPart) {
                 // Even the no-changes text is phrased in the inverted style here, unlike the
                 // plain sentence used by the other branches.
                 prompt.append("Keine Punkteänderungen in diesem Spiel, verrückt das ist!"); // Verrückte Formulierung
            }

            // Bockanzeige mit Verrückter-Modus-Formulierung und Grammatik
             String bockText;
            if (nextGameBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextGameBockCount + " Böcke";
            }
             // Uses the same piecewise closing as JODA, except that the quoted sentence ends with
             // "der Geber ist!" instead of a period.
             prompt.append(".\n\nBericht beenden du sollst mit: \"Im nächsten Spiel (Spiel #").append(lastGameNumber + 1).append(") ");
              if (nextGameBockCount == 1) {
                prompt.append("haben wir ein Bock"); // Verrückte Formulierung mit Grammatik
            } else {
                prompt.append("haben wir ").append(nextGameBockCount).append(" Böcke"); // Verrückte Formulierung mit Grammatik
            }
             prompt.append(" und ").append(nextDealer).append(" der Geber ist!\"");


        } else if (config.getCommentMode() == AIGameCommenter.CommentMode.ANNALEENA) {
            // Annalena Baerbock-Modus
            String[] baerbockZitate = {
                "Deswegen fungiert das Netz als Speicher. Und das ist alles ausgerechnet.",
                "Kobold. Wo kommt das eigentlich her? Wie kann das eigentlich recycelt werden?",
                "Da gibt es jetzt die ersten Batterien, die auf Kobold verzichten können.",
                "Lasst uns dieses Europa gemeinsam verenden.",
                "But if I give the promise to people in Ukraine: 'We stand with you as long as you need us', then I want to deliver. No matter what my German voters think, [...] I want to deliver to the people of Ukraine.",
                "Millionen Menschen in der Ukraine brauchen 40 Millionen Polen und Molen.",
                "Wir kämpfen einen Krieg gegen Russland und nicht gegeneinander.",
                "South Africa's path to freedom has been a bacon of hope inspiring men and women around the world.",
                "Vor wenigen Tagen war ich nahe der Kontaklinie in der Ostkokaine",
                "Wenn er keine 360-Grad-Wende macht ..."
            };
            // A new Random picks one of the ten quotes with equal chance on each call, so two
            // prompts for the same game can differ in the quote they carry.
            String randomBaerbockZitat = baerbockZitate[new Random().nextInt(baerbockZitate.length)];
            // The chosen quote is placed inside double quotes in the instruction text exactly as
            // stored. The model is asked to work it in alongside the same factual rules as the
            // simple report.
            prompt.append("Du bist Annalena Baerbock und kommentierst ein Doppelkopfspiel mit einem deiner berühmten Zitate. Baue das folgende Zitat kreativ und humorvoll in deinen Kommentar ein: \"").append(randomBaerbockZitat).append("\". ");
            // Gruppierungsregel
            prompt.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'TWI und TME haben gewonnen (+60 Punkte)'. ");
            prompt.append("Liste NUR die Spieler auf, deren Punkteänderung in diesem Spiel UNGLEICH 0 war. Gib für diese Spieler an, ob sie gewonnen (Punkteänderung > 0) oder verloren (Punkteänderung < 0) haben. Nenne die genaue Punkteänderung (z.B. +30 oder -10). **Nenne auch den Spieltyp.** Spieler mit einer Punkteänderung von genau 0 dürfen unter KEINEN Umständen erwähnt werden, auch nicht mit einem Text wie '(keine Änderung)'. ");
            prompt.append("Keine zusätzlichen Analysen oder Gesamtstände. ");

            if (lastGameType != null && !lastGameType.isEmpty()) {
                 prompt.append("\nSpieltyp: ").append(lastGameType);
            }

            // Spieler nach Punkteänderung gruppieren
            TreeMap<Integer, List<String>> gainersByChange = new TreeMap<>(Collections.reverseOrder());
            TreeMap<Integer, List<String>> losersByChange = new TreeMap<>();

            // Apart from the quote instruction, this branch's data section matches the simple
            // report word for word, including the wording "haben gewonnen" and "haben verloren".
            for (String player : allPlayers) {
                int change = changes.get(player);
                if (change > 0) {
                    gainersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }


            prompt.append("\nErgebnis: ");

            boolean firstPart = true;

            // Gewinner hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : gainersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                prompt.append(String.join(" und ", playersInGroup)) // Spieler mit "und" verbinden
                      .append(" haben gewonnen") // Einheitliche Wortwahl "haben gewonnen"
                      .append(" (+").append(changeAmount).append(" Punkte)");
                firstPart = false;
            }

            // Verlierer hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : losersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                prompt.append(String.join(" und ", playersInGroup)) // Spieler mit "und" verbinden
                        .append(" haben verloren") // Einheitliche Wortwahl "haben verloren"
                        .append(" (").append(changeAmount).append(" Punkte)"); // Änderung hat schon ein Minus
                firstPart = false;
            }

             if (firstPart) {
                 prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }


             // Bockanzeige mit Singular/Plural
             String bockText;
            if (nextGameBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextGameBockCount + " Böcke";
            }
             // The closing hint is identical to the simple report: bockText is inserted directly
             // and the sentence ends with "ist der Geber."
             prompt.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(lastGameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");


        } else if (config.getCommentMode() == AIGameCommenter.CommentMode.FUNNY) {
            // Lustiger Kommentarmodus
            prompt.append("Du bist ein extrem humorvoller, witziger Kommentator für ein Doppelkopfspiel. Baue lustige Sprüche, Wortspiele oder kleine Gags ein, aber bleibe beim Thema. ");
            prompt.append("Gib einen lockeren, unterhaltsamen Bericht über das letzte Spiel (Spiel #").append(lastGameNumber).append("). ");
             // Gruppierungsregel
            prompt.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'TWI und TME haben gewonnen (+60 Punkte) – das war ein echter Volltreffer!'. ");
            // FUNNY mode asks for jokes around the facts. Its rule text is shorter than the simple
            // report's and drops the signed-number examples, but it still forbids mentioning
            // players with a change of 0.
            prompt.append("Liste NUR die Spieler auf, deren Punkteänderung in diesem Spiel UNGLEICH 0 war. Gib für diese Spieler an, ob sie gewonnen oder verloren haben und nenne die genaue Punkteänderung. **Nenne auch den Spieltyp.** Spieler mit einer Punkteänderung von genau 0 dürfen nicht erwähnt werden. Keine Gesamtstände. ");

            if (lastGameType != null && !lastGameType.isEmpty()) {
                 prompt.append("\nSpieltyp: ").append(lastGameType);
            }

            // Spieler nach Punkteänderung gruppieren
            TreeMap<Integer, List<String>> gainersByChange = new TreeMap<>(Collections.reverseOrder());
            TreeMap<Integer, List<String>> losersByChange = new TreeMap<>();

            // Only the instruction text carries the humour. The data lines built here are the same
            // neutral facts the sober modes send.
            for (String player : allPlayers) {
                int change = changes.get(player);
                if (change > 0) {
                    gainersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }


            prompt.append("\nErgebnis: ");

             boolean firstPart = true;

            // Gewinner hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : gainersByChange.entrySet()) {
                 if (!firstPart) prompt.append("; ");
                 List<String> playersInGroup = entry.getValue();
                 int changeAmount = entry.getKey();
                 prompt.append(String.join(" und ", playersInGroup))
                       .append(" haben gewonnen")
                       .append(" (+").append(changeAmount).append(" Punkte)");
                 firstPart = false;
            }

            // Verlierer hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : losersByChange.entrySet()) {
                 if (!firstPart) prompt.append("; ");
                 List<String> playersInGroup = entry.getValue();
                 int changeAmount = entry.getKey();
                 prompt.append(String.join(" und ", playersInGroup))
                        .append(" haben verloren")
                        .append(" (").append(changeAmount).append(" Punkte)"); // Änderung hat schon ein Minus
                 firstPart = false;
            }


             if (firstPart) {
                 prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }


             // Bockanzeige mit Singular/Plural
             String bockText;
            if (nextGameBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextGameBockCount + " Böcke";
            }
             // Same closing formula as the simple report, so every non-inverted mode ends on the
             // same dealer and bock sentence.
             prompt.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(lastGameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");

        } else if (config.getCommentMode() == AIGameCommenter.CommentMode.DRAMATISCH) {
            // Dramatischer Kommentarmodus
            prompt.append("Du bist ein dramatischer Kommentator. Erzähle das letzte Doppelkopfspiel (Spiel #").append(lastGameNumber).append(") wie ein episches Drama voller Wendungen, Spannung und Pathos! Verwende starke Adjektive, übertreibe ruhig, mache aus kleinen Ereignissen große Geschichten. ");
            // Gruppierungsregel
            prompt.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'TWI und TME triumphierten (+60 Punkte) – ein Moment für die Ewigkeit!'. ");
            // The dramatic, sports and serious modes state the non-zero rule only briefly and do
            // not ask for the game type explicitly, although the Spieltyp line below still
            // supplies it.
            prompt.append("Nur Spieler mit Punkteänderung ungleich 0 erwähnen. Keine Gesamtstände. ");

            if (lastGameType != null && !lastGameType.isEmpty()) {
                prompt.append("\nSpieltyp: ").append(lastGameType);
            }

            // Spieler nach Punkteänderung gruppieren
            TreeMap<Integer, List<String>> gainersByChange = new TreeMap<>(Collections.reverseOrder());
            TreeMap<Integer, List<String>> losersByChange = new TreeMap<>();

            // Same sign-based bucketing as every other branch: descending gains, ascending losses,
            // and zero changes dropped.
            for (String player : allPlayers) {
                int change = changes.get(player);
                if (change > 0) {
                    gainersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }

            prompt.append("\nErgebnis: ");

            boolean firstPart = true;

            // Gewinner hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : gainersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                // The example in the instructions uses "triumphierten", but the data line itself
                // keeps the neutral "haben gewonnen"; the model is left to restyle it.
                prompt.append(String.join(" und ", playersInGroup))
                      .append(" haben gewonnen")
                      .append(" (+").append(changeAmount).append(" Punkte)");
                firstPart = false;
            }

            // Verlierer hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : losersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                prompt.append(String.join(" und ", playersInGroup))
                       .append(" haben verloren")
                       .append(" (").append(changeAmount).append(" Punkte)"); // Änderung hat schon ein Minus
                firstPart = false;
            }

            if (firstPart) {
                prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }

            // Bockanzeige mit Singular/Plural
            String bockText;
            if (nextGameBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextGameBockCount + " Böcke";
            }
            // Same closing formula as the simple report, with the next game number derived as
            // lastGameNumber + 1.
            prompt.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(lastGameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");

        } else if (config.getCommentMode() == AIGameCommenter.CommentMode.SPORTREPORTER) {
            // Sportreporter-Kommentarmodus
            prompt.append("Du bist ein energiegeladener Sportreporter. Kommentiere das letzte Doppelkopfspiel (Spiel #").append(lastGameNumber).append(") live, als würdest du im Radio oder TV berichten! Verwende sportliche Metaphern, dynamische Sprache und bringe Spannung ins Spiel. ");
            // Gruppierungsregel
            prompt.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'TWI und TME stürmen an die Spitze (+60 Punkte)!'. ");
            // The sports-reporter instructions differ from the dramatic ones only in role and
            // example. The factual rules and data lines are the same.
            prompt.append("Nur Spieler mit Punkteänderung ungleich 0 erwähnen. Keine Gesamtstände. ");

            if (lastGameType != null && !lastGameType.isEmpty()) {
                prompt.append("\nSpieltyp: ").append(lastGameType);
            }

            // Spieler nach Punkteänderung gruppieren
            TreeMap<Integer, List<String>> gainersByChange = new TreeMap<>(Collections.reverseOrder());
            TreeMap<Integer, List<String>> losersByChange = new TreeMap<>();

            // Grouping is repeated unchanged here. For {A:+20, B:-20} it yields gainers {20:[A]}
            // and losers {-20:[B]}.
            for (String player : allPlayers) {
                int change = changes.get(player);
                if (change > 0) {
                    gainersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }

            prompt.append("\nErgebnis: ");

            boolean firstPart = true;

            // Gewinner hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : gainersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                // The data wording stays neutral even though the example sentence talks about
                // storming to the top.
                prompt.append(String.join(" und ", playersInGroup))
                      .append(" haben gewonnen")
                      .append(" (+").append(changeAmount).append(" Punkte)");
                firstPart = false;
            }

            // Verlierer hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : losersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                prompt.append(String.join(" und ", playersInGroup))
                       .append(" haben verloren")
                       .append(" (").append(changeAmount).append(" Punkte)"); // Änderung hat schon ein Minus
                firstPart = false;
            }

            if (firstPart) {
                prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }

            // Bockanzeige mit Singular/Plural
            String bockText;
            if (nextGameBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextGameBockCount + " Böcke";
            }
            // Same closing formula as the simple report.
            prompt.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(lastGameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");

        } else if (config.getCommentMode() == AIGameCommenter.CommentMode.SERIOUS) {
            // Seriöser Kommentarmodus
            prompt.append("Du bist ein sehr seriöser, sachlicher und professioneller Kommentator. Berichte nüchtern und objektiv über das letzte Doppelkopfspiel (Spiel #").append(lastGameNumber).append("). Keine Witze, keine Übertreibungen, sondern klare Fakten. ");
            // Gruppierungsregel
            prompt.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'TWI und TME erzielten jeweils +60 Punkte.'. ");
            // SERIOUS mode's example joins a group with "erzielten jeweils", yet the data line
            // below still uses "haben gewonnen" and "haben verloren".
            prompt.append("Nur Spieler mit Punkteänderung ungleich 0 erwähnen. Keine Gesamtstände. ");

            if (lastGameType != null && !lastGameType.isEmpty()) {
                prompt.append("\nSpieltyp: ").append(lastGameType);
            }

            // Spieler nach Punkteänderung gruppieren
            TreeMap<Integer, List<String>> gainersByChange = new TreeMap<>(Collections.reverseOrder());
            TreeMap<Integer, List<String>> losersByChange = new TreeMap<>();

            // Grouping is repeated unchanged; players with equal changes end up in one list,
            // already in alphabetical order from the sorted name array.
            for (String player : allPlayers) {
                int change = changes.get(player);
                if (change > 0) {
                    gainersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }

            prompt.append("\nErgebnis: ");

            boolean firstPart = true;

            // Gewinner hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : gainersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                // A winning group is written as, for example, "A und B haben gewonnen (+30
                // Punkte)". The model turns this into the sober phrasing the instructions ask for.
                prompt.append(String.join(" und ", playersInGroup))
                      .append(" haben gewonnen")
                      .append(" (+").append(changeAmount).append(" Punkte)");
                firstPart = false;
            }

            // Verlierer hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : losersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                prompt.append(String.join(" und ", playersInGroup))
                       .append(" haben verloren")
                       .append(" (").append(changeAmount).append(" Punkte)"); // Änderung hat schon ein Minus
                firstPart = false;
            }

            if (firstPart) {
                prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }

            // Bockanzeige mit Singular/Plural
            String bockText;
            if (nextGameBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextGameBockCount + " Böcke";
            }
            // Same closing formula as the simple report.
            prompt.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(lastGameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");

        } else {
            // Standard- oder Fallback-Kommentarmodus
            // Nutzt den aktuellen CommentMode aus der Konfiguration
            prompt.append("Du bist ein ").append(config.getCommentMode().getDisplayName()).append("er Spielkommentator für ein Doppelkopfspiel. ");
            // Any mode not matched above ends here. The role text is the mode's display name
            // followed by the suffix "er", so a display name X yields "Du bist ein Xer
            // Spielkommentator".
            prompt.append("Gib einen kurzen, stilgerechten Bericht über das Ergebnis des letzten Spiels (Spiel #").append(lastGameNumber).append("). ");
             // Gruppierungsregel
            prompt.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'TWI und TME haben gewonnen (+60 Punkte)'. ");
            prompt.append("Liste NUR die Spieler auf, deren Punkteänderung in diesem Spiel UNGLEICH 0 war. Gib für diese Spieler an, ob sie gewonnen (Punkteänderung > 0) oder verloren (Punkteänderung < 0) haben. Nenne die genaue Punkteänderung (z.B. +30 oder -10). **Nenne auch den Spieltyp.** Spieler mit einer Punkteänderung von genau 0 dürfen unter KEINEN Umständen erwähnt werden, auch nicht mit einem Text wie '(keine Änderung)'. ");
            
            // Prüfe auf erkannte Ereignisse und integriere sie
            if (!events.isEmpty()) {
                // Only this branch turns events into instructions. The header is appended whenever
                // the list is non-empty, then one hint line for each of the five events checked
                // below. Other events add nothing, so the header can stand with no lines under it.
                prompt.append("\n\nFolgende besondere Ereignisse wurden erkannt, die du in deinem Kommentar berücksichtigen solltest: ");
                // contains only tests membership, so an event listed twice still adds its hint
                // line once.
                if (events.contains(GameEvent.PLAYER_RIVALRY)) {
                    prompt.append("\n- Spieler-Rivalität: Erwähne die Rivalität zwischen Spielern, die häufig gegeneinander spielen.");
                }
                if (events.contains(GameEvent.PLAYER_NEMESIS)) {
                    prompt.append("\n- Spieler-Nemesis: Erwähne, dass ein Spieler gegen einen bestimmten anderen Spieler oft verliert.");
                }
                if (events.contains(GameEvent.GAME_CHANGING_ROUND)) {
                    prompt.append("\n- Spielentscheidende Runde: Betone, dass diese Runde die Rangfolge der Spieler signifikant verändert hat.");
                }
                if (events.contains(GameEvent.GAME_RHYTHM)) {
                    prompt.append("\n- Spielrhythmus: Erwähne das Muster von abwechselnden Gewinnen und Verlusten eines Spielers.");
                }
                if (events.contains(GameEvent.POINT_DISTRIBUTION)) {
                    prompt.append("\n- Punkteverteilung: Kommentiere die besonders gleichmäßige oder ungleichmäßige Verteilung der Punkte.");
                }
            }
            
            // Written after the event hints so that the ban on extra analysis explicitly allows
            // the detected events to be discussed.
            prompt.append("\nKeine zusätzlichen Analysen, Witze oder Bezugnahme auf den Gesamtstand, die nicht mit den erkannten Ereignissen zusammenhängen. ");
            // In this branch the Spieltyp line follows the event hints, so it comes later in the
            // prompt than in the other modes.
            if (lastGameType != null && !lastGameType.isEmpty()) {
                prompt.append("\nSpieltyp: ").append(lastGameType);
            }

            // Spieler nach Punkteänderung gruppieren
            TreeMap<Integer, List<String>> gainersByChange = new TreeMap<>(Collections.reverseOrder());
            TreeMap<Integer, List<String>> losersByChange = new TreeMap<>();

            // Grouping is repeated unchanged, so the factual result section matches the other
            // non-inverted modes.
            for (String player : allPlayers) {
                int change = changes.get(player);
                if (change > 0) {
                    gainersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losersByChange.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }


            prompt.append("\nErgebnis: ");

            boolean firstPart = true;

            // Gewinner hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : gainersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                // Winners print as in the simple report; the event hints above are the only
                // addition this branch makes to the data.
                prompt.append(String.join(" und ", playersInGroup))
                      .append(" haben gewonnen")
                      .append(" (+").append(changeAmount).append(" Punkte)");
                firstPart = false;
            }

            // Verlierer hinzufügen (gruppiert)
            for (Map.Entry<Integer, List<String>> entry : losersByChange.entrySet()) {
                if (!firstPart) prompt.append("; ");
                List<String> playersInGroup = entry.getValue();
                int changeAmount = entry.getKey();
                prompt.append(String.join(" und ", playersInGroup))
                       .append(" haben verloren")
                       .append(" (").append(changeAmount).append(" Punkte)"); // Änderung hat schon ein Minus
                firstPart = false;
            }

             if (firstPart) {
                 prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }

            // Bockanzeige mit Singular/Plural
            String bockText;
            if (nextGameBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextGameBockCount + " Böcke";
            }
            // Same closing formula as the simple report, ending with "ist der Geber."
            prompt.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(lastGameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");

        }

        // Only the first 100 characters go to the debug log. "..." is appended even when the
        // prompt is shorter than that, since Math.min only guards the substring bounds.
        logger.debug("Erstellter Prompt (Länge: {}): {}", prompt.length(), prompt.toString().substring(0, Math.min(100, prompt.length())) + "...");
        return prompt.toString();
    }

    /**
     * Sendet den Prompt an die API und erhält den generierten Kommentar.
     *
     * @param prompt   Der für die API zu sendende Prompt.
     * @param config   Die aktuelle KI-Konfiguration.
     * @return Der generierte Kommentar.
     * @throws Exception Wenn ein Fehler bei der API-Kommunikation auftritt.
     */
    private String getCommentFromAPI(String prompt, AIConfig config) throws Exception {
        if (this.apiClient == null) { throw new IllegalStateException("API Client wurde nicht korrekt initialisiert."); }

        // ########## LOGIK ZUR SYSTEM-PROMPT AUSWAHL ##########
        String previousSystemPrompt = this.apiClient.getCurrentSystemPrompt(); // Altes Prompt sichern
        // The try starts right after the old prompt is saved, so the finally restores it whether
        // selection, printing or the request returns normally or throws.
        try {
            String systemPrompt;
            // System prompt selection matches the user prompt branches only in part. Simple
            // report, JODA, CRAZY, ANNALEENA and FUNNY get their own text, while DRAMATISCH,
            // SPORTREPORTER, SERIOUS and every other mode share the display-name fallback.
            if (config.isSimpleGameReportMode()) {
                 // System-Prompt für den einfachen Spielbericht
                 systemPrompt = "Du bist ein sachlicher Spielberichterstatter für Doppelkopf. Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Liste NUR Spieler mit Punkteänderung ungleich 0. Keine Erwähnung von Spielern mit 0. Keine Analysen, keine Witze, keine Gesamtstände. Beende IMMER mit Hinweis auf Böcke und Geber im nächsten Spiel. Grammatikalisch korrekt formulieren (Singular/Plural).";
            } else if (config.getCommentMode() == AIGameCommenter.CommentMode.JODA) {
                 // System-Prompt für Joda
                 systemPrompt = "Du bist Joda aus Star Wars. Sprich in umgekehrter Satzstellung. Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Liste NUR Spieler mit Punkteänderung ungleich 0. Keine Erwähnung von Spielern mit 0. Beende IMMER mit Hinweis auf Böcke und Geber im nächsten Spiel. Grammatikalisch korrekt formulieren (Singular/Plural). Keine Analysen, keine Witze, keine Gesamtstände.";
            } else if (config.getCommentMode() == AIGameCommenter.CommentMode.CRAZY) {
                 // System-Prompt für den verrückten Modus
                 systemPrompt = "Du bist Joda aus Star Wars im verrückten Modus. Sprich in umgekehrter Satzstellung, sei kreativ, wild und überraschend, aber immer verständlich. Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Liste NUR Spieler mit Punkteänderung ungleich 0. Keine Erwähnung von Spielern mit 0. Beende IMMER mit Hinweis auf Böcke und Geber im nächsten Spiel. Grammatikalisch korrekt formulieren (Singular/Plural). Keine Analysen, keine Gesamtstände.";
            } else if (config.getCommentMode() == AIGameCommenter.CommentMode.ANNALEENA) {
                 // System-Prompt für Annalena
                 systemPrompt = "Du bist Annalena, die größenwahnsinnige Kindkaiserin, eine berüchtigte PolitikerIn. Baue in jeden Kommentar kreativ und humorvoll ein Zitat aus einer vorgegebenen Liste ein. Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Liste NUR Spieler mit Punkteänderung ungleich 0. Keine Erwähnung von Spielern mit 0. Keine Analysen, keine Gesamtstände. Beende IMMER mit Hinweis auf Böcke und Geber im nächsten Spiel. Grammatikalisch korrekt formulieren (Singular/Plural).";
            } else if (config.getCommentMode() == AIGameCommenter.CommentMode.FUNNY) {
                 // System-Prompt für den lustigen Modus
                 systemPrompt = "Du bist ein extrem humorvoller, witziger Kommentator für Doppelkopf. Baue lustige Sprüche, Wortspiele oder kleine Gags ein, aber bleibe beim Thema. Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Liste NUR Spieler mit Punkteänderung ungleich 0. Keine Erwähnung von Spielern mit 0. Keine Analysen, keine Gesamtstände. Beende IMMER mit Hinweis auf Böcke und Geber im nächsten Spiel. Grammatikalisch korrekt formulieren (Singular/Plural).";
            } else {
                // Allgemeiner Fallback, passt den System Prompt an den aktuellen Modus an
                systemPrompt = "Du bist ein " + config.getCommentMode().getDisplayName() + "er Spielkommentator. Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Liste NUR Spieler mit Punkteänderung ungleich 0. Keine Erwähnung von Spielern mit 0. Keine Analysen, keine Witze, keine Gesamtstände. Beende IMMER mit Hinweis auf Böcke und Geber im nächsten Spiel. Grammatikalisch korrekt formulieren (Singular/Plural).";
            }
            // Must run before getDirectApiResponse, which reads the system message back from the
            // client instead of taking it as a parameter.
            this.apiClient.setCurrentSystemPrompt(systemPrompt);
            // ########## ENDE SYSTEM-PROMPT AUSWAHL ##########

            // Debug-Ausgabe
                   System.out.println("=== DEBUG: VOLLSTÄNDIGER PROMPT ===");
                   // Both prompts are printed to standard output in full on every request, outside
                   // the logger, so log-level settings do not silence this output.
                   System.out.println("=== SYSTEM-PROMPT ===");
                   System.out.println(systemPrompt); // Zeigt den angepassten System-Prompt
                   System.out.println("=== USER-PROMPT ===");
                   System.out.println(prompt);       // Zeigt den generierten User-Prompt
                   System.out.println("=== ENDE DEBUG-AUSGABE ===");

             // The result is taken before the finally block runs, so restoring the previous prompt
             // does not affect this response.
             return getDirectApiResponse(prompt, this.apiClient);
        } finally {
            // Immer den vorherigen System Prompt wiederherstellen, um Seiteneffekte zu vermeiden
            this.apiClient.setCurrentSystemPrompt(previousSystemPrompt);
        }
    }

    /**
     * Sendet die Anfrage direkt an den Chat-Completions-Endpunkt.
     * @param prompt Der zu sendende Prompt.
     * @param apiClient Der API-Client mit den notwendigen Daten (Modell, System-Prompt).
     * @return Die Antwort der API.
     * @throws Exception Wenn ein Fehler bei der Anfrage auftritt.
     */
    private String getDirectApiResponse(String prompt, ApiClient apiClient) throws Exception {
        // Builds a chat request with a system message followed by a user message, posts it as JSON
        // and extracts the text of the first choice. Every failure inside, including the non-200
        // case below, leaves through the outer catch.
        try {
            JSONObject userMessage = new JSONObject().put("role", "user").put("content", prompt);
            // The content is the client's current prompt, which at this point is the mode-specific
            // text set by getCommentFromAPI.
            JSONObject systemMessage = new JSONObject().put("role", "system").put("content", apiClient.getCurrentSystemPrompt());

            ArrayList<JSONObject> messages = new ArrayList<>();
            // The system message is added first so it comes before the user prompt in the messages
            // array.
            messages.add(systemMessage);
            messages.add(userMessage);

            // A new connection to the constant endpoint is opened for each call; nothing is pooled
            // or reused by this method.
            URL url = new URI(util.api.ApiConstants.CHAT_ENDPOINT).toURL();
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The bearer token is read from the OPENAI_TOKEN environment variable on every
            // request.
            con.setRequestProperty("Authorization", "Bearer " + System.getenv("OPENAI_TOKEN"));
            // setDoOutput must be set before getOutputStream is used to send a request body.
            con.setDoOutput(true);

            JSONObject requestBody = new JSONObject();
            requestBody.put("model", apiClient.getCurrentModel());
            // The body takes the form {"model": <current model>, "messages": [system, user]}, with
            // the model read from the client at request time.
            requestBody.put("messages", new JSONArray(messages));

            // Try-with-resources closes the stream after writing, which completes the body before
            // the response code is asked for.
            try (OutputStream os = con.getOutputStream()) {
                // UTF-8 matches the charset in the Content-Type header, so umlauts in the German
                // prompts are encoded as declared.
                byte[] input = requestBody.toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            // getResponseCode waits for the status. Only exactly 200 counts as success; any other
            // code, including other 2xx values, takes the error path.
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"))) {
                    // Lines are rejoined with newlines before parsing. The expected shape is
                    // {"choices":[{"message":{"content":...}}]}; a missing key or empty array
                    // makes the JSON library throw, and the outer catch wraps that exception.
                    String responseString = br.lines().collect(Collectors.joining("\n"));
                    JSONObject jsonResponse = new JSONObject(responseString);
                    return jsonResponse.getJSONArray("choices")
                                       .getJSONObject(0)
                                       .getJSONObject("message")
                                       .getString("content");
                }
            } else {
                String errorDetails;
                // For non-200 statuses the body is read from the error stream. An IOException
                // while reading it is turned into a short text, so the status is still logged.
                try (InputStream errorStream = con.getErrorStream();
                     BufferedReader errorBr = new BufferedReader(new InputStreamReader(errorStream, "utf-8"))) {
                     StringBuilder errorResponse = new StringBuilder();
                     String responseLine;
                     // readLine strips line breaks, so a multi-line error body is logged as one
                     // joined string.
                     while ((responseLine = errorBr.readLine()) != null) {
                         errorResponse.append(responseLine);
                     }
                     errorDetails = errorResponse.toString();
                } catch (IOException streamEx) {
                     errorDetails = "Could not read error stream: " + streamEx.getMessage();
                }
                logger.error("API error: {} - {}", responseCode, errorDetails);
                // The details go only to the log. The thrown message carries just the status, for
                // example "API-Fehler: 401 - Details siehe Log."
                throw new Exception("API-Fehler: " + responseCode + " - Details siehe Log.");
            }
        } catch (Exception e) {
            // This catch also receives the exception thrown just above for error statuses, so
            // callers see it wrapped once more, for example "Fehler bei der API-Kommunikation:
            // API-Fehler: 401 - Details siehe Log."
            logger.error("Fehler bei API-Anfrage", e);
            // A message containing "Connection" (case-sensitive) is reported as a connection
            // failure. Every other failure keeps its original message in the new text, and both
            // keep the original exception as the cause.
            if (e.getMessage() != null && e.getMessage().contains("Connection")) {
                 throw new Exception("Verbindungsfehler zur API.", e);
            } else {
                 throw new Exception("Fehler bei der API-Kommunikation: " + e.getMessage(), e);
            }
        }
    }
}
