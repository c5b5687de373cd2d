/*
 * Owns one reusable animated sprite that plays an explosion on the scene's effects layer. display
 * positions it, starts the frame animation, attaches a growing scale and a random rotation, and
 * adds it to the layer. Callers then poll isCompleted and call clean, which detaches the sprite
 * and rewinds it for the next display. While idle, the sprite sits off-screen at (1000, 1500).
 */
package com.quabefen.drawpong.game;

import com.quabefen.drawpong.DrawPongActivity;

import java.util.Random;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseExponentialOut;

public class Explosion
{
    private static Random sRandom = new Random();
    private AnimatedSprite mSprite;
    private IModifier<IShape> mShapeModifier;
    
    public Explosion(TiledTextureRegion textureRegion)
    {
        // The region is cloned so this sprite's frame changes are not shared with other users of
        // the same region.
        mSprite = new AnimatedSprite(1000, 1500, textureRegion.clone());
        mShapeModifier = new ScaleModifier(0.32f, 1, 2, EaseExponentialOut.getInstance());
    }
    
    public void display(Scene scene, float x, float y)
    {
        mSprite.setPosition(x, y);
        // Each frame lasts 15 ms, and a loop count of 0 plays the frames once, after which
        // isCompleted turns true.
        mSprite.animate(15, 0);
        mSprite.addShapeModifier(mShapeModifier);
        if (DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_BITS))
        {
            // This theme turns the sprite only in quarter steps: nextInt(4) gives 0 to 3, so 0,
            // 90, 180 or 270 degrees. Other themes use any whole degree from 0 to 359.
            mSprite.setRotation(sRandom.nextInt(4) * 90);
        }
        else
        {
            mSprite.setRotation(sRandom.nextInt(360));
        }
        scene.getLayer(GameScene.EFFECTS_LAYER).addEntity(mSprite);
    }
    
    public boolean isCompleted()
    {
        return !mSprite.isAnimationRunning(); 
    }

    public void clean(Scene scene)
    {
        scene.getLayer(GameScene.EFFECTS_LAYER).removeEntity(mSprite);
        mSprite.setPosition(1000, 1500);
        mSprite.clearShapeModifiers();
        mSprite.reset();
        // The shared scale modifier is rewound too, otherwise the next display would start at its
        // final scale of 2.
        mShapeModifier.reset();
    }
}
