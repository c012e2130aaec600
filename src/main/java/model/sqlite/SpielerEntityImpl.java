package model.sqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityNotFoundException;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import model.DbGameStats;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementierung des Data Access Objects (DAO) für <code>SpielerEntity</code> Objekte.
 * Diese Klasse kapselt den Zugriff auf die Datenbank für Spieler-bezogene Operationen
 * unter Verwendung von JPA (Java Persistence API).
 *
 * Implementiert das generische Interface <code>EntityDAOGenerics<SpielerEntity></code>.
 */
public class SpielerEntityImpl implements EntityDAOGenerics<SpielerEntity> {

    /**
     * Set once by either constructor and never reassigned; every DAO method gets its EntityManager
     * from this factory, one per call.
     */
    private final EntityManagerFactory emf;
    /**
     * Logs go under the named logger "GAMESTATS" rather than the class name, so logging
     * configuration must target that name.
     */
    private final Logger logger = LoggerFactory.getLogger("GAMESTATS");

    /**	 * Standardkonstruktor, der die EntityManagerFactory von der DbGameStats-Instanz bezieht.
	 * Dies ist der bevorzugte Konstruktor für die meisten Anwendungsfälle.	 */
    public SpielerEntityImpl() {
        // Delegates to the checked constructor, which throws IllegalArgumentException on a null
        // factory before this method body runs.
        this(DbGameStats.getInstance().getEntityManagerFactory());
        // The checked constructor already rejects null, so this branch only runs if emf is
        // non-null; the log line is never reached by the shown code.
        if (this.emf == null) {
            logger.error("Standardkonstruktor konnte keine EntityManagerFactory von DbGameStats erhalten!");
        }
    }

    /**	 * Konstruktor, der eine spezifische EntityManagerFactory erwartet.
	 * Nützlich für Tests oder spezielle Konfigurationen.
	 *	 * @param emf Die zu verwendende EntityManagerFactory.
	 * @throws IllegalArgumentException wenn emf null ist.	 */
    public SpielerEntityImpl(EntityManagerFactory emf) {
        if (emf == null) {
            throw new IllegalArgumentException("EntityManagerFactory darf nicht null sein.");
        }
        this.emf = emf;
    }

    /**
     * Führt eine gegebene Funktion mit einem verwalteten EntityManager aus.
     * Fügt grundlegendes Fehler-Handling und Logging hinzu.
     *
     * @param function     Die auszuführende Funktion, die einen EntityManager entgegennimmt.
     * @param defaultValue Der Rückgabewert im Fehlerfall.
     * @param <R>          Der Rückgabetyp der Funktion.
     * @return Das Ergebnis der Funktion oder den definierten Fehlerwert im Fall einer Ausnahme.
     */
    private <R> R executeWithEntityManager(Function<EntityManager, R> function, R defaultValue) {
        // Read-only helper: opens one EntityManager per call, never starts a transaction, and
        // closes it afterwards, so returned entities are detached.
        EntityManager em = null;
        // A missing or closed factory yields defaultValue instead of an exception, so callers
        // cannot tell "no data" from "database unavailable".
        if (emf == null || !emf.isOpen()) {
            logger.error("EntityManagerFactory ist null oder geschlossen.");
            return defaultValue;
        }
        try {
            em = emf.createEntityManager();
            // Any exception thrown inside the function, including EntityNotFoundException from
            // getEntryByID, is caught below and becomes defaultValue.
            return function.apply(em);
        } catch (Exception e) {
            logger.error("Fehler bei der Ausführung mit EntityManager.", e);
            return defaultValue; // Return the specified default value on error
        } finally {
            // Closing is guarded so a failure in close() is only logged and cannot replace the
            // result or the original exception.
            if (em != null && em.isOpen()) {
                try {
                    em.close();
                } catch (Exception e) {
                    logger.error("Fehler beim Schließen des EntityManagers.", e);
                }
            }
        }
    }

    /**
     * Führt eine Datenbankoperation innerhalb einer Transaktion aus.
     *
     * @param function Die auszuführende Funktion, erhält einen EntityManager.
     * @param <R>      Der Rückgabetyp der Operation.
     * @return Das Ergebnis der Operation.
     * @throws RuntimeException Wenn ein Fehler während der Transaktion auftritt.
     */
    private <R> R executeInTransaction(Function<EntityManager, R> function) {
        // Write helper: unlike executeWithEntityManager it throws on failure, so callers see
        // database errors instead of a default value.
        EntityManager em = null;
        EntityTransaction tx = null;
        // Fails fast with IllegalStateException; no EntityManager is created, so there is nothing
        // to roll back or close.
        if (emf == null || !emf.isOpen()) {
            logger.error("EntityManagerFactory ist null oder geschlossen.");
            throw new IllegalStateException("EntityManagerFactory ist nicht verfügbar für Transaktion."); // Kritisch
        }
        try {
            em = emf.createEntityManager();
            tx = em.getTransaction();
            tx.begin();
            // The function runs inside the open transaction; its result is returned only after
            // commit succeeds.
            R result = function.apply(em);
            tx.commit();
            return result; // Erfolgreicher Fall
        } catch (RuntimeException e) {
            logger.error("Fehler während der Transaktion. Rollback wird versucht.", e);
            // isActive() guards against rolling back when begin() failed or commit already ended
            // the transaction.
            if (tx != null && tx.isActive()) {
                try {
                    tx.rollback();
                    logger.info("Transaktion erfolgreich zurückgerollt.");
                } catch (Exception rbEx) {
                    logger.error("Fehler beim Rollback der Transaktion.", rbEx);
                }
            }
            // Rethrown after rollback so the caller sees the original failure; a rollback error is
            // only logged and does not mask it.
            throw e;
        } finally {
            if (em != null && em.isOpen()) {
                try {
                    em.close();
                } catch (Exception e) {
                    logger.error("Fehler beim Schließen des EntityManagers nach Transaktion.", e);
                }
            }
        }
    }


    // --- EntityDAOGenerics Methoden ---

    @Override
    public SpielerEntity createEntry() {
        // Einfache Instanziierung, keine DB-Operation nötig
        return new SpielerEntity();
    }

    @Override
    public List<SpielerEntity> getAllEntries() {
        // On any error an empty, mutable ArrayList is returned, so an empty result can also mean a
        // failed query.
        return executeWithEntityManager(em -> {
            // TypedQuery für bessere Typsicherheit
            TypedQuery<SpielerEntity> query = em.createQuery("SELECT se FROM SpielerEntity se", SpielerEntity.class);
            List<SpielerEntity> list = query.getResultList();
            return list;
        }, new ArrayList<>());
    }

    @Override
    public SpielerEntity getEntryByID(Integer id) {
        // A null id is rejected before any database access, unlike deleteEntry, which returns 0
        // for null.
        if (id == null) {
            throw new IllegalArgumentException("ID darf nicht null sein für getEntryByID.");
        }
        return executeWithEntityManager(em -> {
            TypedQuery<SpielerEntity> query = em.createQuery(
                    "SELECT se FROM SpielerEntity se WHERE se.id = :id", SpielerEntity.class);
            query.setParameter("id", id);
            try {
                return query.getSingleResult();
            } catch (NoResultException e) {
                logger.warn("Keine SpielerEntity gefunden für ID: {}", id);
                // This exception is caught by executeWithEntityManager, so callers receive null
                // for a missing row, not an exception.
                throw new EntityNotFoundException("Keine SpielerEntity gefunden für ID: " + id);
            }
        }, null);
    }

    /**
     * Löscht einen Spieler-Eintrag anhand seiner ID.
     *
     * @param id Die ID des zu löschenden Spielers.
     * @return Die Anzahl der gelöschten Einträge (normalerweise 1).
     * @throws RuntimeException Bei Datenbankfehlern.
     */
    @Override
    public Integer deleteEntry(Integer id) {
        // A null id is treated as "nothing deleted" and returns 0 without opening a transaction.
        if (id == null) {
            logger.warn("Versuch, Eintrag mit null ID zu löschen.");
            return 0; // Nichts zu löschen
        }
        return executeInTransaction(em -> {
            // Verwende JPQL für DELETE mit TypedQuery ist nicht direkt möglich für DELETE
            Query query = em.createQuery("DELETE FROM SpielerEntity se WHERE se.id = :id");
            query.setParameter("id", id);
            // Bulk JPQL delete bypasses the persistence context and cascades; the return value is
            // the number of rows removed, 0 if the id is unknown.
            return query.executeUpdate();
        });
    }

    /**
     * Zählt die Anzahl der Spieler in einer bestimmten Spielgruppe.
     *
     * @param gruppe Die ID der Spielgruppe.
     * @return Die Anzahl der Spieler in der Gruppe.
     */
    public Long getEntryByGroup(int gruppe) {
        // Despite the name this returns a count, not entries; errors also yield 0L,
        // indistinguishable from an empty group.
        return executeWithEntityManager(em -> {
            TypedQuery<Long> query = em.createQuery(
                    "SELECT COUNT(se) FROM SpielerEntity se WHERE se.fkSpielgruppe = :groupIdentifier", Long.class);
            // The int is bound to fkSpielgruppe, so that mapped attribute must be an
            // integer-compatible type.
            query.setParameter("groupIdentifier", gruppe);
            // Das Ergebnis von COUNT ist garantiert ein einzelnes Long-Ergebnis
            return query.getSingleResult();
        }, 0L); // Standardwert 0, wenn Fehler auftritt
    }

    /**
     * Findet die minimale Spieler-ID innerhalb einer bestimmten Spielgruppe.
     *
     * @param gruppe Die ID der Spielgruppe.
     * @return Die minimale Spieler-ID oder 0, wenn keine Spieler gefunden wurden.
     */
    public int getMinIdByGroup(int gruppe) {
        // Returns 0 both for an empty group and on error, so 0 must never be a valid player id for
        // callers relying on this.
        return executeWithEntityManager(em -> {
            TypedQuery<Integer> query = em.createQuery(
                    "SELECT MIN(se.id) FROM SpielerEntity se WHERE se.fkSpielgruppe = :groupIdentifier", Integer.class);
            query.setParameter("groupIdentifier", gruppe);
            try {
                // MIN kann null zurückgeben, wenn keine Zeilen gefunden wurden
                Integer minId = query.getSingleResult();
                // Aggregate queries return a single row with a null value when no rows match,
                // hence this null check.
                return minId != null ? minId : 0; // Gib 0 zurück, wenn kein Min gefunden wurde
            } catch (NoResultException e) {
                 // Sollte bei MIN eigentlich nicht vorkommen, aber sicher ist sicher
                logger.debug("Keine Einträge gefunden für Gruppe '{}' in getMinIdByGroup.", gruppe);
                return 0; // Gib 0 zurück
            }
        }, 0); // Standardwert 0, wenn Fehler auftritt
    }

    /**
     * Decides between insert and update from the id alone, inside one transaction.
     */
    @Override
    public void persist(SpielerEntity entity) {
        if (entity == null) {
            logger.warn("Versuch, ein null SpielerEntity zu persistieren.");
            return;
        }
        executeInTransaction(em -> {
            // ID-Prüfung: Neu, wenn ID 0 ist
            if (entity.getId() == 0) { // Primitive int Standardwert ist 0
                logger.debug("Persistiere neues SpielerEntity (Name: {}).", entity.getName());
                // persist makes the passed instance managed, so its generated id can be set on it;
                // merge below leaves the passed instance untouched.
                em.persist(entity);
            } else {
                logger.debug("Merge vorhandenes SpielerEntity (ID: {}).", entity.getId());
                em.merge(entity);
            }
            return null; // Keine Rückgabe nötig
        });
    }

    /**
     * Returns the managed copy from merge, not the passed instance; callers must use the return
     * value to see changes such as a generated id.
     */
    @Override
    public SpielerEntity merge(SpielerEntity entity) {
        if (entity == null) {
            logger.warn("Versuch, ein null SpielerEntity zu mergen.");
            // Null input returns null without touching the database, whereas database failures
            // throw from executeInTransaction.
            return null;
        }
        return executeInTransaction(em -> {
            logger.debug("Führe Merge für SpielerEntity aus (ID: {}, Name: {}).", entity.getId(), entity.getName());
            return em.merge(entity);
        });
        // Kein catch hier, da executeInTransaction die Exception bereits loggt und erneut wirft.
    }


    /**
     * Ermittelt die höchste Spieler-ID in der Datenbank.
     *
     * @return Die höchste ID oder 0, wenn keine Spieler existieren.
     */
    @Override
    public Integer getMaxId() {
        // Returns 0 for an empty table and also on any error.
        return executeWithEntityManager(em -> {
            TypedQuery<Integer> query = em.createQuery("SELECT MAX(se.id) FROM SpielerEntity se", Integer.class);
            try {
                Integer maxId = query.getSingleResult();
                return maxId != null ? maxId : 0; // Standardwert 0, wenn keine Einträge
            } catch (NoResultException e) {
                // Sollte bei MAX eigentlich nicht vorkommen
                logger.debug("Keine Einträge in SpielerEntity gefunden für getMaxId.");
                return 0;
            }
        }, 0); // Standardwert 0, wenn Fehler auftritt
    }

    /**	Holt einen Spieler-Eintrag anhand seiner ID	 * @param id Die ID des Spielers	 * @return Das SpielerEntity-Objekt oder null, wenn nicht gefunden */
    public SpielerEntity getEntryByIDOrNull(int id) {
        // em.find looks up by primary key and returns null when absent; errors also map to null.
        return executeWithEntityManager(em -> {
            // Verwende den integrierten find-Mechanismus für den Primärschlüssel
            SpielerEntity spieler = em.find(SpielerEntity.class, id);
            return spieler;
        }, null);
    }

	/**
	 * Holt einen Spieler-Eintrag anhand seines Nicknames.
	 * 
	 * @param nickname Der Nickname des Spielers.
	 * @return Das <code>SpielerEntity</code>-Objekt oder null, wenn kein Spieler mit
	 *         dem Nickname gefunden wurde.
	 * @throws RuntimeException Bei Datenbankfehlern.
	 */
	public SpielerEntity getEntryByNick(String nickname) {
		// Blank nicknames after trimming return null without a query, but the untrimmed value is
		// used in the query.
		if (nickname == null || nickname.trim().isEmpty()) {
			logger.warn("Versuch, Spieler mit null oder leerem Nickname abzurufen.");
			return null;
		}
		return executeWithEntityManager(em -> {
			TypedQuery<SpielerEntity> query = em.createQuery("SELECT se FROM SpielerEntity se WHERE se.nickname = :nickname", SpielerEntity.class);
			query.setParameter("nickname", nickname);
			// Wir verwenden getResultList und nehmen das erste (oder null)
			List<SpielerEntity> results = query.getResultList();
			// The nickname is not required to be unique here, so duplicates are tolerated and the
			// first result in database order is returned.
			if (!results.isEmpty()) {
				if (results.size() > 1) {
					logger.warn("Mehrere Spieler mit Nickname '{}' gefunden. Erster wird zurückgegeben.", nickname);
				}
				return results.get(0);
			} else {
				logger.debug("Kein Spieler mit Nickname '{}' gefunden.", nickname);
				return null;
			}
		}, null); // Standardwert null bei Fehler
	}
}
