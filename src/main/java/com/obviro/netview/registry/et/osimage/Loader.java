/*
 * Registers the "NR_Archive" entity type when the registry importer runs: its message bundle,
 * snap-in, context menu, column sets, column dependencies and governing permission. The loader is
 * also the column registrant, so the registry calls apply with a view context to get the columns
 * for that view. OSDeployTypeFunction renders a deploy-type cell through an EL expression that
 * resolves the row's value against the entity's valid values.
 */
package com.obviro.netview.registry.et.osimage;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

/**
 * OS image entity type register point: messages, snap-ins, menus, columns and permissions.
 */
@RegistryImport
public class Loader implements IRegistryImporter, IColumnRegistrant {

  @Override
  public void register() {
    // The bundle name matches the one passed by OSImageMenuLocator's constructor.
    Registry.register(RegistryType.MESSAGE_BUNDLE, "NR_Archive",
        "localization.osimage_messages");

    // Delegates to RISnapinPanels, which registers the files snap-in for the same entity type.
    RISnapinPanels.register();
    Registry.register(RegistryType.CONTEXT_MENU, "NR_Archive", new OSImageMenuLocator());
    // Passes this loader, whose apply method supplies the column list for each view context.
    Registry.registerColumns("NR_Archive", this);
    
    // Seven dependency registrations follow, naming five distinct attributes; DriverName and
    // ImageTypeName are each registered twice.
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "NR_Archive",
        "com.obviro.redcell.netrestore.Archive_Status");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "NR_Archive",
        "com.obviro.redcell.netrestore.Archive_DriverID");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "NR_Archive",
        "com.obviro.redcell.netrestore.Archive_DriverName");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "NR_Archive",
        "com.obviro.redcell.netrestore.Archive_ImageType");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "NR_Archive",
        "com.obviro.redcell.netrestore.Archive_ImageTypeName");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "NR_Archive",
        "com.obviro.redcell.netrestore.Archive_DriverName");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "NR_Archive",
        "com.obviro.redcell.netrestore.Archive_ImageTypeName");
    // Ties the entity type to the "NR:ConfigureArchives" permission.
    PermissionManager.registerEntityToPerm("NR:ConfigureArchives", "NR_Archive");
  }

  @Override
  public List<ColumnDescriptor> apply(ViewContext from) {
    List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();

    switch (from) {
    case FULL:
      // The icon column is an untitled graphic column, 28 wide, produced by graphicColumn for
      // NR_Archive.
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_Icon")
          .view(UserColumnFunctions.graphicColumn("NR_Archive", true))
          .noTitle().width(28));
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_ArchiveName"));
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_Description"));
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_FileName"));
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_Version"));
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_InstalledDate"));
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_DeployType"));
      // Driver name and image type name are shown under the titles "Device Class" and "Device
      // Family" in every view that lists them.
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_DriverName")
          .titleOverride("Device Class"));
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_ImageTypeName")
          .titleOverride("Device Family"));
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_Status"));
      break;
    case SELECTION:
    // SELECTION falls through to SUMMARY, so both contexts receive identical columns.
    case SUMMARY:
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_Icon")
          .view(UserColumnFunctions.graphicColumn("NR_Archive", true))
          .noTitle().width(28));
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_ArchiveName"));
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_Version"));
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_DeployType"));
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_DriverName")
          .titleOverride("Device Class"));
      imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.Archive_ImageTypeName")
          .titleOverride("Device Family"));
      break;
    default:
      // Callers must handle null for contexts not listed above.
      return null;
    }

    return imports;
  }

  /**
   * Column view function that builds a read-only text cell instead of showing the stored
   * deploy-type value directly.
   */
  public static class OSDeployTypeFunction implements IColumnViewFunction {

    @Override
    public UIComponent apply(ColumnDescriptor col) {
      // The EL looks up the DeployType attribute of NR_Archive in nvManager.entityMap and indexes
      // its combinedValidValues with the row's typed value for the column's own attribute.
      String textEL = String.format("#{nvManager.entityMap['%s'].attributes['%s'].combinedValidValues[dataItem.attributes['%s'].typedValue]}", "NR_Archive", "com.obviro.redcell.netrestore.Archive_DeployType", col.getAttrName());
      // Wraps a single text component, whose value is bound to that expression, in a panel.
      return Component.panel()
          .add(Component.text()
              .ve("value", textEL, String.class)).build();
    }

  }

}
