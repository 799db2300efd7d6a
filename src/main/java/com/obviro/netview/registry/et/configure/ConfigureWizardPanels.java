/*
 * Registers the three views of the DiscreteConfig entity wizard: services, options and results.
 * Each descriptor gets its own number, 1 to 3 in that order. The configure Loader runs this
 * through register() after it adds the menu locator.
 */
package com.obviro.netview.registry.et.configure;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.netview.app.configure.wizard.ConfigureWizardOptions;
import com.obviro.netview.app.configure.wizard.ConfigureWizardResults;
import com.obviro.netview.app.configure.wizard.ConfigureWizardServices;
import com.obviro.nvcore.config.manager.wizard.WizardViewDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

public class ConfigureWizardPanels<T extends AbstractPresentation<T>> {
  public static void register() {
    register_configurationWizard();
  }
  
  private static void register_configurationWizard() {
    // All three views use the DiscreteConfig key, which the configure Loader also uses for its
    // message bundle, so panels and texts share one key.
    Registry.register(RegistryType.ENTITY_WIZARD_VIEW, "DiscreteConfig", 
      WizardViewDescriptor.create("cfWizS0Service", ConfigureWizardServices.class, 1));
    Registry.register(RegistryType.ENTITY_WIZARD_VIEW, "DiscreteConfig", 
      WizardViewDescriptor.create("cfWizS0Options", ConfigureWizardOptions.class, 2));
    Registry.register(RegistryType.ENTITY_WIZARD_VIEW, "DiscreteConfig", 
      WizardViewDescriptor.create("cfWizS0Results", ConfigureWizardResults.class, 3));
  }
}
