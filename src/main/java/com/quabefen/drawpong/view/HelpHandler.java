/*
 * Help screen that lists one tutorial entry per HelpGameItemType, in enum order. Entries are
 * looked up in the game status map. Tapping a row plays the hit sound of that item type.
 */
package com.quabefen.drawpong.view;

import android.view.View;
import android.widget.AdapterView;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.HelpGameItemType;
import com.quabefen.drawpong.status.TutorialItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.anddev.andengine.audio.sound.Sound;

public class HelpHandler extends ListViewHandler<TutorialItem> implements
		AdapterView.OnItemClickListener {

	public HelpHandler(DrawPongActivity activity) {
		super(activity, R.id.ach_description, R.string.menu_ball_help,
				"hlp_ball_unknow");
	}

	@Override
	protected ArrayList<TutorialItem> getElementsList() {
		HashMap<GameItemType, TutorialItem> itemMap = mActivity.getGameStatus().mTutorialItems;
		ArrayList<TutorialItem> elements = new ArrayList<TutorialItem>();
		for (HelpGameItemType type : HelpGameItemType.values()) {
			// Each enum value is mapped to its GameItemType key, so list positions follow values()
			// order.
			elements.add(itemMap.get(type.toGameItemType()));
		}
		// The listener is attached here because ListViewHandler.onShow assigns its ListView before
		// calling getElementsList. Attaching it earlier would find no list.
		setOnItemClickListener(this);
		return elements;
	}

	@Override
	public void onClick(View v) {
		back();
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// The position is matched to the enum by counting through values(), the same order used to
		// build the list. For example, position 2 plays the sound of the third type.
		int index = 0;
		for (HelpGameItemType type : HelpGameItemType.values()) {
			if (index != position) {
				index++;
				continue;
			}
			Sound sound = mActivity.mHitSounds.get(type.toGameItemType());
			// A type with no loaded sound is silently ignored.
			if (sound != null) {
				sound.play();
			}

			break;
		}
	}
}
