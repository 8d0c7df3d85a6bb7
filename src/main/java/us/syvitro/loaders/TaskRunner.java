package us.syvitro.loaders;

import android.os.AsyncTask;

/** Runs work off the main thread. */
public class TaskRunner {

    public static void execute(Runnable task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }
}
