/*
 * Builds the action menu for VNF descriptors in the same way as the record menu. The constructor
 * registers DescriptorsActionImpl under "nfvDescriptorMenuAction", and locate() returns a new flat
 * list of items, with no containers, that all name that key. The items cover create, edit,
 * discovery, branching, staging, delete and audit. Each item has its own render check, and all of
 * them except audit carry a permission grant.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuCommonType;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class VnfdMenuLocator extends AbstractMenuLocator {
	public static final String MSG_CAT = "menu.nfv.action";

	public static final String DETAILS_ACTION_ID = "nfvDetails";
	public static final String NEW_ACTION_ID = "vnfdNew";
	public static final String BRANCH_VNFD_ID = "vnfdBranch";
	public static final String DISCOVER_VNFD_ID = "vnfdDiscover";
	public static final String STAGE_VNF_ID = "vnfrStage";
	public static final String DEL_ACTION_ID = "vnfdDelete";
	public static final String EDIT_ID = "vnfdEdit";
	public static final String TREEEDIT_ID = "vnfdTreeEdit";
	public static final String AUDIT_ID = "vnfdAudit";

	/**
	 * Created at class initialization; getInstance returns this copy.
	 */
	static final VnfdMenuLocator instance = new VnfdMenuLocator();

	public VnfdMenuLocator() {
		super(MSG_CAT, "NFV-NetworkServiceDescriptor", "localization.nfv_messages");

		// This key must match the module argument of each MenuItem.create call in locate().
		addModule("nfvDescriptorMenuAction", DescriptorsActionImpl.class);
	}

	public static VnfdMenuLocator getInstance() {
		return instance;
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = new ArrayList<>();

		items.add(MenuItem.create(uniqueId(NEW_ACTION_ID), "nfvDescriptorMenuAction", msg(4))
				.icon(msg(104)).renderMethodResultsTrue("createEnabled").actionNew("onNew")
				.priority(-10).grant(Perm.ADD("NFV:VnfDescriptor")));

		items.add(MenuItem.create(uniqueId(EDIT_ID), "nfvDescriptorMenuAction", "Edit").priority(-5)
				.icon(msg(105)).renderMethodResultsTrue("editEnabled").actionEdit("onEdit")
				.grant(Perm.READ("NFV:VnfDescriptor")));

		items.add(MenuItem.create(uniqueId(DISCOVER_VNFD_ID), "nfvDescriptorMenuAction", msg(10)).middle()
				.priority(2).icon(msg(110)).renderMethodResultsTrue("discoverVnfdEnabled").actionEdit("onDiscover")
				.grant(Perm.EXECUTE("NFV:VnfdDiscovery")));

		// Branching is guarded by ADD on NFV:VnfDescriptor, the same permission that creating a
		// new descriptor needs.
		items.add(MenuItem.create(uniqueId(BRANCH_VNFD_ID), "nfvDescriptorMenuAction", msg(11)).middle()
				.priority(3).icon(msg(111)).renderMethodResultsTrue("branchVnfdEnabled").actionEdit("onBranch")
				.grant(Perm.ADD("NFV:VnfDescriptor")));

		// Staging has two render gates, renderOnlySingleSelect and the stageVnfEnabled check. Its
		// grant is ADD on NFV:VnfRecord rather than on NFV:VnfDescriptor.
		items.add(MenuItem.create(uniqueId(STAGE_VNF_ID), "nfvDescriptorMenuAction", msg(9)).middle()
				.priority(4).icon(msg(109)).renderOnlySingleSelect().renderMethodResultsTrue("stageVnfEnabled")
				.actionEdit("onStageVnf")
				.grant(Perm.ADD("NFV:VnfRecord")));

		// Delete uses the prompt key delete.descriptor.confirm, which differs from the record
		// menu's delete.confirm.
		items.add(MenuItem.create(uniqueId(DEL_ACTION_ID), "nfvDescriptorMenuAction", MenuCommonType.DELETE.label())
				.lower().priority(1).icon(MenuCommonType.DELETE.icon()).renderMethodResultsTrue("deleteEnabled")
				.actionConfirm("onDelete", AlertType.RESTRICTED, msg("delete.descriptor.confirm"),
						MessageFactory.get("button.delete", 1),
						MessageFactory.get("button.cancel", 1))
				.grant(Perm.DELETE("NFV:VnfDescriptor")));

		// Audit is built from the raw id with createDefault, with no render check or grant, at
		// priority 6.
		items.add(MenuItem.createDefault(AUDIT_ID).lower().actionAudit().priority(6));

		return items;
	}
}
