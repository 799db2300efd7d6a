package com.obviro.nvcore.config.manager.menu;

import com.obviro.nvcore.config.popup.Confirmation;

/**
 * A common menu item (delete, audit trail) whose label, icon and action come from the default
 * executor ({@link #FACTORY_ID}). Created by {@link MenuItem#createDefault(String)}.
 */
public class DefaultMenuItemDescriptor extends MenuItemDescriptor<DefaultMenuItemDescriptor> {
	private static final long serialVersionUID = 5380611123694829094L;

	/** factory id of the default menu executor */
	static final String FACTORY_ID = "mgrMenuActions";

	DefaultMenuItemDescriptor(String id) {
		// The label stays null until actionDelete or actionAudit sets it from the action kind.
		super(id, FACTORY_ID, null);
	}

	/** deletes the selected entities after a delete confirmation */
	public DefaultMenuItemDescriptor actionDelete() {
		common(MenuCommonType.DELETE);
		// The item itself runs the delete confirmation method, and the default executor's delete
		// method is only the chained action, run once the user accepts.
		return confirm(UserMenuItemDescriptor.CONFIRM_DELETE_ACTION, MenuCommonType.DELETE,
				Confirmation.createDelete(MenuCommonType.DELETE.action(), true, null));
	}

	/** shows the audit trail of the selected entity */
	public DefaultMenuItemDescriptor actionAudit() {
		common(MenuCommonType.AUDIT);
		return action(MenuCommonType.AUDIT.action(), MenuCommonType.AUDIT);
	}

	/**
	 * The label is always replaced, but an icon that is already set is kept.
	 */
	private void common(MenuCommonType type) {
		this.label = type.label();
		if (this.icon == null)
			this.icon = type.icon();
	}
}
