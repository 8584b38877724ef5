package com.melrenix.openainutshell.api;

import android.util.Log;

import com.melrenix.openainutshell.MyApp;
import com.melrenix.openainutshell.db.DatabaseManager;

import java.io.IOException;
import java.sql.SQLDataException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This adds the stored token to every outgoing request.
 */
public class MyIntercepter implements Interceptor {

    private final static String TAG = "MyIntercepter";
    private DatabaseManager databaseManager;

    @Override
    public Response intercept(Chain chain) throws IOException {

        // A new DatabaseManager is built and opened on each request, so a token saved between
        // calls is picked up. It is closed once the token is read.
        databaseManager = new DatabaseManager(MyApp.getContext());
        try {
            databaseManager.open();
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
        String token = databaseManager.getToken();
        databaseManager.close();

        // Only whether the token is present is logged, so the token never reaches logcat.
        Log.d(TAG, "intercept: token " + (token != null ? "present" : "missing"));

        // header() replaces any existing value. A null token produces the literal text "Bearer
        // null".
        Request request = chain.request().newBuilder()
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json").build();

        return chain.proceed(request);


    }
}
