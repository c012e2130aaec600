/*
 * Generic data-access contract for one entity type T, covering creating, listing, finding by id,
 * deleting, persisting and merging entries and reading the highest id.
 */
package model.sqlite;

import java.util.List;

public interface EntityDAOGenerics <T> {
    T createEntry();
    List<T> getAllEntries();
    T getEntryByID(Integer id);
    Integer deleteEntry(Integer id);
    void persist(T t);
    T merge(T t);
    Integer getMaxId();
}
