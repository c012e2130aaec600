package test.java.model;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;

import model.CsvImporter;
import model.sqlite.SessiontableEntity;
import model.sqlite.SessiontableEntityImpl;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

public class CsvImporterTest {

    private CsvImporter csvImporter;
    private EntityManagerFactory mockEmf;
    private SessiontableEntityImpl mockSessionDao;
    private EntityManager mockEm;
    private EntityTransaction mockTx;

    @BeforeEach
    void setUp() {
        mockEmf = Mockito.mock(EntityManagerFactory.class);
        mockSessionDao = Mockito.mock(SessiontableEntityImpl.class);
        mockEm = Mockito.mock(EntityManager.class);
        mockTx = Mockito.mock(EntityTransaction.class);

        // Konstruiere CsvImporter manuell mit Mocks
        csvImporter = new CsvImporter(mockEmf, mockSessionDao);

        // --- Gemeinsame Mock-Konfiguration für alle Tests --- 
        Mockito.when(mockEmf.isOpen()).thenReturn(true);
        // Every call returns the same EntityManager, so each verify on mockEm counts calls across
        // the whole import.
        Mockito.when(mockEmf.createEntityManager()).thenReturn(mockEm);
        Mockito.when(mockEm.isOpen()).thenReturn(true);
        Mockito.when(mockEm.getTransaction()).thenReturn(mockTx);
        // Ids are assigned from this maximum plus one; with 0, the first imported row would get id
        // 1.
        Mockito.when(mockSessionDao.getMaxId()).thenReturn(0); // Standard-ID-Beginn
        // createEntry erzeugt eine *neue* Instanz pro Aufruf
        Mockito.when(mockSessionDao.createEntry()).thenAnswer(invocation -> new SessiontableEntity());
    }

    @Test
    public void testImportFilesWithEmptyList() {
        // A raw List is used on purpose; any element type passed to importFiles is accepted at
        // compile time.
        List emptyList = Collections.emptyList();
        int count = csvImporter.importFiles(emptyList);

        Assertions.assertEquals(0, count); // Es sollte 0 Dateien verarbeitet haben
        // An empty list must return before an EntityManager is opened.
        Mockito.verify(mockEmf, Mockito.never()).createEntityManager(); // Keine DB-Operation sollte stattfinden
    }

    @Test
    public void testImportFilesWithNullList() {
        // Test mit null statt einer leeren Liste
        int count = csvImporter.importFiles(null);
        Assertions.assertEquals(0, count);
        // Null is treated exactly like an empty list: it gives a count of 0 and causes no database
        // access.
        Mockito.verify(mockEmf, Mockito.never()).createEntityManager();
    }
    
    // Teste importReaderData direkt mit einem StringReader

    @Test
    void testImportReaderData_Success() throws IOException {
        // --- Arrange --- 
        String csvContent = "1;Spieler1;10;Spieler2;20;Spieler3;30;Spieler4;40;50;Solo;Ja;B1;B2;B3;B4;B5;B6;B7;B8;B9;B10;B11;B12;Normal\n" +
                            "2;A;1;B;2;C;3;D;4;10;Trumpf;Nein;C1;C2;C3;C4;C5;C6;C7;C8;C9;C10;C11;C12;Hochzeit";
        // Reading from a StringReader lets the parsing run without any file on disk.
        StringReader reader = new StringReader(csvContent);
        String filename = "test.csv";
        int startId = 100;
        // With a maximum of 100, the two lines receive ids 101 and 102.
        Mockito.when(mockSessionDao.getMaxId()).thenReturn(startId);

        // --- Act --- 
        csvImporter.importReaderData(reader, filename);

        // --- Assert --- 
        // Verify EntityManager interactions
        Mockito.verify(mockEmf).createEntityManager();
        Mockito.verify(mockEm).getTransaction();
        Mockito.verify(mockTx).begin();
        
        // Capture persisted entities
        ArgumentCaptor<SessiontableEntity> captor = ArgumentCaptor.forClass(SessiontableEntity.class);
        // One persist is expected per CSV line, in line order, so index 0 holds the first line.
        Mockito.verify(mockEm, Mockito.times(2)).persist(captor.capture()); // Expecting 2 persist calls

        List<SessiontableEntity> persistedEntities = captor.getAllValues();

        // Assert first entity
        SessiontableEntity entity1 = persistedEntities.get(0);
        Assertions.assertEquals(startId + 1, entity1.getId());
        // The session key is the line number, zero-padded to seven digits, then a dot, then the
        // file name.
        Assertions.assertEquals("0000001." + filename, entity1.getGamesession());
        Assertions.assertEquals("1", entity1.getColumn0());
        Assertions.assertEquals("Spieler1", entity1.getColumn1());
        // column23 holds the 24th field; the 25th field ("Normal") has no asserted column.
        Assertions.assertEquals("B12", entity1.getColumn23()); // Check last value from first line
        Assertions.assertNotNull(entity1.getCreated());
        Assertions.assertNotNull(entity1.getUpdated());
        
        // Assert second entity
        SessiontableEntity entity2 = persistedEntities.get(1);
        Assertions.assertEquals(startId + 2, entity2.getId());
        Assertions.assertEquals("2", entity2.getColumn0());
        Assertions.assertEquals("A", entity2.getColumn1());
        Assertions.assertEquals("C12", entity2.getColumn23()); // Check last value from second line

        // Verify transaction management
        Mockito.verify(mockTx).commit();
        Mockito.verify(mockTx, Mockito.never()).rollback();
        Mockito.verify(mockEm).close();
        // getMaxId is called exactly once for the whole file, not once per line.
        Mockito.verify(mockSessionDao).getMaxId(); // Verify ID was fetched
    }

    @Test
    void testImportReaderData_EmptyReader() throws IOException {
        // --- Arrange --- 
        StringReader reader = new StringReader("");
        String filename = "empty.csv";

        // --- Act --- 
        csvImporter.importReaderData(reader, filename);

        // --- Assert --- 
        Mockito.verify(mockEm, Mockito.never()).persist(Mockito.any(SessiontableEntity.class));
        Mockito.verify(mockEmf).createEntityManager();
        Mockito.verify(mockEm).getTransaction();
        Mockito.verify(mockTx).begin();
        // An empty input still runs a full begin/commit cycle and closes the manager.
        Mockito.verify(mockTx).commit(); // Commit still called for empty transaction
        Mockito.verify(mockTx, Mockito.never()).rollback();
        Mockito.verify(mockEm).close();
        Mockito.verify(mockSessionDao).getMaxId();
    }

    @Test
    void testImportReaderData_BlankLine() {
        // --- Arrange --- 
        StringReader reader = new StringReader("1;A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W\n\n3;MoreData;...");
        String filename = "blankline.csv";
    
        // Configure mockTx.isActive() to return true for rollback
        Mockito.when(mockTx.isActive()).thenReturn(true);
    
        // --- Act & Assert --- 
        RuntimeException e = Assertions.assertThrows(RuntimeException.class, () -> {
            csvImporter.importReaderData(reader, filename);
        });
        Assertions.assertTrue(e.getMessage().contains("Leere Zeile gefunden"));
    
        // --- Assert (State after exception) --- 
        Mockito.verify(mockEmf).createEntityManager();
        Mockito.verify(mockEm).getTransaction();
        Mockito.verify(mockTx).begin();
        // Lines are persisted as they are read, so the first line is persisted before the blank
        // line aborts the import; the rollback then discards it.
        Mockito.verify(mockEm, Mockito.times(1)).persist(Mockito.any(SessiontableEntity.class)); // Persist first valid line
        Mockito.verify(mockTx, Mockito.never()).commit(); // Commit not called
        // Rollback is only reached when isActive() returns true, which is why that stub is needed
        // in these failure tests.
        Mockito.verify(mockTx).isActive(); // Check if rollback needed
        Mockito.verify(mockTx).rollback(); // Rollback called
        Mockito.verify(mockEm).close(); // Close still called in finally
    }
    
    @Test
    void testImportReaderData_TooFewColumns() {
        // --- Arrange --- 
        StringReader reader = new StringReader("1;A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W\n2;NotEnoughColumns");
        String filename = "fewcols.csv";
    
        // Configure mockTx.isActive() to return true for rollback
        Mockito.when(mockTx.isActive()).thenReturn(true);
    
        // --- Act & Assert --- 
        RuntimeException e = Assertions.assertThrows(RuntimeException.class, () -> {
            csvImporter.importReaderData(reader, filename);
        });
        // An error message containing "Zu wenige Spalten" is what the test relies on; changing
        // that text breaks the test.
        Assertions.assertTrue(e.getMessage().contains("Zu wenige Spalten"));
    
        // --- Assert (State after exception) --- 
        Mockito.verify(mockEmf).createEntityManager();
        Mockito.verify(mockEm).getTransaction();
        Mockito.verify(mockTx).begin();
        // The first line has exactly 24 fields, which is enough; the short second line triggers
        // the failure.
        Mockito.verify(mockEm, Mockito.times(1)).persist(Mockito.any(SessiontableEntity.class)); // Persist first valid line
        Mockito.verify(mockTx, Mockito.never()).commit(); // Commit not called
        Mockito.verify(mockTx).isActive(); // Check if rollback needed
        Mockito.verify(mockTx).rollback(); // Rollback called
        Mockito.verify(mockEm).close(); // Close still called in finally
    }
    
    @Test
    void testImportReaderData_PersistThrowsException() {
        // --- Arrange --- 
        StringReader reader = new StringReader("1;A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W");
        String filename = "persistError.csv";
        RuntimeException dbException = new RuntimeException("DB Fehler");
        Mockito.doThrow(dbException).when(mockEm).persist(Mockito.any(SessiontableEntity.class));
    
        // Configure mockTx.isActive() to return true for rollback
        Mockito.when(mockTx.isActive()).thenReturn(true);
    
        // --- Act & Assert --- 
        RuntimeException caughtException = Assertions.assertThrows(RuntimeException.class, () -> {
            csvImporter.importReaderData(reader, filename);
        });
        // Verify that the initial exception is re-thrown
        Assertions.assertEquals(dbException, caughtException);
    
        // --- Assert (State after exception) --- 
        Mockito.verify(mockEmf).createEntityManager();
        Mockito.verify(mockEm).getTransaction();
        Mockito.verify(mockTx).begin();
        Mockito.verify(mockEm).persist(Mockito.any(SessiontableEntity.class)); // Persist was called
        Mockito.verify(mockTx, Mockito.never()).commit(); // Commit not called
        Mockito.verify(mockTx).isActive(); // Check if rollback needed
        Mockito.verify(mockTx).rollback(); // Rollback called
        Mockito.verify(mockEm).close(); // Close still called in finally
    }
    
    @Test
    void testImportReaderData_GetMaxIdThrowsException() {
        // --- Arrange --- 
        StringReader reader = new StringReader("1;A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W");
        String filename = "maxIdError.csv";
        RuntimeException dbException = new RuntimeException("Fehler bei getMaxId");
        // Make getMaxId throw an exception
        Mockito.when(mockSessionDao.getMaxId()).thenThrow(dbException); 
        // No need to configure mockTx.isActive() here, as the exception happens before transaction begins
    
        // --- Act & Assert --- 
        RuntimeException caughtException = Assertions.assertThrows(RuntimeException.class, () -> {
            csvImporter.importReaderData(reader, filename);
        });
        // Verify that the initial exception is re-thrown
        Assertions.assertEquals(dbException, caughtException);
    
        // --- Assert (State after exception) --- 
        Mockito.verify(mockSessionDao).getMaxId(); // getMaxId was called
        // The EntityManager is created before getMaxId runs, so close must still happen even
        // though no transaction was started.
        Mockito.verify(mockEmf).createEntityManager(); // EM created
        Mockito.verify(mockTx, Mockito.never()).begin(); // Transaction not started
        Mockito.verify(mockEm, Mockito.never()).persist(Mockito.any(SessiontableEntity.class)); // Nothing persisted
        Mockito.verify(mockTx, Mockito.never()).commit();
        // A transaction that was never begun must not be rolled back.
        Mockito.verify(mockTx, Mockito.never()).rollback(); // Rollback not called as not active
        Mockito.verify(mockEm).close(); // Close still called in finally
    }
}
