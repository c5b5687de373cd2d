package com.quabefen.drawpong.game.items;

import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;

public class GameItemList<Item extends GameItem> extends ArrayList<Item> {
	private static final long serialVersionUID = 1L;

	public boolean containsBody(Body arg) {
		return getByBody(arg) != null;
	}

	/**
	 * Linear scan under the list lock that returns the first item whose body equals arg, or null
	 * if none does.
	 */
	public Item getByBody(Body arg) {
		synchronized (this) {
			for (int i=0; i<this.size(); ++i) {
				Item b = this.get(i); 
				if (b.mBody.equals(arg)) 
					return b;
			}
			return null;
		}
	}
}
