package com.obviro.nvsi.configure;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.nvsi.configure.model.ConfigureParams;
import com.obviro.nvsi.configure.model.ServiceParams;
import com.obviro.nvsi.transport.ReturnParams;

/**
 * Configures services on a device through its driver.
 */
public interface IConfigureService
{
    /**
     * The services that can be configured on the device.
     */
    ConfigureParams getConfigurationData(String entityId);

    /**
     * The options a service takes, to be filled in.
     */
    ServiceParams getServiceOptions(String entityId, String driverId, int serviceId);

    /**
     * Checks the filled-in options without configuring the service; the returned options are the
     * options as checked. The call takes the same entity, driver and service ids as configure.
     */
    ServiceParams validateServiceOptions(String entityId, String driverId, int serviceId, AbstractPresentation<?> options);

    /**
     * Configures the service with the given options; the result's token is the job's id.
     */
    ReturnParams configure(String entityId, String driverId, int serviceId, AbstractPresentation<?> options);
}
