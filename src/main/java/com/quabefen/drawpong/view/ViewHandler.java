/*
 * Base for every game screen. The layout is inflated on the first show, added under the activity's
 * root_view, and afterwards only switched between VISIBLE and GONE. show and hide post their work
 * to the UI thread and call the subclass hooks onShow and onHide there. Shared helpers apply the
 * typeface and colors stored by setTypeface, pick themed images by name through ThemesUtil and
 * redraw the sound icon. A Facebook button flow is built in: its image follows network and session
 * state, a click either posts or first authorizes, and the DialogListener callbacks update the
 * button.
 */
package com.quabefen.drawpong.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.ads.AdView;
import com.openfeint.api.OpenFeint;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;
import com.quabefen.drawpong.status.GameStatus;

public abstract class ViewHandler implements Animation.AnimationListener, View.OnClickListener, Facebook.DialogListener {
	/**
	 * Main view. We will set the visibility to View.Gone to hide it from the screen
	 * 
	 */
	View mMainView;

	/**
	 * Main parent view, we will use it to add main views
	 */
	ViewGroup mParentView;

	/**
	 * Android activity. We will be able to retrieve lots of resources from it. Like
	 * context.
	 */
	protected DrawPongActivity mActivity;

	protected ColorStateList mStateList;

	protected Typeface mTypeface;

	private LayoutInflater mLayoutInflater;

	private int mLayoutId;

	/**
	 * Stores the layout id. Don't inflate anything here, we do it when we need to
	 * show the view for the first time
	 * 
	 * @param activity
	 * @param mainViewId
	 * @param layoutId
	 */
	 public ViewHandler(DrawPongActivity activity, int mainViewId, int layoutId){
		mActivity = activity;
		// Looked up once here, so root_view must already be in the activity's content view when a
		// handler is constructed.
		mParentView = (ViewGroup)activity.findViewById(R.id.root_view);
		mLayoutId = layoutId;
		mLayoutInflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	public final void show(final Object extraInfo){
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Inflating only on the first show keeps later shows from adding a second copy of
				// the layout to mParentView.
				if(mMainView == null){
					mMainView = mLayoutInflater.inflate(mLayoutId, null);
					mParentView.addView(mMainView);
				}
				mMainView.setVisibility(View.VISIBLE);
				// Styling runs before onShow, so a typeface or color a subclass sets in onShow is
				// not overwritten; it uses whatever setTypeface last stored.
				assignTypefaceAndColorToAllChilds((ViewGroup)mMainView, mTypeface, mStateList);
				onShow(extraInfo);
			}
		});
	}

	protected void onShow(Object extraInfo){

	}

	public void hide(){
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				synchronized (this) {
					// onHide runs while the view is still visible, so subclasses can dismiss
					// popups anchored to its views.
					onHide();
					if(mMainView != null){
						mMainView.setVisibility(View.GONE);
					}
				}
			}
		});
	};

	protected void onHide(){

	}

	protected boolean isShown() {
		return  mMainView != null && mMainView.getVisibility() == View.VISIBLE;
	}

	protected View findViewById(int id){
		// Valid only after the first show; before that mMainView is null and this call throws a
		// NullPointerException.
		return mMainView.findViewById(id);
	}

	public GameStatus getGameStatus(){
		return mActivity.getGameStatus();
	}

	public void onResume(){

	}

	/**
	 * 
	 * @param typeface
	 * @param color
	 */
	public void setTypeface(Typeface typeface, ColorStateList color) {
		this.mTypeface = typeface;
		this.mStateList = color;

	}

	/**
	 * Iterates all the childs and assign the recived color and typeface
	 * @param root
	 * @param typeface
	 * @param stateList
	 */
	protected void assignTypefaceAndColorToAllChilds(ViewGroup root, Typeface typeface, ColorStateList stateList){
		assignTypefaceAndColorToView(root, typeface, stateList);
	}

	/**
	 * 
	 * @param root
	 * @param typeface
	 * @param stateList
	 */
	public static void assignTypefaceAndColorToView(ViewGroup root, Typeface typeface,
			ColorStateList stateList) {
		// Recurses depth first into nested groups; TextView subclasses such as Button get the same
		// typeface and colors.
		for(int i = 0; i < root.getChildCount(); i++){
			View child = root.getChildAt(i);
			// Reaching an AdView stops the loop for this group, so the ad and any siblings after
			// it in the same group keep their own styling.
			if(child instanceof AdView){
				break;
			}
			if(child instanceof TextView){
				((TextView)child).setTypeface(typeface);

				((TextView)child).setTextColor(stateList);
			}else if(child instanceof ViewGroup){
				assignTypefaceAndColorToView((ViewGroup)child, typeface, stateList);
			}
		}
	}

	public abstract void back();

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posted to the view's queue, so the view is hidden after this animation callback returns
		// rather than during it.
		mMainView.post(new Runnable() {

			@Override
			public void run() {
				mMainView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * 
	 * @param gameStatus
	 */
	protected void updateSoundStatus(GameStatus gameStatus) {
		if(gameStatus.getEnableSounds()){
			Log.d("ViewHandler", "Switching to sound on");
			assignImage(R.id.main_sound, "home_sound_on");
			Log.d("ViewHandler", "Switched to sound on");
		}else{
			Log.d("ViewHandler", "Switching to sound off");
			assignImage(R.id.main_sound, "home_sound_off");
			Log.d("ViewHandler", "Switched to sound off");
		}
	}

	public void onLowMemory() {


	}

	public void onShowFacebookButton() {
		ImageView button = (ImageView) findViewById(R.id.menu_facebook);
		Facebook facebook = mActivity.mFacebook;				
		button.clearAnimation();		    	
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
		// Network state is checked first: offline overrides both session images and removes the
		// listener set just above.
		if(!OpenFeint.isNetworkConnected()){
			button.setImageResource(findResByTheme("mnu_facebook_offline"));
			button.setOnClickListener(null);
		}else if(facebook.isSessionValid()){
			button.setImageResource(findResByTheme("mnu_facebook"));
		}else{
			button.setImageResource(findResByTheme("mnu_facebook_login"));
		}
	}

	protected void onClickFacebookButton() {
		Facebook facebook = mActivity.mFacebook;
		if (facebook.isSessionValid()) {
			postToFacebook();
		}else{
			// Without a valid session, asks for publish_stream. The result arrives in
			// onComplete, onFacebookError, onError or onCancel.
			facebook.authorize(mActivity,
					new String[] { "publish_stream" }, DrawPongActivity.FACEBOOK_RETURN_CODE, this);
		}
		
	}

	protected void postToFacebook(){

	}

	/**
	 * 
	 * @param parameters
	 */
	protected void showFacebookDialog(Bundle parameters) {
		new FacebookDialog(this, parameters).show();
	}

	/**
	 * Shows the loading image and animation and drops the listener, so taps do nothing while a
	 * request runs; onShowFacebookButton or a failure callback later clears the animation.
	 */
	public void startFacebookProgress() {
		ImageView button = (ImageView) findViewById(R.id.menu_facebook);
		button.setImageResource(findResByTheme("mnu_loading"));
		Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.loading);
		button.setAnimation(anim);
		button.setOnClickListener(null);
	}

	@Override
	public void onComplete(Bundle values) {
		Log.d("Facebook connect", "Authorization completed");
		// The button is redrawn from the session state before postToFacebook runs.
		onShowFacebookButton();
		postToFacebook();
	}
	
	/**
	 * 
	 * @param viewId
	 * @param resName
	 */
	protected void assignImage(int viewId, String resName) {
		ImageView iv = (ImageView)findViewById(viewId);
		iv.setImageResource(findResByTheme(resName));
	}

	/**
	 * 
	 * @param resName
	 * 
	 * @return
	 */
	protected int findResByTheme(String resName) {
		return ThemesUtil.findResForCurrentTheme(resName);
	}
	
	public void onThemeChanged() {
		
	}

	/**
	 * This method needs to be called when an user clicks on a
	 * "pro version" button
	 */
	public void onGoProClicked() {
		mActivity.openMarketForProVersion();	
	}

	@Override
	public void onFacebookError(FacebookError e) {
		Log.e("Facebook connect", e.getMessage());
		ImageView button = (ImageView) findViewById(R.id.menu_facebook);
		button.setImageResource(findResByTheme("mnu_facebook_not_logged"));
		button.clearAnimation();
	}

	@Override
	public void onError(DialogError e) {
		Log.e("Facebook connect", e.getMessage());
		ImageView button = (ImageView) findViewById(R.id.menu_facebook);
		button.setImageResource(findResByTheme("mnu_facebook_not_logged"));
		button.clearAnimation();
	}

	@Override
	public void onCancel() {
		Log.d("Facebook connect", "Authorization canceled");
		ImageView button = (ImageView) findViewById(R.id.menu_facebook);
		button.setImageResource(findResByTheme("mnu_facebook_not_logged"));
		button.clearAnimation();
	}
	
	
}
