/*
 * Enumerates the game's screens, from menus and survival to adventure stages.
 */
package com.quabefen.drawpong;

public enum GameScreens
{
    MainMenu, 
    Scores, 
    Awards, 
    Survival, 
    SurvivalGameOver, 
    AdventureMap, 
    AdventureIntroduction, 
    AdventureEndOfGame, 
    Themes, 
    Help, 
    About
}
