/*
 * Implements the data-access contract for GamestatsEntity with no database work at all. Each
 * method that returns a value returns null, and persist does nothing.
 */
package model.sqlite;

import java.util.List;

public class GamestatsEntityImpl implements EntityDAOGenerics<GamestatsEntity>{

    @Override
    public GamestatsEntity createEntry() {
        return null;
    }

    @Override
    public List<GamestatsEntity> getAllEntries() {
        return null;
    }

    @Override
    public GamestatsEntity getEntryByID(Integer id) {
        return null;
    }

    @Override
    public Integer deleteEntry(Integer id) {
        return null;
    }

    /**
     * Accepts the entity without checking it and returns without storing anything.
     */
    @Override
    public void persist(GamestatsEntity gamestats) {

    }

    @Override
    public GamestatsEntity merge(GamestatsEntity gamestats) {
        return null;
    }

    @Override
    public Integer getMaxId() {
        return null;
    }

}
