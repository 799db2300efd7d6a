/*
 * Registers everything the "RTCPSession" entity type needs with the shared Registry: its message
 * bundle, column dependencies, context-menu locators, a snap-in flag, the snap-in panels and a
 * permission mapping. All of this happens in register(), and every entry is keyed on the same
 * entity name. The class holds no state of its own.
 */
package com.obviro.netview.registry.et.RTCPSession;

import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.rtcp.IRTCPDefs;

/**
 * This loader is responsible for loading RTCP Session entities.
 */
@RegistryImport
public class Loader implements IRegistryImporter, IRTCPDefs {

	public void register() {

		Registry.register(RegistryType.MESSAGE_BUNDLE, "RTCPSession", "localization.rtcp_messages");
		// Nine of these dependencies cover the average, minimum and maximum of jitter, latency and
		// packet loss; the tenth is the domain name.
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RTCPSession", "com.obviro.rtcp.session.RTCPSession_AvgJitter");
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RTCPSession", "com.obviro.rtcp.session.RTCPSession_MinJitter");
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RTCPSession", "com.obviro.rtcp.session.RTCPSession_MaxJitter");
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RTCPSession", "com.obviro.rtcp.session.RTCPSession_AvgLatency");
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RTCPSession", "com.obviro.rtcp.session.RTCPSession_MinLatency");
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RTCPSession", "com.obviro.rtcp.session.RTCPSession_MaxLatency");
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RTCPSession", "com.obviro.rtcp.session.RTCPSession_AvgPacketLoss");
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RTCPSession", "com.obviro.rtcp.session.RTCPSession_MinPacketLoss");
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RTCPSession", "com.obviro.rtcp.session.RTCPSession_MaxPacketLoss");
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RTCPSession", "com.obviro.rtcp.session.RTCPSession_DomainName");

		// Two locators share the same key: a new session-specific locator built here, and the
		// shared DetailsMenuLocator singleton.
		Registry.register(RegistryType.CONTEXT_MENU, "RTCPSession", new SessionMenuLocator());
		Registry.register(RegistryType.CONTEXT_MENU, "RTCPSession", DetailsMenuLocator.getInstance());

		Registry.register(RegistryType.SNAPIN_DEFAULT_EXCLUDE, "RTCPSession", true);
		// The snap-in descriptors are registered in RISnapinPanels, under the same entity key.
		RISnapinPanels.register();
		// This maps the entity to "RTCP:ConfigureSessions", while the menu item in
		// SessionMenuLocator is granted by "RTCP:ConfigureDomains".
		PermissionManager.registerEntityToPerm("RTCP:ConfigureSessions", "RTCPSession");
	}
}
