package com.obviro.nvcore.registry;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.Factory;
import com.obviro.common.collections.ExpiringMap;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.app.BrandingInfo;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.snapin.ISnapinWidget;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.config.manager.views.IMGRSimpleView;
import com.obviro.nvcore.config.manager.views.IViewFunction;
import com.obviro.nvcore.config.manager.views.MGRViewDescriptor;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.config.manager.wizard.WizardViewDescriptor;
import com.obviro.nvcore.msg.Messages;
import com.obviro.nvcore.registry.contexts.ToolTipContext;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.nvcore.registry.functions.IGlobalColumnRegistrant;
import com.obviro.nvcore.registry.locator.EntityAssetLocator;
import com.obviro.nvcore.registry.locator.Locator;
import com.obviro.nvcore.registry.locator.MapInputLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * What the application registers at start-up (bundles, columns, menus, snap-ins, portlet views,
 * tooltips, view functions) and at run time (flags, caches, scoped values), and the answers to
 * every lookup of it. Entries are kept by {@link RegistryType} and key; a type's default locator
 * finds values for keys nothing was registered under.
 */
public final class Registry {

    /** Key of the application-wide entries. */
    public static final String APP_KEY = "*";

    /** {@link RegistryType#ADHOC} key of the flag that shows portlet toolbar items as text links. */
    public static final String THEME_TOOLBAR_VERBOSE = "PortletThemeToolBarVerbose";

    /** Stands for a registered null, which the maps cannot hold. */
    private static final Object NULL = new Object();

    /**
     * Holds NULL for a registered null, and an unmodifiable list for a multiple type.
     */
    private static final Map<Key, Object> values = new ConcurrentHashMap<Key, Object>();
    private static final Map<RegistryType, Locator<?>> defaultLocators = new ConcurrentHashMap<RegistryType, Locator<?>>();
    /** Values found by the default locators, kept for five minutes. */
    private static final Map<Key, Object> located = ExpiringMap.<Key, Object>builder()
            .expiration(5, TimeUnit.MINUTES).expirationPolicy(ExpiringMap.ExpirationPolicy.CREATED).build();

    private static final Map<String, Class<? extends IPortletView>> portletSummaries = new ConcurrentHashMap<String, Class<? extends IPortletView>>();
    private static final Map<String, Class<? extends IPortletView>> portletDetails = new ConcurrentHashMap<String, Class<? extends IPortletView>>();
    private static final Map<List<String>, ToolTipContext> toolTips = new ConcurrentHashMap<List<String>, ToolTipContext>();
    private static final Map<String, IViewFunction<?>> viewFunctions = new ConcurrentHashMap<String, IViewFunction<?>>();
    /** {@link Scope#USER} values by user. */
    private static final Map<Long, Map<String, Object>> userValues = new ConcurrentHashMap<Long, Map<String, Object>>();

    private Registry() {
    }

    /*
     * Entries by type and key
     */

    /**
     * Registers a value: it replaces the key's value, or for a {@link RegistryType#isMultiple()} type
     * is added to the key's list (once). A bundle, snap-in, wizard step or manager view registered
     * here can then be had from {@link Factory} under its name or id.
     *
     * @throws IllegalArgumentException when the value is not of the type's value class
     */
    public static void register(RegistryType type, Object key, Object value) {
        // A null value passes the check for any type.
        if (value != null && !type.getValueType().isInstance(value)) {
            throw new IllegalArgumentException(type + " keeps " + type.getValueType().getName() + ", not "
                    + value.getClass().getName());
        }
        Key k = Key.get(type, key);
        if (type.isMultiple()) {
            if (value == null) {
                // A null value for a multiple type is ignored: nothing is stored, cleared or
                // bound.
                return;
            }
            // Read, copy and put are separate steps, so concurrent registrations are serialized
            // here to avoid losing an added value.
            synchronized (values) {
                List<?> old = (List<?>) values.get(k);
                // Copy on write: a list once stored never changes, so readers need no lock.
                List<Object> list = old == null ? new ArrayList<Object>() : new ArrayList<Object>(old);
                if (list.contains(value)) {
                    // A value already in the list (by equals) returns before the located value is
                    // dropped and before binding, so it is not bound again.
                    return;
                }
                list.add(value);
                values.put(k, Collections.unmodifiableList(list));
            }
        } else {
            // A null is stored as NULL, so the key counts as registered and lookups return null
            // without asking the locator.
            values.put(k, value == null ? NULL : value);
        }
        // Drops a located value, so that once the registered value is removed the locator is asked
        // afresh.
        located.remove(k);
        bind(type, value);
    }

    public static boolean isRegistered(RegistryType type, Object key) {
        // Also true for a registered null.
        return values.containsKey(Key.get(type, key));
    }

    /**
     * @return the value registered under the key (a list for a multiple type, a copy of a list), else
     *         what the type's default locator finds for it, else null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(RegistryType type, Object key) {
        Key k = Key.get(type, key);
        Object value = values.get(k);
        // Null here means nothing is registered, since a registered null is kept as NULL.
        if (value == null) {
            return (T) locate(type, k, key);
        }
        if (value == NULL) {
            return null;
        }
        if (value instanceof List) {
            // Hands out a copy, so callers may add to it; getSnapinDescriptors does.
            return (T) new ArrayList<Object>((List<?>) value);
        }
        return (T) value;
    }

    /**
     * @return {@link #getValue(RegistryType, Object)}, or the default when that is null
     */
    public static <T> T getValue(RegistryType type, Object key, T defaultValue) {
        // A registered null also yields the default.
        T value = Registry.<T>getValue(type, key);
        return value != null ? value : defaultValue;
    }

    public static void remove(RegistryType type, Object key) {
        Key k = Key.get(type, key);
        // Bindings made in Factory by register stay in place.
        values.remove(k);
        located.remove(k);
    }

    public static void removeAdHoc(Object key) {
        remove(RegistryType.ADHOC, key);
    }

    /**
     * Sets the locator asked for the type's keys nothing was registered under: a
     * {@link MapInputLocator} is given the key, another locator is just asked; an
     * {@link EntityAssetLocator} also answers {@link #getAsset}.
     */
    public static void addDefaultLocator(RegistryType type, Locator<?> locator) {
        // Replaces any earlier locator for the type; values it already located stay cached for up
        // to five minutes.
        defaultLocators.put(type, locator);
    }

    private static Object locate(RegistryType type, Key k, Object key) {
        Locator<?> locator = defaultLocators.get(type);
        if (locator == null) {
            return null;
        }
        // Only non-null answers are cached, so a key the locator cannot answer asks it again on
        // every lookup.
        Object value = located.get(k);
        if (value == null) {
            // A MapInputLocator gets the key as passed, not the Key; another locator gets nothing
            // and so gives one answer for every key, though it is cached per key.
            value = locator instanceof MapInputLocator ? ((MapInputLocator<?>) locator).locate(key) : locator.locate();
            if (value != null) {
                located.put(k, value);
            }
        }
        return value;
    }

    public static <T> T getAsset(RegistryType type, long domainId, String entityType, String entityId) {
        return getAsset(type, domainId, entityType, entityId, false);
    }

    /**
     * @return what the type's default {@link EntityAssetLocator} finds for the entity of the domain
     *         (kept for five minutes unless refreshed), or null when the type has none
     */
    @SuppressWarnings("unchecked")
    public static <T> T getAsset(RegistryType type, long domainId, String entityType, String entityId,
            boolean forceRefresh) {
        Locator<?> locator = defaultLocators.get(type);
        if (!(locator instanceof EntityAssetLocator)) {
            return null;
        }
        // Four parts, so asset entries never meet the one-part keys of getValue in the cache; the
        // domain id is boxed to a Long.
        Key k = Key.get(type, domainId, entityType, entityId);
        // A refresh skips the cache but still stores the new answer.
        Object value = forceRefresh ? null : located.get(k);
        if (value == null) {
            value = ((EntityAssetLocator<?>) locator).locateAsset(domainId, entityType, entityId);
            if (value != null) {
                located.put(k, value);
            } else {
                // A refresh that finds nothing also drops the old cached answer.
                located.remove(k);
            }
        }
        return (T) value;
    }

    /**
     * @return the list registered under the key of a multiple type (a copy), empty when none
     */
    public static <T> List<T> getRegisteredDescriptors(RegistryType type, Object key) {
        List<T> list = getValue(type, key);
        // Always a fresh list; callers may change it.
        return list != null ? list : new ArrayList<T>();
    }

    /**
     * Makes the registered bundles, snap-ins, wizard steps and manager views available from
     * {@link Factory} under their names.
     */
    private static void bind(RegistryType type, Object value) {
        // Registering null binds nothing.
        if (value == null) {
            return;
        }
        switch (type) {
        case MESSAGE_BUNDLE:
            // Messages.bind skips names that already have a binding.
            Messages.bind((String) value);
            break;
        case SNAPIN_DEFINITION:
        case SNAPIN_SUMMARY_DEFINITION:
            SnapinDescriptor sd = (SnapinDescriptor) value;
            bindNamed(ISnapinWidget.class, sd.getId(), sd.getImplClass());
            break;
        case ENTITY_WIZARD_VIEW:
            WizardViewDescriptor wd = (WizardViewDescriptor) value;
            bindNamed(IWizardStep.class, wd.getId(), wd.getImplClass());
            break;
        case MANAGER_FULL_USER_ADDON:
            MGRViewDescriptor md = (MGRViewDescriptor) value;
            bindNamed(IMGRSimpleView.class, md.getId(), md.getImplClass());
            break;
        default:
            break;
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void bindNamed(final Class type, final Object name, final Class<?> implementation) {
        // A descriptor without an implementation class is kept in the registry but not bound.
        if (implementation == null) {
            return;
        }
        Factory.loadModules(new AbstractModule() {
            @Override
            protected void configure() {
                // Each binding is loaded as its own module.
                bind(type).as(name).to(implementation);
            }
        });
    }

    /*
     * Columns
     */

    /**
     * Registers the columns of an entity type ({@link RegistryType#COLUMN_DEFINITION}).
     */
    public static void registerColumns(String entityType, IColumnRegistrant registrant) {
        register(RegistryType.COLUMN_DEFINITION, entityType, registrant);
    }

    /**
     * @return a new list of the entity type's columns for the view, or null when the type has no
     *         column registrant
     */
    public static List<ColumnDescriptor> getColumns(String entityType, ViewContext context) {
        Object registrant = getValue(RegistryType.COLUMN_DEFINITION, entityType);
        // A registrant that is not an IColumnRegistrant, a global one for example, gives null.
        return registrant instanceof IColumnRegistrant ? ((IColumnRegistrant) registrant).apply(context) : null;
    }

    public static List<ColumnDescriptor> getColumnsAppGeneric(String entityType) {
        return getColumnsAppGeneric(entityType, null);
    }

    /**
     * @param includeOnly when not empty, only these attributes, in this order
     * @return the generic columns of the entity type (from the generic registrant of the type, else
     *         of "*"), each replaced by its {@link RegistryType#COLUMN_DERIVED_OVERRIDE} when
     *         registered; null when there is no generic registrant or it knows no columns
     */
    public static List<ColumnDescriptor> getColumnsAppGeneric(String entityType, List<String> includeOnly) {
        Object registrant = getValue(RegistryType.COLUMN_DEFINITION, entityType);
        // Falls back to "*" whenever the type's registrant is not a global one, a plain
        // IColumnRegistrant included.
        if (!(registrant instanceof IGlobalColumnRegistrant)) {
            registrant = getValue(RegistryType.COLUMN_DEFINITION, APP_KEY);
        }
        if (!(registrant instanceof IGlobalColumnRegistrant)) {
            return null;
        }
        IGlobalColumnRegistrant global = (IGlobalColumnRegistrant) registrant;
        List<ColumnDescriptor> columns;
        // The includes are state on the shared registrant; the lock keeps concurrent calls from
        // seeing each other's, and finally clears them even when apply throws.
        synchronized (global) {
            global.setIncludes(includeOnly);
            try {
                columns = global.apply(entityType);
            } finally {
                global.setIncludes(null);
            }
        }
        if (columns != null) {
            for (ListIterator<ColumnDescriptor> it = columns.listIterator(); it.hasNext();) {
                // Overrides are keyed by attribute name alone, so one override applies to that
                // attribute in every entity type.
                ColumnDescriptor override = getValue(RegistryType.COLUMN_DERIVED_OVERRIDE, it.next().getAttrName());
                if (override != null) {
                    // Replaces the column in the list that apply returned.
                    it.set(override);
                }
            }
        }
        return columns;
    }

    /*
     * Snap-ins
     */

    /**
     * @return a new list of the entity type's details snap-ins, then the application-wide ones
     *         unless the type is {@link RegistryType#SNAPIN_DEFAULT_EXCLUDE}d
     */
    public static List<SnapinDescriptor> getSnapinDescriptors(String entityType) {
        List<SnapinDescriptor> list = getRegisteredDescriptors(RegistryType.SNAPIN_DEFINITION, entityType);
        // For "*" itself the application list is not appended a second time.
        if (!APP_KEY.equals(entityType)
                && !Boolean.TRUE.equals(getValue(RegistryType.SNAPIN_DEFAULT_EXCLUDE, entityType))) {
            for (SnapinDescriptor sd : Registry.<SnapinDescriptor>getRegisteredDescriptors(RegistryType.SNAPIN_DEFINITION, APP_KEY)) {
                // The type's own snap-ins come first; those also registered for "*" appear once.
                if (!list.contains(sd)) {
                    list.add(sd);
                }
            }
        }
        return list;
    }

    /**
     * @return a new list of the entity type's summary snap-ins
     */
    public static List<SnapinDescriptor> getSummarySnapinDescriptors(String entityType) {
        return getRegisteredDescriptors(RegistryType.SNAPIN_SUMMARY_DEFINITION, entityType);
    }

    /*
     * Portlet views, tooltips, view functions
     */

    public static void registerPortletSummary(String viewKey, Class<? extends IPortletView> view) {
        // ConcurrentHashMap takes no null: a null view key or class throws NullPointerException.
        // The same holds for the detail map.
        portletSummaries.put(viewKey, view);
    }

    public static void registerPortletDetail(String viewKey, Class<? extends IPortletView> view) {
        portletDetails.put(viewKey, view);
    }

    public static boolean hasPortletSummary(String viewKey) {
        // Checked for null first because containsKey on a ConcurrentHashMap throws on null.
        return viewKey != null && portletSummaries.containsKey(viewKey);
    }

    public static boolean hasPortletDetail(String viewKey) {
        return viewKey != null && portletDetails.containsKey(viewKey);
    }

    /**
     * @return a new instance of the summary view registered for the view key, or null
     */
    public static IPortletView getPortletSummary(String viewKey) {
        return viewKey == null ? null : newView(portletSummaries.get(viewKey));
    }

    /**
     * @return a new instance of the detail (maximized) view registered for the view key, or null
     */
    public static IPortletView getPortletDetail(String viewKey) {
        return viewKey == null ? null : newView(portletDetails.get(viewKey));
    }

    private static IPortletView newView(Class<? extends IPortletView> view) {
        return view == null ? null : Factory.getInstance(view);
    }

    public static boolean isGlobalSiteOnly(String viewKey) {
        return Boolean.TRUE.equals(getValue(RegistryType.GLOBAL_SITE_ONLY, viewKey));
    }

    public static void registerToolTip(String entityType, String attributeName, ToolTipContext context) {
        // The list key compares by content, so a new list of the same two names finds the entry; a
        // null context throws NullPointerException.
        toolTips.put(Arrays.asList(entityType, attributeName), context);
    }

    /**
     * @return where the tooltip of the entity type's attribute comes from, or null for none
     */
    public static ToolTipContext getToolTipContext(String entityType, String attributeName) {
        return toolTips.get(Arrays.asList(entityType, attributeName));
    }

    public static void registerViewFunction(IViewFunction<?> function, String attributeName) {
        // A null attribute name or function throws NullPointerException.
        viewFunctions.put(attributeName, function);
    }

    public static IViewFunction<?> getViewFunction(String attributeName) {
        // Checked for null first because get on a ConcurrentHashMap throws on null.
        return attributeName == null ? null : viewFunctions.get(attributeName);
    }

    /*
     * Branding and theme
     */

    /**
     * @return true when a branding registered its {@link BrandingInfo} ({@link RegistryType#ADHOC},
     *         key {@code BrandingInfo.class})
     */
    public static boolean hasBrandingInfo() {
        return getBrandingInfo() != null;
    }

    public static BrandingInfo getBrandingInfo() {
        // The key is the class object itself.
        return getValue(RegistryType.ADHOC, BrandingInfo.class);
    }

    /**
     * @return true when the portlet toolbars show text links instead of icons (flag
     *         {@link #THEME_TOOLBAR_VERBOSE})
     */
    public static boolean isPortletThemeToolBarVerbose() {
        return Boolean.TRUE.equals(getValue(RegistryType.ADHOC, THEME_TOOLBAR_VERBOSE));
    }

    /*
     * Scoped values
     */

    /**
     * Keeps a value in the current request, session, application or user.
     */
    public static void setScopedValue(Scope scope, String key, Object value) {
        // Null removes the key, since the user maps (ConcurrentHashMap) cannot hold null.
        if (value == null) {
            scopeMap(scope).remove(key);
        } else {
            scopeMap(scope).put(key, value);
        }
    }

    public static Object getScopedValue(Scope scope, String key) {
        return scopeMap(scope).get(key);
    }

    public static void removeScopedValue(Scope scope, String key) {
        scopeMap(scope).remove(key);
    }

    private static Map<String, Object> scopeMap(Scope scope) {
        FacesContext fc = FacesContext.getCurrentInstance();
        if (scope == Scope.USER) {
            Long user = currentUser();
            if (user != null) {
                Map<String, Object> map = userValues.get(user);
                if (map == null) {
                    // putIfAbsent, then a fresh read, so threads that race here all end up with
                    // the same map.
                    userValues.putIfAbsent(user, new ConcurrentHashMap<String, Object>());
                    map = userValues.get(user);
                }
                return map;
            }
            // user not known: the session stands for the user
            scope = Scope.SESSION;
        }
        if (fc == null) {
            // Thrown outside a faces request for request, session and application values, and for
            // user values when the user is not known.
            throw new IllegalStateException("No faces request for a " + scope + " value");
        }
        ExternalContext ec = fc.getExternalContext();
        switch (scope) {
        case REQUEST:
            return ec.getRequestMap();
        case SESSION:
            return ec.getSessionMap();
        default:
            // Application scope, and any other scope, use the application map.
            return ec.getApplicationMap();
        }
    }

    /**
     * @return the current portal user's id, or null when it is not known
     */
    private static Long currentUser() {
        try {
            // Any runtime failure, such as no user bound, counts as an unknown user.
            return Long.valueOf(Factory.getInstance(IPortletUser.class).getUserId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
