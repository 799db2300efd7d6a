/*
 * Registers snapin panels for the NFV-VIM type: a default-exclude flag, then three snapin
 * definitions for hypervisors, VDU reservations and VIM metrics, all stored in the shared
 * Registry. `register` is the single public entry point and delegates to the general group.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.app.nfv.snapin.Hypervisors;
import com.obviro.netview.app.nfv.snapin.VduReservations;
import com.obviro.netview.app.nfv.snapin.VimMetrics;
import com.obviro.netview.registry.et.EqMgr.EQMGRViewDefs;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

/**
 * Sets NFV Default Snapin panels
 */
public class NfvRegisterSnapinPanels implements EQMGRViewDefs {

	public static void register() {		
		registerSnapin_General();
	}

	private static void registerSnapin_General() {
		Registry.register(RegistryType.SNAPIN_DEFAULT_EXCLUDE, "NFV-VIM", true);
		Registry.register(RegistryType.SNAPIN_DEFINITION, "NFV-VIM",
				SnapinDescriptor.create("HypervisorsSnpId", Hypervisors.class));
		Registry.register(RegistryType.SNAPIN_DEFINITION, "NFV-VIM",
				SnapinDescriptor.create("VduReservationsSnpId", VduReservations.class));
		Registry.register(RegistryType.SNAPIN_DEFINITION, "NFV-VIM",
				SnapinDescriptor.create("NfvVimDiskSnpId", VimMetrics.class));
		
	}

}
