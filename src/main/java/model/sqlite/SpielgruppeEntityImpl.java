/*
 * Implements the generic DAO contract for SpielgruppeEntity without touching a database: each
 * query, factory, merge and delete method returns null, and persist does nothing with the entity
 * it receives.
 */
package model.sqlite;

import java.util.List;

public class SpielgruppeEntityImpl implements EntityDAOGenerics<SpielgruppeEntity>  {

	@Override
	public SpielgruppeEntity createEntry() {
		return null;
	}

	@Override
	public List<SpielgruppeEntity> getAllEntries() {
		return null;
	}

	@Override
	public SpielgruppeEntity getEntryByID(Integer id) {
		return null;
	}

	@Override
	public Integer deleteEntry(Integer id) {
		return null;
	}

	@Override
	public void persist(SpielgruppeEntity entity) {
		
	}

	@Override
	public SpielgruppeEntity merge(SpielgruppeEntity entity) {
		return null;
	}

	
	@Override
	public Integer getMaxId() {
		return null;
	}

}
