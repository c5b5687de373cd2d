/*
 * Pause overlay built on the animated in/out scene. The constructor packs four button images and
 * an icon into one 512x128 texture. It then lays out the background, resume, menu and sound
 * sprites plus the icon on the top layer, and derives their slide-in and slide-out modifiers.
 * Touching resume or menu dismisses the overlay. The menu path also sets a flag that onBack reads
 * after the exit animation, and when set it cancels the game. The sound button toggles sound when
 * the touch is released and swaps its tile to match.
 */
package com.quabefen.drawpong.game;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.ThemesUtil;
import com.quabefen.drawpong.status.GameStatus;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * This scene is displayed once the pause button is pressed. It offers options 
 * for resuming the game, going back to the main menu and toggling the sound.
 */
public class PauseScene extends InOutScene
{
    private Sprite mMenu;
    private Sprite mResume;
    private TiledSprite mSound;
    private boolean mGoToMainMenu;
    private static float yPos = 165;

    public PauseScene(final DrawPongActivity activity)
    {
        super(activity);
        
        Texture resTextures = new Texture(512, 128, TextureOptions.BILINEAR);
        TextureRegion menuRegion = HdpiResourceTextureSource.createFromResource(resTextures, activity, ThemesUtil.findResForCurrentTheme("mnu_back_normal"), 0, 0);
        TextureRegion resumeRegion = HdpiResourceTextureSource.createFromResource(resTextures, activity, ThemesUtil.findResForCurrentTheme("mnu_play_normal"), 72, 0);
        HdpiResourceTextureSource.createFromResource(resTextures, activity, ThemesUtil.findResForCurrentTheme("mnu_soundoff_normal"), 144, 0);
        HdpiResourceTextureSource.createFromResource(resTextures, activity, ThemesUtil.findResForCurrentTheme("mnu_soundon_normal"), 216, 0);
        // The sound images at x 144 and 216 are 72 px wide each. A 144x72 region split 2 by 1
        // therefore makes them tile 0 (sound off) and tile 1 (sound on).
        TiledTextureRegion soundRegion = new TiledTextureRegion(resTextures, 144, 0, 144, 72, 2, 1);
        TextureRegion klaussRegion = TextureRegionFactory.createFromAsset(resTextures, activity, "klauss_pause.png", 288, 0);
        activity.loadTexture(resTextures);
        
        this.setBackgroundEnabled(false);
        
        Sprite bg = new Sprite(17, yPos, activity.mMessagesTextureRegion);
        mMenu = new Sprite(57, yPos+316, menuRegion);
        mResume = new Sprite(204, yPos+330, resumeRegion);
        mSound = new TiledSprite(351, yPos+316, soundRegion);
        Sprite icon = new Sprite(152, yPos+118, klaussRegion);
        
        // Every entity must be added before createModifiers runs, because it builds one modifier
        // per top-layer entity at its current position and then parks each entity off-screen.
        getTopLayer().addEntity(bg);
        getTopLayer().addEntity(mResume);
        getTopLayer().addEntity(mMenu);
        getTopLayer().addEntity(mSound);
        getTopLayer().addEntity(icon);
        
        createModifiers();
    }

    @Override
    public void reset()
    {
	    super.reset();
    }

    @Override
    protected void fadeIn()
    {
    	// The tile is synced on each opening so the icon reflects the current sound setting.
    	displaySoundIcon(GameStatus.getInstance(mActivity.mScene));
    	super.fadeIn();
    	// Cleared on each opening so an earlier menu choice does not carry over.
    	mGoToMainMenu = false;
    }
    
    @Override
    protected void onBack()
    {
		// This runs on the timer thread once the exit animation ends, and only the menu button
		// sets the flag.
		if (mGoToMainMenu)
		{
			mActivity.mScene.onGameCanceled();
		}
    }
    
    @Override
    public boolean onSceneTouchEvent(TouchEvent event)
    {
        if (mMenu.contains(event.getX(), event.getY()))
        {
			mGoToMainMenu = true;
			dismiss();
			return true;
		}
		else if (mResume.contains(event.getX(), event.getY()))
		{
		    dismiss();
		    return true;
	    }
		else if (mSound.contains(event.getX(), event.getY()))
		{
			GameStatus gameStatus = GameStatus.getInstance(mActivity.mScene); 
			// Down and move events over the button are consumed but ignored, so one tap toggles
			// sound once.
			if (event.getAction() == TouchEvent.ACTION_UP)
			{
				gameStatus.toggleSound();
		    displaySoundIcon(gameStatus);
			}
			return true;
		}
		// Touches outside the three buttons are not consumed and, unlike in the parent scene, do
		// not dismiss the overlay.
		return false;
	}
	
	private void displaySoundIcon(GameStatus gameStatus)
	{
		if (gameStatus.getEnableSounds())
		{
			mSound.setCurrentTileIndex(1);
		}
		else
		{
			mSound.setCurrentTileIndex(0);
		}
	}
}
