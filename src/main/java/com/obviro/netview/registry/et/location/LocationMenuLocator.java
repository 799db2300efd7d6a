/*
 * Builds the context menu for Location rows: new, edit and delete items, with new and edit handled
 * by the locMenuAction module that the constructor binds to LocationActionImpl.
 */
package com.obviro.netview.registry.et.location;

import com.obviro.netview.app.location.LocationActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class LocationMenuLocator extends AbstractMenuLocator {
    static final String MSG_CAT = "menu.location";

    public static final String OPEN_ACTION_ID = "edit";
    public static final String NEW_ACTION_ID = "new";
    public static final String DEL_ACTION_ID = "del";
    
    public LocationMenuLocator() {
        super(MSG_CAT, "Location", "localization.location_messages");
        addModule("locMenuAction", LocationActionImpl.class);
    }
    
    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
        // New gets priority -1 and edit gets 0; edit appears only when a single row is selected.
        items.add(MenuItem.create(NEW_ACTION_ID, "locMenuAction", msg(0)).icon(msg(100)).
                actionNew("newLocation").priority(-1));				
        items.add(MenuItem.create(OPEN_ACTION_ID, "locMenuAction", msg(1)).icon(msg(101)).renderOnlySingleSelect().
                actionEdit("editLocation").priority(0));
        // Delete is a default descriptor with no module or label given here; it renders only when
        // rows are selected.
        items.add(MenuItem.createDefault(DEL_ACTION_ID).lower().renderOnSelect().actionDelete());
        return items;
    }
    
}
