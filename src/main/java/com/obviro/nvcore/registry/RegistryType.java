package com.obviro.nvcore.registry;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.config.manager.views.MGRViewDescriptor;
import com.obviro.nvcore.config.manager.wizard.WizardViewDescriptor;
import com.obviro.nvcore.function.ICollectionFunction;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvcore.registry.locator.Locator;

import java.util.List;

/**
 * The kinds of registry entries: each tells what class of value is kept and whether a key keeps one
 * value (a later registration replaces it) or a list (each registration adds to it). Keys are entity
 * types, view keys or attribute names unless noted.
 */
public enum RegistryType {
    /** Any value under any key (flags, tokens, settings). */
    ADHOC(Object.class, false),
    /** Function filling a computed attribute into entities, by attribute name. */
    ATTRIBUTE_PROVIDER(ICollectionFunction.class, false),
    /** The attribute exported in place of an attribute. */
    ATTR_EXPORT_MAPPING(String.class, false),
    /** Locator of the version drop-ins of the about box ("*"). */
    BRANDING_VERSION_LOCATOR(Locator.class, false),
    /** Column registrant of an entity type; "*" holds the generic one. */
    COLUMN_DEFINITION(IFunction.class, false),
    /** Attributes fetched with an entity type's rows even when no column shows them. */
    COLUMN_DEPENDENCY(String.class, true),
    /** Column replacing an attribute's generic column. */
    COLUMN_DERIVED_OVERRIDE(ColumnDescriptor.class, false),
    /** Attribute an entity type's table is first sorted by. */
    COLUMN_INITIAL_SORT(String.class, false),
    /** Whether that first sort is descending. */
    COLUMN_INITIAL_SORT_OVERRIDE_DECENDING(Boolean.class, false),
    /** Reference attributes shown as text only. */
    COLUMN_SUMMARY_TEXTONLY(Boolean.class, false),
    /** Cell view of an attribute's columns. */
    COLUMN_VIEW_FUNCTION(Object.class, false),
    /** Entity types whose selection is not published as context. */
    CONTEXT_IGNORE(Boolean.class, false),
    /** Context an entity type's tables listen to ("*" for all). */
    CONTEXT_LISTENER(Object.class, false),
    /** Locators of an entity type's context menu items. */
    CONTEXT_MENU(Locator.class, true),
    /** Entity types without the share menu item. */
    CONTEXT_MENU_EXCLUDE_SHARE(Object.class, false),
    /** Snap-in ids left out of an entity type's details. */
    DETAILS_EXCLUDE_SNAPINS(List.class, false),
    /** Attributes of an entity type's details view. */
    DETAILS_VIEW_ATTRIBUTES(String[].class, false),
    /** Metadata of a derived entity type. */
    ENTITY_META_DEFINITION(Object.class, false),
    /** Entity types that can be created from a reference field. */
    ENTITY_NEW_SUPPORTED(Boolean.class, false),
    /** Steps of an entity type's wizard. */
    ENTITY_WIZARD_VIEW(WizardViewDescriptor.class, true),
    /** Portlets shown on the global site only, by view key. */
    GLOBAL_SITE_ONLY(Boolean.class, false),
    /** Import/export kind of an entity type. */
    IMPORT_EXPORT(Object.class, false),
    /** Menu action factory doing an entity type's import/export. */
    IMPORT_EXPORT_IMPLEMENTOR(String.class, false),
    /** View added on top of an entity type's maximized table. */
    MANAGER_FULL_USER_ADDON(MGRViewDescriptor.class, false),
    /** Message bundle of an entity type; "*" is the application bundle. */
    MESSAGE_BUNDLE(String.class, false),
    /** MIB names known in a domain, by domain id. */
    MIB_CACHE(List.class, false),
    /** Entity types whose normal table allows multiple selection. */
    MINIMIZED_SUPPORTS_MULTISELECTION(Boolean.class, false),
    /** A user's functional permissions, by user id plus domain id. */
    PERMISSIONS(List.class, false),
    /** Functional permission guarding an entity type or view key. */
    PERMISSION_MAPPING(String.class, false),
    /** The list of users (from the default locator). */
    RC_USERLIST(List.class, false),
    /** Entity types that do not get the application-wide ("*") snap-ins. */
    SNAPIN_DEFAULT_EXCLUDE(Boolean.class, false),
    /** Snap-ins of an entity type's details; "*" for every type. */
    SNAPIN_DEFINITION(SnapinDescriptor.class, true),
    /** Entity types whose snap-ins have no header or footer. */
    SNAPIN_LAYOUT_NONE(Boolean.class, false),
    /** Snap-ins of an entity type's summary. */
    SNAPIN_SUMMARY_DEFINITION(SnapinDescriptor.class, true),
    /** Summary of an entity, by OID (the default locator finds unregistered ones). */
    SUMMARY_BEAN(Object.class, false),
    /** Summaries of all entities of a type (through the default locator). */
    SUMMARY_BEAN_ENTITY_TYPE(List.class, false);

    /**
     * For a kind kept as a list this is the class of each registered item, not of the list;
     * CONTEXT_MENU, for example, keeps Locators.
     */
    private final Class<?> valueType;
    /**
     * True: each registration adds to a list under the key. False: a later registration replaces
     * the earlier value.
     */
    private final boolean multiple;

    /**
     * A kind whose value is itself an array or list, such as DETAILS_VIEW_ATTRIBUTES or MIB_CACHE,
     * is still single. Multiple means a list built up one registration at a time, and such kinds
     * are marked true here.
     */
    RegistryType(Class<?> valueType, boolean multiple) {
        this.valueType = valueType;
        this.multiple = multiple;
    }

    /**
     * @return the class every value of this kind is an instance of
     */
    public Class<?> getValueType() {
        // An Object.class kind such as ADHOC, SUMMARY_BEAN or CONTEXT_LISTENER puts no limit on
        // what its values are. A narrower class here is the only type rule this enum gives.
        return valueType;
    }

    /**
     * @return true when a key keeps a list that each registration adds to
     */
    public boolean isMultiple() {
        // Fixed per constant, so changing it changes how every registration under that kind is
        // kept.
        return multiple;
    }
}
