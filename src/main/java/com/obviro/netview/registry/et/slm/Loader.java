/*
 * Attaches the equipment manager's details context menu to six SLM component entity types when the
 * registry importer runs.
 */
package com.obviro.netview.registry.et.slm;

import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

@RegistryImport
public class Loader implements IRegistryImporter {

  @Override
  public void register() {
    // No locator of its own is built here. All six keys take whatever
    // DetailsMenuLocator.getInstance() returns, so that locator decides the menu for processor,
    // memory, fan, NIC, power supply and storage extent entries.
    Registry.register(RegistryType.CONTEXT_MENU, "SLM-Processor", DetailsMenuLocator.getInstance());
    Registry.register(RegistryType.CONTEXT_MENU, "SLM-Memory", DetailsMenuLocator.getInstance());
    Registry.register(RegistryType.CONTEXT_MENU, "SLM-FAN", DetailsMenuLocator.getInstance());
    Registry.register(RegistryType.CONTEXT_MENU, "SLM-NIC", DetailsMenuLocator.getInstance());
    Registry.register(RegistryType.CONTEXT_MENU, "SLM-PowerSupply", DetailsMenuLocator.getInstance());
    Registry.register(RegistryType.CONTEXT_MENU, "SLM-StorageExtent", DetailsMenuLocator.getInstance());
  }
}
