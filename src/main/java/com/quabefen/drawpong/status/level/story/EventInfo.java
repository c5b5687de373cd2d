/*
 * Holds one scripted event at an X position. APPEARANCE_ORDER sorts events by X.
 */
package com.quabefen.drawpong.status.level.story;

import java.util.Comparator;

public class EventInfo {
	EventType mType;
	float mX;
	float mValue;

	public EventInfo(EventType type, float x, float value){
		mType = type;
		mX = x;
		mValue = value;
	}
	
	public boolean shouldApply(float currentX) {
		// Strict: an event exactly at currentX waits for the next scroll step.
		return currentX > mX;
	}
	
	public static final Comparator<EventInfo> APPEARANCE_ORDER = new Comparator<EventInfo>() {

		@Override
		public int compare(EventInfo arg0, EventInfo arg1) {
			return (int) (arg0.mX - arg1.mX);
		}

	};

}
