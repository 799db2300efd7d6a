/*
 * Registers the OS image files snap-in, OSImageFilesSnapIn under id "OSImageFilesSnpId", for the
 * "NR_Archive" entity. Loader calls register, which delegates to a single private registration
 * method.
 */
package com.obviro.netview.registry.et.osimage;

import com.obviro.netview.app.osimage.snapin.OSImageFilesSnapIn;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.netrestore.INetRestoreDefs;

public class RISnapinPanels implements INetRestoreDefs {

  public static final String DETAILS_SNAP_ID = "NROSImage_Details";

  public static void register() {
    registerMonitorSummary();
  }

  private static void registerMonitorSummary() {
    Registry.register(RegistryType.SNAPIN_DEFINITION,
        "NR_Archive",
        SnapinDescriptor.create(
            "OSImageFilesSnpId",
            OSImageFilesSnapIn.class));
  }
}
