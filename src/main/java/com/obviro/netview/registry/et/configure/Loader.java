package com.obviro.netview.registry.et.configure;

import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;

@RegistryImport
public class Loader implements IRegistryImporter {
  /**
   * Registers nothing; the configure menus and wizard panels are not wired here.
   */
  public void register() {}
}
