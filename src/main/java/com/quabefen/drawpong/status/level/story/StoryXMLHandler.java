/*
 * Builds the list of worlds and their adventures from SAX start-element events on the story XML.
 * Each world element creates a World, appends it to mWorlds and makes it current. Each adventure
 * element is attached to the most recent world, so adventures must come after their world in
 * document order.
 */
package com.quabefen.drawpong.status.level.story;

import com.quabefen.drawpong.DrawPongActivity;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StoryXMLHandler extends DefaultHandler {
	private static final String WORLD = "world";
	private static final String ADVENTURE = "adventure";
	private World mCurrentWorld; 
	public ArrayList<World> mWorlds = new ArrayList<World>();
	private DrawPongActivity mActivity;
	
	public StoryXMLHandler(DrawPongActivity context) {
		mActivity = context;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals(WORLD)) {
			String id = attributes.getValue("id");
			// Boolean.parseBoolean returns false for a missing attribute or for any text other
			// than true (case ignored), so both flags default to false.
			boolean paidOnly = Boolean.parseBoolean(attributes.getValue("paidOnly"));
			boolean comingSoon = Boolean.parseBoolean(attributes.getValue("comingSoon"));
			World world = new World(mActivity, id, paidOnly, comingSoon);
			mWorlds.add(world);
			mCurrentWorld = world;
		} else if (localName.equals(ADVENTURE)) {
			String id = attributes.getValue("name");
			int x=0;
			int y=0;
			String value =  attributes.getValue("x");
			// A missing or empty coordinate leaves 0, while non-numeric text makes parseInt throw
			// NumberFormatException.
			if (value != null && value.length()>0) {
				x = Integer.parseInt(value);
			}
			value =  attributes.getValue("y");
			if (value != null && value.length()>0) {
				y = Integer.parseInt(value);
			}
			int pos = 0;
			int init = 0;
			ArrayList<String> lockedBy = new ArrayList<String>();
			String lockedString = attributes.getValue("lockedBy");
			if (lockedString != null) {
				// Split the comma-separated list of adventure ids
				do {
					// Trace for "a,b": pos 1 adds "a" and init becomes 2. No comma follows, so pos
					// 3 adds "b" and the loop ends. An empty attribute adds one empty id.
					pos = lockedString.indexOf(',', init);
					if (pos == -1) {
						pos = lockedString.length();
					}
					lockedBy.add(lockedString.substring(init, pos));
					init = pos+1;
				} while (pos != lockedString.length());
			}
			Adventure adventure = new Adventure(mActivity, id, lockedBy, x, y);
			mCurrentWorld.add(adventure);
		}
	}
}
