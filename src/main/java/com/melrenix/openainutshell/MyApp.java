/*
 * Keeps the application context in a static field set in onCreate, so code without a Context can
 * reach it; getContext returns null until onCreate has run.
 */
package com.melrenix.openainutshell;

import android.app.Application;
import android.content.Context;

/**
 * The Application. It keeps its context for classes that have none, such as MyIntercepter.
 */
public class MyApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
