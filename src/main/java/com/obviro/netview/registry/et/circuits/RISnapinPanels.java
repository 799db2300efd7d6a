/*
 * Registers CircuitDetailsSnap under the id circuitDetailsList as the snap-in definition for the
 * HUAWEI_CIRCUIT key. The circuits Loader calls register during its own registration.
 */
package com.obviro.netview.registry.et.circuits;

import com.obviro.netview.app.circuits.CircuitDetailsSnap;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

public class RISnapinPanels {
  public static void register() {
    register_DetailsView();
  }
  
  private static void register_DetailsView() {
    Registry.register(RegistryType.SNAPIN_DEFINITION, "HUAWEI_CIRCUIT", 
      SnapinDescriptor.create("circuitDetailsList", CircuitDetailsSnap.class));
  }
}
