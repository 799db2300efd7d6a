package com.obviro.netview.app.service.schedule;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.schedule.BaseScheduleDataHandler;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.rc.schedule.IScheduleDataHandler;
import com.obviro.nvsi.sc.ISvcDiscService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ModificationParams;

/**
 * Schedule handler that saves a discovery group's schedule through the service discovery service;
 * validation always passes.
 */
public class ServiceDiscoveryScheduleDataHandler<T extends ScheduleData>
        extends BaseScheduleDataHandler<T>
{

    private ISvcDiscService service;

    public ServiceDiscoveryScheduleDataHandler(String entityOid, T model) {
        super(entityOid, model);
    }

    /**
     * Looks up the service lazily on first use and reuses it for later calls.
     */
    private ISvcDiscService getService() {
        if (service == null) {
            service = ServiceFactory.get(ISvcDiscService.class);
        }
        return service;
    }

    @Override
    public Tuples.T2<Boolean, String> invokeAction(IScheduleDataHandler.ActionType actionType) {
        // Any action type other than SAVE or CLOSE falls through and yields null rather than a
        // result tuple.
        switch (actionType) {
        case SAVE:
            return onSave();
        case CLOSE:
            return onClose();
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validate(IScheduleDataHandler.ActionType actionType) {
        // no validation at this time
        return true;
    }

    /**
     * Performs a close operation on the panel.
     * 
     * @return a successful result with a closing message
     */
    private Tuples.T2<Boolean, String> onClose() {
        return Tuples.t(Boolean.TRUE, "Closing down schedule panel.");
    }

    /**
     * <p>
     * Saves the <code>ScheduleData</code> model for the discovery group through the service discovery service.
     * <p>
     * 
     * @return the success flag with the entity id on success, or an error message otherwise
     */
    private Tuples.T2<Boolean, String> onSave() {

        // A null result from the service is read as the profile being in use; a non-null result
        // carries its own success flag.
        ModificationParams params =
                getService().saveScheduleForDiscoveryGroup(getEntityOid(), getModel());

        if (params != null) {
            if (params.isSuccess()) {
                // save was successful
                return Tuples.t(params.isSuccess(), params.getEntityId());
            }
            // On failure the message comes from the response object, which this code assumes is
            // present whenever the save did not succeed.
            return Tuples.t(params.isSuccess(), params.getResponse().getMessage());
        }

        return Tuples.t(Boolean.FALSE, "Unable to save. Profile currently in use.");
    }
}
