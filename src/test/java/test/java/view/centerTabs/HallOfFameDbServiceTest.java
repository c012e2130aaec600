/*
 * Unit-tests HallOfFameDbService against Mockito mocks of EntityManager, EntityTransaction and
 * TypedQuery, so no database is needed. setUp makes getTransaction return the mock transaction and
 * builds a two-entity result list. Each test then stubs createQuery for SessiontableEntity to
 * return the query mock and getResultList to return that list. It then checks the returned value,
 * the query hints set, or the flush call.
 */
package test.java.view.centerTabs;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CacheRetrieveMode;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.TypedQuery;

import model.sqlite.SessiontableEntity;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

import view.centerTabs.HallOfFameDbService;

public class HallOfFameDbServiceTest {

    private EntityManager mockEm;

    private EntityTransaction mockTransaction;

    private TypedQuery<SessiontableEntity> mockQuery;

    private HallOfFameDbService service;
    
    private List<SessiontableEntity> testData;

    @Before
    public void setUp() {
        mockEm = Mockito.mock(EntityManager.class);
        mockTransaction = Mockito.mock(EntityTransaction.class);
        // Mockito.mock with the raw TypedQuery class yields an untyped mock that is assigned to
        // the generic field.
        mockQuery = Mockito.mock(TypedQuery.class);
        
        // Configure mock behavior
        Mockito.when(mockEm.getTransaction()).thenReturn(mockTransaction);
        
        // Initialize the service with the mock EntityManager
        service = new HallOfFameDbService(mockEm);
        
        // Create test data
        testData = new ArrayList<>();
        // Only column0 is filled on each entity; the two rows hold the values "Nr" and "Ʃ".
        SessiontableEntity entity1 = new SessiontableEntity();
        entity1.setColumn0("Nr");
        testData.add(entity1);
        
        SessiontableEntity entity2 = new SessiontableEntity();
        entity2.setColumn0("Ʃ");
        testData.add(entity2);
    }

    @Test
    public void testGetCountOfRowsForTableLength() {
        // Setup
        Mockito.when(mockEm.createQuery(Mockito.anyString(), Mockito.eq(SessiontableEntity.class))).thenReturn(mockQuery);
        Mockito.when(mockQuery.getResultList()).thenReturn(testData);
        
        // Test
        long result = service.getCountOfRowsForTableLength();
        
        // Verify
        Assert.assertEquals(7, result);
    }

    @Test
    public void testGetHeaderResultsFromDb() {
        // Setup
        Mockito.when(mockEm.createQuery(Mockito.anyString(), Mockito.eq(SessiontableEntity.class))).thenReturn(mockQuery);
        // setHint is stubbed to return the same mock, so chained hint calls keep working on it
        // instead of receiving Mockito's default null.
        Mockito.when(mockQuery.setHint(Mockito.anyString(), Mockito.any())).thenReturn(mockQuery);
        Mockito.when(mockQuery.getResultList()).thenReturn(testData);
        
        // Mock transaction inactive scenario
        Mockito.when(mockTransaction.isActive()).thenReturn(false);
        
        // Test
        List<SessiontableEntity> result = service.getHeaderResultsFromDb();
        
        // Verify
        Assert.assertSame(testData, result);
        // These three verifications require the query to bypass the JPA shared cache and
        // EclipseLink's cache, so the header rows are read fresh from the database.
        Mockito.verify(mockQuery).setHint(Mockito.eq("javax.persistence.cache.retrieveMode"), Mockito.eq(CacheRetrieveMode.BYPASS));
        Mockito.verify(mockQuery).setHint(Mockito.eq("eclipselink.refresh"), Mockito.eq("true"));
        Mockito.verify(mockQuery).setHint(Mockito.eq("eclipselink.cache-usage"), Mockito.eq("DoNotCheckCache"));
    }
    
    @Test
    public void testGetHeaderResultsFromDbWithActiveTransaction() {
        // Setup
        Mockito.when(mockEm.createQuery(Mockito.anyString(), Mockito.eq(SessiontableEntity.class))).thenReturn(mockQuery);
        Mockito.when(mockQuery.setHint(Mockito.anyString(), Mockito.any())).thenReturn(mockQuery);
        // Same stubs as the inactive case; only the transaction state differs.
        Mockito.when(mockQuery.getResultList()).thenReturn(testData);
        
        // Mock transaction active scenario
        Mockito.when(mockTransaction.isActive()).thenReturn(true);
        
        // Test
        List<SessiontableEntity> result = service.getHeaderResultsFromDb();
        
        // Verify
        Assert.assertSame(testData, result);
        // With an active transaction the service is expected to flush pending changes before
        // reading, so uncommitted writes show up in the query.
        Mockito.verify(mockEm).flush();
    }
}
