package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the main thread. Tasks run one at a time, in the order they were executed; onPreExecute
 * and onPostExecute run on the main thread, before and after doInBackground.
 */
public abstract class BaseAsyncTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    public volatile Status status = Status.PENDING;

    protected abstract Object doInBackground();

    protected abstract void onPreExecute();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    /** Called on the main thread. Tasks take what they need from their own fields. */
    public final void execute() {
        status = Status.RUNNING;
        onPreExecute();
        Handler main = new Handler(Looper.getMainLooper());
        SERIAL.execute(() -> {
            Object result = doInBackground();
            main.post(() -> {
                status = Status.FINISHED;
                onPostExecute(result);
            });
        });
    }
}
