package com.obviro.netview.app.equipmentgroup.model;

import com.obviro.netview.ui.component.rc.container.GroupModelContainer;
import com.obviro.transport.beans.BeanEntity;

/**
 * The static members of a resource group that share a vendor or common type (the id).
 */
public class StaticGroupContainer extends GroupModelContainer<BeanEntity> {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is the vendor or common type the members share; it is handed unchanged to
	 * GroupModelContainer.
	 */
	public StaticGroupContainer(String id) {
		super(id);
	}
}
