/*
 * Keeps two executors for the whole application: an unbounded cached pool for immediate
 * asynchronous work and a scheduled pool with 50 core threads for delayed work. The constructor
 * stores the new object in a static field, and every static helper reaches the pools through it,
 * so the helpers need an instance to have been constructed first; before that they throw
 * NullPointerException. View tasks are first turned into Runnables by ViewBroker and then
 * submitted.
 */
package com.obviro.netview.controllers;

import com.obviro.netview.service.async.AsyncService;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.service.async.ViewBroker;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Created at application startup in application scope; each construction replaces the static
 * instance, and later calls go to the newer pools.
 */
@Controller(name = "nvts", scope = Scope.APPLICATION, startup = true)
public class NVThreadService {
    private static NVThreadService instance;
    ExecutorService asyncTP;
    ScheduledThreadPoolExecutor scheduledTP;
    /**
     * The scheduled pool's core size.
     */
    private static final int INITIAL_TP_SIZE = 50;
    private static final Log LOG = LogFactory.getLog(NVThreadService.class);

    public NVThreadService() {
        LOG.info("Starting NetView Thread Services...");
        // A cached pool creates threads as tasks arrive and reuses idle ones, so the number of
        // immediate tasks running at once has no fixed limit.
        this.asyncTP = Executors.newCachedThreadPool();
        // The scheduled pool keeps a fixed core of 50 threads, so delayed tasks beyond 50 running
        // at once wait in its queue.
        this.scheduledTP = new ScheduledThreadPoolExecutor(INITIAL_TP_SIZE);
        instance = this;
    }

    public static ScheduledThreadPoolExecutor getScheduledThreadPool() {
        return instance().getScheduledTP();
    }

    static ExecutorService getAsyncThreadPool() {
        return instance().getAsyncTP();
    }

    public static Future<?> asyncSubmit(AsyncService task) {
        return instance().getAsyncTP().submit(task);
    }

    public static <T> Future<?> asyncSubmit(IAsyncView<T> view, T userObject) {
        return instance().getAsyncTP().submit(ViewBroker.get(view, userObject).getRunnable());
    }

    public static <T> Future<?> scheduleSubmit(IAsyncView<T> view, T userObject, long delay, TimeUnit unit) {
        // The runnable runs once after the given delay in the given unit; the returned Future
        // allows it to be cancelled before then.
        return instance().getScheduledTP().schedule(ViewBroker.get(view, userObject).getRunnable(), delay, unit);
    }

    static NVThreadService instance() {
        return instance;
    }

    ExecutorService getAsyncTP() {
        return this.asyncTP;
    }

    ScheduledThreadPoolExecutor getScheduledTP() {
        return this.scheduledTP;
    }
}
