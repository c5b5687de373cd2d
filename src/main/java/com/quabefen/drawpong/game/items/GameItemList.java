package com.quabefen.drawpong.game.items;

import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;

public class GameItemList<Item extends GameItem> extends ArrayList<Item> {
	private static final long serialVersionUID = 1L;

	public boolean containsBody(Body body) {
		return getByBody(body) != null;
	}

	/**
	 * Linear scan under the list lock that returns the first item with the given body, or null
	 * if none does.
	 */
	public Item getByBody(Body body) {
		synchronized (this) {
			for (int i=0; i<this.size(); ++i) {
				Item item = this.get(i); 
				if (item.mBody.equals(body)) 
					return item;
			}
			return null;
		}
	}
}
