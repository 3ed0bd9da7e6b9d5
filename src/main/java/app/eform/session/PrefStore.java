/*
 * Static helpers that read and write string entries in the application's shared preferences
 * through SharedPrefsHelper and the application context.
 */
package app.eform.session;

import com.example.jaitsign.MainApplication;

import app.prefs.SharedPrefsHelper;

public class PrefStore {
    public static String getAutoSettings() {
        // Returns the empty default when the key has never been stored.
        return SharedPrefsHelper.prefs(MainApplication.getAppContext()).getString("shared_pref_autosets", "");
    }

    public static void setAutoSettings(String s) {
        // apply() commits the edit asynchronously and reports no error to the caller.
        SharedPrefsHelper.prefs(MainApplication.getAppContext()).edit().putString("shared_pref_autosets", s).apply();
    }

    public static void setSharedId(String s) {
        SharedPrefsHelper.prefs(MainApplication.getAppContext()).edit().putString("shared_pref_id", s).apply();
    }


}
