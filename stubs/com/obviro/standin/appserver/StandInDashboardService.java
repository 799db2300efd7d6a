// Stand-in for the application server's performance dashboards (IDashboardService): views kept as PMDashboardView entities of the stand-in's store, and templates.
package com.obviro.standin.appserver;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;
import com.obviro.broadscope.pmi.dashboard.APMDashboardViewComponent;
import com.obviro.broadscope.pmi.dashboard.IDashboardDefs;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.nvsi.monitor.model.MonitorAttributeDef;
import com.obviro.nvsi.performance.APMDashboardAttribute;
import com.obviro.nvsi.performance.APMDashboardTemplate;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.standin.appserver.StandInMonitors.Attribute;
import com.obviro.standin.appserver.StandInMonitors.Record;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A dashboard view is a PMDashboardView entity of {@link StandInInventory} (its name and its type:
 * Standard 1, Custom 2 or Top Talkers 3, the label with the code as its valid value) with the view
 * itself kept here. The attributes a dashboard can show are those of the monitors of
 * {@link StandInMonitors}. The stand-in knows no special components (custom metrics, performance
 * indexes), and no series of composite attributes, because it has collected nothing.
 */
public class StandInDashboardService implements IDashboardService
{
    static final String TYPE = "PMDashboardView";
    static final String PREFIX = "com.obviro.broadscope.dashboard.DashboardView_";
    static final String NAME = PREFIX + "Name";
    static final String DASHBOARD_TYPE = PREFIX + "DashboardType";
    static final int STANDARD = 1;
    static final int CUSTOM = 2;
    static final int TOP_TALKERS = 3;
    /** The label of each type by its code: an entity carries the label, its valid value the code. */
    static final List<String> TYPES = Arrays.asList("", "Standard", "Custom", "Top Talkers");

    private final StandInMonitors monitors;
    /** The views by oid. */
    private final Map<String, APMDashboardView> views = new LinkedHashMap<String, APMDashboardView>();
    /** The templates by oid. */
    private final Map<String, APMDashboardTemplate> templates = new LinkedHashMap<String, APMDashboardTemplate>();
    private long nextToken = 1;
    private long nextTemplate = 1;

    StandInDashboardService(StandInMonitors monitors)
    {
        this.monitors = monitors;
    }

    private StandInInventory store()
    {
        return monitors.store();
    }

    // ---- views

    public synchronized APMDashboardView getDashboardView(String viewOid)
    {
        APMDashboardView v = view(viewOid);
        return v != null ? StandInMonitors.copy(v) : null;
    }

    public synchronized APMDashboardView getDashboardViewByName(String viewName)
    {
        BeanEntity e = byName(viewName);
        return e != null ? getDashboardView(e.getEntityID()) : null;
    }

    /**
     * The view of the name, showing only the components of the monitor; null when there is no such
     * view.
     */
    public synchronized APMDashboardView getDashboardViewByName(String viewName, String monitorOid)
    {
        APMDashboardView v = getDashboardViewByName(viewName);
        if (v == null || monitorOid == null)
            return v;
        List<APMDashboardViewComponent> kept = new ArrayList<APMDashboardViewComponent>();
        for (APMDashboardViewComponent c : v.getViewComponents())
        {
            if (monitorOid.equals(c.getMonitorOID()))
                kept.add(c);
        }
        v.setViewComponents(kept);
        return v;
    }

    public synchronized APMDashboardView getDashboardViewCopy(String viewOid)
    {
        APMDashboardView v = getDashboardView(viewOid);
        if (v == null)
            return null;
        v.setOid(null);
        v.setNewView(true);
        v.setViewName("Copy of " + v.getViewName());
        return v;
    }

    public synchronized APMDashboardView getDashboardViewForEdit(String viewOid)
    {
        APMDashboardView v = getDashboardView(viewOid);
        if (v != null)
            v.setNewView(false);
        return v;
    }

    /**
     * No view is made the default of a target in the stand-in.
     */
    public APMDashboardView getDefaultDashboardView(String entityOid)
    {
        return null;
    }

    public synchronized boolean isCustomView(String viewOid)
    {
        BeanEntity e = store().get(TYPE, viewOid);
        return e != null && type(e) == CUSTOM;
    }

    public BaseOutParams saveDashboardView(APMDashboardView view)
    {
        return save(view, view != null && view.getViewType() == IDashboardDefs.DashboardViewType.TOP_TALKERS ? TOP_TALKERS
            : STANDARD);
    }

    public BaseOutParams saveCustomDashboardView(APMDashboardView view)
    {
        return save(view, CUSTOM);
    }

    /**
     * Makes a standard view a custom one; the action is done when this returns.
     */
    public synchronized ReturnParams convertDashboardView(String viewOid)
    {
        ReturnParams result = new ReturnParams();
        result.setToken("dashboard-convert-" + nextToken++);
        BeanEntity e = store().get(TYPE, viewOid);
        NVSError error = null;
        if (e == null || view(viewOid) == null)
            error = NVSError.create(NVSErrorType.GET_FAILED, "There is no dashboard view " + viewOid);
        else if (type(e) != STANDARD)
            error = NVSError.create(NVSErrorType.VALIDATION, "Only a standard dashboard view is converted");
        else
            setType(viewOid, CUSTOM);
        if (error != null)
            result.setError(error);
        StandInMessages.actionComplete(result.getToken(), "Convert dashboard view", error);
        return result;
    }

    /**
     * A top talkers view of the attributes (by monitor name and attribute id), one top table each,
     * saved under the oid. An attribute of no monitor of that name is left out; when none is left
     * there is no view.
     */
    public synchronized BaseOutParams createTopTalkersDashboardView(String viewOid, String viewName,
        List<APMDashboardAttribute> attributes)
    {
        APMDashboardView v = new APMDashboardView(viewName);
        v.setViewType(IDashboardDefs.DashboardViewType.TOP_TALKERS);
        int index = 0;
        List<String> missing = new ArrayList<String>();
        for (APMDashboardAttribute a : attributes != null ? attributes : new ArrayList<APMDashboardAttribute>())
        {
            String monitorOid = monitorNamed(a.getMonitorName());
            Record r = record(monitorOid);
            Attribute attribute = r != null ? StandInMonitors.attribute(r, a.getAttributeName()) : null;
            if (attribute == null)
            {
                missing.add(a.getMonitorName() + ": " + a.getAttributeName());
                continue;
            }
            APMDashboardViewComponent c = new APMDashboardViewComponent();
            c.setIndex(index);
            c.setRow(index);
            c.setColumn(0);
            c.setRowSpan(1);
            c.setColSpan(1);
            c.setComponentType(IDashboardDefs.ComponentType.TOP_TABLE);
            c.setTitle(attribute.name);
            c.setShowTitle(true);
            c.setMonitorOID(monitorOid);
            List<String> ids = new ArrayList<String>();
            ids.add(attribute.id);
            c.setAttributeIDs(ids);
            v.getViewComponents().add(c);
            v.getAttributeIDs().add(attribute.id);
            index++;
        }
        if (index == 0)
            return new BaseOutParams(NVSError.create(NVSErrorType.CREATE_FAILED, "No monitor has the attributes " + missing));
        v.setNumRows(index);
        v.setNumColumns(1);
        if (viewOid != null && store().get(TYPE, viewOid) == null)
        {
            // the view is made under the oid it is asked for
            BeanEntity e = new BeanEntity();
            e.setEntityType(TYPE);
            e.setEntityID(viewOid);
            e.setDomainId(StandInCall.domainId());
            e.getAttributes().put(NAME, StandInInventory.attribute(NAME, DataType.STRING, viewName));
            e.getAttributes().put(DASHBOARD_TYPE, StandInInventory.attribute(DASHBOARD_TYPE, DataType.STRING, TYPES.get(TOP_TALKERS)));
            store().insert(e);
        }
        v.setOid(viewOid);
        v.setNewView(viewOid == null);
        return save(v, TOP_TALKERS);
    }

    private String monitorNamed(String name)
    {
        for (BeanEntity m : store().list(StandInMonitors.TYPE))
        {
            if (name != null && name.equalsIgnoreCase(m.getValue(StandInMonitors.NAME)))
                return m.getEntityID();
        }
        return null;
    }

    /**
     * The stand-in knows no special components: an empty view.
     */
    public APMDashboardView getSpecialDashboardComponents(List<String> entityOids)
    {
        return new APMDashboardView();
    }

    public APMDashboardView getSpecialDashboardComponents(List<String> entityOids, boolean includeChildren)
    {
        return new APMDashboardView();
    }

    // ---- templates

    /**
     * The view of the first template of the type whose class identifiers hold the id (an interface
     * or port template matches every id); null when there is none.
     */
    public synchronized APMDashboardView getDashboardFromTemplate(String id, int templateType)
    {
        for (APMDashboardTemplate t : templates.values())
        {
            if (t.getTemplateType() != templateType)
                continue;
            if (templateType != 0 || (t.getClassIdentifiers() != null && t.getClassIdentifiers().contains(id)))
                return fromTemplate(t);
        }
        return null;
    }

    public synchronized APMDashboardView getDashboardFromTemplateByName(String templateName)
    {
        APMDashboardTemplate t = template(templateName);
        return t != null ? fromTemplate(t) : null;
    }

    /**
     * The view of the equipment template whose class identifiers hold the most of the ids; null
     * when none holds any.
     */
    public synchronized APMDashboardView getDashboardFromTemplateList(List<String> sysObjectIds)
    {
        APMDashboardTemplate best = null;
        int most = 0;
        for (APMDashboardTemplate t : templates.values())
        {
            if (t.getTemplateType() != 0 || t.getClassIdentifiers() == null || sysObjectIds == null)
                continue;
            int n = 0;
            for (String id : sysObjectIds)
                n += t.getClassIdentifiers().contains(id) ? 1 : 0;
            if (n > most)
            {
                most = n;
                best = t;
            }
        }
        return best != null ? fromTemplate(best) : null;
    }

    public synchronized SimpleModelParams<APMDashboardTemplate> getDashboardTemplates()
    {
        List<APMDashboardTemplate> list = new ArrayList<APMDashboardTemplate>();
        for (APMDashboardTemplate t : templates.values())
            list.add(StandInMonitors.copy(t));
        return new SimpleModelParams<APMDashboardTemplate>(list);
    }

    public SimpleModelParams<APMDashboardTemplate> newTemplate()
    {
        APMDashboardTemplate t = new APMDashboardTemplate();
        t.setNewTemplate(true);
        t.setNewView(true);
        t.setClassIdentifiers(new ArrayList<String>());
        return model(t);
    }

    public synchronized boolean templateExists(String templateName)
    {
        return template(templateName) != null;
    }

    /**
     * Stores the template: it needs a name no other template has.
     */
    public synchronized SimpleModelParams<APMDashboardTemplate> saveTemplate(APMDashboardTemplate template)
    {
        String name = template.getTemplateName() != null ? template.getTemplateName().trim() : "";
        if (name.length() == 0)
            return failed(NVSErrorType.VALIDATION, "A template needs a name");
        APMDashboardTemplate other = template(name);
        if (other != null && !other.getOid().equals(template.getOid()))
            return failed(NVSErrorType.VALIDATION, "The template name " + name + " is taken");
        if (template.getOid() == null || !templates.containsKey(template.getOid()))
            template.setOid("PMDashboardTemplate::" + nextTemplate++);
        template.setTemplateName(name);
        template.setViewName(name);
        template.setNewTemplate(false);
        template.setNewView(false);
        templates.put(template.getOid(), StandInMonitors.copy(template));
        return model(StandInMonitors.copy(template));
    }

    public synchronized BaseOutParams deleteTemplate(String templateOid)
    {
        if (templateOid == null || templates.remove(templateOid) == null)
            return new BaseOutParams(NVSError.create(NVSErrorType.DELETE_FAILED, "There is no template " + templateOid));
        return new BaseOutParams();
    }

    // ---- the attributes of monitors

    /**
     * The attributes of the monitor: for an interface monitor none, since all it collects is of
     * the interfaces (see {@link #getChildAttributeDefs}).
     */
    public SimpleModelParams<MonitorAttributeDef> getAttributeDefs(String monitorOid)
    {
        Record r = record(monitorOid);
        if (r == null)
            return failed(NVSErrorType.GET_FAILED, "There is no monitor " + monitorOid);
        if (StandInMonitors.isInterface(r.monitor.getTypeID()))
            return new SimpleModelParams<MonitorAttributeDef>(new ArrayList<MonitorAttributeDef>());
        return defs(r);
    }

    /**
     * The attributes the monitor collects of the sub-components (interfaces, ports) of its targets.
     */
    public SimpleModelParams<MonitorAttributeDef> getChildAttributeDefs(String monitorOid)
    {
        Record r = record(monitorOid);
        if (r == null)
            return failed(NVSErrorType.GET_FAILED, "There is no monitor " + monitorOid);
        if (!StandInMonitors.isInterface(r.monitor.getTypeID()))
            return new SimpleModelParams<MonitorAttributeDef>(new ArrayList<MonitorAttributeDef>());
        return defs(r);
    }

    /**
     * Nothing was collected, so no composite attribute has series.
     */
    public SimpleModelParams<String> getSeriesNames(String monitorOid, String attributeName)
    {
        return new SimpleModelParams<String>(new ArrayList<String>());
    }

    public SimpleModelParams<String> getSeriesNamesForTarget(String monitorOid, String attributeName, String entityOid)
    {
        return new SimpleModelParams<String>(new ArrayList<String>());
    }

    public boolean isTOSEnabled()
    {
        return false;
    }

    // ---- helpers

    /**
     * Saves the view as a view of the type: it needs a name no other view has.
     */
    private synchronized BaseOutParams save(APMDashboardView view, int type)
    {
        if (view == null)
            return new BaseOutParams(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no view to save"));
        String name = view.getViewName() != null ? view.getViewName().trim() : "";
        if (name.length() == 0)
            return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, "A dashboard view needs a name"));
        boolean isNew = view.isNewView() || view.getOid() == null || store().get(TYPE, view.getOid()) == null;
        BeanEntity other = byName(name);
        if (other != null && (isNew || !other.getEntityID().equals(view.getOid())))
            return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, "The dashboard view name " + name + " is taken"));
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(isNew ? null : view.getOid());
        e.setDomainId(StandInCall.domainId());
        e.getAttributes().put(NAME, StandInInventory.attribute(NAME, DataType.STRING, name));
        e.getAttributes().put(DASHBOARD_TYPE, StandInInventory.attribute(DASHBOARD_TYPE, DataType.STRING, TYPES.get(type)));
        String oid = store().save(e).getEntityID();
        APMDashboardView stored = StandInMonitors.copy(view);
        stored.setOid(oid);
        stored.setViewName(name);
        stored.setNewView(false);
        views.put(oid, stored);
        view.setOid(oid);
        view.setNewView(false);
        return new BaseOutParams();
    }

    private void setType(String viewOid, int type)
    {
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(viewOid);
        e.getAttributes().put(DASHBOARD_TYPE, StandInInventory.attribute(DASHBOARD_TYPE, DataType.STRING, TYPES.get(type)));
        store().save(e);
    }

    /**
     * The view of a dashboard entity that still exists; a deleted view is forgotten.
     */
    private APMDashboardView view(String viewOid)
    {
        if (viewOid == null)
            return null;
        if (store().get(TYPE, viewOid) == null)
        {
            views.remove(viewOid);
            return null;
        }
        return views.get(viewOid);
    }

    private BeanEntity byName(String viewName)
    {
        if (viewName == null)
            return null;
        for (BeanEntity e : store().list(TYPE))
        {
            if (viewName.trim().equalsIgnoreCase(e.getValue(NAME)))
                return e;
        }
        return null;
    }

    private static int type(BeanEntity e)
    {
        return TYPES.indexOf(e.getValue(DASHBOARD_TYPE));
    }

    private APMDashboardTemplate template(String name)
    {
        for (APMDashboardTemplate t : templates.values())
        {
            if (name != null && name.trim().equalsIgnoreCase(t.getTemplateName()))
                return t;
        }
        return null;
    }

    /**
     * The template as a new view: its components and attributes; its entity list names the other
     * templates of its type, which the dashboard offers in their place.
     */
    private APMDashboardView fromTemplate(APMDashboardTemplate t)
    {
        APMDashboardView v = new APMDashboardView(t.getTemplateName());
        APMDashboardTemplate copy = StandInMonitors.copy(t);
        v.setViewComponents(copy.getViewComponents());
        v.setAttributeIDs(copy.getAttributeIDs());
        v.setLayoutType(copy.getLayoutType());
        v.setNumRows(copy.getNumRows());
        v.setNumColumns(copy.getNumColumns());
        v.setShowComposites(copy.isShowComposites());
        v.setTimespanType(copy.getTimespanType());
        v.setTimeBack(copy.getTimeBack());
        v.setTimespanUnits(copy.getTimespanUnits());
        List<String> others = new ArrayList<String>();
        for (APMDashboardTemplate o : templates.values())
        {
            if (o.getTemplateType() == t.getTemplateType())
                others.add(o.getTemplateName());
        }
        v.setEntityIDs(others);
        v.setNewView(true);
        return v;
    }

    private Record record(String monitorOid)
    {
        try
        {
            return monitors.savedRecord(monitorOid);
        }
        catch (RuntimeException x)
        {
            return null;
        }
    }

    private static SimpleModelParams<MonitorAttributeDef> defs(Record r)
    {
        List<MonitorAttributeDef> list = new ArrayList<MonitorAttributeDef>();
        for (Attribute a : StandInMonitors.attributes(r))
        {
            MonitorAttributeDef d = new MonitorAttributeDef();
            d.setName(a.id);
            d.setDisplayName(a.name);
            d.setComposite(a.composite);
            list.add(d);
        }
        return new SimpleModelParams<MonitorAttributeDef>(list);
    }

    private static <T> SimpleModelParams<T> model(T value)
    {
        List<T> list = new ArrayList<T>();
        list.add(value);
        return new SimpleModelParams<T>(list);
    }

    private static <T> SimpleModelParams<T> failed(NVSErrorType type, String message)
    {
        SimpleModelParams<T> p = new SimpleModelParams<T>();
        p.setError(NVSError.create(type, message));
        return p;
    }
}
