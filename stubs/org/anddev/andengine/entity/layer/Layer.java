// Stand-in for AndEngine's Layer: the ILayer a scene creates; a copy-on-write list, since the update
// thread walks it while other threads add and remove.
package org.anddev.andengine.entity.layer;

import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.entity.IEntity;

public class Layer implements ILayer {
	private final CopyOnWriteArrayList<IEntity> mEntities = new CopyOnWriteArrayList<IEntity>();

	@Override
	public void addEntity(final IEntity pEntity) {
		mEntities.add(pEntity);
	}

	@Override
	public boolean removeEntity(final IEntity pEntity) {
		return mEntities.remove(pEntity);
	}

	@Override
	public int getEntityCount() {
		return mEntities.size();
	}

	@Override
	public IEntity getEntity(final int pIndex) {
		return mEntities.get(pIndex);
	}

	@Override
	public void clear() {
		mEntities.clear();
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		for(final IEntity entity : mEntities) {
			entity.onUpdate(pSecondsElapsed);
		}
	}
}
