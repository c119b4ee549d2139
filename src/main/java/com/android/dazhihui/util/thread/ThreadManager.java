/*
 * Holds one lazily built instance with two executors. One is a cached thread pool for background
 * work. The other posts each Runnable to the main looper's Handler.
 */
package com.android.dazhihui.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A background pool for work such as parsing, and an executor that runs on the main thread. */
public final class ThreadManager {
    private static ThreadManager instance;

    /**
     * A cached pool reuses idle threads and starts a new one whenever none is free.
     */
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private final Executor main = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // The command is always queued, even when called on the main thread, so it runs after
            // the caller returns.
            handler.post(command);
        }
    };

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public Executor getWorkerExecutor() {
        return this.worker;
    }

    public Executor getMainExecutor() {
        return this.main;
    }
}
