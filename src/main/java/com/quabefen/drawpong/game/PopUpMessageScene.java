/*
 * Builds a pop-up message overlay that shows a background panel, a character picture picked by one
 * of the KLAUSS constants, a description line and, in some cases, an item icon. The constructor
 * loads the character textures, places the sprites and attaches the default set to the top layer.
 * Each setValues variant detaches the previous picture and icon, attaches the new content and
 * calls fadeIn. The listener lasts only until the next setValues call that does not take one, and
 * onBack reports the currently shown constant to it.
 */
package com.quabefen.drawpong.game;

import android.graphics.Color;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.status.GameItemType;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;

public class PopUpMessageScene extends InOutScene {
	/**
	 * These constants index mKlauss; the first three also index klaussTextureRegions, and
	 * KLAUSS_SAFEGROUND equals that array's length, so its sprite takes the extra slot.
	 */
	public final static int KLAUSS_ABOUT = 0;
	public final static int KLAUSS_EMPTYCHALK = 1;
	public final static int KLAUSS_PAINTING = 2;
	public final static int KLAUSS_SAFEGROUND = 3;

	protected TextureRegion klaussTextureRegions[];

	private DrawPongActivity mActivity;
	private OnPopUpMessageDismissListener mListener;
	private Sprite bg;
	private Sprite mKlauss[];

	private ChangeableText mDesc;
	private Shape mIcon;
	/**
	 * Index into mKlauss of the picture that is attached now, so the next setValues can detach
	 * exactly that sprite.
	 */
	private int mLastKlauss;

	public PopUpMessageScene(DrawPongActivity activity) 
	{
		super(activity);
		// This must run before mKlauss is sized, because the array length comes from
		// klaussTextureRegions.
		loadVanKlaussTextures(activity);

		mActivity = activity;
		float yPos = 162;

		setBackgroundEnabled(false);

		bg = new Sprite(17, yPos, activity.mMessagesTextureRegion);

		// The array has one slot more than the loaded regions: indices 0 to 2 take the three
		// loaded pictures and index 3 takes the activity's safe-ground region.
		mKlauss = new Sprite[klaussTextureRegions.length+1];
		for (int i=0; i<klaussTextureRegions.length; ++i)
			mKlauss[i] = new Sprite(500, 2000, klaussTextureRegions[i]);
		mKlauss[KLAUSS_SAFEGROUND] = new Sprite(500,2000, activity.mSafeGroundTextureRegion);

		mDesc = new ChangeableText(47, yPos+260, activity.mFontSmall, "", 200);
		// The default color resource is packed as 0-255 channels, and setColor takes 0-1 floats,
		// so a channel of 255 becomes 1.0.
		int color = activity.getResources().getColor(activity.mDefaultColorId);
		mDesc.setColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f);


		// The icon sits 198 pixels right of and 161 pixels below the panel's corner and shows the
		// first region of the goal-ball item.
		mIcon = new TiledSprite(bg.getX()+198, bg.getY()+ 20+141, mActivity.itemsTextureMap.get(GameItemType.GOAL_BALL)[0]);

		mLastKlauss = KLAUSS_ABOUT;
		mKlauss[mLastKlauss].setPosition(bg.getX()+135, bg.getY()+ 14+104);

		getTopLayer().addEntity(bg);

		getTopLayer().addEntity(mDesc);
		getTopLayer().addEntity(mKlauss[mLastKlauss]);

		getTopLayer().addEntity(mIcon);

		createModifiers();
	}

	/**
	 * This calls the two-argument form first because that form clears mListener; the listener is
	 * set only after it returns.
	 */
	public void setValues(int klaussType, String desc, OnPopUpMessageDismissListener listener) {
		setValues(klaussType, desc);

		mListener = listener;
	}

	public void setValues(String desc, GameItemType itemType, OnPopUpMessageDismissListener listener) {
		setValues(desc, itemType);

		mListener = listener;
	}

	/**
	 * klaussType has to be 0 to 3, because any other value fails when indexing mKlauss. This form
	 * detaches the icon and does not re-add it, so no item icon is shown.
	 */
	public void setValues(int klaussType,String desc) {
		mListener = null;

		mDesc.setText(desc);
		getTopLayer().removeEntity(mKlauss[mLastKlauss]);
		mLastKlauss = klaussType;
		getTopLayer().addEntity(mKlauss[klaussType]);
		getTopLayer().removeEntity(mIcon);

		fadeIn();
	}

	public void setValues(String desc, GameItemType itemType) {
		mListener = null;

		mDesc.setText(desc);
		getTopLayer().removeEntity(mKlauss[mLastKlauss]);
		// The item variant always shows the KLAUSS_ABOUT picture.
		mLastKlauss = KLAUSS_ABOUT;
		getTopLayer().addEntity(mKlauss[mLastKlauss]);
		getTopLayer().removeEntity(mIcon);

		// A new TiledSprite is built on every call from the first region of the item type's
		// texture array, and it replaces the icon that was detached above.
		mIcon = new TiledSprite(0, 0, mActivity.itemsTextureMap.get(itemType)[0]);
		mIcon.setScale(1);
		getTopLayer().addEntity(mIcon);

		fadeIn();
	}

	/**
	 * The listener is notified only when a three-argument setValues call set it; with no listener
	 * the back press does nothing.
	 */
	@Override
	public void onBack() {
		if (mListener != null)
			mListener.onTutorialDismissed(mLastKlauss);
	}

	private void loadVanKlaussTextures(DrawPongActivity activity) {
		// A 512x128 atlas holds the three pictures side by side at x offsets 0, 160 and 336.
		Texture klaussTexture = new Texture(512, 128, TextureOptions.BILINEAR);

		// Ordered
		klaussTextureRegions = new TextureRegion[3];

		klaussTextureRegions[KLAUSS_ABOUT] = TextureRegionFactory.createFromAsset(klaussTexture, activity, "klauss_aboutball.png", 0, 0); 
		klaussTextureRegions[KLAUSS_EMPTYCHALK] = TextureRegionFactory.createFromAsset(klaussTexture, activity, "klauss_emptychalk.png", 160, 0); 
		klaussTextureRegions[KLAUSS_PAINTING] = TextureRegionFactory.createFromAsset(klaussTexture, activity, "klauss_painting.png", 336, 0); 

		// The atlas goes to the activity for loading only after all three regions have been placed
		// on it.
		activity.loadTexture(klaussTexture);
	}
}
