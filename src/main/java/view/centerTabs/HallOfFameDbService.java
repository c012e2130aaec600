/*
 * Queries the session table through the entity manager it is given. One method sizes the ranking
 * table from the number of rows whose column0 is "Nr". The other loads rows marked "Nr" or "Ʃ",
 * sorted by gamesession descending, then by id and column0, and reads them past the persistence
 * cache.
 */
package view.centerTabs;

import java.util.List;

import javax.persistence.CacheRetrieveMode;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import model.sqlite.SessiontableEntity;

/**
 * DB access for the champion ranking (Hall Of Fame) table.
 */
public final class HallOfFameDbService {
    private final EntityManager em;

    public HallOfFameDbService(EntityManager em) {
        this.em = em;
    }

    /**
     * How many rows are needed for the Champion-Ranking-Table.
     * @return RowCount
     */
    public int getCountOfRowsForTableLength(){
        TypedQuery<SessiontableEntity> sessiontableQuery = em.createQuery("select se from SessiontableEntity se where se.column0 = \"Nr\"", SessiontableEntity.class);
        List<SessiontableEntity> sessiontableResultList = sessiontableQuery.getResultList();
        // For n marked rows the table gets 2(n + 2) − 1 = 2n + 3 rows, so n = 3 gives 9.
        int countVal = sessiontableResultList.size() + 2;
        return 2 * countVal - 1;
    }

    public List<SessiontableEntity> getHeaderResultsFromDb() {
        final String query = "select se from SessiontableEntity se where se.column0 = 'Nr' or se.column0 = 'Ʃ' order by se.gamesession desc, se.id, se.column0";

        // Explizit AKTUELLE Daten laden – nie Cache!
        if (em.getTransaction().isActive()) {
            em.flush();
        }
        // The hints make the provider skip the shared cache and refresh the returned entities from
        // the database, so changes written elsewhere show up.
        return em.createQuery(query, SessiontableEntity.class)
                .setHint("javax.persistence.cache.retrieveMode", CacheRetrieveMode.BYPASS)
                .setHint("eclipselink.refresh", "true")
                .setHint("eclipselink.cache-usage", "DoNotCheckCache")
                .getResultList();
    }

}
