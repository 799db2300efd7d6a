/*
 * Builds the context menu for the general scheduler view ("ScheduleMgr"), in the same shape as the
 * configuration-management locator. The menu has a "new" submenu with one entry per schedule type
 * from IScheduleService, then fixed enable, disable, open, delete and execute actions, all bound
 * to the "scheduleMenuAction" module. It differs in the service call it uses and in dropping the
 * action-group type when that key is registered as ADHOC. It also publishes its map from generated
 * item id to schedule type key under "scheduleTypeKey" in request scope.
 */
package com.obviro.netview.registry.et.ScheduleMgr;

import com.obviro.netview.app.schedule.ScheduleActionImpl;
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
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.schedule.IScheduleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class ScheduleMenuLocator extends AbstractMenuLocator {
    /**
     * Generated ids are this prefix plus a running index (SCHEDULE_TYPE_0, SCHEDULE_TYPE_1, ...),
     * matched to types only through the scheduleTypeMap of the same request.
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
    public ScheduleMenuLocator() {
        // Uses the same "ScheduleMgr" key that Loader registers this locator and its bundle under.
        super(MSG_CAT, "ScheduleMgr", "localization.schedule_messages");
        // Every item here names this module, which is bound to ScheduleActionImpl.
        addModule("scheduleMenuAction", ScheduleActionImpl.class);
    }
    /**
     * Returns an empty map on a null result or an exception, so locate needs no null check and
     * skips the submenu.
     */
    private Map<String, String> getScheduleTypes() {
        IScheduleService service = ServiceFactory.get(IScheduleService.class);
        Map<String, String> types = new HashMap<String, String>();
        try {
            Map<String, String> schedTypes = service.getScheduleTypes();
            if (schedTypes!=null) {
                // When "RC-ActionGroupScheduleType" is registered as an ADHOC entry, that type is
                // dropped before copying and gets no "new" entry; otherwise every reported type is
                // listed.
                if (Registry.isRegistered(RegistryType.ADHOC, "RC-ActionGroupScheduleType")) {
                    schedTypes.remove("RC-ActionGroupScheduleType");
                }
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
        // Counts types in the map's iteration order, which a HashMap does not fix, so ids are not
        // stable between calls.
        int index = 0;
        Map<String, String> scheduleTypeMap = new HashMap<String, String>();
        // Sorting by description orders the submenu alphabetically by its label; equal
        // descriptions leave only the later item, while both ids stay in scheduleTypeMap.
        Map<String,UserMenuItemDescriptor> sortedItemsMap = new TreeMap<String,UserMenuItemDescriptor>();
        
        Map<String, String> categoryMap = getScheduleTypes();
        if (MapUtils.isNotEmpty(categoryMap)) {
            // Priority 1 puts this submenu ahead of open (2), delete (3), enable and disable (4)
            // and execute (5); it requires ADD permission.
            MenuContainerDescriptor newContainer = MenuItem.createContainer(EXEC_NEW_ACTION_ID, "scheduleMenuAction", msg(5))
                    .icon(msg(105)).priority(1).grant(Perm.ADD("RCCore:ConfigureScheduleMgr"));
            Iterator<Map.Entry<String, String>> iter = categoryMap.entrySet().iterator();
            while (iter.hasNext()){
                Map.Entry<String, String> entry = iter.next();
                String scheduleType = entry.getKey();
                String description = entry.getValue();
                String id = SCHEDULE_TYPE_PREFIX+index;
                sortedItemsMap.put(description,MenuItem.create(id, "scheduleMenuAction", description).action("newSchedule").icon(msg(105)));
                // For example SCHEDULE_TYPE_1 to the second type key visited, letting the
                // "newSchedule" handler find the chosen type.
                scheduleTypeMap.put(id, scheduleType);
                index++;
            }
            if(MapUtils.isNotEmpty(sortedItemsMap)){
                for(UserMenuItemDescriptor menuItem : sortedItemsMap.values()){
                    newContainer.add(menuItem);
                }
            }
            // Only a container that received children is added.
            if(CollectionUtils.isNotEmpty(newContainer.getChildren())){
                items.add(newContainer);
            }
        }
        // Stored on every call, empty when no types were found.
        Registry.setScopedValue(Scope.REQUEST, "scheduleTypeKey", scheduleTypeMap);
        
        // enable action
        items.add(MenuItem
                .create(EXEC_ENABLE_ACTION_ID, "scheduleMenuAction", msg(0))
                .icon(msg(100))
                .renderMethodResultsTrue("showEnable")
                .action("enable")
                .priority(4)
                .grant(Perm.WRITE("RCCore:ConfigureScheduleMgr"))
                );

        // disable action
        items.add(MenuItem
                .create(EXEC_DISABLE_ACTION_ID, "scheduleMenuAction", msg(1))
                .icon(msg(101))
                .renderMethodResultsTrue("showDisable")
                .action("disable")
                .priority(4)
                .grant(Perm.WRITE("RCCore:ConfigureScheduleMgr"))
                );
        
         // open schedule action
        items.add(MenuItem
                .create(EXEC_OPEN_ACTION_ID, "scheduleMenuAction", msg(2))
                .icon(msg(102))
                .renderOnlySingleSelect()
                .actionEdit("open")
                .priority(2));
                
        // delete schedule action
        items.add(MenuItem
                .create(EXEC_DELETE_ACTION_ID, "scheduleMenuAction", msg(3))
                .icon(msg(103))
                .renderOnSelect()
                .actionDelete("delete")
                .priority(3));
                        
        // execute action
        items.add(MenuItem
                .create(EXEC_EXECUTE_ACTION_ID, "scheduleMenuAction", msg(4))
                .icon(msg(104))
                .renderOnSelect()
                .action("execute")
                .priority(5)
                .grant(Perm.EXECUTE("RCCore:ConfigureScheduleMgr"))
                );
        
        // Enable and disable need WRITE and execute needs EXECUTE; open (one selected row) and
        // delete (any selection) carry no grant here.
        return items;
    }
}
