package com.quabefen.drawpong.view;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A small popup menu shown next to the view that opened it, in the manner of a quick action. The
 * content is inflated from a layout, takes touches, and the popup closes when touched outside.
 */
public class CustomPopupWindow extends PopupWindow {
	private View mAnchor;
	private View mRoot;

	public CustomPopupWindow(View anchor) {
		super(anchor.getContext());
		mAnchor = anchor;

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The content layout brings its own themed background, so the window's stays clear.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setTouchable(true);
		// Not focusable: taking the focus away from the activity window would pause the game.
		setFocusable(false);
		setOutsideTouchable(true);
		setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Inflates the layout as the popup content, so its views can be found before it is shown.
	 */
	public void setContentView(int layoutId) {
		mRoot = LayoutInflater.from(mAnchor.getContext()).inflate(layoutId, null);
		setContentView(mRoot);
	}

	public View findViewById(int id) {
		return mRoot.findViewById(id);
	}

	/**
	 * Shows the popup below the anchor, or above it when there is no room below, centred on the
	 * anchor and kept on the screen. The offsets shift it away from the anchor: a negative yOffset
	 * makes it overlap the anchor, above or below.
	 */
	public void showLikeQuickAction(int xOffset, int yOffset) {
		int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(),
				location[1] + mAnchor.getHeight());

		DisplayMetrics metrics = mAnchor.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		mRoot.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		int rootWidth = mRoot.getMeasuredWidth();
		int rootHeight = mRoot.getMeasuredHeight();

		int x = anchorRect.centerX() - rootWidth / 2 + xOffset;
		if (x + rootWidth > screenWidth) {
			x = screenWidth - rootWidth;
		}
		if (x < 0) {
			x = 0;
		}

		int y;
		if (anchorRect.bottom + yOffset + rootHeight <= screenHeight) {
			y = anchorRect.bottom + yOffset;
		} else {
			y = anchorRect.top - yOffset - rootHeight;
		}
		if (y < 0) {
			y = 0;
		}

		showAtLocation(mAnchor, Gravity.NO_GRAVITY, x, y);
	}
}
