package com.obviro.nvcore.config.manager.menu;

import com.obviro.common.collections.Tuples;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.popup.Confirmation;
import com.obviro.nvcore.el.ValueExpressionHolder;

/**
 * A menu item of an application menu locator, created by
 * {@link MenuItem#create(String, String, String)}. The action methods name the executor method
 * to run and the kind of action, which the menu checks against the user's rights on the entity
 * type (new: add, edit: write, delete: delete, execute: execute, open and plain: read).
 */
public class UserMenuItemDescriptor extends MenuItemDescriptor<UserMenuItemDescriptor> {
	private static final long serialVersionUID = -1434001939914154452L;

	/** executor method that shows a confirmation before its chained action runs */
	static final String CONFIRM_ACTION = "actionConfirm";
	/** executor method that shows a delete confirmation before its chained action runs */
	static final String CONFIRM_DELETE_ACTION = "actionConfirmDelete";

	UserMenuItemDescriptor(String id, String factoryId, String label) {
		super(id, factoryId, label);
	}

	public UserMenuItemDescriptor action(String action) {
		// NONE is the plain kind, which needs only the read right.
		return action(action, MenuCommonType.NONE);
	}

	public UserMenuItemDescriptor actionNew(String action) {
		return action(action, MenuCommonType.NEW);
	}

	public UserMenuItemDescriptor actionEdit(String action) {
		return action(action, MenuCommonType.EDIT);
	}

	public UserMenuItemDescriptor actionOpen(String action) {
		return action(action, MenuCommonType.OPEN);
	}

	public UserMenuItemDescriptor actionExecute(String action) {
		return action(action, MenuCommonType.EXEC);
	}

	/**
	 * Asks for a delete confirmation first; the action runs once it is accepted.
	 */
	public UserMenuItemDescriptor actionDelete(String action) {
		// The item's own action becomes the delete confirmation method. The given action is stored
		// as the chained action and runs only after the user accepts.
		return confirm(CONFIRM_DELETE_ACTION, MenuCommonType.DELETE, Confirmation.createDelete(action, true, null));
	}

	/**
	 * Asks the question first; the action runs once it is accepted.
	 */
	public UserMenuItemDescriptor actionQuestion(String action, String question) {
		// Both labels are null, so the popup gets the title "Confirm" and the buttons "OK" and
		// "Cancel".
		return confirm(CONFIRM_ACTION, MenuCommonType.NONE,
				Confirmation.createUserMenuItemConfirm(action, AlertType.QUESTION, question, null, null));
	}

	/**
	 * Shows a confirmation of the given type with the given message and button labels first; the
	 * action runs once it is accepted.
	 */
	public UserMenuItemDescriptor actionConfirm(String action, AlertType type, String message, String acceptLabel, String cancelLabel) {
		return confirm(CONFIRM_ACTION, MenuCommonType.NONE,
				Confirmation.createUserMenuItemConfirm(action, type, message, acceptLabel, cancelLabel));
	}

	/** links to the portlet */
	public UserMenuItemDescriptor navigate(int portletId) {
		// A suffix or navigation parameters set by an earlier navigate call are not cleared here.
		this.portletId = portletId;
		return this;
	}

	/** links to the portlet with the suffix appended to its id, e.g. 1 and "_WAR_x" */
	public UserMenuItemDescriptor navigate(int portletId, String suffix) {
		this.portletId = portletId;
		this.portletSuffix = suffix;
		return this;
	}

	/**
	 * Links to the portlet, passing the selected row as the given entity type with the value of
	 * the given attribute.
	 */
	public UserMenuItemDescriptor navigate(int portletId, String entityType, String attribute) {
		this.portletId = portletId;
		// The tuple holds the entity type first and the attribute second.
		this.portletNavigateParams = Tuples.t(entityType, attribute);
		return this;
	}

	/** opens the view bound under the key in the drop-in portlet */
	public UserMenuItemDescriptor navigateDropIn(String binding) {
		// Uses the default drop-in portlet.
		return navigateDropIn(DROPIN_PORTLET_ID, binding);
	}

	/**
	 * Opens the view bound under the key in the given drop-in portlet, for the one selected entity:
	 * without another render rule the item shows for a single selection only, whose entity its
	 * link then reads.
	 */
	public UserMenuItemDescriptor navigateDropIn(int portletId, String binding) {
		this.portletId = portletId;
		this.binding = binding;
		// A render rule that was set before this call is kept. Single selection is only the
		// fallback.
		if (renderRule == null) {
			renderOnlySingleSelect();
		}
		return this;
	}

	/**
	 * Links to the URL that the EL expression gives ("CONTEXT" in it names the executor), opened
	 * in the given target window.
	 */
	public UserMenuItemDescriptor navigateURL(String urlExpression, String target) {
		// The target is stored before expression() is called, so the item that expression()
		// returns already carries it.
		this.target = target;
		return expression(new ValueExpressionHolder("link", urlExpression, String.class));
	}
}
