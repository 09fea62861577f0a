package com.wellaren.helper;

import android.util.Log;

/** Reports errors that the app recovers from: here, to the log. */
public final class ErrorReporter {
    public static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void log(Exception ex) {
        Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }
}
