package com.obviro.netview.app;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.google.common.util.concurrent.MoreExecutors;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.layout.popup.PanelPopup;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list screen as a menu action sees it: the rows selected in it and the popups it is asked to
 * show.
 */
public class Screen implements IDataSourceHandler<List<BeanEntity>>, IPCViewSource<List<BeanEntity>, PanelPopup> {

    public final String type;
    public List<BeanEntity> selection = new ArrayList<BeanEntity>();
    private final Set<String> before = new HashSet<String>();
    public final List<IPopupPanel<List<BeanEntity>, PanelPopup>> popups = new ArrayList<IPopupPanel<List<BeanEntity>, PanelPopup>>();

    public Screen(String type) {
        this.type = type;
    }

    /**
     * Has the work views hand to NVThreadService done in the request that hands it over, as a page
     * would see it done when it renders next (no push worker serves a test).
     */
    public static void inRequest() throws Exception {
        // Swaps the singleton's private pool for a direct executor, so submitted work finishes on
        // the calling thread before submit returns. It has to run before any view submits work.
        // Nothing here puts the pool back.
        Field instance = NVThreadService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field pool = NVThreadService.class.getDeclaredField("asyncTP");
        pool.setAccessible(true);
        pool.set(instance.get(null), MoreExecutors.newDirectExecutorService());
    }

    /** Takes note of the entities of the type the server holds before the test: the test leaves them out. */
    public Screen baseline() throws Exception {
        // The direct executor is in place before the baseline, so any work the saves and views
        // that follow hand to the pool also runs inline.
        inRequest();
        // Repeated calls add to the ids already noted.
        for (BeanEntity e : stored())
            before.add(e.getEntityID());
        return this;
    }

    private List<BeanEntity> stored() {
        List<BeanEntity> stored = new ArrayList<BeanEntity>();
        for (BeanEntity e : ServiceFactory.get(IDSIService.class).getEntitiesFromType(-1, type).getResults())
            if (!before.contains(e.getEntityID()))
                stored.add(e);
        return stored;
    }

    /** The entities of the type the server holds, each as its values of the attributes joined by '/', sorted. */
    public List<String> listed(String... attributes) {
        List<String> rows = new ArrayList<String>();
        for (BeanEntity e : stored()) {
            StringBuilder row = new StringBuilder();
            for (String a : attributes)
                row.append(row.length() > 0 ? "/" : "").append(e.getValue(a));
            rows.add(row.toString());
        }
        // Sorting makes the result independent of the order the server returns entities in.
        Collections.sort(rows);
        return rows;
    }

    /** Saves an entity of the type with the attributes' values (name, value, ...) and gives it as stored. */
    public static BeanEntity save(String type, String... values) {
        IDSIWriteService write = ServiceFactory.get(IDSIWriteService.class);
        BeanObject e = write.createEntity(type);
        e.setWriteService(write);
        // Values come in name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < values.length; i += 2)
            e.getAttribute(values[i]).setValue(values[i + 1]);
        e.save();
        // The entity is read back by id, so the caller sees it as the server stored it.
        return ServiceFactory.get(IDSIService.class).getEntityByID(type, null, e.getEntityID());
    }

    /** The stored entity of the type with the attribute's value. */
    public BeanEntity find(String attribute, String value) {
        // Returns the first match, or null when none matches. A null value throws
        // NullPointerException.
        for (BeanEntity e : stored())
            if (value.equals(e.getValue(attribute)))
                return e;
        return null;
    }

    /**
     * The view in the last popup shown, with its data loaded as the popup loads it when it opens.
     */
    public <T> T shown(Class<T> view) throws Exception {
        // Throws IndexOutOfBoundsException if no popup is shown. A popup that was closed is no
        // longer last.
        IPopupPanel<?, ?> popup = popups.get(popups.size() - 1);
        // An async popup loads its data here with no event, as it does when it opens.
        if (popup instanceof AsyncPopup)
            ((AsyncPopup) popup).onAsyncExecute(null);
        // Walks from the subclass up, so a matching field of the subclass wins. Static fields are
        // skipped.
        for (Class<?> c = popup.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                if (!Modifier.isStatic(f.getModifiers()) && view.isInstance(f.get(popup)))
                    return view.cast(f.get(popup));
            }
        }
        throw new AssertionError("no " + view.getSimpleName() + " in " + popup);
    }

    /** The part of the type that the object holds in a field (its class's or a superclass's). */
    public static <T> T part(Object owner, Class<T> type) throws Exception {
        // Unlike shown, static fields count here too.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                if (type.isInstance(f.get(owner)))
                    return type.cast(f.get(owner));
            }
        throw new AssertionError("no " + type.getSimpleName() + " in " + owner);
    }

    /** Selects the rows in this screen. */
    public Screen select(BeanEntity... selected) {
        // Copies the array, so the selection is replaced, not merged, and the caller's array stays
        // apart from it.
        selection = new ArrayList<BeanEntity>(Arrays.asList(selected));
        return this;
    }

    /** Binds the action to this screen with the rows selected. */
    public <A extends BaseMenuActionImpl> A bind(A action, BeanEntity... selected) {
        // Selects before binding and returns the action, so a menu call can be chained.
        select(selected);
        action.setDataSourceHandler(this);
        action.setViewSource(this);
        return action;
    }

    public List<BeanEntity> getCurrentSelection() { return selection; }
    public String getParentTypeKey() { return type; }
    public Filter getFilter() { return null; }
    public List<ColumnDescriptor> getColumnDefinitions() { return null; }
    public void refresh() { }
    public void updateView() { }
    public boolean rendersForm() { return true; }

    public void display(IPopupPanel<List<BeanEntity>, PanelPopup> popup) { popups.add(popup); }
    /**
     * Removing a popup makes the one shown before it the last again.
     */
    public void close(IPopupPanel<List<BeanEntity>, PanelPopup> popup) { popups.remove(popup); }
    /**
     * Alerts are dropped; a test sees only popups.
     */
    public void alert(AlertType type, String title, String message) { }
    public void alert(String icon, String title, String message, boolean displayGrowl) { }
    public void alertGrowl(AlertType type, String title, String message) { }
}
