package com.quabefen.drawpong.game;

import android.graphics.Color;

import org.anddev.andengine.entity.shape.modifier.DelayModifier;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.shape.modifier.SequenceShapeModifier;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;

public class FadeInAndOutText extends ChangeableText
{
    private IShapeModifier mModifier;
    private int mColor;
    private boolean mAvailable;
    private float mScreenWidth;

    /**
     * capacity is the most characters this ChangeableText can hold. Longer text passed to setText
     * will not fit.
     */
    public FadeInAndOutText(float pX, float pY, Font pFont, String pText,
            int capacity, float screenWidth)
    {
        super(pX, pY, pFont, pText, capacity);
        mAvailable = true;
        mModifier = new SequenceShapeModifier(
            InOutScene.fim.clone(),
            new DelayModifier(InOutScene.ON_SCREEN_TIME),
            InOutScene.fom.clone());
        mScreenWidth = screenWidth;
    }
    
    @Override
    public void setText(String pText)
    {
        super.setText(pText);
        reset();
        // Reapplies the color stored by setColor(int) after reset(). Channels are scaled from
        // 0–255 to 0–1, so 255 becomes 1.0.
        super.setColor(Color.red(mColor)/255f, Color.green(mColor)/255f, Color.blue(mColor)/255f);
        clearShapeModifiers();
        mModifier.reset();
        addShapeModifier(mModifier);
        // Here's the trick to display a centered text. I must know in advance
        // what's going to be its width to translate it and center it
        // on the screen.
        float newX =(mScreenWidth-getWidth())/2;
        setPosition(newX, getY());
        mAvailable = false;
    }

    public boolean isAvailable()
    {
        // Free once the fade sequence has finished, or after setAvailable was called.
        return mModifier.isFinished() || mAvailable;
    }
    
    public void setAvailable(boolean b)
    {
        mAvailable = true;
        super.setText(""); // We must make sure the text is reset, because the ChangeableText will continue displaying them without animation if we call setText next
    }
    
    public void setColor(int color)
    {
        // The packed color is kept so setText can restore it. Only red, green and blue are
        // applied; alpha is ignored.
        mColor = color;
        super.setColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f);
    }
}
