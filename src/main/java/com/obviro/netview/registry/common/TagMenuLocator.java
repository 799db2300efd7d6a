/*
 * Returns a one-element list holding a tagging container with a single geo-location item. The
 * container and its item both render only for a single selection. The container's label and icon
 * use message keys 0 and 100, and the item's use keys 1 and 101.
 */
package com.obviro.netview.registry.common;

import com.obviro.netview.app.core.menu.DefaultActionImpl;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class TagMenuLocator extends AbstractMenuLocator
{
	static final String MSG_CAT = "menu.tagging";
	static final TagMenuLocator instance = new TagMenuLocator();
    /**
     * Used below as the raw item id, not passed through uniqueId the way the container id is, so
     * the item id is exactly "geoId".
     */
    public static final String GEO_ACTION_ID = "geoId";
    
	protected TagMenuLocator()
	{
		super(MSG_CAT, "*");
	    this.addModule("mgrMenuActions", DefaultActionImpl.class);
	}

	public static TagMenuLocator getInstance()
	{
		return instance;
	}

	
	@Override
	public List<BaseMenuDescriptor<?>> locate()
	{
	    List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
	    MenuContainerDescriptor container = (MenuContainerDescriptor)MenuItem.createContainer(uniqueId("mnuTagCnt"), "mgrMenuActions", msg(0))
	        .icon(msg(100));
	    container.lower()
	        .renderOnlySingleSelect();
	    // The item starts its action through actionEdit with "tagLocation", not through action.
	    container.add(MenuItem.create(GEO_ACTION_ID, "mgrMenuActions", msg(1))
	        .icon(msg(101))
	        .renderOnlySingleSelect().actionEdit("tagLocation"));
	    
	    items.add(container);
	    
	    return items;
	}
}
