/*
 * Maps a drawable name to its resource id by reflection on R.drawable, trying a theme-prefixed
 * field before the plain one. Results are memoised in a static map keyed by name alone, so
 * clearTheme must run when the theme changes, or ids from the previous theme keep being returned.
 */
package com.quabefen.drawpong;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ThemesUtil
{
    private static HashMap<String, Integer> mResMap = new HashMap<String, Integer>();

    public static int findResForCurrentTheme(String resName)
    {
        return findResByTheme(resName, DrawPongActivity.mTheme);
    }

    public static int findResByTheme(String resName, String theme)
    {
        Integer res = mResMap.get(resName);
        if (res != null)
        {
            return res.intValue();
        }
        Class<R.drawable> resClass = R.drawable.class;

        // The default theme skips the prefixed lookup. For theme t and name n, field t_n is tried
        // first and then n.
        if (!theme.equals(DrawPongActivity.THEME_DEFAULT))
        {
            try
            {
                Field field = resClass.getField(theme + "_" + resName);
                int resValue = field.getInt(null);
                mResMap.put(resName, resValue);
                return resValue;
            }
            catch (Exception e)
            {
                Log.w("ViewHandler", "resource " + resName + " not found for theme " + theme + " Is this intentional?");
            }
        }
        try
        {
            Field field = resClass.getField(resName);
            res = field.getInt(null);
            mResMap.put(resName, res);
            return res;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // 0 means neither field exists. It is not cached, so later calls repeat the reflection.
        return 0;
    }

    public static void clearTheme()
    {
        mResMap.clear();
    }
}
