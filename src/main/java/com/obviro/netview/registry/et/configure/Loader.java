package com.obviro.netview.registry.et.configure;

import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

@RegistryImport
public class Loader implements IRegistryImporter {
  /**
   * Registers the configure wizard's messages and panels and its menu on managed equipment.
   */
  public void register() {
    Registry.register(RegistryType.MESSAGE_BUNDLE, "DiscreteConfig", "localization.discrete_config_messages");
    Registry.register(RegistryType.CONTEXT_MENU, "EquipmentManager", new ConfigureMenuLocator());
    ConfigureWizardPanels.register();
  }
}
