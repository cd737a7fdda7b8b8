package com.belritix.designstudiolib.helpers;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The one executor that runs the widgets' delayed sends. Cancelled tasks leave the queue when
 * purge() is called.
 */
public class ScheduledThreadPoolExecutor2 extends ScheduledThreadPoolExecutor {

    private static ScheduledThreadPoolExecutor2 instance;

    private ScheduledThreadPoolExecutor2() {
        super(2);
    }

    public static synchronized ScheduledThreadPoolExecutor2 getInstance() {
        if (instance == null) {
            instance = new ScheduledThreadPoolExecutor2();
        }
        return instance;
    }
}
