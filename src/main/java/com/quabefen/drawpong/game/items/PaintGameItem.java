/*
 * Models a drawn chalk segment. prepareToDraw places and rotates the sprite from a start point
 * toward an end point and stores the distance as the length. draw caps that length by the chalk
 * left, sizes the sprite and texture to it, attaches it, creates a static box body and sets a
 * lifetime from the level. remove destroys the body, since draw builds a new one on each use.
 */
package com.quabefen.drawpong.game.items;

import android.graphics.Color;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.level.Level;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.MathUtils;

public class PaintGameItem extends GameItem {
	/**
	 * The arguments are density 1, elasticity 1.1 and friction 0.01; elasticity above 1 means
	 * balls leave the segment faster than they hit it.
	 */
	private static final FixtureDef drawFixtureDef = PhysicsFactory.createFixtureDef(1, 1.1f, 0.01f);
	private float mLength;

	public PaintGameItem(TiledTextureRegion texture, PhysicsWorld world) {
		mType = GameItemType.PAINT_SECTION;
		mLayer = GameScene.PAINT_LAYER;
		// The sprite starts 1 pixel wide at the region's height, and draw sets the real width.
		mShape = new TiledSprite(1000,1200,1,texture.getHeight(), texture);

		int color = DrawPongActivity.mDefaultColor;
		mShape.setColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f);

	}

	public float draw(PhysicsWorld world, Scene scene, float currentPaint, Level level) {
		// For example, 50 chalk with a spend factor of 2 allows at most 25 pixels, and the method
		// returns 25 × 2 = 50 as the chalk spent.
		float maxLength = currentPaint / level.mChalkSpendFactor;
		if (mLength > maxLength) {
			mLength = maxLength;
		}

		int color = DrawPongActivity.mDefaultColor;
		mShape.setColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f);
		mShape.setWidth(mLength);
		// The region is cut to the segment's width, so the texture is not stretched along it.
		mShape.getTextureRegion().setWidth((int)mLength);
		scene.getLayer(mLayer).addEntity(mShape);
		mBody = PhysicsFactory.createBoxBody(world, mShape, BodyDef.BodyType.StaticBody, drawFixtureDef);
		mTimeToLive = level.mPaintTimeout;

		return mLength * level.mChalkSpendFactor;
	}

	
	/**
	 * Position comes from prepareToDraw, so the parking call in GameItem.remove leaves this sprite
	 * where it is.
	 */
	public void setPosition(float x, float y, PhysicsWorld world) {
		// doesnt need to be set again
	}

	public void remove(PhysicsWorld world, Scene scene) {
		super.remove(world, scene);
		world.unregisterPhysicsConnector(mConnector);
		world.destroyBody(mBody);
	}

	public void prepareToDraw(float startX, float startY, float x,
			float y, PhysicsWorld world) { 
		float lx = x - startX;
		float ly = y - startY;

		float dist = (float)Math.sqrt(lx*lx + ly*ly);
		// For example, a segment from (0, 0) to (0, 10) gets length 10 and a rotation of 90
		// degrees.
		float radians =  (float)Math.atan2(ly, lx);

		mLength = dist;

		mShape.reset();
		mShape.setAlpha(1);
		mShape.setPosition(startX, startY);
		mShape.setRotation(MathUtils.radToDeg(radians));
	}

	/**
	 * The body is destroyed in remove instead of here.
	 */
	public void clean(PhysicsWorld world) {
	}
}
