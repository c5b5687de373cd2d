package com.quabefen.drawpong.game;

import com.quabefen.drawpong.DrawPongActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.shape.modifier.DelayModifier;
import org.anddev.andengine.entity.shape.modifier.FadeInModifier;
import org.anddev.andengine.entity.shape.modifier.FadeOutModifier;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.shape.modifier.MoveModifier;
import org.anddev.andengine.entity.shape.modifier.ParallelShapeModifier;
import org.anddev.andengine.entity.shape.modifier.SequenceShapeModifier;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.ease.EaseExponentialIn;
import org.anddev.andengine.util.modifier.ease.EaseExponentialOut;

/**
 * The in out screens provide in-game popup messages that disappear automatically
 * with a little bit of animation behind.
 */
public class InOutScene extends Scene
{
    /**
     * Seconds a message stays fully shown between its fade-in and fade-out.
     */
    static final float ON_SCREEN_TIME = 2;
    protected DrawPongActivity mActivity;
    /**
     * Seconds each slide and fade takes. back() waits this long, 780 ms, before leaving the scene.
     */
    protected static final float ANIMATION_DURATION = 0.78f;
    private boolean fadingOut;
    /**
     * Milliseconds after fadeIn() during which touches do not dismiss the message.
     */
    private static final int MESSAGE_ACTIVATION_TIMEOUT = 1000;
    private long mActivationTime;
    /**
     * Shared templates. The code here always clones them before attaching, because a modifier
     * instance holds its own progress.
     */
    static FadeInModifier fim = new FadeInModifier(ANIMATION_DURATION);
    static FadeOutModifier fom = new FadeOutModifier(ANIMATION_DURATION);
    /**
     * These three lists run parallel to the top layer: index i belongs to entity i.
     */
    private ArrayList<IShapeModifier> mInModifiers;
    private ArrayList<IShapeModifier> mOutModifiers;
    private ArrayList<IShapeModifier> mInAndOutModifiers;
    private Timer mTimer;
    private ArrayList<IShapeModifier> mSelectedModifiers;
    /**
     * Entity i gets modifier i. The selected list must hold at least one modifier per top-layer
     * entity, so entities added after createModifiers() have none and the lookup throws.
     */
    private Runnable mModifierRunnable = new Runnable()
    {
        
        @Override
        public void run()
        {
            int count = InOutScene.this.getTopLayer().getEntityCount();
            
            for (int i = 0; i < count; i++)
            {
                Shape entity = (Shape) InOutScene.this.getTopLayer().getEntity(i);
                
                entity.clearShapeModifiers();
                mSelectedModifiers.get(i).reset();
                entity.addShapeModifier(mSelectedModifiers.get(i));
            }
        }
    };
    
    public InOutScene(DrawPongActivity activity)
    {
        // A single layer: the top layer holds every popup entity.
        super(1);
        mInModifiers = new ArrayList<IShapeModifier>();
        mOutModifiers = new ArrayList<IShapeModifier>();
        mInAndOutModifiers = new ArrayList<IShapeModifier>();
        
        mActivity = activity;
    }

    protected void fadeIn()
    {
        applyModifiers(mInModifiers);
        fadingOut = false;
        // Touches are ignored until one second after the fade-in starts.
        mActivationTime = System.currentTimeMillis() + MESSAGE_ACTIVATION_TIMEOUT;
    }
    
    @Override
    public void back()
    {
    	// java.util.Timer runs its task on a background thread. onBack() and the real back()
    	// therefore run off the scene's thread, once the out animation has had time to finish.
    	applyModifiers(mOutModifiers);
		mTimer = new Timer();
		final Timer timer = mTimer;
		mTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
			    onBack();
			    InOutScene.super.back();	
			    // Each back() has its own timer, whose thread ends after this one task.
			    timer.cancel();
			}
		}, (int)(ANIMATION_DURATION*1000));
    }
    
    protected void onBack()
    {
    	// No-op by default. To be overridden by sub-classes.
    }
    
    protected void fadeInAndOut()
    {
        applyModifiers(mInAndOutModifiers);
    }
    
    private void applyModifiers(ArrayList<IShapeModifier> modifiers)
    {
        mSelectedModifiers = modifiers; // We feed the selected modifiers
        // that will be applied in the Runnable.
        mModifierRunnable.run(); // We run the modifiers synchronously, like this it will apply
        // even if I call fadeOut just after fadeIn (immediately).
    }
    
    /**
     * Let's try to compute the modifiers automatically.
     */
    protected void createModifiers()
    {
        int total = this.getTopLayer().getEntityCount();
        
        for (int i = 0; i < total; i++)
        {
            Shape entity = (Shape)this.getTopLayer().getEntity(i);
            // The in-modifier slides from x - 500 to x while fading in, and the out-modifier from
            // x to x + 500. For x = 57 the entity enters from -443 and leaves towards 557.
            mInModifiers.add(createInitialModifier(entity.getX(), entity.getY(), fim.clone()));
            mOutModifiers.add(createOutModifier(entity.getX(), entity.getY(), fom.clone()));
            // Reuses the same in and out instances held in the other two lists, so they share
            // progress. The runnable resets whichever one it applies.
            mInAndOutModifiers.add(createInAndOutModifier(i));
            // Park the entities out of view until they are animated in.
            entity.setPosition(500, 0);
            // Starts transparent so nothing shows before the fade-in.
            entity.setAlpha(0);
        }
    }
    
    /**
     * Creates a new instance of the in and out modifier.
     */
    public static IShapeModifier createInAndOutModifier(Shape entity)
    {
        // Reads the entity's current position, so call this before the entity is moved away from
        // its resting place.
        return createInAndOutModifier(createInitialModifier(entity.getX(), entity.getY(), fim.clone()), 
                createOutModifier(entity.getX(), entity.getY(), fom.clone()));
    }
    
    /**
     * The same method but with pre-initialized modifiers instead.
     */
    private IShapeModifier createInAndOutModifier(int i)
    {
        return createInAndOutModifier(mInModifiers.get(i), mOutModifiers.get(i));
    }
    
    /**
     * static synchronized: these factory methods share one lock on the class.
     */
    public static synchronized IShapeModifier createInAndOutModifier(IShapeModifier inModifier, IShapeModifier outModifier)
    {
        return new SequenceShapeModifier(
                inModifier,
                new DelayModifier(ON_SCREEN_TIME),
                outModifier);
    }
    
    public static synchronized IShapeModifier createOutModifier(final float originalX, float yPos, IShapeModifier fadeOut)
    {
        MoveModifier moveOut = new MoveModifier(ANIMATION_DURATION, originalX, originalX + 500, yPos, yPos, EaseExponentialIn.getInstance());
        return new ParallelShapeModifier(moveOut, fadeOut);
    }

    public static synchronized IShapeModifier createInitialModifier(float originalX, float originalY, IShapeModifier fadeIn)
    {
        MoveModifier moveIn = new MoveModifier(ANIMATION_DURATION, originalX - 500, originalX, originalY, originalY, EaseExponentialOut.getInstance());
        return new ParallelShapeModifier(moveIn, fadeIn);
    }
    
    @Override
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent)
    {
        // Any touch tries to dismiss, and the event is always consumed.
        dismiss();
        return true;
    }
    
    /**
     * Dismisses the in game popup message. Only do it if the message is not being presented but
     * when it has finished animating.
     */
    protected void dismiss()
    {
        // fadingOut stops repeated back() calls until the next fadeIn() clears it.
        if ((System.currentTimeMillis() > mActivationTime) && !fadingOut)
        {
            fadingOut = true;
            back();
        }
    }
}
