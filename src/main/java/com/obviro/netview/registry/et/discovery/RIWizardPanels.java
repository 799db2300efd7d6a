/*
 * Registers the five discovery profile wizard panels against the DiscoveryProfile entity type;
 * register is the public entry, called from the discovery Loader, and it delegates to one private
 * method.
 */
package com.obviro.netview.registry.et.discovery;

import com.obviro.netview.app.discovery.wizard.DiscoveryWizardGeneral;
import com.obviro.netview.app.discovery.wizard.DiscoveryWizardInspect;
import com.obviro.netview.app.discovery.wizard.DiscoveryWizardNetwork;
import com.obviro.netview.app.discovery.wizard.DiscoveryWizardResults;
import com.obviro.netview.app.discovery.wizard.DiscoveryWizardTasks;
import com.obviro.nvcore.config.manager.wizard.WizardViewDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

public class RIWizardPanels {
    public static void register() {
        register_DiscoveryWizard();
    }

    private static void register_DiscoveryWizard() {
        // Each call adds one panel with a view id, its panel class and a number; the numbers run 1
        // through 5 in call order: General, Network, Activities, Inspect, Results.
        Registry.register(RegistryType.ENTITY_WIZARD_VIEW, "DiscoveryProfile", WizardViewDescriptor.create("dpWizS0General", DiscoveryWizardGeneral.class, 1));
        Registry.register(RegistryType.ENTITY_WIZARD_VIEW, "DiscoveryProfile", WizardViewDescriptor.create("dpWizS0Network", DiscoveryWizardNetwork.class, 2));
        Registry.register(RegistryType.ENTITY_WIZARD_VIEW, "DiscoveryProfile", WizardViewDescriptor.create("dpWizS0Activities", DiscoveryWizardTasks.class, 3));
        Registry.register(RegistryType.ENTITY_WIZARD_VIEW, "DiscoveryProfile", WizardViewDescriptor.create("dpWizS0Inspect", DiscoveryWizardInspect.class, 4));
        Registry.register(RegistryType.ENTITY_WIZARD_VIEW, "DiscoveryProfile", WizardViewDescriptor.create("dpWizS0Results", DiscoveryWizardResults.class, 5));
    }
}
