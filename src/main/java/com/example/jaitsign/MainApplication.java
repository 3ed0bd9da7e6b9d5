package com.example.jaitsign;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
    /**
     * The hospital logo from the login answer, handed to MainActivity, which takes and clears it.
     */
    public static String pendingLogo = "";
    public static Context appContext;
    /**
     * Set once the server's init set has been applied and its form files are in doc_save.
     */
    public static boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isReady() {
        return ready;
    }
}
