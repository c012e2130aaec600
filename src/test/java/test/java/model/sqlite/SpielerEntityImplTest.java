/*
 * Unit-tests the SQLite-backed player DAO against Mockito mocks of the JPA factory, entity
 * manager, transaction and queries, so no database is ever opened. setUp builds a fresh mock graph
 * before each test: the factory hands out one entity manager, which hands out one transaction and
 * returns a fixed query mock for each JPQL fragment the DAO is expected to send. Each test stubs
 * the result or exception of the relevant terminal query call, calls one DAO method, checks the
 * returned value and verifies the calls made. Those checks include that the entity manager is
 * closed, and that writes commit on success or roll back when the transaction is still active
 * after a failure. Null or blank inputs are expected to return early, before the factory is
 * touched.
 */
package test.java.model.sqlite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.eq;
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
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Plain verify(mock) means exactly one call, so every verify below also pins how often the DAO may
 * call that method; all mocks are rebuilt in setUp, so counts never leak between tests.
 */
public class SpielerEntityImplTest {

    private SpielerEntityImpl spielerDao; // Die zu testende Klasse
    /**
     * The factory handed to the DAO; tests verify createEntityManager exactly once, so each DAO
     * call must open exactly one entity manager.
     */
    private EntityManagerFactory mockEmf;
    /**
     * The single entity manager that every createEntityManager call returns; its close() is
     * verified in each test that reaches the database, on success and on exception paths alike.
     */
    private EntityManager mockEm;
    /**
     * Transaction returned by getTransaction; failure tests stub isActive to true so the rollback
     * branch can be observed.
     */
    private EntityTransaction mockTx;
    /**
     * Shared by three query shapes (lookup by id, select all, lookup by nickname), so each test
     * stubs only the terminal call it needs, getSingleResult or getResultList.
     */
    private TypedQuery<SpielerEntity> mockTypedQuerySpieler;
    private TypedQuery<Long> mockTypedQueryLong; // Für getEntryByGroup
    /**
     * Because the MIN and MAX stubs return this same mock, the stubbed value alone cannot show
     * which query ran; the createQuery verification with the specific fragment does that.
     */
    private TypedQuery<Integer> mockTypedQueryInt; // For min/max ID queries
    /**
     * Untyped Query for the bulk DELETE, where only the affected row count from executeUpdate
     * matters.
     */
    private Query mockQueryGeneric;

    @BeforeEach
    void setUp() {
        mockEmf = mock(EntityManagerFactory.class);
        mockEm = mock(EntityManager.class);
        mockTx = mock(EntityTransaction.class);
        mockTypedQuerySpieler = mock(TypedQuery.class);
        mockTypedQueryLong = mock(TypedQuery.class);
        mockTypedQueryInt = mock(TypedQuery.class); // Initialize Int TypedQuery mock
        mockQueryGeneric = mock(Query.class);

        // The DAO is built before the factory is stubbed. This works only because its constructor
        // leaves the factory alone, which testPersist_NullObject's verifyNoInteractions(mockEmf)
        // also requires.
        spielerDao = new SpielerEntityImpl(mockEmf);

        // The isOpen stubs report an open factory and manager; no test verifies these calls.
        when(mockEmf.isOpen()).thenReturn(true);
        when(mockEmf.createEntityManager()).thenReturn(mockEm);

        when(mockEm.isOpen()).thenReturn(true);
        when(mockEm.getTransaction()).thenReturn(mockTx);

        // contains matching makes this stub fire for any JPQL that includes the fragment, whatever
        // follows it, and eq(SpielerEntity.class) restricts it to the typed two-argument overload.
        when(mockEm.createQuery(contains("SELECT se FROM SpielerEntity se WHERE se.id"), eq(SpielerEntity.class)))
                .thenReturn(mockTypedQuerySpieler);
        // COUNT in JPQL yields a Long, so this query is typed Long and getEntryByGroup is expected
        // to hand that Long back unchanged.
        when(mockEm.createQuery(contains("SELECT COUNT(se) FROM SpielerEntity se"), eq(Long.class)))
                .thenReturn(mockTypedQueryLong);
        // MIN and MAX over an Integer id both map to mockTypedQueryInt; JPQL returns null for
        // these aggregates over no rows, which the null-result tests simulate.
        when(mockEm.createQuery(contains("SELECT MIN(se.id) FROM SpielerEntity se"), eq(Integer.class)))
                .thenReturn(mockTypedQueryInt);
        when(mockEm.createQuery(contains("SELECT MAX(se.id) FROM SpielerEntity se"), eq(Integer.class)))
                .thenReturn(mockTypedQueryInt); // Add mock for MAX

        // Only the single-argument createQuery overload is stubbed here, so the DAO must build the
        // DELETE as an untyped Query for this stub to apply.
        when(mockEm.createQuery(contains("DELETE FROM SpielerEntity se")))
                .thenReturn(mockQueryGeneric);

        // eq, not contains, so only this exact unfiltered select hits the stub; other spacing or
        // another alias would get null back from the mock.
        when(mockEm.createQuery(eq("SELECT se FROM SpielerEntity se"), eq(SpielerEntity.class)))
                .thenReturn(mockTypedQuerySpieler);

        // The nickname lookup also returns mockTypedQuerySpieler, and its tests stub getResultList
        // rather than getSingleResult, so the DAO reads a list for this query.
        when(mockEm.createQuery(contains("WHERE se.nickname"), eq(SpielerEntity.class)))
                .thenReturn(mockTypedQuerySpieler); // Mock for getEntryByNick
    }

    @Test
    public void testCreateEntry() {
        // No verify follows, so this test places no limit on whether createEntry talks to the
        // factory; it only requires a non-null instance.
        SpielerEntity entity = spielerDao.createEntry();
        assertNotNull(entity, "createEntry sollte eine non-null Instanz zur\u00fcckgeben");
    }

    @Test
    public void testGetEntryByID_Success() {
        Integer id = 1;
        SpielerEntity expectedEntity = new SpielerEntity();
        expectedEntity.setId(id);

        // getSingleResult is the stubbed terminal call, so the id lookup must use it; an unstubbed
        // getResultList would return Mockito's default empty list.
        when(mockTypedQuerySpieler.getSingleResult()).thenReturn(expectedEntity);

        SpielerEntity actualEntity = spielerDao.getEntryByID(id);

        assertNotNull(actualEntity);
        assertEquals(id.intValue(), actualEntity.getId());

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("WHERE se.id"), eq(SpielerEntity.class));
        // The named parameter must be exactly "id", bound to the same Integer that was passed in.
        verify(mockTypedQuerySpieler).setParameter("id", id);
        verify(mockTypedQuerySpieler).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByID_NotFound() {
        Integer id = 99;
        // JPA's getSingleResult throws NoResultException when no row matches; the DAO is expected
        // to turn that into null instead of letting it propagate.
        when(mockTypedQuerySpieler.getSingleResult()).thenThrow(NoResultException.class);

        SpielerEntity actualEntity = spielerDao.getEntryByID(id);

        assertNull(actualEntity, "getEntryByID sollte null zur\u00fcckgeben, wenn keine Entit\u00e4t gefunden wird (aufgrund des Exception-Handlings im Helper)");

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("WHERE se.id"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).setParameter("id", id);
        verify(mockTypedQuerySpieler).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByIDOrNull_Found() {
        int id = 5;
        SpielerEntity expectedEntity = new SpielerEntity();
        expectedEntity.setId(id);
        // The int id autoboxes to an Integer equal to the key the DAO passes to find, so Mockito's
        // equality matching picks this stub.
        when(mockEm.find(SpielerEntity.class, id)).thenReturn(expectedEntity);

        SpielerEntity actualEntity = spielerDao.getEntryByIDOrNull(id);

        assertNotNull(actualEntity);
        assertEquals(id, actualEntity.getId());

        verify(mockEmf).createEntityManager();
        verify(mockEm).find(SpielerEntity.class, id);
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByIDOrNull_NotFound() {
        int id = -1;
        // find returns null for a missing key, and getEntryByIDOrNull is expected to pass that
        // null straight through without throwing.
        when(mockEm.find(SpielerEntity.class, id)).thenReturn(null);

        SpielerEntity actualEntity = spielerDao.getEntryByIDOrNull(id);

        assertNull(actualEntity);

        verify(mockEmf).createEntityManager();
        verify(mockEm).find(SpielerEntity.class, id);
        verify(mockEm).close();
    }

    @Test
    public void testMerge_Success() {
        SpielerEntity entityToMerge = new SpielerEntity();
        entityToMerge.setId(1);
        SpielerEntity mergedEntity = new SpielerEntity();
        mergedEntity.setId(1);

        // merge is stubbed to return a separate instance, as JPA merge returns a managed copy
        // rather than its argument.
        when(mockEm.merge(entityToMerge)).thenReturn(mergedEntity);

        SpielerEntity result = spielerDao.merge(entityToMerge);

        assertNotNull(result);
        assertEquals(mergedEntity.getId(), result.getId());

        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        // No InOrder is used, so begin, merge and commit are each checked for count, not for
        // sequence.
        verify(mockTx).begin();
        verify(mockEm).merge(entityToMerge);
        verify(mockTx).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    @Test
    public void testMerge_ThrowsException() {
        SpielerEntity entityToMerge = new SpielerEntity();
        RuntimeException expectedException = new RuntimeException("Merge Fehler");

        when(mockEm.merge(entityToMerge)).thenThrow(expectedException);
        // isActive returning true lets the DAO's rollback branch run after merge fails.
        when(mockTx.isActive()).thenReturn(true);

        RuntimeException thrown = assertThrows(RuntimeException.class, () -> { // Expect RuntimeException directly
            spielerDao.merge(entityToMerge);
        });
        // RuntimeException does not override equals, so this compares identity: the DAO must
        // rethrow the very same instance, not wrap it.
        assertEquals(expectedException, thrown); // Compare original exception

        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).merge(entityToMerge);
        verify(mockTx, never()).commit();
        // isActive is verified exactly once, so the DAO checks the transaction state a single time
        // before rolling back.
        verify(mockTx).isActive();
        verify(mockTx).rollback();
        verify(mockEm).close();
    }

    @Test
    public void testGetMaxId_Success() {
        Integer maxId = 123;
        when(mockTypedQueryInt.getSingleResult()).thenReturn(maxId);

        Integer result = spielerDao.getMaxId();
        // The MAX result is returned as-is when non-null, 123 in, 123 out.
        assertEquals(maxId, result);

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MAX(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetMaxId_NoEntries() {
        // null simulates MAX over an empty table; the DAO is expected to map it to 0.
        when(mockTypedQueryInt.getSingleResult()).thenReturn(null);

        Integer result = spielerDao.getMaxId();
        assertEquals(0, result); // DAO should return 0 if helper returns null

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MAX(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetMaxId_NoResultException() {
        // Simulate the helper's handling (though we mock the TypedQuery directly)
        when(mockTypedQueryInt.getSingleResult()).thenThrow(NoResultException.class);

        // The getSingleResultHelper should catch the exception and return null
        // Then the DAO returns 0
        Integer result = spielerDao.getMaxId();
        assertEquals(0, result);

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MAX(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).getSingleResult(); // Verify it was called
        verify(mockEm).close();
    }


    @Test
    public void testDeleteEntry_Success() {
        Integer id = 5;
        int deletedRows = 1;
        when(mockQueryGeneric.executeUpdate()).thenReturn(deletedRows);

        // deleteEntry returns executeUpdate's row count unchanged: 1 here, 0 in the not-found
        // test.
        int result = spielerDao.deleteEntry(id);
        assertEquals(deletedRows, result);

        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).createQuery(contains("DELETE FROM SpielerEntity se"));
        // The DELETE binds the id under the same parameter name "id" as the select-by-id query.
        verify(mockQueryGeneric).setParameter("id", id);
        verify(mockQueryGeneric).executeUpdate();
        verify(mockTx).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    @Test
    public void testDeleteEntry_NotFound() {
        Integer id = 99;
        int deletedRows = 0;
        when(mockQueryGeneric.executeUpdate()).thenReturn(deletedRows);

        int result = spielerDao.deleteEntry(id);
        assertEquals(deletedRows, result);

        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).createQuery(contains("DELETE FROM SpielerEntity se"));
        verify(mockQueryGeneric).setParameter("id", id);
        verify(mockQueryGeneric).executeUpdate();
        // A delete that matched no rows still commits; a count of 0 is a normal result, not an
        // error.
        verify(mockTx).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    @Test
    public void testDeleteEntry_ThrowsException() {
        Integer id = 5;
        RuntimeException expectedException = new RuntimeException("Delete Fehler");
        when(mockQueryGeneric.executeUpdate()).thenThrow(expectedException);
        when(mockTx.isActive()).thenReturn(true);

        RuntimeException thrown = assertThrows(RuntimeException.class, () -> { // Expect RuntimeException directly
            spielerDao.deleteEntry(id);
        });
        assertEquals(expectedException, thrown); // Compare original exception

        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).createQuery(contains("DELETE FROM SpielerEntity se"));
        verify(mockQueryGeneric).setParameter("id", id);
        verify(mockQueryGeneric).executeUpdate();
        // commit must not run once executeUpdate throws, and the original exception reaches the
        // caller after rollback and close.
        verify(mockTx, never()).commit();
        verify(mockTx).isActive();
        verify(mockTx).rollback();
        verify(mockEm).close();
    }

    // --- Tests for getMinIdByGroup ---

    @Test
    public void testGetMinIdByGroup_Success() {
        int groupId = 1;
        Integer expectedMinId = 10;
        when(mockTypedQueryInt.getSingleResult()).thenReturn(expectedMinId);

        int actualMinId = spielerDao.getMinIdByGroup(groupId);

        assertEquals(expectedMinId.intValue(), actualMinId);

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MIN(se.id) FROM SpielerEntity se WHERE se.fkSpielgruppe"), eq(Integer.class));
        // Group filters bind under "groupIdentifier"; the int groupId autoboxes to the Integer
        // value matched here.
        verify(mockTypedQueryInt).setParameter("groupIdentifier", groupId);
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetMinIdByGroup_NotFound() {
        int groupId = 99;
        when(mockTypedQueryInt.getSingleResult()).thenThrow(NoResultException.class);

        // Helper returns null, DAO returns 0
        int actualMinId = spielerDao.getMinIdByGroup(groupId);

        // Both a thrown NoResultException and a null result end as 0, so callers get 0 in either
        // case.
        assertEquals(0, actualMinId);

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MIN(se.id) FROM SpielerEntity se WHERE se.fkSpielgruppe"), eq(Integer.class));
        verify(mockTypedQueryInt).setParameter("groupIdentifier", groupId);
        verify(mockTypedQueryInt).getSingleResult(); // Verify attempt
        verify(mockEm).close();
    }

    @Test
    public void testGetMinIdByGroup_ReturnsNull() {
        int groupId = 2;
        // Simulate helper returning null (e.g., DB specific behavior for MIN on empty set)
        when(mockTypedQueryInt.getSingleResult()).thenReturn(null);

        int actualMinId = spielerDao.getMinIdByGroup(groupId);

        assertEquals(0, actualMinId); // DAO should return 0

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MIN(se.id) FROM SpielerEntity se WHERE se.fkSpielgruppe"), eq(Integer.class));
        verify(mockTypedQueryInt).setParameter("groupIdentifier", groupId);
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    // --- Tests for getEntryByGroup ---
    @Test
    public void testGetEntryByGroup_Success() {
        int groupId = 1;
        Long expectedCount = 5L;
        when(mockTypedQueryLong.getSingleResult()).thenReturn(expectedCount);

        Long actualCount = spielerDao.getEntryByGroup(groupId);

        assertEquals(expectedCount, actualCount);

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT COUNT(se) FROM SpielerEntity se WHERE se.fkSpielgruppe"), eq(Long.class));
        verify(mockTypedQueryLong).setParameter("groupIdentifier", groupId);
        verify(mockTypedQueryLong).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByGroup_NotFound() {
        int groupId = 99;
        Long expectedCount = 0L;
        // An empty group yields a count of 0 from the query itself, not an exception, and the DAO
        // is expected to return that 0L unchanged.
        when(mockTypedQueryLong.getSingleResult()).thenReturn(expectedCount);

        Long actualCount = spielerDao.getEntryByGroup(groupId);

        assertEquals(expectedCount, actualCount);

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT COUNT(se) FROM SpielerEntity se WHERE se.fkSpielgruppe"), eq(Long.class));
        verify(mockTypedQueryLong).setParameter("groupIdentifier", groupId);
        verify(mockTypedQueryLong).getSingleResult();
        verify(mockEm).close();
    }

    // --- Tests for getAllEntries ---
    @Test
    public void testGetAllEntries_Success() {
        SpielerEntity s1 = new SpielerEntity(); s1.setId(1);
        SpielerEntity s2 = new SpielerEntity(); s2.setId(2);
        List<SpielerEntity> expectedList = Arrays.asList(s1, s2);

        when(mockTypedQuerySpieler.getResultList()).thenReturn(expectedList);

        List<SpielerEntity> result = spielerDao.getAllEntries();

        assertNotNull(result);
        assertEquals(2, result.size());
        // List equality checks the same elements in the same order as the query returned them.
        assertEquals(expectedList, result);

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(eq("SELECT se FROM SpielerEntity se"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).getResultList();
        verify(mockEm).close();
    }

    @Test
    public void testGetAllEntries_Empty() {
        List<SpielerEntity> expectedList = Collections.emptyList();
        when(mockTypedQuerySpieler.getResultList()).thenReturn(expectedList);

        List<SpielerEntity> result = spielerDao.getAllEntries();

        assertNotNull(result);
        assertTrue(result.isEmpty());

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(eq("SELECT se FROM SpielerEntity se"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).getResultList();
        verify(mockEm).close();
    }

    // --- Tests for persist ---
    @Test
    public void testPersist_NewEntry() {
        SpielerEntity newEntry = new SpielerEntity();
        // Id 0 marks an entity with no stored row yet, so the DAO is expected to call persist
        // rather than merge.
        newEntry.setId(0);

        spielerDao.persist(newEntry);

        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).persist(newEntry);
        // any() rules out every merge call, so the new-entry path must not fall back to merge.
        verify(mockEm, never()).merge(any());
        verify(mockTx).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    @Test
    public void testPersist_ExistingEntry() {
        SpielerEntity existingEntry = new SpielerEntity();
        // A non-zero id such as 42 sends the entity down the merge path, and persist must never be
        // called.
        existingEntry.setId(42);
        SpielerEntity mergedEntry = new SpielerEntity();

        when(mockEm.merge(existingEntry)).thenReturn(mergedEntry);

        spielerDao.persist(existingEntry);

        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm, never()).persist(any());
        verify(mockEm).merge(existingEntry);
        verify(mockTx).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    @Test
    public void testPersist_NullObject() {
        // persist(null) returns without throwing, and the checks below show no manager or
        // transaction is created.
        spielerDao.persist(null);

        verifyNoInteractions(mockEmf);
        verifyNoInteractions(mockEm);
        verifyNoInteractions(mockTx);
    }

    // --- Tests for getEntryByNick ---

    @Test
    public void testGetEntryByNick_Found() {
        String nickname = "TestNick";
        SpielerEntity expectedEntity = new SpielerEntity();
        expectedEntity.setNickname(nickname);

        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(expectedEntity));

        SpielerEntity actualEntity = spielerDao.getEntryByNick(nickname);

        assertNotNull(actualEntity);
        assertEquals(nickname, actualEntity.getNickname());

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("WHERE se.nickname"), eq(SpielerEntity.class));
        // The nickname is bound under the parameter name "nickname".
        verify(mockTypedQuerySpieler).setParameter("nickname", nickname);
        verify(mockTypedQuerySpieler).getResultList();
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByNick_NotFound() {
        String nickname = "NotFoundNick";
        // Not-found is signalled by an empty list rather than NoResultException, so the DAO must
        // test for an empty list and return null.
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Collections.emptyList());

        SpielerEntity actualEntity = spielerDao.getEntryByNick(nickname);

        assertNull(actualEntity);

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("WHERE se.nickname"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).setParameter("nickname", nickname);
        verify(mockTypedQuerySpieler).getResultList();
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByNick_MultipleFound() {
        String nickname = "DuplicateNick";
        SpielerEntity expectedEntity1 = new SpielerEntity();
        expectedEntity1.setId(1);
        expectedEntity1.setNickname(nickname);
        SpielerEntity expectedEntity2 = new SpielerEntity();
        expectedEntity2.setId(2);
        expectedEntity2.setNickname(nickname);

        // Two rows share a nickname; the DAO is expected to return the first list element instead
        // of failing as getSingleResult would with more than one row.
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(expectedEntity1, expectedEntity2));

        // Expect the method to return the first one
        SpielerEntity actualEntity = spielerDao.getEntryByNick(nickname);

        assertNotNull(actualEntity);
        // Assuming the first one found is returned
        assertEquals(expectedEntity1.getId(), actualEntity.getId());

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("WHERE se.nickname"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).setParameter("nickname", nickname);
        verify(mockTypedQuerySpieler).getResultList();
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByNick_NullNickname() {
        // A null nickname yields null before any entity manager is opened.
        assertNull(spielerDao.getEntryByNick(null));
        verifyNoInteractions(mockEmf);
    }

    @Test
    public void testGetEntryByNick_EmptyNickname() {
        // A whitespace-only nickname such as "  " is treated like an empty one: null result and no
        // factory access, so the DAO checks for blank input before querying.
        assertNull(spielerDao.getEntryByNick("  "));
        verifyNoInteractions(mockEmf);
    }
}
