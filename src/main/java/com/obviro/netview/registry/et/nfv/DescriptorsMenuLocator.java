/*
 * Builds the menu for NFV descriptor lists: create, edit, delete and audit items. The create, edit
 * and delete items point at DescriptorsActionImpl through its module id, which the constructor
 * registers with the base locator. Each item names a render method, such as createEnabled, and an
 * action method, such as onNew or onDelete, on that module, so renaming those methods there breaks
 * the menu.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuCommonType;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu items for NFV descriptor types
 */
public class DescriptorsMenuLocator extends AbstractMenuLocator {

	public static final String MSG_CAT = "menu.nfv.action";

	public static final String DETAILS_ACTION_ID = "nfvDetails";

	public static final String NEW_ACTION_ID = "newDescriptorId";

	public static final String BRANCH_VNFD_ID = "branchVnfd";

	public static final String DISCOVER_VNFD_ID = "discoverVnfd";

	public static final String STAGE_VNF_ID = "stageVnfr";

	public static final String STAGE_NSR_ID = "stageNsr";

	public static final String DEL_ACTION_ID = "delNfvResource";

	public static final String EDIT_ID = "editNfvRes";

	public static final String TREEEDIT_ID = "editTreeNfvRes";

	public static final String AUDIT_ID = "auditNfv";

	/**
	 * Shared instance returned by getInstance; the constructor stays public, so other instances
	 * can still be made.
	 */
	static final DescriptorsMenuLocator instance = new DescriptorsMenuLocator();

	public DescriptorsMenuLocator() {
		super(MSG_CAT, "NFV-NetworkServiceDescriptor", "localization.nfv_messages");

		// The create, edit and delete items refer to DescriptorsActionImpl.FACTORY_ID, so this
		// registration is what links them to that class.
		this.addModule(DescriptorsActionImpl.FACTORY_ID, DescriptorsActionImpl.class);


	}

	public static DescriptorsMenuLocator getInstance() {
		return instance;
	}

	/**
	 * Builds a new list on each call, with priorities create -10, edit -5, delete 1 and audit 6;
	 * delete also asks for confirmation with the descriptor delete message.
	 */
	public List<BaseMenuDescriptor<?>> locate() {

		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

		// <<Create>>
		items.add(MenuItem.create(uniqueId(NEW_ACTION_ID), DescriptorsActionImpl.FACTORY_ID, msg(4)).icon(msg(104))
				.renderMethodResultsTrue("createEnabled").actionNew("onNew").priority(-10));

		// <<Edit>>
		items.add(MenuItem.create(uniqueId(EDIT_ID), DescriptorsActionImpl.FACTORY_ID, "Edit").priority(-5).icon(msg(105))
				.renderMethodResultsTrue("editEnabled").actionEdit("onEdit"));

		// <<Delete>>
		items.add(MenuItem.create(uniqueId(DEL_ACTION_ID), DescriptorsActionImpl.FACTORY_ID, MenuCommonType.DELETE.label()).lower().priority(1).icon(MenuCommonType.DELETE.icon())
				.renderMethodResultsTrue("deleteEnabled")
				.actionConfirm("onDelete", AlertType.RESTRICTED, msg("delete.descriptor.confirm"), MessageFactory.get("button.delete", 1), MessageFactory.get("button.cancel", 1)));

		// Audit
		items.add(MenuItem.createDefault(AUDIT_ID).actionAudit().priority(6));

		return items;
	}
}
