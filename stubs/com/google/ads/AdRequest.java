// Stand-in for the old AdMob SDK's AdRequest: the game sends a plain request with no options.
package com.google.ads;

public class AdRequest {
}
