/*
 * Registers the circuits message bundle, two context menu locators and the details snap-in, all
 * under the HUAWEI_CIRCUIT key.
 */
package com.obviro.netview.registry.et.circuits;

import com.obviro.netview.registry.common.VisualizeMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

@RegistryImport(priority = 5)
public class Loader implements IRegistryImporter {
  public void register() {
    Registry.register(RegistryType.MESSAGE_BUNDLE, "HUAWEI_CIRCUIT", "localization.circuits_messages");
    // Both locators go under the same key, so the circuit menu offers the circuit items and the
    // visualize items together. The key and bundle name repeat the strings in
    // CircuitsMenuLocator's constructor.
    Registry.register(RegistryType.CONTEXT_MENU, "HUAWEI_CIRCUIT", new CircuitsMenuLocator());
    Registry.register(RegistryType.CONTEXT_MENU, "HUAWEI_CIRCUIT", new VisualizeMenuLocator());
    RISnapinPanels.register();
  }
}
