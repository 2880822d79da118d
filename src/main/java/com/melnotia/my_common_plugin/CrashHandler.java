package com.melnotia.my_common_plugin;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches the app's uncaught exceptions, keeps the trace so that the next start can report it
 * (getCrashInfo), then hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private static final String PREFS = "crash_handler";
    private static final String KEY_TRACE = "trace";

    private Thread.UncaughtExceptionHandler previous;
    private Context context;
    private String saveTrace;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /** Installs the handler and takes over the trace that the last run left, once. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = prefs();
        saveTrace = prefs.getString(KEY_TRACE, null);
        prefs.edit().remove(KEY_TRACE).apply();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public String getSaveTrace() {
        return saveTrace;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        saveTrace = trace.toString();
        if (context != null) {
            // commit, not apply: the process is about to end.
            prefs().edit().putString(KEY_TRACE, saveTrace).commit();
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
