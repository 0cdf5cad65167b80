/*
 * Singleton wrapper around one cached thread pool that is never shut down. The pool reuses idle
 * threads and creates new ones on demand, with no fixed limit.
 */
package com.syveren.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: ThreadPoolUtil
 * @Description: 公用线程池<br>
 */
public class ThreadPoolUtil {

    private static final ThreadPoolUtil instance = new ThreadPoolUtil();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPoolUtil() {
    }

    public static ThreadPoolUtil getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
