package com.quabefen.drawpong.game;

/**
 * This is called whenever a pop up message is dismissed. It contains the index of
 * the (tutorial) message that has been dismissed.
 */
public interface OnPopUpMessageDismissListener
{
    /**
     * index identifies which tutorial message was dismissed.
     */
    public void onTutorialDismissed(int index);
}
