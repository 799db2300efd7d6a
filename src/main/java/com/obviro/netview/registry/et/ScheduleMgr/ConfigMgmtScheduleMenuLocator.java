/*
 * Builds the context menu for the configuration-management schedule view ("CfgMgmtSchedule"). The
 * menu has a "new" submenu with one entry per schedule type reported by IScheduleService, followed
 * by fixed enable, disable, open, delete and execute actions. getScheduleTypes supplies a map from
 * type key to description, and locate turns that map into menu items while recording which
 * generated item id stands for which type key. locate publishes that id-to-type map in request
 * scope under "configScheduleTypeKey" on every call, so the same request can turn a clicked id
 * back into a type.
 */
package com.obviro.netview.registry.et.ScheduleMgr;

import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.schedule.IScheduleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class ConfigMgmtScheduleMenuLocator extends AbstractMenuLocator {
    /**
     * Prefix for the generated per-type item ids; a running index is appended, giving
     * SCHEDULE_TYPE_0, SCHEDULE_TYPE_1 and so on.
     */
    private static final String SCHEDULE_TYPE_PREFIX = "SCHEDULE_TYPE_";
    protected final Log LOG = LogFactory.getLog(getClass());
    public static final String EXEC_DELETE_ACTION_ID = "DeleteSchedule";
    public static final String EXEC_DISABLE_ACTION_ID = "DisableSchedule";
    public static final String EXEC_ENABLE_ACTION_ID = "EnableSchedule";
    public static final String EXEC_EXECUTE_ACTION_ID = "ExecuteSchedule";
    public static final String EXEC_NEW_ACTION_ID = "NewSchedule";
    public static final String EXEC_OPEN_ACTION_ID = "OpenSchedule";
    static final String MSG_CAT = "menu.schedule";
    public ConfigMgmtScheduleMenuLocator() {
        // The view key is the same one Loader uses for this view's bundle, context menu and
        // columns; the message category drives the msg(n) lookups below.
        super(MSG_CAT, "CfgMgmtSchedule", "localization.schedule_messages");
        // Binds this module name to ConfigMgmtScheduleActionImpl; the per-type entries and the
        // fixed actions below name it.
        addModule("configScheduleMenuAction", ConfigMgmtScheduleActionImpl.class);
    }
    /**
     * Returns a fresh map that is empty when the service returns null or throws, so locate never
     * receives null and just skips the "new" submenu.
     */
    private Map<String, String> getScheduleTypes() {
        IScheduleService service = ServiceFactory.get(IScheduleService.class);
        Map<String, String> types = new HashMap<String, String>();
        try {
            Map<String, String> schedTypes = service.getConfigurationManagementScheduleTypes();
            if (schedTypes!=null) {
                types.putAll(schedTypes);
            }
        } catch (Exception e) {
            System.out.println("ERROR::::::::::::: Unable to get schedule providers: " + e.getMessage());
        }
        return types;
    }
    
    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
        // Advances once per schedule type in the iteration order of the returned map, which a
        // HashMap does not fix, so an id only has meaning together with the scheduleTypeMap built
        // in the same call.
        int index = 0;
        Map<String, String> scheduleTypeMap = new HashMap<String, String>();
        // Keyed by description so the submenu lists types alphabetically by visible text:
        // {"B":"Restore","A":"Backup"} shows Backup then Restore, whatever ids they got. Two types
        // with one description keep only the later item here, though both ids still reach
        // scheduleTypeMap.
        Map<String,UserMenuItemDescriptor> sortedItemsMap = new TreeMap<String,UserMenuItemDescriptor>();
        
        Map<String, String> categoryMap = getScheduleTypes();
        if (MapUtils.isNotEmpty(categoryMap)) {
            // Priority 1 puts this submenu ahead of open (2), delete (3), enable and disable (4)
            // and execute (5); it requires ADD permission on the schedule entity.
            MenuContainerDescriptor newContainer = MenuItem.createContainer(EXEC_NEW_ACTION_ID, "scheduleMenuAction", msg(5))
                    .icon(msg(105)).priority(1).grant(Perm.ADD("RCCore:ConfigureScheduleMgr"));
            Iterator<Map.Entry<String, String>> iter = categoryMap.entrySet().iterator();
            while (iter.hasNext()){
                Map.Entry<String, String> entry = iter.next();
                String scheduleType = entry.getKey();
                String description = entry.getValue();
                String id = SCHEDULE_TYPE_PREFIX+index;
                // Every per-type entry runs the same "newSchedule" action and is told apart only
                // by its generated id.
                sortedItemsMap.put(description,MenuItem.create(id, "configScheduleMenuAction", description).action("newSchedule").icon(msg(105)));
                // Records id to type key, for example SCHEDULE_TYPE_0 to "A", so the handler can
                // recover which type was chosen.
                scheduleTypeMap.put(id, scheduleType);
                index++;
            }
            if(MapUtils.isNotEmpty(sortedItemsMap)){
                for(UserMenuItemDescriptor menuItem : sortedItemsMap.values()){
                    newContainer.add(menuItem);
                }
            }
            // The container is added only when it received at least one child.
            if(CollectionUtils.isNotEmpty(newContainer.getChildren())){
                items.add(newContainer);
            }
        }
        // Stored even when empty, so later lookups in this request still find the key.
        Registry.setScopedValue(Scope.REQUEST, "configScheduleTypeKey", scheduleTypeMap);
        
        // enable action
        items.add(MenuItem
                .create(EXEC_ENABLE_ACTION_ID, "configScheduleMenuAction", msg(0))
                .icon(msg(100))
                .renderMethodResultsTrue("showEnable")
                .action("enable")
                .priority(4)
                .grant(Perm.WRITE("RCCore:ConfigureScheduleMgr"))
                );

        // disable action
        items.add(MenuItem
                .create(EXEC_DISABLE_ACTION_ID, "configScheduleMenuAction", msg(1))
                .icon(msg(101))
                .renderMethodResultsTrue("showDisable")
                .action("disable")
                .priority(4)
                .grant(Perm.WRITE("RCCore:ConfigureScheduleMgr"))
                );
        
         // open schedule action
        items.add(MenuItem
                .create(EXEC_OPEN_ACTION_ID, "configScheduleMenuAction", msg(2))
                .icon(msg(102))
                .renderOnlySingleSelect()
                .actionEdit("open")
                .priority(2));
                
        // delete schedule action
        items.add(MenuItem
                .create(EXEC_DELETE_ACTION_ID, "configScheduleMenuAction", msg(3))
                .icon(msg(103))
                .renderOnSelect()
                .actionDelete("delete")
                .priority(3));
                        
        // execute action
        items.add(MenuItem
                .create(EXEC_EXECUTE_ACTION_ID, "configScheduleMenuAction", msg(4))
                .icon(msg(104))
                .renderOnSelect()
                .action("execute")
                .priority(5)
                .grant(Perm.EXECUTE("RCCore:ConfigureScheduleMgr"))
                );
        
        // Enable and disable need WRITE permission and execute needs EXECUTE; open and delete
        // carry no grant here, so only their selection rules (one row for open, any selection for
        // delete) limit them.
        return items;
    }
}
