package jobs;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import model.Sheet;
import stubs.OpenAiStandIn;
import util.FolderStructureAndDbFile;
import util.ai.OpenAISTT;
import util.ai.OpenAITTS;
import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.AIGameCommenterListener;
import util.ai.tts.TTSEngine;
import util.api.ApiClientUIListener;
import util.api.ApiConstants;
import util.api.DokoApiClient;
import view.Center;
import view.MainFenster;
import view.MenuBar;

/**
 * Chat, game entry by chat, AI comments, speech output and speech input against the OpenAI
 * stand-in. The program takes its OpenAI address from the environment variable OPENAI_BASE_URL,
 * which a running JVM cannot change; the pom's surefire configuration sets it (and OPENAI_TOKEN)
 * to a fixed 127.0.0.1 port, and the stand-in is started here on the port of that address.
 */
class OpenAiJobsTest {

    /**
     * Started in start() and stopped in stop(); tests read its lastChatRequest to see the JSON the
     * client actually sent.
     */
    private static OpenAiStandIn standIn;
    /** Speech output of chat and commenter; the real engine has its own test. */
    private static final List<String> spoken = new CopyOnWriteArrayList<>();
    /**
     * Collects each text in spoken instead of playing it, and always reports itself available.
     */
    private static final TTSEngine tts = new TTSEngine() {
        @Override
        public void speak(String text) {
            spoken.add(text);
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    };

    @BeforeAll
    static void start() throws Exception {
        standIn = new OpenAiStandIn(URI.create(ApiConstants.OPENAI_BASE_URL).getPort()).start();
        // As in Start: ~/gamestats and its database first, then the commenter before the sheet logic asks for it
        // (a fresh one: other tests replace it)
        FolderStructureAndDbFile.initialize();
        // The static singleton field is cleared by reflection so that getInstance builds a new
        // commenter wired to this class's recording engine; otherwise it would return an instance
        // another test class created.
        Field instance = AIGameCommenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AIGameCommenter.getInstance(tts, new DokoApiClient(tts));
        // invokeAndWait blocks until the main window exists on the event thread, so the sheet and
        // menu bar are ready before any test runs.
        SwingUtilities.invokeAndWait(MainFenster::getInstance);
    }

    @AfterAll
    static void stop() {
        standIn.stop();
    }

    /**
     * One displayUpdate call; as a record it compares all four components in assertEquals.
     */
    record Reply(String sender, String content, int tokens, boolean isError) {}

    /** What DokoApiClient hands to the chat tab. */
    static class ChatTab implements ApiClientUIListener {
        /**
         * Unbounded, so callbacks from any thread never block; next() takes replies in arrival
         * order.
         */
        final BlockingQueue<Reply> replies = new LinkedBlockingQueue<>();

        ChatTab(DokoApiClient client) {
            client.addUIListener(this);
            replies.clear(); // the welcome message
        }

        /**
         * Waits up to 20 s; poll returns null on timeout, which fails the test here.
         */
        Reply next() throws InterruptedException {
            Reply reply = replies.poll(20, SECONDS);
            assertNotNull(reply, "keine Antwort im Chat");
            return reply;
        }

        @Override
        public void displayUpdate(String sender, String content, int tokens, boolean isError) {
            replies.add(new Reply(sender, content, tokens, isError));
        }

        @Override
        public void resetInputField() {}

        @Override
        public void showWaitingState() {}

        @Override
        public void hideWaitingState() {}
    }

    @Test
    void chatAnswersWithTheChosenModelAndMode() throws Exception {
        DokoApiClient client = new DokoApiClient(tts);
        ChatTab chat = new ChatTab(client);
        client.setCurrentModel(ApiConstants.MODEL_GPT4O);                       // KI-Modell menu
        client.setCurrentSystemPrompt(ApiConstants.SYSTEM_PROMPT_PROFESSIONAL); // Ctrl+3

        client.sendUserRequest("Wer gibt als Nächstes?");

        Reply reply = chat.next();
        assertEquals(new Reply("Wer gibt als Nächstes?", "Wer gibt als Nächstes?", reply.tokens(), false), reply);
        assertTrue(reply.tokens() > 0);
        JSONObject sent = standIn.lastChatRequest;
        assertEquals("gpt-4o", sent.getString("model"));
        JSONArray messages = sent.getJSONArray("messages");
        // The system prompt is expected as the last entry of the messages array, after the user
        // message.
        assertEquals(ApiConstants.SYSTEM_PROMPT_PROFESSIONAL, messages.getJSONObject(messages.length() - 1).getString("content"));
    }

    @Test
    void approvedGameJsonInTheChatBecomesASheetRow() throws Exception {
        DokoApiClient client = new DokoApiClient(tts);
        ChatTab chat = new ChatTab(client);
        client.setCurrentSystemPrompt(ApiConstants.SYSTEM_PROMPT_SPIELERFASSUNG); // Ctrl+2
        Sheet sheet = Sheet.getInstance();
        // Taken before sending, so it is the row the new game is expected to land in.
        int row = sheet.getFirstEmptyRowForAddsFromEnd();

        // A complete, already approved create action, so the client enters it without asking back.
        client.sendUserRequest("{\"Spielnummer\": 1, \"Spieltyp\": \"Solo-Herz\", \"Spieler1\": \"Graf\", \"Spieler2\": \"\", "
                + "\"Spielwert\": \"7\", \"Boecke\": \"0\", \"Action\": \"create\", \"approved\": \"yes\"}");

        // The first reply is the echo of the request and the second is the confirmation of the
        // entry.
        assertFalse(chat.next().isError());
        assertEquals("Spiel erfolgreich eingetragen!", chat.next().content());
        // An empty task on the event queue runs only after the sheet updates posted before it, so
        // the values below are read after the row is written.
        SwingUtilities.invokeAndWait(() -> {});
        // Column 9 holds the game value and column 23 the game type.
        assertEquals("7", String.valueOf(sheet.getValueAt(row, 9)));
        assertEquals("Solo-Herz", String.valueOf(sheet.getValueAt(row, 23)));
    }

    @Test
    void scoreChangeBringsACommentAndTheCommentWindowButtonsWork() throws Exception {
        // Switching off and then on puts the commenter into a freshly enabled state, whatever
        // earlier tests left.
        SwingUtilities.invokeAndWait(() -> {
            MenuBar.getInstance().disableAIComments(); // Ctrl+Shift+K
            MenuBar.getInstance().enableAIComments();  // Ctrl+K
        });
        Semaphore analysed = new Semaphore(0);
        // A permit is released each time the commenter's timer stops, which marks the end of an
        // analysis round.
        AIGameCommenter.getInitializedInstance().addListener(new AIGameCommenterListener() {
            @Override
            public void onCommenterStateChanged(boolean enabled) {}

            @Override
            public void onCommenterTimerStateChanged(boolean timerActive) {
                if (!timerActive) {
                    analysed.release();
                }
            }
        });
        // The first game after switching on is only taken as the starting point; the second one gets its comment
        analysed.drainPermits();
        // Game value 4 is entered first.
        enterGame(4);
        // Up to 60 s are allowed for the first game to be analysed before the second is entered,
        // so the second is compared against it.
        assertTrue(analysed.tryAcquire(60, SECONDS));
        enterGame(5);

        // The comment window appears once the second game has been analysed.
        waitFor(() -> commentWindow() != null, 10);
        // The window's first text pane in depth-first order is taken as the comment view.
        JTextPane comments = find(commentWindow(), JTextPane.class, p -> true);
        // the window's text as shown (getText gives HTML with umlauts as entities)
        java.util.function.Supplier<String> shown = () -> {
            try {
                return comments.getDocument().getText(0, comments.getDocument().getLength());
            } catch (javax.swing.text.BadLocationException e) {
                throw new IllegalStateException(e);
            }
        };
        // Game value 5 from the second game is expected as "+5 Punkte" in the visible text.
        waitFor(() -> shown.get().contains("+5 Punkte"), 60);

        // The Test button is expected to add an entry starting with "[Test für Spiel #".
        click("Test");
        waitFor(() -> shown.get().contains("[Test für Spiel #"), 10);

        // Cleared so that only what the Wiederholen button speaks is checked.
        spoken.clear();
        click("Wiederholen");
        assertTrue(spoken.stream().anyMatch(s -> s.startsWith("[Test für Spiel #")), spoken.toString());

        // One second earlier than now, so file timestamps with coarse resolution still count as
        // new.
        long before = System.currentTimeMillis() - 1000;
        // The click is posted with invokeLater rather than invokeAndWait; a modal confirmation
        // would keep doClick from returning until the dialog closes, so the test waits for that
        // window instead.
        SwingUtilities.invokeLater(() -> find(commentWindow(), AbstractButton.class, b -> b.getText().equals("Speichern")).doClick());
        waitFor(() -> window("Speichern erfolgreich") != null, 10);
        SwingUtilities.invokeAndWait(() -> window("Speichern erfolgreich").dispose());
        // Only files in ~/gamestats/game_comments modified since before are counted, and exactly
        // one is expected.
        File[] saved = new File(System.getProperty("user.home"), "gamestats/game_comments")
                .listFiles(f -> f.lastModified() >= before);
        assertEquals(1, saved.length);
        assertTrue(Files.readString(saved[0].toPath()).contains("[Test für Spiel #"));
    }

    @Test
    void speechOutputFetchesTheMp3AndHandsItToThePlayer() throws Exception {
        // Collects the message of every record logged by OpenAITTS while the handler is attached.
        BlockingQueue<String> log = new LinkedBlockingQueue<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord r) {
                log.add(r.getMessage());
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        };
        // The handler is removed in the finally block so later tests do not fill this queue.
        Logger.getLogger(OpenAITTS.class.getName()).addHandler(handler);
        try {
            new OpenAITTS().speak("Gut gespielt, Graf!");
            String message = nextPlayed(log);
            // All digits are pulled out of the message and read as one number, for example
            // "Spielender Audio-Chunk: 4096 Bytes" gives 4096, which must exceed 1000.
            assertTrue(Integer.parseInt(message.replaceAll("\\D", "")) > 1000, message);

            // Ein neuer Text, während ein langer noch lädt: vom alten wird nichts mehr abgespielt
            OpenAITTS engine = new OpenAITTS();
            // 35 repetitions make a long text whose audio is still loading when the next text
            // arrives.
            engine.speak("Gut gespielt, Graf! ".repeat(35));
            nextPlayed(log);
            // Speaking on the same engine while the long text is still loading.
            engine.speak("Neues Spiel.");
            // Eight seconds give any leftover chunks of the long text time to be logged.
            Thread.sleep(8000);
            // nextPlayed already took both earlier played messages off the queue, so exactly one
            // more, for the new text, is expected.
            assertEquals(1, log.stream().filter(m -> m.startsWith(PLAYED)).count(), log.toString());
        } finally {
            Logger.getLogger(OpenAITTS.class.getName()).removeHandler(handler);
        }
    }

    /**
     * Prefix of the log message OpenAITTS writes when it hands audio to the player.
     */
    private static final String PLAYED = "Spielender Audio-Chunk: ";

    /** Die nächste Meldung von OpenAITTS, dass ein Stück Audio an den Player geht. */
    private static String nextPlayed(BlockingQueue<String> log) throws InterruptedException {
        // Other log messages are skipped; each poll waits up to 20 s and fails the test on
        // timeout.
        String message;
        do {
            message = log.poll(20, SECONDS);
            assertNotNull(message, "kein Audio an den Player gegeben");
        } while (!message.startsWith(PLAYED));
        return message;
    }

    @Test
    void transcribedSpeechGoesIntoTheChat() throws Exception {
        // The window's own client is used because the transcription is delivered to that chat.
        DokoApiClient chatLogic = Center.getInstance().getDokoApiClientLogic();
        ChatTab chat = new ChatTab(chatLogic);
        // 24 kHz, 16-bit, mono, signed, little-endian: 48000 zero bytes are 24000 two-byte frames,
        // one second of silence.
        AudioFormat format = new AudioFormat(24000, 16, 1, true, false);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[48000]), format, 24000),
                AudioFileFormat.Type.WAVE, wav);

        // recordAndTranscribe hands its recording to transcribe; there is no microphone here
        Method transcribe = OpenAISTT.class.getDeclaredMethod("transcribe", byte[].class);
        transcribe.setAccessible(true);
        // The cast passes the byte array as the single argument of the varargs invoke.
        transcribe.invoke(new OpenAISTT(), (Object) wav.toByteArray());

        Reply reply = chat.next();
        // Removed because this client belongs to the main window, which outlives the test.
        chatLogic.removeUIListener(chat);
        assertTrue(reply.sender().contains(wav.size() + " Bytes"), reply.sender());
        assertEquals(reply.sender(), reply.content());
    }

    @Test
    void errorAnswerFromTheServerIsShownInTheChat() throws Exception {
        DokoApiClient client = new DokoApiClient(tts);
        ChatTab chat = new ChatTab(client);
        client.setCurrentModel("kein-modell");

        client.sendUserRequest("Hallo?");

        Reply reply = chat.next();
        assertTrue(reply.isError());
        // The client prefixes the server error with its own text and keeps the server's message.
        assertTrue(reply.content().startsWith("Fehler bei der API-Anfrage: HTTP-Fehler: 404"), reply.content());
        assertTrue(reply.content().contains("The model `kein-modell` does not exist"), reply.content());
    }

    /** A game as the sheet gets it: the value in column 9 and at two players. */
    private static void enterGame(int value) throws Exception {
        // The first empty row from the end, as in the chat test.
        Sheet sheet = Sheet.getInstance();
        int row = sheet.getFirstEmptyRowForAddsFromEnd();
        // All three cells are set in one event-thread task, so the sheet sees the game as one
        // change.
        SwingUtilities.invokeAndWait(() -> {
            sheet.setValueAt(String.valueOf(value), row, 9);
            sheet.setValueAt(String.valueOf(value), row, 2);
            sheet.setValueAt(String.valueOf(value), row, 5);
        });
    }

    private static Window commentWindow() {
        return window("KI-Spielkommentare");
    }

    /**
     * Returns the first showing dialog or frame with exactly this title, or null if there is none.
     */
    private static Window window(String title) {
        for (Window w : Window.getWindows()) {
            // Other windows get an empty title and never match a non-empty one.
            String t = w instanceof JDialog d ? d.getTitle() : w instanceof java.awt.Frame f ? f.getTitle() : "";
            if (w.isShowing() && title.equals(t)) {
                return w;
            }
        }
        return null;
    }

    private static void click(String button) throws Exception {
        // Runs on the event thread and waits for it; the button is matched by its exact text in
        // the comment window.
        SwingUtilities.invokeAndWait(() -> find(commentWindow(), AbstractButton.class, b -> b.getText().equals(button)).doClick());
    }

    /**
     * Depth-first, parent before children; returns the first match or null.
     */
    private static <T> T find(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The condition is checked on the event thread about every 200 ms; after the deadline the last
     * result is asserted.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // A one-element array, because the lambda can only write to an effectively final holder.
        boolean[] met = {false};
        while (!met[0] && System.currentTimeMillis() < end) {
            SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
            Thread.sleep(200);
        }
        assertTrue(met[0], "nicht eingetreten innerhalb " + seconds + " s");
    }
}
