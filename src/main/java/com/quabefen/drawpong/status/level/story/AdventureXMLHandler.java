/*
 * A SAX handler that reads an adventure file into public fields, which Adventure copies after
 * parsing. Attributes on the root element override the defaults one by one. Each ball and event
 * element adds an entry, in document order. Elements are matched by localName, which depends on
 * the namespace-aware parser Adventure configures.
 */
package com.quabefen.drawpong.status.level.story;

import com.quabefen.drawpong.status.GameItemType;
import com.quabefen.drawpong.status.level.Level;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdventureXMLHandler extends DefaultHandler {

	public ArrayList<String> mLockedBy;
	public ArrayList<GameItemInfo> mBalls = new ArrayList<GameItemInfo>();
	public ArrayList<EventInfo> mEvents = new ArrayList<EventInfo>();

	//=========================================================== 
	// Constants 
	//=========================================================== 
	private static final String LEVEL 	= "adventure";
	private static final String BALL 	= "ball";
	private static final String EVENT 		= "event";

	//=========================================================== 
	// Fields 
	//=========================================================== 
	public float mInitialScroll = 1.0f;
	public int mMaxSpeed = Level.DEFAULT_MAX_SPEED;
	public float mGravityX = 0;
	public float mGravityY = 9.8f;
	public int mPaintTimeout = Level.DEFAULT_PAINT_TIMEOUT;

	@Override 
	public void startElement(String uri, String localName, String qName, 
			Attributes attributes) throws SAXException { 
		super.startElement(uri, localName, qName, attributes); 

		// Each attribute parses in its own try, so a missing or malformed one keeps its default
		// while the others still apply.
		if (localName.equals(LEVEL)) { 
			try { mInitialScroll = Float.parseFloat(attributes.getValue("speed")); } catch (Exception e) {}
			try { mMaxSpeed = Integer.parseInt(attributes.getValue("maxBallSpeed")); } catch (Exception e) {}
			try { mPaintTimeout = Integer.parseInt(attributes.getValue("paintTimeout")); } catch (Exception e) {}
			try { mGravityX = Float.parseFloat(attributes.getValue("gravityX")); } catch (Exception e) {}
			try { mGravityY = Float.parseFloat(attributes.getValue("gravityY")); } catch (Exception e) {}
		} else if (localName.equals(BALL)) { 
			mBalls.add(createGameItemBinding(attributes));
		} else if (localName.equals(EVENT)){
			mEvents.add(createEventBinding(attributes));
		}
	} 

	private EventInfo createEventBinding(Attributes attributes) {
		float x,value;
		// x is required: a missing or non-integer value throws out of startElement and aborts the
		// whole parse. A missing name fails the same way at the name check. value defaults to 0.
		x = Integer.parseInt(attributes.getValue("x"));	
		String name = attributes.getValue("name");
		
		try { value = Float.parseFloat(attributes.getValue("value")); } catch(Exception e) { value = 0;}

		EventType eventType = EventType.EVENT_SPEED;

		// Names must match an enum constant exactly, case included; an unknown name gives
		// EVENT_SPEED.
		for(EventType et : EventType.values()) {
			if(name.equals(et.name())) {
				eventType = et;
				break;
			}
		}

		return new EventInfo(eventType, x, value);
	}


	private GameItemInfo createGameItemBinding(Attributes attributes) {
		int x,y;
		// x and y must be integers, or the parse aborts; value defaults to 0 when missing or
		// malformed.
		x = Integer.parseInt(attributes.getValue("x"));	
		y = Integer.parseInt(attributes.getValue("y"));
		int value; try { value = Integer.parseInt(attributes.getValue("value")); } catch(Exception e) { value = 0;}

		String name = attributes.getValue("name");

		// Default when the name matches no item type
		GameItemType itemType = GameItemType.GIVE_PAINT_BALL;

		for(GameItemType git : GameItemType.values()) {
			if(name.equals(git.name())) {
				itemType = git;
				break;
			}
		}

		return new GameItemInfo(itemType, x, y, value);
	}
}
