/*
 * Wraps one private SharedPreferences file and appends a fixed suffix to every key on read, write
 * and removal, so callers use bare keys. The public constructor opens the default file with an
 * empty suffix.
 */
package com.megvii.livenessdetection;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.InvalidParameterException;

/**
 * SharedPreferences access where every key gets a fixed suffix appended.
 */
public final class SuffixedPreferences {

    private String keySuffix = "";
    private SharedPreferences preferences;

    public SuffixedPreferences(Context context) {
        this(context, "MegviiSDKPreference", "");
    }

    private SuffixedPreferences(Context context, String name, String suffix) {
        if (context == null || name == null || suffix == null) {
            throw new InvalidParameterException();
        }
        this.keySuffix = suffix;
        preferences = context.getApplicationContext()
                             .getSharedPreferences(name, Context.MODE_PRIVATE);

    }

    public final synchronized String getValue(String key) {
        return preferences.getString(key + keySuffix, null);
    }

    public final synchronized void putValue(String key, String value) {
        preferences.edit().putString(key + keySuffix, value).apply();
    }

    /**
     * Reads and then removes the entry, returning null if it was absent; synchronized, so another
     * call on this instance cannot slip between the read and the removal.
     */
    public final synchronized String popValue(String key) {
        String value = preferences.getString(key + keySuffix, null);
        preferences.edit().remove(key + keySuffix).apply();
        return value;
    }

}
