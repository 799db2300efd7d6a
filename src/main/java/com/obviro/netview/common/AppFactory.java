package com.obviro.netview.common;

import com.obviro.nvcore.el.ControllerResolver;

/**
 * Gives code the {@code @Controller} beans, from their scope (made there on first use), as EL
 * resolves them.
 */
public final class AppFactory {

	/**
	 * No instances: only the static lookups are used.
	 */
	private AppFactory() {
	}

	/**
	 * @return the controller of that name, or null when no controller has the name
	 */
	public static Object getController(String name) {
		// Null when no controller has the name.
		return ControllerResolver.getController(name);
	}

	/**
	 * @return the controller of the {@code @Controller} class
	 */
	public static <T> T getController(Class<T> type) {
		return ControllerResolver.getController(type);
	}
}
