/*
 * Kinds of adventure event; EVENT_SPEED is also the parser's fallback.
 */
package com.quabefen.drawpong.status.level.story;

public enum EventType {
	EVENT_SPEED;
}
