/*
 * Tests the DbGameStats singleton by putting Mockito mocks in place of its player DAO, session DAO
 * and entity manager factory before each test, then checking return values and which mock calls
 * happened. Because the singleton outlives this class, the real factory and DAOs are saved once
 * before any test runs and put back after the last one. Mocks are created fresh for every test,
 * but the singleton itself is never recreated. Any state a test leaves on it, such as the game
 * session or a nulled DAO, is therefore overwritten in setUp.
 */
package test.java.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;
import javax.swing.table.DefaultTableModel;

import model.DbGameStats;
import model.sqlite.SessiontableEntity;
import model.sqlite.SessiontableEntityImpl;
import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DbGameStatsTest {

    /**
     * The same singleton object in every test, so setUp must reassign every collaborator a test
     * may have changed.
     */
    private DbGameStats dbGameStats;

    // Mock-Objekte
    private SpielerEntityImpl mockSpielerDAO;
    /**
     * Factory mock: setUp stubs it to report itself open and to hand out mockEm.
     */
    private EntityManagerFactory mockEmf;
    private EntityManager mockEm;
    private Query mockQuery;
    private EntityTransaction mockTransaction;
    private SessiontableEntityImpl mockSessionDAO;

    // Factory und DAOs des Programms; die folgenden Testklassen derselben JVM brauchen sie wieder.
    private static EntityManagerFactory realEmf;
    /**
     * Held statically so tearDownAll, which is static and runs once, can restore them.
     */
    private static SpielerEntityImpl realSpielerDAO;
    private static SessiontableEntityImpl realSessionDAO;

    @BeforeAll
    public static void keepReal() {
        // BeforeAll runs before the first BeforeEach, so these getters still return the program's
        // objects and not the mocks.
        realEmf = DbGameStats.getInstance().getEntityManagerFactory();
        realSpielerDAO = DbGameStats.getInstance().getSpielerEntityDAO();
        realSessionDAO = DbGameStats.getInstance().getSessiontableEntityDAO();
    }

    /**
     * Runs before each test, so a test that sets the session DAO to null does not affect the next
     * test.
     */
    @BeforeEach
    public void setUp() throws Exception {
        // Erstelle Mocks
        mockSpielerDAO = mock(SpielerEntityImpl.class);
        mockEmf = mock(EntityManagerFactory.class);
        mockEm = mock(EntityManager.class);
        mockQuery = mock(Query.class);
        mockTransaction = mock(EntityTransaction.class);
        mockSessionDAO = mock(SessiontableEntityImpl.class);

        // Hole die Singleton-Instanz
        dbGameStats = DbGameStats.getInstance();

        // *** Injiziere die Mocks über die Setter-Methoden ***
        dbGameStats.setSpielerEntityDAO(mockSpielerDAO);
        // Set directly: setEntityManagerFactory would close the program's factory, whose
        // EntityManagers other classes (HallOfFame) keep for the whole run.
        java.lang.reflect.Field emfField = DbGameStats.class.getDeclaredField("managerFactory");
        // getDeclaredField looks the field up by the name "managerFactory"; if DbGameStats renames
        // it, NoSuchFieldException makes every test fail in setUp. setAccessible allows the write
        // even when the field is not public.
        emfField.setAccessible(true);
        emfField.set(dbGameStats, mockEmf);
        dbGameStats.setSessiontableEntityDAO(mockSessionDAO);

        // *** Konfiguriere das Verhalten der Mocks für alle Tests ***
        when(mockEmf.isOpen()).thenReturn(true);
        when(mockEmf.createEntityManager()).thenReturn(mockEm);
        when(mockEm.isOpen()).thenReturn(true);
        // anyString lets the stub match whatever SQL text getFileNamesFromDatabase builds, so the
        // tests do not depend on the query.
        when(mockEm.createNativeQuery(anyString())).thenReturn(mockQuery); // Für getFileNames...
        when(mockEm.getTransaction()).thenReturn(mockTransaction);


        // The singleton keeps the session value between tests; testGetSetGameSession relies on it
        // starting as null.
        dbGameStats.setGameSession(null); // Session zurücksetzen
    }

    /** Gibt dem Singleton für die folgenden Testklassen wieder echte Factory und DAOs. */
    @AfterAll
    public static void tearDownAll() {
        DbGameStats.getInstance().setSpielerEntityDAO(realSpielerDAO);
        DbGameStats.getInstance().setSessiontableEntityDAO(realSessionDAO);
        // Restored last through the setter. At this point the field holds the last test's mock, so
        // any handling of the previous factory in the setter lands on that mock.
        DbGameStats.getInstance().setEntityManagerFactory(realEmf);
    }

    @Test
    public void testUpdateDatabaseFromTableModel_MinimalUpdateSetsColumnsAndUpdated() {
        // --- Arrange ---
        int sessionIdInDb = 42;

        // The row has 24 cells, matching the column count DokoTableModel uses. Column 0 holds the
        // id as an Integer and the rest are strings.
        int cols = 24;
        DefaultTableModel model = new DefaultTableModel(0, cols);
        Object[] dummyData = new Object[cols];
        dummyData[0] = sessionIdInDb;
        dummyData[1] = "Alpha";
        dummyData[2] = "Beta";
        dummyData[3] = "Gamma";
        dummyData[4] = "Delta";
        dummyData[5] = "Epsilon";
        dummyData[6] = "Zeta";
        dummyData[7] = "Eta";
        dummyData[8] = "8";
        dummyData[9] = "Spieler";
        dummyData[10] = "10";
        dummyData[11] = "B1";
        dummyData[12] = "B2";
        dummyData[13] = "B3";
        dummyData[14] = "B4";
        dummyData[15] = "B5";
        dummyData[16] = "B6";
        dummyData[17] = "B7";
        dummyData[18] = "B8";
        dummyData[19] = "B9";
        dummyData[20] = "B10";
        dummyData[21] = "B11";
        dummyData[22] = "B12";
        dummyData[23] = "SpieltypX";
        model.addRow(dummyData);

        // A real entity, not a mock, so the values the update method sets can be read back by the
        // asserts below.
        SessiontableEntity entityFromMock = new SessiontableEntity();
        entityFromMock.setId(sessionIdInDb);

        // Only id 42 is stubbed. Because column 0 holds 42, the method must read the id from that
        // cell to find this entity.
        when(mockSessionDAO.getEntryByIDOrNull(sessionIdInDb)).thenReturn(entityFromMock);

        // --- Act ---
        dbGameStats.updateDatabaseFromTableModel(model);

        // --- Assert ---
        assertEquals("42", entityFromMock.getColumn0());
        assertEquals("Alpha", entityFromMock.getColumn1());
        assertEquals("Beta", entityFromMock.getColumn2());
        assertEquals("Gamma", entityFromMock.getColumn3());
        assertEquals("Delta", entityFromMock.getColumn4());
        assertEquals("Epsilon", entityFromMock.getColumn5());
        assertEquals("Zeta", entityFromMock.getColumn6());
        assertEquals("Eta", entityFromMock.getColumn7());
        assertEquals("8", entityFromMock.getColumn8());
        assertEquals("Spieler", entityFromMock.getColumn9());
        assertEquals("10", entityFromMock.getColumn10());
        assertEquals("B1", entityFromMock.getColumn11());
        assertEquals("B2", entityFromMock.getColumn12());
        assertEquals("B3", entityFromMock.getColumn13());
        assertEquals("B4", entityFromMock.getColumn14());
        assertEquals("B5", entityFromMock.getColumn15());
        assertEquals("B6", entityFromMock.getColumn16());
        assertEquals("B7", entityFromMock.getColumn17());
        assertEquals("B8", entityFromMock.getColumn18());
        assertEquals("B9", entityFromMock.getColumn19());
        assertEquals("B10", entityFromMock.getColumn20());
        assertEquals("B11", entityFromMock.getColumn21());
        assertEquals("B12", entityFromMock.getColumn22());
        assertEquals("SpieltypX", entityFromMock.getColumn23());

        // Prüfe, ob das Feld "updated" des Entity gesetzt wurde
        assertNotNull(entityFromMock.getUpdated());
        // Only checks that a non-empty value was set, not its format.
        assertFalse(entityFromMock.getUpdated().isEmpty());

        // Verifizierung der Datenbankoperationen
        verify(mockEm).getTransaction();
        verify(mockTransaction).begin();
        verify(mockEm).merge(entityFromMock);
        verify(mockTransaction).commit();
    }

    @Test
    public void testSingletonInstance() {
        // Two calls must yield the identical object, not just equal ones.
        DbGameStats instance1 = DbGameStats.getInstance();
        DbGameStats instance2 = DbGameStats.getInstance();
        assertNotNull(instance1);
        assertSame(instance1, instance2);
    }

    @Test
    public void testSplitFileName() {
        // Both backslash and forward slash act as separators, and the last segment is returned.
        assertEquals("MyFile.txt", dbGameStats.splitFileName("C:\\Users\\Beispielnutzer\\Documents\\MyFile.txt"));
        assertEquals("MyFile.txt", dbGameStats.splitFileName("/home/user/docs/MyFile.txt"));
        assertEquals("JustAFile.log", dbGameStats.splitFileName("JustAFile.log"));
        // null gives a fixed German message instead of an exception or null.
        assertEquals("kein Dateiname vorhanden", dbGameStats.splitFileName(null));
        assertEquals("", dbGameStats.splitFileName("")); // Leerer String bleibt leer
        // A trailing separator does not give an empty name. "C:\\Users\\Beispielnutzer\\" yields
        // "Beispielnutzer", the last non-empty segment.
        assertEquals("Beispielnutzer", dbGameStats.splitFileName("C:\\Users\\Beispielnutzer\\"));
    }

    // --- Testmethoden für GameSession ---

    @Test
    public void testGetSetGameSession() {
        assertNull(dbGameStats.getGameSession()); // Initial im setUp
        String testSession = "MeineTestSession_123";
        dbGameStats.setGameSession(testSession);
        assertEquals(testSession, dbGameStats.getGameSession());
        dbGameStats.setGameSession(null);
        assertNull(dbGameStats.getGameSession());
        // An empty string is stored as given and not turned into null.
        dbGameStats.setGameSession("");
        assertEquals("", dbGameStats.getGameSession());
    }

    @Test
    public void testGetPlayerByNickName_Found() {
        String nickName = "maxi";
        SpielerEntity mockEntity = new SpielerEntity();
        mockEntity.setVorname("Max");
        mockEntity.setName("Mustermann");

        when(mockSpielerDAO.getEntryByNick(nickName)).thenReturn(mockEntity);

        // The first argument, 1, is passed in every test here, but its effect is not checked.
        String result = dbGameStats.getPlayerByNickName(1, nickName);

        // First name and surname are joined with a single space.
        assertEquals("Max Mustermann", result);
        verify(mockSpielerDAO).getEntryByNick(nickName);
    }



    @Test
    public void testGetPlayerByNickName_NotFound_ThrowsNPE() {
        String nickName = "unbekannt";
        // Simuliere eine NullPointerException innerhalb des DAO
        when(mockSpielerDAO.getEntryByNick(nickName)).thenThrow(new NullPointerException("Spieler nicht gefunden"));

        // The DAO's NullPointerException does not reach the caller; the fallback text is returned
        // instead.
        String result = dbGameStats.getPlayerByNickName(1, nickName);

        assertEquals("Unbekannt", result); // NPE wird abgefangen
        verify(mockSpielerDAO).getEntryByNick(nickName);
    }

    @Test
    public void testGetPlayerByNickName_NotFound_ReturnsNull() {
        String nickName = "gibtnull";
        // DAO liefert null
        when(mockSpielerDAO.getEntryByNick(nickName)).thenReturn(null);

        String result = dbGameStats.getPlayerByNickName(1, nickName);

        assertEquals("Unbekannt", result); // null wird abgefangen
        verify(mockSpielerDAO).getEntryByNick(nickName);
    }

    @Test
    public void testGetPlayerByNickName_Found_NullVorname() {
        String nickName = "noVorname";
        SpielerEntity mockEntity = new SpielerEntity();
        mockEntity.setVorname(null);
        mockEntity.setName("Nachname");

        when(mockSpielerDAO.getEntryByNick(nickName)).thenReturn(mockEntity);

        String result = dbGameStats.getPlayerByNickName(1, nickName);

        // A null first name is dropped with no leading space.
        assertEquals("Nachname", result); // Erwartet nur den Nachnamen
        verify(mockSpielerDAO).getEntryByNick(nickName);
    }

    @Test
    public void testGetPlayerByNickName_Found_NullName() {
        String nickName = "noName";
        SpielerEntity mockEntity = new SpielerEntity();
        mockEntity.setVorname("Vorname");
        mockEntity.setName(null); // Nachname ist null

        when(mockSpielerDAO.getEntryByNick(nickName)).thenReturn(mockEntity);

        String result = dbGameStats.getPlayerByNickName(1, nickName);

        // A null surname is dropped with no trailing space.
        assertEquals("Vorname", result); // Erwartet nur den Vornamen
        verify(mockSpielerDAO).getEntryByNick(nickName);
    }

    @Test
    public void testGetPlayerByNickName_Found_BothNull() {
        String nickName = "bothNull";
        SpielerEntity mockEntity = new SpielerEntity();
        mockEntity.setVorname(null); // Vorname ist null
        mockEntity.setName(null); // Nachname ist null

        when(mockSpielerDAO.getEntryByNick(nickName)).thenReturn(mockEntity);

        String result = dbGameStats.getPlayerByNickName(1, nickName);

        // Both parts null gives the fallback "Unbekannt", not an empty string.
        assertEquals("Unbekannt", result);
        verify(mockSpielerDAO).getEntryByNick(nickName);
    }

    @Test
    public void testGetPlayerByNickName_DAO_ThrowsOtherException() {
        String nickName = "errorDAO";
        when(mockSpielerDAO.getEntryByNick(nickName)).thenThrow(new RuntimeException("Datenbankfehler"));

        String result = dbGameStats.getPlayerByNickName(1, nickName);

        // Any RuntimeException from the DAO also yields the fallback.
        assertEquals("Unbekannt", result); // Auch andere Exceptions werden abgefangen
        verify(mockSpielerDAO).getEntryByNick(nickName);
    }



    @Test
    public void testGetFileNamesFromDatabase_Success() {
        // --- Arrange ---
        List<String> expectedFileNames = Arrays.asList("file1.csv", "game_log.txt", "another.doko");
        // getFileNamesFromDatabase opens its own EntityManager from the factory, runs a native
        // query and returns the query's list.
        when(mockQuery.getResultList()).thenReturn(expectedFileNames); // Simuliere erfolgreiche Abfrage

        // --- Act ---
        List<String> actualFileNames = dbGameStats.getFileNamesFromDatabase();

        // --- Assert ---
        assertNotNull(actualFileNames);
        // List equality compares the elements in order, so the method must not sort or filter the
        // query result.
        assertEquals(expectedFileNames, actualFileNames);

        // --- Verify ---
        verify(mockEmf).createEntityManager();
        verify(mockEm).createNativeQuery(anyString());
        verify(mockQuery).getResultList();
        // The EntityManager is closed after a successful query.
        verify(mockEm).close();
    }

    @Test
    public void testGetFileNamesFromDatabase_EmptyResult() {
        // --- Arrange ---
        List<String> emptyList = Collections.emptyList();
        when(mockQuery.getResultList()).thenReturn(emptyList); // Simuliere leere Abfrage

        // --- Act ---
        List<String> actualFileNames = dbGameStats.getFileNamesFromDatabase();

        // --- Assert ---
        assertNotNull(actualFileNames);
        assertTrue(actualFileNames.isEmpty());

        // --- Verify ---
        verify(mockEmf).createEntityManager();
        verify(mockEm).createNativeQuery(anyString());
        verify(mockQuery).getResultList();
        verify(mockEm).close();
    }

    @Test
    public void testGetFileNamesFromDatabase_QueryThrowsException() {
        // --- Arrange ---
        when(mockQuery.getResultList()).thenThrow(new RuntimeException("SQL Fehler")); // Simuliere Fehler

        // --- Act ---
        List<String> actualFileNames = dbGameStats.getFileNamesFromDatabase();

        // --- Assert ---
        assertNotNull(actualFileNames);
        // A failing query gives an empty list, not null and not an exception.
        assertTrue(actualFileNames.isEmpty()); // Erwarte leere Liste

        // --- Verify ---
        verify(mockEmf).createEntityManager();
        verify(mockEm).createNativeQuery(anyString());
        verify(mockQuery).getResultList();
        // WICHTIG: EntityManager wird hier trotzdem geschlossen
        verify(mockEm).close();
    }

    @Test
    public void testGetFileNamesFromDatabase_GetEntityManagerReturnsNull() {
        // --- Arrange ---
        // Simuliere, dass EntityManagerFactory null zurückgibt
        when(mockEmf.createEntityManager()).thenReturn(null);

        // --- Act ---
        List<String> actualFileNames = dbGameStats.getFileNamesFromDatabase();

        // --- Assert ---
        assertNotNull(actualFileNames);
        assertTrue(actualFileNames.isEmpty()); // Erwarte leere Liste

        // --- Verify ---
        verify(mockEmf).createEntityManager(); // Prüfe, ob versucht wurde, den EM zu holen
        verify(mockEm, never()).createNativeQuery(anyString()); // createNativeQuery darf nicht aufgerufen werden
        // The method never received mockEm here, so nothing may be closed on it.
        verify(mockEm, never()).close();
    }


    @Test
    public void testInsertSessionData_Success() {
        // --- Arrange ---
        SessiontableEntity entityToInsert = new SessiontableEntity();
        entityToInsert.setId(1);
        entityToInsert.setGamesession("testSession");

        // --- Act ---
        dbGameStats.insertSessionData(entityToInsert);

        // --- Assert ---
        // Prüfe, ob die persist-Methode des Mocks aufgerufen wurde
        verify(mockSessionDAO).persist(entityToInsert);
        // Prüfe, dass keine EntityManager-Methoden direkt im Controller aufgerufen wurden
        verifyNoInteractions(mockEmf);
        verifyNoInteractions(mockEm);
        verifyNoInteractions(mockTransaction);
    }

    @Test
    public void testInsertSessionData_PersistThrowsException() {
        // Arrange
        SessiontableEntity entityToInsert = new SessiontableEntity();

        RuntimeException exception = new RuntimeException("DB Fehler beim Persistieren");
        doThrow(exception).when(mockSessionDAO).persist(entityToInsert);

        when(mockTransaction.isActive()).thenReturn(true);

        // Act
        dbGameStats.insertSessionData(entityToInsert);

        // Assert & Verify
        verify(mockSessionDAO).persist(entityToInsert);

        // Stelle sicher, dass die EntityManagerFactory bei uns auch nicht verwendet/verändert wurde
        verifyNoInteractions(mockEmf);
        verifyNoInteractions(mockEm);
        verifyNoInteractions(mockTransaction);
    }

    @Test
    public void testInsertSessionData_GetEntityManagerReturnsNull() {
        // Arrange
        // Kein DAO gesetzt
        dbGameStats.setSessiontableEntityDAO(null);

        SessiontableEntity entityToInsert = new SessiontableEntity();

        // Act
        dbGameStats.insertSessionData(entityToInsert);

        // Assert & Verify
        verifyNoInteractions(mockSessionDAO); // Sollte nicht verwendet werden
        verifyNoInteractions(mockEmf);
        verifyNoInteractions(mockEm);
        verifyNoInteractions(mockTransaction);
    }
}
