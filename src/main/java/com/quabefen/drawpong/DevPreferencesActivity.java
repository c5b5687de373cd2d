/*
 * Developer settings screen: it loads a preference hierarchy from a layout resource and binds five
 * clickable entries, found by key, to GameStatus actions. These actions reset or unlock
 * achievements, reset the tutorial, and lock or unlock the adventures. Each one is confirmed by a
 * short toast. When the screen pauses, the dev settings are read back into GameStatus.
 */
package com.quabefen.drawpong;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.quabefen.drawpong.status.GameStatus;

public class DevPreferencesActivity extends PreferenceActivity
{
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.layout.dev_preferences);
        
        // Each key looked up here must be declared in the dev_preferences resource, because
        // findPreference returns null for an unknown key and the listener is set on the result
        // without a check.
        Preference customPref = findPreference("dev_pref_reset_achievements");

        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                GameStatus.resetAchievements();
                Toast.makeText(DevPreferencesActivity.this, "All the achievements are locked again", Toast.LENGTH_SHORT).show();
                // Returning true tells the preference framework that the click was handled, so no
                // default handling follows.
                return true;
            }
        }); 

        // The same local is reused for every entry. Each listener is already bound before the
        // variable is reassigned, so earlier bindings stay in place.
        customPref = findPreference("dev_pref_unlock_ach");

        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                GameStatus.unlockAllAchievements();
                Toast.makeText(DevPreferencesActivity.this, "All achievements unlocked !!", Toast.LENGTH_SHORT).show();
                return true;
            }
        }); 

        customPref = findPreference("dev_pref_reset_tutorial");

        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                GameStatus.resetTutorial();
                Toast.makeText(DevPreferencesActivity.this, "The tutorial is reset", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        
        customPref = findPreference("dev_pref_reset_adventure");

        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // One setter serves both entries: true locks the adventures here, and false
                // unlocks them in the next entry.
                GameStatus.setAdventuresLocked(true);
                Toast.makeText(DevPreferencesActivity.this, "The adventures are reset", Toast.LENGTH_SHORT).show();
                return true;
            }
        }); 

        customPref = findPreference("dev_pref_unlock_adventures");

        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                GameStatus.setAdventuresLocked(false);
                Toast.makeText(DevPreferencesActivity.this, "The adventures are unlocked", Toast.LENGTH_SHORT).show();
                return true;
            }
        });               
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // Reload the dev settings so any changes made here take effect
        GameStatus.loadDevSettings();
    }
 
}
