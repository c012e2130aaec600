/*
 * Loads semicolon-separated text files into the session table through JPA, one transaction per
 * file. importFiles walks a list of files, opens each as UTF-8 and hands the reader to
 * importReaderData, counting only files that finish without an exception. importReaderData turns
 * every line into one SessiontableEntity with ids continuing from the DAO's current maximum and a
 * session name built from the source name, then commits; any bad line rolls back the whole file
 * and rethrows. Both collaborators come from the caller and are non-null after construction.
 */
package model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;

import model.sqlite.SessiontableEntity;
import model.sqlite.SessiontableEntityImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvImporter {
    private static final Logger logger = LoggerFactory.getLogger(CsvImporter.class);
    private final EntityManagerFactory emf;
    private final SessiontableEntityImpl sessionDao;

    /**
     * Rejects null collaborators up front so the import methods can use both fields without
     * further checks.
     */
    public CsvImporter(EntityManagerFactory emf, SessiontableEntityImpl sessionDao) {
        if (emf == null) {
            throw new IllegalArgumentException("EntityManagerFactory darf nicht null sein.");
        }
        if (sessionDao == null) {
            throw new IllegalArgumentException("SessiontableEntityImpl DAO darf nicht null sein.");
        }
        this.emf = emf;
        this.sessionDao = sessionDao;
    }

    /**
     * Importiert Daten aus einer Liste von CSV-Dateien.
     *
     * @param filesToImport Eine Liste der zu importierenden CSV-Dateien.
     * @return Die Anzahl der erfolgreich importierten Dateien.
     */
    public int importFiles(List<File> filesToImport) {
        // Files that are missing, not regular files or fail during import are logged and skipped
        // without stopping the loop; two good files and one bad one give 2.
        int importCount = 0;
        if (filesToImport == null) {
            logger.warn("Dateiliste für Import ist null.");
            return 0;
        }
        for (File file : filesToImport) {
            if (file != null && file.exists() && file.isFile()) {
                logger.info("Starte Import für Datei: {}", file.getName());
                try (// Verwende InputStreamReader mit expliziter UTF-8 Kodierung
                     Reader fileReader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
                     BufferedReader bufferedReader = new BufferedReader(fileReader)) {

                    // importReaderData throws on any format or database error, so importCount is
                    // incremented only after it returns normally.
                    importReaderData(bufferedReader, file.getName());
                    importCount++;
                    logger.info("Datei erfolgreich importiert: {}", file.getName());

                } catch (IOException e) {
                    // Covers open and read failures, including FileNotFoundException from the
                    // FileInputStream constructor.
                    logger.error("IOException beim Lesen der Datei: {}", file.getName(), e);
                } catch (Exception e) { // Andere unerwartete Fehler
                    // Catches the RuntimeExceptions importReaderData throws for bad lines or
                    // database problems, after that method has already attempted its rollback.
                    logger.error("Fehler beim Importieren der Datei: {}", file.getName(), e);
                }
            } else {
                logger.warn("Überspringe ungültige oder nicht existierende Datei: {}", (file != null ? file.getName() : "null"));
            }
        }
        return importCount;
    }

    /**
     * Importiert Daten aus einem Reader in die Datenbank.
     * Erwartet ein semikolon-getrenntes Format mit mindestens 24 Spalten.
     *
     * @param bufferedReader Der Reader, der die Daten enthält.
     * @param sourceName Ein Name zur Identifizierung der Quelle (z.B. Dateiname) für Logging.
     * @throws IOException Bei Lesefehlern.
     * @throws RuntimeException Bei Formatfehlern oder Datenbankproblemen.
     */
    public void importReaderData(Reader bufferedReader, String sourceName) throws IOException, RuntimeException {
        EntityManager em = null;
        EntityTransaction transaction = null;

        // Checked before any EntityManager exists and outside the try below, so a closed factory
        // fails fast with IllegalStateException and no rollback is attempted.
        if (emf == null || !emf.isOpen()) {
            logger.error("EntityManagerFactory ist null oder geschlossen.");
            throw new IllegalStateException("EntityManagerFactory ist nicht verfügbar.");
        }

        try {
            em = emf.createEntityManager();
            transaction = em.getTransaction();
            // The maximum is read once and ids continue from it: if getMaxId returns 41, a
            // three-line file gets ids 42, 43 and 44.
            int gesessionid = sessionDao.getMaxId(); // Letzte vergebene gesessionid
            Date datum = new Date();
            long time = datum.getTime();
            Timestamp ts = new Timestamp(time);
            // One timestamp string for the whole file, used as both created and updated on every
            // row.
            String nowSimple = String.valueOf(ts);
			String prefix = "0000001";
			String csvfilename = sourceName;
			// Every row of a file shares this value: the prefix "0000001", a dot and the source
			// name, e.g. "0000001.runde.csv".
			String gamesession = prefix + "." + csvfilename;

            // All rows of one source go into this single transaction, so a file is stored
            // completely or not at all.
            transaction.begin(); 

            String line;
            int currentLine = 0;
            // Closing this wrapper when the loop ends also closes the reader passed in.
            try (BufferedReader bf = new BufferedReader(bufferedReader)) {
                while ((line = bf.readLine()) != null) {
                    currentLine++;
                    // A blank or whitespace-only line anywhere, including a trailing one, aborts
                    // the whole file through the catch below.
                    if(line.trim().isEmpty()) {
                         throw new RuntimeException("Ungültiges CSV-Format: Leere Zeile gefunden in " + sourceName + " (Zeile " + currentLine + ")");
                    }

                    // Limit -1 keeps trailing empty fields, so "a;b;;" yields four fields instead
                    // of two, which matters for the 24-column check.
                    String[] transferarray = line.split(";", -1);

                    // Lines with 24 or more fields are accepted; fields past index 23 are ignored.
                    if (transferarray.length < 24) {
                         throw new RuntimeException("Ungültiges CSV-Format: Zu wenige Spalten (" + transferarray.length + ") in " + sourceName + " (Zeile " + currentLine + ")");
                    }

                    SessiontableEntity session = sessionDao.createEntry();
                    session.setGamesession(gamesession);
                    // Pre-increment so the first row gets the maximum plus one.
                    session.setId(++gesessionid);
                    session.setCreated(nowSimple);
                    session.setUpdated(nowSimple);

                    session.setColumn0(transferarray[0]);
                    session.setColumn1(transferarray[1]);
                    session.setColumn2(transferarray[2]);
                    session.setColumn3(transferarray[3]);
                    session.setColumn4(transferarray[4]);
                    session.setColumn5(transferarray[5]);
                    session.setColumn6(transferarray[6]);
                    session.setColumn7(transferarray[7]);
                    session.setColumn8(transferarray[8]);
                    session.setColumn9(transferarray[9]);
                    session.setColumn10(transferarray[10]);
                    session.setColumn11(transferarray[11]);
                    session.setColumn12(transferarray[12]);
                    session.setColumn13(transferarray[13]);
                    session.setColumn14(transferarray[14]);
                    session.setColumn15(transferarray[15]);
                    session.setColumn16(transferarray[16]);
                    session.setColumn17(transferarray[17]);
                    session.setColumn18(transferarray[18]);
                    session.setColumn19(transferarray[19]);
                    session.setColumn20(transferarray[20]);
                    session.setColumn21(transferarray[21]);
                    session.setColumn22(transferarray[22]);
                    session.setColumn23(transferarray[23]);

                    em.persist(session); // speichert die Entity in der Datenbank
                }
            }
            
            // An empty source is only warned about; the empty transaction is still committed and
            // the call returns normally, so importFiles counts it as imported.
            if (currentLine == 0) {
                logger.warn("CSV-Quelle '{}' ist leer oder enthält keine Daten.", sourceName);
            }

            transaction.commit();
            logger.debug("{} Zeilen erfolgreich verarbeitet und committet für Quelle '{}'.", currentLine, sourceName);

        } catch (Exception e) {
            logger.error("Fehler während der Transaktion beim Importieren von '{}'. Rollback wird versucht.", sourceName, e);
            // Rolls back only if begin has run and the transaction is still active; a rollback
            // failure is logged so it does not hide the original exception.
            if (transaction != null && transaction.isActive()) {
                try {
                    transaction.rollback();
                    logger.info("Transaktion für '{}' erfolgreich zurückgerollt.", sourceName);
                } catch (Exception ex) {
                    logger.error("Fehler beim Rollback der Transaktion für '{}'.", sourceName, ex);
                }
            }
            // Wirf die ursprüngliche Exception (oder eine angepasste), damit der Aufrufer sie behandeln kann
             if (e instanceof IOException) {
                 // IOException and RuntimeException are rethrown unchanged; any other checked
                 // exception is wrapped so the declared throws clause holds.
                 throw (IOException) e;
             } else if (e instanceof RuntimeException) {
                 throw (RuntimeException) e;
             } else {
                 throw new RuntimeException("Unerwarteter Fehler beim Importieren von " + sourceName, e);
             }
        } finally {
            // Runs on success and failure, so each call closes the EntityManager it created; close
            // errors are only logged and never replace the exception in flight.
            if (em != null && em.isOpen()) {
                try {
                    em.close();
                } catch (Exception closeEx) {
                     logger.error("Fehler beim Schließen des EntityManagers nach Import von '{}'.", sourceName, closeEx);
                }
            }
        }
    }
}
