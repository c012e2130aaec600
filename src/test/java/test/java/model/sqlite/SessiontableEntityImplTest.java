/*
 * Unit tests drive SessiontableEntityImpl against a mocked JPA stack built with Mockito, so no
 * database is touched. setUp gives every test fresh mocks: the factory hands out one
 * EntityManager, and that manager routes each createQuery call by a JPQL fragment to one of a few
 * shared query mocks. Each test then stubs the result of the relevant query mock, calls one DAO
 * method, and checks the returned value and the exact calls made. Reads are expected to open an
 * EntityManager, run one query or find, and close it. Writes also begin and commit a transaction,
 * or roll back when an exception escapes while the transaction is still active.
 */
package test.java.model.sqlite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.contains;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import model.sqlite.SessiontableEntity;
import model.sqlite.SessiontableEntityImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SessiontableEntityImplTest {

    /**
     * The DAO under test, built with the mocked factory, so every EntityManager it requests in
     * these tests is mockEm.
     */
    private SessiontableEntityImpl sessionDao;
    private EntityManagerFactory mockEmf;
    private EntityManager mockEm;
    /**
     * Shared transaction mock; isActive defaults to false, so tests that expect a rollback stub it
     * to true before calling the DAO.
     */
    private EntityTransaction mockTx;
    /**
     * Serves both the lookup by id and the select of all rows, so stubbing getSingleResult or
     * getResultList here shapes whichever of those queries the DAO runs.
     */
    private TypedQuery<SessiontableEntity> mockTypedQuerySession;
    private TypedQuery<Long> mockTypedQueryLong;
    /**
     * Shared by the MIN and MAX queries, so a stubbed getSingleResult answers either one; the
     * tests tell them apart only by verifying the query text.
     */
    private TypedQuery<Integer> mockTypedQueryInt;
    private Query mockQueryGeneric; // Für executeUpdate()

    @BeforeEach
    void setUp() {
        mockEmf = mock(EntityManagerFactory.class);
        mockEm = mock(EntityManager.class);
        mockTx = mock(EntityTransaction.class);
        // A raw mock of the generic interface, assigned to a parameterised field through an
        // unchecked conversion; the three TypedQuery mocks are separate instances even though they
        // share a class.
        mockTypedQuerySession = mock(TypedQuery.class);
        mockTypedQueryLong = mock(TypedQuery.class);
        mockTypedQueryInt = mock(TypedQuery.class);
        mockQueryGeneric = mock(Query.class);

        // The constructor receives only the factory; the stubs below still take effect because the
        // DAO asks the factory for an EntityManager only when one of its methods runs.
        sessionDao = new SessiontableEntityImpl(mockEmf);

        // Both mocks report themselves open, so any open-state check the DAO makes before or after
        // its work passes in every test.
        when(mockEmf.isOpen()).thenReturn(true);
        when(mockEmf.createEntityManager()).thenReturn(mockEm);
        when(mockEm.isOpen()).thenReturn(true);
        when(mockEm.getTransaction()).thenReturn(mockTx);

        // The contains matcher accepts any JPQL that includes this fragment, so the text around
        // it, such as parameter syntax, can change without breaking the tests as long as the
        // fragment stays.
        when(mockEm.createQuery(contains("SELECT se FROM SessiontableEntity se WHERE se.id"), eq(SessiontableEntity.class))).thenReturn(mockTypedQuerySession);
        when(mockEm.createQuery(contains("SELECT COUNT(se) FROM SessiontableEntity se"), eq(Long.class))).thenReturn(mockTypedQueryLong);
        when(mockEm.createQuery(contains("SELECT MIN(se.id) FROM SessiontableEntity se"), eq(Integer.class))).thenReturn(mockTypedQueryInt);
        when(mockEm.createQuery(contains("SELECT MAX(se.id) FROM SessiontableEntity se"), eq(Integer.class))).thenReturn(mockTypedQueryInt);
        // The single-argument createQuery returns an untyped Query, the form the DAO uses for the
        // bulk DELETE run through executeUpdate.
        when(mockEm.createQuery(contains("DELETE FROM SessiontableEntity se"))).thenReturn(mockQueryGeneric);
        // Matched with eq, so only the exact unfiltered select hits this stub; the WHERE query
        // above does not, although both stubs return the same mock.
        when(mockEm.createQuery(eq("SELECT se FROM SessiontableEntity se"), eq(SessiontableEntity.class))).thenReturn(mockTypedQuerySession);
    }

    @Test
    public void testCreateEntry() {
        // Only a non-null result is checked; no EntityManager call is stubbed or verified for this
        // method.
        SessiontableEntity newEntry = sessionDao.createEntry();
        assertNotNull(newEntry, "createEntry sollte eine non-null Instanz zurückgeben");
    }

    @Test
    public void testGetEntryByID_Success() {
        Integer id = 1;
        SessiontableEntity expectedEntity = new SessiontableEntity();
        expectedEntity.setId(id);

        // Mock getSingleResult auf TypedQuery
        when(mockTypedQuerySession.getSingleResult()).thenReturn(expectedEntity);

        SessiontableEntity actualEntity = sessionDao.getEntryByID(id);

        assertNotNull(actualEntity);
        assertEquals(id, actualEntity.getId());

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("WHERE se.id"), eq(SessiontableEntity.class));
        // The named parameter must be exactly "id"; a different placeholder name in the DAO's
        // query would fail this verify.
        verify(mockTypedQuerySession).setParameter("id", id); // Sicherstellen, dass id gesetzt wurde
        verify(mockTypedQuerySession).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByID_NotFound() {
        Integer id = 99;
        // Mock getSingleResult to throw NoResultException
        when(mockTypedQuerySession.getSingleResult()).thenThrow(NoResultException.class);

        SessiontableEntity actualEntity = sessionDao.getEntryByID(id);

        assertNull(actualEntity, "getEntryByID sollte null zurückgeben, wenn keine Entität gefunden wird (aufgrund des Exception-Handlings im Helper)");

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("WHERE se.id"), eq(SessiontableEntity.class));
        verify(mockTypedQuerySession).setParameter("id", id);
        verify(mockTypedQuerySession).getSingleResult(); // Ruft die Methode immer noch auf
        // The EntityManager must be closed on this failure path as well, not only after a
        // successful lookup.
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByIDOrNull_Found() {
        int id = 5;
        SessiontableEntity expectedEntity = new SessiontableEntity();
        expectedEntity.setId(id);

        // The int id is autoboxed to Integer 5, which equals the boxed argument the DAO passes to
        // find, so the stub matches.
        when(mockEm.find(SessiontableEntity.class, id)).thenReturn(expectedEntity);

        SessiontableEntity actualEntity = sessionDao.getEntryByIDOrNull(id);

        assertNotNull(actualEntity);
        assertEquals(id, actualEntity.getId());
        verify(mockEmf).createEntityManager();
        verify(mockEm).find(SessiontableEntity.class, id);
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByIDOrNull_NotFound() {
        int id = -1;
        // find returning null is the JPA signal for no row; the DAO is expected to pass that null
        // straight through without throwing.
        when(mockEm.find(SessiontableEntity.class, id)).thenReturn(null);

        SessiontableEntity actualEntity = sessionDao.getEntryByIDOrNull(id);

        assertNull(actualEntity, "getEntryByIDOrNull sollte null für nicht-existente ID zurückgeben");
        verify(mockEmf).createEntityManager();
        verify(mockEm).find(SessiontableEntity.class, id);
        verify(mockEm).close();
    }

    @Test
    public void testMerge_Success() {
        SessiontableEntity entityToMerge = new SessiontableEntity();
        entityToMerge.setId(1);
        SessiontableEntity mergedEntity = new SessiontableEntity();
        mergedEntity.setId(1);

        // merge returns a different instance from the one passed in, so the DAO must return what
        // merge gave back, not its own argument.
        when(mockEm.merge(entityToMerge)).thenReturn(mergedEntity);

        SessiontableEntity result = sessionDao.merge(entityToMerge);

        assertNotNull(result);
        assertEquals(mergedEntity.getId(), result.getId());
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).merge(entityToMerge);
        verify(mockTx).commit();
        // On success rollback must never be reached; commit alone ends the transaction.
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    @Test
    public void testMerge_ThrowsException() {
        SessiontableEntity entityToMerge = new SessiontableEntity();

        RuntimeException testException = new RuntimeException("Merge Fehler");
        when(mockEm.merge(entityToMerge)).thenThrow(testException);
        // With isActive true the DAO's error path reaches rollback; verify(mockTx).isActive()
        // below also requires the DAO to check isActive exactly once before rolling back.
        when(mockTx.isActive()).thenReturn(true); // Für rollback()

        RuntimeException thrown = assertThrows(RuntimeException.class, () -> {
            sessionDao.merge(entityToMerge);
        });

        // The thrown exception must be the same instance that merge threw, so the DAO rethrows it
        // instead of wrapping it in another exception.
        assertEquals(testException, thrown);

        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).merge(entityToMerge);
        verify(mockTx, never()).commit();
        verify(mockTx).isActive();
        verify(mockTx).rollback();
        // close is still required after the exception, so the DAO must close the EntityManager
        // whether or not the merge succeeds.
        verify(mockEm).close();
    }

    @Test
    public void testGetMaxId_Success() {
        Integer expectedMaxId = 123;

        // Mock getSingleResult to return a non-null Integer
        when(mockTypedQueryInt.getSingleResult()).thenReturn(expectedMaxId);

        // The value 123 passes straight through, with no offset or conversion applied by the DAO.
        Integer actualMaxId = sessionDao.getMaxId();

        assertEquals(expectedMaxId, actualMaxId);
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MAX(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetMaxId_NoEntries() {
        // Mock getSingleResult to return null, simulating an empty table
        when(mockTypedQueryInt.getSingleResult()).thenReturn(null);

        Integer actualMaxId = sessionDao.getMaxId();

        // MAX over no rows yields null; the DAO maps that to 0, so the Integer it returns is never
        // null here.
        assertEquals(0, actualMaxId); // Expect 0 when null is returned
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MAX(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetMaxId_NoResultException() {
        // Mock getSingleResult to throw NoResultException, simulating no records found (e.g., empty table)
        when(mockTypedQueryInt.getSingleResult()).thenThrow(NoResultException.class);

        Integer actualMaxId = sessionDao.getMaxId();

        // A thrown NoResultException ends the same way as a null result: 0 comes back and the
        // manager is still closed.
        assertEquals(0, actualMaxId); // Expect 0 when NoResultException is caught
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MAX(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testDeleteEntry_Success() {
        Integer idToDelete = 5;
        int rowsAffected = 1;
        // The row count from executeUpdate is what deleteEntry must return to its caller.
        when(mockQueryGeneric.executeUpdate()).thenReturn(rowsAffected);

        int result = sessionDao.deleteEntry(idToDelete);

        assertEquals(rowsAffected, result);
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).createQuery(contains("DELETE FROM SessiontableEntity se"));
        // The bulk delete binds the id under the parameter name "id", the same name the lookup
        // query uses.
        verify(mockQueryGeneric).setParameter("id", idToDelete);
        verify(mockQueryGeneric).executeUpdate();
        verify(mockTx).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    @Test
    public void testDeleteEntry_NotFound() {
        Integer idToDelete = 99;
        int rowsAffected = 0; // Simulate nothing was deleted
        when(mockQueryGeneric.executeUpdate()).thenReturn(rowsAffected);

        // A count of 0 is not an error: the DAO still commits and returns 0, and no rollback
        // happens.
        int result = sessionDao.deleteEntry(idToDelete);

        assertEquals(rowsAffected, result);
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).createQuery(contains("DELETE FROM SessiontableEntity se"));
        verify(mockQueryGeneric).setParameter("id", idToDelete);
        verify(mockQueryGeneric).executeUpdate();
        verify(mockTx).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    @Test
    public void testDeleteEntry_ThrowsException() {
        Integer idToDelete = 5;
        RuntimeException testException = new RuntimeException("Delete Fehler");
        when(mockQueryGeneric.executeUpdate()).thenThrow(testException);
        // The failure comes from executeUpdate after the parameter has been set, so the begin,
        // query and setParameter steps are all verified before the rollback.
        when(mockTx.isActive()).thenReturn(true);

        RuntimeException thrown = assertThrows(RuntimeException.class, () -> {
            sessionDao.deleteEntry(idToDelete);
        });

        assertEquals(testException, thrown);
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).createQuery(contains("DELETE FROM SessiontableEntity se"));
        verify(mockQueryGeneric).setParameter("id", idToDelete);
        verify(mockQueryGeneric).executeUpdate();
        // commit must be skipped once executeUpdate throws; the original exception then propagates
        // unchanged, as assertEquals above checks.
        verify(mockTx, never()).commit();
        verify(mockTx).isActive();
        verify(mockTx).rollback();
        verify(mockEm).close();
    }

    @Test
    public void testGetMinIdByGameSession_Success() {
        String gameSession = "session1";
        Integer expectedMinId = 10;

        when(mockTypedQueryInt.getSingleResult()).thenReturn(expectedMinId);

        // getMinIdByGameSession returns a primitive int, so the test compares with
        // expectedMinId.intValue().
        int actualMinId = sessionDao.getMinIdByGameSession(gameSession);

        assertEquals(expectedMinId.intValue(), actualMinId);
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MIN(se.id)"), eq(Integer.class));
        // The game-session filter is bound under the lowercase parameter name "gamesession", which
        // every query filtered by session uses.
        verify(mockTypedQueryInt).setParameter("gamesession", gameSession);
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetMinIdByGameSession_NotFound() {
        String gameSession = "nonExistingSession";

        // Simulate NoResultException, which should be caught by the helper
        when(mockTypedQueryInt.getSingleResult()).thenThrow(NoResultException.class);

        int actualMinId = sessionDao.getMinIdByGameSession(gameSession);

        // A missing row leads to 0, not an exception, so callers of this int-returning method
        // never see NoResultException.
        assertEquals(0, actualMinId); // Expect 0 if no result is found
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MIN(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).setParameter("gamesession", gameSession);
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetMinIdByGameSession_ReturnsNull() {
        String gameSession = "sessionWithNullIds";

        // Simulate getSingleResult returning null
        when(mockTypedQueryInt.getSingleResult()).thenReturn(null);

        int actualMinId = sessionDao.getMinIdByGameSession(gameSession);

        // A null from MIN, which happens when no row matches, also comes back as 0, the same value
        // as the exception case.
        assertEquals(0, actualMinId); // Expect 0 if the result is null
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MIN(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).setParameter("gamesession", gameSession);
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByGameSession_Success() {
        String gameSession = "session1";
        Long expectedCount = 5L;

        when(mockTypedQueryLong.getSingleResult()).thenReturn(expectedCount);

        // getEntryByGameSession returns the Long from the COUNT query; here 5 rows give 5.
        Long actualCount = sessionDao.getEntryByGameSession(gameSession);

        assertEquals(expectedCount, actualCount);
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT COUNT(se)"), eq(Long.class));
        verify(mockTypedQueryLong).setParameter("gamesession", gameSession);
        verify(mockTypedQueryLong).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByGameSession_NotFound() {
        String gameSession = "nonExistingSession";
        Long expectedCount = 0L;

        // COUNT always yields one row, so zero matches come back as 0 rather than as a
        // NoResultException.
        when(mockTypedQueryLong.getSingleResult()).thenReturn(expectedCount);

        Long actualCount = sessionDao.getEntryByGameSession(gameSession);

        assertEquals(expectedCount, actualCount);
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT COUNT(se)"), eq(Long.class));
        verify(mockTypedQueryLong).setParameter("gamesession", gameSession);
        verify(mockTypedQueryLong).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetAllEntries_Success() {
        // Create a list of dummy SessiontableEntity objects
        SessiontableEntity entry1 = new SessiontableEntity();
        entry1.setId(1);
        SessiontableEntity entry2 = new SessiontableEntity();
        entry2.setId(2);
        // Two entries with ids 1 and 2 let the size check and the equality check both confirm the
        // list is passed through intact.
        List<SessiontableEntity> expectedEntries = Arrays.asList(entry1, entry2);

        // Mock the TypedQuery for fetching all entries
        when(mockTypedQuerySession.getResultList()).thenReturn(expectedEntries);

        // Call the method under test
        List<SessiontableEntity> actualEntries = sessionDao.getAllEntries();

        // Assertions
        assertNotNull(actualEntries);
        assertEquals(2, actualEntries.size());
        // assertEquals on the lists compares element by element, so the DAO may copy the list but
        // must keep its order and contents.
        assertEquals(expectedEntries, actualEntries);

        // Verify interactions
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(eq("SELECT se FROM SessiontableEntity se"), eq(SessiontableEntity.class));
        verify(mockTypedQuerySession).getResultList(); // Ensure getResultList was called
        verify(mockEm).close();
    }

    @Test
    public void testGetAllEntries_Empty() {
        // An empty result must come back as an empty list, not as null.
        List<SessiontableEntity> expectedEntries = Collections.emptyList(); // Empty list

        // Mock the TypedQuery for fetching all entries, returning an empty list
        when(mockTypedQuerySession.getResultList()).thenReturn(expectedEntries);

        // Call the method under test
        List<SessiontableEntity> actualEntries = sessionDao.getAllEntries();

        // Assertions
        assertNotNull(actualEntries);
        assertTrue(actualEntries.isEmpty());

        // Verify interactions
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(eq("SELECT se FROM SessiontableEntity se"), eq(SessiontableEntity.class));
        verify(mockTypedQuerySession).getResultList();
        verify(mockEm).close();
    }

    @Test
    public void testPersist_NewEntry() {
        // Create a new SessiontableEntity that is not yet in the database
        SessiontableEntity newEntry = new SessiontableEntity();
        // A non-null game session is needed, because persist returns early without touching the
        // database when it is null.
        newEntry.setGamesession("newSession");

        // A count of 0 for the game session marks the entry as new
        when(mockTypedQueryLong.getSingleResult()).thenReturn(0L);

        // Call the method under test
        sessionDao.persist(newEntry);

        // Verify interactions for a new entry (persist path)
        verify(mockEmf, times(1)).createEntityManager();
        // The count query runs on the same EntityManager as the write; the factory is asked only
        // once, so the check and the insert share one persistence context.
        verify(mockEm).createQuery(contains("SELECT COUNT(se)"), eq(Long.class));
        verify(mockTypedQueryLong).setParameter("gamesession", "newSession");
        verify(mockTypedQueryLong).getSingleResult();

        // Only one transaction is opened, so the count query runs before the transaction begins or
        // inside that same transaction.
        verify(mockEm, times(1)).getTransaction();
        verify(mockTx, times(1)).begin();
        verify(mockEm).persist(newEntry); // Ensure persist was called
        // With a count of 0 only persist may run; a merge here would mean the new-entry branch was
        // not taken.
        verify(mockEm, never()).merge(any()); // Ensure merge was NOT called
        verify(mockTx, times(1)).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm, times(1)).close();
    }

    @Test
    public void testPersist_ExistingEntry() {
        SessiontableEntity existingEntry = new SessiontableEntity();
        existingEntry.setGamesession("existingSession");
        // The id is set only to make the entry look stored; the merge branch is chosen by the
        // session count, not by the id.
        existingEntry.setId(42); // Give it an ID as it's an existing entry

        SessiontableEntity mergedEntry = new SessiontableEntity();

        // A count greater than 0 for the game session marks the entry as existing
        when(mockTypedQueryLong.getSingleResult()).thenReturn(1L);
        // Stubbing merge keeps its return non-null; the test does not check what persist does with
        // the merged copy.
        when(mockEm.merge(existingEntry)).thenReturn(mergedEntry);

        // Call the method under test
        sessionDao.persist(existingEntry);

        // --- Verify interactions for an existing entry (merge path) ---
        verify(mockEmf, times(1)).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT COUNT(se)"), eq(Long.class));
        verify(mockTypedQueryLong).setParameter("gamesession", "existingSession");
        verify(mockTypedQueryLong).getSingleResult();

        verify(mockEm, times(1)).getTransaction();
        verify(mockTx, times(1)).begin();
        // A count of 1 means the row exists, so persist must not run, because it could insert a
        // duplicate row for the same session.
        verify(mockEm, never()).persist(any()); // Ensure persist was NOT called
        verify(mockEm).merge(existingEntry); // Ensure merge was called
        verify(mockTx, times(1)).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm, times(1)).close();
    }

    @Test
    public void testPersist_NullObject() {
        // Call persist with a null object
        sessionDao.persist(null);

        // Verify that no methods were called since the object is null
        verifyNoInteractions(mockEmf);
        // A null entity makes persist return before it asks the factory for anything, so not even
        // createEntityManager is called.
        verifyNoInteractions(mockEm);
        verifyNoInteractions(mockTx);
    }

    @Test
    public void testPersist_NullGameSession() {
        // Call persist with a SessiontableEntity having a null gamesession
        SessiontableEntity entity = new SessiontableEntity();
        // An entity with no game session is treated like a null entity, since the count query
        // would have nothing to filter on.
        entity.setGamesession(null);
        sessionDao.persist(entity);

        // Verify that no database interactions occurred
        verifyNoInteractions(mockEmf);
        // As with a null entity, the early return happens before any EntityManager is created or
        // any transaction is opened.
        verifyNoInteractions(mockEm);
        verifyNoInteractions(mockTx);
    }
}
