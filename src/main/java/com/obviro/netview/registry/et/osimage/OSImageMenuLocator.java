/*
 * Builds the context menu for the "NR_Archive" entity. The menu has a New container holding image
 * and configlet entries, then Open, Delete and Deploy items. When the IOSImage service reports
 * firmware suppliers, a download container is added with one entry per offered supplier. Every
 * item routes to the "osImageMenuAction" module, which the constructor binds to OSImageActionImpl.
 * buildFirmwareMenu also stores a map from generated item ids to supplier keys in request scope
 * under CurrentFirmwareSupplierList, so it can be looked up later in the same request.
 */
package com.obviro.netview.registry.et.osimage;

import com.obviro.netview.app.osimage.OSImageActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.netrestore.INetRestoreDefs;
import com.obviro.nvsi.netrestore.IOSImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

import release.Development;

public class OSImageMenuLocator extends AbstractMenuLocator {

  static final String MSG_CAT = "menu.osimages"; //$NON-NLS-1$

  public static final String EXEC_NEWMENU_ACTION_ID = "NewMenu";
  public static final String EXEC_NEW_ACTION_ID = "New";
  public static final String EXEC_OPEN_ACTION_ID = "Open";
  public static final String EXEC_DELETE_ACTION_ID = "Delete";
  public static final String EXEC_DOWNLOAD_MENU_ID = "DownloadMenu";
  public static final String EXEC_DOWNLOAD_ACTION_ID = "DownloadAction";
  public static final String EXEC_NEW_CONFIGLET_ACTION_ID = "NewConfiglet";

  public static final String FIRMWARE_SUPPLIER_PREFIX_ID = "FirmwareSupplier_";
  public static final String FIRMWARE_SUPPLIER_KEY = "CurrentFirmwareSupplierList";
  public static final String EXEC_DEPLOY_SELECT_ACTION_ID = "DeployOnSelect";
  /**
   * Resolved lazily by getService and then kept for the life of this locator.
   */
  private IOSImage service;
  private static final String DELL_DNOS = "Dell DNOS";
  private static final String DELL_FTOS = "Dell FTOS";

  public OSImageMenuLocator() {
    super(MSG_CAT, "NR_Archive", "localization.osimage_messages");

    // Binds the module name used by every menu item below to OSImageActionImpl.
    addModule("osImageMenuAction", OSImageActionImpl.class);
  }

  @Override
  public List<BaseMenuDescriptor<?>> locate() {
    final List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

    // Icon message numbers are the label numbers plus 100, for example label msg(1) with icon
    // msg(101), and label msg(6) with icon msg(106).
    final MenuContainerDescriptor newGroup = (MenuContainerDescriptor)MenuItem
        .createContainer(EXEC_NEWMENU_ACTION_ID, "osImageMenuAction", msg(1))
        .priority(-3).icon(msg(101));

    newGroup.add(MenuItem.create(EXEC_NEW_ACTION_ID, "osImageMenuAction", msg(6))
        .icon(msg(106))
        .actionNew("newImage")
        .priority(-3));

    newGroup.add(MenuItem
        .create(EXEC_NEW_CONFIGLET_ACTION_ID, "osImageMenuAction", msg(7))
        .icon(msg(107))
        .actionNew("newConfiglet")
        .priority(-3));

    items.add(newGroup);

    // Open renders only for a single selection, while Delete renders whenever anything is
    // selected.
    items.add(MenuItem
        .create(EXEC_OPEN_ACTION_ID, "osImageMenuAction", msg(2))
        .icon(msg(102))
        .renderOnlySingleSelect()
        .priority(-2)
            .actionEdit("openImage"));

    items.add(MenuItem.create(EXEC_DELETE_ACTION_ID, "osImageMenuAction",
        msg(3))
            .icon(msg(103))
            .renderOnSelect()
            .lower()
                .actionDelete("deleteImage"));

    // Whether Deploy renders is decided by the result of the showDeploy method rather than by
    // selection.
    items.add(MenuItem
        .create(EXEC_DEPLOY_SELECT_ACTION_ID, "osImageMenuAction", msg(4))
        .icon(msg(104))
        .renderMethodResultsTrue("showDeploy").action("deploy"));

    final Map<INetRestoreDefs.FirmwareSupplierType, Map<String, String>> firmwareProviders = getService()
        .getFirmwareSuppliers();
    // MapUtils.isNotEmpty treats null and empty the same way, so in either case there is no
    // download container and no scoped id map is stored.
    if (MapUtils.isNotEmpty(firmwareProviders)) {
      items.add(buildFirmwareMenu(firmwareProviders));
    }

    return items;
  }

  private BaseMenuDescriptor<?> buildFirmwareMenu(
      Map<INetRestoreDefs.FirmwareSupplierType, Map<String, String>> firmwareProviders) {
    final MenuContainerDescriptor root = (MenuContainerDescriptor)MenuItem
        .createContainer(EXEC_DOWNLOAD_MENU_ID, "osImageMenuAction", msg(5))
        .icon(msg(105));
    final Map<String, String> staticGroupMap = new HashMap<String, String>();
    INetRestoreDefs.FirmwareSupplierType firmwareSupplierType = null;
    // The index advances only for offered suppliers and runs across all supplier types, so ids
    // stay unique: two offered entries under one type and one under another yield
    // FirmwareSupplier_0, _1 and _2.
    int index = 0;

    for (final Map.Entry<INetRestoreDefs.FirmwareSupplierType, Map<String, String>> entryTypes : firmwareProviders
        .entrySet()) {
      firmwareSupplierType = entryTypes.getKey();
      for (final Map.Entry<String, String> entry : entryTypes.getValue().entrySet()) {
        // Outside of all-deployments builds only the Dell suppliers are offered
        if (Development.isAllDeployments || entry.getValue().equals(DELL_FTOS) || entry.getValue().equals(DELL_DNOS)) {
          final String id = FIRMWARE_SUPPLIER_PREFIX_ID + index;
          // Only BackendAutoDownload and NavigateToWebsiteURL entries get a menu item; an entry of
          // any other type still consumes an index and gets a map entry below.
          if (firmwareSupplierType == INetRestoreDefs.FirmwareSupplierType.BackendAutoDownload) {
            root.add(MenuItem
                .create(id, "osImageMenuAction", entry.getValue())
                .action("downloadAction")
                .icon(msg(105)));
          } else if (firmwareSupplierType == INetRestoreDefs.FirmwareSupplierType.NavigateToWebsiteURL) {
            root.add(MenuItem.create(id, "osImageMenuAction",
                entry.getValue()).icon(msg(105))
                    .navigateURL(
                        "#{CONTEXT" + ".navigateToURL('" + index + "')}",
                        "_blank"));
          }
          // Maps the generated id to the supplier's key in the inner map; the visible label is the
          // map value.
          staticGroupMap.put(id, entry.getKey());
          index++;
        }
      }
    }

    // Each build replaces the request-scoped map, so it always matches the menu just built.
    Registry.setScopedValue(Scope.REQUEST, FIRMWARE_SUPPLIER_KEY, staticGroupMap);

    return root;
  }

  private IOSImage getService() {
    // The service is fetched on the first call only; later calls return the cached instance.
    if (service == null) {
      service = ServiceFactory.get(IOSImage.class);
    }

    return service;
  }

}
