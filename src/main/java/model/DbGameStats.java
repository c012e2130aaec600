package model;

import controller.StatsMaintenanceToDatabase;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import model.sqlite.SessiontableEntity;
import model.sqlite.SessiontableEntityImpl;
import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.FolderStructureAndDbFile;

/**
 * Singleton-Klasse für die Verwaltung der Datenbankanbindung der GameStats-Anwendung.
 * Handhabt die Initialisierung der JPA EntityManagerFactory, das Speichern von Spielstandsdaten
 * und das Abrufen von Daten.
 */
public final class DbGameStats implements Runnable {

	private final static Logger logger = LoggerFactory.getLogger(DbGameStats.class);
	private static DbGameStats instance = new DbGameStats();
	private EntityManagerFactory managerFactory;
	private DefaultTableModel defaultTableModel;
	private String gameSession;
	private SpielerEntityImpl spielerEntityDAO;
	private SessiontableEntityImpl sessiontableEntityDAO;

	private DbGameStats() {
		init();
	}

	public static synchronized DbGameStats getInstance() {
		// The instance is created eagerly at class load, so this branch only runs if that field
		// was ever cleared.
		if (instance == null) {
			instance = new DbGameStats();
		}
		return instance;
	}

	/**
	 * Initialisiert die EntityManagerFactory und die DAO-Instanzen.
	 * Im Produktivbetrieb wird zusätzlich StatsMaintenanceToDatabase gestartet.
	 * In Testumgebung wird diese Hintergrundwartung deaktiviert.
	 * Die Erkennung erfolgt über die Systemproperty (-Dgamestats.testMode=true)
	 * oder die Umgebungsvariable (GAMESTATS_TEST_MODE).
	 */
	public void init() {
		Map<String, String> properties = new HashMap<>();

		// SQLite URL muss im Format "jdbc:sqlite:path/to/db" sein.
		properties.put("javax.persistence.jdbc.url", FolderStructureAndDbFile.getDriverPathToDb());
		properties.put("javax.persistence.jdbc.driver", "org.sqlite.JDBC");

		try {
			// Name muss dem <persistence-unit name="..."> in persistence.xml entsprechen
			managerFactory = Persistence.createEntityManagerFactory("GameStatsUnit", properties);

		} catch (Exception e) {
			logger.error("FATAL: Fehler beim Erstellen der EntityManagerFactory in init()", e);
			managerFactory = null;
			// Init failure is fatal. It propagates out of the private constructor and therefore
			// out of static class initialisation.
			throw new RuntimeException("Konnte EntityManagerFactory nicht initialisieren.", e);
		}

		// Initialisiere die DAOs mit der erstellten Factory
		try {
			// The DAOs receive this factory at construction. Replacing it later through
			// setEntityManagerFactory rebuilds them with the new factory.
			this.spielerEntityDAO = new SpielerEntityImpl(managerFactory);
			this.sessiontableEntityDAO = new SessiontableEntityImpl(managerFactory);

		} catch (Exception e) {
			logger.error("FATAL: Fehler beim Initialisieren der DAOs mit EntityManagerFactory", e);
			// Falls Factory bereits erstellt wurde, versuchen sie zu schließen
			if (managerFactory != null && managerFactory.isOpen()) {
				managerFactory.close();
			}
			throw new RuntimeException("Konnte DAOs nicht initialisieren.", e);
		}

		// Hintergrundwartung nicht in Testumgebung starten
		try {
			// A failure while starting maintenance is only logged, so init still completes and the
			// DAOs stay usable.
			if (!isTestEnvironment()) {
				logger.info("Starte Hintergrundwartung (StatsMaintenanceToDatabase)...");
				new StatsMaintenanceToDatabase();
			} else {
				logger.info("Testumgebung erkannt – Hintergrundwartung (StatsMaintenanceToDatabase) wird nicht gestartet.");
			}
		} catch (Exception e) {
			logger.error("Fehler beim Starten von StatsMaintenanceToDatabase", e);
		}
	}

	/**
	 * Liefert true, wenn die Anwendung im Testmodus läuft.
	 * Prüft sowohl die Systemproperty ("gamestats.testMode") als auch die Umgebungsvariable "GAMESTATS_TEST_MODE".
	 */
	private boolean isTestEnvironment() {
		// The system property is checked first. Both sources accept "true" in any letter case or
		// "1"; any other value means production mode.
		String prop = System.getProperty("gamestats.testMode", "");
		if (prop.equalsIgnoreCase("true") || prop.equals("1")) return true;
		String env = System.getenv("GAMESTATS_TEST_MODE");
		return env != null && (env.equalsIgnoreCase("true") || env.equals("1"));
	}

	/**
	 * Gibt die aktuell konfigurierte EntityManagerFactory zurück.
	 * @return Die EntityManagerFactory oder null, wenn nicht initialisiert.
	 */
	public EntityManagerFactory getEntityManagerFactory() {
		if (managerFactory == null) {
			logger.warn("getEntityManagerFactory() aufgerufen, aber Factory ist null. Möglicherweise Initialisierungsfehler?");
		}
		return managerFactory;
	}

	/**
	 * Gibt das DAO für SessiontableEntity zurück.
	 * @return SessiontableEntityImpl oder null, wenn nicht initialisiert.
	 */
	public SessiontableEntityImpl getSessiontableEntityDAO() {
		if (sessiontableEntityDAO == null) {
			logger.warn("getSessiontableEntityDAO() aufgerufen, aber DAO ist null. Möglicherweise Initialisierungsfehler?");
		}
		return sessiontableEntityDAO;
	}

	/**
	 * Gibt das DAO für SpielerEntity zurück.
	 * @return SpielerEntityImpl oder null, wenn nicht initialisiert.
	 */
	public SpielerEntityImpl getSpielerEntityDAO() {
		if (spielerEntityDAO == null) {
			logger.warn("getSpielerEntityDAO() aufgerufen, aber DAO ist null. Möglicherweise Initialisierungsfehler?");
		}
		return spielerEntityDAO;
	}

	/**
	 * Setzt die EntityManagerFactory (z.B. nach manueller Konfiguration).
	 * Schließt die alte Factory, falls vorhanden.
	 * @param managerFactory Die neue EntityManagerFactory.
	 */
	public void setEntityManagerFactory(EntityManagerFactory managerFactory) {
        // Only an open old factory is closed. Errors while closing are logged and the new factory
        // is set regardless.
        if (this.managerFactory != null && this.managerFactory.isOpen()) {
            try {
                this.managerFactory.close();
            } catch (Exception e) {
                logger.warn("Fehler beim Schließen der alten EntityManagerFactory im Setter.", e);
            }
        }
		this.managerFactory = managerFactory;
		if (managerFactory != null) {
			this.spielerEntityDAO = new SpielerEntityImpl(managerFactory);
			this.sessiontableEntityDAO = new SessiontableEntityImpl(managerFactory);
		}
	}

    /**
     * Holt einen neuen EntityManager von der aktuellen Factory.
     * !!! WICHTIG: Der Aufrufer MUSS em.close() aufrufen !!!
     * @return Ein EntityManager oder null, wenn die Factory nicht initialisiert ist.
     */
    public EntityManager getEntityManager() {
        // Returns null instead of throwing when the factory is missing, closed or fails, so every
        // caller must check for null.
        EntityManagerFactory emf = getEntityManagerFactory();
        if (emf == null) {
            logger.error("EntityManagerFactory ist null. Kann keinen EntityManager erstellen.");
            return null;
        }
		if (!emf.isOpen()) {
			logger.error("EntityManagerFactory ist geschlossen. Kann keinen EntityManager erstellen.");
			return null;
		}

        try {
            return emf.createEntityManager();
        } catch (Exception e) {
            logger.error("Fehler beim Erstellen des EntityManagers.", e);
            return null;
        }
    }

	/**
	 * Fügt einen Eintrag in die Session-Tabelle ein (Wrapper für sessiontableEntityDAO.persist).
	 * @param sessiontableEntity Die zu speichernde Entity.
	 */
	public void insertSessionData(SessiontableEntity sessiontableEntity) {
		// Errors are only logged and the entity is silently not stored; nothing is reported to the
		// caller.
		if (sessiontableEntityDAO != null) {
			try {
				sessiontableEntityDAO.persist(sessiontableEntity); // Delegiere an DAO
			} catch (Exception e) {
				logger.error("Fehler beim Aufruf von sessiontableEntityDAO.persist()", e);
			}
		} else {
			logger.error("sessiontableEntityDAO ist null in insertSessionData.");
		}
	}

	// --- Getter und Setter für Member ---
	public String getGameSession() {
		return gameSession;
	}

	public void setGameSession(String game) {
		this.gameSession = game;
	}

	public void setSpielerEntityDAO(SpielerEntityImpl spielerEntityDAO) {
		this.spielerEntityDAO = spielerEntityDAO;
	}

	public void setSessiontableEntityDAO(SessiontableEntityImpl sessiontableEntityDAO) {
		this.sessiontableEntityDAO = sessiontableEntityDAO;
	}
	// --- Ende Getter und Setter ---


	public String splitFileName(String input) {
		// Guard: null-sicher
		if (input == null) {
			// A null path still yields a usable session name instead of throwing.
			input = "kein Dateiname vorhanden";
			logger.info("splitFileName wurde mit null aufgerufen.");
		}
		// Backslashes are normalised first so that both Windows and Unix paths split. For example,
		// "C:\\g\\run.xls" becomes "run.xls". Trailing empty segments are dropped by split, so
		// "a/b/" gives "b".
		String[] segments = input.replace("\\", "/").split("/");
		// An input of only separators such as "/" splits into an empty array; in that case the
		// unchanged input is returned.
		return segments.length > 0 ? segments[segments.length - 1] : input;
	}

	/**
	 * Startet das Speichern der Tabellendaten asynchron in einem neuen Thread.
	 * @param injectedEm Wird unverändert an saveToDatabase weitergereicht.
	 */
	public void saveToDatabaseNewThread(String injectedEm) {
		// The parameter is passed through untouched. The save runs on its own non-daemon thread,
		// and exceptions end up only in the log.
		new Thread(() -> {
			try {
				saveToDatabase(injectedEm);
			} catch (Exception e) {
				logger.error("Fehler im Hintergrundthread saveToDatabase", e);
			}
		}, "saveToDatabase-Thread").start();
	}


	/**
	 * Speichert den Inhalt des Tabellen-Models des aktuellen Sheets in die Datenbank.
	 * Existiert die Spielsitzung bereits, werden ihre Einträge ab der kleinsten ID überschrieben,
	 * sonst werden neue Einträge hinter der größten ID angelegt.
	 * @param ignoredParam Wird nicht verwendet.
	 */
	public void saveToDatabase(String ignoredParam) {
		if (sessiontableEntityDAO == null) { // Prüfe DAO
			logger.error("sessiontableEntityDAO ist null in saveToDatabase. Breche ab.");
			return;
		}
		DefaultTableModel model;
		try {
			model = (DefaultTableModel) Sheet.getInstance().getModel();
		} catch (Exception e) {
			logger.error("Fehler beim Holen des TableModels vom Sheet Singleton.", e);
			return; // Abbruch, wenn Model nicht geholt werden kann
		}
		if (model == null) {
			logger.error("TableModel vom Sheet Singleton ist null.");
			return;
		}
		String fileName = FileAction.getFilePath();
		// The session key is this fixed 8-character prefix plus the bare file name. Folders are
		// dropped, so two files with the same name in different folders share one session and
		// overwrite each other's rows.
		String BuchfuehrungTemp = "0000001.";
		BuchfuehrungTemp = BuchfuehrungTemp + splitFileName(fileName);
		setGameSession(BuchfuehrungTemp);
		int columnCount = model.getColumnCount();
		// Hole Spaltennamen aus dem Header
		Object[] columnNames = new Object[columnCount];
		JTableHeader header = null;
		try {
			header = Sheet.getInstance().getTableHeader();
		} catch (Exception e) {
			logger.error("Fehler beim Holen des TableHeaders vom Sheet Singleton.", e);
		}
		if (header == null) {
			logger.warn("Verwende Dummy-Header, da TableHeader nicht verfügbar ist.");
			for (int i = 0; i < columnCount; i++) {
				columnNames[i] = "Spalte " + i;
			}
		} else {
			TableColumnModel columnModel = header.getColumnModel();
			for (int i = 0; i < columnCount; i++) {
				try {
					columnNames[i] = columnModel.getColumn(i).getHeaderValue();
				} catch (Exception e) {
					logger.error("Fehler beim Holen des Header-Wertes für Spalte {}", i, e);
					columnNames[i] = "Fehler Spalte " + i;
				}
			}
		}
		Vector<?> dataVector = model.getDataVector();
		String scenario; // "i" für insert, "u" für update
		int maxId;
		try {
			// A minimum ID of 0 is read as "session not stored yet". Any other value means the
			// existing rows are overwritten in place, starting at that ID.
			if (sessiontableEntityDAO.getMinIdByGameSession(getGameSession()) != 0) {
				// Sitzung existiert bereits: ab ihrer kleinsten ID überschreiben
				maxId = sessiontableEntityDAO.getMinIdByGameSession(getGameSession());
				// Decremented here because the shared increment below adds it back. For example,
				// min ID 40 gives a header at 40 and data rows from 41. In the insert case, max ID
				// 100 gives a header at 101 and data rows from 102.
				maxId--;
				scenario = "u";
			} else {
				maxId = sessiontableEntityDAO.getMaxId();
				scenario = "i";
			}
		} catch (Exception e) {
			logger.error("Fehler beim Ermitteln der maxId oder des Szenarios via DAO.", e);
			return; // Vorzeitiger Abbruch, wenn maxId nicht ermittelt werden kann
		}
		// Both scenarios converge here, so the header row always takes the first ID of the block.
		maxId++; // ID für die Header-Zeile

		// Zeitstempel generieren
		long now2 = new java.util.Date().getTime();
		// Both stamps share this one value, so every row written in one save carries the same
		// created/updated time in java.sql.Timestamp text form.
		String stamp = new java.sql.Timestamp(now2).toString();

		// Header-Zeile in die DB schreiben
		try {
			SessiontableEntity headerEntry = sessiontableEntityDAO.createEntry();
			headerEntry.setId(maxId);
			headerEntry.setGamesession(gameSession);
			// Only 24 columns are stored. Model columns beyond index 23 are dropped, and missing
			// or null headers are stored as "".
			for (int i = 0; i < 24; i++) {
				String headerValue = (i < columnNames.length && columnNames[i] != null) ? columnNames[i].toString() : "";
				switch (i) {
					case 0:
						headerEntry.setColumn0(headerValue);
						break;
					case 1:
						headerEntry.setColumn1(headerValue);
						break;
					case 2:
						headerEntry.setColumn2(headerValue);
						break;
					case 3:
						headerEntry.setColumn3(headerValue);
						break;
					case 4:
						headerEntry.setColumn4(headerValue);
						break;
					case 5:
						headerEntry.setColumn5(headerValue);
						break;
					case 6:
						headerEntry.setColumn6(headerValue);
						break;
					case 7:
						headerEntry.setColumn7(headerValue);
						break;
					case 8:
						headerEntry.setColumn8(headerValue);
						break;
					case 9:
						headerEntry.setColumn9(headerValue);
						break;
					case 10:
						headerEntry.setColumn10(headerValue);
						break;
					case 11:
						headerEntry.setColumn11(headerValue);
						break;
					case 12:
						headerEntry.setColumn12(headerValue);
						break;
					case 13:
						headerEntry.setColumn13(headerValue);
						break;
					case 14:
						headerEntry.setColumn14(headerValue);
						break;
					case 15:
						headerEntry.setColumn15(headerValue);
						break;
					case 16:
						headerEntry.setColumn16(headerValue);
						break;
					case 17:
						headerEntry.setColumn17(headerValue);
						break;
					case 18:
						headerEntry.setColumn18(headerValue);
						break;
					case 19:
						headerEntry.setColumn19(headerValue);
						break;
					case 20:
						headerEntry.setColumn20(headerValue);
						break;
					case 21:
						headerEntry.setColumn21(headerValue);
						break;
					case 22:
						headerEntry.setColumn22(headerValue);
						break;
					case 23:
						headerEntry.setColumn23(headerValue);
						break;
				}
			}
			if (scenario.equals("i")) {
				headerEntry.setCreated(stamp);
				headerEntry.setUpdated(stamp);
			} else { // Update
				try {
					// Hole altes Datum, wenn ID existiert
					SessiontableEntity oldHeader = sessiontableEntityDAO.getEntryByIDOrNull(maxId);
					String createdDate = (oldHeader != null) ? oldHeader.getCreated() : null;
					headerEntry.setCreated(createdDate != null ? createdDate : stamp);
				} catch (Exception e) {
					logger.warn("Konnte altes Created-Datum für ID {} nicht holen (DAO), verwende aktuelles.", maxId, e);
					headerEntry.setCreated(stamp);
				}
				headerEntry.setUpdated(stamp);
			}
			// If this persist fails, the error is only logged. The ID is still advanced below, so
			// data rows keep their offset behind the header slot.
			sessiontableEntityDAO.persist(headerEntry);
		} catch (Exception e) {
			logger.error("Fehler beim Speichern des Headers in die Datenbank via DAO.", e);
		}

		// Data rows follow the header without gaps, in the order of the model's data vector.
		maxId++; // Nächste ID für Datenzeilen

		// Datenzeilen durchlaufen und speichern
		for (Object rowObj : dataVector) {
			try {
				Vector<?> rowVector = (Vector<?>) rowObj;
				SessiontableEntity dataEntry = sessiontableEntityDAO.createEntry();
				dataEntry.setId(maxId);
				dataEntry.setGamesession(getGameSession());
				for (int i = 0; i < 24; i++) {
					// Each row is mapped the same way as the header. Cells past the row's length
					// or null cells become "", and anything past 24 is ignored.
					String cellValue = (i < rowVector.size() && rowVector.get(i) != null) ? rowVector.get(i).toString() : "";
					switch (i) {
						case 0:
							dataEntry.setColumn0(cellValue);
							break;
						case 1:
							dataEntry.setColumn1(cellValue);
							break;
						case 2:
							dataEntry.setColumn2(cellValue);
							break;
						case 3:
							dataEntry.setColumn3(cellValue);
							break;
						case 4:
							dataEntry.setColumn4(cellValue);
							break;
						case 5:
							dataEntry.setColumn5(cellValue);
							break;
						case 6:
							dataEntry.setColumn6(cellValue);
							break;
						case 7:
							dataEntry.setColumn7(cellValue);
							break;
						case 8:
							dataEntry.setColumn8(cellValue);
							break;
						case 9:
							dataEntry.setColumn9(cellValue);
							break;
						case 10:
							dataEntry.setColumn10(cellValue);
							break;
						case 11:
							dataEntry.setColumn11(cellValue);
							break;
						case 12:
							dataEntry.setColumn12(cellValue);
							break;
						case 13:
							dataEntry.setColumn13(cellValue);
							break;
						case 14:
							dataEntry.setColumn14(cellValue);
							break;
						case 15:
							dataEntry.setColumn15(cellValue);
							break;
						case 16:
							dataEntry.setColumn16(cellValue);
							break;
						case 17:
							dataEntry.setColumn17(cellValue);
							break;
						case 18:
							dataEntry.setColumn18(cellValue);
							break;
						case 19:
							dataEntry.setColumn19(cellValue);break;
						case 20:
							dataEntry.setColumn20(cellValue);
							break;
						case 21:
							dataEntry.setColumn21(cellValue);
							break;
						case 22:
							dataEntry.setColumn22(cellValue);
							break;
						case 23:
							dataEntry.setColumn23(cellValue);
							break;
					}
				}
				if (scenario.equals("i")) {
					dataEntry.setCreated(stamp);
					dataEntry.setUpdated(stamp);
				} else { // Update
					try {
						// Hole altes Datum, wenn ID existiert
						SessiontableEntity oldData = sessiontableEntityDAO.getEntryByIDOrNull(maxId);
						String createdDate = (oldData != null) ? oldData.getCreated() : null;
						dataEntry.setCreated(createdDate != null ? createdDate : stamp);
					} catch (Exception e) {
						logger.warn("Konnte altes Created-Datum für ID {} nicht holen (DAO), verwende aktuelles.", maxId, e);
						dataEntry.setCreated(stamp);
					}
					dataEntry.setUpdated(stamp);
				}
				sessiontableEntityDAO.persist(dataEntry);
				// The ID only advances after a successful persist. A row that fails leaves its ID
				// to the next row, so later rows shift up by one.
				maxId++;
			} catch (Exception e) {
				logger.error("Fehler beim Speichern der Datenzeile mit ID {} in die Datenbank via DAO.", maxId, e);
			}
		}
	}

	public String getPlayerByNickName(int buchfuehrungId, String nickName) {
		String playerFullName = "";
		if (spielerEntityDAO == null) { // Prüfe DAO
			logger.error("SpielerEntityDAO ist null in getPlayerByNickName!");
			// This text is returned in place of a name, so callers cannot tell it apart from a
			// real name.
			return "Fehler: DAO nicht initialisiert";
		}

		SpielerEntity playerEntry; // Deklariere außerhalb des try
		try {
			// Verwende das member-basierte DAO
			playerEntry = spielerEntityDAO.getEntryByNick(nickName);
			if (playerEntry == null) {
				// Wenn DAO null zurückgibt, behandle es wie NullPointer, um die Logik konsistent zu halten
				throw new NullPointerException("Spieler nicht gefunden (DAO gab null zurück)");
			}
		} catch (Exception e) {
			// Fange DAO-Fehler und Null-Fälle ab
			logger.warn("Fehler oder Spieler nicht gefunden beim Abrufen von Nickname '{}': {}", nickName, e.getMessage());
			// Erstelle ein Dummy-Objekt, um NullPointer später zu vermeiden
			playerEntry = new SpielerEntity();
			playerEntry.setName("Unbekannt"); // Dummy-Wert
			playerEntry.setVorname(""); // Dummy-Wert
		}

		// Der try-Block um die eigentliche Logik bleibt, um andere unerwartete Fehler abzufangen
		try {
			String vorname = playerEntry.getVorname() != null ? playerEntry.getVorname() : "";
			String name = playerEntry.getName() != null ? playerEntry.getName() : "";
			// The name is "Vorname Name" trimmed, so a missing first name leaves no leading space.
			// If both parts are empty the result is "Unbekannt".
			playerFullName = (vorname + " " + name).trim();
			if (playerFullName.isEmpty()) {
				playerFullName = "Unbekannt";
			}
		} catch (Exception e) {
			logger.warn("Unerwarteter Fehler beim Zusammensetzen des Spielernamens für Nickname '{}'", nickName, e);
			playerFullName = "Fehler";
		}
		return playerFullName;
	}

	/**
	 * Führt saveToDatabase aus (für die Ausführung in einem Thread).
	 */
	@Override
	public void run() {
		try {
			// Same save as saveToDatabaseNewThread, for callers that schedule this instance as a
			// Runnable.
			saveToDatabase("");
		} catch (Exception e) {
			logger.error("Fehler in DbGameStats.run()", e);
		}
	}

	public List<String> getFileNamesFromDatabase() {
		// SQLite substr is 1-based, so position 9 skips the 8-character prefix "0000001." that
		// saveToDatabase puts in front of every session name. For example, "0000001.run.xls" is
		// listed as "run.xls". The prefix length and this offset must change together.
		String sqlQuery = "select DISTINCT substr(gamesession,9) as 'files' from sessiontable order by 1 desc";
		List<String> resultList = new ArrayList<>();
		EntityManager em = null;

		// Hole einen neuen EntityManager von der Factory
		em = getEntityManager();
		if (em == null) {
			logger.error("Konnte keinen EntityManager für getFileNamesFromDatabase erhalten.");
			return resultList; // Leere Liste zurückgeben
		}

		try {
			Query query = em.createNativeQuery(sqlQuery);
			@SuppressWarnings("unchecked")
			List<Object> resultObjects = query.getResultList(); // Ergebnisse sind Objects

			resultList = new ArrayList<>(resultObjects.size());
			for (Object obj : resultObjects) {
				// Null results become "" so that the list never holds null entries.
				resultList.add(obj != null ? obj.toString() : "");
			}

		} catch (Exception e) {
			logger.error("Fehler beim Ausführen der Query in getFileNamesFromDatabase", e);
			// resultList bleibt leer im Fehlerfall
		} finally {
			// Der EM MUSS geschlossen werden!
			if (em != null && em.isOpen()) {
				try {
					em.close();
				} catch (Exception closeEx) {
					logger.error("Fehler beim Schließen des EntityManagers nach getFileNamesFromDatabase", closeEx);
				}
			}
		}
		return resultList != null ? resultList : new ArrayList<>(); // Null-Check
	}

	/**
	 * Aktualisiert die Datenbank basierend auf dem übergebenen TableModel.
	 * Die Änderungen werden in einer eigenen Transaktion geschrieben, die bei Fehlern
	 * zurückgerollt wird.
	 *
	 * @param model Das TableModel mit den zu aktualisierenden Daten.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void updateDatabaseFromTableModel(DefaultTableModel model) {
		EntityManager em = null;
		EntityTransaction transaction = null;

		em = getEntityManager();
		if (em == null) {
			logger.error("Konnte keinen EntityManager für updateDatabaseFromTableModel erhalten.");
			return;
		}

		try {
			transaction = em.getTransaction();
			transaction.begin();
			if (model != null) {
				// Iteriere direkt über die Zeilen im Model
				for (Vector<?> rowVector : (Vector<Vector>) model.getDataVector()) {
					try {
						// Rows without an ID are skipped rather than aborting the whole
						// transaction.
						if (rowVector == null || rowVector.isEmpty() || rowVector.get(0) == null) {
							logger.warn("Ungültige Zeile im TableModel übersprungen: {}", rowVector);
							continue;
						}
						// Column 0 of each row must hold the numeric database ID. It is parsed
						// here and also written back into column0 below.
						Integer ekey = Integer.valueOf(rowVector.get(0).toString());

						// Nutze 'find' für Update
						SessiontableEntity entryToUpdate = sessiontableEntityDAO != null
								? sessiontableEntityDAO.getEntryByIDOrNull(ekey) : null;

						if (entryToUpdate != null) {
							// Aktualisiere alle relevanten Felder
							for (int i = 0; i < 24; i++) {
								String dbValue = (i < rowVector.size() && rowVector.get(i) != null) ? rowVector.get(i).toString() : "";
								// Weise Wert direkt im Switch zu
								switch (i) {
									case 0:
										entryToUpdate.setColumn0(dbValue);
										break;
									case 1:
										entryToUpdate.setColumn1(dbValue);
										break;
									case 2:
										entryToUpdate.setColumn2(dbValue);
										break;
									case 3:
										entryToUpdate.setColumn3(dbValue);
										break;
									case 4:
										entryToUpdate.setColumn4(dbValue);
										break;
									case 5:
										entryToUpdate.setColumn5(dbValue);
										break;
									case 6:
										entryToUpdate.setColumn6(dbValue);
										break;
									case 7:
										entryToUpdate.setColumn7(dbValue);
										break;
									case 8:
										entryToUpdate.setColumn8(dbValue);
										break;
									case 9:
										entryToUpdate.setColumn9(dbValue);
										break;
									case 10:
										entryToUpdate.setColumn10(dbValue);
										break;
									case 11:
										entryToUpdate.setColumn11(dbValue);
										break;
									case 12:
										entryToUpdate.setColumn12(dbValue);
										break;
									case 13:
										entryToUpdate.setColumn13(dbValue);
										break;
									case 14:
										entryToUpdate.setColumn14(dbValue);
										break;
									case 15:
										entryToUpdate.setColumn15(dbValue);
										break;
									case 16:
										entryToUpdate.setColumn16(dbValue);
										break;
									case 17:
										entryToUpdate.setColumn17(dbValue);
										break;
									case 18:
										entryToUpdate.setColumn18(dbValue);
										break;
									case 19:
										entryToUpdate.setColumn19(dbValue);
										break;
									case 20:
										entryToUpdate.setColumn20(dbValue);
										break;
									case 21:
										entryToUpdate.setColumn21(dbValue);
										break;
									case 22:
										entryToUpdate.setColumn22(dbValue);
										break;
									case 23:
										entryToUpdate.setColumn23(dbValue);
										break;
								}
							}
							// A single row's updated field gets the current time. Created is left
							// as loaded.
							String value2 = new Timestamp(new Date().getTime()).toString();
							// Aktualisiere Zeitstempel
							try {
								entryToUpdate.setUpdated(value2);
							}
							catch (Exception ex){
								// Zeitstempel ist optional, Fehler wird ignoriert
							}
							// Nutze 'merge' zum Speichern von Änderungen
							em.merge(entryToUpdate);

						} else {
							logger.warn("Keine Entity mit ID {} für Update gefunden.", ekey);
						}

					} catch (NumberFormatException nfe) {
						logger.error("Fehler beim Parsen der ID aus Zeile: {}", rowVector, nfe);
					} catch (Exception eRow) {
						logger.error("Fehler beim Suchen oder Verarbeiten der Entity für Zeile: {}", rowVector, eRow);
					}
				}
			} else {
				logger.warn("updateDatabaseFromTableModel wurde mit null-Model aufgerufen.");
			}
			// Reached with a null model too, committing an empty transaction.
			transaction.commit();

		} catch (Exception e) {
			logger.error("Fehler während der Transaktion in updateDatabaseFromTableModel", e);
			if (transaction != null && transaction.isActive()) {
				try {
					transaction.rollback();
				} catch (Exception ex) {
					logger.error("Fehler beim Rollback der Transaktion für updateDatabaseFromTableModel", ex);
				}
			}
		} finally {
			// Der EM MUSS geschlossen werden!
			if (em != null && em.isOpen()) {
				try {
					em.close();
				} catch (Exception closeEx) {
					logger.error("Fehler beim Schließen des EntityManagers nach updateDatabaseFromTableModel", closeEx);
				}
			}
		}
	}

}
