package com.obviro.nvcore.config.manager.menu;

import com.obviro.common.collections.Tuples;
import com.obviro.nvcore.config.popup.Confirmation;

/**
 * A menu entry that runs an action on its executor or opens a portlet.
 * <p/>
 * The action is the name of an action listener method of the executor named by the factory id.
 * A portlet id above 0 makes the entry a link to that portlet: with a suffix
 * ({@link #navigate(int, String)}), with navigation parameters
 * ({@link #navigate(int, String, String)}) or as a drop-in view with a binding key.
 */
public abstract class MenuItemDescriptor<T extends MenuItemDescriptor<T>> extends BaseMenuDescriptor<T> {
	private static final long serialVersionUID = 8853325930581045471L;

	/** portlet id of the drop-in portlet that shows a bound view */
	static final int DROPIN_PORTLET_ID = 8838;

	String action;
	MenuCommonType actionType;
	Confirmation confirmation;
	/**
	 * 0, the default, means no portlet link. Only an id above 0 makes the entry a link.
	 */
	int portletId;
	String portletSuffix;
	Tuples.T2<String, String> portletNavigateParams;
	String binding;
	String target;

	protected MenuItemDescriptor(String id, String factoryId, String label) {
		super(id, factoryId, label);
	}

	@Override
	public boolean isContainer() {
		return false;
	}

	/**
	 * The kind decides which right the user needs. This is package-private, so only descriptors of
	 * this package choose it.
	 */
	T action(String action, MenuCommonType actionType) {
		this.action = action;
		this.actionType = actionType;
		return self();
	}

	/**
	 * Here the action is the executor method that shows the confirmation. The action it guards is
	 * kept in the confirmation as its chained action.
	 */
	T confirm(String action, MenuCommonType actionType, Confirmation confirmation) {
		this.confirmation = confirmation;
		return action(action, actionType);
	}

	public String getAction() {
		return action;
	}

	public MenuCommonType getActionType() {
		return actionType;
	}

	public Confirmation getConfirmation() {
		return confirmation;
	}

	public int getPortletId() {
		return portletId;
	}

	public String getPortletSuffix() {
		return portletSuffix;
	}

	public Tuples.T2<String, String> getPortletNavigateParams() {
		return portletNavigateParams;
	}

	public String getBinding() {
		return binding;
	}

	public String getTarget() {
		return target;
	}
}
