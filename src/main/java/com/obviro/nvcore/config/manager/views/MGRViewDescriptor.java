package com.obviro.nvcore.config.manager.views;

import java.io.Serializable;

/**
 * Registers a view added above an entity manager's table: the class is bound under the id, and
 * the view is looked up by id.
 */
public class MGRViewDescriptor implements Serializable {
	private static final long serialVersionUID = 1853069377367937410L;

	private final String id;
	/**
	 * Final, so a descriptor cannot be bound to another class later.
	 */
	private final Class<? extends IMGRSimpleView> implClass;

	private MGRViewDescriptor(String id, Class<? extends IMGRSimpleView> implClass) {
		this.id = id;
		this.implClass = implClass;
	}

	/**
	 * Neither value is checked. The id is the key the view is looked up by.
	 */
	public static MGRViewDescriptor create(String id, Class<? extends IMGRSimpleView> implClass) {
		return new MGRViewDescriptor(id, implClass);
	}

	public String getId() {
		return id;
	}

	public Class<? extends IMGRSimpleView> getImplClass() {
		return implClass;
	}
}
