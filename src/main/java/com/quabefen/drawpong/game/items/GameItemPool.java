/*
 * Holds a pool of reusable game items of one type that are created in batches, handed out first-in
 * or at random, and trimmed back by cleanUp. Paint sections become PaintGameItem, play balls
 * ActivableBallGameItem, and all other types BallGameItem, cycling through the given textures.
 * Play-ball pools start empty and fill on the first request.
 */
package com.quabefen.drawpong.game.items;

import com.quabefen.drawpong.status.GameItemType;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class GameItemPool extends ArrayList<GameItem> {
	private static final long serialVersionUID = 1L;
	protected static Random random  = new Random();

	private GameItemType mType;
	private PhysicsWorld mPhysicsWorld;
	private TiledTextureRegion[] mTextures;

	public GameItemPool(TiledTextureRegion[] textures, GameItemType type,
			PhysicsWorld physicsWorld) {
		super();
		mType = type;
		mPhysicsWorld = physicsWorld;
		mTextures = textures;

		if (type != GameItemType.PLAY_BALL)
			addItems();
	}

	private int getInitialSizeByType() {
		if (mType == GameItemType.PAINT_SECTION)
			return 15;

		if (mType == GameItemType.PLAY_BALL)
			return 10;

		// This finds the smallest multiple of the texture count that is at least 10; for example,
		// 3 textures give 12 and 5 give 10.
		int n = mTextures.length; 
		while (n < 10)
			n += mTextures.length;
		return n;
	}

	protected void addItems() {
		int elements;

		if (mType == GameItemType.PAINT_SECTION) {
			elements = getInitialSizeByType();

			for (int i=0; i<elements; ++i) 
				add(new PaintGameItem(mTextures[0].clone(), mPhysicsWorld));
		}
		else if (mType == GameItemType.PLAY_BALL) {
			elements = getInitialSizeByType();

			for (int i=0; i<elements; ++i) 
				add(new ActivableBallGameItem(mTextures[0].clone(), mPhysicsWorld));
		}
		else {
			elements = getInitialSizeByType();

			for (int i=0; i<elements; ++i) 
				add(new BallGameItem(mTextures[i % mTextures.length], mType, mPhysicsWorld));
		}
	}

	public GameItem getRandomItem() {
		synchronized (this) {
			// An empty pool refills with a full batch instead of failing.
			if (size() == 0)
				addItems();

			return remove(random.nextInt(size()));
		}
	}

	public GameItem pop() {
		synchronized (this) {
			if (size() == 0)
				addItems();

			return remove(0);
		}
	}

	/**
	 * Items are removed from the front until one batch size remains, and each removed item's
	 * physics is torn down through clean.
	 */
	public void cleanUp() {
		synchronized (this) {
			int keep = getInitialSizeByType();
			while (size() > keep) {
				GameItem item = remove(0);
				item.clean(mPhysicsWorld);
			}
		}
	}
	
	@Override
	public boolean add(GameItem obj) {
		synchronized (this) {
			super.add(obj);
		}
		return true;
	}
}
