package com.obviro.synergy.persistence;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.IProvider;
import com.obviro.common.domain.IClosablePersistenceContext;
import com.obviro.common.domain.IUnitOfWork;
import com.obviro.synergy.dm.alerts.AlertService;
import com.obviro.synergy.dm.alerts.IAlertService;
import com.obviro.synergy.dm.common.AppSettingsService;
import com.obviro.synergy.dm.common.DataRevisionService;
import com.obviro.synergy.dm.common.IAppSettingsService;
import com.obviro.synergy.dm.common.IDataRevisionService;
import com.obviro.synergy.dm.common.ITutorialTaskStateService;
import com.obviro.synergy.dm.common.TutorialTaskStateService;
import com.obviro.synergy.dm.equip.details.DetailsViewService;
import com.obviro.synergy.dm.equip.details.IDetailsViewService;
import com.obviro.synergy.dm.equip.details.IWidgetDefinitionService;
import com.obviro.synergy.dm.equip.details.WidgetDefinitionService;

/**
 * Binds the persistence services: the thread's persistence context and unit of work, and the
 * services of the stored application data (details views and widgets, settings, data revisions,
 * tutorial states, message centers), which keep their data in the {@link Store}.
 */
public class HibernateModule extends AbstractModule {

    @Override
    protected void configure() {
        // A provider rather than an instance, so each lookup returns the calling thread's context
        // and opens one when there is none.
        bind(IClosablePersistenceContext.class).toProvider(new IProvider<IClosablePersistenceContext>() {
            @Override
            public IClosablePersistenceContext get() {
                return PersistenceContext.open();
            }
        });
        bind(IUnitOfWork.class).toProvider(new IProvider<IUnitOfWork>() {
            @Override
            public IUnitOfWork get() {
                // Goes through open(), so asking for the unit of work also starts the thread's
                // context. Every lookup within that context returns the same unit of work.
                return PersistenceContext.open().getUnitOfWork();
            }
        });
        // One instance of each service serves every thread. Per-request state has to come from the
        // thread's context rather than from fields of these services.
        bind(IDetailsViewService.class).to(DetailsViewService.class).asSingleton();
        bind(IWidgetDefinitionService.class).to(WidgetDefinitionService.class).asSingleton();
        bind(IAppSettingsService.class).to(AppSettingsService.class).asSingleton();
        bind(IDataRevisionService.class).to(DataRevisionService.class).asSingleton();
        bind(ITutorialTaskStateService.class).to(TutorialTaskStateService.class).asSingleton();
        bind(IAlertService.class).to(AlertService.class).asSingleton();
    }

    /**
     * Ends the current thread's persistence context and drops the stored data.
     */
    public static void shutdown() {
        // Uses get rather than open, so shutdown never creates a context just to close it. Only
        // the calling thread's context is ended.
        PersistenceContext context = PersistenceContext.get();
        if (context != null) {
            context.close();
        }
        // Clears every table, so nothing written before shutdown can be read afterwards.
        Store.clearAll();
    }
}
