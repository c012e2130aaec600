/*
 * Reads and writes SessiontableEntity rows through JPA, opening a fresh EntityManager for each
 * call and closing it afterwards, so every entity it returns is detached. Read methods go through
 * executeWithEntityManager, which turns any failure into a default value. Write methods go through
 * executeInTransaction, which begins the transaction, commits it, and on a runtime failure rolls
 * back and rethrows. The factory is either passed in or taken from DbGameStats.
 */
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

public class SessiontableEntityImpl implements EntityDAOGenerics<SessiontableEntity> {

    private final EntityManagerFactory emf;
    /**
     * The logger is looked up by the fixed name "GAMESTATS", not by this class.
     */
    private final Logger logger = LoggerFactory.getLogger("GAMESTATS");

    /**
     * Takes the factory from the DbGameStats singleton; if that factory is null, the delegated
     * constructor throws IllegalArgumentException.
     */
    public SessiontableEntityImpl() {
        this(DbGameStats.getInstance().getEntityManagerFactory());
        if (this.emf == null) {
            logger.error("Standardkonstruktor konnte keine EntityManagerFactory von DbGameStats erhalten!");
        }
    }

    public SessiontableEntityImpl(EntityManagerFactory emf) {
        if (emf == null) {
            throw new IllegalArgumentException("EntityManagerFactory darf nicht null sein.");
        }
        this.emf = emf;
    }

    /**
     * Returns defaultValue when the factory is null or closed, and also when the action throws any
     * exception. As a result, callers cannot tell an empty result from a failure. The manager is
     * closed in finally on every path, and an error during close is only logged.
     */
    private <R> R executeWithEntityManager(Function<EntityManager, R> action, R defaultValue) {
        EntityManager em = null;
        if (emf == null || !emf.isOpen()) {
            logger.error("EntityManagerFactory ist null oder geschlossen.");
            return defaultValue;
        }
        try {
            em = emf.createEntityManager();
            return action.apply(em);
        } catch (Exception e) {
            logger.error("Fehler bei der Ausführung mit EntityManager.", e);
            return defaultValue;
        } finally {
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
     * Unlike the read helper, this one throws IllegalStateException when no factory is available
     * and rethrows action failures, so errors in write operations reach the caller.
     */
    private <R> R executeInTransaction(Function<EntityManager, R> action) {
        EntityManager em = null;
        EntityTransaction tx = null;
        if (emf == null || !emf.isOpen()) {
            logger.error("EntityManagerFactory ist null oder geschlossen.");
            throw new IllegalStateException("EntityManagerFactory ist nicht verfügbar für Transaktion.");
        }
        try {
            em = emf.createEntityManager();
            tx = em.getTransaction();
            tx.begin();
            R result = action.apply(em);
            tx.commit();
            return result;
        } catch (RuntimeException e) {
            logger.error("Fehler während der Transaktion. Rollback wird versucht.", e);
            // tx is still null if creating the manager or getting the transaction failed. The
            // isActive check skips the rollback once the transaction is no longer active.
            if (tx != null && tx.isActive()) {
                try {
                    tx.rollback();
                    logger.info("Transaktion erfolgreich zurückgerollt.");
                } catch (Exception rbe) {
                    logger.error("Fehler beim Rollback der Transaktion.", rbe);
                }
            }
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

    /**
     * Creates a new entry object
     *
     * @return SessiontableEntity
     */
    @Override
    public SessiontableEntity createEntry() {
        return new SessiontableEntity();
    }


    /**
     * Returns a list of all entries
     *
     * @return List<SessiontableEntity> List of SessiontableEntity objects
     */
    @Override
    public List<SessiontableEntity> getAllEntries() {

        // A new empty list is the fallback when the query fails, so the caller never receives null
        // here.
        return executeWithEntityManager(em -> {
            TypedQuery<SessiontableEntity> query = em.createQuery("SELECT se FROM SessiontableEntity se", SessiontableEntity.class);
            return query.getResultList();
        }, new ArrayList<>()); // Standardwert bei Fehler
    }


    /**
     * Returns a single entry by ID
     *
     * @param id ID of the SessiontableEntity
     * @return SessiontableEntity SessiontableEntity object
     */
    @Override
    public SessiontableEntity getEntryByID(Integer id) {
        // A null id throws here, before any EntityManager is opened.
        if (id == null) {
            throw new IllegalArgumentException("ID darf nicht null sein für getEntryByID.");
        }
        // The EntityNotFoundException thrown inside the action is caught by
        // executeWithEntityManager, which returns the null default. An unknown id therefore logs a
        // warning and an error, then returns null.
        return executeWithEntityManager(em -> {
            TypedQuery<SessiontableEntity> query = em.createQuery("SELECT se FROM SessiontableEntity se WHERE se.id = :id", SessiontableEntity.class);
            query.setParameter("id", id);
            try {
                return query.getSingleResult();
            } catch (NoResultException e) {
                logger.warn("Keine SessiontableEntity gefunden für ID: {}", id);
                throw new EntityNotFoundException("Keine SessiontableEntity gefunden für ID: " + id);
            }
        }, null);
    }


    /**
     * Delete an entry by ID
     *
     * @param id ID of the SessiontableEntity
     * @return int Number of affected rows
     */
    @Override
    public Integer deleteEntry(Integer id) {
        // A null id returns 0 without opening a transaction.
        if (id == null) {
            logger.warn("Versuch, Eintrag mit null ID zu löschen.");
            return 0;
        }
        // Runs a bulk JPQL delete and returns the number of rows removed, either 0 or the count of
        // rows with that id. A failure is rethrown after the rollback.
        return executeInTransaction(em -> {
            Query query = em.createQuery("DELETE FROM SessiontableEntity se WHERE se.id = :id");
            query.setParameter("id", id);
            return query.executeUpdate();
        });
    }


    /**
     * Returns number of entries for a gamesession
     *
     * @param gamesession Name of the gamesession
     * @return Long Number of entries
     */
    public Long getEntryByGameSession(String gamesession) {
        // Returns the number of rows for the session, not an entity; a null session or any query
        // failure gives 0.
        if (gamesession == null) {
            logger.warn("getEntryByGameSession mit null gamesession aufgerufen.");
            return 0L;
        }
        return executeWithEntityManager(em -> {
            TypedQuery<Long> query = em.createQuery(
                    "SELECT COUNT(se) FROM SessiontableEntity se WHERE se.gamesession = :gamesession", Long.class);
            query.setParameter("gamesession", gamesession);
            return query.getSingleResult();
        }, 0L); // 0L für Long als defaultValue bei Fehler
    }


    /**
     * Returns the minimum ID for a gamesession
     *
     * @param gamesession Name of the gamesession
     * @return int Minimum ID or 0 if none found
     */
    public int getMinIdByGameSession(String gamesession) {
        if (gamesession == null) {
            logger.warn("getMinIdByGameSession mit null gamesession aufgerufen.");
            return 0;
        }
        // MIN over no matching rows yields null, which is mapped to 0. For example, ids 5, 7 and 9
        // give 5, and a session with no rows gives 0, the same value returned on error.
        return executeWithEntityManager(em -> {
            TypedQuery<Integer> query = em.createQuery(
                    "SELECT MIN(se.id) FROM SessiontableEntity se WHERE se.gamesession = :gamesession", Integer.class);
            query.setParameter("gamesession", gamesession);
            try {
                Integer minId = query.getSingleResult();
                return (minId != null) ? minId : 0;
            } catch (NoResultException e) {
                logger.debug("Keine Einträge gefunden für GameSession '{}' in getMinIdByGameSession.", gamesession);
                return 0; // Kein Eintrag bedeutet ID 0
            }
        }, 0); // 0 als defaultValue bei Fehler
    }


    /**
     * Persists the SessiontableEntity to the database, but checks if it already exists (merge)
     *
     * @param entity SessiontableEntity object to persist
     */
    @Override
    public void persist(SessiontableEntity entity) {
        // A null entity or a null gamesession only logs a warning and returns, so nothing is
        // written.
        if (entity == null) {
            logger.warn("Versuch, ein null SessiontableEntity zu persistieren.");
            return;
        }
        if (entity.getGamesession() == null) {
            logger.warn("Versuch, ein SessiontableEntity ohne gamesession zu persistieren/mergen.");
            return;
        }
        // The count and the write share one EntityManager and one transaction. If any row has the
        // same gamesession, the entity is merged; otherwise it is persisted. The merge matches
        // rows by the entity's own id, not by the row that was found through gamesession.
        executeInTransaction(em -> {
            if (getEntryCountByGameSessionInternal(em, entity.getGamesession()) > 0) {
                logger.debug("SessiontableEntity für GameSession '{}' existiert, führe Merge durch.", entity.getGamesession());
                em.merge(entity);
            } else {
                logger.debug("SessiontableEntity für GameSession '{}' ist neu, führe Persist durch.", entity.getGamesession());
                em.persist(entity);
            }
            // The action returns null only because executeInTransaction needs a return value.
            return null;
        });
    }

    /**
     * Any query error is logged and counted as 0, which sends persist down the em.persist branch.
     */
    private Long getEntryCountByGameSessionInternal(EntityManager em, String gamesession) {
        if (gamesession == null)
            return 0L;
        try {
            TypedQuery<Long> query = em.createQuery(
                    "SELECT COUNT(se) FROM SessiontableEntity se WHERE se.gamesession = :gamesession", Long.class);
            query.setParameter("gamesession", gamesession);
            return query.getSingleResult();
        } catch (Exception e) {
            logger.error("Fehler beim internen Zählen der Einträge für GameSession: {}", gamesession, e);
            return 0L;
        }
    }

    /**
     * Returns the managed copy produced by em.merge. Because the manager is closed right
     * afterwards, both that copy and the argument are detached once the method returns.
     */
    @Override
    public SessiontableEntity merge(SessiontableEntity entity) {
        if (entity == null) {
            logger.warn("Versuch, ein null SessiontableEntity zu mergen.");
            return null;
        }
        return executeInTransaction(em -> {
            logger.debug("Führe Merge für SessiontableEntity aus (ID: {}, Session: {}).", entity.getId(), entity.getGamesession());
            return em.merge(entity);
        });
    }

    @Override
    public Integer getMaxId() {
        // MAX on an empty table yields null, which becomes 0. For example, ids 3 and 8 give 8, and
        // errors also give 0.
        return executeWithEntityManager(em -> {
            TypedQuery<Integer> query = em.createQuery(
                    "SELECT MAX(se.id) FROM SessiontableEntity se", Integer.class);
            try {
                Integer maxId = query.getSingleResult();
                return (maxId != null) ? maxId : 0;
            } catch (NoResultException e) {
                logger.debug("Keine Einträge in SessiontableEntity gefunden für getMaxId.");
                return 0;
            }
        }, 0);
    }

    /**
     * find returns null when no row has this id, and the helper also returns null on any error.
     * The int argument is boxed for the lookup, so it can never be null.
     */
    public SessiontableEntity getEntryByIDOrNull(int id) {
        return executeWithEntityManager(
                entityManager -> entityManager.find(SessiontableEntity.class, id),
                null // Standardwert bei Fehler
        );
    }
}
