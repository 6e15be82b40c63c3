/*
 * Hands a Runnable to the shared scheduler and returns its Disposable so the task can be
 * cancelled.
 */
package com.dz.ad.utils;

import scheduler.SchedulerHolder;
import io.reactivex.disposables.Disposable;

public class ScheduleUtils {

    public static Disposable scheduleTask(Runnable runnable) {
        return SchedulerHolder.getInstance().schedule(runnable);
    }

}
