// Stand-in for the application server's configure service (IConfigureService): the services a device's driver configures, their options, and configure runs answered with a job that reaches no device.
package com.obviro.standin.appserver;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.ddi.view.form.ElementType;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.model.AbstractFormElement;
import com.obviro.ddi.view.form.model.TextElements;
import com.obviro.ddi.view.form.validation.VNumeric;
import com.obviro.ddi.view.form.validation.VText;
import com.obviro.nvsi.configure.IConfigureService;
import com.obviro.nvsi.configure.model.ConfigurationData;
import com.obviro.nvsi.configure.model.ConfigureParams;
import com.obviro.nvsi.configure.model.ServiceCategory;
import com.obviro.nvsi.configure.model.ServiceParams;
import com.obviro.nvsi.configure.model.ServiceType;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * The device is a resource of {@link StandInInventory}; the driver that configures it is its owner.
 * The stand-in's only driver, the generic SNMP one of {@link StandInClassIdentifierService},
 * configures what SNMP sets on any device: the identity of its system group and a trap
 * destination. A service's options start from what the store holds of the device (its host name,
 * contact and location); they are checked against the form's own rules. The stand-in reaches no
 * device, so configuring is a finished job that tells what would be set and that nothing was.
 */
public class StandInConfigureService implements IConfigureService
{
    private static final String EQUIPMENT = "EquipmentManager";
    private static final String EQUIPMENT_ = "RedCell.Config.EquipmentManager_";
    private static final int MAX_TEXT = 255;

    private static final String[][] SERVICES = {
        // service id, category, name
        { "1", "System", "System Identity" },
        { "2", "Notifications", "Trap Destination" },
    };

    private final StandInInventory store;
    private final StandInJobs jobs;

    StandInConfigureService(StandInInventory store, StandInJobs jobs)
    {
        this.store = store;
        this.jobs = jobs;
    }

    /**
     * The driver's services by category, for a resource its driver manages.
     */
    public ConfigureParams getConfigurationData(String entityId)
    {
        ConfigureParams p = new ConfigureParams();
        BeanEntity device = store.get(EQUIPMENT, entityId);
        String problem = driverProblem(device, entityId, device != null ? device.getValue(EQUIPMENT_ + "Owner") : null);
        if (problem != null)
        {
            p.setError(NVSError.create(NVSErrorType.GET_FAILED, problem));
            return p;
        }
        List<ServiceCategory> categories = new ArrayList<ServiceCategory>();
        for (String[] s : SERVICES)
        {
            ServiceCategory category = categories.isEmpty() ? null : categories.get(categories.size() - 1);
            if (category == null || !category.getCategoryName().equals(s[1]))
            {
                category = new ServiceCategory();
                category.setCategoryName(s[1]);
                category.setServices(new ArrayList<ServiceType>());
                categories.add(category);
            }
            ServiceType service = new ServiceType();
            service.setService(Integer.parseInt(s[0]));
            service.setServiceName(s[2]);
            category.getServices().add(service);
        }
        ConfigurationData data = new ConfigurationData();
        data.setEntityID(entityId);
        data.setDriverId(StandInClassIdentifierService.OWNER);
        data.setCategories(categories);
        p.setData(data);
        return p;
    }

    /**
     * Why the driver cannot configure the resource, or null when it can.
     */
    private String driverProblem(BeanEntity device, String entityId, String driverId)
    {
        if (device == null)
            return "There is no device " + entityId;
        if (!StandInClassIdentifierService.OWNER.equals(driverId))
            return store.nameOf(device) + " is managed by no driver of this server" + (driverId != null ? " (" + driverId + ")" : "");
        return null;
    }

    private static String[] service(int serviceId)
    {
        for (String[] s : SERVICES)
        {
            if (Integer.parseInt(s[0]) == serviceId)
                return s;
        }
        return null;
    }

    /**
     * The service's options, filled in from the device.
     */
    public ServiceParams getServiceOptions(String entityId, String driverId, int serviceId)
    {
        ServiceParams p = new ServiceParams();
        BeanEntity device = store.get(EQUIPMENT, entityId);
        String problem = driverProblem(device, entityId, driverId);
        if (problem == null && service(serviceId) == null)
            problem = "The driver has no service " + serviceId;
        if (problem != null)
        {
            p.setError(NVSError.create(NVSErrorType.GET_FAILED, problem));
            return p;
        }
        FormPresentation form = new FormPresentation();
        form.setFormTitle(service(serviceId)[2]);
        if (serviceId == 1)
        {
            String host = device.getValue(EQUIPMENT_ + "Hostname");
            text(form, "sysName", "System Name", true, host != null && host.length() > 0 ? host : store.nameOf(device));
            text(form, "sysContact", "Contact", false, nameOf(device.getValue(EQUIPMENT_ + "Contact")));
            text(form, "sysLocation", "Location", false, nameOf(device.getValue(EQUIPMENT_ + "Location")));
        }
        else
        {
            form.add().ipAddress("trapAddress").label("Trap Receiver").required(true);
            VNumeric<Integer> port = form.add().numeric("trapPort", Integer.class).label("UDP Port").required(true).value(162)
                .validate().min(1).end().getValidation();
            port.setMax(65535);
            text(form, "trapCommunity", "Community", true, null);
        }
        p.setOptions(form);
        return p;
    }

    private String nameOf(String oid)
    {
        BeanEntity e = oid != null && oid.length() > 0 ? store.get(oid) : null;
        return e != null ? store.nameOf(e) : null;
    }

    private static void text(FormPresentation form, String attribute, String label, boolean required, String value)
    {
        TextElements.Text text = form.add().text(attribute).label(label).required(required).value(value);
        VText rule = new VText();
        rule.setMaxLength(MAX_TEXT);
        text.setValidation(rule);
    }

    /**
     * The options as given when each element keeps its rules.
     */
    public ServiceParams validateServiceOptions(String entityId, String driverId, int serviceId, AbstractPresentation<?> options)
    {
        ServiceParams p = new ServiceParams();
        String problem = check(entityId, driverId, serviceId, options);
        if (problem != null)
            p.setError(NVSError.create(NVSErrorType.VALIDATION, problem));
        else
            p.setOptions(options);
        return p;
    }

    /**
     * What is wrong with the request, or null.
     */
    private String check(String entityId, String driverId, int serviceId, AbstractPresentation<?> options)
    {
        String problem = driverProblem(store.get(EQUIPMENT, entityId), entityId, driverId);
        if (problem != null)
            return problem;
        if (service(serviceId) == null)
            return "The driver has no service " + serviceId;
        if (!(options instanceof FormPresentation))
            return "No options were given";
        FormPresentation form = (FormPresentation) options;
        for (AbstractFormElement<?, ?> e : form.getElements())
        {
            Object value = e.getValue();
            String label = e.getLabel() != null ? e.getLabel() : e.getAttribute();
            if (value == null || value.toString().trim().length() == 0)
            {
                if (e.isRequired())
                    return label + " is required";
                continue;
            }
            if (e instanceof TextElements.Text && ((TextElements.Text) e).isValidationSet()
                && ((TextElements.Text) e).getValidation().getMaxLength() != null
                && value.toString().length() > ((TextElements.Text) e).getValidation().getMaxLength())
                return label + " is longer than " + ((TextElements.Text) e).getValidation().getMaxLength() + " characters";
            if (e instanceof TextElements.Numeric && ((TextElements.Numeric<?>) e).getValidation() != null)
            {
                VNumeric<?> bounds = ((TextElements.Numeric<?>) e).getValidation();
                double n = ((Number) value).doubleValue();
                if (bounds.getMin() != null && n < bounds.getMin().doubleValue() || bounds.getMax() != null && n > bounds.getMax().doubleValue())
                    return label + " must be from " + bounds.getMin() + " to " + bounds.getMax();
            }
            if (e.getType() == ElementType.IPADDRESS && StandInAddresses.toLong(value.toString()) < 0)
                return label + " is not an IPv4 address: " + value;
        }
        return null;
    }

    /**
     * A finished job: the options are checked, then the job tells what the driver would set on the
     * device and that nothing was set, since this server reaches no device.
     */
    public ReturnParams configure(String entityId, String driverId, int serviceId, AbstractPresentation<?> options)
    {
        ReturnParams result = new ReturnParams();
        String problem = check(entityId, driverId, serviceId, options);
        if (problem != null)
        {
            result.setError(NVSError.create(NVSErrorType.VALIDATION, problem));
            return result;
        }
        BeanEntity device = store.get(EQUIPMENT, entityId);
        String name = store.nameOf(device);
        String address = device.getValue(EQUIPMENT_ + "IPAddress");
        StringBuilder settings = new StringBuilder();
        for (AbstractFormElement<?, ?> e : ((FormPresentation) options).getElements())
        {
            if (e.getValue() != null && e.getValue().toString().trim().length() > 0)
                settings.append(settings.length() > 0 ? ", " : "").append(e.getAttribute()).append(" = ").append(e.getValue());
        }
        List<Object[]> messages = new ArrayList<Object[]>();
        messages.add(new Object[] { StandInJobs.WARNING, name + (address != null && address.length() > 0 ? " (" + address + ")" : "")
            + " was not configured with " + service(serviceId)[2] + " (" + settings + ") by the driver "
            + StandInClassIdentifierService.DRIVER_NAME + ": this server reaches no device" });
        result.setToken(jobs.finish("Configure " + service(serviceId)[2] + " on " + name, messages));
        return result;
    }
}
