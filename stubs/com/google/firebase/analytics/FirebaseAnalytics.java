/*
 * Stand-in for Firebase Analytics, which is not served here and would send events to a server.
 * logEvent writes the event to the log instead.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics m_instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (m_instance == null) {
            m_instance = new FirebaseAnalytics();
        }
        return m_instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
