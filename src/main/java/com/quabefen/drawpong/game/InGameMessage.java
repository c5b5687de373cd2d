/*
 * Plain holder pairing a game event type with its title text.
 */
package com.quabefen.drawpong.game;

import com.quabefen.drawpong.status.GameEvent;

public class InGameMessage
{
    public GameEvent mType;
    public String mTitle;
}
