package com.obviro.nvsi.monitor;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;
import com.obviro.nvsi.monitor.model.MonitorAttributeDef;
import com.obviro.nvsi.performance.APMDashboardAttribute;
import com.obviro.nvsi.performance.APMDashboardTemplate;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;

import java.util.List;

/**
 * Performance dashboards: stored views, views built from templates or for targets, templates,
 * and the monitor attributes a dashboard can show.
 */
public interface IDashboardService
{
    /**
     * The stored view of the oid.
     */
    APMDashboardView getDashboardView(String viewOid);

    /**
     * The view of the name alone; the two-argument overload also shows a monitor's attributes.
     */
    APMDashboardView getDashboardViewByName(String viewName);

    /**
     * The view of the name that shows the monitor's attributes.
     */
    APMDashboardView getDashboardViewByName(String viewName, String monitorOid);

    /**
     * A copy of the view, to be saved as a new one.
     */
    APMDashboardView getDashboardViewCopy(String viewOid);

    /**
     * The stored view of the oid, to be edited and saved again; getDashboardViewCopy is for saving
     * as a new view.
     */
    APMDashboardView getDashboardViewForEdit(String viewOid);

    /**
     * The default view of a target.
     */
    APMDashboardView getDefaultDashboardView(String entityOid);

    /**
     * Whether the view is already a custom view; convertDashboardView turns a view into one.
     */
    boolean isCustomView(String viewOid);

    BaseOutParams saveDashboardView(APMDashboardView view);

    /**
     * Saves the view as a custom view (see isCustomView and convertDashboardView).
     */
    BaseOutParams saveCustomDashboardView(APMDashboardView view);

    /**
     * Converts a view to a custom view; the result's token reports the end.
     */
    ReturnParams convertDashboardView(String viewOid);

    /**
     * Creates (or replaces) the view of the oid, showing the top talkers of the attributes.
     */
    BaseOutParams createTopTalkersDashboardView(String viewOid, String viewName,
            List<APMDashboardAttribute> attributes);

    /**
     * The view of the components ('special' metrics such as custom metrics and performance
     * indexes) that the targets have besides their monitors' attributes.
     */
    APMDashboardView getSpecialDashboardComponents(List<String> entityOids);

    /**
     * With includeChildren, the components of the targets' children are taken in as well.
     */
    APMDashboardView getSpecialDashboardComponents(List<String> entityOids, boolean includeChildren);

    /**
     * The view of the template for a target of the id (a sysObjectID for equipment, an interface
     * or port type otherwise) and the template type (0 equipment, 1 interface, 2 port); null if
     * there is none.
     */
    APMDashboardView getDashboardFromTemplate(String id, int templateType);

    /**
     * The view of the template of the name, with no matching by target id or template type.
     */
    APMDashboardView getDashboardFromTemplateByName(String templateName);

    /**
     * The view of the equipment template that matches the most of the sysObjectIDs.
     */
    APMDashboardView getDashboardFromTemplateList(List<String> sysObjectIds);

    /**
     * The stored templates.
     */
    SimpleModelParams<APMDashboardTemplate> getDashboardTemplates();

    /**
     * A template not stored yet; saveTemplate stores it and returns the stored one.
     */
    SimpleModelParams<APMDashboardTemplate> newTemplate();

    /**
     * Whether a template of the name is already stored.
     */
    boolean templateExists(String templateName);

    /**
     * Stores the template; the model is the stored template.
     */
    SimpleModelParams<APMDashboardTemplate> saveTemplate(APMDashboardTemplate template);

    /**
     * Deletes the stored template of the oid.
     */
    BaseOutParams deleteTemplate(String templateOid);

    /**
     * The attributes the monitor collects; composite ones have series (see getSeriesNames).
     */
    SimpleModelParams<MonitorAttributeDef> getAttributeDefs(String monitorOid);

    /**
     * As getAttributeDefs, but the monitor's child attribute definitions.
     */
    SimpleModelParams<MonitorAttributeDef> getChildAttributeDefs(String monitorOid);

    /**
     * The series (members) of a composite attribute of the monitor.
     */
    SimpleModelParams<String> getSeriesNames(String monitorOid, String attributeName);

    /**
     * As getSeriesNames, for the series the target of the oid has.
     */
    SimpleModelParams<String> getSeriesNamesForTarget(String monitorOid, String attributeName,
            String entityOid);

    /**
     * The same question as IMonitorEditService.isTOSEnabled.
     */
    boolean isTOSEnabled();
}
