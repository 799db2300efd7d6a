package com.obviro.netview.registry.et.link;

import com.obviro.netview.app.link.LinkActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvcore.msg.IMessages;

import java.util.ArrayList;
import java.util.List;

/***************************************************************
 * <code>LinkMenuLocator</code> class represents
 * right click menu for a link based on 
 * which context the locator requires.
 * 
 * <p>If the entityType is a Link then the create, open,
 * delete and discover link options are provided.</p>
 *
 * <p>If the entityType is an EquipmentManager then a link
 * submenu with the create and discover link options is
 * provided.</p>
 *
 * <p>If the entityType is a Port or an Interface then a link
 * submenu with the create link option is provided.</p>
 * **************************************************************/
public class LinkMenuLocator extends AbstractMenuLocator {

    // root category for menu items in this locator.
    public static final String MSG_CAT = "link.menu";
    
    public static final String LINK_ID = "menuLink";
    public static final String CREATE_ID = "createLink";    
    public static final String OPEN_ID = "openLink";
    public static final String DELETE_ID = "deleteLink";
    public static final String DISCOVER_ID = "discoverLink";      
    
    /** <code>entityType</code> attribute represents 
     * the entity type to be considered for the menu */
    private String entityType;
    
    /** <code>msg</code> attribute represents custom messages
     * specific for the Link action */
    private IMessages msg = MessageFactory.load("localization.link_messages");

    /**
     * Private so that every locator is built with an entity type; the public constructor chains
     * here to register the action module first.
     */
    private LinkMenuLocator() {
        super(MSG_CAT, "Link", "localization.link_messages");
        addModule("linkMgrMenuAction", LinkActionImpl.class);
    }
    
    public LinkMenuLocator(String entityType) {
        this();
        this.entityType = entityType;
    }
    
    /***************************************************************
     * Generates the list of menu items to be displayed  on the context
     * menu for the selected row. 
     * <p>
     * {@inheritDoc}
     **************************************************************/
    
    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
        
        // A null entity type throws here; a type matching no branch yields an empty menu.
        if (entityType.equals("Link")) {
            
            // The create item invokes "createNewLink" for Link rows, while the nested create items
            // below invoke "createLink".
            items.add(MenuItem.create(CREATE_ID, "linkMgrMenuAction", msg(4))
                    .icon(msg(104))
                    .priority(-3)
                    .action("createNewLink")
                    .grant(new Perm[]{Perm.ADD("RCCore:ConfigureLinks")}));

            // The cast is needed because the chained calls return a type lacking action(); open is
            // shown only when exactly one row is selected.
            items.add(MenuItem.create(OPEN_ID, "linkMgrMenuAction", msg(1))
                    .icon(msg(101))
                    .priority(-2)
                    .renderOnlySingleSelect()
                    .action("openLink")
                    .grant(new Perm[]{Perm.WRITE("RCCore:ConfigureLinks")}));
            
            // The double cast goes through Object because the builder type cannot be cast
            // directly; delete appears whenever rows are selected and asks for confirmation before
            // running "deleteLink".
            items.add(((UserMenuItemDescriptor) (Object) MenuItem.create(DELETE_ID, "linkMgrMenuAction", msg(2))
                    .icon(msg(102))
                    .lower()
                    .renderOnSelect())
                    .grant(new Perm[]{Perm.DELETE("RCCore:ConfigureLinks")})
                    .actionConfirm("deleteLink", AlertType.RESTRICTED,
                            msg.get("link.action", "delete.confirm"),
                            msg.get("link.action", "delete.yes"),
                            MessageFactory.get("button.cancel", 1)));
            
            // The action name "disoverLinksForDomain" is matched by name against the action
            // module, so its spelling must stay as it is.
            items.add(MenuItem.create(DISCOVER_ID, "linkMgrMenuAction", msg(3))
                    .icon(msg(103))
                    .action("disoverLinksForDomain")
                    .grant(new Perm[]{Perm.WRITE("RCCore:ConfigureLinks")}));
            
        } else if (entityType.equals("EquipmentManager")) {
            
            // For equipment managers both entries sit in a "Link" submenu that needs write
            // permission, while its create entry needs add permission.
            MenuContainerDescriptor linkContainer = (MenuContainerDescriptor) MenuItem
                    .createContainer(LINK_ID, "linkMgrMenuAction", msg(5))
                    .grant(new Perm[]{Perm.WRITE("RCCore:ConfigureLinks")})
                    .icon(msg(105));
                
            // Create is shown only when "showCreateLink" on the action module returns true.
            linkContainer.add((BaseMenuDescriptor<?>) MenuItem.create(CREATE_ID, "linkMgrMenuAction", msg(4))
                    .icon(msg(104))
                    .priority(-3)
                    .renderMethodResultsTrue("showCreateLink")
                    .action("createLink")
                    .grant(new Perm[]{Perm.ADD("RCCore:ConfigureLinks")}));
            linkContainer.add((BaseMenuDescriptor<?>) MenuItem.create(DISCOVER_ID, "linkMgrMenuAction", msg(3))
                    .icon(msg(103))
                    .action("discoverLinksForDevice")
                    .grant(new Perm[]{Perm.WRITE("RCCore:ConfigureLinks")}));
            items.add(linkContainer);
        } else if (entityType.equals("Port") || entityType.equals("Interface")) {
            // For ports and interfaces the submenu needs add permission and is shown only when
            // rows are selected; its create entry carries no grant of its own.
            MenuContainerDescriptor linkContainer = (MenuContainerDescriptor) MenuItem
                    .createContainer(LINK_ID, "linkMgrMenuAction", msg(5))
                    .icon(msg(105))
                    .grant(new Perm[]{Perm.ADD("RCCore:ConfigureLinks")})
                    .renderOnSelect();
          
            /*
            The create option is only rendered when showCreateLink returns true.
            */
            linkContainer.add((BaseMenuDescriptor<?>) MenuItem.create(CREATE_ID, "linkMgrMenuAction", msg(4))
                    .icon(msg(104))
                    .renderMethodResultsTrue("showCreateLink")
                    .action("createLink"));
                
            items.add(linkContainer);
            
        }
        return items;
    }
}
