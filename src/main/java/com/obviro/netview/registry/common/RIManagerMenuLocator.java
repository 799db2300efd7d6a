/*
 * Builds the import/export menu for one entity type. locate returns null, and locateImportExport
 * does the real work. It looks up the action factory and the permission for the entity type in the
 * Registry. It returns a one-element list holding a container with three items: import, export of
 * the selected entities, and export of all entities.
 */
package com.obviro.netview.registry.common;

import com.obviro.netview.app.core.menu.DefaultActionImpl;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

import java.util.ArrayList;
import java.util.List;

public class RIManagerMenuLocator extends AbstractMenuLocator
{
	static final String MSG_CAT = "menu.manager.all";
	/**
	 * Created eagerly when the class loads and handed out by getInstance.
	 */
	static final RIManagerMenuLocator instance = new RIManagerMenuLocator();

	protected RIManagerMenuLocator()
	{
		super(MSG_CAT, "*");
	    this.addModule("mgrMenuActions", DefaultActionImpl.class);
	}

	public static RIManagerMenuLocator getInstance()
	{
		return instance;
	}
	
	
	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		// Returns null, not an empty list; callers use locateImportExport instead.
		return null;
	}
	
	public List<BaseMenuDescriptor<?>> locateImportExport(String entityType) {
        List<BaseMenuDescriptor<?>> items = new ArrayList();

        // The Registry can map an entity type to its own implementor id, for example a type with
        // no mapping gets the "mgrMenuActions" module registered in the constructor.
        String factoryId = (String)Registry.getValue(RegistryType.IMPORT_EXPORT_IMPLEMENTOR, entityType);
        
        if (factoryId == null) {
            factoryId = "mgrMenuActions";
        }

        // The container uses message key 5 and icon key 105; its children use keys 2, 3 and 4 with
        // icons 102, 103 and 104.
        MenuContainerDescriptor container = (MenuContainerDescriptor)MenuItem.createContainer(uniqueId("mnuIECnt"), msg(5))
                .icon(msg(105));
            
        String perm = (String)Registry.getValue(RegistryType.PERMISSION_MAPPING, entityType);
        // WRITE permission is granted only when a permission mapping exists; otherwise this code
        // puts no permission on the container.
        if (perm != null)
            container.grant(Perm.WRITE(perm));

        items.add(container);
            
        // Import has no render condition, unlike the two export items.
        container.add(MenuItem.create(uniqueId("mnuImportItems"), factoryId, msg(2))
            .icon(msg(102))
            .action("importEntities"));

        container.add(MenuItem.create(uniqueId("mnuExportItems"), factoryId, msg(3))
            .icon(msg(103))
            .action("exportEntities")
            .renderMethodResultsTrue("selectedExportsEnabled"));

        // Shown only when "allExportsEnabled" returns true, just as export of the selection
        // depends on "selectedExportsEnabled".
        container.add(MenuItem.create(uniqueId("mnuExportItemsAll"), factoryId, msg(4))
            .icon(msg(104))
            .action("exportEntitiesAll")
            .renderMethodResultsTrue("allExportsEnabled"));
        
        return items;
	}
}
