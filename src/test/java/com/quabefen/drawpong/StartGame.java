package com.quabefen.drawpong;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the game in Robolectric, its host here, waits for the main menu, prints the
 * screen shown and the captions of the entries that it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		GameDriver game = new GameDriver();
		System.out.println("Screen shown: " + game.screen());
		printCaptions(game.activity.getWindow().getDecorView());
		game.close();
	}

	private static void printCaptions(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printCaptions(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
