/*
 * One shared instance posts each task to the Android main thread through RxAndroid; disposing the
 * returned Disposable cancels a task that has not yet run.
 */
package scheduler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Runs tasks on the main thread.
 */
public class SchedulerHolder {

    private static final SchedulerHolder instance = new SchedulerHolder();

    public static SchedulerHolder getInstance() {
        return instance;
    }

    public Disposable schedule(Runnable task) {
        return AndroidSchedulers.mainThread().scheduleDirect(task);
    }
}
