/*
 * Loads a drawable resource into an AndEngine texture, decoding it with BitmapFactory while
 * inDensity is set from the display metrics. createFromResource builds such a source for a
 * resource id, places it at pixel offset (x, y) in the given texture and returns the region.
 * onLoadBitmap performs the actual decode with those stored options.
 */
package com.quabefen.drawpong.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.source.ITextureSource;
import org.anddev.andengine.opengl.texture.source.ResourceTextureSource;

public class HdpiResourceTextureSource extends ResourceTextureSource
{
    private Context mContext;
    private int mDrawableResourceID;
    private BitmapFactory.Options mOptions;

    /**
     * The context and id are kept here as well because onLoadBitmap decodes them itself with the
     * custom options instead of relying on the parent's decode.
     */
    protected HdpiResourceTextureSource(final Context pContext, 
        final BitmapFactory.Options options, final int pDrawableResourceID)
    {
        super(pContext, pDrawableResourceID);

        this.mContext = pContext;
        this.mDrawableResourceID = pDrawableResourceID;
        this.mOptions = options;
    }

    @Override
    public Bitmap onLoadBitmap()
    {
        return BitmapFactory.decodeResource(this.mContext.getResources(),
                        this.mDrawableResourceID, mOptions);
    }

    public static TextureRegion createFromResource(Texture texture, Activity context, int drawableResId, int x, int y)
    {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // An Activity is required rather than any Context, since the metrics come from its window
        // manager's default display.
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        BitmapFactory.Options options = new BitmapFactory.Options();
        
        options.inDensity = outMetrics.densityDpi;

        ITextureSource textureSource =
            new HdpiResourceTextureSource(context, options, drawableResId);

        return TextureRegionFactory.createFromSource(texture, textureSource, x, y);
    }
}
