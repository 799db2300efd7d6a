/*
 * Registers three wizard views for the "SC-ServiceDiscoveryGroup" key under
 * RegistryType.ENTITY_WIZARD_VIEW; each pairs an id with a view class and a number, and register()
 * is the single public entry.
 */
package com.obviro.netview.registry.et.service;

import com.obviro.netview.app.service.editor.discovery.ServiceDiscoveryWizardGeneral;
import com.obviro.netview.app.service.editor.discovery.ServiceDiscoveryWizardResults;
import com.obviro.netview.app.service.editor.discovery.ServiceDiscoveryWizardTargets;
import com.obviro.nvcore.config.manager.wizard.WizardViewDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

public class RIWizardPanels
{
    public static void register()
    {
        register_DiscoveryWizard();
    }

    private static void register_DiscoveryWizard()
    {
        // The last argument of WizardViewDescriptor.create runs 1, 2, 3 in the same order as the
        // calls: general, targets, results.
        Registry.register( RegistryType.ENTITY_WIZARD_VIEW, "SC-ServiceDiscoveryGroup",
                           WizardViewDescriptor.create( "svdscWizGeneral", ServiceDiscoveryWizardGeneral.class, 1 ) );

        Registry.register( RegistryType.ENTITY_WIZARD_VIEW, "SC-ServiceDiscoveryGroup",
                           WizardViewDescriptor.create( "svdscWizTargets", ServiceDiscoveryWizardTargets.class, 2 ) );

        Registry.register( RegistryType.ENTITY_WIZARD_VIEW, "SC-ServiceDiscoveryGroup",
                           WizardViewDescriptor.create( "svdscWizResult", ServiceDiscoveryWizardResults.class, 3 ) );
    }
}
