/*
 * Tests HeaderEditor against a mocked JPA chain (factory, then entity manager, then typed query),
 * so the player list comes only from whatever getResultList is stubbed to return. A private
 * subclass replaces the player selection dialog with a stub. The stub records the options and
 * current value it receives and returns a preset answer, so tests can check both what the editor
 * offers and how it treats the answer. Each test stubs the result list before constructing the
 * editor, because the verifications show that loading happens in the constructor.
 */
package test.java.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.TypedQuery;

import model.HeaderEditor;
import model.sqlite.SpielerEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class HeaderEditorTest {

    private HeaderEditor headerEditor;
    private EntityManagerFactory mockEmf;
    private EntityManager mockEm;
    /**
     * Returned only for the exact query string stubbed in setUp; its result list becomes the
     * editor's players.
     */
    private TypedQuery<SpielerEntity> mockTypedQuerySpieler;

    // Felder für die Simulation des Dialogs
    private String simulatedDialogSelection = null;
    private String[] dialogOptionsReceived = null;
    private String dialogCurrentValueReceived = null;

    // Eine testbare Unterklasse, die die Dialog-Anzeige simuliert
    private class TestableHeaderEditor extends HeaderEditor {
        public TestableHeaderEditor(EntityManagerFactory emf) {
            super(emf);
        }

        /**
         * Stands in for the real dialog. With a null parent it clears both recorded fields and
         * returns null. Otherwise it records the arguments and returns simulatedDialogSelection,
         * so a test sets that field before calling setPlayerInSheetHeader.
         */
        @Override
        protected String showPlayerSelectionDialog(Component parent, int column, String[] options, String currentValue) {
            if (parent == null) {
                dialogOptionsReceived = null;
                dialogCurrentValueReceived = null;
                return null;
            }
            dialogOptionsReceived = options;
            dialogCurrentValueReceived = currentValue;
            return simulatedDialogSelection;
        }
    }

    @BeforeEach
    void setUp() {
        mockEmf = mock(EntityManagerFactory.class);
        mockEm = mock(EntityManager.class);
        mockTypedQuerySpieler = mock(TypedQuery.class);

        // Both isOpen stubs report open, so the editor's load path reaches the query.
        when(mockEmf.isOpen()).thenReturn(true);
        when(mockEmf.createEntityManager()).thenReturn(mockEm);
        when(mockEm.isOpen()).thenReturn(true);

        // The eq matchers require this exact query string and entity class. Any other createQuery
        // call gets Mockito's default null, so changing the query in HeaderEditor breaks these
        // tests.
        when(mockEm.createQuery(eq("SELECT se FROM SpielerEntity se"), eq(SpielerEntity.class))).thenReturn(mockTypedQuerySpieler);
        // The default is an empty player list; tests that need players restub this before
        // constructing the editor.
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Collections.emptyList());

        // Clears the dialog record so each test starts with no captured arguments.
        simulatedDialogSelection = null;
        dialogOptionsReceived = null;
        dialogCurrentValueReceived = null;
    }

    // --- Teste den Konstruktor und das Laden der Daten ---
    @Test
    void testConstructor_LoadsPlayers() {
        SpielerEntity s1 = new SpielerEntity(); s1.setNickname("Nick1"); s1.setVorname("Vorname1");
        SpielerEntity s2 = new SpielerEntity(); s2.setNickname("Nick2"); s2.setVorname(null);
        List<SpielerEntity> spieler = Arrays.asList(s1, s2);
        when(mockTypedQuerySpieler.getResultList()).thenReturn(spieler);

        headerEditor = new TestableHeaderEditor(mockEmf);

        // Pins the load sequence to the constructor: open an entity manager, run the query, read
        // the results, then close the manager.
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(eq("SELECT se FROM SpielerEntity se"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).getResultList();
        verify(mockEm).close();

        // An item joins nickname and first name with a space. s2 has a null first name, so its
        // expected item is just Nick2, with no trailing space or null text.
        List<String> expectedItems = Arrays.asList("Nick1 Vorname1", "Nick2");
        assertEquals(expectedItems, headerEditor.getPlayerItems());
    }

    @Test
    void testConstructor_HandlesDBError() {
        // Overrides the setUp stub so opening the entity manager throws. The test expects the
        // constructor to absorb the exception and leave an empty, non-null item list.
        when(mockEmf.createEntityManager()).thenThrow(new RuntimeException("DB nicht erreichbar"));
        headerEditor = new TestableHeaderEditor(mockEmf);
        assertNotNull(headerEditor.getPlayerItems());
        assertTrue(headerEditor.getPlayerItems().isEmpty());
        verify(mockEmf).createEntityManager();
    }

    // --- Teste setPlayerInSheetHeader ---
    @Test
    void testSetPlayerInSheetHeader_SelectExistingPlayer() {
        SpielerEntity s1 = new SpielerEntity(); s1.setNickname("Anna"); s1.setVorname("Z");
        SpielerEntity s2 = new SpielerEntity(); s2.setNickname("Bernd"); s2.setVorname("Y");
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(s1, s2));
        headerEditor = new TestableHeaderEditor(mockEmf);

        String initialValue = "Anna Z";
        String expectedResult = "Bernd Y";
        simulatedDialogSelection = expectedResult;
        Component mockParent = mock(Component.class);

        String actualResult = headerEditor.setPlayerInSheetHeader(mockParent, 1, initialValue);

        assertEquals(expectedResult, actualResult);
        assertNotNull(dialogOptionsReceived);
        List<String> receivedOptionsList = Arrays.asList(dialogOptionsReceived);
        assertTrue(receivedOptionsList.contains("Anna Z"));
        assertTrue(receivedOptionsList.contains("Bernd Y"));
        // The current header value must reach the dialog unchanged.
        assertEquals(initialValue, dialogCurrentValueReceived);
    }

    @Test
    void testSetPlayerInSheetHeader_SelectDifferentPlayer() {
        SpielerEntity s1 = new SpielerEntity(); s1.setNickname("Nick1"); s1.setVorname("V1");
        SpielerEntity s2 = new SpielerEntity(); s2.setNickname("Nick2"); s2.setVorname("V2");
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(s1, s2));
        headerEditor = new TestableHeaderEditor(mockEmf);

        // AlterWert matches no loaded player, yet the assertions below expect it to be offered
        // alongside Nick1 V1 and Nick2 V2.
        String initialValue = "AlterWert";
        String expectedResult = "Nick1 V1";
        simulatedDialogSelection = expectedResult;
        Component mockParent = mock(Component.class);

        String actualResult = headerEditor.setPlayerInSheetHeader(mockParent, 2, initialValue);

        assertEquals(expectedResult, actualResult);
        assertNotNull(dialogOptionsReceived);
        List<String> receivedOptionsList = Arrays.asList(dialogOptionsReceived);
        assertTrue(receivedOptionsList.contains("AlterWert"));
        assertTrue(receivedOptionsList.contains("Nick1 V1"));
        assertTrue(receivedOptionsList.contains("Nick2 V2"));
        assertEquals(initialValue, dialogCurrentValueReceived);
    }

    @Test
    void testSetPlayerInSheetHeader_CancelDialog() {
        SpielerEntity s1 = new SpielerEntity(); s1.setNickname("Nick1"); s1.setVorname("V1");
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(s1));
        headerEditor = new TestableHeaderEditor(mockEmf);

        String initialValue = "Nick1 V1";
        // A null answer simulates a cancelled dialog, for which the current value is expected back
        // unchanged.
        simulatedDialogSelection = null;
        Component mockParent = mock(Component.class);

        String actualResult = headerEditor.setPlayerInSheetHeader(mockParent, 3, initialValue);

        assertEquals(initialValue, actualResult);
        assertNotNull(dialogOptionsReceived);
    }

    @Test
    void testSetPlayerInSheetHeader_SelectEmptyString() {
        SpielerEntity s1 = new SpielerEntity(); s1.setNickname("Nick1"); s1.setVorname("V1");
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(s1));
        headerEditor = new TestableHeaderEditor(mockEmf);

        String initialValue = "Nick1 V1";
        // An empty answer is expected to be treated like a cancel, keeping Nick1 V1.
        simulatedDialogSelection = "";
        Component mockParent = mock(Component.class);

        String actualResult = headerEditor.setPlayerInSheetHeader(mockParent, 4, initialValue);

        assertEquals(initialValue, actualResult);
        assertNotNull(dialogOptionsReceived);
    }

    @Test
    void testSetPlayerInSheetHeader_NullParent() {
        SpielerEntity s1 = new SpielerEntity(); s1.setNickname("Nick1"); s1.setVorname("V1");
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(s1));
        headerEditor = new TestableHeaderEditor(mockEmf);

        String initialValue = "Nick1 V1";
        // With a null parent the stub returns null without recording anything, so the result must
        // fall back to the initial value.
        Component mockParent = null;

        String actualResult = headerEditor.setPlayerInSheetHeader(mockParent, 5, initialValue);

        assertEquals(initialValue, actualResult);
        // The null options follow from the stub clearing its fields when the parent is null.
        assertNull(dialogOptionsReceived, "Dialog sollte nicht aufgerufen worden sein (wegen null parent im Mock)");
    }
}
