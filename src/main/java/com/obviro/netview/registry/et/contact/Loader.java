/*
 * Wires the Contact entity into the registry: message bundle, import/export type, columns, column
 * dependencies, tooltip, alarm summary snap-in, two context menus, permission mapping and a
 * multi-selection flag. The class is also its own column registrant. registerColumns receives this
 * object, whose apply maps a ViewContext to a column list.
 */
package com.obviro.netview.registry.et.contact;

import com.obviro.netview.app.eqmgr.snapin.EquipmentAlarmsSummary;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ToolTipContext;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.nvsi.core.model.ImportExportType;

import java.util.ArrayList;
import java.util.List;

@RegistryImport(priority = 5)
public class Loader implements IRegistryImporter, IColumnRegistrant {
  public void register() {
    Registry.register(RegistryType.MESSAGE_BUNDLE, "Contact", "localization.contact_messages");
    Registry.register(RegistryType.IMPORT_EXPORT, "Contact", ImportExportType.CONTACT);
    Registry.registerColumns("Contact", this);
    // The dependencies use full column keys for the work email, cell, pager, fax and ID fields.
    // The loop below builds the four custom keys from the same "RedCell.Config.Contact_" prefix,
    // so i = 3 gives "RedCell.Config.Contact_Custom3".
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "Contact", "RedCell.Config.Contact_WorkEmail");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "Contact", "RedCell.Config.Contact_WorkCell");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "Contact", "RedCell.Config.Contact_WorkPager");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "Contact", "RedCell.Config.Contact_WorkFax");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "Contact", "RedCell.Config.Contact_ContactID");
    String customPrefix = "RedCell.Config.Contact_";
    // Custom columns Contact_Custom1 .. Contact_Custom4
    for (int i = 1; i <= 4; i++)
      Registry.register(RegistryType.COLUMN_DEPENDENCY, "Contact", customPrefix + "Custom" + i); 
    // The tooltip for the ContactID column uses the USER_DATASOURCE context. The same column is
    // also the first one in the summary view.
    Registry.registerToolTip("Contact", "RedCell.Config.Contact_ContactID", ToolTipContext.USER_DATASOURCE);
    Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "Contact", 
      SnapinDescriptor.create("contactAlarmSumSI", EquipmentAlarmsSummary.class));
    Registry.register(RegistryType.CONTEXT_MENU, "Contact", new ContactMenuLocator());
    // ContactMenuLocator is created here, while DetailsMenuLocator is the shared instance from
    // getInstance. Both add items to the Contact menu.
    Registry.register(RegistryType.CONTEXT_MENU, "Contact", DetailsMenuLocator.getInstance());
    PermissionManager.registerEntityToPerm("RCCore:ConfigureContacts", "Contact");
    // Sets the MINIMIZED_SUPPORTS_MULTISELECTION flag to TRUE for Contact.
    Registry.register(RegistryType.MINIMIZED_SUPPORTS_MULTISELECTION, "Contact", Boolean.TRUE);
  }
  
  /**
   * Only SUMMARY produces a list. FULL and SELECTION call helpers that return null, and any
   * ViewContext value not named in the switch falls through to null too.
   */
  public List<ColumnDescriptor> apply(ViewContext from) {
    switch (from) {
      case SUMMARY:
        return createSummary();
      case FULL:
        return createAll();
      case SELECTION:
        return createSelection();
    } 
    return null;
  }
  
  private List<ColumnDescriptor> createSelection() {
    return null;
  }
  
  private List<ColumnDescriptor> createAll() {
    return null;
  }
  
  private List<ColumnDescriptor> createSummary() {
    // Returns five columns in a fixed order. ContactID comes first and uses the summary view
    // function from UserColumnFunctions. Company, first name, last name and work phone follow with
    // no view set.
    List<ColumnDescriptor> imports = new ArrayList<>();
    imports.add(
        ColumnDescriptor.create("RedCell.Config.Contact_ContactID")
        .view(UserColumnFunctions.summary()));
    imports.add(ColumnDescriptor.create("RedCell.Config.Contact_Company"));
    imports.add(ColumnDescriptor.create("RedCell.Config.Contact_FirstName"));
    imports.add(ColumnDescriptor.create("RedCell.Config.Contact_LastName"));
    imports.add(ColumnDescriptor.create("RedCell.Config.Contact_WorkPhone"));
    return imports;
  }
}
