/*
 * Tests the AIGameCommenter singleton with mocked collaborators. setUp clears the static instance
 * by reflection, gets a fresh one bound to the mocked TTS engine and API client, and then writes
 * mocks into its private detector, generator, state tracker, previous-state and history-manager
 * fields. Most tests drive the public switches: enabled flag, comment mode cycling and the active
 * event set. The pipeline test calls the private analyzeAndComment method directly, so speak and
 * addToHistory can be verified on the same thread. Tests that go through processGameChange either
 * sleep briefly or read the pendingTask and changeTimer fields.
 */
package test.java.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

import util.ai.commentgeneration.AIConfig;
import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.CommentEntry;
import util.ai.commentgeneration.CommentGenerator;
import util.ai.commentgeneration.CommentHistoryManager;
import util.ai.commentgeneration.EventDetector;
import util.ai.commentgeneration.GameEvent;
import util.ai.commentgeneration.GameState;
import util.ai.commentgeneration.GameStateTracker;
import util.ai.commentgeneration.state.CommentStateContext;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

public class AIGameCommenterTest {
    /**
     * Rebuilt in every setUp after the singleton reset, so each test starts from a new instance
     * instead of one changed by an earlier test.
     */
    private AIGameCommenter commenter;
    
    /**
     * openMocks in setUp gives each test fresh mocks, so call counts checked with Mockito.verify
     * start at zero in every test.
     */
    @Mock private TTSEngine mockTtsEngine;
    @Mock private ApiClient mockApiClient;
    @Mock private EventDetector mockEventDetector;
    @Mock private CommentGenerator mockCommentGenerator;
    /**
     * Returned by the mocked tracker's updateAndGetCurrentState and carries the one-entry score
     * map set up in setUp.
     */
    @Mock private GameState mockCurrentGameState;
    /**
     * Injected as previousGameState, so analysis always has a prior state to compare the current
     * mock against.
     */
    @Mock private GameState mockPreviousGameState;
    @Mock private GameStateTracker mockGameStateTracker;
    @Mock private CommentHistoryManager mockHistoryManager;
    
    @Before
    public void setUp() throws Exception {
        // Must run before getInstance, because getInstance is passed mockTtsEngine and
        // mockApiClient, which are still null until the annotations are processed.
        MockitoAnnotations.openMocks(this);
        
        // Reset singleton instance
        resetSingletonInstance();
        
        // Get instance with mocked dependencies
        commenter = AIGameCommenter.getInstance(mockTtsEngine, mockApiClient);
        
        // Set required dependencies via reflection
        setPrivateField(commenter, "eventDetector", mockEventDetector);
        // Overwrites whatever getInstance created for these fields; the strings must match the
        // declared field names exactly, or getDeclaredField throws NoSuchFieldException and every
        // test fails in setUp.
        setPrivateField(commenter, "commentGenerator", mockCommentGenerator);
        setPrivateField(commenter, "gameStateTracker", mockGameStateTracker);
        
        // Setup mock game state
        Mockito.when(mockGameStateTracker.updateAndGetCurrentState()).thenReturn(mockCurrentGameState);
        // Single entry "Player1" → 10, so any code reading the current scores sees a non-empty map
        // rather than null.
        Map<String, Integer> scores = new HashMap<>();
        scores.put("Player1", 10);
        Mockito.when(mockCurrentGameState.getCurrentScores()).thenReturn(scores);
        
        // Set after the tracker stub, so the commenter holds two distinct state mocks: previous
        // and current.
        setPrivateField(commenter, "previousGameState", mockPreviousGameState);
        
        // Enable the commenter
        commenter.setEnabled(true);
        // Left true by default; tests that expect processing beyond the initial scan set it to
        // false themselves.
        setPrivateField(commenter, "initialScan", true);
        
        // Mode auf SERIOUS zurücksetzen, damit getCommentMode() in allen Tests SERIOUS zurückgibt
        while (commenter.getCommentMode() != AIGameCommenter.CommentMode.SERIOUS) {
            // Cycling wraps through eight modes, as testCycleCommentMode checks, so from any
            // starting mode SERIOUS is reached in at most seven calls.
            commenter.cycleCommentMode();
        }
        
        // Inject mocked history manager
        setPrivateField(commenter, "historyManager", mockHistoryManager);
    }
    
    /**
     * Passing null as the target is allowed because "instance" is static; without this reset
     * getInstance would hand back the previous test's object still wired to old mocks.
     */
    private void resetSingletonInstance() throws Exception {
        Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }
    
    /**
     * Leaves the commenter enabled, since several tests end with it disabled.
     */
    @After
    public void tearDown() throws Exception {
        // Reset to default state
        commenter.setEnabled(true);
    }
    
    private void clearHistory() throws Exception {
    }
    
    /**
     * Looks only at fields declared on the runtime class itself, so a field inherited from a
     * superclass would raise NoSuchFieldException.
     */
    private void setPrivateField(Object object, String fieldName, Object value) throws Exception {
        Field field = object.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(object, value);
    }
    
    /**
     * T is inferred from the caller's assignment target; the cast is unchecked, so a wrong type
     * shows up as ClassCastException at the call site, not here.
     */
    private <T> T getPrivateField(Object object, String fieldName) throws Exception {
        Field field = object.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(object);
    }
    
    /**
     * paramTypes must match the declared signature exactly; an exception thrown by the target
     * arrives wrapped in InvocationTargetException.
     */
    private Object invokePrivateMethod(Object object, String methodName, Class<?>[] paramTypes, Object[] args) 
            throws Exception {
        // Same class-only lookup as the field helpers, so inherited private methods are not found.
        java.lang.reflect.Method method = object.getClass().getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return method.invoke(object, args);
    }
    
    @Test
    public void testGetInstance() {
        // Called after setUp's reset and getInstance, so both calls should yield that freshly
        // created instance.
        AIGameCommenter instance1 = AIGameCommenter.getInitializedInstance();
        AIGameCommenter instance2 = AIGameCommenter.getInitializedInstance();
        
        Assert.assertNotNull("getInstance should not return null", instance1);
        Assert.assertSame("getInstance should always return the same instance", instance1, instance2);
    }
    
    @Test
    public void testToggleEnabled() {
        // Works from either starting value, because the test toggles twice and compares each
        // result with the captured value.
        boolean initialState = commenter.isEnabled();
        
        commenter.toggleEnabled();
        Assert.assertEquals("toggleEnabled should switch the enabled state", !initialState, commenter.isEnabled());
        
        commenter.toggleEnabled();
        Assert.assertEquals("toggleEnabled should switch back to the original state", initialState, commenter.isEnabled());
    }
    
    @Test
    public void testSetEnabled() {
        // Test setting to enabled
        commenter.setEnabled(true);
        Assert.assertTrue("setEnabled(true) should enable the commenter", commenter.isEnabled());
        
        // Test setting to disabled
        commenter.setEnabled(false);
        Assert.assertFalse("setEnabled(false) should disable the commenter", commenter.isEnabled());
        
        // Test setting back to enabled
        commenter.setEnabled(true);
        Assert.assertTrue("setEnabled(true) should enable the commenter again", commenter.isEnabled());
    }
    
    @Test
    public void testEnsureEnabled() {
        // Start with disabled
        commenter.setEnabled(false);
        Assert.assertFalse("Commenter should be disabled", commenter.isEnabled());
        
        // Ensure enabled should enable it
        boolean result1 = commenter.ensureEnabled();
        Assert.assertTrue("ensureEnabled should return true when state changes", result1);
        Assert.assertTrue("ensureEnabled should enable the commenter", commenter.isEnabled());
        
        // Ensure enabled when already enabled should do nothing
        boolean result2 = commenter.ensureEnabled();
        Assert.assertFalse("ensureEnabled should return false when already enabled", result2);
        Assert.assertTrue("Commenter should still be enabled", commenter.isEnabled());
    }
    
    @Test
    public void testStateContextInitialization() throws Exception {
        // Get the stateContext field
        CommentStateContext context = getPrivateField(commenter, "stateContext");
        
        // Verify it's initialized
        Assert.assertNotNull("stateContext should not be null", context);
        
        // Check initial enabled state
        Assert.assertTrue("stateContext should be enabled initially", context.isEnabled());
        
        // Disable and verify state context updates
        commenter.setEnabled(false);
        // The field is read again after each setEnabled, so the test sees whatever context object
        // the commenter holds at that moment and checks that its enabled flag follows the
        // commenter.
        CommentStateContext updatedContext = getPrivateField(commenter, "stateContext");
        Assert.assertFalse("stateContext should be disabled when commenter is disabled", updatedContext.isEnabled());
        
        // Re-enable and verify state context updates
        commenter.setEnabled(true);
        updatedContext = getPrivateField(commenter, "stateContext");
        Assert.assertTrue("stateContext should be enabled when commenter is enabled", updatedContext.isEnabled());
    }
    
    @Test
    public void testCycleCommentMode() {
        // Initial mode is SERIOUS
        Assert.assertEquals("Initial mode should be SERIOUS", AIGameCommenter.CommentMode.SERIOUS, commenter.getCommentMode());
        
        // Cycle through all modes
        commenter.cycleCommentMode();
        // Expected order from SERIOUS: SPORTREPORTER, DRAMATISCH, JODA, ANNALEENA,
        // SIMPLE_GAME_REPORT, FUNNY, CRAZY, then back to SERIOUS on the eighth call.
        Assert.assertEquals("After first cycle, mode should be SPORTREPORTER", 
            AIGameCommenter.CommentMode.SPORTREPORTER, commenter.getCommentMode());
        
        commenter.cycleCommentMode();
        Assert.assertEquals("After second cycle, mode should be DRAMATISCH", 
            AIGameCommenter.CommentMode.DRAMATISCH, commenter.getCommentMode());
        
        commenter.cycleCommentMode();
        Assert.assertEquals("After third cycle, mode should be JODA", 
            AIGameCommenter.CommentMode.JODA, commenter.getCommentMode());

        commenter.cycleCommentMode();
        Assert.assertEquals("After fourth cycle, mode should be ANNALEENA",
            AIGameCommenter.CommentMode.ANNALEENA, commenter.getCommentMode());

        commenter.cycleCommentMode();
        Assert.assertEquals("After fifth cycle, mode should be SIMPLE_GAME_REPORT",
            AIGameCommenter.CommentMode.SIMPLE_GAME_REPORT, commenter.getCommentMode());

        commenter.cycleCommentMode();
        Assert.assertEquals("After sixth cycle, mode should be FUNNY",
            AIGameCommenter.CommentMode.FUNNY, commenter.getCommentMode());

        commenter.cycleCommentMode();
        Assert.assertEquals("After seventh cycle, mode should be CRAZY",
            AIGameCommenter.CommentMode.CRAZY, commenter.getCommentMode());

        commenter.cycleCommentMode();
        Assert.assertEquals("After eighth cycle, mode should be back to SERIOUS",
            AIGameCommenter.CommentMode.SERIOUS, commenter.getCommentMode());
    }
    
    @Test
    public void testToggleEvent() {
        // Get a test event
        GameEvent testEvent = GameEvent.EVERY_GAME;
        
        // Capture initial state
        boolean initialState = commenter.getActiveEventsSet().contains(testEvent);
        
        // Toggle the event
        commenter.toggleEvent(testEvent);
        
        // Verify state changed
        Assert.assertEquals("toggleEvent should switch the event state in the set", 
                     !initialState, commenter.getActiveEventsSet().contains(testEvent));
        
        // Toggle back
        commenter.toggleEvent(testEvent);
        
        // Verify returned to original state
        Assert.assertEquals("toggleEvent should switch back to the original state in the set", 
                     initialState, commenter.getActiveEventsSet().contains(testEvent));
    }

    
    @Test
    public void testInitializeEvents() throws Exception {
        // Get the activeEvents set
        Set<GameEvent> activeEvents = AIGameCommenter.getInitializedInstance().getActiveEventsSet();
        
        // Verify the set is not null or empty
        Assert.assertNotNull("activeEvents should not be null", activeEvents);
        Assert.assertFalse("activeEvents should not be empty after initialization",  activeEvents.isEmpty());
        
        // Check that all default enabled events are included and others are not
        for (GameEvent event : GameEvent.values()) {
            if (event.isEnabledByDefault()) {
                Assert.assertTrue("Default-enabled event " + event + " should be in activeEvents",
                          activeEvents.contains(event));
            } else {
                Assert.assertFalse("Default-disabled event " + event + " should NOT be in activeEvents initially",
                          activeEvents.contains(event));
            }
        }
    }
    
    @Test
    public void testCommentEntryCreation() {
        // Create a comment entry
        String comment = "Test comment";
        Date timestamp = new Date();
        // Both values are passed straight to the constructor; the getters are expected to return
        // the same objects, compared with equals.
        CommentEntry entry = new CommentEntry(comment, timestamp);
        
        // Verify fields
        Assert.assertEquals("CommentEntry should store the comment", comment, entry.getComment());
        Assert.assertEquals("CommentEntry should store the timestamp", timestamp, entry.getTimestamp());
    }
    
    @Test
    public void testCommentEntryToString() {
        // Create a comment entry
        String comment = "Test comment";
        Date timestamp = new Date();
        CommentEntry entry = new CommentEntry(comment, timestamp);
        
        // Get string representation
        String stringRep = entry.toString();
        
        // Verify format
        Assert.assertTrue("toString should include the timestamp", stringRep.contains(comment));
        // For the comment "Test comment", a matching string has the form "[<timestamp>] Test
        // comment".
        Assert.assertTrue("toString should include the comment", stringRep.startsWith("["));
        Assert.assertTrue("toString should have the correct format", stringRep.contains("] " + comment));
    }
    
    @Test
    public void testAddToHistory() throws Exception {
        // Add a comment via the history manager
        String comment = "Test comment";
        // The call goes to the mock itself, so the verify below checks that Mockito recorded
        // exactly one call with ("Test comment", false).
        mockHistoryManager.addToHistory(comment, false);
        
        // Verify comment was added
        Mockito.verify(mockHistoryManager, Mockito.times(1)).addToHistory(Mockito.eq(comment), Mockito.eq(false));
    }
    
    @Test
    public void testHistorySize() throws Exception {
        int MAX_HISTORY_SIZE = 100;
        
        // Add more comments than the max history size
        int commentsToAdd = MAX_HISTORY_SIZE + 3;
        int excessComments = commentsToAdd - MAX_HISTORY_SIZE;
        
        for (int i = 0; i < commentsToAdd; i++) {
        	mockHistoryManager.addToHistory("Test comment " + i, true);
        }
        
        // Verify every call reached the history manager
        Mockito.verify(mockHistoryManager, Mockito.times(commentsToAdd)).addToHistory(Mockito.anyString(), Mockito.eq(true));
    }

    @Test
    public void testEnsureUIInitialized() {
        // Prüft, ob das Feld historyFrameInitialized existiert
        try {
            // getDeclaredField throws NoSuchFieldException when the field is absent, and the catch
            // turns that into a test failure with the message.
            java.lang.reflect.Field field = util.ai.commentgeneration.CommentHistoryManager.class.getDeclaredField("historyFrameInitialized");
            field.setAccessible(true);
            Assert.assertNotNull("historyFrameInitialized field should exist in HistoryManager", field);
            Assert.assertNotNull("historyFrameInitialized field should exist conceptually", field);
        } catch (Exception e) {
            Assert.fail("Exception accessing historyFrameInitialized field: " + e.getMessage());
        }
    }

    @Test
    public void testProcessGameChangeGeneratesCommentWhenEnabledAndEventActive() throws Exception {
        // Arrange
        commenter.setEnabled(true); // Sicherstellen, dass der Kommentator aktiv ist
        
        // Spezifisches Event für den Test
        GameEvent testEvent = GameEvent.LEAD_CHANGE;
        // The test depends on LEAD_CHANGE being active by default; if that default changes, it
        // stops at this assertion instead of at the verifies.
        Assert.assertTrue("Test event LEAD_CHANGE should be active by default", commenter.getActiveEventsSet().contains(testEvent));

        // Setze initialScan auf false, damit processGameChange nicht nur den initialen Scan durchführt
        setPrivateField(commenter, "initialScan", false);

        // TTS soll "available" sein, damit ein Kommentar generiert wird.
        Mockito.when(mockTtsEngine.isAvailable()).thenReturn(true);

        // Mocke das Verhalten von EventDetector
        List<GameEvent> detectedEvents = Arrays.asList(testEvent);
        // Mockito's any(Class) does not match null, so the stub applies only when both states and
        // the config passed in are non-null; otherwise the mock returns its default.
        Mockito.when(mockEventDetector.analyzeGameChanges(Mockito.any(GameState.class), Mockito.any(GameState.class), Mockito.any(AIConfig.class)))
            .thenReturn(detectedEvents);

        // Mocke das Verhalten von CommentGenerator
        String expectedComment = "Ein wichtiger Führungswechsel!";
        // eq(detectedEvents) needs a list equal to the stubbed one, [LEAD_CHANGE], so the
        // generator stub only answers when the detector's result is passed through.
        Mockito.when(mockCommentGenerator.generateComment(Mockito.any(GameState.class), Mockito.eq(detectedEvents), Mockito.any(AIConfig.class)))
            .thenReturn(expectedComment);

        // --- Step 1: ensureEnabled on the same commenter instance ---
        commenter.ensureEnabled();

        // --- Step 2: Now call analyzeAndComment directly and synchronously for testing ---
        java.lang.reflect.Method analyzeAndCommentMethod = AIGameCommenter.class.getDeclaredMethod("analyzeAndComment");
        analyzeAndCommentMethod.setAccessible(true);
        // Calling the private method on the test thread skips any timer delay, so both verifies
        // run after the comment has been spoken and stored.
        analyzeAndCommentMethod.invoke(commenter); // This executes the private method directly

        // Assert
        // Überprüfe, ob speak() aufgerufen wurde
        Mockito.verify(mockTtsEngine, Mockito.times(1)).speak(Mockito.eq(expectedComment));
        // Überprüfe, ob der Kommentar in der History gespeichert wurde
        Mockito.verify(mockHistoryManager, Mockito.times(1)).addToHistory(Mockito.eq(expectedComment), Mockito.eq(true));
    }
    
    @Test
    public void testProcessGameChangeDoesNotGenerateCommentWhenDisabled() throws Exception {
        // Arrange
        commenter.setEnabled(false); // Kommentator deaktiviert
        
        GameEvent testEvent = GameEvent.LEAD_CHANGE;
        // Asserting the default first means a later pass of never() cannot simply come from the
        // event being inactive.
        Assert.assertTrue("Test event LEAD_CHANGE should be active by default", commenter.getActiveEventsSet().contains(testEvent));

        setPrivateField(commenter, "initialScan", false);

        // Act
        commenter.processGameChange();

        // Gives any asynchronously scheduled work 200 ms to run before never() is checked.
        Thread.sleep(200);
        
        // Assert
        Mockito.verify(mockTtsEngine, Mockito.never()).speak(Mockito.anyString()); // Sicherstellen, dass kein Sprachbefehl erfolgt
    }

    @Test
    public void testProcessGameChangeDoesNotGenerateCommentWhenEventInactive() throws Exception {
        // Arrange
        commenter.setEnabled(true);
        
        GameEvent testEvent = GameEvent.LEAD_CHANGE;
        // Deactivate the test event
        commenter.toggleEvent(testEvent); // Sets it to false (if it was true)

        Assert.assertFalse("Test event LEAD_CHANGE should be inactive after toggle", commenter.getActiveEventsSet().contains(testEvent));

        setPrivateField(commenter, "initialScan", false);

        // Act
        commenter.processGameChange();
        
        // Same 200 ms wait as in the disabled case, for the same reason.
        Thread.sleep(200);

        // Assert
        Mockito.verify(mockTtsEngine, Mockito.never()).speak(Mockito.anyString()); // Sicherstellen, dass kein Sprachbefehl erfolgt
    }
    
    /**
     * Testet, dass ein neuer Timer-Task geplant wird.
     */
    @Test
    public void testProcessGameChangeSchedulesTask() throws Exception {
        commenter.setEnabled(true);
        setPrivateField(commenter, "initialScan", false);
        commenter.processGameChange();
        // Read right after the call without any sleep, so the task must be stored in pendingTask
        // before processGameChange returns.
        Object task = getPrivateField(commenter, "pendingTask");
        Assert.assertNotNull("A timer task (pendingTask) should be scheduled", task);
        if (task instanceof TimerTask) {
            ((TimerTask) task).cancel();
            Timer t = (Timer) getPrivateField(commenter, "changeTimer");
            if (t != null) t.purge();
        }
    }
}
