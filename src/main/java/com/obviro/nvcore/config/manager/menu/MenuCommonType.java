package com.obviro.nvcore.config.manager.menu;

/**
 * Kinds of menu actions. The kind decides which right on the entity type a user needs for an
 * item; the common ones also give the label, icon and executor method of the default items.
 */
public enum MenuCommonType {
	/**
	 * The first five kinds give null from label(), icon() and action(). Only DELETE and AUDIT can
	 * back a default item.
	 */
	NONE(null, null, null),
	NEW(null, null, null),
	EDIT(null, null, null),
	OPEN(null, null, null),
	EXEC(null, null, null),
	DELETE("Delete", "/images/actions/delete.png", "onEntityDelete"),
	AUDIT("Audit Trail", "/images/application/document-view.png", "onAuditView");

	private final String label;
	private final String icon;
	private final String action;

	private MenuCommonType(String label, String icon, String action) {
		this.label = label;
		this.icon = icon;
		this.action = action;
	}

	public String label() {
		return label;
	}

	public String icon() {
		return icon;
	}

	/** method of the default executor that carries out this action */
	public String action() {
		return action;
	}
}
