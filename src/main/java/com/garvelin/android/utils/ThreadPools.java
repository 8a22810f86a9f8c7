/*
 * Builds thread pools that start new threads before queueing work and that wait instead of failing
 * when every thread is taken. The queue refuses offers unless it is empty, which makes
 * ThreadPoolExecutor add threads up to the maximum; past that, the rejection handler puts the task
 * in the queue and reports pool diagnostics. The thread factory records a weak reference to each
 * thread it creates in a list shared with the handler, which counts live threads by name for the
 * report.
 */
package com.garvelin.android.utils;

import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools for use globally.
 */
public class ThreadPools {

    /**
     * Tag for logging
     */
    private static final String LOG_TAG = "m";

    /**
     * One core thread, up to 20 in all; threads above the core count end after 60 seconds idle.
     */
    public static ExecutorService newBoundedExecutor(final String name){
        return createThreadPool(1, 20, 60L, TimeUnit.SECONDS, name);
    }

    public static ThreadPoolExecutor createThreadPool(int min, int max, long aliveTime, TimeUnit unit, final String name) {
        // execute offers to the queue once the core threads are busy. Example with one busy core
        // thread: task 2 finds the queue empty and is queued; task 3 finds size 1, is refused, and
        // a second thread starts; this repeats up to the maximum, after which execute calls the
        // rejection handler.
        LinkedBlockingQueue<Runnable> objectLinkedBlockingQueue = new LinkedBlockingQueue<Runnable>(){
            @Override
            public boolean offer(Runnable e) {
                // Only queue the task when the queue is empty
                if(size() == 0) {
                    return super.offer(e);
                }
                // Otherwise refuse it so the pool starts a new thread
                return false;
            }
        };
        // Synchronized because the factory and the handler run on different threads; weak
        // references let ended threads be collected.
        final List<WeakReference<Thread>> threads = Collections.synchronizedList(new ArrayList<WeakReference<Thread>>());
        ThreadPoolExecutor tp = new ThreadPoolExecutor(min, max, aliveTime, unit, objectLinkedBlockingQueue,
                new ThreadFactory(){
                    private AtomicInteger count = new AtomicInteger( 1 );
                    @Override
                    public Thread newThread(final Runnable r) {
                        int count = this.count.getAndIncrement();
                        final Thread thread = new Thread(r);
                        // Records each created thread so the rejection report can count live ones.
                        threads.add(new WeakReference<>(thread));
                        return thread;
                    }
                });
        tp.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                try {
                    // this will block if the queue is full
                    executor.getQueue().put(r);
                    // Diagnostics are gathered only after the task has been queued.
                    Map<String, Number> params = new HashMap<>();
                    int maximumPoolSize = executor.getMaximumPoolSize();
                    params.put("max", maximumPoolSize);
                    int activeCount = executor.getActiveCount();
                    params.put("active", activeCount);
                    // Task count minus completed count: tasks scheduled but not yet finished,
                    // queued ones included.
                    long completedCount = executor.getTaskCount() - executor.getCompletedTaskCount();
                    params.put("tasks-completed", completedCount);
                    params.put("OS", Build.VERSION.SDK_INT);
                    // Copy taken so the loop can iterate while the factory keeps adding to the
                    // shared list.
                    Collection<WeakReference<Thread>> runningThreads = new LinkedList<>(threads);
                    Map<String, Integer> threadsInfo = new HashMap<>();
                    String currentThreadName = null;
                    for(WeakReference<Thread> entry : runningThreads){
                        // Count the threads that are still alive
                        if(entry != null && ! entry.isEnqueued()){
                            Thread t = entry.get();
                            // Only threads that are still reachable and not terminated are
                            // counted, keyed by thread name.
                            if(t != null && t.getState() != Thread.State.TERMINATED){
                                currentThreadName = t.getName();
                                AppSupport.logMessage(name +": Found thread " + currentThreadName + ":" + t.getClass().getName() + " state " + t.getState());
                                if(! threadsInfo.containsKey(currentThreadName)){
                                    threadsInfo.put(currentThreadName, 0);
                                }
                                threadsInfo.put(currentThreadName, threadsInfo.get(currentThreadName) + 1);
                            } else{
                                String tag = LOG_TAG;
                                String message = name + ": Thread terminated " + t;
                            }
                        }
                    }

                    for(String k : threadsInfo.keySet()){
                        // Only names seen more than twice go into params, as "thread-" plus the
                        // name; a name counted 3 times is reported with value 3.
                        if(threadsInfo.get(k) > 2){
                            params.put("thread-" + k, threadsInfo.get(k));
                        }
                    }

                    int queueSize = executor.getQueue().size();
                    // Message lists max pool size, active threads, unfinished tasks and queue
                    // size, separated by colons.
                    AppSupport.logException(new Exception(name + ": Ran out of threads " +
                            maximumPoolSize
                            + ":" + activeCount + ":" + completedCount + ":" + queueSize));
                    AppSupport.logNumericEvent(name + "_outofthreadfixed", params);
                } catch (InterruptedException e) {
                    // When put is interrupted the task is not queued; the interrupt flag is
                    // restored for the caller.
                    AppSupport.logException(e);
                    Thread.currentThread().interrupt();
                }
            }
        });
        return tp;
    }
}
