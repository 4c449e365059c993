/*
 * Stores boolean flags in a private SharedPreferences file named by init, which must run first,
 * since every other call uses prefs.
 */
package ft.xwlw.wrapper;

import android.content.Context;
import android.content.SharedPreferences;

import ft.xwlw.sdk.Utils;

/** A named store of flags, kept across starts. */
public class DataStorage {
    private SharedPreferences prefs;

    public void init(String name) {
        // Needs Utils.context to be set; each name is a separate file private to the app.
        prefs = Utils.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean readData(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void saveData(String key, boolean value) {
        // apply writes to disk in the background, while readData sees the new value at once.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void removeData(String key) {
        prefs.edit().remove(key).apply();
    }
}
