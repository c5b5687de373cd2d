// Stand-in for AndEngine's BaseActivity: the Activity base of the game's activity, which drives the
// engine itself.
package org.anddev.andengine.ui.activity;

import android.app.Activity;

public abstract class BaseActivity extends Activity {
}
