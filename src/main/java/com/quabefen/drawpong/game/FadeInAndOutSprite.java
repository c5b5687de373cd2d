package com.quabefen.drawpong.game;

import org.anddev.andengine.entity.shape.modifier.DelayModifier;
import org.anddev.andengine.entity.shape.modifier.SequenceShapeModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Just a simple Sprite that applies the fade in and fade out modifier and resets the fade
 * modifier if you call {@code show()} again.
 */
public class FadeInAndOutSprite extends Sprite
{
    /**
     * Fade in, hold ON_SCREEN_TIME, fade out: 0.78 + 2 + 0.78 = 3.56 s per show().
     */
    private org.anddev.andengine.entity.shape.modifier.SequenceShapeModifier mModifier;
    
    public FadeInAndOutSprite(float pX, float pY, TextureRegion pTextureRegion)
    {
        super(pX, pY, pTextureRegion);
        // The shared fim/fom templates are cloned so this sprite advances its own copies.
        mModifier = new SequenceShapeModifier(
                InOutScene.fim.clone(),
                new DelayModifier(InOutScene.ON_SCREEN_TIME),
                InOutScene.fom.clone());
        // Invisible until show() runs the fade-in.
        setAlpha(0);
    }

    public void show()

    {
        reset();
        clearShapeModifiers();
        // Rewinding lets a repeated show() restart from the fade-in.
        mModifier.reset();
        addShapeModifier(mModifier);
    }
    
    public void hide()
    {
        setAlpha(0);
        clearShapeModifiers();
    }
}
