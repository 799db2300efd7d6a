package com.obviro.nvcore.listener;

import com.obviro.common.binder.Factory;
import com.obviro.nvcore.app.ActionRunnerType;
import com.obviro.nvcore.app.IActionRunner;
import com.obviro.nvcore.config.AppClasses;
import com.obviro.nvcore.config.annotations.OnAfterStartup;
import com.obviro.nvcore.config.annotations.OnBranding;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.el.ControllerResolver;
import com.obviro.nvcore.msg.Messages;
import com.obviro.nvcore.registry.IRegistryImporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts the framework with the web application: binds the message bundles, makes the startup
 * controllers, runs every {@code @RegistryImport} loader (highest priority first), the branding
 * ({@code @OnBranding}) and every {@code @OnAfterStartup} runner. A runner that is not done yet is
 * run again every minute until it is. When the application stops, the registered
 * {@link ShutdownHook}s run.
 */
@WebListener
public class ContextListener implements ServletContextListener {
    private static final Log LOG = LogFactory.getLog(ContextListener.class);
    /**
     * Milliseconds: 60000 is one minute, both before the first retry and between retries.
     */
    private static final long RETRY_PERIOD = 60000;

    private static final List<ShutdownHook> hooks = new CopyOnWriteArrayList<ShutdownHook>();
    /**
     * Read and written only under the class lock, in `start` and `stop`. `stop` resets it, so the
     * framework can be started again.
     */
    private static boolean started;
    /**
     * One daemon timer shared by all retried runners. It is made on first need and cancelled by
     * `stop`.
     */
    private static Timer retries;

    private static final String SKIP_IDENTIFIER_CHECK = "org.apache.el.parser.SKIP_IDENTIFIER_CHECK";

    @Override
    public void contextInitialized(ServletContextEvent event) {
        // The views bind bean properties whose names are Java keywords (e.g. model.default), as the
        // EL of JSF 1.2 allows; a newer EL of the container accepts them only when told to.
        if (System.getProperty(SKIP_IDENTIFIER_CHECK) == null) {
            System.setProperty(SKIP_IDENTIFIER_CHECK, "true");
        }
        start(event.getServletContext());
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        stop();
    }

    /**
     * Registers work done when the web application stops; hooks run last-registered first.
     */
    public static void registerShutdown(ShutdownHook hook) {
        hooks.add(0, hook);
    }

    /**
     * Starts the framework once.
     *
     * @param context the web application, or null outside a container
     */
    public static synchronized void start(ServletContext context) {
        // A second call, from the listener or directly, does nothing while started.
        if (started) {
            return;
        }
        started = true;
        LOG.info("Starting the application framework");
        Messages.bindAll();
        ControllerResolver.startup(context);
        runRegistryImports();
        runBranding();
        for (Class<?> type : AppClasses.annotatedWith(OnAfterStartup.class)) {
            runUntilDone(type);
        }
    }

    /**
     * Stops the retries and runs the shutdown hooks.
     */
    public static synchronized void stop() {
        if (retries != null) {
            // Cancelling the timer drops every pending retry. A retry already running still
            // finishes.
            retries.cancel();
            retries = null;
        }
        for (ShutdownHook hook : hooks) {
            // A failing hook is logged, and the remaining hooks still run.
            try {
                hook.shutdown();
            } catch (Throwable t) {
                LOG.error("Shutdown hook " + hook.getClass().getName() + " failed", t);
            }
        }
        started = false;
    }

    private static void runRegistryImports() {
        List<Class<?>> loaders = new ArrayList<Class<?>>(AppClasses.annotatedWith(RegistryImport.class));
        Collections.sort(loaders, new Comparator<Class<?>>() {
            @Override
            public int compare(Class<?> a, Class<?> b) {
                int pa = a.getAnnotation(RegistryImport.class).priority();
                int pb = b.getAnnotation(RegistryImport.class).priority();
                // Higher priority first; equal priorities go by class name, so the order never
                // depends on the scan. Example: priorities 5, 10 and 10 run as 10, 10, 5, the two
                // tens in name order.
                return pa != pb ? (pa > pb ? -1 : 1) : a.getName().compareTo(b.getName());
            }
        });
        for (Class<?> type : loaders) {
            // Each importer runs even when an earlier one failed.
            try {
                ((IRegistryImporter) Factory.getInstance(type)).register();
            } catch (Throwable t) {
                LOG.error("Registry import " + type.getName() + " failed", t);
            }
        }
    }

    /**
     * Runs the brandings; the default one only when it is the only one.
     */
    private static void runBranding() {
        List<Class<?>> brandings = new ArrayList<Class<?>>(AppClasses.annotatedWith(OnBranding.class));
        // Defaults are dropped only when there is more than one branding. If all of them are
        // defaults, none runs.
        if (brandings.size() > 1) {
            for (Class<?> type : AppClasses.annotatedWith(OnBranding.class)) {
                if (type.getAnnotation(OnBranding.class).isDefault()) {
                    brandings.remove(type);
                }
            }
        }
        for (Class<?> type : brandings) {
            brand(type);
        }
    }

    private static void runUntilDone(Class<?> type) {
        final IActionRunner runner;
        try {
            runner = (IActionRunner) Factory.getInstance(type);
            // A runner done on its first run is not scheduled. One that throws is logged and never
            // retried.
            if (runner.run(ActionRunnerType.STARTUP)) {
                return;
            }
        } catch (Throwable t) {
            LOG.error("Start-up runner " + type.getName() + " failed", t);
            return;
        }
        if (retries == null) {
            // A daemon timer, so its thread does not keep the JVM from exiting.
            retries = new Timer("nvcore-startup-retries", true);
        }
        retries.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (runner.run(ActionRunnerType.STARTUP)) {
                        // Cancels only this task; the shared timer keeps serving other runners.
                        cancel();
                    }
                } catch (Throwable t) {
                    LOG.error("Start-up runner " + runner.getClass().getName() + " failed", t);
                    // A retry that throws ends the retries of this runner.
                    cancel();
                }
            }
        }, RETRY_PERIOD, RETRY_PERIOD);
    }

    private static void brand(Class<?> type) {
        // Brandings run once. Their result is not checked, and they are not retried.
        try {
            ((IActionRunner) Factory.getInstance(type)).run(ActionRunnerType.STARTUP);
        } catch (Throwable t) {
            LOG.error("Branding " + type.getName() + " failed", t);
        }
    }
}
