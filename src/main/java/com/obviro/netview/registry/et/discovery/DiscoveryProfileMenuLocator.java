/*
 * Builds the context menu for discovery profiles: the constructor binds the action module name
 * that every item uses, and each call to locate assembles a fresh list of new, open, delete,
 * inspect, execute, quick discovery, schedule, copy and audit entries. Which new-profile entries
 * appear, and whether quick discovery is offered with nothing selected, depend on the MSP flag,
 * the current domain id and the number of known sites, all read from NVManager at call time.
 * Permissions are attached per item with grant, and selection rules with the render methods.
 */
package com.obviro.netview.registry.et.discovery;

import com.obviro.netview.app.discovery.DiscoveryProfileActionImpl;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryProfileMenuLocator extends AbstractMenuLocator {

	private static final String MSG_CAT = "menu.discovery.profile";

	private static final String NEW_ACTION_ID = "ProfileNew";

	private static final String NEW_ACTION_SITE_ID = "ProfileNewSite";

	private static final String OPEN_ACTION_ID = "ProfileOpen";

	private static final String DELETE_ACTION_ID = "ProfileDelete";

	private static final String INSPECT_ACTION_ID = "ProfileInspect";

	private static final String EXECUTE_ACTION_ID = "ProfileExecute";

	private static final String SCHEDULE_ACTION_ID = "ProfileSchedule";

	private static final String DISCOVER_ACTION_ID = "DiscoverExecute";

	private static final String DISCOVER_ACTION_ID_2 = "DiscoverExecute2";
	
	private static final String COPY_ACTION_ID = "DiscoverCopy";
	
	private static final String AUDIT_ACTION_ID = "DiscoverAudit";
	
	
	public DiscoveryProfileMenuLocator() {
		// The second argument, DiscoveryProfile, is the key under which Loader registers this
		// locator and the message bundle named in the third argument.
		super(MSG_CAT, "DiscoveryProfile", "localization.discovery_profile_messages");

		// Every item below passes this module name, discoveryProfileMenuAction, as its second
		// argument, so renaming it here means renaming it in each MenuItem call.
		addModule("discoveryProfileMenuAction", DiscoveryProfileActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		final List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

		// The two-choice container appears only when MSP is on, the user is in domain 0 and the
		// site map holds at least two entries; with one site, or in any other domain, the plain
		// single New item is added instead.
		if (NVManager.isMSPEnabled() && NVManager.getDomainId() == 0
				&& NVManager.getDomainIdToSiteNameMap().size() > 1) {
			final MenuContainerDescriptor newGroup = MenuItem.createContainer("NewGrpId", "discoveryProfileMenuAction",
					msg(0)).icon(msg(100)).priority(-4).grant(Perm.ADD("RCCore:DiscoveryProfiles")); 
			newGroup.add(MenuItem.create(NEW_ACTION_ID, "discoveryProfileMenuAction", msg(1000)).icon(msg(100))
					.actionNew("newProfile").priority(-1));

			newGroup.add(MenuItem.create(NEW_ACTION_SITE_ID, "discoveryProfileMenuAction", msg(1001)).icon(msg(100))
					.actionNew("newProfileSite").priority(0));

			items.add(newGroup);
		} else {
			items.add(MenuItem.create(NEW_ACTION_ID, "discoveryProfileMenuAction", msg(0)).icon(msg(100))
					.actionNew("newProfile").priority(-3));
		}

		items.add(MenuItem.create(OPEN_ACTION_ID, "discoveryProfileMenuAction", msg(1)).icon(msg(101))
				.renderOnlySingleSelect().actionEdit("openProfile").priority(-2));
		items.add(MenuItem.create(DELETE_ACTION_ID, "discoveryProfileMenuAction", msg(2)).icon(msg(102))
				.renderOnSelect().actionDelete("deleteProfile").lower());
		items.add(MenuItem.create(INSPECT_ACTION_ID, "discoveryProfileMenuAction", msg(3)).icon(msg(103)).grant(Perm.EXECUTE("RCCore:DeviceDiscovery"))
				.renderOnlySingleSelect().action("inspectProfile").priority(5));
		items.add(MenuItem.create(EXECUTE_ACTION_ID, "discoveryProfileMenuAction", msg(4)).icon(msg(104)).grant(Perm.EXECUTE("RCCore:DeviceDiscovery"))
				.renderOnlySingleSelect().action("executeProfile").priority(4));
		items.add(MenuItem.create(DISCOVER_ACTION_ID, "discoveryProfileMenuAction", msg(5)).icon(msg(104)).grant(Perm.EXECUTE("RCCore:DeviceDiscovery"))
				.renderOnlySingleSelect().action("quickDiscovery").priority(6));
		// This second quick discovery entry reuses the label and action but renders with no
		// selection, so outside domain 0 quick discovery is offered only when exactly one profile
		// is selected.
		if(NVManager.getDomainId() == 0){
			items.add(MenuItem.create(DISCOVER_ACTION_ID_2, "discoveryProfileMenuAction", msg(5)).icon(msg(104)).grant(Perm.EXECUTE("RCCore:DeviceDiscovery"))
					.renderOnNoSelect().action("quickDiscovery").priority(6));
		}
		items.add(MenuItem.create(SCHEDULE_ACTION_ID, "discoveryProfileMenuAction", msg(6)).icon(msg(105))
				.renderOnlySingleSelect().action("scheduleDiscovery").priority(7));
		items.add(MenuItem.create(COPY_ACTION_ID, "discoveryProfileMenuAction", msg(7)).icon(msg(107))
				.renderOnlySingleSelect().action("copyProfile").priority(3));
		items.add(MenuItem.create(AUDIT_ACTION_ID, "discoveryProfileMenuAction", msg(8)).icon(msg(108))
				.renderOnlySingleSelect().action("auditProfile").priority(10));
		
		
		return items;
	}
	
}
