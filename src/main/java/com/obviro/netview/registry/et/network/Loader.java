/*
 * Registers the VLAN inventory types with the shared registry. register() binds the Vlan,
 * VlanDomain and VlanDomainMembership keys to localization bundles, and binds all four type keys
 * to context-menu locators. The generic DetailsMenuLocator is attached to each of the four types.
 * Vlan also gets VlanMenuLocator and a VisualizeMenuLocator, and VlanDomain gets
 * VlanDomainMenuLocator. The type keys and bundle paths repeat strings declared again in this
 * package's action and locator classes, so a change to one must be made in all of them.
 */
package com.obviro.netview.registry.et.network;

import com.obviro.netview.registry.common.VisualizeMenuLocator;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

@RegistryImport
public class Loader implements IRegistryImporter {
	/**
	 * Registry keys for the four inventory types; each must equal the type string that the
	 * matching action class or locator declares separately, or the registrations and message
	 * lookups would refer to different keys.
	 */
	private static final String VLAN_INVTYPE = "Vlan";
	private static final String VLAN_MEM_INVTYPE = "VlanMembership";
	private static final String VLAN_DOMAIN_INVTYPE = "VlanDomain";
	private static final String VLAN_DOMAIN_MEM_INVTYPE = "VlanDomainMembership";
	/**
	 * Attribute keys written as class name, underscore, field; the action classes find a display
	 * name by the "_name" suffix, which Vlan_name here carries.
	 */
	public static final String[] VLAN_DETAILS = { 
			"com.obviro.network.domain.model.vlan.Vlan_vlanId",
			"com.obviro.network.domain.model.vlan.Vlan_name",
			"com.obviro.network.domain.model.vlan.Vlan_description" 
			};
	public static final String[] VLAN_MEM_DETAILS = { 
			"com.obviro.network.domain.model.vlan.VlanMembership_vlanOid",
			"com.obviro.network.domain.model.vlan.VlanMembership_vlanMembershipDescription",
			"com.obviro.network.domain.model.vlan.VlanMembership_deviceOid",
			"com.obviro.network.domain.model.vlan.VlanMembership_endPointOid" 
			};
	public static final String[] VLAN_DOMAIN_DETAILS = { 
			"com.obviro.network.domain.model.vlan.VlanDomain_name",
			"com.obviro.network.domain.model.vlan.VlanDomain_description" 
			};
	public static final String[] VLAN_DOMAIN_MEM_DETAILS = { 
			"com.obviro.network.domain.model.vlan.VlanDomain_vlanDomainOid",
			"com.obviro.network.domain.model.vlan.VlanDomain_equipmentOid"
			};

	public void register() {

		Registry.register(RegistryType.MESSAGE_BUNDLE, VLAN_INVTYPE, "localization.vlan_messages");
		Registry.register(RegistryType.MESSAGE_BUNDLE, VLAN_DOMAIN_INVTYPE, "localization.vlanDomain_messages");
		Registry.register(RegistryType.MESSAGE_BUNDLE, VLAN_DOMAIN_MEM_INVTYPE, "localization.vlanDomainMem_messages");

		Registry.register(RegistryType.CONTEXT_MENU, VLAN_INVTYPE, DetailsMenuLocator.getInstance());
		Registry.register(RegistryType.CONTEXT_MENU, VLAN_MEM_INVTYPE, DetailsMenuLocator.getInstance());
		Registry.register(RegistryType.CONTEXT_MENU, VLAN_DOMAIN_INVTYPE, DetailsMenuLocator.getInstance());
		Registry.register(RegistryType.CONTEXT_MENU, VLAN_DOMAIN_MEM_INVTYPE, DetailsMenuLocator.getInstance());
		Registry.register(RegistryType.CONTEXT_MENU, VLAN_INVTYPE, VlanMenuLocator.getInstance());
		Registry.register(RegistryType.CONTEXT_MENU, VLAN_DOMAIN_INVTYPE, VlanDomainMenuLocator.getInstance());
		Registry.register(RegistryType.CONTEXT_MENU, VLAN_INVTYPE, new VisualizeMenuLocator());
	}
}
