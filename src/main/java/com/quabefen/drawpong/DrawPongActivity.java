/*
 * Hosts the game as one activity: an AndEngine render surface sits beneath Android view-based menu
 * screens, and this class wires engine setup, theme-dependent fonts, textures and sounds, screen
 * switching, ads, and the Facebook and OpenFeint clients together. onCreate builds the engine, the
 * screen handlers and the theme, but resource and scene loading wait for the first doResume, which
 * runs once the activity is both resumed and window-focused. Menu screens are ViewHandler objects
 * keyed by GameScreens; mCurrentHandler is the visible one, and null means the game scene is in
 * play, which decides where Back, pause and resume go. Every texture loaded here is recorded in
 * mTextures so a theme switch or destruction can unload it. A theme name selects the font file,
 * the colour resources and the asset subfolders.
 */
package com.quabefen.drawpong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.quabefen.drawpong.game.GameScene;
import com.quabefen.drawpong.status.GameEvent;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.GameStatus;
import com.quabefen.drawpong.status.level.Level;
import com.quabefen.drawpong.status.level.story.Adventure;
import com.quabefen.drawpong.status.level.story.World;
import com.quabefen.drawpong.view.AboutHandler;
import com.quabefen.drawpong.view.AchievementsHandler;
import com.quabefen.drawpong.view.AdventureEndOfGameHandler;
import com.quabefen.drawpong.view.AdventureIntroductionHandler;
import com.quabefen.drawpong.view.GameOverHandler;
import com.quabefen.drawpong.view.HelpHandler;
import com.quabefen.drawpong.view.HighScoresHandler;
import com.quabefen.drawpong.view.MainMenuHandler;
import com.quabefen.drawpong.view.SurvivalMenuHandler;
import com.quabefen.drawpong.view.ThemesHandler;
import com.quabefen.drawpong.view.ViewHandler;
import com.quabefen.drawpong.view.WorldMapHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.anddev.andengine.audio.sound.FixSound;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.WakeLockOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseActivity;
import org.anddev.andengine.util.Debug;

public class DrawPongActivity extends BaseActivity {

	/**
	 * Key under which the chosen theme name is stored in the default SharedPreferences; onCreate
	 * reads it and updateTheme writes it.
	 */
	private static final String PREFS_CURRENT_THEME = "prefs_current_theme";
	/**
	 * Theme names are used as the font file name (font/<theme>.ttf) and as the prefix of colour
	 * resource fields; every theme except the default also names an asset subfolder under gfx and
	 * sfx.
	 */
	public static final String THEME_NOTEPAD = "notepad";
	public static final String THEME_BITS = "bits";
	public static final String THEME_DEFAULT = "default";
	/**
	 * Milliseconds the splash stays up at least, counted from the end of onCreate.
	 */
	private static final int SPLASH_SCREEN_MIN_TIME = 1000;

	/**
	 * Static so other classes can read the active theme; applyTheme overwrites it.
	 */
	public static String mTheme = THEME_DEFAULT;
	/**
	 * Resolved colour value of <theme>_default_color; keeps its previous value if the resource
	 * lookup fails.
	 */
	public static int mDefaultColor;
	
	/**
	 * Glyph heights in pixels; the normal font is baked into a 512x512 texture and the small one
	 * into 256x256.
	 */
	private static final int FONT_PIXELS = 32;
	private static final int SMALL_FONT_PIXELS = 24;

    /**
     * Request code for the Facebook login activity; onActivityResult forwards only results that
     * carry it.
     */
    public static final int FACEBOOK_RETURN_CODE = 1;

	/**
	 * Every texture loaded through this activity, so onUnloadTextures can unload them all on
	 * destroy or theme change.
	 */
	private Vector<Texture> mTextures;
	/**
	 * Camera size in game units; the width is fixed at 480 and the height follows the screen's
	 * aspect ratio.
	 */
	private int mCameraWidth;
	private int mCameraHeight;
	/**
	 * True while the engine is stopped; it starts true so the first focused resume runs doResume.
	 */
	private boolean mPaused;

	/**
	 * Colour resource ids resolved by name for the current theme in applyTheme.
	 */
	public int mDefaultColorId;
	public int mLockedColorId;
	public int mScoreColorId;
	
	/**
	 * Taken from the scene in onLoadScene, so it stays null until the first doResume.
	 */
	protected GameStatus mGameStatus;
	public GameScene mScene;

	public Font mFontSmall;

	public TextureRegion[] mPlayerBallEffects;
	public TextureRegion mSaveLineTexture;
	public TextureRegion mLifeLeftTexture;
	public TextureRegion mLifeCenterTexture;
	public TextureRegion mLifeRightTexture;

	public TiledTextureRegion mLowLifeAlertTexture;
	public TiledTextureRegion mSensorAlertTexture;

	public TiledTextureRegion mExplosionTextureRegion;
	public TextureRegion mBackgroundTextureRegion;
	public TextureRegion mMessagesTextureRegion;
	public TextureRegion mSafeGroundTextureRegion;
	public TextureRegion mGameHeaderTexture;
	public TextureRegion mInGameBgTexture;
	public Typeface mTypeface;
	/**
	 * Per item type, an array of frame variants; the array length differs by type (one, two or
	 * three).
	 */
	public HashMap<GameItemType, TiledTextureRegion[]> itemsTextureMap;
	public HashMap<GameEvent, Sound> mGameSounds;
	public HashMap<GameItemType, Sound> mHitSounds;
	public ColorStateList mStateList;

	public World mCurrentWorld;
	public Adventure mLastAdventure;

	/**
	 * Held only while the engine runs; released in doPause.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Visible menu screen, or null while a game is being played.
	 */
	private ViewHandler mCurrentHandler;
	private HashMap<GameScreens, ViewHandler> mGameScreenHandlers;
	private RenderSurfaceView mRenderSurfaceView;
	private Camera mCamera;
	private Engine mEngine;

	/**
	 * Banner created lazily by showAdsIfRequired and discarded when a game starts.
	 */
	private AdView adView;
	/**
	 * Set by validateVersion; when true no banner is shown.
	 */
	public boolean mIsProVersion;
	public Facebook mFacebook;

	/**
	 * Becomes true after the first resource and scene load, so doResume loads only once.
	 */
	private boolean mGameLoaded;
	/**
	 * Last focus state seen, so onResume only resumes the engine when the window already has
	 * focus.
	 */
	private boolean mHasWindowFocused;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The engine must exist before its options are applied and before the surface view
		// receives it as renderer.
		super.onCreate(savedInstanceState);

		mPaused = true;

		mTextures = new Vector<Texture>();
		mEngine = onLoadEngine();
		// Must run before setContentView, because requestFeature(FEATURE_NO_TITLE) inside it is
		// rejected once content has been set.
		applyEngineOptions(mEngine.getEngineOptions());

		setContentView(getLayoutID());

		this.mRenderSurfaceView = (RenderSurfaceView)findViewById(getRenderSurfaceViewID());
		// Asks for an EGL configuration without a depth buffer.
		this.mRenderSurfaceView.setEGLConfigChooser(false);
		this.mRenderSurfaceView.setRenderer(mEngine);

		initOpenFeint();
		validateVersion();
		initFacebook();

		// The theme is read before the handlers are built and themed, because applyTheme needs the
		// handler map.
		mTheme = PreferenceManager.getDefaultSharedPreferences(this).getString(PREFS_CURRENT_THEME, THEME_DEFAULT);

		// Must precede applyTheme, which iterates the handlers and looks up the AdventureMap
		// entry.
		createGameScreenHandlers();
		applyTheme(mTheme);
		
		final View splash = findViewById(R.id.splash);
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Keeps a 480x854 aspect at full screen width; for example a 720 pixel wide screen gives
		// 854*720/480 = 1281 pixels of height.
		int height = (int)(854*outMetrics.widthPixels/480f);
		android.view.ViewGroup.LayoutParams lp = splash.getLayoutParams();
		lp.height = height;
		lp.width = outMetrics.widthPixels;
		splash.setLayoutParams(lp);

		// Deadline checked by onMainMenuDrawComplete before the splash may be hidden.
		mSplashMinDismissTime = System.currentTimeMillis() + SPLASH_SCREEN_MIN_TIME;
	}

	/**
	 * Unloads every tracked texture and drops the scene reference when the activity goes away.
	 */
	protected void onDestroy() {
	    super.onDestroy();
	    onUnloadTextures();
	    mScene = null;
	    System.gc();
	}
	
	/**
	 * Translates engine options into window settings; orientations other than landscape and
	 * portrait leave the requested orientation unchanged.
	 */
	private void applyEngineOptions(final EngineOptions pEngineOptions) {
		if(pEngineOptions.isFullscreen()) {
			this.requestFullscreen();
		}

		// Lets the hardware volume keys adjust the music stream, which the engine's sounds play
		// on.
		if(pEngineOptions.needsMusic() || pEngineOptions.needsSound()) {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

		switch(pEngineOptions.getScreenOrientation()) {
			case LANDSCAPE:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case PORTRAIT:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			default:
				break;
		}
	}

	private void requestFullscreen() {
		final Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Only valid before content is set, which is why onCreate applies the engine options
		// before setContentView.
		window.requestFeature(Window.FEATURE_NO_TITLE);
	}

	private void initFacebook() {
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		// Restores any session saved by onPause into the new client.
		SessionStore.restore(mFacebook, this);
	}

	protected void validateVersion() {
		// A package name ending in "full" marks the paid build; any other name leads
		// showAdsIfRequired to add a banner.
		mIsProVersion = this.getApplication().getPackageName().endsWith("full");
	}

	/**
	 * On the first launch OpenFeint is initialised without logging in and the user is recorded as
	 * declining, then first_run is stored as false; every later launch uses the normal
	 * initialisation.
	 */
	private void initOpenFeint() {
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault");
		options.put("RequestedOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		OpenFeintSettings settings = new OpenFeintSettings(this.getString(R.string.app_name), "YOUR_OPENFEINT_PRODUCT_KEY", "YOUR_OPENFEINT_PRODUCT_SECRET", "YOUR_OPENFEINT_APP_ID", options);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	     
	    boolean firstRun = prefs.getBoolean("first_run", true);
	    
	    Notification.Delegate myDelegate = new Notification.Delegate() {
	    	@Override
	    	public boolean canShowNotification(Notification notification) {
	    		// Achievement notifications are suppressed; every other category falls back to the
	    		// default decision.
	    		if (notification.getCategory() == Notification.Category.Achievement) {
	                return false;
	            }
	    		return super.canShowNotification(notification);
	    	}
	    };
	    
	    // The delegate is installed before either initialisation call below.
	    Notification.setDelegate(myDelegate);
	    
	    if (firstRun) {
	    	OpenFeint.initializeWithoutLoggingIn(this.getApplicationContext(), settings, new OpenFeintDelegate() {});
	    	OpenFeint.userDeclinedFeint();
	    	
	    	SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_run", false);
            // commit writes synchronously, so the flag is stored before initialisation completes.
            editor.commit();		 
	    } else {
	    	OpenFeint.initialize(this.getApplicationContext(), settings, new OpenFeintDelegate() {});
	    }
	}

	/**
	 * One handler per screen; showGameScreen looks screens up here, so a screen without an entry
	 * gives a null handler and a NullPointerException in show.
	 */
	private void createGameScreenHandlers() {
		mGameScreenHandlers = new HashMap<GameScreens, ViewHandler>();
		mGameScreenHandlers.put(GameScreens.MainMenu, new MainMenuHandler(this));
		mGameScreenHandlers.put(GameScreens.Scores, new HighScoresHandler(this));
		mGameScreenHandlers.put(GameScreens.Survival, new SurvivalMenuHandler(this));
		mGameScreenHandlers.put(GameScreens.Help, new HelpHandler(this));
		mGameScreenHandlers.put(GameScreens.Awards, new AchievementsHandler(this));
		mGameScreenHandlers.put(GameScreens.SurvivalGameOver, new GameOverHandler(this));
		mGameScreenHandlers.put(GameScreens.AdventureMap, new WorldMapHandler(this));
		mGameScreenHandlers.put(GameScreens.AdventureEndOfGame, new AdventureEndOfGameHandler(this));
		mGameScreenHandlers.put(GameScreens.AdventureIntroduction, new AdventureIntroductionHandler(this));
		mGameScreenHandlers.put(GameScreens.Themes, new ThemesHandler(this));
		mGameScreenHandlers.put(GameScreens.About, new AboutHandler(this));
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Without window focus the engine stays paused; onWindowFocusChanged resumes it once focus
		// arrives.
		if(this.mPaused && this.mHasWindowFocused) {
			this.doResume();
		}
		
		// The scene itself is resumed only when no menu screen is covering it.
		if(this.mCurrentHandler == null && mScene != null) {
			mScene.resume();
		}

		if (mScene != null) {
			mScene.mWaitForManagedDraw = true;
		}
		
	    // Forces the render view to redraw after returning.
	    findViewById(this.getRenderSurfaceViewID()).postInvalidate();

	    if (mGameStatus != null) {
	    	// Each resume submits any high scores the game status has pending.
	    	mGameStatus.submitNewHighScores();
	    }
		
		// Only the Scores screen is told about activity resumes.
		this.mGameScreenHandlers.get(GameScreens.Scores).onResume();
	}

	@Override
	public void onWindowFocusChanged(final boolean pHasWindowFocus) {
		super.onWindowFocusChanged(pHasWindowFocus);
		// Together with onResume this starts the engine only when the activity is resumed and
		// focused; losing focus, such as under a dialog, pauses it even while the activity stays
		// resumed.
		if(pHasWindowFocus) {
			if(this.mPaused) {
				this.doResume();
			}
			this.mHasWindowFocused = true;
		} else {
			if(!this.mPaused) {
				this.doPause();
			}
			this.mHasWindowFocused = false;
		}
	}

	/**
	 * Switches all view-based styling to a theme: typeface from font/<theme>.ttf and colours found
	 * by reflection on R.color fields named after the theme, such as bits_menu_item for "bits".
	 */
	private void applyTheme(String theme) {
		mTheme = theme;

		mTypeface = Typeface.createFromAsset(getAssets(), "font/"+theme+".ttf");

		int colorId = R.color.default_menu_item;
		try {
			// colorId is assigned first, so it takes the theme's value whenever that field exists;
			// if a later lookup throws, the fields after it keep their old values.
			colorId = R.color.class.getField(theme+"_menu_item").getInt(null);
			mLockedColorId = R.color.class.getField(theme+"_locked").getInt(null);
			mScoreColorId = R.color.class.getField(theme+"_score_user").getInt(null);
			mDefaultColorId = R.color.class.getField(theme+"_default_color").getInt(null);
			mDefaultColor = getResources().getColor(mDefaultColorId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Menu item colour states come from colorId, which is default_menu_item only when the
		// theme's own item colour is missing.
		mStateList = getResources().getColorStateList(colorId);
		
		for (ViewHandler vh : mGameScreenHandlers.values()) {
			vh.setTypeface(mTypeface, mStateList);
		}
		
		// Null before the first scene load, so the game status is themed only once it exists.
		if (mGameStatus != null) {
			mGameStatus.applyTheme(theme);
		}
		
		this.mGameScreenHandlers.get(GameScreens.AdventureMap).onThemeChanged();
	}

	/**
	 * Wrapped in a Runnable so showGameScreen can post it to the UI thread from any caller.
	 */
	private Runnable mShowAdsRunnable = new Runnable() {
		public void run() {
			showAdsIfRequired();
		}
	};

	/**
	 * Shows the secondary layout; the paid build hides any banner, otherwise one banner is created
	 * and requested once and then made visible.
	 */
	protected void showAdsIfRequired() {
		findViewById(R.id.secondary_layouts).setVisibility(View.VISIBLE);
		
		if (mIsProVersion) {
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
		} else {
			if (adView == null) {
				adView = new AdView(DrawPongActivity.this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
				LinearLayout ll = (LinearLayout) findViewById(R.id.secondary_layouts);
				ll.addView(adView);
				adView.loadAd(new AdRequest());
			}
			adView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fixes the camera at 480 units wide and scales the height by the same factor; for example
	 * 720x1280 gives factor 480/720 = 0.667 and height 853.
	 */
	public Engine onLoadEngine() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float factor = 480f/outMetrics.widthPixels;

		mCameraWidth = 480;
		mCameraHeight = (int) (outMetrics.heightPixels * factor);


		this.mCamera = new Camera(0, 0, mCameraWidth, mCameraHeight);
		// RatioResolutionPolicy keeps that aspect ratio when fitting the surface to the screen.
		EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(mCameraWidth, mCameraHeight), this.mCamera);
		engineOptions.setNeedsSound(true);
		// Vertex buffer objects are turned off for every render.
		engineOptions.getRenderOptions().disableExtensionVertexBufferObjects();

		return new Engine(engineOptions);
	}

	/**
	 * Loads everything the scene draws, using the current theme for fonts and asset folders; each
	 * texture is loaded into the engine and recorded in mTextures.
	 */
	public void onLoadResources() {
		loadSounds();
		Texture fontTexture = new Texture(512, 512, TextureOptions.BILINEAR);
		Texture fontPointsTexture = new Texture(256, 256, TextureOptions.BILINEAR);
		FontFactory.setAssetBasePath("font/");

		mFontNormal = FontFactory.createFromAsset(fontTexture, this, mTheme+".ttf", FONT_PIXELS, true, Color.WHITE);
		mFontSmall = FontFactory.createFromAsset(fontPointsTexture, this, mTheme+".ttf", SMALL_FONT_PIXELS, true, Color.WHITE);

		mEngine.getFontManager().loadFont(mFontNormal);
		mEngine.getFontManager().loadFont(mFontSmall);

		// The default theme's graphics sit at the gfx root; other themes read gfx/<theme>/.
		if (mTheme.equals(THEME_DEFAULT)) {
			TextureRegionFactory.setAssetBasePath("gfx/");
		} else {
			TextureRegionFactory.setAssetBasePath("gfx/" + mTheme + "/");
		}
		
		Texture gameItemTexture = loadGameItemTextures();

		Texture headerTextures = new Texture(512, 128, TextureOptions.BILINEAR);
		// The 512x128 header atlas holds the top lines at y 0, the life bar pieces and the
		// two-frame alerts at y 50, and the save line at y 100.
		this.mGameHeaderTexture = TextureRegionFactory.createFromAsset(headerTextures, this, "inGameTopLines.png", 0, 0);
		this.mLifeLeftTexture = TextureRegionFactory.createFromAsset(headerTextures, this, "life_Left.png", 0, 50);
		this.mLifeCenterTexture = TextureRegionFactory.createFromAsset(headerTextures, this, "life_Center.png", 12, 50);
		this.mLifeRightTexture = TextureRegionFactory.createFromAsset(headerTextures, this, "life_Right.png", 286, 50);
		this.mSaveLineTexture = TextureRegionFactory.createFromAsset(headerTextures, this, "savelife_line.png", 0, 100);
		
		this.mLowLifeAlertTexture = TextureRegionFactory.createTiledFromAsset(headerTextures, this, "lowLifeAlert.png", 350, 50, 2, 1);
		this.mSensorAlertTexture = TextureRegionFactory.createTiledFromAsset(headerTextures, this, "sensorBallAlert.png", 400, 50, 2, 1);

		Texture backgroundTexture = new Texture(512, 1024, TextureOptions.BILINEAR);
		this.mBackgroundTextureRegion = TextureRegionFactory.createFromAsset(backgroundTexture, this, "background.jpg", 0, 0);
		this.mInGameBgTexture = TextureRegionFactory.createFromAsset(backgroundTexture, this, "alert.png", 0, 900);

		Texture messagesTexture = new Texture(512, 512, TextureOptions.BILINEAR);
		this.mMessagesTextureRegion = TextureRegionFactory.createFromAsset(messagesTexture, this, "back_message.png", 0, 0);


		Texture mExplosionTexture = new Texture(1024, 32, TextureOptions.BILINEAR);
		// Twenty-one explosion frames laid side by side in a 1024x32 texture.
		this.mExplosionTextureRegion = TextureRegionFactory.createTiledFromAsset(mExplosionTexture, this, "ExplodeAnimation.png", 0, 0, 21, 1);


		// Loading and tracking must cover the same textures, or onUnloadTextures would miss one.
		mEngine.getTextureManager().loadTextures(fontTexture, fontPointsTexture, 
				gameItemTexture,
				headerTextures,
				backgroundTexture, messagesTexture,
				mExplosionTexture);

		mTextures.add(fontTexture);
		mTextures.add(fontPointsTexture);
		mTextures.add(gameItemTexture);
		mTextures.add(headerTextures);
		mTextures.add(backgroundTexture);
		mTextures.add(messagesTexture);
		mTextures.add(mExplosionTexture);
	}

	/**
	 * The first call builds both sound maps; later calls, made on a theme switch, only replace the
	 * chalk sound because it is the one sound whose path depends on the theme.
	 */
	private void loadSounds() {
		String chalkPath;
		// Paths are relative to sfx/; for "bits" this reads sfx/bits/chalk.mp3.
		if (mTheme.equals(THEME_DEFAULT)) {
			chalkPath = "chalk.mp3";
		} else {
			chalkPath = mTheme+"/chalk.mp3";
		}

		// mHitSounds being non-null marks that the full sound set has already been loaded.
		if (mHitSounds != null) {
			try {
				// The entry is removed and released first, so a failed reload leaves no DrawChalk
				// sound rather than the previous theme's.
				Sound previous = mGameSounds.remove(GameEvent.DrawChalk);
				if (previous != null) previous.release();
				Sound sound = new FixSound(SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, chalkPath));
				mGameSounds.put(GameEvent.DrawChalk, sound);
			} catch (Exception e) {}
		} else {
			// The base path is set once, on the first load only.
			SoundFactory.setAssetBasePath("sfx/");
			
			mHitSounds = new HashMap<GameItemType, Sound>();
			
			// An IOException from one hit sound skips all the sounds listed after it.
			try {
				addSound(GameItemType.GIVE_PAINT_BALL, "giveLife_Collision.mp3");
				addSound(GameItemType.FAST_BALL, "speedBall_Collision.mp3");
				addSound(GameItemType.HALF_PAINT_BALL, "halfLife_Collision.mp3");
				addSound(GameItemType.PLAY_BALL, "getPlayBall.mp3");
				addSound(GameItemType.REFILL_PAINT_BALL, "fullLife_Collision.mp3");
				addSound(GameItemType.SLOW_BALL, "slowBall_Collision.mp3");
				addSound(GameItemType.GRAVITY_BALL, "gravityBall_Collision.mp3");
				addSound(GameItemType.GOAL_BALL, "goalBall_Collision.mp3");
				addSound(GameItemType.SENSOR_BALL, "sensorBall_Collision.mp3");
			} catch (IOException e) {
				Log.e("Error", e.toString());
			}
			
			mGameSounds = new HashMap<GameEvent, Sound>();
			try {
				// The chalk sound alone is wrapped in FixSound.
				Sound sound = new FixSound(SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, chalkPath));
				mGameSounds.put(GameEvent.DrawChalk, sound);
			} catch (Exception e) {
				// A failed chalk load leaves no DrawChalk entry, so callers must handle its
				// absence.
				mGameSounds.remove(GameEvent.DrawChalk);
			}
			
			// A failure here skips the remaining event sounds.
			try {
				mGameSounds.put(GameEvent.LoseBall, SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "lostPlayBall.mp3"));
				mGameSounds.put(GameEvent.GetAchievement, SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "giveAward.mp3"));
				mGameSounds.put(GameEvent.GetSafeGround, SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "getSafeGround.mp3"));
				mGameSounds.put(GameEvent.GetHighScore, SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "getNewRecord.mp3"));
				mGameSounds.put(GameEvent.LoseSafeGround, SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "lostSafeGround.mp3"));
				mGameSounds.put(GameEvent.TemporalEffectVanishing, SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "temporalEffectVanishing.mp3"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void addSound(GameItemType itemType, String fileName) throws IllegalStateException, IOException
	{
		mHitSounds.put(itemType, SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, fileName));
	}

	/**
	 * Packs every item icon into one 512x256 atlas on a 36 pixel grid: rows at y 0, 36 and 72, the
	 * paint line at y 108 and the safe ground icon at y 120.
	 */
	private Texture loadGameItemTextures() {
		Texture mTexture = new Texture(512, 256, TextureOptions.BILINEAR);

		itemsTextureMap = new HashMap<GameItemType, TiledTextureRegion[]>();
		
		TiledTextureRegion[] playerBall = new TiledTextureRegion[1];
		playerBall[0] =	 TextureRegionFactory.createTiledFromAsset(mTexture, this, "icoBallTile.png", 36, 0, 4, 1);
		itemsTextureMap.put(GameItemType.PLAY_BALL, playerBall);
		
		TiledTextureRegion[] mSlowBallTextureRegion = new TiledTextureRegion[3];
		for (int i=0;i<3;i++) {
			// Frame i sits at x 324 + i*36, so the three slow ball variants take 324, 360 and 396.
			mSlowBallTextureRegion[i] = TextureRegionFactory.createTiledFromAsset(mTexture, this, String.format("icoLessSpeed%02d.png", i), 324 + i*36, 0, 1, 1);
		}
		itemsTextureMap.put(GameItemType.SLOW_BALL, mSlowBallTextureRegion);
		
		TiledTextureRegion[] mGoalBallTextureRegion = new TiledTextureRegion[1];
		mGoalBallTextureRegion[0] = TextureRegionFactory.createTiledFromAsset(mTexture, this, "icoGoalBall00.png", 432, 0, 1, 1);
		itemsTextureMap.put(GameItemType.GOAL_BALL, mGoalBallTextureRegion);
		
		TiledTextureRegion[] gravityBallTextureRegion = new TiledTextureRegion[1];
		gravityBallTextureRegion[0] = TextureRegionFactory.createTiledFromAsset(mTexture, this, "icoGravityBall.png", 468, 0, 1, 1);
		itemsTextureMap.put(GameItemType.GRAVITY_BALL, gravityBallTextureRegion);
		
		TiledTextureRegion[] mFastBallTextureRegion = new TiledTextureRegion[3];
		for (int i=0;i<3;i++) {
			mFastBallTextureRegion[i] = TextureRegionFactory.createTiledFromAsset(mTexture, this, String.format("icoLotSpeed%02d.png", i), i*36, 36, 1, 1);
		}
		itemsTextureMap.put(GameItemType.FAST_BALL, mFastBallTextureRegion);

		TiledTextureRegion[] mHalfLifeBallTextureRegion = new TiledTextureRegion[3];
		for (int i=0;i<3;i++) {
			// Columns continue after the fast ball's three, so half-life frames start at x 108.
			mHalfLifeBallTextureRegion[i] = TextureRegionFactory.createTiledFromAsset(mTexture, this, String.format("icoHalfLife%02d.png", i), (i+3)*36, 36, 1, 1);
		}
		itemsTextureMap.put(GameItemType.HALF_PAINT_BALL, mHalfLifeBallTextureRegion);
		
		TiledTextureRegion[] sensorBall = new TiledTextureRegion[3];
		for (int i=0;i<sensorBall.length;i++) {
			sensorBall[i] = TextureRegionFactory.createTiledFromAsset(mTexture, this, String.format("icoSensorBall%02d.png", i), (i+6)*36, 36, 1, 1);
		}
		itemsTextureMap.put(GameItemType.SENSOR_BALL, sensorBall);

		TiledTextureRegion[] mFullLifeTextureRegion = new TiledTextureRegion[2];
		for (int i=0;i<2;i++) {
			mFullLifeTextureRegion[i] = TextureRegionFactory.createTiledFromAsset(mTexture, this, String.format("icoFullLife%02d.png", i), i*36, 72, 1, 1);
		}
		itemsTextureMap.put(GameItemType.REFILL_PAINT_BALL, mFullLifeTextureRegion);

		TiledTextureRegion[] mLifeBallTextureRegion = new TiledTextureRegion[3];
		for (int i=0;i<mLifeBallTextureRegion.length;i++) {
			mLifeBallTextureRegion[i] = TextureRegionFactory.createTiledFromAsset(mTexture, this, String.format("icoGiveLine%02d.png", i), (i+3)*36, 72, 1, 1);
		}
		itemsTextureMap.put(GameItemType.GIVE_PAINT_BALL, mLifeBallTextureRegion);

		TiledTextureRegion[] mSolidBallTR = new TiledTextureRegion[3];
		for (int i=0;i<mSolidBallTR.length;i++) {
			mSolidBallTR[i] = TextureRegionFactory.createTiledFromAsset(mTexture, this, String.format("icoSolid%02d.png", i), (i+6)*36, 72, 1, 1);
		}
		itemsTextureMap.put(GameItemType.SOLID_BALL, mSolidBallTR);
		
		TiledTextureRegion[] mLineTextureRegion = new TiledTextureRegion[1];
		mLineTextureRegion[0] = TextureRegionFactory.createTiledFromAsset(mTexture, this, "line.png", 0, 108, 1, 1);
		itemsTextureMap.put(GameItemType.PAINT_SECTION, mLineTextureRegion);


		mSafeGroundTextureRegion = TextureRegionFactory.createFromAsset(mTexture, this, "hlp_safeGroundIco.png", 0, 120);

		return mTexture;
	}

	/**
	 * Builds the game scene, takes its game status and reloads textures so those loaded earlier
	 * are re-sent to the engine.
	 */
	public Scene onLoadScene() {
		mScene = new GameScene(this);
		mGameStatus = mScene.mGameStatus;
		mEngine.getTextureManager().reloadTextures();
		return mScene;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		boolean result;
		// Back goes to the visible menu screen, or to the scene while playing, and is always
		// consumed so the activity never finishes on Back.
		if(pKeyCode == KeyEvent.KEYCODE_BACK && pEvent.getAction() == KeyEvent.ACTION_DOWN) {
			if (mCurrentHandler != null) {
				mCurrentHandler.back();
			} else if (mScene != null) {
				mScene.backPressed();
			}
			result = true;
		} else {
			result = super.onKeyDown(pKeyCode, pEvent);
		}
		return result;
	}

	public GameStatus getGameStatus() {
		return mGameStatus;
	}

	public void startNewSurvivalGame(int levelDifficulty) {
		Level newGame = this.mGameStatus.prepareSurvivalGame(mScene, levelDifficulty);
		startNewGame(newGame);
	}

	/**
	 * Leaves the menus for play: hides the current screen, remembers an adventure level for later,
	 * hides the background and ad area and removes the banner so the next menu builds a new one.
	 */
	public void startNewGame(Level level) {
		if (mCurrentHandler != null) {
			mCurrentHandler.hide();
		}

		if (level instanceof Adventure) {
			mLastAdventure = (Adventure) level;
		}

		findViewById(R.id.background).setVisibility(View.GONE);

		findViewById(R.id.secondary_layouts).setVisibility(View.GONE);

		if (adView != null) {
			adView.setVisibility(View.GONE);
			LinearLayout ll = (LinearLayout) findViewById(R.id.secondary_layouts);
			ll.removeView(adView);
			adView = null;
		}

		// Null marks the scene as active for Back, pause and resume handling.
		mCurrentHandler = null;

		mScene.startNewGame(level);
	}

	protected int getLayoutID() {
		return R.layout.main;
	}

	protected int getRenderSurfaceViewID() {
		return R.id.render_view;
	}

	/**
	 * The scene clean-up and ads run on the UI thread, while showGameScreen runs on the caller's
	 * thread.
	 */
	public void onPlayerLoseSurvivalMode() {
		runOnUiThread(new Runnable() {
			public void run() {
				mScene.clearChildScene();
				showAdsIfRequired();
			}
		});

		showGameScreen(GameScreens.SurvivalGameOver, true, null);
	}

	public void onPlayerFinishedTutorial() {
		runOnUiThread(new Runnable() {
			public void run() {
				showGameScreen(GameScreens.MainMenu, true, null);
			}
		});
	}

	public float getWidth() {
		return mCameraWidth;
	}

	public float getHeight() {
		return mCameraHeight;
	}

	/**
	 * Restarts survival at the difficulty stored as the latest level played.
	 */
	public void retryLastSurvival() {
		startNewSurvivalGame(mGameStatus.mLatestLevelPlayed);
	}

	public void onLoadComplete() {}

	@Override
	public void onPause() {
		super.onPause();

		// The engine is stopped if focus loss has not already done so, and the Facebook session is
		// saved for the next onCreate.
		if (!mPaused) {
			doPause();
		}
		
		SessionStore.save(mFacebook, this);

		// The scene is paused only when no menu screen is showing.
		if(mCurrentHandler == null && mScene != null) {
			mScene.pause();
		}
	}

	/**
	 * Releases the wake lock before stopping the engine and the render view.
	 */
	private void doPause() {
		mPaused = true;
		this.releaseWakeLock();
		this.mEngine.onPause();
        this.mEngine.stop();
        
        this.mRenderSurfaceView.onPause();
	}

	private void doResume() {
		// The first resume performs the deferred load: resources, scene, then the engine's
		// load-complete callback.
		if (!mGameLoaded) {
			onLoadResources();
	        onLoadScene();
	        mEngine.onLoadComplete(mScene);
			onLoadComplete();
			mGameLoaded = true;
		}
		mPaused = false;
		
		// The wake lock is taken again on every resume, because doPause released it.
		this.acquireWakeLock(this.mEngine.getEngineOptions().getWakeLockOptions());
		this.mEngine.onResume();

		this.mRenderSurfaceView.onResume();
	    this.mEngine.start();
	}

	private void acquireWakeLock(WakeLockOptions pWakeLockOptions) {
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE keeps the screen on for a short while after the lock is released.
		this.mWakeLock = pm.newWakeLock(pWakeLockOptions.getFlag() | PowerManager.ON_AFTER_RELEASE, "AndEngine");
		try {
			this.mWakeLock.acquire();
		} catch (SecurityException e) {
			// A missing permission is only logged; releaseWakeLock checks isHeld, so an unacquired
			// lock is never released.
			Debug.e("You have to add\n\t<uses-permission android:name=\"android.permission.WAKE_LOCK\"/>\nto your AndroidManifest.xml !", e);
		}
	}

	private void releaseWakeLock() {
		if(this.mWakeLock != null && this.mWakeLock.isHeld()) {
			this.mWakeLock.release();
		}
	}

	private Runnable mHideSplashScreenRunnable = new Runnable() {

		@Override
		public void run() {
			// The menu background is loaded before the splash is hidden and the main menu shown.
			loadBackground();
			
			findViewById(R.id.splash).setVisibility(View.GONE);
			showGameScreen(GameScreens.MainMenu, true, null);
		}
	};
	private long mSplashMinDismissTime;
	public Font mFontNormal;
	
	/**
	 * Hides the splash no earlier than its deadline; for example a call 300 ms after onCreate
	 * gives overdueMs = -700 and the hide is posted 700 ms later.
	 */
	public void onMainMenuDrawComplete() {
		if (findViewById(R.id.splash).getVisibility() == View.VISIBLE) {
			long overdueMs = System.currentTimeMillis() - mSplashMinDismissTime;
			if (overdueMs > 0) {
				runOnUiThread(mHideSplashScreenRunnable);
			} else {
				// keep the splash until its minimum display time has passed
				findViewById(R.id.splash).postDelayed(mHideSplashScreenRunnable, -overdueMs);
			}
		}
	}

	@Override
	public void finish() {
		// Clears the shared GameStatus instance before the activity finishes.
		GameStatus.cleanInstance();
		super.finish();
	}

	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	public void onPlayerLoseAdventureMode(final Adventure storyAdventure) {
		runOnUiThread(new Runnable() {
			public void run() {
				mScene.clearChildScene();
				showAdsIfRequired();
			}
		});

		this.showGameScreen(GameScreens.AdventureEndOfGame, true, storyAdventure);
	}
	
	/**
	 * Adventure levels end in success or failure depending on the game status; any other level is
	 * treated as a survival loss.
	 */
	public void onCloseCurrentLevel(Level level) {
		if (level instanceof Adventure) {
			if (mGameStatus.isGameFinishedSuccess()) {
				onPlayerFinishedLevel((Adventure) level);
			} else {
				onPlayerLoseAdventureMode((Adventure) level);
			}
		} else {
			onPlayerLoseSurvivalMode();
		}
	}
	
	public void showGameScreen(GameScreens gameScreen, boolean showAds) {
		showGameScreen(gameScreen, showAds, null);
	}
	
	/**
	 * The background and ads are posted to the UI thread, but hiding the old screen and showing
	 * the new one run on the caller's thread; extra is passed through to the new handler's show.
	 */
	public void showGameScreen(GameScreens gameScreen, boolean showAds, Object extra) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				findViewById(R.id.background).setVisibility(View.VISIBLE);
			}
		});

		if (showAds) {
			runOnUiThread(mShowAdsRunnable);
		}

		if (mCurrentHandler != null) {
			mCurrentHandler.hide();
		}

		this.mCurrentHandler = this.mGameScreenHandlers.get(gameScreen);
		this.mCurrentHandler.show(extra);
	}

	public void onPlayerFinishedLevel(Adventure level) {
		showGameScreen(GameScreens.AdventureEndOfGame, true, level);
	}

	/**
	 * Textures loaded from outside are tracked too, so they are unloaded with the rest.
	 */
	public void loadTexture(Texture resTextures) {
		mTextures.add(resTextures);
		mEngine.getTextureManager().loadTexture(resTextures);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FACEBOOK_RETURN_CODE) {
            mFacebook.authorizeCallback(requestCode, resultCode, data);
        }
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		// Every menu screen handler is told about low memory, whether it is visible or not.
		for (ViewHandler vh : mGameScreenHandlers.values()) {
			vh.onLowMemory();
		}
		
		System.gc();
	}

	/**
	 * Changing to the current theme does nothing; otherwise the render view is hidden and a worker
	 * thread rebuilds all theme state.
	 */
	public void updateTheme(final String theme, final OnThemeChangedListener listener) {

		if (!theme.equals(mTheme)) {
			mRenderSurfaceView.setVisibility(View.GONE);

			Thread t = new Thread() {
				public void run() {
					// Clear previous theme
					ThemesUtil.clearTheme();

					// store the selected theme
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DrawPongActivity.this);
					SharedPreferences.Editor e = prefs.edit();
					e.putString(PREFS_CURRENT_THEME, theme);
					e.commit();

					// update actual values in screen and clean up
					applyTheme(theme);
					// Textures are unloaded and the game status and update handlers cleared before
					// resources and the scene are loaded again for the new theme.
					onUnloadTextures();
					mEngine.getTextureManager().reloadTextures();
					GameStatus.cleanInstance();
					mEngine.clearUpdateHandlers();

					// reset the new theme
					onLoadResources();
					onLoadScene();
					mEngine.onLoadComplete(mScene);
					if (mScene != null) {
						mScene.mWaitForManagedDraw = true;
					}
					
					loadBackground();
					
					// The listener is called on the worker thread, after the reload and after the
					// background load has been posted.
					listener.onThemeChanged();

					// Showing the render view again is posted to that view's UI thread.
					mRenderSurfaceView.post(new Runnable() {

						@Override
						public void run() {
							mRenderSurfaceView.setVisibility(View.VISIBLE);
							mRenderSurfaceView.invalidate();
							
							System.gc();
						}
					});

				}

			};
			t.start();
		}

	}

	/**
	 * Sizes the background like the splash, at a 480x854 aspect, and decodes gfx/background.jpg
	 * for the default theme or gfx/<theme>/background.jpg for others.
	 */
	private void loadBackground() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					ImageView iv = ((ImageView)findViewById(R.id.background)); 
					DisplayMetrics outMetrics = new DisplayMetrics(); 
					getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
					int height = (int)(854*outMetrics.widthPixels/480f);
					android.view.ViewGroup.LayoutParams lp = iv.getLayoutParams();
					lp.height = height;
					lp.width = outMetrics.widthPixels;
					iv.setLayoutParams(lp);
					
					InputStream is;
					if (mTheme.equals(THEME_DEFAULT)) {
						is = getAssets().open("gfx/background.jpg");
					} else {
						is = getAssets().open("gfx/"+mTheme+"/background.jpg");
					}
					Bitmap tmp = BitmapFactory.decodeStream(is);
					// The stream is closed only on success; an IOException just prints its stack
					// trace and keeps the old image.
					is.close();
					iv.setImageDrawable(new BitmapDrawable(tmp));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Drains the list from the front, unloading each texture, so it is empty afterwards.
	 */
	private void onUnloadTextures() {
		while (!mTextures.isEmpty()) {
			mEngine.getTextureManager().unloadTexture(mTextures.remove(0));
		}
	}

	public void runOnUpdateThread(Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}
	
	/**
	 * The scene receives orientation sensor updates until disableSensors is called.
	 */
	public void activateSensors(GameScene orientationListener) {
		mEngine.enableOrientationSensor(this, orientationListener);
	}

	public void disableSensors() {
		mEngine.disableOrientationSensor(this);
	}

	/**
	 * Opens the store listing of the full package through an ACTION_VIEW intent.
	 */
	public void openMarketForProVersion() {
		Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse("market://details?id=com.quabefen.drawpongfull"));
	    startActivity(i);
	}
}
