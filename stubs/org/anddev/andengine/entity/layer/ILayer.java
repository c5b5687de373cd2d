// Stand-in for AndEngine's ILayer: an ordered list of entities of a scene, updated with it.
package org.anddev.andengine.entity.layer;

import org.anddev.andengine.entity.IEntity;

public interface ILayer extends IEntity {
	/** Appends; insertion order gives the indices. */
	public void addEntity(final IEntity pEntity);

	/** Removes and shifts later indices down; an entity not in the layer is ignored (false). */
	public boolean removeEntity(final IEntity pEntity);

	public int getEntityCount();

	public IEntity getEntity(final int pIndex);

	public void clear();
}
