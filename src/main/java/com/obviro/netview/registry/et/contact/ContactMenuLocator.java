/*
 * Supplies the Contact context menu with new, open and delete items. New and open are bound to
 * ContactActionImpl through the contactMenuAction module, with labels from msg(0) and msg(1) and
 * icons from msg(100) and msg(101). Delete is built with createDefault from its id alone, with no
 * module or message index.
 */
package com.obviro.netview.registry.et.contact;

import com.obviro.netview.app.contact.ContactActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class ContactMenuLocator extends AbstractMenuLocator {
  private static final String MSG_CAT = "menu.contact";
  
  private static final String NEW_ACTION_ID = "ContactNew";
  
  private static final String OPEN_ACTION_ID = "ContactOpen";
  
  private static final String DELETE_ACTION_ID = "ContactDelete";
  
  public ContactMenuLocator() {
    super("menu.contact", "Contact", "localization.contact_messages");
    addModule("contactMenuAction", ContactActionImpl.class);
  }
  
  public List<BaseMenuDescriptor<?>> locate() {
    List<BaseMenuDescriptor<?>> items = new ArrayList<>();
    // New has no selection rule. Open is rendered only for a single selected contact, and delete
    // is rendered on any selection.
    items.add(MenuItem.create("ContactNew", "contactMenuAction", msg(0)).icon(msg(100))
      .actionNew("newContact").priority(-1));
    items.add(((UserMenuItemDescriptor)(Object)MenuItem.create("ContactOpen", "contactMenuAction", msg(1)).icon(msg(101)).renderOnlySingleSelect())
      .actionEdit("openContact").priority(0));
    items.add(((DefaultMenuItemDescriptor)(Object)
      MenuItem.createDefault("ContactDelete").actionDelete()
      .renderOnSelect())
      .lower());
    return items;
  }
}
