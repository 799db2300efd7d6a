package com.obviro.nvcore.config.manager.menu;

/**
 * Render rules of a menu entry: each one names the executor property that decides whether the
 * entry is shown ("secure" variants also require the selection to be in the user's domain).
 */
public enum MenuProp {
	/**
	 * Each _SECURE variant is its plain counterpart plus the check that the selection is in the
	 * user's domain.
	 */
	RENDER_ON_NO_SELECT,
	RENDER_ON_SELECT,
	RENDER_ON_SELECT_SECURE,
	RENDER_ON_SINGLESEL_ONLY,
	RENDER_ON_SINGLESEL_ONLY_SECURE,
	RENDER_ON_MULTI_ONLY,
	RENDER_ON_MULTI_ONLY_SECURE,
	RENDER_TRUE_IF,
	RENDER_FALSE_IF;
}
