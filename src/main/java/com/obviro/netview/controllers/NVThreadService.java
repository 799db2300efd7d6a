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
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.faces.context.FacesContext;

@Controller(name = "nvts", scope = Scope.APPLICATION, startup = true)
public class NVThreadService {
    private static NVThreadService instance;
    ExecutorService asyncTP;
    ScheduledThreadPoolExecutor scheduledTP;
    /**
     * Kept alongside the literal 50 used in the constructor; both set the scheduled pool's core
     * size.
     */
    private static final int INITIAL_TP_SIZE = 50;
    private static final Log LOG = LogFactory.getLog(NVThreadService.class);

    public NVThreadService() {
        LOG.info("Starting NetView Thread Services...");
        // The async pool is unbounded and grows with the number of concurrent tasks.
        this.asyncTP = Executors.newCachedThreadPool();
        this.scheduledTP = new ScheduledThreadPoolExecutor(50);
        // Static methods return null-based failures until this constructor has run.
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

    /**
     * Without a push worker in the request, nothing would render the view on the request thread
     * later, so the view is loaded and rendered in the request itself.
     */
    public static <T> Future<?> asyncSubmit(IAsyncView<T> view, T userObject) {
        Runnable runner = ViewBroker.get(view, userObject).getRunnable();
        if (PushWorker.getInstance() == null && FacesContext.getCurrentInstance() != null) {
            FutureTask<Object> task = new FutureTask<Object>(runner, null);
            task.run();
            return task;
        }
        return instance().getAsyncTP().submit(runner);
    }

    /**
     * Runs the view's runnable once after the delay; it does not repeat.
     */
    public static <T> Future<?> scheduleSubmit(IAsyncView<T> view, T userObject, long delay, TimeUnit unit) {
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
