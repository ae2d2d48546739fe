/*
 * Wraps one app-private preferences file: the constructor opens it and creates a single Editor
 * that every put overload writes to, so values stay pending until commit() is called. The getValue
 * overloads read the saved file, not pending edits, and fall back to the given default when the
 * key is missing or the read throws.
 */
package com.torrono.withhug.util;

import android.content.Context;
import android.content.SharedPreferences;

public class WithHugSharedPreferences {
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Context context;

    final private String PREFERENCE = "preference";

    public WithHugSharedPreferences(Context ctx){
        context = ctx;
        pref  = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void commit() {
        // Writes synchronously; the boolean success result is discarded, so a failed write goes
        // unnoticed.
        editor.commit();
    }

    public void put(String key, String value) {
        editor.putString(key, value);
    }

    public void put(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void put(String key, int value) {
        editor.putInt(key, value);
    }

    public String getValue(String key, String dftValue) {
        try {
            return pref.getString(key, dftValue);
        }
        catch (Exception e) {
            // For example, after put(key, 5) and a commit, getValue(key, "x") returns "x", because
            // getString throws when the stored value is not a string.
            return dftValue;
        }
    }

    public int getValue(String key, int dftValue) {
        try {
            return pref.getInt(key, dftValue);
        }
        catch (Exception e) {
            return dftValue;
        }
    }

    public boolean getValue(String key, boolean dftValue) {
        try {
            return pref.getBoolean(key, dftValue);
        }
        catch (Exception e) {
            return dftValue;
        }
    }
}
