/*
 * Runs one round of the game as an AndEngine scene with five layers: it owns a Box2D physics
 * world, pools of reusable items and explosions, and the HUD for score, paint and in-game
 * messages. Touch drags become paint sections queued in mToDraw and drawn on the update thread,
 * where DrawPongUpdateHandler steps physics, ages paint, spawns level items, drops lost balls, and
 * activates and deletes items each frame. The contact listener only moves items between lists or
 * changes velocity and gravity; bodies are removed later, in the update handler. startNewGame must
 * run before updates, since mLevel and mRandom are first set there, and gameOverCleanup returns
 * every live item to its pool.
 */
package com.quabefen.drawpong.game;

import android.graphics.Color;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.GameScreens;
import com.quabefen.drawpong.game.items.ActivableBallGameItem;
import com.quabefen.drawpong.game.items.BallGameItem;
import com.quabefen.drawpong.game.items.GameItem;
import com.quabefen.drawpong.game.items.GameItemList;
import com.quabefen.drawpong.game.items.GameItemPool;
import com.quabefen.drawpong.game.items.PaintGameItem;
import com.quabefen.drawpong.status.GameEvent;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.Level;
import com.quabefen.drawpong.status.level.SurvivalLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.sensor.accelerometer.AccelerometerData;
import org.anddev.andengine.sensor.accelerometer.IAccelerometerListener;
import org.anddev.andengine.sensor.orientation.IOrientationListener;
import org.anddev.andengine.sensor.orientation.OrientationData;

public class GameScene extends Scene implements Scene.IOnSceneTouchListener, IAccelerometerListener, IOrientationListener{
	/**
	 * Layer indices passed to getLayer; the constructor asks Scene for five layers, so valid
	 * values run from 0 to 4.
	 */
	static final int BG_LAYER = 0;
	public static final int BALLS_LAYER = 1;
	public static final int PAINT_LAYER = 2;
	static final int BORDER_LAYER = 3;
	static final int EFFECTS_LAYER = 4;
	/**
	 * Not final: the constructor overwrites it with the header height plus the height of a
	 * GIVE_PAINT_BALL shape, and it is added to the y of every spawned item.
	 */
	private static float MARGIN_TOP = 50;
	public static final int LINE_WIDTH = 6;
	/**
	 * Milliseconds of sensor-driven gravity after a SENSOR_BALL hit, counted down by msElapsed in
	 * updateItemsStatus.
	 */
	private static final int SENSOR_BALL_TIMEOUT = 10000;

	public Sprite ground;
	
	public Rectangle left; 
	public Rectangle right;
	private Sprite paintLeft;
	private Sprite paintLine;
	private Sprite paintRight;
	
	/**
	 * True between ACTION_DOWN and ACTION_UP; move events produce paint sections only while it is
	 * set.
	 */
	private boolean mPressed = false;
	
	/**
	 * Posted through updateScoreAndPaintOnUpdateThread so contact callbacks and paint
	 * notifications refresh the text and bar on the update thread.
	 */
	private Runnable mUpdateScoreAndPaintRunnable = new Runnable() {
		@Override
		public void run() {
			updateScore();
			updatePaintQuantityBar();
		}
	};
	private AnimatedSprite mLowLifeSprite;
	private AnimatedSprite mSensorAlertSprite;

	/**
	 * Run after a scroll speed change: every level item gets the new leftward speed, under
	 * mGameItems' lock because contact callbacks also remove from that list.
	 */
	private Runnable mScrollingChangedRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (mGameItems) {
				// XXX Improve physics update, remove items from here
				for(int i = 0 ; i < mGameItems.size() ; i++){
					mGameItems.get(i).setVelocity(-mLevel.mScrollSpeed,0f);
				}
			}
		}
	};

	private Runnable mAddBallRunnable = new Runnable() {
		@Override
		public void run() {
			addPlayBall();
		}
	};
	private Random mRandom;

	/**
	 * Sections prepared on the touch thread by addDrawSection and drained by mDrawLinesRunnable on
	 * the update thread; both sides lock the list itself.
	 */
	private ArrayList<PaintGameItem> mToDraw = new ArrayList<PaintGameItem>();
	private Runnable mDrawLinesRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (mToDraw) {
				while(!mToDraw.isEmpty()){
					drawLine(mToDraw.remove(0));
				}
			}
		}
	};

	/**
	 * Play balls hit during a contact; they leave mGameItems at once but become dynamic and join
	 * mBalls only in updateItemsActivation, outside the physics step.
	 */
	ArrayList<ActivableBallGameItem> mItemsToActivate = new ArrayList<ActivableBallGameItem>();

	/**
	 * Reused for each gravity change instead of allocating a new vector.
	 */
	private Vector2 mSensorVector = new Vector2();
	private PauseScene mPauseScene;

	private FixtureDef wallFixtureDef;
	public float mCameraWidth;
	public float mCameraHeight;

	public DrawPongActivity mGameActivity;
	private float initialX;
	private float initialY;

	public GameStatus mGameStatus;

	private PhysicsWorld mPhysicsWorld;
	/**
	 * Level items still on the field; mBalls holds the moving balls, and mItemsToDelete holds hit
	 * items waiting to explode and return to their pool.
	 */
	private GameItemList<BallGameItem> mGameItems;
	private GameItemList<PaintGameItem> mPaintItems;
	private GameItemList<ActivableBallGameItem> mBalls;
	public Vector<BallGameItem> mItemsToDelete;
	private ChangeableText pointsText;

	/**
	 * Holds pools only for types that have textures in itemsTextureMap; looking up any other type
	 * returns null.
	 */
	private HashMap<GameItemType,GameItemPool> mItemsPoolByType;

	private ArrayList<Explosion> mCurrentExplosions;
	private Vector<Explosion> mExplosionPool;

	private FadeInAndOutSprite mInGameBgSprite;
	private ArrayList<InGameMessage> mInGameMessagesToDisplay;
	private FadeInAndOutText mInGameMessage;

	private ArrayList<InGameMessage> mInGameMessagesPool;

	private Level mLevel;
	/**
	 * Cleared on every draw; startNewGame polls it every 200 ms, so setting it true makes
	 * startNewGame wait until the next frame has been drawn.
	 */
	public boolean mWaitForManagedDraw;
	private boolean notified;
	private Body groundBody;

	private boolean mGameOverEffectCompleted;
	private InGameMessage mCurrentMessage;

	/**
	 * Remaining milliseconds of sensor gravity; 0 means the sensors are off and the alert sprite
	 * is not shown.
	 */
	private int mSensorsTimeout;
	/**
	 * Scales roll and pitch in onOrientationChanged; each new game sets it again.
	 */
	private float mGravityFactor;

	private PopUpMessageScene mTutorialScene;

	
	/**
	 * Builds all resources once; games are then started with startNewGame and reuse the same
	 * world, pools and sprites.
	 */
	public GameScene(DrawPongActivity activity) {
		// Five layers, from BG_LAYER (0) to EFFECTS_LAYER (4).
		super(5);
		
		setBackgroundEnabled(true);

		mCameraWidth = activity.getWidth();
		mCameraHeight = activity.getHeight();
		
		mGameActivity = activity;
		mGameUpdateHandler = new DrawPongUpdateHandler();
		mPauseScene = new PauseScene(activity);
		mTutorialScene = new PopUpMessageScene(activity);
		
		mInGameMessagesToDisplay = new ArrayList<InGameMessage>();
		mInGameMessagesPool = new ArrayList<InGameMessage>();
		// Fifteen messages are preallocated; displayInGameMessage adds ten more whenever the pool
		// runs out.
		for(int i = 0 ; i < 15 ; i++){
			mInGameMessagesPool.add(new InGameMessage());
		}

		mGameStatus = GameStatus.getInstance(this);
		
		// Default gravity points down the screen (positive y); restoreGravity replaces it with the
		// level's gravity on each game start.
		mPhysicsWorld = new PhysicsWorld(new Vector2(0, 9.8f), true);
		mPhysicsWorld.setWarmStarting(false);
		mPhysicsWorld.setContinuousPhysics(true);
		mPhysicsWorld.setVelocityIterations(2);
		mPhysicsWorld.setPositionIterations(2);
		// With automatic clearing off, the update handler calls clearForces after every step.
		mPhysicsWorld.setAutoClearForces(false);
		mPhysicsWorld.setContactListener(new DrawPongContactListener());

		// Pools must exist before MARGIN_TOP is computed below, which reads the first
		// GIVE_PAINT_BALL item, so that type needs textures.
		createGameItemPool(activity.itemsTextureMap);
		createEffectsPool(activity.mExplosionTextureRegion);

		mGameItems = new GameItemList<BallGameItem>();
		mPaintItems = new GameItemList<PaintGameItem>();
		mBalls = new GameItemList<ActivableBallGameItem>();
		mItemsToDelete = new Vector<BallGameItem>();

		Sprite bg = new Sprite(0, 0, activity.mBackgroundTextureRegion);
		getLayer(BG_LAYER).addEntity(bg);
		
		Sprite header = new Sprite(0, 0, activity.mGameHeaderTexture);
		getLayer(BORDER_LAYER).addEntity(header);
		
		mLowLifeSprite = new AnimatedSprite(21, 52, activity.mLowLifeAlertTexture);
		mLowLifeSprite.animate(new long[]{400, 200}, true);
		
		mSensorAlertSprite = new AnimatedSprite(53,51,activity.mSensorAlertTexture);

		float height = header.getHeight();
		// For example, a 40 px header and a 32 px ball shape give MARGIN_TOP 72, so items spawn
		// below both.
		MARGIN_TOP = mItemsPoolByType.get(GameItemType.GIVE_PAINT_BALL).get(0).mShape.getHeight() + height;
		loadChalkIndicator(activity);

		// The last argument is the text's maximum length, so up to six digits of points fit.
		pointsText = new ChangeableText(mCameraWidth*.6f+40, 2, activity.mFontNormal, "0", 6);
		int color = activity.getResources().getColor(activity.mDefaultColorId);
		// The Android color int is split into channels and scaled to the 0–1 range that AndEngine
		// expects.
		pointsText.setColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f);
		getLayer(BORDER_LAYER).addEntity(pointsText);
		
		mInGameBgSprite = new FadeInAndOutSprite(17, 62, activity.mInGameBgTexture);
		getLayer(BORDER_LAYER).addEntity(mInGameBgSprite);
		mInGameMessage = new FadeInAndOutText(50,90, activity.mFontNormal, "", 50, mCameraWidth);
		mInGameMessage.setColor(color);
		getLayer(BORDER_LAYER).addEntity(mInGameMessage);
		
		// Called last because updateGroundDisplay inside it reads mGameStatus.
		loadBorders(activity);
	}

	/**
	 * The paint bar is three sprites: a fixed left cap at x 0, a stretchable middle at x 12, and a
	 * right cap that updatePaintQuantityBar moves to the middle's end.
	 */
	private void loadChalkIndicator(DrawPongActivity activity) {
		paintLeft = new Sprite(0,0,activity.mLifeLeftTexture);
		getLayer(BORDER_LAYER).addEntity(paintLeft);
		paintLine = new Sprite(12,0,activity.mLifeCenterTexture);
		getLayer(BORDER_LAYER).addEntity(paintLine);
		paintRight = new Sprite(286,0,activity.mLifeRightTexture);
		getLayer(BORDER_LAYER).addEntity(paintRight);
	}

	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera) {
		super.onManagedDraw(pGL, pCamera);
		// Tells the activity once after the first draw following construction or onPause.
		if(!notified){
			mGameActivity.onMainMenuDrawComplete();
			notified = true;
		}
		if(mWaitForManagedDraw){
			mWaitForManagedDraw = false;
		}
	}
	
	public void onPause() {
		//Notify the activity again on the next draw
		notified = false;
	};
	
	/**
	 * Starts with ten explosions; getExplosionItem adds ten more whenever the pool is empty.
	 */
	private void createEffectsPool(TiledTextureRegion tiledTextureRegion) {
		mCurrentExplosions = new ArrayList<Explosion>();
		mExplosionPool = new Vector<Explosion>();
		for(int i = 0 ; i < 10 ; i++){
			mExplosionPool.add(new Explosion(tiledTextureRegion));
		}
	}

	private void createGameItemPool(HashMap<GameItemType,TiledTextureRegion[]> itemsTextureMap) {
		mItemsPoolByType = new HashMap<GameItemType, GameItemPool>();
		for(GameItemType type : GameItemType.values()){
			TiledTextureRegion[] textures = itemsTextureMap.get(type);
			if(textures != null){
				GameItemPool itemPool = new GameItemPool(textures, type, mPhysicsWorld);
				mItemsPoolByType.put(type, itemPool);
			}
		}

	}

	/**
	 * Runs on the update thread. It unregisters the handler, then drains every list, removing each
	 * item from the world and scene and returning it to its pool. Finally it detaches touch input
	 * and lets each pool clean up.
	 */
	private void gameOverCleanup() {
		restoreGravity();
		this.mGameStatus.onFinishedDrawing();
		mGameStatus.storeStatus();
		mGameUpdateHandler.unregister();
		synchronized (mToDraw) {
			while(!mToDraw.isEmpty()){
				// Queued sections were popped and prepared but never drawn, so they go straight
				// back to the pool.
				mItemsPoolByType.get(GameItemType.PAINT_SECTION).add(mToDraw.remove(0));
			}
		}
		synchronized (mBalls) {
			Iterator<ActivableBallGameItem> iterator = mBalls.iterator();
			while(iterator.hasNext()){
				ActivableBallGameItem item = iterator.next();
				item.remove(mPhysicsWorld,GameScene.this);
				mItemsPoolByType.get(GameItemType.PLAY_BALL).add(item);
			}
			mBalls.clear();
		}
		synchronized (mGameItems) {
			Iterator<BallGameItem> iterator = mGameItems.iterator();
			while(iterator.hasNext()){
				BallGameItem item = iterator.next();
				item.remove(mPhysicsWorld,GameScene.this);
				mItemsPoolByType.get(item.mType).add(item);
			}
			mGameItems.clear();
		}
		synchronized (mPaintItems) {
			Iterator<PaintGameItem> iterator = mPaintItems.iterator();
			while(iterator.hasNext()){
				PaintGameItem item = iterator.next();
				item.remove(mPhysicsWorld,this);
				mItemsPoolByType.get(GameItemType.PAINT_SECTION).add(item);
			}
			mPaintItems.clear();
		}
		synchronized (mItemsToDelete) {
			while(!mItemsToDelete.isEmpty()){
				BallGameItem item = mItemsToDelete.remove(0);
				item.remove(mPhysicsWorld, GameScene.this);
				mItemsPoolByType.get(item.mType).add(item);
			}
		}
		synchronized (mCurrentExplosions) {
			while(!mCurrentExplosions.isEmpty()){
				Explosion exp = mCurrentExplosions.remove(0);
				exp.clean(this);
				mExplosionPool.add(exp);
			}
		}
		getLayer(EFFECTS_LAYER).clear();
		
		setOnSceneTouchListener(null);
		getLayer(BG_LAYER).removeEntity(mLowLifeSprite);
		
		for(GameItemPool pool : mItemsPoolByType.values()){
			pool.cleanUp();
		}
		
		System.gc();

	}

	/**
	 * Removes the alert, stops sensor input and puts back the level's gravity; called at game
	 * start, at game end and when the sensor timer expires.
	 */
	private void restoreGravity() {
		getLayer(GameScene.EFFECTS_LAYER).removeEntity(mSensorAlertSprite);
		mGameActivity.disableSensors();
		
		mSensorVector.set(mLevel.mGravityX, mLevel.mGravityY);
		mPhysicsWorld.setGravity(mSensorVector );
	}

	/**
	 * With no paint left the section is returned unused. Otherwise draw receives the remaining
	 * paint and returns the amount it spent, which is charged to the status and shown on the bar.
	 */
	private synchronized void drawLine(PaintGameItem item) {
		if(mGameStatus.mCurrentPaint == 0f){
			mItemsPoolByType.get(item.mType).add(item);
		}else{
			float paintSpent = item.draw(mPhysicsWorld, this, mGameStatus.mCurrentPaint, mLevel);
			mPaintItems.add(item);
			mGameStatus.onPlayerUsedPaint(paintSpent);
			updatePaintQuantityBar();
		}
	}

	private void loadBorders(DrawPongActivity activity) {
		Rectangle roof = new Rectangle(0,40,mCameraWidth,2);
		
		this.left = new Rectangle(0,40,2,mCameraHeight);
		this.right = new Rectangle(mCameraWidth-2,40,2,mCameraHeight);
		//TODO Right is not being displays
		this.ground = new Sprite(0, mCameraHeight - 16f, activity.mSaveLineTexture);
		wallFixtureDef = PhysicsFactory.createFixtureDef(0, 1f, 0.01f);
		PhysicsFactory.createBoxBody(mPhysicsWorld, roof, BodyDef.BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(this.mPhysicsWorld, this.left, BodyDef.BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(this.mPhysicsWorld, this.right, BodyDef.BodyType.StaticBody, wallFixtureDef);
		// Only the ground body is kept, because updateGroundDisplay switches it on and off.
		groundBody = PhysicsFactory.createBoxBody(this.mPhysicsWorld, this.ground, BodyDef.BodyType.StaticBody, wallFixtureDef);
		
		updateGroundDisplay();
	}

	/**
	 * Returns true only when an item was added; startNewGame loops on it with 0 ms to fill the
	 * first set of items.
	 */
	private boolean updateAddNewItems(long msElapsed) {
		final ILayer gameItemLayer = getLayer(BALLS_LAYER);
		if(mLevel != null && mLevel.shouldAddObject(msElapsed)){
			GameItemType ballType = mLevel.objectTypeToAdd();
			float x = mLevel.getNextBallPositionX();
			float y = mLevel.getNextBallPositionY() + MARGIN_TOP;
			synchronized (mGameItems) {
				if(mLevel.shouldCheckCollisionsOnItemAddition() ){
					// Squared distances are compared to avoid a square root. For example, an
					// entity at (100,100) and a candidate at (130,130) give 900+900=1800, under
					// 2500, so nothing is added.
					float minDst = 50*50;
					// Scans every entity on BALLS_LAYER, play balls included, using each shape's x
					// and y.
					for(int i = 0 ; i < gameItemLayer.getEntityCount() ; i ++){
						final Shape entity = (Shape) gameItemLayer.getEntity(i);
						final float xdst = entity.getX() - x;
						final float ydst = entity.getY() - y;
						final float dst = xdst*xdst + ydst*ydst;  
						if(dst < minDst){
							//Too close to an existing item, nothing is added
							return false;
						}
					}
				}
				BallGameItem item = (BallGameItem) mItemsPoolByType.get(ballType).getRandomItem();
				item.setValue(mLevel.getNextBallValue());
				item.setPosition(x,y,mPhysicsWorld);
				gameItemLayer.addEntity(item.mShape);
				mGameItems.add(item);

				// Scrolling levels move items left at the scroll speed; static levels give them a
				// lifetime and a grow effect instead.
				if(mLevel.mGameMode == Level.GameMode.SCROLLING){
					// XXX Improve physics update, remove items from here
					item.setVelocity(-mLevel.mScrollSpeed, 0);
				}else{
					item.mTimeToLive = mLevel.getBallTimeout();
					item.grow();
				}
			}
			mLevel.itemWasAdded();
			return true;
		}
		return false;
	}

	public void applyScrollSpeedChange() {
		runOnUpdateThread(mScrollingChangedRunnable );
	}


	private DrawPongUpdateHandler mGameUpdateHandler;
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
			initialX = pSceneTouchEvent.getX();
			initialY = pSceneTouchEvent.getY();
			mPressed = true;
			mGameStatus.onStartDrawing();
		}
		else if(mPressed){
			final float currentX = pSceneTouchEvent.getX();
			final float currentY = pSceneTouchEvent.getY();
			addDrawSection(initialX, initialY,currentX,currentY);
			initialX = currentX;
			initialY = currentY;
			runOnUpdateThread(mDrawLinesRunnable);
		}
		if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
			mPressed = false;
			this.mGameStatus.onFinishedDrawing();
		}
		return true;
	}

	/**
	 * Called during the physics step; it never destroys bodies, only queues items or changes
	 * velocities and gravity.
	 */
	public class DrawPongContactListener implements ContactListener{

		@Override
		public void beginContact(Contact contact) {
			synchronized (mGameItems) {
				GameItem tmp = mGameItems.getByBody(contact.getFixtureA().getBody());
				if(tmp != null && tmp.mType == GameItemType.PLAY_BALL){
					mGameItems.remove(tmp);
					//Item is removed when activate
					mItemsToActivate.add((ActivableBallGameItem) tmp);
					mGameStatus.onHitStaticElement(tmp.mType);
				}else{
					tmp = mGameItems.getByBody(contact.getFixtureB().getBody());
					if(tmp != null && tmp.mType == GameItemType.PLAY_BALL){
							mGameItems.remove( tmp );
							//Item is removed when activate
							mItemsToActivate.add((ActivableBallGameItem) tmp);
							mGameStatus.onHitStaticElement(tmp.mType);
					}
				}
			}

		}

		@Override
		public synchronized void endContact(Contact contact) {
			final Body body1 = contact.getFixtureA().getBody();
			Body body2 = contact.getFixtureB().getBody();
			
			ActivableBallGameItem item1 = mBalls.getByBody(body1);
			if(item1 == null){ 
				final ActivableBallGameItem item2 = mBalls.getByBody(body2);
				if(item2 == null) return;
				item1 = item2;
				//We swap the bodies to detect colision to simplify code
				body2 = body1;
			}
			final BallGameItem tmp = mGameItems.getByBody(body2);
			if(tmp != null){
				endContactWithGameItem(item1, tmp);
			}
			else if (mPaintItems.containsBody(body2)) {
				mGameStatus.onHitStaticElement(GameItemType.PAINT_SECTION);
				updateScoreAndPaintOnUpdateThread();
			}else if(body2 == groundBody){
				mGameStatus.onPlayerHitSafeGround();
			}else if(mBalls.containsBody(body2)){
				mGameStatus.onHitPlayBall();
			}
		}

		@Override
		public void preSolve(Contact contact, Manifold oldManifold) {
		}

		@Override
		public void postSolve(Contact contact, ContactImpulse impulse) {
		}

		private void endContactWithGameItem(ActivableBallGameItem item1,
				final BallGameItem gameItemHit) {
			item1.onHitAnotherElement();
			// SOLID_BALL items stay on the field; every other hit item leaves mGameItems.
			if(gameItemHit.mType != GameItemType.SOLID_BALL){
				mGameItems.remove( gameItemHit);
				if(gameItemHit.mType == GameItemType.PLAY_BALL){
					mItemsToActivate.add((ActivableBallGameItem) gameItemHit );
				}else{
					if(gameItemHit.mType == GameItemType.SENSOR_BALL){
						synchronized (mSensorAlertSprite) {
							mGameActivity.activateSensors(GameScene.this);
							if(mSensorsTimeout == 0){
								getLayer(GameScene.EFFECTS_LAYER).addEntity(mSensorAlertSprite);
							}
							mSensorsTimeout = SENSOR_BALL_TIMEOUT;
						}
					}else if(gameItemHit.mType == GameItemType.SLOW_BALL){
						// Slows by 2 and clamps at zero: a speed of 5 becomes 3, and 1.5 becomes
						// 0.
						Vector2 v = item1.mBody.getLinearVelocity();
						float newLength = v.len() - 2f;
						if(newLength < 0f){
							newLength = 0f;
						}
						v.nor().scl(newLength);
						item1.mBody.setLinearVelocity(v);
					}else if(gameItemHit.mType == GameItemType.FAST_BALL){
						Vector2 v = item1.mBody.getLinearVelocity();
						// Speeds up by 2 while keeping the direction: a speed of 5 becomes 7.
						float newLength = v.len() + 2f;
						v.nor().scl(newLength);
						item1.mBody.setLinearVelocity(v);
					}else if(gameItemHit.mType == GameItemType.GRAVITY_BALL){
						// Keeps the gravity's magnitude and points it at mValue degrees: 0 gives
						// (0, g) straight down, and 90 gives (-g, 0) to the left.
						Vector2 currentGravity = mPhysicsWorld.getGravity();
						float gravity = currentGravity.len();
						currentGravity.set( (float) (-gravity * Math.sin(gameItemHit.mValue * Math.PI / 180)), (float) (gravity * Math.cos(gameItemHit.mValue * Math.PI / 180 )));
						mPhysicsWorld.setGravity(currentGravity);
					}
					// Every hit item except play balls and solid balls is queued here to explode
					// next frame.
					mItemsToDelete .add(gameItemHit);
				}
			}
			// Scored for every hit item, solid ones included.
			mGameStatus.onHitStaticElement(gameItemHit.mType);
			updateScoreAndPaintOnUpdateThread();
		}
	}

	public void updateScoreAndPaintOnUpdateThread() {
		runOnUpdateThread( mUpdateScoreAndPaintRunnable );
	}
	
	private void updateScore() {
		pointsText.setText(String.valueOf(mGameStatus.getPoints()));
	}

	/**
	 * Bar width assumes paint on a 0–1000 scale: with a 200 px base width, paint 500 gives a 100
	 * px middle. The texture region is cut to match, and the right cap sits after the left cap. At
	 * zero paint both caps are scaled to nothing.
	 */
	public synchronized void updatePaintQuantityBar() {
		//TODO this should be done with a custom sprite 
		final float totalPaint = paintLine.getBaseWidth() * mGameStatus.mCurrentPaint / 1000;
		if(totalPaint >0){
			paintLine.getTextureRegion().setWidth((int)totalPaint);
			paintLine.setWidth(totalPaint);
			paintRight.setPosition(paintLeft.getBaseWidth() + totalPaint, 0);
			paintRight.setScale(1);
			paintLeft.setScale(1);
		}
		else {
			paintLine.setWidth(0);
			paintRight.setScale(0);
			paintLeft.setScale(0);
		}
		if(mGameStatus.isPaintLow()){
			// One entity means only the background is on BG_LAYER, so the low-paint sprite is
			// added once and removed only when present.
			if (getLayer(BG_LAYER).getEntityCount() == 1){
				getLayer(BG_LAYER).addEntity(mLowLifeSprite);
			}
		}else {
			if (getLayer(BG_LAYER).getEntityCount() > 1){
				getLayer(BG_LAYER).removeEntity(mLowLifeSprite);
			}
		}
	}

	/**
	 * Spawns at (width/2, 360). Its velocity opposes the level's x gravity and points up by at
	 * least 2: gravity y 9.8 gives -9.8, and gravity y 1 gives -2.
	 */
	private void addPlayBall() {
		final float x = mCameraWidth/2;
		final float y = 360;

		//Forget the previously tracked play balls before adding the new one
		mBalls.clear();
		ActivableBallGameItem item = (ActivableBallGameItem) mItemsPoolByType.get(GameItemType.PLAY_BALL).pop();
		item.setDynamic(true, mPhysicsWorld);
		item.setPosition(x, y, mPhysicsWorld);
		// Launch the ball upwards, against the level gravity
		final float y2 = Math.max(mLevel.mGravityY, 2);
		item.setVelocity(-mLevel.mGravityX,-y2);
		mBalls.add(item);
		getLayer(item.mLayer).addEntity(item.mShape);
	}

	/**
	 * Pops a pooled section and prepares it from the previous touch point to the current one;
	 * drawing and paint cost happen later in drawLine.
	 */
	private void addDrawSection(float initialX, float initialY,float currentX, float currentY) {
		// The queue's own lock, which the update thread holds while it drains the queue.
		synchronized (mToDraw) {
			PaintGameItem section = (PaintGameItem) mItemsPoolByType.get(GameItemType.PAINT_SECTION).pop();
			section.prepareToDraw(initialX, initialY,currentX, currentY, mPhysicsWorld);
			mToDraw.add(section);
		}
	}
	

	/**
	 * Each section ages by msElapsed, fades over its last 500 ms and returns to its pool when
	 * expired; i-- keeps the index on the element that shifted into place.
	 */
	private void updatePaintSections(long msElapsed) {
		synchronized (mPaintItems) {
			for(int i = 0 ; i < mPaintItems.size() ; i++){
				PaintGameItem tmp = mPaintItems.get(i);
				tmp.addElapsedTime(msElapsed);
				if(tmp.mTimeToLive <= 0){
					mPaintItems.remove(i);
					tmp.remove(mPhysicsWorld,GameScene.this);
					mItemsPoolByType.get(tmp.mType).add(tmp);
					i--;
				}else if(tmp.mTimeToLive < 500){
					//Fade out paint effect
					final float value = tmp.mTimeToLive / 500f;
					tmp.mShape.setAlpha(value);
				}
			}
		}
	}
	
	/**
	 * A lost ball returns to its pool and is reported with its x position and speed; a live ball
	 * is capped at the level's maximum speed and animated.
	 */
	private void updatePlayBallsStatus(long msElapsed) {
		synchronized (mBalls) {
			for(int i = 0 ; i < mBalls.size() ; i++){
				ActivableBallGameItem ball = mBalls.get(i);
				if(ball.shouldRemove(this)){
					mBalls.remove(i);
					float speed = ball.getSpeed();
					float xPos = ball.mShape.getX();
					ball.remove(mPhysicsWorld,GameScene.this);
					mItemsPoolByType.get(ball.mType).add(ball);
					i--;
					mGameStatus.onPlayerLoseOneBall(xPos, speed);
					// The ball is back in its pool, so it is neither sped up nor animated.
					continue;
				}
				//TODO show max limit for free game modes?
				if( ball.adjustSpeed(this, mLevel.mMaxSpeed) ){
					mGameStatus.onBallIsAtMaxSpeed();
				}
				ball.checkEyes(msElapsed);
			}
		}
	}
	
	/**
	 * Static levels age items and remove them when their time runs out, reporting when collisions
	 * turn on. Scrolling levels remove an item once its shape is fully past the left edge.
	 */
	private void updateGameItemsStatus(long msElapsed) {
		synchronized (mGameItems) {
			for(int i = 0 ; i < mGameItems.size() ; i++){
				BallGameItem item = mGameItems.get(i);
				if( mLevel.mGameMode == Level.GameMode.STATIC ){
					item.addElapsedTime(msElapsed);
					if(item.shouldRemove()){
						mGameItems.remove(i);
						item.remove(mPhysicsWorld, GameScene.this);
						mItemsPoolByType.get(item.mType).add(item);
						i--;
					}else if(item.shouldEnableCollision()){
						mGameStatus.onItemWasAdded(item.mType);
						//TODO here we can add an animation to show items that will collide from now on (make item blocked by method to not enable collision)
					}
				}else{
					if(item.mShape.getX() < -item.mShape.getBaseWidth() ){
						mGameItems.remove(i);
						item.remove(mPhysicsWorld, GameScene.this);
						mItemsPoolByType.get(item.mType).add(item);
						i--;
					}
				}
			}
		}
	}

	/**
	 * Keeps the ground body and sprite in step with mExtraLife; the isActive checks add or remove
	 * the sprite only when the state changes.
	 */
	private void updateGroundDisplay() {
		if(mGameStatus.mExtraLife){
			if(!groundBody.isActive()){
				groundBody.setActive(true);
				getLayer(BORDER_LAYER).addEntity(ground);
			}
		}else{
			if(groundBody.isActive()){
				groundBody.setActive(false);
				getLayer(BORDER_LAYER).removeEntity(ground);
			}
		}
	}

	/**
	 * Each queued item gets an explosion at its position before its body is removed and it returns
	 * to its pool.
	 */
	private void updateItemsDelete() {
		synchronized (mItemsToDelete) {
			while(!mItemsToDelete.isEmpty()){
				BallGameItem ball = mItemsToDelete.remove(0);
				
				Explosion exp = getExplosionItem();
				if(exp != null){
					exp.display(this, ball.mShape.getX(), ball.mShape.getY());
					mCurrentExplosions.add(exp);
				}
				
				ball.remove(mPhysicsWorld,GameScene.this);
				mItemsPoolByType.get(ball.mType).add(ball);
			}
		}
	}

	/**
	 * The pool grows by ten when empty, so this never returns null.
	 */
	private Explosion getExplosionItem() {
		synchronized (mExplosionPool) {
			if(mExplosionPool.isEmpty()){
				//This is just on case we need more triggers at same time and there are no left in the pool
				for(int i = 0 ; i < 10 ; i++){
					mExplosionPool.add(new Explosion(mGameActivity.mExplosionTextureRegion));
				}
			}
			return mExplosionPool.remove(0);
		}
	}

	/**
	 * Runs after the physics step, so bodies hit during contact callbacks turn dynamic outside the
	 * step.
	 */
	private void updateItemsActivation() {
		synchronized (mItemsToActivate) {
			while(!mItemsToActivate.isEmpty()){
				ActivableBallGameItem item = mItemsToActivate.remove(0);
				item.setDynamic(true, mPhysicsWorld);
				mBalls.add(item);
			}
		}
	}

	public void runOnUpdateThread(Runnable runnable) {
		mGameActivity.runOnUpdateThread(runnable);
	}
	
	public void runOnUiThread(Runnable runnable) {
		mGameActivity.runOnUiThread(runnable);
	}


	/**
	 * One instance, registered for each game and unregistered by gameOverCleanup.
	 */
	public class DrawPongUpdateHandler implements IUpdateHandler {
		private float mAccumulated;
		private boolean mUnregistered;
		private boolean mIsRunning;

		@Override
		public void reset() {
			mIsRunning = false;
		}

		@Override
		public void onUpdate(float pSecondsElapsed) {
			// Time adds up even when a call is skipped, so the next run steps over the skipped
			// time too.
			mAccumulated += pSecondsElapsed;
			if(mIsRunning){
				//Some times, when more than one event comes together this may happen but it's ok to ignore as is an edge case and next call will compensate it the same
				return;
			}
			synchronized (this) {
				mIsRunning = true;
				// Truncated to whole milliseconds: 0.0169 s gives 16 ms.
				final long msElapsed = (long) (mAccumulated*1000);
				// Once the game should finish, mUnregistered freezes physics while the end effects
				// play.
				if(!mUnregistered){
					GameScene.this.mPhysicsWorld.onUpdate(mAccumulated);
					GameScene.this.mPhysicsWorld.clearForces();
				}
				mAccumulated = 0;
				// Order matters: lists are changed only after the physics step and its contact
				// callbacks have finished.
				updatePaintSections(msElapsed);
				updateAddNewItems(msElapsed);
				updateItemsStatus(msElapsed);
				updateItemsActivation();
				updateItemsDelete();
				updateGroundDisplay();
				mIsRunning = false;
			}
		}


		/**
		 * Resets the accumulated time so time spent unregistered is not stepped.
		 */
		public void register() {
			mUnregistered = false;
			mAccumulated = 0;
			GameScene.this.registerUpdateHandler(this);
		}
		public void unregister() {
			mUnregistered = true;
			GameScene.this.unregisterUpdateHandler(this);
		}

		private void updateItemsStatus(long msElapsed) {
			updatePlayBallsStatus(msElapsed);
			updateGameOverEffectAndValidation(msElapsed);
			updateGameItemsStatus(msElapsed);
			
			synchronized (mCurrentExplosions) {
				for(int i = 0 ; i < mCurrentExplosions.size() ; i++){
					if(mCurrentExplosions.get(i).isCompleted()){
						Explosion exp = mCurrentExplosions.remove(i);
						exp.clean(GameScene.this);
						mExplosionPool.add(exp);
						i--;
					}
				}
			}
			synchronized (mInGameMessagesToDisplay) {
				// Messages show one at a time, only when the text is free. The message goes back
				// to the pool at once, while mCurrentMessage keeps it for displayInGameMessage's
				// type check.
				if(!mInGameMessagesToDisplay.isEmpty() && mInGameMessage.isAvailable()){
					mCurrentMessage = mInGameMessagesToDisplay.remove(0);
					mInGameMessage.setText(mCurrentMessage.mTitle);
					mInGameBgSprite.show();
					mInGameMessagesPool.add(mCurrentMessage);
				}
			}
			synchronized (mSensorAlertSprite) {
				// From 10000 ms the alert blinks once under 2000 ms, when the status is also told
				// the effect is ending; a refresh above 2000 stops the blinking; at zero gravity
				// is restored.
				if(mSensorsTimeout > 0){
					mSensorsTimeout -=msElapsed;
					if(mSensorsTimeout <= 0){
						mSensorsTimeout =0;
						restoreGravity();
					}else if(mSensorsTimeout < 2000 && !mSensorAlertSprite.isAnimationRunning()){
						mSensorAlertSprite.animate(new long[]{200,100}, true);
						mGameStatus.onTemporaryEffectVanishes();
					}else if(mSensorsTimeout > 2000 && mSensorAlertSprite.isAnimationRunning()){
						mSensorAlertSprite.stopAnimation(0);
					}
				}
			}
		}

		/**
		 * Runs every frame once the game should end. On success each ball's forces are cleared
		 * and, with a 20% chance per frame, a random item is exploded, until no items or
		 * explosions remain; on failure the effect completes at once. Cleanup waits for
		 * achievements and all messages.
		 */
		private void updateGameOverEffectAndValidation(long msElapsed) {
			if (mGameStatus.shouldFinishGame()) {
				mUnregistered = true;
				if (mGameStatus.isGameFinishedSuccess()) {
					for (int i = 0; i < mBalls.size(); i++) {
						mBalls.get(i).cleanForces();
					}
					if(!mGameItems.isEmpty() && mRandom.nextFloat() > 0.8f){
						mItemsToDelete.add( mGameItems.remove(mRandom.nextInt(mGameItems.size()) ) );
					}
					if (mCurrentExplosions.isEmpty() && mGameItems.isEmpty()) {
						mGameOverEffectCompleted = true;
					}
				} else {
					mGameOverEffectCompleted = true;
				}
				GameScene.this.setOnSceneTouchListener(null);
				// Let's check if all animations are gone or completed to clean
				// scene
				if(!mGameStatus.mIsCheckingAchievements && mGameOverEffectCompleted && mInGameMessagesToDisplay.isEmpty() && mInGameMessage.isAvailable()){
					gameOverCleanup();
					GameScene.this.mGameActivity.onCloseCurrentLevel(mLevel);
					mGameStatus.clean();
				}


			}
		}
	}

	/**
	 * Returns queued messages to the pool and hides the current message at once.
	 */
	private void resetMessages(){
		synchronized (mInGameMessagesToDisplay) {
			while(!mInGameMessagesToDisplay.isEmpty()){
				mInGameMessagesPool.add(mInGameMessagesToDisplay.remove(0));
			}
		}
		mInGameMessage.setAvailable(true);
		mInGameBgSprite.hide();
	}
	
	public void addNewPlayBall() {
		runOnUpdateThread(mAddBallRunnable );
	}

	/**
	 * Blocks the calling thread while mWaitForManagedDraw is set, then posts setup to the update
	 * thread. Items are spawned before the handler is registered, and touch input comes last.
	 */
	public void startNewGame(final Level level) {
		mLevel = level;
		//Wait until the scene was drawn before loading the new game
		while(mWaitForManagedDraw){
			try {
				synchronized (this) {
					wait(200);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if(mRandom == null) mRandom = new Random();
				GameScene.this.clearChildScene();
				resetMessages();
				GameScene.this.mLevel.updateScene(GameScene.this);
				mGameStatus.startNewGame(level);
				mGravityFactor = 1.3333334f;
				restoreGravity();
				mSensorsTimeout=0;
				initialX = initialY = 0;
				mGameOverEffectCompleted = false;
				getLayer(BG_LAYER).removeEntity(mLowLifeSprite);
				updatePaintQuantityBar();
				updateScore();
				while(updateAddNewItems(0));
				mGameUpdateHandler.register();
				addPlayBall();
				setOnSceneTouchListener(GameScene.this);
			}
		});
	}
	
	/**
	 * Posted to the update thread; pause installs the pause scene only when no child exists, and
	 * setChildScene then shows the tutorial in its place.
	 */
	public void displayInGameTutorialMessage(final String description, final GameItemType type){
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				mTutorialScene.setValues(description, type);
				GameScene.this.pause();
				GameScene.this.setChildScene(mTutorialScene, false, true, true);
			}
		});
	}
	
	/**
	 * Same as the other overload, but run on the UI thread.
	 */
	public void displayInGameTutorialMessage(final int klaussType, final String description){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTutorialScene.setValues(klaussType, description);
				GameScene.this.pause();
				GameScene.this.setChildScene(mTutorialScene, false, true, true);
			}
		});
	}
	
	@Override
	public void clearChildScene() {
		// resume resets the pause scene only if a child scene still exists after clearing.
		super.clearChildScene();
		resume();
	}
	
	public void displayInGameMessage(String title, GameEvent event) {
		// A GetSafeGround message is dropped while a message of another type is on screen.
		if(event == GameEvent.GetSafeGround && !mInGameMessage.isAvailable() && mCurrentMessage.mType != event){
			return;
		}
		if(mInGameMessagesPool.isEmpty()){
			for(int i = 0 ;i < 10 ; i++){
				mInGameMessagesPool.add(new InGameMessage());
			}
		}
		final InGameMessage message = mInGameMessagesPool.remove(0);
		message.mTitle = title;
		message.mType = event;
		mInGameMessagesToDisplay.add(message);
	}
	
	public void removeGameMessages(GameEvent eventToRemove){
		synchronized (mInGameMessagesToDisplay) {
			for(int i = 0 ; i < mInGameMessagesToDisplay.size() ; i++){
				InGameMessage item = mInGameMessagesToDisplay.get(i);
				if(item.mType == eventToRemove){
					mInGameMessagesToDisplay.remove( i );
					mInGameMessagesPool.add(item);
					i--;
				}
			}
		}
	}

	public int getNumItems() {
		return mGameItems.size();
	}

	/**
	 * Runs on the caller's thread and shows the tutorial without pausing first.
	 */
	public void displayInGameTutorialMessage(final int klaussType, final String desc, final OnPopUpMessageDismissListener listener) {
		mTutorialScene.setValues(klaussType, desc, listener);
		setChildScene(mTutorialScene, false, true, true);
	}
	
	/**
	 * Handles the back press: pauses the game when no child scene is visible,
	 * otherwise dismisses the visible child scene.
	 */
	public synchronized void backPressed() {
		if (!this.hasChildScene()) {
			pause();
		} else {
			((InOutScene) getChildScene()).dismiss();
		}
	}
	
	public void resume(){
		if(hasChildScene()){
			mPauseScene.reset();
		}
	}
	public void  pause(){
		if(!hasChildScene()){
			setChildScene(mPauseScene, false, true, true);
			mPauseScene.fadeIn();
		}
	}
	
	/**
	 * On the update thread, drops pending messages, clears the status, returns all items to their
	 * pools and then picks the screen to show.
	 */
	public void onGameCanceled(){
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				resetMessages();
				GameScene.this.mGameStatus.clean();
				gameOverCleanup();
				// An adventure returns to the adventure map, and every other type returns to
				// survival selection.
				if(mLevel.mLevelType == SurvivalLevel.ADVENTURE){
					mGameActivity.showGameScreen(GameScreens.AdventureMap, true);
				}else{
					//Go back to free game mode selection
					mGameActivity.showGameScreen(GameScreens.Survival, true);
				}
			}
		});
	}

	public void onPaintLow() {
		updateScoreAndPaintOnUpdateThread();
	}

	public void onPaintNotLow() {
		updateScoreAndPaintOnUpdateThread();
	}

	@Override
	public void onAccelerometerChanged(
			AccelerometerData pAccelerometerData) {
		// Horizontal gravity follows the negated accelerometer x; vertical gravity stays at the
		// level's value.
		mSensorVector.set(-pAccelerometerData.getX(),mLevel.mGravityY);
		mPhysicsWorld.setGravity(mSensorVector );
	}

	@Override
	public void onOrientationChanged(OrientationData pOrientationData) {
		// Roll and pitch are negated and scaled by mGravityFactor: a roll of 6 gives x gravity -8.
		mSensorVector.set(-mGravityFactor* pOrientationData.getRoll(), -mGravityFactor* pOrientationData.getPitch());
		mPhysicsWorld.setGravity( mSensorVector );
	}

}
